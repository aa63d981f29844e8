/*
 * Asks for write access to external storage and reports the answer to a callback. checkPermissions
 * stores the receiver and starts the system request only when access is missing. The activity must
 * then pass the outcome to onRequestResult, which hands it to that receiver once.
 */
package com.rentaria.sec01.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

//TODO 여러 인스턴스가 나오는 것을 대비후 코드 수정.
public class RequestPermissionManager {


    public static final int REQUEST_CODE = 111;

    private static RequestPermissionManager instance = null;
    private RequestResultReceiver receiver = null;

    public interface RequestResultReceiver {
        public void onRequestPermissionResult(boolean isSuccess);
    }

    public static RequestPermissionManager getInstance() {
        if (instance == null) {
            instance = new RequestPermissionManager();
        }
        return instance;
    }

    public boolean checkPermissions(Activity activity, RequestResultReceiver r) {
        String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (activity.checkCallingOrSelfPermission(PERMISSION_WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only one receiver is kept, so a second request made before the answer arrives
            // replaces the first.
            receiver = r;
            ActivityCompat.requestPermissions(activity, new String[] { PERMISSION_WRITE_EXTERNAL_STORAGE }, REQUEST_CODE);
            return false;
        }
        return true;
    }

    public void onRequestResult(boolean hasPermission) {
        RequestResultReceiver r = receiver;
        // The receiver is cleared before the call, so a repeated or unrequested result reaches no
        // one.
        receiver = null;
        if (r != null)
            r.onRequestPermissionResult(hasPermission);
    }
}
