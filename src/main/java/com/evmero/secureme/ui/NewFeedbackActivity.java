/*
 * Shows a feedback questionnaire one question at a time and posts the answers. onResume fetches
 * the question list while none has been received. Each call to createDynamicQuestionViews draws
 * the question whose index equals optionsList's size and appends its text to optionsList. Each
 * radio click overwrites that slot with the option's tag and, after a short delay, draws the next
 * question. The done button calls onSend, which turns optionsList and the typed boxes into a JSON
 * list and posts it; on success a feedback flag is stored, the home screen opens and the system
 * uninstall prompt for this package follows.
 */
package com.evmero.secureme.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evmero.secureme.R;
import com.evmero.secureme.model.Response_New;
import com.evmero.secureme.retrofit.ApiClient;
import com.evmero.secureme.retrofit.ApiInterface;
import com.evmero.secureme.utility.Constants;
import com.evmero.secureme.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewFeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences rgprefs;
    SharedPreferences.Editor editor;
    JSONObject finalJsonObject;
    TextView questionTextView;
    EditText editText, radioButtonEditText;
    RadioButton rb;
    String strJson;
    TextView idTextView;
    LinearLayout dynamicLinearLayoutOfIds, layout, doneButtonLayout;
    JSONArray jsonArray;
    ImageView doneButtonIv;
    JSONArray strJsonArray;
    boolean status;
    public boolean isFromUninstall;
    URL postUrl;
    ArrayList<Response_New> list;
    /**
     * One entry per question shown so far, in order: the question text until an option is picked,
     * then that option's tag. Its size is the index of the question currently on screen.
     */
    ArrayList<String> optionsList = new ArrayList<>();
    /**
     * Text boxes keyed by question id, so onSend can still read a typed answer after that
     * question's views have been removed.
     */
    HashMap<String, EditText> otherBoxes = new HashMap<>(), commentBoxes = new HashMap<>();
    /**
     * Counts how many times the screen has moved on to a next question; onClick compares it with
     * optionsList's size so only an answer to the newest question advances.
     */
    int k = 0;
    /**
     * Read from preferences in onCreate and sent with the question request; null when nothing is
     * stored.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_feedback_screen);
        rgprefs = getSharedPreferences(
                "Preference", MODE_PRIVATE);
        editor = rgprefs.edit();
        token = rgprefs.getString("awsToken", null);
        // A missing extra reads as false, so a plain launch uses the regular feedback keys.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                isFromUninstall = bundle.getBoolean("isFromUninstall");
        }

        if (optionsList != null)
            optionsList.clear();

        // isFromUninstall selects which preference key the stored questions are read from.
        if (!isFromUninstall)
            strJson = rgprefs.getString(Constants.FEEDBACK_QUESTIONS, "");
        else
            strJson = rgprefs.getString(Constants.UNINSTALL_FEEDBACK_QUESTIONS, "");
        layout = findViewById(R.id.dynamicLinearLayout);
        doneButtonLayout = findViewById(R.id.doneButtonLayout);
        // The done button sends whatever has been collected so far, even if not every question has
        // been answered.
        doneButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSend();
            }
        });
        dynamicLinearLayoutOfIds = findViewById(R.id.dynamicLinearLayoutOfIds);
        questionTextView = findViewById(R.id.questionTextView);
    }

    /**
     * Rebuilds the row of numbered circles and draws the current question, whose index is
     * optionsList's size; with three questions and one answered, circle 2 is highlighted and the
     * question at index 1 is drawn. Any exception, including one from a null jsonArray, is caught
     * and printed, which stops the drawing.
     */
    public void createDynamicQuestionViews() {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Old circles are cleared once, before the first new one is added, so the row
                // matches the question count.
                if (i == 0 && dynamicLinearLayoutOfIds != null && dynamicLinearLayoutOfIds.getChildCount() > 0) {
                    dynamicLinearLayoutOfIds.removeAllViews();
                }
                // Each circle is 90 by 90 pixels with 10-pixel margins.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (90, 90);
                layoutParams.setMargins(10, 10, 10, 10);
                idTextView = new TextView(this);
                idTextView.setText("" + (i + 1));
                // Only the circle at the current index gets the highlighted background; all others
                // use the grey one.
                if (optionsList.size() == i) {
                    idTextView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_maroon));
                } else {
                    idTextView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.grey_circle));
                }
                idTextView.setTextColor(Color.WHITE);
                idTextView.setGravity(Gravity.CENTER);
                idTextView.setTag(idTextView.getText().toString());
                idTextView.setLayoutParams(layoutParams);
                dynamicLinearLayoutOfIds.setGravity(4);
                dynamicLinearLayoutOfIds.addView(idTextView);
            }

            RadioGroup rg = new RadioGroup(getApplicationContext());
            editText = new EditText(getApplicationContext());
            // If optionsList's size has reached the array length, getJSONObject throws and the
            // catch ends the call.
            JSONObject allObect = jsonArray.getJSONObject(optionsList.size());
            String questionId = allObect.optInt("id") + "";
            // The number is the question's position, so the third question reads "3. " followed by
            // its text.
            String q_name = optionsList.size() + 1 + ". " + allObect.optString("quation");
            final String question = q_name.replace("\u00e2\u0080\u0099", "'");
            // Options arrive as one string separated by comma and space, so "Poor, Good" gives two
            // radio buttons.
            List<String> opt = Arrays.asList(allObect.optString("option").split(", "));

            // Questions whose text contains "other" (case-sensitive) get no radio buttons at all.
            if (!q_name.contains("other")) {
                for (int j = 0; j < opt.size(); j++) {
                    radioButtonEditText = new EditText(getApplicationContext());
                    rb = new RadioButton(this);
                    String text = opt.get(j).replace("\u00e2\u0080\u0099", "'");
                    rb.setText(text);
                    // Four rating labels, matched ignoring case, get a symbol appended to the
                    // button text.
                    if (opt.get(j).equalsIgnoreCase("Poor"))
                        rb.append(" \uD83D\uDE1F");
                    else if (opt.get(j).equalsIgnoreCase("Satisfied"))
                        rb.append(" \uD83D\uDE10");
                    else if (opt.get(j).equalsIgnoreCase("Good"))
                        rb.append(" \u263a");
                    else if (opt.get(j).equalsIgnoreCase("Loved it"))
                        rb.append(" \uD83D\uDE0D");
                    rg.addView(rb);
                    // The check reads the button text after any symbol is added; "Other" never
                    // gets one, so its box is placed right after that button inside the group.
                    if (rb.getText().toString().equalsIgnoreCase("Other")) {
                        // The "Other" text box is kept per question id so onSend can read the
                        // typed answer.
                        otherBoxes.put(questionId, radioButtonEditText);
                        radioButtonEditText.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_edittext_background));
                        radioButtonEditText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        radioButtonEditText.setFocusableInTouchMode(true);
                        radioButtonEditText.setPadding(20, 20, 20, 20);
                        radioButtonEditText.setMinLines(5);
                        radioButtonEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        rg.addView(radioButtonEditText);
                    }
                    // Tag format: questionId_questionNumber~option
                    rb.setTag(questionId + "_" + (optionsList.size() + 1) + "~" + opt.get(j));
                    rb.setOnClickListener(this);
                }
            }
            // Drops the first three characters, the "N. " prefix built above, so "2. How was it"
            // shows as "How was it"; the rest is read as HTML.
            questionTextView.setText(Html.fromHtml(question.substring(3)));
            questionTextView.setTypeface(null, Typeface.BOLD);
            layout.addView(rg);
            // Questions whose text contains "comments" also get a free-text box below the radio
            // group, stored in commentBoxes.
            if (q_name.contains("comments")) {
                editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                editText.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_edittext_background));
                editText.setFocusableInTouchMode(true);
                editText.setPadding(20, 20, 20, 20);
                commentBoxes.put(questionId, editText);
                layout.addView(editText);
            }
            // Appending grows optionsList's size by one, which the next call uses as the next
            // question's index.
            optionsList.add(question);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole feedback.json asset as UTF-8, sizing the buffer from available(), and
     * returns null if opening or reading throws.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("feedback.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * The tag, such as "7_2~Good", is passed through Html.fromHtml; the number between "_" and "~"
     * picks slot 2 - 1 = 1 in optionsList, which is replaced by the whole tag.
     */
    @Override
    public void onClick(View v) {
        String originalString = Html.fromHtml(v.getTag().toString()).toString();
        String[] parts = originalString.split("_");
        String pos = parts[1].split("~")[0];
        // Removing and then adding at the same index keeps the list size unchanged, so picking
        // another option overwrites the earlier choice.
        optionsList.remove(Integer.parseInt(pos) - 1);
        optionsList.add(Integer.parseInt(pos) - 1, originalString);
        // Advances only when the answered question is the newest one drawn and not the last; with
        // three questions k goes from 0 to 1 on the first answer and from 1 to 2 on the second,
        // and the third answer only records its choice.
        if (k < jsonArray.length() - 1 && k == optionsList.size() - 1) {
            k++;
            // The 800 ms delay leaves the chosen button visible before the views are cleared and
            // the next question is drawn.
            new Handler().postDelayed(() -> {

                if (layout != null)
                    layout.removeAllViews();

                createDynamicQuestionViews();
            }, 800);

        }
    }

    /**
     * Builds one object per answer with keys quationid, imei and ans and posts them wrapped as
     * listIdAns. The loop runs over the full question count, so an unreached question makes
     * optionsList.get throw; the inner catch ends the loop and what was collected is still posted.
     */
    public void onSend() {
        JSONArray mJsonArray = new JSONArray();
        try {
            try {
                for (int i = 0; i < strJsonArray.length(); i++) {
                    if (!optionsList.get(i).contains("comments")) {
                        // An entry without "_" is still the question's text, meaning no option was
                        // picked, and is skipped.
                        if (optionsList.get(i).contains("_")) {
                            String[] parts = optionsList.get(i).split("_");
                            String quationId = parts[0];
                            // From "7_2~Good", parts[0] gives the id "7" and the text after "~"
                            // gives "Good".
                            String ans = parts[1].split("~")[1];
                            JSONObject saveAnswers = new JSONObject();
                            saveAnswers.put("quationid", quationId);
                            saveAnswers.put("imei", Constants.IMEI_NO);
                            // For "Other" the answer is the text typed into that question's box.
                            if (!ans.equalsIgnoreCase("Other"))
                                saveAnswers.put("ans", ans);
                            else
                                saveAnswers.put("ans", otherBoxes.get(quationId).getText().toString());

                            // Choice answers with empty text, such as an empty Other box, are left
                            // out.
                            if (saveAnswers.getString("ans") != null && !saveAnswers.getString("ans").isEmpty()) {
                                mJsonArray.put(saveAnswers);
                            }
                        }
                    } else {
                        // Comment questions send the server's id of the question, as choices do.
                        String quationId = strJsonArray.getJSONObject(i).optInt("id") + "";
                        JSONObject saveAnswers = new JSONObject();
                        saveAnswers.put("quationid", quationId);
                        saveAnswers.put("imei", Constants.IMEI_NO);
                        // Uses the box stored for this id, otherwise the last created editText;
                        // comment answers are sent even when empty.
                        saveAnswers.put("ans", (commentBoxes.containsKey(quationId) ? commentBoxes.get(quationId) : editText).getText().toString());
                        mJsonArray.put(saveAnswers);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even when the loop ended early, so a partial list can be posted.
            finalJsonObject = new JSONObject();
            finalJsonObject.put("listIdAns", mJsonArray);
            feedbackquestionsandans(finalJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the UnInstall flag before closing the screen.
        rgprefs.edit().putBoolean("UnInstall", false).apply();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On the uninstall path, while that feedback is not yet given, UnInstall is cleared and
        // CameFrom set for the next onResume; the activity finishes every time it stops.
        if (rgprefs.getBoolean("CameFrom", false) == false && isFromUninstall) {
            if (!rgprefs.getBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, false)) {
                rgprefs.edit().putBoolean("UnInstall", false).apply();
                rgprefs.edit().putBoolean("CameFrom", true).apply();
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reverses what onStop set: CameFrom is cleared and UnInstall set again.
        if (rgprefs.getBoolean("CameFrom", false) == true) {
            rgprefs.edit().putBoolean("CameFrom", false).apply();
            rgprefs.edit().putBoolean("UnInstall", true).apply();
        }
        // Questions are fetched on resume until they have been received.
        if (jsonArray == null)
            feedbackquestions();
    }

    public void feedbackquestions() {
        // Requests the question list with the stored token and the device id; Retrofit on Android
        // delivers the callback on the main thread, so the views can be built directly in it.
        ApiInterface apiInterface = ApiClient.feedbackquestions().create(ApiInterface.class);
        Call<JsonArray> call = apiInterface.getfeedbackquestions(token, Utility.getImeiNo(this));
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // A null body becomes the string "null", which JSONArray rejects; jsonArray then
                // stays null, createDynamicQuestionViews catches the resulting exception, and the
                // next onResume requests again.
                final String res = String.valueOf(response.body());
                try {
                    jsonArray = new JSONArray(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // strJsonArray is the array onSend iterates over and reads comment question ids
                // from.
                strJsonArray = jsonArray;
                createDynamicQuestionViews();

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {

            }
        });
    }

    public void feedbackquestionsandans(JSONObject myobj) {
        final String res = String.valueOf(myobj);
        // The org.json object is turned into a Gson JsonObject through its string form, since the
        // API call takes Gson's type.
        JsonObject jsonObject = new Gson().fromJson(res, JsonObject.class);
        ApiInterface apiInterface = ApiClient.feedbackquestionsandans().create(ApiInterface.class);
        Call<Void> call = apiInterface.getfeedbackquestionsandans(jsonObject);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                // Runs for a successful HTTP response only, and marks the matching feedback flag
                // once.
                if (!response.isSuccessful())
                    return;
                // Only the flag key depends on the entry path; the steps after it run on both
                // paths.
                if (isFromUninstall) {
                    if (!rgprefs.getBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, false)) {
                        editor.putBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, true);
                        editor.commit();
                    }
                } else {
                    if (!rgprefs.getBoolean(Constants.FEEDBACK_GIVEN, false)) {
                        editor.putBoolean(Constants.FEEDBACK_GIVEN, true);
                        editor.commit();
                    }
                }

                // Closes this screen, opens the home screen, then one second later starts the
                // system uninstall prompt for this app's own package.
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                final Handler ha = new Handler();
                ha.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        Log.e("=========>jordan", "jordan" + getPackageName());
                        startActivity(intent);
                    }
                }, 1000);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                // Failure only logs; the screen stays open so the done button can be pressed
                // again.
                Log.e("TAG======>", "onResponse: fail");
            }
        });
    }

    /**
     * Its background step does nothing; onPostExecute performs the same steps as the success
     * callback above: store the flag, go home, and after one second open the uninstall prompt.
     */
    private class SendFeedback extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (isFromUninstall) {
                if (!rgprefs.getBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, false)) {
                    editor.putBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, true);
                    editor.commit();
                }
            } else {
                if (!rgprefs.getBoolean(Constants.FEEDBACK_GIVEN, false)) {
                    editor.putBoolean(Constants.FEEDBACK_GIVEN, true);
                    editor.commit();
                }
            }
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            final Handler ha = new Handler();
            ha.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }, 1000);
        }
    }
}
