/*
 * Opens the two screens as Robolectric activities and checks what a user first sees: titles,
 * effect counts and the starting time texts. It also checks that back on the record screen
 * finishes it. Finally it checks that VoiceActivity, when started without a model, finishes during
 * create.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.yemfno.hhinag.iss.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tai.mengzhu.circle.activty.VoiceActivity;
import tai.mengzhu.circle.activty.VoiceChangeActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordScreenOpensWithItsEffectsAndBackCloses() {
        // setupActivity runs the full startup sequence, up to a resumed, visible activity.
        VoiceChangeActivity activity = Robolectric.setupActivity(VoiceChangeActivity.class);
        assertEquals("录音变声", ((QMUITopBarLayout) activity.findViewById(R.id.topBar)).getTopBar().getTitle().toString());
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.recycler_voice)).getAdapter().getItemCount());
        // The back button belongs to QMUI's own top bar layout, so it uses the library's R id.
        activity.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceScreenOpensWithTheFileFromStart2() throws Exception {
        // A 3 s tone, opened through Launcher.start the same way the app opens it.
        VoiceActivity activity = TestSupport.openVoice(TestSupport.tone(folder.getRoot(), "tone.wav", 3)).get();
        assertEquals("音频变声", ((QMUITopBarLayout) activity.findViewById(R.id.top_bar)).getTopBar().getTitle().toString());
        assertEquals("tone.wav", text(activity, R.id.tv_title));
        // At first the crop covers the whole file and playback sits at 0.
        assertEquals("已选：00:00:03", text(activity, R.id.tv_crop));
        assertEquals("全部：00:00:03", text(activity, R.id.tv_all));
        assertEquals("播放：00:00:00", text(activity, R.id.tv_play));
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.recycler_voice)).getAdapter().getItemCount());
    }

    @Test
    public void voiceScreenWithoutModelClosesAtOnce() {
        // The intent carries no media model.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceActivity.class);
        // Android starts or resumes no activity that finishes in onCreate, so only create runs.
        assertTrue(Robolectric.buildActivity(VoiceActivity.class, intent).create().get().isFinishing());
    }

    /**
     * Returns a TextView's text as a plain String; VoiceActivityTest uses it as well.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
