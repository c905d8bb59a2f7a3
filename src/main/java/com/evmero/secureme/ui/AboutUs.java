/*
 * About screen that applies the saved night-mode choice and wires buttons for the terms page and a
 * prefilled support email. It also styles a fixed info text with bold, coloured and tappable
 * character ranges, and shows a two-column grid of recommended apps. The recommendation list lives
 * in the AppData singleton. onResume starts a RecommendUsTask, with this activity as its listener,
 * only when that list is null or empty and a network is available. The task's callback,
 * responseListener, rebuilds the grid from the singleton through loadRecommends. Offline, the grid
 * is built from whatever the singleton holds and a no-network message is shown.
 */
package com.evmero.secureme.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.secureme.R;
import com.evmero.secureme.adapter.RecommendUsAdapter;
import com.evmero.secureme.listener.RecommendUsListener;
import com.evmero.secureme.model.AppData;
import com.evmero.secureme.model.RecommendUsData;
import com.evmero.secureme.utility.FirebaseAnalyticsInstance;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;

public class AboutUs extends AppCompatActivity implements RecommendUsListener {

    /**
     * Spinner shown while the recommendation task runs; each loadRecommends call hides it again.
     */
    private ProgressBar progress;

    private RecyclerView recyclerView;
    private TextView nonetWorkTextView;

    private ConstraintLayout recommendsLyt;
    private TextView evmeRoRecommendsTv;
    /**
     * Set to this activity in onCreate and passed to each RecommendUsTask so its callback reaches
     * responseListener.
     */
    private RecommendUsListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The global night-mode setting is applied before the layout is inflated below.
        if(MyApp.getInstance().isNightModeEnabled()){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_about_us_new);

