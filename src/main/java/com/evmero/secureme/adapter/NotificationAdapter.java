/*
 * Shows notifications as cards with a title, an HTML description with clickable links, and a time.
 * Tapping a card whose rendered description contains the R.string.review1 text sends the admin
 * email to a review-status endpoint. A statusCode of 200 stores the review expiry as "expiredate"
 * and calls isCheckUserReviewExpiryDate, which compares today with that expiry. That comparison
 * sets "subscribe" in "MyPref" and "rateUs" in "Preference". A statusCode of 201 calls the refresh
 * listener.
 */
package com.evmero.secureme.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.evmero.secureme.R;
import com.evmero.secureme.database.DatabaseHelper;
import com.evmero.secureme.listener.CategoryAppsListRefreshListener;
import com.evmero.secureme.model.Notifications_Model;
import com.evmero.secureme.model.UserReviewResponse;
import com.evmero.secureme.retrofit.ApiClient;
import com.evmero.secureme.retrofit.ApiInterface;
import com.evmero.secureme.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference; getItemCount and binding read it directly, so the caller must notify
     * after changing it.
     */
    private ArrayList<Notifications_Model> list;
    private DatabaseHelper db;
    /**
     * Called only when the server reports that the user has not reviewed (statusCode 201).
     */
    private final CategoryAppsListRefreshListener categoryAppsListRefreshListener;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public NotificationAdapter(Context context, ArrayList<Notifications_Model> lists, CategoryAppsListRefreshListener categoryAppsListRefreshListener) {
        this.list = lists;
        this.context = context;
        this.db = new DatabaseHelper(context);
        this.categoryAppsListRefreshListener = categoryAppsListRefreshListener;
        sharedPreferences = context.getSharedPreferences("Preference", context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_notification_new, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull NotificationAdapter.ViewHolder holder, int position) {
        Notifications_Model dataModel = list.get(position);
        holder.tv_title.setText(dataModel.title);

        // If the HTML cannot be parsed, the description is cleared.
        try {
            // Html.fromHtml turns the markup into styled text, so tags do not appear literally.
            holder.tv_descrption.setText(Html.fromHtml(dataModel.descrptions));
        } catch (Exception w) {
            holder.tv_descrption.setText("");
        }

        // Without LinkMovementMethod, link spans from the HTML would show but would not respond to
        // taps.
        holder.tv_descrption.setMovementMethod(LinkMovementMethod.getInstance());

        holder.tvtime.setText(dataModel.time);

        holder.card_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check runs on the displayed text after HTML conversion, so the review1
                // string must appear in the rendered wording, not just in the markup.
                if (holder.tv_descrption.getText().toString().contains(context.getString(R.string.review1))) {
                    isUserReview();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private TextView tv_descrption;
        private TextView tvtime;
        private CardView card_view;

        public ViewHolder(View v) {
            super(v);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_descrption = (TextView) v.findViewById(R.id.tv_descrption);
            tvtime = (TextView) v.findViewById(R.id.tvtime);
            card_view = (CardView) v.findViewById(R.id.card_view);
        }
    }

    private void isUserReview() {

        JsonObject reviewObj = new JsonObject();
        // Gson stores a missing admin email as JSON null.
        reviewObj.addProperty("email", Utility.getSharedPreferences(context).getString("adminEmail", null));

        ApiInterface apiService = ApiClient.isUserReviewCheck().create(ApiInterface.class);
        Call<UserReviewResponse> userReviewResponseCall = apiService.isCheckAppReview(reviewObj);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callback on the main thread.
        userReviewResponseCall.enqueue(new Callback<UserReviewResponse>() {

            @Override
            public void onResponse(Call<UserReviewResponse> call, Response<UserReviewResponse> response) {

                // Non-2xx HTTP responses are ignored. Only body statusCodes 200 and 201 lead to
                // any action.
                if (response.isSuccessful()) {

                    if (response.body().statusCode == 200) {

                        Log.e("Review", "Already Done");

                        UserReviewResponse.ReviewResponse payload = response.body().response;

                        Log.e("response", "~~~ " + payload.email + "\n" + payload.reviewExpiryDate + "\n" + payload.reviewPostedDate + "\n" + payload.reviewed + "\n" + payload.reviewUniqueId);

                        // Stored as text; isCheckUserReviewExpiryDate later parses it with
                        // Long.parseLong, so it must hold a numeric value.
                        editor.putString("expiredate", payload.reviewExpiryDate);
                        editor.apply();

                        isCheckUserReviewExpiryDate();

                    } else if (response.body().statusCode == 201) {
                        Log.e("Review", "Not done");
                        categoryAppsListRefreshListener.refreshCategoryAppsListener();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserReviewResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Does nothing if no expiry is stored. Otherwise both dates are cut to whole days: if the
     * expiry day is two days ahead, compareTo is negative and "subscribe" and "rateUs" are set
     * true; one day past expiry gives a positive result and both are set false.
     */
    private void isCheckUserReviewExpiryDate() {
        String expireDate = Utility.getSharedPreferences(context).getString("expiredate", null);

        if (expireDate != null) {
            Date date = new Date();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // Formatting and re-parsing with "dd/MM/yyyy" drops the time of day, so on the
                // expiry day itself the result is 0, not a time-based difference.
                Date temp = simpleDateFormat.parse(simpleDateFormat.format(date));

                // The stored value is parsed as a long and passed to
                // Utility.getSubscriptionRenewingDate, whose result must be in dd/MM/yyyy form for
                // this parse to succeed.
                Date temp1 = simpleDateFormat.parse(Utility.getSubscriptionRenewingDate(Long.parseLong(expireDate)));

                // Today after the expiry day turns the subscription off; today on or before it
                // turns it on.
                if (temp.compareTo(temp1) > 0) {
                    System.out.println("Date 1 occurs after Date 2");
                    saveSubscribeValueToPref(false);

                    editor.putBoolean("rateUs", false);
                    editor.apply();

                } else if (temp.compareTo(temp1) < 0) {
                    System.out.println("Date 1 occurs before Date 2");
                    saveSubscribeValueToPref(true);

                    editor.putBoolean("rateUs", true);
                    editor.apply();

                } else if (temp.compareTo(temp1) == 0) {
                    System.out.println("Both dates are equal");
                    saveSubscribeValueToPref(true);

                    editor.putBoolean("rateUs", true);
                    editor.apply();
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens "MyPref", a separate file from the "Preference" file written through the editor field.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
    }

    private void saveSubscribeValueToPref(boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, unlike the apply calls used for the "Preference" values.
        editor.putBoolean("subscribe", value).commit();
    }

}
