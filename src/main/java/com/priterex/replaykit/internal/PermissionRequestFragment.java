/*
 * Asks the user for a set of runtime permissions and reports the answer to a callback. The static
 * requestPermissions turns the list into an array and checks it with Helper.hasPermissions. If
 * every permission is already held, it calls onPermissionGrant at once and adds no fragment.
 * Otherwise it adds a view-less fragment carrying the array and the callback. That fragment asks
 * the system in onCreate and, once answered, removes itself and reports grant or deny.
 */
package com.priterex.replaykit.internal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.priterex.replaykit.interfaces.IPermissionRequestCallback;
import com.priterex.replaykit.utils.Helper;

import java.util.ArrayList;

// Headless fragment asking the user for the runtime permissions that a task needs
public class PermissionRequestFragment extends Fragment {

    private static final String TAG = "PermissionRequestFragment";
    private static final int PERMISSIONS_REQUEST_CODE = 1001;

    private String[] mPermissions;
    private IPermissionRequestCallback mCallback;

    /**
     * When any permission is missing, context must be an Activity, because it is cast to reach its
     * fragment manager.
     */
    public static void requestPermissions(Context context, ArrayList<String> permissions, IPermissionRequestCallback callback) {
        String[] required = permissions.toArray(new String[0]);
        if (Helper.hasPermissions(context, required)) {
            callback.onPermissionGrant();
            return;
        }

        PermissionRequestFragment fragment = new PermissionRequestFragment();
        // Set directly on the new instance rather than through arguments, so onCreate can read
        // them only because setRetainInstance keeps this same object.
        fragment.mPermissions = required;
        fragment.mCallback = callback;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, TAG).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // kept with its permissions and callback when the activity is made again
        setRetainInstance(true);
        requestPermissions(mPermissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes belong to someone else and are left alone.
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commit();

        // Helper.verifyPermissions decides on the whole grantResults array; the callback hears a
        // single grant or deny.
        if (Helper.verifyPermissions(grantResults)) {
            mCallback.onPermissionGrant();
        } else {
            mCallback.onPermissionDeny();
        }
    }
}
