/*
 * Presents a permission-consent screen with storage and telephone checkboxes, plus a location
 * checkbox on API 34 and above, and sends the user on to DeviceSettingsPermissionsActivity once
 * the needed runtime permissions are already held or have been requested. Each checkbox click, and
 * every onResume, turns the accept button blue only when every box required for the running API
 * level is ticked. The accept button then issues a permission request with code 2, and the
 * permission set depends on the API level. onRequestPermissionsResult reads that answer by array
 * position, so the order inside each requested array matters, and on API 34+ it may chain a
 * further request for background or foreground-service location. Back presses are swallowed, so
 * the screen is left only through the exit button or by moving on.
 */
package com.evmero.secureme.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evmero.secureme.R;
import com.evmero.secureme.global.AppData;
import com.evmero.secureme.utility.Constants;
import com.evmero.secureme.utility.Utility;

public class RuntimePermissionsActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSION = 101;
    /**
     * Request code for the background-location request made after a code-2 answer on API 34+.
     * onRequestPermissionsResult acts only on code 2, so the answer to this request goes to the
     * superclass and nothing else happens with it here.
     */
    public static int PERMISSION_REQUEST_CODE = 102;
    private Button btn_accept,btn_existSecureME;
    private CheckBox cbx_storage,cbx_telephone;
    private CheckBox cbx_location;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private ImageView backArrow;
    private CardView cv_telephone,cv_calllog,cv_storage;
    /**
     * Request code used by requestBackGroundServicePermissions; like PERMISSION_REQUEST_CODE, its
     * answer is not acted on by onRequestPermissionsResult.
     */
    public static int PERMISSION_REQUEST_DEF_CODE=105;
    private CardView cv_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the app-wide night mode from MyApp's flag each time this screen is created.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_runtime_permissions);
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout; earlier, every view would be null and the listener setup would throw.
        initUI();
    }

    /**
     * Binds the checkboxes, cards and buttons and attaches their click listeners; cv_location is
     * only looked up here, and its visibility is decided in onResume.
     */
    private void initUI() {
        btn_accept = findViewById(R.id.btn_accept);
        btn_existSecureME = findViewById(R.id.btn_existSecureME);
        cbx_storage = findViewById(R.id.cbx_storage);
        cbx_telephone = findViewById(R.id.cbx_telephone);
        cbx_location = findViewById(R.id.cbx_location);
        cv_telephone = findViewById(R.id.cv_telephone);
        cv_storage= findViewById(R.id.cv_storage);
        cv_location= findViewById(R.id.cv_location);
        // Recolours the accept button. On API 34 (UPSIDE_DOWN_CAKE) and above, all three boxes
        // must be ticked for blue; below that, only storage and telephone count, matching the
        // location card hidden there by onResume. The same block is repeated in the telephone and
        // location listeners and in onResume, so a change to the rule has to be made in all four
        // places.
        cbx_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()) {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                    } else  {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                    }
                }else{
                    if (cbx_storage.isChecked() && cbx_telephone.isChecked()) {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                    } else  {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                    }
                }
            }
        });
        // Applies the same API-dependent recolouring rule as the storage listener.
        cbx_telephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()) {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                    } else  {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                    }
                }else{
                    if (cbx_storage.isChecked() && cbx_telephone.isChecked()) {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                    } else  {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                    }
                }
            }
        });
        cbx_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location info dialog opens on every click, both when ticking and unticking.
                // Showing it does not block, so the recolouring below runs at once.
                locationPermissionDialogue();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()) {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                    } else  {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                    }
                }else{
                    if (cbx_storage.isChecked() && cbx_telephone.isChecked()) {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
                    } else  {
                        btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
                    }
                }
            }
        });
        // Accept flow: if any required box is unticked, only a toast asking to allow permissions
        // is shown. Every request made here uses code 2, the only code onRequestPermissionsResult
        // handles.
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                    if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()) {
                        // This branch runs only on API 34 or higher, so the Q, M and S checks
                        // below all pass. The path therefore either moves on straight away or
                        // makes the six-permission request, whose first four entries are phone
                        // state, read and write external storage and BLUETOOTH_CONNECT;
                        // onRequestPermissionsResult tests exactly those four indices.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // With both fine and coarse location already granted, the permission
                            // step counts as done and the next screen starts without any request.
                            if (ActivityCompat.checkSelfPermission(RuntimePermissionsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(RuntimePermissionsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(new Intent(RuntimePermissionsActivity.this, DeviceSettingsPermissionsActivity.class));
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                                        Log.e("locationPermission", "locationPermission9");
                                    } else {
                                        ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.FOREGROUND_SERVICE,Manifest.permission.FOREGROUND_SERVICE_LOCATION}, 2);
                                        Log.e("locationPermission", "locationPermission10");
                                    }
                                }
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                                    Log.e("locationPermission", "locationPermission11");
                                } else {
                                    ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                                    Log.e("locationPermission", "locationPermission12");
                                }
                            }
                        }
                    } else {
                        Toast.makeText(RuntimePermissionsActivity.this, getString(R.string.allow_permission), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Below API 34 only storage and telephone are required; the location box plays
                    // no part here.
                    if (cbx_storage.isChecked() && cbx_telephone.isChecked()) {
                        // API 29 to 33: if both location permissions are already held, the user
                        // moves on without being asked for anything.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (ActivityCompat.checkSelfPermission(RuntimePermissionsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(RuntimePermissionsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(new Intent(RuntimePermissionsActivity.this, DeviceSettingsPermissionsActivity.class));
                            } else {
                                Log.e("PermissionCheck", "11");
                                // On API 33 (TIRAMISU) the request depends on READ_MEDIA_IMAGES
                                // alone. If that permission is already granted, the user moves on
                                // without the other four being asked for.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(RuntimePermissionsActivity.this,
                                                new String[]{
                                                        Manifest.permission.READ_MEDIA_IMAGES,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_PHONE_STATE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.BLUETOOTH_CONNECT},
                                                2);
                                    } else {
                                        startActivity(new Intent(RuntimePermissionsActivity.this, DeviceSettingsPermissionsActivity.class));
                                    }
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Log.e("PermissionCheck", "22");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT}, 2);
                                        Log.e("PermissionCheck", "44");
                                    }else {
                                        ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

                                        Log.e("PermissionCheck", "55");
                                    }
                                } else {
                                    Log.e("PermissionCheck", "33");
                                }
                            }
                        } else {
                            // Below API 29, S cannot hold, so only the three-permission request
                            // can run. Below API 23 (M) nothing is requested and the user stays on
                            // this screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT}, 2);
                                } else {
                                    ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(RuntimePermissionsActivity.this, getString(R.string.allow_permission), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Exit hands off to Utility.exitSecureME and then finishes this activity.
        btn_existSecureME.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.exitSecureME(RuntimePermissionsActivity.this);
                finish();
            }
        });
    }

    /**
     * Empty override that does not call super, so the back key neither finishes this screen nor
     * navigates anywhere; the exit button is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Handles only request code 2. Results are read by position, so each index refers to the entry
     * at the same place in the array the accept button requested; changing that array's order
     * changes what each check means.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // On API 34+ the request had six entries, so indices 0 to 3 are phone state, read
                // and write external storage and BLUETOOTH_CONNECT; the location results at 4 and
                // 5 are not tested. An empty result array fails the length test and falls to the
                // else branch, which still starts the next screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(RuntimePermissionsActivity.this, DeviceSettingsPermissionsActivity.class));
                    Log.e("locationPermission", "locationPermission6");
                    // Either location grant is enough here. With one, background location is
                    // requested under PERMISSION_REQUEST_CODE if it is not yet held, after the
                    // next screen has already been started. The Q check always holds on this API
                    // 34+ path.
                    if (ActivityCompat.checkSelfPermission(RuntimePermissionsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(RuntimePermissionsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.e("locationPermission", "locationPermission2");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Log.e("locationPermission", "locationPermission3");
                            if (ActivityCompat.checkSelfPermission(RuntimePermissionsActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_CODE);
                                Log.e("locationPermission", "locationPermission4");
                            }
                        }
                        Log.e("locationPermission", "locationPermission5");
                    } else {
                        // With neither location permission granted, the foreground-service and
                        // location set is requested under code 105.
                        requestBackGroundServicePermissions();
                        Log.e("locationPermission", "locationPermission1");
                    }
                } else {
                    // Any of the first four denied still sends the user on to the next screen;
                    // only the background-location follow-up is skipped.
                    Log.e("locationPermission", "locationPermission7");
                    startActivity(new Intent(RuntimePermissionsActivity.this, DeviceSettingsPermissionsActivity.class));
                }
            } else {
                // The single | on two booleans evaluates both sides but gives the same result as
                // ||. Only API 28 (P) and 29 (Q) are gated: all three entries of the earlier
                // request must be granted, otherwise the user stays here with no message. For
                // example, on API 29 the results GRANTED, DENIED, GRANTED start nothing.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P | Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(RuntimePermissionsActivity.this, DeviceSettingsPermissionsActivity.class));
                        Log.e("PermissionCheck", "PermissionCheck");
                    }
                } else {
                    // Requests below Android S ask for only three permissions
                    if (grantResults.length > 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                        // The grant test above only decides whether this log line is written; the
                        // next screen starts below whatever the result.
                        Log.e("PermissionCheck", "PermissionCheck");
                    }
                    // API 23 to 27 and 30 to 33 reach this point and move on whatever the user
                    // chose, even if every permission was denied.
                    startActivity(new Intent(RuntimePermissionsActivity.this, DeviceSettingsPermissionsActivity.class));
                    Log.e("PermissionCheck", "PermissionCheck");
                }
            }
        }
    }
    /**
     * Request service Background Runtime Permissions for API level 23 or above.
     */
    private void requestBackGroundServicePermissions() {
        // Asks for FOREGROUND_SERVICE, fine and coarse location and FOREGROUND_SERVICE_LOCATION
        // under PERMISSION_REQUEST_DEF_CODE. Any exception while building or sending the request
        // is logged and swallowed, so the caller carries on either way.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {
                        Manifest.permission.FOREGROUND_SERVICE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.FOREGROUND_SERVICE_LOCATION,

                };
                //Requesting the permission
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_DEF_CODE);
            }
        } catch (Exception e) {
            Log.e("Location exception", e.toString());
        }
    }

    /**
     * Works out the physical screen diagonal in inches: pixel width over horizontal dpi and pixel
     * height over vertical dpi give each side in inches, which Pythagoras combines. For example,
     * 1080 by 2400 pixels at 400 dpi on both axes gives 2.7 and 6.0 inches, and sqrt(7.29 + 36) is
     * about 6.58. The pixel size is stored as "width * height", and the diagonal is stored as text
     * in both AppData and Constants.SCREEN_SIZE.
     */
    private void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        AppData.getInstance().setScreenDisplay(width + " * " + height);

        double wi = (double) width / (double) dm.xdpi;
        double hi = (double) height / (double) dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenSize = Math.sqrt(x + y);
        AppData.getInstance().setScreenSize(String.valueOf(screenSize));
        Constants.SCREEN_SIZE = String.valueOf(screenSize);
    }

    /**
     * Showing the location card only on API 34+ matches the rule that only there the location box
     * is required.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            cv_location.setVisibility(View.VISIBLE);
        }else {
            cv_location.setVisibility(View.GONE);
        }
        // Recomputes the button colour with the same rule as the checkbox listeners, so the colour
        // matches the ticked boxes whenever the screen comes back, for example from the terms page
        // or the next screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (cbx_storage.isChecked() && cbx_telephone.isChecked() && cbx_location.isChecked()) {
                btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
            } else  {
                btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
            }
        }else{
            if (cbx_storage.isChecked() && cbx_telephone.isChecked()) {
                btn_accept.setBackground(getResources().getDrawable(R.drawable.btn_ripple_effect_permission_blue));
            } else  {
                btn_accept.setBackground(getResources().getDrawable(R.drawable.grey_btn_ripple_effect));
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Shows a titleless information dialog that back and outside touches cannot cancel; only its
     * yes button closes it. A new Dialog is built on each call, so every click on the location box
     * creates another one.
     */
    public void locationPermissionDialogue(){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.location_info_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button okBtn = dialog.findViewById(R.id.yesBtn);
        TextView tc = dialog.findViewById(R.id.termsofserviceText);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Tapping the terms text opens TermsOfServiceActivity only when Utility reports a network
        // connection; otherwise a long toast reports no network. The dialog is not dismissed in
        // either case.
        tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkAvailable(RuntimePermissionsActivity.this)) {
                    startActivity(new Intent(RuntimePermissionsActivity.this, TermsOfServiceActivity.class));
                } else {
                    Toast.makeText(RuntimePermissionsActivity.this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }
}
