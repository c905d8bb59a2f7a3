/*
 * Lazily builds and caches Retrofit instances that turn the ApiInterface declarations into HTTP
 * calls against a few backend base addresses, with Gson mapping the JSON bodies. Each factory
 * method checks its static field and, if the field is null, builds a Retrofit whose base URL goes
 * through BackendUrl.of. Later calls return that same instance. Some methods share one field, so
 * whichever of them runs first fixes the configuration the others receive.
 */
package com.evmero.secureme.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final String OTP_BASE_URL = "https://203.0.113.10:8080/wallet-api_qa/api/user/";
    private static final String OTP_VERIFY_BASE_URL = "https://203.0.113.10:8080/wallet-api_qa/api/user/";
    private static final String PAYMENT_DETAILS_URL = "https://backend.example/securemev2/";
    private static final String FEEDBACK_QUESTIONS_URL = "https://backend.example/secureme_api_v3/api/";

    /**
     * Cached instances, each null until its factory method first runs and never reset afterwards;
     * newretrofit is not assigned by any method here.
     */
    private static Retrofit retrofit, paymentretrofit, awsdetailsretrofit, feedbackquestionsandansretrofit, userdeviceDetails, newretrofit,
            feedbackquestionsretrofit;

    /**
     * Returns the client used for the login and OTP endpoints; the cached instance lives in the
     * same retrofit field that verifyotpClient uses.
     */
    public static Retrofit getotpClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BackendUrl.of(OTP_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Shares the retrofit field with getotpClient, so if that method ran first this returns its
     * instance without reading OTP_VERIFY_BASE_URL; both constants hold the same address, so the
     * result is the same either way.
     */
    public static Retrofit verifyotpClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BackendUrl.of(OTP_VERIFY_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit savePaymentDetails() {
        if (paymentretrofit == null) {
            // Only the two payment methods and devicedetails supply their own OkHttpClient,
            // raising the connect timeout to five minutes; the other clients use Retrofit's
            // default OkHttpClient.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.MINUTES);
            paymentretrofit = new Retrofit.Builder()
                    .baseUrl(BackendUrl.of("https://backend.example/secureme_api_v3/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return paymentretrofit;
    }

    /**
     * Builds paymentretrofit exactly as savePaymentDetails does, so either method returns the same
     * cached instance no matter which runs first.
     */
    public static Retrofit isUserReviewCheck() {
        if (paymentretrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.MINUTES);
            paymentretrofit = new Retrofit.Builder()
                    .baseUrl(BackendUrl.of("https://backend.example/secureme_api_v3/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return paymentretrofit;
    }

    public static Retrofit devicedetails() {

        // Same base address as the feedback and user-device clients, but kept in its own field so
        // it can carry the five-minute connect timeout.
        if (awsdetailsretrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.MINUTES);
            awsdetailsretrofit = new Retrofit.Builder()
                    .baseUrl(BackendUrl.of(FEEDBACK_QUESTIONS_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return awsdetailsretrofit;
    }

    public static Retrofit feedbackquestions() {

        if (feedbackquestionsretrofit == null) {
            feedbackquestionsretrofit = new Retrofit.Builder()
                    .baseUrl(BackendUrl.of(FEEDBACK_QUESTIONS_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return feedbackquestionsretrofit;
    }

    /**
     * Separate cached instance with the same base and converter as feedbackquestions; the two
     * never share state.
     */
    public static Retrofit feedbackquestionsandans() {

        if (feedbackquestionsandansretrofit == null) {
            feedbackquestionsandansretrofit = new Retrofit.Builder()
                    .baseUrl(BackendUrl.of(FEEDBACK_QUESTIONS_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return feedbackquestionsandansretrofit;
    }

    public static Retrofit userDevicedetails() {
        // Also built on the feedback base address with default timeouts; "common/userDeviceInfo"
        // resolves under it.
        if (userdeviceDetails == null) {
            userdeviceDetails = new Retrofit.Builder()
                    .baseUrl(BackendUrl.of(FEEDBACK_QUESTIONS_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return userdeviceDetails;
    }

}
