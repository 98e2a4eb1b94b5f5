package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.Chronometer;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.yemfno.hhinag.iss.R;

/**
 * Both clickable views call the same onClick, which tells them apart by view id in
 * handlePendingClick.
 */
public class VoiceChangeActivity_ViewBinding implements Unbinder {
    public VoiceChangeActivity_ViewBinding(VoiceChangeActivity target, View source) {
        target.topBar = c.c(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        // R.id.ib_record is the record toggle; handlePendingClick checks this same id.
        View view = c.b(source, R.id.ib_record, "field 'record' and method 'onClick'");
        target.record = c.a(view, R.id.ib_record, "field 'record'", QMUIAlphaTextView.class);
        view.setOnClickListener(new b() {
            @Override
            public void a(View p0) {
                target.onClick(p0);
            }
        });
        // The chronometer's layout id is c_time, which differs from the field name.
        target.tvTime = c.c(source, R.id.c_time, "field 'tvTime'", Chronometer.class);
        target.recycler_voice = c.c(source, R.id.recycler_voice, "field 'recycler_voice'", RecyclerView.class);
        view = c.b(source, R.id.save, "field 'save' and method 'onClick'");
        target.save = c.a(view, R.id.save, "field 'save'", QMUIAlphaTextView.class);
        view.setOnClickListener(new b() {
            @Override
            public void a(View p0) {
                target.onClick(p0);
            }
        });
    }
}
