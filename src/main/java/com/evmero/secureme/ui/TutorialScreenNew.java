/*
 * Shows four tutorial pages in a ViewPager2 with a dots indicator, each page built from the same
 * position in three parallel arrays of images, titles and descriptions. The page callback turns
 * the next button's label into Done on the last page, and its click either moves one page on or
 * finishes. Skip, Done and system back all go through launchNextScreen, which either just closes
 * the screen or records the first launch as done and restarts SplashActivity. The adapter is a
 * static nested class that reads only the static arrays.
 */
package com.evmero.secureme.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evmero.secureme.R;
import com.evmero.secureme.utility.PrefManager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/**
 * Four-page introduction shown on the first launch, one page per step: create a group, activate
 * it, use the child launcher, and adjust its options. Skip or Done on the last page marks the
 * first launch done and hands back to SplashActivity, which routes to the next onboarding step.
 * Opened with activityFrom "Tutorials", it only closes.
 */
public class TutorialScreenNew extends AppCompatActivity {

    /**
     * getItemCount uses this array's length, so the title and description arrays need at least as
     * many entries or binding a page throws.
     */
    private static final int[] TUTORIAL_IMAGES = {
            R.drawable.ic_tutorial_create_group,
            R.drawable.ic_tutorial_activate_group,
            R.drawable.ic_tutorial_launcher,
            R.drawable.ic_tutorial_option
    };
    private static final int[] TUTORIAL_TITLES = {
            R.string.slide_1_title,
            R.string.slide_2_title,
            R.string.slide_3_title,
            R.string.slide_4_title
    };
    private static final int[] TUTORIAL_DESCRIPTIONS = {
            R.string.slide_1_desc,
            R.string.slide_2_desc,
            R.string.slide_3_desc,
            R.string.slide_4_desc
    };
    private ViewPager2 viewPager;
    private Button nextButton;
    private String activityFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_new);

        // Null when the extra is absent, which takes the first-launch path in launchNextScreen.
        activityFrom = getIntent().getStringExtra("activityFrom");
        viewPager = findViewById(R.id.viewPager);
        DotsIndicator dotsIndicator = findViewById(R.id.dotsIndicator);
        Button skipBtn = findViewById(R.id.skipBtn);
        nextButton = findViewById(R.id.nextButton);

        viewPager.setAdapter(new TutorialPagerAdapter());
        dotsIndicator.setViewPager2(viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // With 4 pages, position 3 shows Done, and swiping back from it shows Next again.
                nextButton.setText(position == TUTORIAL_IMAGES.length - 1 ? R.string.done : R.string.next);
            }
        });

        skipBtn.setOnClickListener(v -> launchNextScreen());
        nextButton.setOnClickListener(v -> {
            // On the last page the button acts like Skip; elsewhere it scrolls one page on with
            // animation, for example from page 1 to page 2.
            int current = viewPager.getCurrentItem();
            if (current == TUTORIAL_IMAGES.length - 1) {
                launchNextScreen();
            } else {
                viewPager.setCurrentItem(current + 1, true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back counts as Skip, so the first launch is still marked done.
        launchNextScreen();
    }

    /**
     * SplashActivity starts again with a splashCount above 1, so it skips this tutorial and opens
     * the first onboarding step not yet done.
     */
    private void launchNextScreen() {
        // Opened again from a menu: the first-launch flag is left alone and no splash restart
        // happens.
        if (activityFrom != null && activityFrom.equalsIgnoreCase("Tutorials")) {
            finish();
            return;
        }
        // Written before SplashActivity starts, so its routing sees the tutorial as done.
        new PrefManager(this).setFirstTimeLaunch(false);
        Intent intent = new Intent(TutorialScreenNew.this, SplashActivity.class);
        // CLEAR_TOP removes activities above an existing SplashActivity in the task, and finish
        // removes this screen, so back cannot return to the tutorial.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Static, so it holds no reference to the activity and works only from the static arrays.
     */
    private static class TutorialPagerAdapter extends RecyclerView.Adapter<TutorialPagerAdapter.PageViewHolder> {

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tutorial, parent, false);
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            // Position runs from 0 to 3, the range getItemCount gives.
            holder.tutorialImage.setImageResource(TUTORIAL_IMAGES[position]);
            holder.tutorialText1.setText(TUTORIAL_TITLES[position]);
            holder.tutorialText2.setText(TUTORIAL_DESCRIPTIONS[position]);
        }

        @Override
        public int getItemCount() {
            return TUTORIAL_IMAGES.length;
        }

        static class PageViewHolder extends RecyclerView.ViewHolder {
            /**
             * Looked up once per holder and reused as the pager recycles pages.
             */
            private final ImageView tutorialImage;
            private final TextView tutorialText1;
            private final TextView tutorialText2;

            PageViewHolder(@NonNull View itemView) {
                super(itemView);
                tutorialImage = itemView.findViewById(R.id.tutorialImage);
                tutorialText1 = itemView.findViewById(R.id.tutorialText1);
                tutorialText2 = itemView.findViewById(R.id.tutorialText2);
            }
        }
    }
}
