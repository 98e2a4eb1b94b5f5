/*
 * Drives VoiceActivity on a 6 s tone through playback, cropping, file picking, ffmpeg effects and
 * saving. advance moves the fake clock and also sleeps in real time, so player and ffmpeg threads
 * can post back. render and TestSupport.await wait for real ffmpeg runs. The player and the
 * current media path are read by field name, so the tests depend on those names.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.yemfno.hhinag.iss.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import tai.mengzhu.circle.activty.VoiceActivity;
import tai.mengzhu.circle.adapter.TransformAdapter;
import tai.mengzhu.circle.view.CropView;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File tone;
    private ActivityController<VoiceActivity> controller;
    private VoiceActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh 6 s tone for each test, so the crop fractions below map to round milliseconds.
        tone = TestSupport.tone(folder.getRoot(), "tone.wav", 6);
        controller = TestSupport.openVoice(tone);
        activity = controller.get();
    }

    private String text(int id) {
        return ScreensTest.text(activity, id);
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private int playIcon() {
        // The resource id the play button's drawable was created from, which tells the play icon
        // apart from the pause icon.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    /** Drags a handle of the crop view from one share of its track to another. */
    private void drag(float from, float to) {
        CropView crop = activity.findViewById(R.id.crop_view);
        // The same 12 dp handle width that CropView uses, giving the same track for the mapping.
        float handle = 12 * activity.getResources().getDisplayMetrics().density;
        float track = crop.getWidth() - 2 * handle;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            // The press lands on the from share and grabs the nearer handle; the move and the
            // release go to the to share. Example: drag(1, 0.5f) takes the end handle to 3000 of
            // 6000 ms.
            float x = handle + track * (action == MotionEvent.ACTION_DOWN ? from : to);
            crop.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
        }
        TestSupport.idle();
    }

    private void advance(long millis) throws InterruptedException {
        // Moves the fake clock, so scheduled ticks fire and the shadow player's position advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Gives background threads real time, then idles so what they posted runs.
        Thread.sleep(120);
        TestSupport.idle();
    }

    /** Taps an effect and waits until its render plays; the tip is read before ffmpeg can finish. */
    private void render(int position) throws InterruptedException {
        ((RecyclerView) activity.findViewById(R.id.recycler_voice)).findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(TestSupport.dialogText().contains("变声中"));
        // Done when the playing source has moved into the temp directory and playback has begun.
        TestSupport.await(() -> ReflectionHelpers.<String>getField(activity, "mediaPath").startsWith(App.getInstance().getTempPath())
                && player().isPlaying());
    }

    @Test
    public void playsPausesFollowsThePositionAndStopsAtTheCropEnd() throws Exception {
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(R.mipmap.ic_pause, playIcon());
        // 2000 fake milliseconds put the position at 2 s, and the seek bar follows it exactly.
        advance(2000);
        assertEquals("播放：00:00:02", text(R.id.tv_play));
        assertEquals(player().getCurrentPosition(), ((SeekBar) activity.findViewById(R.id.sb_music)).getProgress());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(R.mipmap.ic_play, playIcon());
        assertFalse(player().isPlaying());
        // A tick while paused rewinds to the crop start, so the next play starts at 0.
        advance(100);

        // Moves the end handle from the far right to the middle, giving a crop from 0 to 3000 ms.
        drag(1, 0.5f);
        activity.findViewById(R.id.btn_play).performClick();
        // 3500 ms passes the 3000 ms crop end, so playback has stopped and the play icon is back.
        advance(3500);
        assertFalse(player().isPlaying());
        assertEquals(R.mipmap.ic_play, playIcon());
    }

    @Test
    public void leavingAfterPlayReleasesThePlayerAndStopsTheTicks() throws Exception {
        activity.findViewById(R.id.btn_play).performClick();
        advance(200);
        // From here a tick that reaches the released player fails the test.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Leaving the screen must release the player, which puts its shadow in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        // Any tick still scheduled would fire here and trip the assertion set above.
        advance(200);
    }

    @Test
    public void cropHandlesSetTheRangeAndTheSeekBarSeeksWithinIt() {
        // Start handle to the middle: the play text jumps to the crop start at 3000 ms, and the
        // crop is 6000 - 3000 = 3000 ms.
        drag(0, 0.5f);
        assertEquals("播放：00:00:03", text(R.id.tv_play));
        assertEquals("已选：00:00:03", text(R.id.tv_crop));
        // End handle to 4500 ms, which leaves a 1500 ms crop shown as 00:00:01.
        drag(1, 0.75f);
        assertEquals("00:00:01", text(R.id.tv_time2));
        assertEquals("已选：00:00:01", text(R.id.tv_crop));
        SeekBar bar = activity.findViewById(R.id.sb_music);
        // The seek bar covers only the crop.
        assertEquals(1500, bar.getMax());

        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Reproduces a user drag. Progress is relative to the crop start, so the player seeks to
        // 3000 + 1200 = 4200 ms.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(1200);
        listener.onStopTrackingTouch(bar);
        TestSupport.idle();
        assertEquals(4200, player().getCurrentPosition());
    }

    @Test
    public void pickingAnotherFileLoadsItAndSelectsNormal() throws Exception {
        // An effect is rendered first, so there is a selection to keep or drop.
        render(2);
        RecyclerView effects = activity.findViewById(R.id.recycler_voice);
        // The picker is only recorded; its result is fed back by hand.
        activity.findViewById(R.id.ll_pick).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("audio/*", request.intent.getType());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tone)));
        TestSupport.idle();
        // Picking the same file again keeps the chosen effect.
        assertEquals(2, ((TransformAdapter) effects.getAdapter()).getSelectPosition());
        // Goes back to the first effect and starts the crop halfway, so the next pick has state to
        // reset.
        TestSupport.tapItem(effects, 0);
        drag(0, 0.5f);

        File other = TestSupport.tone(folder.getRoot(), "other.wav", 2);
        activity.findViewById(R.id.ll_pick).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        TestSupport.idle();
        assertEquals("other.wav", text(R.id.tv_title));
        assertEquals("全部：00:00:02", text(R.id.tv_all));
        // A different file resets the effect to the first one.
        assertEquals(0, ((TransformAdapter) effects.getAdapter()).getSelectPosition());
        // The crop starts again at 0 for the new file, and its render deletes no original.
        activity.findViewById(R.id.btn_play).performClick();
        advance(1000);
        // Progress is relative to the crop start, so it equals the raw position only when that
        // start is 0.
        assertEquals(player().getCurrentPosition(), ((SeekBar) activity.findViewById(R.id.sb_music)).getProgress());
        render(2);
        assertTrue(tone.exists());
    }

    @Test
    public void anEffectRendersThroughFfmpegAndPlaysNormalPlaysTheOriginal() throws Exception {
        render(2);
        String preview = ReflectionHelpers.getField(activity, "mediaPath");
        // The preview keeps the 6 s length, within 60 ms, and parses as a WAV.
        assertEquals(6000, Host.wavDurationMs(preview), 60);
        assertEquals(R.mipmap.ic_pause, playIcon());

        // Tapping the first effect switches straight back to the source file and plays it.
        TestSupport.tapItem(activity.findViewById(R.id.recycler_voice), 0);
        assertEquals(tone.getPath(), ReflectionHelpers.getField(activity, "mediaPath"));
        assertTrue(player().isPlaying());
    }

    @Test
    public void aFileFfmpegCannotReadEndsInTheErrorTip() throws Exception {
        // With the source gone, ffmpeg cannot read its input.
        assertTrue(tone.delete());
        TestSupport.tapItem(activity.findViewById(R.id.recycler_voice), 5);
        // The failure arrives from the background, so the test waits for the error tip.
        TestSupport.await(() -> TestSupport.dialogText().contains("音频有误或已被处理过！"));
    }

    @Test
    public void savesTheCroppedEffectAsWav() throws Exception {
        render(2);
        String preview = ReflectionHelpers.getField(activity, "mediaPath");
        // Start to 1/6 of 6000 = 1000 ms and end to 3000 ms, giving a 2000 ms crop.
        drag(0, 1 / 6f);
        drag(1, 0.5f);
        // With this permission already granted, saving asks for nothing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.tv_save).performClick();
        TestSupport.await(activity::isFinishing);

        // Expects the save directory to hold just this one file.
        File saved = new File(App.getInstance().getSavePath()).listFiles()[0];
        assertEquals(2000, Host.wavDurationMs(saved.getPath()), 60);
        // The temporary preview is deleted once the effect is saved.
        assertFalse(new File(preview).exists());
        TestSupport.assertSavedAndStored(saved);
    }

    @Test
    public void saveRefusesWithoutEffectWithAShortCropAndWithoutPermission() throws Exception {
        // The first effect is selected, so there is nothing to save.
        activity.findViewById(R.id.tv_save).performClick();
        assertTrue(TestSupport.dialogText().contains("没有变声，无需保存"));

        render(2);
        // End handle to 600 ms, below the one-second minimum.
        drag(1, 0.1f);
        activity.findViewById(R.id.tv_save).performClick();
        assertTrue(TestSupport.dialogText().contains("裁剪时长最短1秒钟"));

        // The press at 0.1 is nearer the end handle than the start at 0, so the end goes back to
        // 6000 ms.
        drag(0.1f, 1);
        activity.findViewById(R.id.tv_save).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The recorded request is answered by hand with -1, which is
        // PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        TestSupport.idle();
        // A refusal writes no file and keeps the screen open.
        assertEquals(0, new File(App.getInstance().getSavePath()).listFiles().length);
        assertFalse(activity.isFinishing());
    }
}
