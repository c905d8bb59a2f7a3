/*
 * Lists recommended apps, each row showing a title, a logo loaded with Glide, a download button
 * and an info icon. Binding asks Utility.appInstalledOrNot whether the package is on the device
 * and chooses the download button's click action from that answer. The info icon opens a dialog
 * with the app's description. Opening a package in the store tries the market URI scheme first and
 * falls back to the web store page when nothing handles it. The list and context passed to the
 * constructor are used by every bind and by the dialog.
 */
package com.evmero.secureme.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evmero.secureme.R;
import com.evmero.secureme.imageutils.ImageLoader;
import com.evmero.secureme.model.RecommendUsData;
import com.evmero.secureme.utility.Utility;

import java.util.ArrayList;

public class RecommendUsAdapter extends RecyclerView.Adapter<RecommendUsAdapter.RecommendUsAdapterViewHolder> {

    /**
     * Replaced by the constructor's list; if that is null, getItemCount reports zero.
     */
    private ArrayList<RecommendUsData> recommendUsDataArrayList = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;

    /**
     * Holds the views of one recommendation row, looked up once from the inflated layout.
     */
    public class RecommendUsAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView logo;
        public ImageView recommendUsItemDownloadIV;
        public ImageView infoIcon;
        public ConstraintLayout recommendationLayout;


        public RecommendUsAdapterViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            logo = (ImageView) view.findViewById(R.id.logo);
            recommendUsItemDownloadIV = view.findViewById(R.id.recommendUsItemDownloadIV);
            infoIcon = view.findViewById(R.id.infoIcon);
            recommendationLayout = view.findViewById(R.id.recommendationLayout);
        }

        public void bind(String text) {
            title.setText(text);
        }
    }


    public RecommendUsAdapter(ArrayList<RecommendUsData> recommendUsDataArrayList, Context context) {
        this.recommendUsDataArrayList = recommendUsDataArrayList;
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public RecommendUsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recommend_us_list_item_new, parent, false);

        return new RecommendUsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendUsAdapterViewHolder holder, int position) {
        final RecommendUsData recommendUsData = recommendUsDataArrayList.get(position);

        holder.title.setText(recommendUsData.getApptitle());

        // Set visible on each bind, so a recycled row always shows its content.
        holder.recommendationLayout.setVisibility(View.VISIBLE);
        // Spaces are stripped before loading, so a logo value such as "a b.png" is loaded as
        // "ab.png".
        String logoUrl = recommendUsData.getEncodedLogo().replaceAll(" ", "");
        Glide.with(context).load(logoUrl).into(holder.logo);
        // Picks the click action attached below: launch the installed app, or open its store page.
        boolean isAppInstalled = Utility.appInstalledOrNot(context, recommendUsData.getPackageName());
        if (isAppInstalled) {
            holder.recommendUsItemDownloadIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(recommendUsData.getPackageName());
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity, and the tap then does nothing.
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);
                    }
                }
            });
            holder.recommendUsItemDownloadIV.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_download_new));
        } else {
            holder.recommendUsItemDownloadIV.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_download_new));
            holder.recommendUsItemDownloadIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPackageInPlayStore(recommendUsData.getPackageName());
                }
            });
        }
        holder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, which indexes the same list inside
                // showDescriptionPopup.
                showDescriptionPopup(context, position);
            }
        });
        holder.recommendUsItemDownloadIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPackageInPlayStore(recommendUsData.getPackageName());
            }
        });
    }

    /**
     * Builds a view intent for the store app's market scheme. An ActivityNotFoundException means
     * no installed app handles that scheme, so the same package id is opened as a web store page
     * instead.
     */
    private void openPackageInPlayStore(String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    @Override
    public int getItemCount() {
        return recommendUsDataArrayList == null ? 0 : recommendUsDataArrayList.size();
    }

    /**
     * Builds an untitled dialog from the about_us_info_dialog layout and fills it with the item's
     * title, description and logo. Any exception while building or showing it is printed and
     * swallowed, so a bad item yields no dialog rather than a crash. For example, a null
     * description makes replace throw, and the dialog is then not shown.
     */
    public void showDescriptionPopup(Context context, int position) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.about_us_info_dialog);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width spans the parent while height follows the length of the description text.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //getting the single item for which popup window has to show
            RecommendUsData recommendUsData = recommendUsDataArrayList.get(position);
            String description = recommendUsData.getAppDesc();
            // Removes literal two-character backslash-n sequences, not real line breaks, since
            // replace matches text literally: a stored "Fast\nSafe" written with a backslash
            // becomes "FastSafe".
            description = description.replace("\\n", "");
            TextView title = dialog.findViewById(R.id.titleTextView);
            ImageView logo = dialog.findViewById(R.id.ImageView);
            TextView desc = dialog.findViewById(R.id.descTextView);

            //set values in layout
            title.setText(recommendUsData.getApptitle());
            desc.setText(description);
            // Unlike the row binding, the logo value is loaded here without stripping spaces.
            Glide.with(context).load(recommendUsData.getEncodedLogo()).into(logo);
            //If the user clicks on the yesButton
            dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The isShowing check avoids dismissing a dialog that is already gone.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // With cancelable off, the back key and taps outside do not close the dialog, so the
            // yes button is the only way to dismiss it.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
