package com.evmero.secureme.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component for uninstall protection. OptionsActivity asks the user to activate it
 * and removes it again; the policies it may use are listed in res/xml/policies.xml.
 */
public class MyAdmin extends DeviceAdminReceiver {
}
