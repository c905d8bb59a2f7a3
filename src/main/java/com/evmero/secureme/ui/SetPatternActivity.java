/*
 * Takes the admin pattern through four stages, Draw, Recorded, Confirm and Confirmed, held in the
 * stage field. The PatternView callbacks move it forward when a drawing ends, and the confirm
 * button moves Recorded to Confirm and Confirmed to saving. firstPattern holds the accepted first
 * drawing from Recorded onward, and the Confirm stage compares the second drawing against it. The
 * back arrow and the system back both return to Draw, except when the back arrow leaves for the
 * fingerprint backup screen. Saving writes the pending lock to the "Preference" file and opens the
 * e-mail screen without finishing this one.
 */
package com.evmero.secureme.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.PatternUtils;
import com.evmero.secureme.view.PatternView;

import java.util.List;

/**
 * Sets the admin pattern: it is drawn, confirmed by drawing it again, and then kept as
 * "passwordFinalTemp" with "lockTypeTemp" set to the pattern type. SetupEmailActivity makes them
 * the lock once the e-mail is given.
 */
public class SetPatternActivity extends BasePatternActivity implements PatternView.OnPatternListener {

    /** Fewest cells a pattern may have. */
    private static final int MIN_PATTERN_SIZE = 4;

    /**
     * Draw and Confirm wait for a drawing; Recorded and Confirmed mean a drawing was accepted and
     * the confirm button is enabled.
     */
    private enum Stage {
        Draw, Recorded, Confirm, Confirmed
    }

    private Stage stage = Stage.Draw;
    /**
     * Null in Draw; kept through Confirm so the second drawing can be compared to it and later
     * saved.
     */
    private List<PatternView.Cell> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity handles the pattern callbacks and clicks on both buttons; onClick routes
        // them by view id.
        mPatternView.setOnPatternListener(this);
        btnConfirm.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        showDrawStage();
    }

    private void showDrawStage() {
        stage = Stage.Draw;
        // Dropping the old first pattern means a later Confirm cannot match a pattern the user
        // replaced.
        firstPattern = null;
        mPatternView.clearPattern();
        messageTextHead.setText(getString(R.string.set_your_pattern));
        mMessageText.setText(getString(R.string.pl_draw_pattern));
        btnConfirm.setText(getString(R.string.pl_continue));
        // Stays disabled until onPatternDetected accepts a drawing.
        btnConfirm.setEnabled(false);
    }

    private void showConfirmStage() {
        // Unlike showDrawStage, firstPattern is kept here, as it is what the next drawing must
        // match.
        stage = Stage.Confirm;
        mPatternView.clearPattern();
        messageTextHead.setText(getString(R.string.confirm_pattern));
        mMessageText.setText(getString(R.string.pl_confirm_pattern));
        btnConfirm.setText(getString(R.string.pl_confirm));
        btnConfirm.setEnabled(false);
    }

    @Override
    public void onPatternStart() {
        removeClearPatternRunnable();
        // Drawing again after a pattern was accepted replaces it.
        if (stage == Stage.Recorded) {
            stage = Stage.Draw;
            firstPattern = null;
        } else if (stage == Stage.Confirmed) {
            // The new drawing is checked against firstPattern again, so Confirmed must be earned
            // once more.
            stage = Stage.Confirm;
        }
        // Any new drawing disables the button until it is accepted.
        btnConfirm.setEnabled(false);
        mMessageText.setText(getString(R.string.pl_recording_pattern));
    }

    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        if (stage == Stage.Draw) {
            // For example a drawing through 3 cells is rejected and the stage stays Draw, while 4
            // cells are accepted.
            if (pattern.size() < MIN_PATTERN_SIZE) {
                mMessageText.setText(getString(R.string.pl_pattern_too_short));
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
            } else {
                firstPattern = pattern;
                stage = Stage.Recorded;
                mMessageText.setText(getString(R.string.pl_pattern_recorded));
                mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
                btnConfirm.setEnabled(true);
            }
        } else if (stage == Stage.Confirm) {
            // List.equals needs the same size and equal cells in the same order, so the same cells
            // drawn in another order count as wrong.
            if (pattern.equals(firstPattern)) {
                stage = Stage.Confirmed;
                mMessageText.setText(getString(R.string.pl_pattern_confirmed));
                mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
                btnConfirm.setEnabled(true);
            } else {
                mMessageText.setText(getString(R.string.pl_wrong_pattern));
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                // The stage stays Confirm, so the next drawing is compared with the same
                // firstPattern.
                postClearPatternRunnable();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pl_right_button:
                // A click in Draw or Confirm does nothing, so the button only acts once a drawing
                // was accepted.
                if (stage == Stage.Recorded) {
                    showConfirmStage();
                } else if (stage == Stage.Confirmed) {
                    savePattern();
                }
                break;

            case R.id.backArrow:
                // Shown only when this screen sets the fingerprint's backup pattern.
                if (backupPattern != null && backupPattern.equals("Fingerprint_Pattern")) {
                    startActivity(new Intent(SetPatternActivity.this, FingerprintBackupPasswordActivity.class));
                } else {
                    // Any other case starts over from drawing and drops the first pattern.
                    showDrawStage();
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Keeps the pattern as the pending lock, as SetPinActivity does for a PIN, and asks for the
     * e-mail.
     */
    private void savePattern() {
        SharedPreferences.Editor editor = getSharedPreferences("Preference", MODE_PRIVATE).edit();
        editor.putString("lockTypeTemp", getString(R.string.pattern));
        // firstPattern is set here, since savePattern runs only from Confirmed, which can be
        // reached only after Recorded stored it.
        editor.putString("passwordFinalTemp", PatternUtils.convertPattern(firstPattern));
        editor.apply();

        Intent intent = new Intent(SetPatternActivity.this, SetupEmailActivity.class);
        intent.putExtra("isFromChnageEmail", false);
        intent.putExtra("PACKAGENAME", packageName);
        intent.putExtra("isFromBackup", backupPattern);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String from = getIntent().getStringExtra("from");
        // With this extra the e-mail screen fills in the e-mail stored before.
        if (from != null && from.equalsIgnoreCase("Change Pattern")) {
            intent.putExtra("isFrom", "Change Pattern/PIN Email");
        }
        // This screen is not finished, so back from the e-mail screen returns here.
        startActivity(intent);
    }

    /**
     * While confirming, back returns to drawing the first pattern; on the first stage it does
     * nothing, as on SetPinActivity, so the lock is not left half set.
     */
    @Override
    public void onBackPressed() {
        // Not calling super keeps the screen open in every stage.
        if (stage == Stage.Confirm || stage == Stage.Confirmed) {
            showDrawStage();
        }
    }
}
