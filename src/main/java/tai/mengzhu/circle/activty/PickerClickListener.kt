/*
 * Defines a click listener that opens the media picker limited to audio and sends the choice to
 * the launcher it is given.
 */
package tai.mengzhu.circle.activty

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.quexin.pickmedialib.PickerParams

internal class PickerClickListener(private val audioPickerLauncher: ActivityResultLauncher<PickerParams>) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val pickerParams = PickerParams()
        pickerParams.audio()
        audioPickerLauncher.launch(pickerParams)
    }
}
