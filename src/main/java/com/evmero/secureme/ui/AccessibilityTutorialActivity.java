/*
 * Onboarding pager that shows four tutorial layouts chosen by the TRANSPARENTHINTFROM extra,
 * either notification access or accessibility service. A row of dots marks the current page, and
 * one button advances the pages or finishes. The adapter, the dots, the page listener and the
 * button handler all index the same layouts array, so that array has to be filled before
 * addBottomDots and the adapter run. Finishing either just closes the screen, when it was opened
 * from Tutorials, or marks first launch as done and opens HintScreenActivity with the same
 * TRANSPARENTHINTFROM value.
 */
package com.evmero.secureme.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.PrefManager;

import java.util.Objects;

public class AccessibilityTutorialActivity extends AppCompatActivity {

    ViewPager viewPager;
    private LinearLayout dotsLayout;
    private ImageView[] dotsImageView;
    Button btnGotit;

    /**
     * Page layouts in display order. Their count sets the adapter count, the number of dots and
     * when the button reads Done.
     */
    private int[] layouts;
    private PrefManager prefManager;
    /**
     * The value "Tutorials" means the screen was opened to review the tutorial, so finishing only
     * closes it.
     */
    private String activityFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(this);

        activityFrom = getIntent().getStringExtra("activityFrom");
        if(MyApp.getInstance().isNightModeEnabled()){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_tutorial_accessibility);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnGotit = findViewById(R.id.gotitBtn);
        Button skipBtn = findViewById(R.id.skipBtn);
        String transparentFrom = getIntent().getStringExtra("TRANSPARENTHINTFROM");
        // The two sets share screens 2 to 4 and differ only in their first page.
        if (transparentFrom.equalsIgnoreCase("NotificationAccess")) {
            layouts = new int[]{
                    R.layout.notification_screen1,
                    R.layout.accessibility_screen2,
                    R.layout.accessibility_screen3,
                    R.layout.accessibility_screen4
            };
        }else if(transparentFrom.equalsIgnoreCase("AccessibilityService")){
            layouts = new int[] {
                    R.layout.accessibility_screen1,
                    R.layout.accessibility_screen2,
                    R.layout.accessibility_screen3,
                    R.layout.accessibility_screen4
            };
        }


        // adding bottom dots
        addBottomDots();

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);




        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        btnGotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as state: "Done" means the last page is already
                // showing.
                if(btnGotit.getText().toString().equalsIgnoreCase("Done")){
                    launchHomeScreen();
                }else {
                    // moving to the last page turns the button into "Done"
                    int current = getItem(+1);
                    // Example with four layouts: on page 2, current is 3 and 3 + 1 >= 4, so the
                    // label becomes Done while the pager scrolls to page 3.
                    if (current + 1 >= layouts.length) {
                        btnGotit.setText("Done");
                        viewPager.setCurrentItem(current, true);
                    } else {
                        viewPager.setCurrentItem(current, true);
                    }
                }
            }
        });

    }

    /**
     * Current pager index shifted by i. It is not clamped, so callers compare it against
     * layouts.length themselves.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Builds one inactive dot per layout with 8-pixel side margins, then marks the first one
     * active. Any exception is swallowed, which can leave the dot row partly built.
     */
    private void addBottomDots() {
        try {
            dotsImageView = new ImageView[layouts.length];

            // Clears old dots so that a repeated call does not add a second row.
            dotsLayout.removeAllViews();
            for (int i = 0; i < layouts.length; i++) {
                dotsImageView[i] = new ImageView(this);
                dotsImageView[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_dot));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(8, 0, 8, 0);

                dotsLayout.addView(dotsImageView[i], layoutParams);
            }

            dotsImageView[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_active));
        }catch (Exception ignored){}
    }

    /**
     * Sets the label from the selected page: positions 0 to 2 read Next and 3 reads Done, so the
     * labels assume exactly four pages. It then resets every dot and lights the one at position.
     * This also runs on swipes, so swiping back from the last page turns Done back into Next.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // changing the button text 'Next' / 'Done'
            switch (position) {
                case 0:
                    btnGotit.setText("Next");
                    break;
                case 1:
                    btnGotit.setText("Next");
                    break;
                case 2:
                    btnGotit.setText("Next");
                    break;
                case 3:
                    btnGotit.setText("Done");
                default:

                    break;
            }
            for (int i = 0; i < layouts.length; i++) {
                dotsImageView[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_dot));
            }
            dotsImageView[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_active));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void launchHomeScreen() {

        if (activityFrom != null && activityFrom.equalsIgnoreCase("Tutorials")) {
            finish();
        } else {

            // Cleared only on the first-run path; a review opened from Tutorials leaves the flag
            // as it was.
            prefManager.setFirstTimeLaunch(false);
            String transparentFrom = getIntent().getStringExtra("TRANSPARENTHINTFROM");
            if (transparentFrom.equalsIgnoreCase("NotificationAccess")) {
                Intent mIntent = new Intent(AccessibilityTutorialActivity.this, HintScreenActivity.class);
                mIntent.putExtra("TRANSPARENTHINTFROM", "NotificationAccess");
                startActivity(mIntent);
                finish();
            }else if(transparentFrom.equalsIgnoreCase("AccessibilityService")){
                Intent mAccessibilityIntent = new Intent(AccessibilityTutorialActivity.this, HintScreenActivity.class);
                mAccessibilityIntent.putExtra("TRANSPARENTHINTFROM", "AccessibilityService");

                startActivity(mAccessibilityIntent);
                finish();
            }
        }

    }

    /**
     * Back press does nothing, so the user leaves the pager only through Skip or Done.
     */
    @Override
    public void onBackPressed() {
    }


    /** THIS METHOD IS CALLED WHENEVER THE ACTIVITY IS NOT VISIBLE/RUNNING. IT MEANS THAT ACTIVITY IS IN PAUSED STATE **/

    @Override
    protected void onPause() {
        super.onPause();
    }

    /** THIS METHOD IS CALLED WHENEVER THE ACTIVITY IS VISIBLE/RUNNING. IT MEANS THAT ACTIVITY IS IN RESUME STATE **/

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** VIEWPAGER ADAPTER */

    public class MyViewPagerAdapter extends PagerAdapter {

        MyViewPagerAdapter() {
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflates the layout for this position and attaches it to the pager. The view itself
            // is returned as the page key, which isViewFromObject matches by identity.
            LayoutInflater layoutInflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // Detaches the view that instantiateItem returned once the pager drops this page.
            View view = (View) object;
            container.removeView(view);
        }
    }


}
