/*
 * Binds VoiceChangeActivity to its layout in the ButterKnife manner. The constructor finds five
 * views in source by id, stores them in the activity's fields, and gives the record and save views
 * debounced listeners that both call the activity's onClick. unbind clears those fields and
 * listeners, and a second call throws.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.Chronometer;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.yemfno.hhinag.iss.R;

public class VoiceChangeActivity_ViewBinding implements Unbinder {
    private VoiceChangeActivity target;
    private View recordView;
    private View saveView;

    /**
     * Each required lookup throws if its id is missing from source, and the description string
     * names the field involved.
     */
    public VoiceChangeActivity_ViewBinding(VoiceChangeActivity target, View source) {
        this.target = target;
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        View view = Utils.findRequiredView(source, R.id.ib_record, "field 'record' and method 'onClick'");
        target.record = Utils.castView(view, R.id.ib_record, "field 'record'", QMUIAlphaTextView.class);
        // The debouncing listener drops a click that comes before the previous one has been
        // handled, so a double tap triggers only one onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.c_time, "field 'tvTime'", Chronometer.class);
        target.recycler_voice = Utils.findRequiredViewAsType(source, R.id.recycler_voice, "field 'recycler_voice'", RecyclerView.class);
        // Kept so that unbind can detach the listener.
        recordView = view;
        view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'onClick'");
        target.save = Utils.castView(view, R.id.save, "field 'save'", QMUIAlphaTextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        saveView = view;
    }

    @Override
    public void unbind() {
        // A second call finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.topBar = null;
        target.record = null;
        target.tvTime = null;
        target.recycler_voice = null;
        target.save = null;
        target = null;
        // Removing the listeners means the views no longer keep a reference to the activity.
        recordView.setOnClickListener(null);
        recordView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}
