package com.evmero.secureme.utility;

/**
 * Shared keys, messages and process-wide values. The non-final fields are set at run time:
 * SCREEN_SIZE by the permission screens and Utility.device(), IMEI_NO by Utility.getImeiNo, and
 * IS_WRITE_SETTINGS_NAVIGATED by OptionsActivity before it opens the write-settings screen.
 */
public class Constants {

    /**
     * Diagonal screen size in inches, as text. Null until a screen or Utility.device() measures it.
     */
    public static String SCREEN_SIZE;

    /**
     * The device identifier that Utility.getImeiNo returned last; empty until it has been called.
     */
    public static String IMEI_NO = "";

    /**
     * True once OptionsActivity has sent the user to the system write-settings screen.
     */
    public static boolean IS_WRITE_SETTINGS_NAVIGATED = false;

    /**
     * Toast shown by IncomingCallReceiver when it ends a blocked call.
     */
    public static final String CALLSBLOCKED = "Incoming call blocked";

    /**
     * Keys in the "Preference" file: the stored feedback questions (JSON array text) and whether
     * the user already answered them, for the normal and the uninstall feedback.
     */
    public static final String FEEDBACK_QUESTIONS = "feedbackQuestions";
    public static final String UNINSTALL_FEEDBACK_QUESTIONS = "uninstallFeedbackQuestions";
    public static final String FEEDBACK_GIVEN = "feedbackGiven";
    public static final String UNINSTALL_FEEDBACK_GIVEN = "uninstallFeedbackGiven";

    /**
     * Intent.ACTION_CLOSE_SYSTEM_DIALOGS carries why the system dialogs close in the "reason"
     * extra: "homekey" for a press of home and "recentapps" for the recents key, as HomeWatcher
     * reads it.
     */
    public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
}
