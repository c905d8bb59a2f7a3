package com.evmero.secureme.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmero.secureme.service.AdminPermissionRevokeService;

/**
 * Device admin component for uninstall protection. OptionsActivity asks the user to activate it
 * and removes it again; the policies it may use are listed in res/xml/policies.xml. When the
 * admin permission is revoked, AdminPermissionRevokeService is started.
 */
public class MyAdmin extends DeviceAdminReceiver {

    @Override
    public void onDisabled(Context context, Intent intent) {
        context.startService(new Intent(context, AdminPermissionRevokeService.class));
    }
}
