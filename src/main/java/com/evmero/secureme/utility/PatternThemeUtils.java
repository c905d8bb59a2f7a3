package com.evmero.secureme.utility;

import com.evmero.secureme.view.PatternViewTheme;

import java.util.List;

/**
 * Pattern string of the themed pattern screens. It must equal PatternUtils' for the same cells,
 * because both are compared with the one pattern that SetPatternActivity stores.
 */
public class PatternThemeUtils {

    private PatternThemeUtils() {
    }

    public static String convertPattern(List<PatternViewTheme.Cell> pattern) {
        return PatternUtils.convertPattern(pattern);
    }
}
