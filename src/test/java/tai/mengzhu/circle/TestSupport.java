/*
 * Helpers that drive Robolectric screens the way a user would. Work posted to the main looper runs
 * only when the looper idles, so every tap is followed by an idle. await keeps idling in real time
 * while ffmpeg and other background work finish. The dialog helpers walk the latest dialog's view
 * tree. tone and openVoice make a real sound file and open VoiceActivity the way the launcher
 * screen does.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quexin.pickmedialib.MediaModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import tai.mengzhu.circle.activty.VoiceActivity;
import tai.mengzhu.circle.activty.VoiceChangeActivity;
import tai.mengzhu.circle.entity.ProductModel;

/** What the tests do as a user would: wait for the screen, tap, read dialogs, make sound files. */
class TestSupport {
    static void idle() {
        // Runs whatever is due on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, as a user looking at the screen does, until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls in real time every 20 ms, because the awaited work runs on other threads. Each
        // round idles, so whatever those threads post reaches the UI.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        // One last check after the deadline, which fails with a message.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void tapItem(RecyclerView list, int position) {
        // The row must already be laid out, or there is no holder to click.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The texts of the latest dialog (a QMUI dialog or tip). */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        // A dismissed or missing dialog gives an empty string.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Taps the view of the latest dialog that shows this text. */
    static void clickDialogText(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        idle();
    }

    private static boolean click(View view, String text) {
        // performClick returns true only when a listener ran, so matching text on a view without a
        // listener lets the search go on.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void collect(View view, StringBuilder text) {
        // Each text ends with a bar, so neighbouring texts cannot join into a false match. An
        // empty text adds just the bar.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The saved file was handed to the media scanner, stored as a row, and the user told. */
    static void assertSavedAndStored(File saved) {
        // Robolectric records every path handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        try (Cursor row = App.getInstance().openOrCreateDatabase(ProductModel.DATABASE, 0, null)
                .rawQuery("SELECT path, title, time FROM product", null)) {
            // The last row is the newest save, so earlier rows do not matter.
            assertTrue(row.moveToLast());
            assertEquals(saved.getPath(), row.getString(0));
            assertEquals(saved.getName(), row.getString(1));
            assertFalse(row.getString(2).isEmpty());
        }
        assertEquals("保存成功，请前往我的语音查看", ShadowToast.getTextOfLatestToast());
    }

    /** A mono sine tone of the given length, made by ffmpeg. */
    static File tone(File dir, String name, int seconds) throws Exception {
        File file = new File(dir, name);
        // Needs ffmpeg on the PATH. It uses lavfi's sine source at 48 kHz, the container follows
        // the name's extension, and ffmpeg's errors appear in the test output.
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, "-ar", "48000", file.getPath()).inheritIO().start();
        assertTrue(process.waitFor() == 0);
        return file;
    }

    /** Opens VoiceActivity from the launcher screen through start, as the app does. */
    static ActivityController<VoiceActivity> openVoice(File file) {
        // Runs before any player is created, so players get WAV durations.
        Host.playWavFiles();
        VoiceChangeActivity home = Robolectric.setupActivity(VoiceChangeActivity.class);
        VoiceActivity.Launcher.start(home, new MediaModel(file.getPath(), file.getName()));
        // start only records the intent. The intent is fetched from the home activity's shadow,
        // and the activity is built from it through its full startup.
        ActivityController<VoiceActivity> controller = Robolectric.buildActivity(VoiceActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Lets the work the screen posted during creation run.
        idle();
        return controller;
    }
}
