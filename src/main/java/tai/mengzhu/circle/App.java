/*
 * Application that stores itself in a static field when it is created, and makes sure its three
 * storage directories exist under the app-specific external files directory.
 */
package tai.mengzhu.circle;

import android.app.Application;

import java.io.File;

public class App extends Application {
    private static App instance;

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prepareStorage();
    }

    /** Where saved voices go. */
    public String getSavePath() {
        return new File(getExternalFilesDir(null), "save").getPath();
    }

    /** Where effect previews go until they are saved or replaced. */
    public String getTempPath() {
        return new File(getExternalFilesDir(null), "temp").getPath();
    }

    /** Where recorded takes go; ends with a separator, so a file name can follow. */
    public String getPcmDir() {
        return new File(getExternalFilesDir(null), "pcm").getPath() + File.separator;
    }

    public void prepareStorage() {
        for (String dir : new String[]{getSavePath(), getTempPath(), getPcmDir()}) {
            // mkdirs also creates missing parents and leaves existing directories as they are. Its
            // result is not checked.
            new File(dir).mkdirs();
        }
    }
}