        ImageView backArrow = findViewById(R.id.backarrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUs.this.finish();
            }
        });
        TextView secureMEUnfoldLabsinfoTV =  findViewById(R.id.secureMEUnfoldLabsinfoTV);
        Button termsOfServiceBtn = findViewById(R.id.termsOfServiceBtn);
        Button contactUsBtn = findViewById(R.id.contactUsBtn);
        nonetWorkTextView = findViewById(R.id.nonetWorkTextView);

        termsOfServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms page is opened only with a connection; offline the user gets a toast
                // instead.
                if(Utility.isNetworkAvailable(AboutUs.this)) {
                    FirebaseAnalyticsInstance.sendEvent(AboutUs.this, getString(R.string.aboutus_screen), getString(R.string.terms_of_service_clicked));

                    Intent it = new Intent(AboutUs.this, TermsOfServiceActivity.class);
                    AboutUs.this.startActivity(it);
                }else{
                    Toast.makeText(AboutUs.this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
            }
        });

        contactUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No network check here; composeEmail itself handles a device without an email
                // app.
                FirebaseAnalyticsInstance.sendEvent(AboutUs.this, getString(R.string.aboutus_screen), getString(R.string.contactUs_clicked));
                composeEmail();
            }
        });

        // The four strings are joined with one space after the first, none after the second and
        // two after the third. The span offsets below are fixed positions in this joined text, so
        // editing any of these strings shifts which characters get styled.
        String secureMeEvmeroInfo = getResources().getString(R.string.secureme_logo_info_text_1)+" "+
                getResources().getString(R.string.secureme_logo_info_text_2)+
                getResources().getString(R.string.secureme_logo_info_text_3)+"  "+
                getResources().getString(R.string.secureme_logo_info_text_4);

        Spannable span = new SpannableString(secureMeEvmeroInfo);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // Covers characters 17 to 24, since the end index is exclusive. A size factor of 1 leaves
        // the text size unchanged, so only the bold span visibly changes this range.
        span.setSpan(new RelativeSizeSpan(1f), 17, 25, 0);
        span.setSpan(boldSpan, 17, 25, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Colour covers characters 16 to 24, one character earlier than the bold range. The next
        // line adds an identical span.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkTheme_violet_blue)), 16, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkTheme_violet_blue)), 16, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Copies the text together with its spans so the link styling can be layered on top.
        SpannableString ss = new SpannableString(span);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if(Utility.isNetworkAvailable(AboutUs.this)) {
                    Intent intent = new Intent(AboutUs.this, TermsOfServiceActivity.class);
                    // Same target as the terms button, but with Open_EvmeRo_URL set to true, which
                    // the terms button never sets.
                    intent.putExtra("Open_EvmeRo_URL", true);
                    AboutUs.this.startActivity(intent);
                }else{
                    Toast.makeText(AboutUs.this, getResources().getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                }
            }
        };
        // Characters 53 to 67 become a tappable, coloured, bold link. setSpan throws if the joined
        // text is shorter than 68 characters.
        ss.setSpan(clickableSpan, 53, 68, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkTheme_violet_blue)), 53, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 53, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        secureMEUnfoldLabsinfoTV.setText(ss);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        secureMEUnfoldLabsinfoTV.setMovementMethod(LinkMovementMethod.getInstance());

        progress = findViewById(R.id.progressgbar);
        recyclerView = findViewById(R.id.recommendUsRecyclerView);
        evmeRoRecommendsTv = findViewById(R.id.ivthumb);
        recommendsLyt = findViewById(R.id.recommendsLyt);
        // This linear manager is replaced by a two-column grid on every loadRecommends call.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);

        listener = this;
        loadRecommends();
    }

    /**
     * Shows the section only when the AppData list is non-null and non-empty, then rebuilds the
     * adapter from a filtered copy. Visibility follows the unfiltered list, so a list holding only
     * the excluded package shows an empty grid. For example, 5 entries with one excluded give 4
     * cells in 2 rows of two. Each call replaces the layout manager and adapter instead of
     * updating them.
     */
    private void loadRecommends() {
        if(AppData.getInstance().getRecommendUsDataArrayList() != null &&
                !AppData.getInstance().getRecommendUsDataArrayList().isEmpty()){
            recommendsLyt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else{
            recommendsLyt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        ArrayList<RecommendUsData> recommendUsDataArrayList = new ArrayList<>();
        if (AppData.getInstance().getRecommendUsDataArrayList() != null) {
            for (RecommendUsData data: AppData.getInstance().getRecommendUsDataArrayList()) {
                // Drops entries whose package name is "com.evmero.redgreen", ignoring case.
                if (!data.getPackageName().equalsIgnoreCase("com.evmero.redgreen"))
                    recommendUsDataArrayList.add(data);
            }
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        RecommendUsAdapter recommendUsAdapter = new RecommendUsAdapter(recommendUsDataArrayList, AboutUs.this);
        recyclerView.setAdapter(recommendUsAdapter);
        // Reached by both the task callback and the offline path, so either one ends with the
        // spinner off.
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        // Hides the whole recommendation section for a launch from the user-launcher path. Any
        // later loadRecommends call sets visibility from the list again.
        if(bundle != null && bundle.getString("message").equals("UserLauncherApps")){
            recommendsLyt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
        // Fetches only when nothing is cached, so coming back to the screen with data already
        // loaded skips the network; the grid built in onCreate stays as it is.
        if(AppData.getInstance().getRecommendUsDataArrayList() == null || (AppData.getInstance().getRecommendUsDataArrayList() != null && AppData.getInstance().getRecommendUsDataArrayList().isEmpty())) {
            if (Utility.isNetworkAvailable(AboutUs.this)) {
                progress.setVisibility(View.VISIBLE);
                RecommendUsTask recommendUsTask = new RecommendUsTask(listener);
                // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing on
                // AsyncTask's serial default executor.
                recommendUsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Offline, builds from whatever the singleton holds; the section stays hidden if
                // that is null or empty. The no-network text is shown and nothing in this class
                // hides it again.
                loadRecommends();
                progress.setVisibility(View.GONE);
                nonetWorkTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void responseListener() {
        loadRecommends();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /*
        To handle toolbar back press event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the toolbar's up arrow, routed to the same back handling as the
            // hardware key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard on any touch while a view has focus,
     * then dispatches the event normally.
     *
     * @param ev The touch screen event.
     * @return boolean Return true if this event was consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    //compose email by using implicit intent
    public void composeEmail() {
        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps, and the recipient
        // comes from EXTRA_EMAIL. The body starts with four blank lines for the user's message,
        // followed by brand, manufacturer, model and OS release from Build.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.uflgmail)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SecureME");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n" +
                "\n" +
                "\n" +
                "\n" +
                 "**********************" + "\n" +
                 "App Version : " + "\n" +
                 "Brand : " + Build.BRAND + "\n" +
                 "Manufacture : " + Build.MANUFACTURER + "\n" +
                 "Model : " + Build.MODEL + "\n" +
                 "Version : " + Build.VERSION.RELEASE);
        try {
            // resolveActivity returns null when no installed app accepts the intent, so a toast is
            // shown instead of an empty chooser.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendviaEmail)));
            } else {
                Toast.makeText(this, getResources().getString(R.string.noemail), Toast.LENGTH_LONG).show();
            }
        }catch(ActivityNotFoundException e){
            // Same toast if startActivity still throws ActivityNotFoundException.
            Toast.makeText(this, getResources().getString(R.string.noemail), Toast.LENGTH_LONG).show();
        }
    }

}
