/*
 * Runs the subscription screen: it checks existing subscriptions, shows the price, starts a
 * purchase and lets the user pick an app timeout. At creation it connects a BillingClient and asks
 * it for existing subscriptions; onPurchasesUpdated reports the results of the purchase flow, and
 * both paths go through handlePurchases. handlePurchases checks the purchase signature, sets the
 * "subscribe" flag in the "MyPref" preferences and recreates the activity. Purchase and product
 * details are stored in the "Preference" file; savePaymentRequest later reads them back to build
 * the server upload. The upload runs from onResume and onDestroy only while "subscription" is true
 * and both "UPDATEINFO" and "rateUs" are false.
 */
package com.evmero.secureme.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evmero.secureme.R;
import com.evmero.secureme.adapter.CustomSpinnerAdapter;
import com.evmero.secureme.model.SavePaymentDetails_Request;
import com.evmero.secureme.model.SavePaymentDetails_Response;
import com.evmero.secureme.model.SubscriptionPurchaseDetails;
import com.evmero.secureme.retrofit.ApiClient;
import com.evmero.secureme.retrofit.ApiInterface;
import com.evmero.secureme.utility.Commondata;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Security;
import com.evmero.secureme.utility.Utility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is both the Play Billing purchase listener, via setListener(this) on every client
 * it builds, and the item-selected listener of the timeout spinner.
 */
public class PaymentActivity extends AppCompatActivity implements PurchasesUpdatedListener, AdapterView.OnItemSelectedListener {
    private Button purchaseButton, button_ok;
    private BillingClient billingClient;
    private TextView subscriptionDetails, tv_apptimoutInfo, tv_subscription_expiredate,line;
    private Spinner apptimoutSpinner;
    private CustomSpinnerAdapter customAdapter;
    private SubscriptionPurchaseDetails subscriptionPurchaseDetails;
    private String purchaseToken, orderID, productID, subAmount, currencyCode, appVersion;
    private long purchaseTime;
    private ProgressDialog pd;
    private Dialog dialog;
    private ApiInterface apiInterface;
    private boolean rateUs;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * The index of each label in this array is stored as "AppTimeOutValue", so reordering or
     * inserting entries changes what an already stored index refers to.
     */
    private String[] spinnerItems = {"30 sec", "1 min", "2 min", "4 min", "6 min", "10 min", "20 min", "30 min"};
    private String subscriptionPeriod, userEmailID;
    private ImageView iv_info;
    private ConstraintLayout cl_subscription_success, paymentLyt,cl_default_app_info;

