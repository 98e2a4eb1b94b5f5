package tai.mengzhu.circle.activty

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.quexin.pickmedialib.PickerParams

internal class PickerClickListener(private val resultLauncherPhoto: ActivityResultLauncher<PickerParams>) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Each click builds fresh params limited to audio; the result returns to VoiceActivity's
        // picker callback.
        val pictureSelector = PickerParams()
        pictureSelector.audio()
        resultLauncherPhoto.launch(pictureSelector)
    }
}
