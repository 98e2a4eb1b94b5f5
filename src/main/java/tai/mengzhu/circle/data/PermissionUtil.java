/*
 * Asks for runtime permissions from any ComponentActivity and calls the callback once every one of
 * them is granted. It checks all of them first, and registers a one-shot result launcher only when
 * something is missing.
 */
package tai.mengzhu.circle.data;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;

public class PermissionUtil {
    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * Calls back at once when every permission is granted; otherwise asks the user for them and
     * calls back when all are granted. A refusal ends it silently.
     */
    public static void requestPermissions(ComponentActivity activity, PermissionCallback callback, String... permissions) {
        // Starts true, so an empty list of permissions counts as granted. The &= still checks
        // every entry.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        // A one-element array lets the callback reach the launcher, which exists only after
        // register returns.
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultCallback<Map<String, Boolean>> onResult = result -> {
            // Unregistering frees the fixed key, so a later call can register it again.
            launcher[0].unregister();
            // An empty result, such as one from a cancelled request, counts as a refusal.
            if (!result.isEmpty() && !result.containsValue(false)) callback.onGranted();
        };
        // This registry overload takes no lifecycle owner, so it can be called at any time, not
        // only before the activity starts.
        ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry()
                .register("permissions", new ActivityResultContracts.RequestMultiplePermissions(), onResult);
        launcher[0] = request;
        request.launch(permissions);
    }
}