    /**
     * On an OK acknowledgement this marks the user as subscribed in "MyPref" and recreates the
     * activity, so onCreate lays out the screen again from that flag.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.e("PurchaseResponse", "~~~~" + billingResult);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.e("PurchaseResponseDetails", "~~~~" + billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage());
                saveSubscribeValueToPref(true);
                recreate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode setting is applied before setContentView so the layout inflates with the
        // chosen theme.
        if (MyApp.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.payment_latest);
        // The "Preference" file holds the timeout choice, the popup flag, the upload flags and the
        // purchase fields. The separate "MyPref" file written by saveSubscribeValueToPref holds
        // only the "subscribe" flag.
        sharedPreferences = getSharedPreferences("Preference", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        ImageView backArrow = findViewById(R.id.backArrow);
        ImageView backArrowSuccess = findViewById(R.id.backArrowsuccess);

        // set an OnClickListener on the back arrow
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start HomeActivity
                Intent intent = new Intent(PaymentActivity.this, HomeActivity.class);
                startActivity(intent);
                // Finish the current activity
                finish();
                FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.back_button_clicked));
            }
        });
        backArrowSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start HomeActivity
                Intent intent = new Intent(PaymentActivity.this, HomeActivity.class);
                startActivity(intent);
                // Finish the current activity
                finish();
                FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.back_button_clicked));
            }
        });
        // initUI must run before the subscription check below, because that check changes the
        // visibility of cl_subscription_success and paymentLyt, which initUI looks up.
        initUI();
        purchaseButton = findViewById(R.id.purchase_button);
        button_ok = findViewById(R.id.button_ok);
        subscriptionDetails = findViewById(R.id.subscriptionDetails);
        // Unlike the back arrows, the OK button opens HomeActivity without calling finish(), so
        // this screen stays on the back stack.
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        apptimoutSpinner = findViewById(R.id.apptimeoutSpinner);
        apptimoutSpinner.setOnItemSelectedListener(this);
        tv_apptimoutInfo = findViewById(R.id.tv_apptimoutInfo);

        // Set up the adapter with the spinner items
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerItems);
        adapter.setDropDownViewResource(R.layout.custom_spinner_item);
        apptimoutSpinner.setAdapter(adapter);

        // Get the stored app timeout string from SharedPreferences
        String storedAppTimeout = sharedPreferences.getString("AppTimeOut", "");

// Set the spinner selection to the position of the stored app timeout string
        if (storedAppTimeout != null) {
            // getPosition compares labels, so "2 min" maps to position 2. Calling setSelection
            // here can fire onItemSelected, which writes the same label back and updates the info
            // text.
            int position = adapter.getPosition(storedAppTimeout);
            apptimoutSpinner.setSelection(position);
        }


        // enablePendingPurchases lets the library deliver purchases in the PENDING state, which
        // handlePurchases answers with a toast instead of granting the subscription.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this)
                .build();

        //Connect to the Google billing server
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e("BillingResult", "~~~~~ " + billingResult.toString());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only once setup succeeds does the client ask for subscriptions the account
                    // already owns. A non-empty list is checked in handlePurchases; an empty or
                    // null list clears "subscribe" in "MyPref".
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    if (list != null && list.size() > 0) {
                                        handlePurchases(list);
                                    } else {
                                        saveSubscribeValueToPref(false);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(getApplicationContext(), "Service Disconnected", Toast.LENGTH_SHORT).show();
            }
        });
        // This runs right away, before the asynchronous purchase query above answers. The layout
        // therefore follows the flag as last saved, and handlePurchases may recreate the activity
        // once the query returns.
        if (Utility.getSubscribeValueFromPref(PaymentActivity.this)) {
            purchaseButton.setVisibility(View.GONE);
            cl_subscription_success.setVisibility(View.VISIBLE);
            paymentLyt.setVisibility(View.GONE);
            // The activation popup shows only while "subscription" is still false. Pressing OK in
            // the popup sets it to true, so the popup appears once for each subscription.
            if (!Boolean.valueOf(sharedPreferences.getBoolean("subscription", false)))
                premiumPlanActivationPopup();  //show premiumPlanActivationPopup

        } else {
            // Clearing "subscription" when not subscribed resets both the popup and the server
            // upload, so a later subscription shows the popup again.
            editor.putBoolean("subscription", false);
            editor.apply();
            purchaseButton.setVisibility(View.VISIBLE);
            cl_subscription_success.setVisibility(View.GONE);
            paymentLyt.setVisibility(View.VISIBLE);
        }
        // This is the field; paymentDetailstoServer builds its own local client with the same
        // call.
        apiInterface = ApiClient.savePaymentDetails().create(ApiInterface.class);
        // startConnection above finishes asynchronously, so the first client may not be ready yet.
        // In that case a second client is built and connected, and the price is loaded once it
        // reports OK; the field then points to the second client.
        if (billingClient.isReady()) {
            priceAmount();
        } else {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        priceAmount();
                    } else {
                        Log.e("PriceAmount", "onBillingSetupFinished: ");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e("PriceAmount", "onBillingServiceDisconnected: ");
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("~~~", "onResume: ");
        FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.payment_screen_entered));
        // The upload runs only when the popup has been confirmed ("subscription" true), no server
        // response has been received yet ("UPDATEINFO" false) and "rateUs" is false.
        Boolean updateinfo = sharedPreferences.getBoolean("UPDATEINFO", false);
        if (Boolean.valueOf(sharedPreferences.getBoolean("subscription", false))) {
            if (!updateinfo) {
                rateUs = sharedPreferences.getBoolean("rateUs", false);
                if (!rateUs) {
                    paymentDetailstoServer();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.payment_screen_exited));
    }

    /**
     * Looks up the success-layout views and wires the info icon. When "rateUs" is set, it shows
     * the stored expiry date in bold.
     */
    private void initUI() {
        line=findViewById(R.id.line);
        cl_subscription_success = findViewById(R.id.cl_subscription_success);
        paymentLyt = findViewById(R.id.paymentLyt);
        subscriptionPurchaseDetails = new SubscriptionPurchaseDetails();
        tv_subscription_expiredate = findViewById(R.id.tv_subscription_expiredate);
        iv_info = findViewById(R.id.iv_info);
        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentActivity.this, PremiumAppInfoActivity.class);
                startActivity(intent);
                FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.premium_info_icon_clicked));
            }
        });
        // The same "rateUs" flag also blocks the server upload in onResume and onDestroy.
        rateUs = sharedPreferences.getBoolean("rateUs", false);
        if (rateUs) {
            long expiredate = 0;
            try {
                // The expiry is kept as a string of epoch milliseconds. If it is missing,
                // parseLong(null) throws NumberFormatException, which is caught, and the text
                // stays as the layout set it.
                String expiryDate = Utility.getSharedPreferences(PaymentActivity.this).getString("expiredate", null);
                expiredate = Long.parseLong(expiryDate);
                String date = getString(R.string.expireDate) + " <b>" + Utility.getSubscriptionRenewingDate(expiredate) + "</b> ";
                tv_subscription_expiredate.setText(Html.fromHtml(date));
                Log.e("tv_subsexpiredate", "tv_subscxpiredate" + date);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call opens a new editor on "MyPref", so every write must be committed through the
     * editor it came from.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * commit() writes synchronously, so the flag is already saved when recreate() runs right
     * after, and onCreate reads the new value.
     */
    private void saveSubscribeValueToPref(boolean value) {
        getPreferenceEditObject().putBoolean("subscribe", value).commit();
    }


    /**
     * Checks the network first, then starts the purchase on a ready client. Otherwise it
     * reconnects and starts the purchase only if setup reports OK; other results show the debug
     * message.
     */
    public void purchase(View view) {

        FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.payButtonClicked));
        if (Utility.isNetworkAvailable(this)) {
            if (billingClient.isReady()) {
                initiatePurchase();
            } else {
                // The old client is replaced without endConnection; onDestroy ends only the client
                // the field holds at that time.
                billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            initiatePurchase();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } else {

            Toast.makeText(this, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks for the details of the single "secureme_18" subscription, saves its price data and then
     * opens the Play purchase dialog. The outcome comes back later through onPurchasesUpdated.
     */
    private void initiatePurchase() {
        FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.purchaseInitiated));
        // The admin email is read as it is now and stored on the shared purchase details;
        // handlePurchases reads it again when it saves "userEmailID".
        String adminEmail = sharedPreferences.getString("adminEmail", null);
        List<String> skuList = new ArrayList<>();
        skuList.add("secureme_18");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        // Devices whose Play Store reports that subscriptions are not supported get a toast and an
        // analytics event, and no query is sent.
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {

                        @Override
                        public void onSkuDetailsResponse(@NonNull
                                                                 BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.e("SkuDetailsResponse: ", "~~~~ " + billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage());
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    // Only the first returned entry is used, both for the billing
                                    // flow and for the saved details; since only one id is
                                    // requested, at most one entry is expected.
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                                    // getOriginalPrice is the formatted price string, for example
                                    // with a currency symbol, and not a number of micros; it is
                                    // saved as "SubAmount" and later sent to the server as is.
                                    subAmount = skuDetailsList.get(0).getOriginalPrice();
                                    currencyCode = skuDetailsList.get(0).getPriceCurrencyCode();
                                    subscriptionPeriod = skuDetailsList.get(0).getSubscriptionPeriod();
                                    productID = skuDetailsList.get(0).getSku();
                                    appVersion = "";
                                    // The same values go into the object reached through
                                    // Commondata, which handlePurchases completes with the token,
                                    // order id and time.
                                    Commondata.subscriptionPurchaseDetails.setSubAmount(skuDetailsList.get(0).getOriginalPrice());
                                    Commondata.subscriptionPurchaseDetails.setProductID(skuDetailsList.get(0).getSku());
                                    Commondata.subscriptionPurchaseDetails.setAppVersion("");
                                    Commondata.subscriptionPurchaseDetails.setDeviceName(Build.BRAND);
                                    Commondata.subscriptionPurchaseDetails.setImei(Utility.getImeiNo(PaymentActivity.this));
                                    Commondata.subscriptionPurchaseDetails.setOsVersion(Build.VERSION.RELEASE);
                                    Commondata.subscriptionPurchaseDetails.setSubscriptionPeriod(skuDetailsList.get(0).getSubscriptionPeriod());
                                    Commondata.subscriptionPurchaseDetails.setCurrencyCode(skuDetailsList.get(0).getPriceCurrencyCode());
                                    Commondata.subscriptionPurchaseDetails.setUserEmailID(adminEmail);
                                    // These four keys are read back by savePaymentRequest; they
                                    // are committed before the purchase dialog opens, so they
                                    // exist by the time the purchase result arrives.
                                    editor.putString("SubAmount", skuDetailsList.get(0).getOriginalPrice());
                                    editor.putString("ProductID", skuDetailsList.get(0).getSku());
                                    editor.putString("SubPeriod", skuDetailsList.get(0).getSubscriptionPeriod());
                                    editor.putString("CurrencyCode", skuDetailsList.get(0).getPriceCurrencyCode());
                                    editor.commit();
                                    //Now launch billing flow by calling below method
                                    billingClient.launchBillingFlow(PaymentActivity.this, flowParams);
                                } else {
                                    FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.subscription_notfound));
                                    Toast.makeText(getApplicationContext(), "Subscription not Found", Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        } else {
            FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.updatePlaystore));
            Toast.makeText(getApplicationContext(), "Sorry Subscription not Supported. Please Update Play Store", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the billing client when the purchase dialog ends or purchases change. OK with a
     * list goes to handlePurchases, ITEM_ALREADY_OWNED asks for the owned subscriptions again,
     * USER_CANCELED only toasts, and any other code shows the debug message.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.e("PurchasesUpdated:", "~~~~ " + billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage());

        // An OK result with a null list falls through to the last branch and shows an error toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Handle item already owned scenario
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (list != null && list.size() > 0) {
                                handlePurchases(list);
                            } else {
                                saveSubscribeValueToPref(false);
                            }
                        }
                    });

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
            FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.purchseCanceled));
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            // Handle any other error with a  purchase.
        }
    }


    /**
     * Called from the owned-purchases query and from onPurchasesUpdated. For each purchase it
     * saves the token, order id, time and device fields, then acts on the state of "secureme_18":
     * PURCHASED with a valid signature grants access, PENDING only informs, UNSPECIFIED_STATE
     * revokes access and shows the pay button.
     */
    void handlePurchases(List<Purchase> purchases) {
        Log.e("Purchases", "~~~~ " + purchases.toString());
        // The admin email is read again on each pass, so every purchase saves the current value.
        for (Purchase purchase : purchases) {
            String adminEmail = sharedPreferences.getString("adminEmail", null);
            purchaseToken = purchase.getPurchaseToken();
            orderID = purchase.getOrderId();
            purchaseTime = purchase.getPurchaseTime();
            // The expiry text is built from the purchase time moved forward whole years; for
            // example, a purchase on 15/03/2021 viewed on 10/01/2024 shows 15/03/2024.
            String date = getString(R.string.expireDate) + " <b>" + getSubscriptionRenewingDate(purchase.getPurchaseTime()) + "</b> ";
            tv_subscription_expiredate.setText(Html.fromHtml(date));
            Commondata.subscriptionPurchaseDetails.setPurchaseToken(purchase.getPurchaseToken());
            Commondata.subscriptionPurchaseDetails.setOrderID(purchase.getOrderId());
            Commondata.subscriptionPurchaseDetails.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            // These fields are saved for every purchase, whatever its product id or state, and the
            // last purchase in the list decides what savePaymentRequest sends.
            editor.putString("VersionName", "");
            editor.putString("DeviceName", Build.BRAND);
            editor.putString("Imei", Utility.getImeiNo(PaymentActivity.this));
            editor.putString("OsVerson", Build.VERSION.RELEASE);
            editor.putString("PurchaseToken", purchase.getPurchaseToken());
            editor.putString("OrderID", purchase.getOrderId());
            editor.putString("PurchaseTime", String.valueOf(purchase.getPurchaseTime()));
            editor.putString("userEmailID", adminEmail);
            editor.commit();

            Log.e("PurchaseDetailsModel", "~~~~ " + Commondata.subscriptionPurchaseDetails.getOrderID() + "\n" + Commondata.subscriptionPurchaseDetails.getPurchaseTime() + "\n" + Commondata.subscriptionPurchaseDetails.getAppVersion() + "\n" + Commondata.subscriptionPurchaseDetails.getCurrencyCode()
                    + "\n" + Commondata.subscriptionPurchaseDetails.getSubAmount() + "\n" + Commondata.subscriptionPurchaseDetails.getProductID() + "\n" + Commondata.subscriptionPurchaseDetails.getSubscriptionPeriod());

            Log.e("PurchaseDetailsString", "~~~~ " + purchaseTime + "\n" + orderID + "\n" + subAmount + "\n" + subscriptionPeriod + "\n" + productID + "\n" + appVersion + "\n" + currencyCode);

            // Only the first product id of each purchase is compared, and any purchase of another
            // product matches none of the three branches.
            if ("secureme_18".equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A failed signature check returns from the whole method, so any purchases later
                // in the list are not processed.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.ivalidPurchase));
                    Toast.makeText(getApplicationContext(), "Error : invalid Purchase", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The grant runs only if the user is not already subscribed, so repeated
                    // queries with the same purchase do not recreate the activity again and again.
                    boolean isSubscribe = Utility.getSubscribeValueFromPref(PaymentActivity.this);
                    if (!isSubscribe) {
                        saveSubscribeValueToPref(true);
                        Toast.makeText(getApplicationContext(), "Subscribed successfully", Toast.LENGTH_SHORT).show();
                        // recreate() lays out the screen again with the subscribed layout, and
                        // since "subscription" was reset in onCreate, the activation popup is
                        // shown.
                        recreate();
                        FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.subscription_successfully));
                        // Clearing "UPDATEINFO" makes the new purchase eligible for upload once
                        // the popup sets "subscription" to true.
                        editor.putBoolean("UPDATEINFO", false);
                        editor.apply();
                    }
                }
            } else if ("secureme_18".equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
                FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.purchasePending));
            } else if ("secureme_18".equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                // Besides clearing the stored flag, the pay button and payment layout are shown
                // again directly, without recreating the activity.
                saveSubscribeValueToPref(false);
                purchaseButton.setVisibility(View.VISIBLE);
                cl_subscription_success.setVisibility(View.GONE);
                paymentLyt.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
                FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_screen), getString(R.string.purchaseUnknown));
            }
        }
    }


    /**
     * Hands the signed purchase JSON and its signature to Security.verifyPurchase together with
     * the key string. An IOException counts as a failed check, so the caller treats the purchase
     * as invalid.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY",
                    signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Ends the current billing connection and dismisses the popup if it is showing, so the window
     * does not outlive the activity. It then repeats the conditional upload from onResume, so
     * details can still be sent when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the client held in the field at this point is disconnected.
        if (billingClient != null)
            billingClient.endConnection();
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
        Log.e("~~~", "onDestroy: ");
        Boolean updateinfo = sharedPreferences.getBoolean("UPDATEINFO", false);
        if (Boolean.valueOf(sharedPreferences.getBoolean("subscription", false))) {
            if (!updateinfo) {
                rateUs = sharedPreferences.getBoolean("rateUs", false);
                if (!rateUs) {
                    paymentDetailstoServer();
                }
            }
        }
    }

    /**
     * Shows a popup with no title and a transparent background that can only be closed with its OK
     * button. OK sets "subscription" to true, which allows the server upload and stops the popup
     * from showing again, and then opens HomeActivity.
     */
    private void premiumPlanActivationPopup() {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.secureme_premium_success_popup_alert);
            // ColorDrawable(0) is fully transparent, so only the popup layout's own background can
            // be seen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            final Button okbutton = dialog.findViewById(R.id.okBtn);
            // Set onClickListener for OK button
            okbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Close the dialog
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    editor.putBoolean("subscription", true);
                    editor.apply();
                    Intent intent = new Intent(PaymentActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
            });
            // Turning off back and outside-touch dismissal makes OK the only way out, so
            // "subscription" is always set when the popup closes normally.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the chosen label as "AppTimeOut" and its index as "AppTimeOutValue"; picking "4 min"
     * stores "4 min" and 3. It then updates the info sentence with the label in bold.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


        // The label is read from the adapter, so it always matches spinnerItems, and onCreate can
        // find it again with getPosition.
        String tappedItem = parent.getItemAtPosition(position).toString();
        // Update the default app info text

        editor.putString("AppTimeOut", tappedItem);
        editor.putInt("AppTimeOutValue", position);
        editor.apply();
        // The sentence joins the default_app string with the bold label and a fixed ending, and
        // Html.fromHtml turns the b tags into bold text.
        String s = getString(R.string.default_app) + " <b>" + tappedItem + "</b>  when in inactive mode)";
        tv_apptimoutInfo.setText(Html.fromHtml(s));

    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * Sends the saved purchase details to the server asynchronously. Any HTTP response, success or
     * error status, sets "UPDATEINFO" to true and stops further uploads; a network failure only
     * logs, so the upload is tried again on the next onResume or onDestroy.
     */
    private void paymentDetailstoServer() {
        try {
            FirebaseAnalyticsInstance.sendEvent(PaymentActivity.this, getString(R.string.payment_api_called), getString(R.string.payment_api_called));
            SavePaymentDetails_Request savePaymentDetailsRequest;
            savePaymentDetailsRequest = savePaymentRequest();
            // A local ApiInterface is built here; the field with the same name is not used.
            ApiInterface apiInterface = ApiClient.savePaymentDetails().create(ApiInterface.class);
            Call<SavePaymentDetails_Response> call1 = apiInterface.sendPaymentDetailsToServer(savePaymentDetailsRequest);
            call1.enqueue(new Callback<SavePaymentDetails_Response>() {
                @Override
                public void onResponse(Call<SavePaymentDetails_Response> call, Response<SavePaymentDetails_Response> response) {
                    Log.e("Success", "~~~");
                    // Retrofit calls onResponse for every HTTP status, so a server error also
                    // marks the details as sent.
                    editor.putBoolean("UPDATEINFO", true);
                    editor.apply();
                }

                @Override
                public void onFailure(Call<SavePaymentDetails_Response> call, Throwable t) {
                    Log.e("Failed", "~~~");
                }
            });
        } catch (Exception e) {


            // Any exception while building or queueing the request is printed and dropped, leaving
            // "UPDATEINFO" false so the upload is tried again later.
            e.printStackTrace();
        }
    }

    /**
     * Moves the start time forward one year at a time until it is no longer before now, and
     * formats the result as dd/MM/yyyy. A start already in the future is returned unchanged, and
     * zero or negative input returns null.
     */
    public String getSubscriptionRenewingDate(long subscriptionStartDateTimeMillis) {
        if (subscriptionStartDateTimeMillis > 0) {
            Date startDate = new Date(subscriptionStartDateTimeMillis);

            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            Date currentDate = new Date();

            // For a start of 15/03/2021 and a current date of 10/01/2024, the loop gives
            // 15/03/2022, then 15/03/2023, then 15/03/2024, and stops there.
            while (startCalendar.getTime().before(currentDate)) {
                startCalendar.add(Calendar.YEAR, 1);
            }

            // The formatter uses the default locale and time zone, so the shown day follows the
            // device's zone.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            return formatter.format(startCalendar.getTime());
        } else {
            return null;
        }
    }

    /**
     * Asks for the details of the same product id as initiatePurchase and shows its localized
     * price in the text below the pay button. Unlike initiatePurchase, it saves nothing.
     */
    private void priceAmount() {

        List<String> skuList = new ArrayList<>();
        skuList.add("secureme_18");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        // This is the same subscriptions-supported check as in initiatePurchase, so unsupported
        // devices see the same toast here when the screen opens.
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull
                                                                 BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    // Each entry overwrites both texts, so with several entries
                                    // the last one is shown.
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String Amount = skuDetails.getPrice();
                                        purchaseButton.setText(getString(R.string.gpay));
                                        subscriptionDetails.setText("Charging " + Amount + " a year after trial period. No charges will be applied if you cancel subscription before trial period ends.");
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Item not Found", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), "Sorry Subscription not Supported. Please Update Play Store", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the upload request only from the "Preference" keys written by initiatePurchase and
     * handlePurchases; any key not yet written comes back as null. The key names, including
     * "OsVerson", must match those writers exactly.
     */
    public SavePaymentDetails_Request savePaymentRequest() {
        // The email is read from "adminEmail" now, not from the "userEmailID" value that
        // handlePurchases saved.
        String adminEmail = sharedPreferences.getString("adminEmail", null);
        SavePaymentDetails_Request sendLocdetailsRequest = new SavePaymentDetails_Request();
        sendLocdetailsRequest.setAppVersion(sharedPreferences.getString("VersionName", null));
        sendLocdetailsRequest.setPurchaseToken(sharedPreferences.getString("PurchaseToken", null));
        sendLocdetailsRequest.setSubscriptionPeriod(sharedPreferences.getString("SubPeriod", null));
        sendLocdetailsRequest.setUserEmailID(adminEmail);
        sendLocdetailsRequest.setOsVersion(sharedPreferences.getString("OsVerson", null));
        sendLocdetailsRequest.setProductId(sharedPreferences.getString("ProductID", null));
        sendLocdetailsRequest.setOrderId(sharedPreferences.getString("OrderID", null));
        sendLocdetailsRequest.setSubscriptionAmount(sharedPreferences.getString("SubAmount", null));
        sendLocdetailsRequest.setImei(sharedPreferences.getString("Imei", null));
        sendLocdetailsRequest.setPurchaseTime(sharedPreferences.getString("PurchaseTime", null));
        sendLocdetailsRequest.setDeviceName(sharedPreferences.getString("DeviceName", null));
        sendLocdetailsRequest.setCurrencyCode(sharedPreferences.getString("CurrencyCode", null));
        return sendLocdetailsRequest;
    }
}
