/*
 * Runs a permission screen with three switches for storage, phone and location; the location card
 * is shown only from UPSIDE_DOWN_CAKE on. Each switch has two listeners. The checked-change
 * listener keeps a switch on once its permission is held and otherwise restyles its card. The
 * click listener turns the accept button blue or grey depending on whether the required switches
 * are on. Pressing accept either opens DeviceSettingsPermissionsActivityNew or makes a permission
 * request with code 2, and onRequestPermissionsResult decides from that result whether to move on
 * or ask again for location.
 */
package com.evmero.secureme.ui;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evmero.secureme.R;
import com.evmero.secureme.global.AppData;
import com.evmero.secureme.utility.Constants;
import com.evmero.secureme.utility.Utility;

/**
 * The view fields are all bound in initUI, so every listener and onResume depend on onCreate
 * having run initUI first.
 */
public class RuntimePermissionsActivityNew extends AppCompatActivity {
    private Button btn_accept;
    private Button btn_existSecureME;
    private SwitchCompat cbx_storage;
    private SwitchCompat cbx_telephone;
    private SwitchCompat cbx_location;
    private TextView onOffStorageTextView;
    private TextView onOffTelephoneTextView;
    private TextView onOfflocationTextView;
    private TextView telephoneTextView;
    private TextView storageTextView;
    private TextView locationTextView;
    private CardView cv_telephone;
    private CardView cv_storage;
    private CardView cv_location;
    private ImageView storageImageView;
    private ImageView telephoneImageView;
    private ImageView locationImageView;
    private ImageView backArrow;
    private static final int REQUEST_PERMISSION = 101;
    /**
     * The background-location request in onRequestPermissionsResult sends this code, but the
     * switch there only has a case for 2, so its result triggers nothing in this class.
     */
    public static int PERMISSION_REQUEST_CODE = 102;
    /**
     * requestBackGroundServicePermissions sends this code, and like 102 it has no case in
     * onRequestPermissionsResult.
     */
    public static int PERMISSION_REQUEST_DEF_CODE = 105;
    /**
     * Both are assigned in onCreate from the private "Preference" file; the editor is created up
     * front and nothing is committed here.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode is set before setContentView so that the layout is inflated under the
        // mode chosen in MyApp.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate
                    .setDefaultNightMode(
                            AppCompatDelegate
                                    .MODE_NIGHT_YES);
        } else {
            AppCompatDelegate
                    .setDefaultNightMode(
                            AppCompatDelegate
                                    .MODE_NIGHT_NO);
        }
        // This must come before initUI, because findViewById only finds views once this layout is
        // set.
        setContentView(R.layout.activity_runtime_permissions_new);
        sharedPreferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        initUI();

    }

    private void initUI() {
        btn_accept = findViewById(R.id.next_button);
        btn_existSecureME = findViewById(R.id.btn_existSecureME);
        cbx_storage = findViewById(R.id.storageSwitch);
        cbx_telephone = findViewById(R.id.telephoneSwitch);
        cbx_location = findViewById(R.id.locationSwitch);
        onOffStorageTextView = findViewById(R.id.onOffStorageTextView);
        onOffTelephoneTextView = findViewById(R.id.onOffTelephoneTextView);
        onOfflocationTextView = findViewById(R.id.onOfflocationTextView);
        cv_telephone = findViewById(R.id.telephonePermissionCardView);
        cv_storage = findViewById(R.id.storagePermissionCardView);
        cv_location = findViewById(R.id.locationPermissionCardView);
        storageTextView = findViewById(R.id.storageTextView);
        telephoneTextView = findViewById(R.id.telephoneTextView);
        locationTextView = findViewById(R.id.locationTextView);
        storageImageView = findViewById(R.id.storageImageView);
        telephoneImageView = findViewById(R.id.telephoneImageView);
        locationImageView = findViewById(R.id.locationImageView);

        // Checked-change listener for storage. If READ_EXTERNAL_STORAGE is already held, turning
        // the switch off is undone at once, and the re-entry with isChecked true takes the granted
        // branch and does nothing. So a held permission never changes the card's styling here.
        cbx_storage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // setChecked(true) fires this same listener again with isChecked true; since the
                // permission is held, that second call does nothing more.
                if (!isChecked) {
                    cbx_storage.setChecked(true);
                }
            } else {
                // Only while the permission is not held does the switch position drive the card's
                // text, colours and icon.
                if (isChecked) {
                    // It will show ON Text if it's enabled.
                    onOffStorageTextView.setText("ON");
                    onOffStorageTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    cv_storage.setBackgroundResource(R.drawable.permission_enabled_bg);
                    storageTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    storageImageView.setImageResource(R.drawable.permission_storage_enable);


                } else {
                    // It will show OFF Text if it's disabled.
                    onOffStorageTextView.setText("OFF");
                    onOffStorageTextView.setTextColor(getResources().getColor(R.color.grey));
                    cv_storage.setBackgroundResource(R.drawable.permission_disabled_bg);
                    storageTextView.setTextColor(getResources().getColor(R.color.grey));
                    storageImageView.setImageResource(R.drawable.permission_storage_disable);

                }
            }
        });
        // Same pattern as storage, with READ_PHONE_STATE deciding whether an unchecked switch is
        // forced back on.
        cbx_telephone.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.READ_PHONE_STATE)) {
                if (!isChecked) {
                    cbx_telephone.setChecked(true);
                }
            } else {
                if (isChecked) {
                    // It will show ON Text if it's enabled.
                    onOffTelephoneTextView.setText("ON");
                    onOffTelephoneTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    cv_telephone.setBackgroundResource(R.drawable.permission_enabled_bg);
                    telephoneTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    telephoneImageView.setImageResource(R.drawable.permission_call_enable);


                } else {
                    // It will show OFF Text if it's disabled.
                    onOffTelephoneTextView.setText("OFF");
                    onOffTelephoneTextView.setTextColor(getResources().getColor(R.color.grey));
                    cv_telephone.setBackgroundResource(R.drawable.permission_disabled_bg);
                    telephoneTextView.setTextColor(getResources().getColor(R.color.grey));
                    telephoneImageView.setImageResource(R.drawable.permission_call_disable);

                }
            }
        });
        // Location counts as held only when both fine and coarse location are granted; if only one
        // is granted, the switch behaves as not held.
        cbx_location.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if ((PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PERMISSION_GRANTED == ContextCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                if (!isChecked) {
                    cbx_location.setChecked(true);
                }
            } else {
                if (isChecked) {
                    // It will show ON Text if it's enabled.
                    onOfflocationTextView.setText("ON");
                    onOfflocationTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    cv_location.setBackgroundResource(R.drawable.permission_enabled_bg);
                    locationTextView.setTextColor(getResources().getColor(R.color.on_text_color));
                    locationImageView.setImageResource(R.drawable.permission_location_enable);
                    // The info dialog opens each time the switch goes on while location is not
                    // held, so toggling off and on again shows it again.
                    locationPermissionDialogue();

                } else {
                    // It will show OFF Text if it's disabled.
                    onOfflocationTextView.setText("OFF");
                    onOfflocationTextView.setTextColor(getResources().getColor(R.color.grey));
                    cv_location.setBackgroundResource(R.drawable.permission_disabled_bg);
                    locationTextView.setTextColor(getResources().getColor(R.color.grey));
                    locationImageView.setImageResource(R.drawable.permission_location_disable);

                }
            }
        });
        // Click listeners run along with the checked-change listeners and only recompute the
        // accept button's colour. Here the forced re-check looks at WRITE_EXTERNAL_STORAGE,
        // whereas the checked-change listener above looks at READ_EXTERNAL_STORAGE.
        cbx_storage.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED) {
                cbx_storage.setChecked(true);
            }

            // From API 34 the button turns blue only when all three switches are on. Below it,
            // location is left out because its card is hidden in onResume.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()) {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                } else {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                }
            } else {
                if (cbx_storage.isChecked() && cbx_telephone.isChecked()) {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                } else {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                }
            }
        });
        // Same colour logic as the storage click listener; the forced re-check here uses
        // CALL_PHONE rather than READ_PHONE_STATE.
        cbx_telephone.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.CALL_PHONE) == PERMISSION_GRANTED) {
                cbx_telephone.setChecked(true);
            }

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()) {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                } else {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                }
            } else {
                if (cbx_storage.isChecked() && cbx_telephone.isChecked()) {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                } else {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                }
            }

        });
        // Same colour logic again, with ACCESS_FINE_LOCATION alone deciding whether the switch is
        // forced on.
        cbx_location.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
                cbx_location.setChecked(true);
            }

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()) {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                } else {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                }
            } else {
                if (cbx_storage.isChecked() && cbx_telephone.isChecked()) {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                } else {
                    btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                }
            }

        });
        // The switches only gate the button; the real decision comes from checkSelfPermission
        // calls. With the switches on and everything held, the next activity opens. With the
        // switches on but something missing, a request with code 2 is sent. With a required switch
        // off, only a toast is shown.
        btn_accept.setOnClickListener(view -> {
            // Inside this branch SDK_INT is at least 34, so the Q, M and S checks below all pass.
            // The path actually taken is the five-permission check, followed by the six-permission
            // request when that check fails.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()
                ) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The next screen opens with no request only when location, phone,
                        // storage and Bluetooth permissions are all held.
                        if ((ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                                (ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                                (ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) &&
                                (ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                                (ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                            startActivity(new Intent(RuntimePermissionsActivityNew.this, DeviceSettingsPermissionsActivityNew.class));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // The order matters: onRequestPermissionsResult reads index 0 as
                                // READ_PHONE_STATE and index 3 as BLUETOOTH_CONNECT. Inserting or
                                // reordering entries shifts those indices.
                                ActivityCompat.requestPermissions(RuntimePermissionsActivityNew.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                            } else {
                                // This array also requests the foreground-service permissions,
                                // unlike the array above; its position in the order means index 3
                                // would be ACCESS_COARSE_LOCATION.
                                ActivityCompat.requestPermissions(RuntimePermissionsActivityNew.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION}, 2);
                            }
                        }
                    } else {
                        // Reached on devices below Q: the request is made every time the button is
                        // pressed, without first checking which permissions are already held.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                ActivityCompat.requestPermissions(RuntimePermissionsActivityNew.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                            } else {
                                ActivityCompat.requestPermissions(RuntimePermissionsActivityNew.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                            }
                        }
                    }


                } else {
                    // Shown when a required switch is off; no permission is requested and the
                    // screen stays.
                    Toast.makeText(RuntimePermissionsActivityNew.this, getString(R.string.allow_permission), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Below API 34 only the storage and phone switches are required, matching the
                // colour rule in the click listeners and onResume.
                if (cbx_storage.isChecked() && cbx_telephone.isChecked()
                ) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Below UPSIDE_DOWN_CAKE location is not required, so the request omits
                        // it. The request is skipped only when location, phone, storage and, from
                        // S on, Bluetooth are all held.
                        if ((ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                                (ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                                (ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) &&
                                (ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                                (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(RuntimePermissionsActivityNew.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                            // Location is still part of the skip check here, so on Q to below 34 a
                            // device without location keeps landing on the request, and moves on
                            // only through onRequestPermissionsResult.
                            startActivity(new Intent(RuntimePermissionsActivityNew.this, DeviceSettingsPermissionsActivityNew.class));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // From S on, BLUETOOTH_CONNECT is added at index 3. Below 34,
                                // though, the result handler does not look at individual entries.
                                ActivityCompat.requestPermissions(RuntimePermissionsActivityNew.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT}, 2);
                            } else {
                                ActivityCompat.requestPermissions(RuntimePermissionsActivityNew.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                ActivityCompat.requestPermissions(RuntimePermissionsActivityNew.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT}, 2);
                            } else {
                                // Below Q this three-entry request is made on each press; the
                                // result handler then moves on for any non-empty result.
                                ActivityCompat.requestPermissions(RuntimePermissionsActivityNew.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                    }


                } else {
                    Toast.makeText(RuntimePermissionsActivityNew.this, getString(R.string.allow_permission), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Delegates to Utility.exitSecureME and then closes this activity with finish().
        btn_existSecureME.setOnClickListener(view -> {
            Utility.exitSecureME(RuntimePermissionsActivityNew.this);
            finish();
        });

    }

    /**
     * Only request code 2 is handled. Results for 102 and 105 fall through the switch without any
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Only phone state (0) and Bluetooth connect (3) are checked: on this SDK level
                    // the storage results (1, 2) always come back denied. The location results are
                    // judged afterwards through checkSelfPermission instead.
                    if (grantResults.length > 3 && grantResults[0] == PERMISSION_GRANTED && grantResults[3] == PERMISSION_GRANTED) {
                        // The ask-again path runs only when neither fine nor coarse location is
                        // held. If either one is granted, flow goes to the else branch and the
                        // next screen.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // The follow-up request uses code 105, so the user stays on this
                            // screen afterwards until they press accept again.
                            requestBackGroundServicePermissions();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    // This request is asynchronous, and the next activity starts
                                    // straight after it without waiting for the
                                    // background-location answer.
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, RuntimePermissionsActivityNew.PERMISSION_REQUEST_CODE);
                                }
                            }
                            // Reached when phone and Bluetooth are granted and at least one
                            // location permission is held.
                            startActivity(new Intent(RuntimePermissionsActivityNew.this, DeviceSettingsPermissionsActivityNew.class));
                        }
                    }
                } else {
                    // Below API 34 any non-empty result moves on, even when every entry is denied.
                    // An empty array, which happens when the request is interrupted, leaves the
                    // user here.
                    if (grantResults.length > 0) {
                        startActivity(new Intent(RuntimePermissionsActivityNew.this, DeviceSettingsPermissionsActivityNew.class));
                    }
                }
        }
    }


    /**
     * Asks again for location together with the foreground-service permissions, under
     * PERMISSION_REQUEST_DEF_CODE. Any exception from the request is logged and dropped, so the
     * screen stays as it is.
     */
    private void requestBackGroundServicePermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The order of this array does not matter to onRequestPermissionsResult, because
                // code 105 has no handling there.
                ActivityCompat.requestPermissions(RuntimePermissionsActivityNew.this, new String[]{
                        Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.FOREGROUND_SERVICE_LOCATION}, PERMISSION_REQUEST_DEF_CODE);
            }

        } catch (Exception e) {
            Log.e("Location exception", e.toString());
        }
    }

    /**
     * Measures the default display in pixels and derives the diagonal in inches from the per-axis
     * dpi. Both values are stored in AppData, and the size also in Constants.SCREEN_SIZE.
     */
    private void getScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Stored as "width * height", for example "1080 * 2400".
        AppData.getInstance().setScreenDisplay(width + " * " + height);

        // Rule of Pythagoras
        double wi = (double) width / (double) displayMetrics.xdpi;
        double hi = (double) height / (double) displayMetrics.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        // Example: 1080 x 2400 px at xdpi = ydpi = 400 gives 2.7 and 6.0 inches; sqrt(7.29 + 36) =
        // sqrt(43.29) ≈ 6.58 inches.
        double screenInches = Math.sqrt(x + y);

        AppData.getInstance().setScreenSize(String.valueOf(screenInches));
        // The string keeps the full double, for instance "6.579513659838392", with no rounding.
        Constants.SCREEN_SIZE = String.valueOf(screenInches);
    }

    /**
     * Runs on every return to the screen, including after the system permission dialog. It
     * re-syncs the location card's visibility, the ON/OFF labels and the accept button colour with
     * the current switch states.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The same API-34 threshold as the click listeners, so the location switch is visible
        // exactly when it is required.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            cv_location.setVisibility(View.VISIBLE);
        } else {
            cv_location.setVisibility(View.GONE);
        }
        // Only the labels are refreshed here; card backgrounds, text colours and icons keep
        // whatever the checked-change listeners last set.
        if (cbx_storage.isChecked()) {
            onOffStorageTextView.setText("ON");
        } else {
            onOffStorageTextView.setText("OFF");
        }
        if (cbx_telephone.isChecked()) {
            onOffTelephoneTextView.setText("ON");
        } else {
            onOffTelephoneTextView.setText("OFF");
        }
        if (cbx_location.isChecked()) {
            onOfflocationTextView.setText("ON");
        } else {
            onOfflocationTextView.setText("OFF");
        }


        // Repeats the click listeners' colour rule so the button is correct even when no switch
        // has been clicked since the screen appeared.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()) {
                btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
            } else {
                btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
            }
        } else {
            if (cbx_storage.isChecked() && cbx_telephone.isChecked()) {
                btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
            } else {
                btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Left empty without calling super, so the back button does nothing and the user must use
     * accept or exit.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Builds an untitled dialog that cannot be dismissed by back or an outside tap, so only the
     * yes button closes it. A new dialog is created on each call.
     */
    public void locationPermissionDialogue() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.location_info_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button yesButton = dialog.findViewById(R.id.yesBtn);
        // The view is looked up in the dialog's own layout rather than the activity's, so these
        // ids must exist in location_info_dialog.
        TextView termsofServiceText = dialog.findViewById(R.id.termsofserviceText);
        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // The terms screen opens only when Utility.isNetworkAvailable reports a connection;
        // otherwise a long toast appears. In both cases the dialog stays open.
        termsofServiceText.setOnClickListener(v -> {
            if (Utility.isNetworkAvailable(RuntimePermissionsActivityNew.this)) {
                Intent termsIntent = new Intent(RuntimePermissionsActivityNew.this, TermsOfServiceActivity.class);
                startActivity(termsIntent);
            } else {
                Toast.makeText(RuntimePermissionsActivityNew.this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
            }
        });
        // The dialog is shown from inside the location checked-change listener, while that switch
        // is still on; dismissing it does not change the switch.
        dialog.show();
    }

}
