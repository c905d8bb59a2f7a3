package com.evmero.secureme.utility;

/**
 * Estimates battery savings from the options screen's actions.
 */
public class BatteryAnalyze {

    /**
     * Percentage of the screen's backlight power saved by going from currentBrightness to
     * reducedBrightness, both on the system's 0-255 scale. Backlight power is taken as
     * proportional to the brightness level, so 200 down to 50 saves 75%. A reduction that is not
     * one (target at or above current) saves 0; a current level of 0 gives NaN, as there is
     * nothing to save from.
     */
    public float getScreenBrightNessSavings(int currentBrightness, int reducedBrightness) {
        if (currentBrightness == 0) {
            return Float.NaN;
        }
        if (reducedBrightness >= currentBrightness) {
            return 0f;
        }
        return (currentBrightness - reducedBrightness) * 100f / currentBrightness;
    }
}
