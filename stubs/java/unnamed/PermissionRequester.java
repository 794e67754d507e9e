// Stands in for support-v4's ActivityCompat (renamed): the framework Activity asks for the permissions.
package unnamed;

import android.app.Activity;

public class PermissionRequester {

    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    // ActivityCompat.OnRequestPermissionsResultCallback
    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
