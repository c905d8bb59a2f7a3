package com.evmero.secureme.utility;

import com.evmero.secureme.view.PatternView;

import java.util.List;

/**
 * Turns a drawn pattern into the string kept under getString(R.string.pattern) in the
 * "Preference" file.
 */
public class PatternUtils {

    private PatternUtils() {
    }

    /**
     * Each cell, in the order drawn, gives two digits: its row, then its column. For example the
     * top row drawn left to right gives "000102".
     */
    public static String convertPattern(List<PatternView.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternView.Cell cell : pattern) {
            builder.append(cell.getRow()).append(cell.getColumn());
        }
        return builder.toString();
    }
}
