/*
 * Runs once per queued intent on the IntentService worker thread and shows a short toast when the
 * network is available. Any exception is printed and swallowed, so the service simply finishes.
 */
package com.evmero.secureme.service;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.evmero.secureme.utility.SessionManager;
import com.evmero.secureme.utility.Utility;

public class AdminPermissionRevokeService extends IntentService {

    private SessionManager sm;

    public AdminPermissionRevokeService() {
        // The string names the worker thread that IntentService creates.
        super("Adminpermissionrevoked");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Fetches the SessionManager before the network check, so it is set even when nothing
            // else runs.
            sm = SessionManager.getInstance(getApplicationContext());

            if (Utility.isNetworkAvailable(getApplicationContext())) {
                callAdminPermissionRevoked();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows only a short "Service Called" toast.
     */
    private void callAdminPermissionRevoked() {
        Toast.makeText(this, "Service Called", Toast.LENGTH_SHORT).show();
    }

}
