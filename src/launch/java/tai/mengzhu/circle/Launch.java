/*
 * Gets the launcher class from the package manager's launch intent and runs it through
 * Robolectric. VoiceActivity, when an audio file is given, is built from the intent that the
 * launcher screen recorded. For each screen, show lets the main looper settle, prints the visible
 * texts depth-first and draws the decor view into a bitmap.
 */
package tai.mengzhu.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.quexin.pickmedialib.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import tai.mengzhu.circle.activty.VoiceActivity;

/**
 * Starts the app under Robolectric as Android would: App, then the manifest's launcher activity;
 * with -Daudio=FILE.wav also VoiceActivity for that file. Prints each screen's texts and writes a
 * PNG of it into target/. Run: mvn -q test -Dtest=Launch [-Daudio=FILE.wav]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Launch {
    @Test
    public void start() throws Exception {
        // Must run before any activity exists, so that their players get WAV durations.
        Host.playWavFiles();
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by name from the intent's component, then taken through
        // create, start and resume.
        Activity home = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                .setup().get();
        show(home, "launcher");
        String audio = System.getProperty("audio");
        if (audio == null) return;
        File file = new File(audio).getAbsoluteFile();
        // start only records the intent on the home activity's shadow. The next line fetches that
        // intent and builds VoiceActivity from it, because Robolectric starts no activity by
        // itself.
        VoiceActivity.Launcher.start(home, new MediaModel(file.getPath(), file.getName()));
        show(Robolectric.buildActivity(VoiceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get(), "audio");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Runs the work posted to the main thread, so layout and pending callbacks finish before
        // the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        // The decor view takes its size from the w360dp-h720dp qualifier. NATIVE graphics mode
        // makes draw paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist.
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof QMUIQQFaceView) {
            System.out.println(((QMUIQQFaceView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
