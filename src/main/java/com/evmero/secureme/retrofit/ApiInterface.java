/*
 * Declares the backend HTTP endpoints as Retrofit call methods; a Retrofit from ApiClient creates
 * the implementation, and each relative path resolves against that client's base URL. Path
 * placeholders are filled from the method arguments, header parameters become request headers, and
 * bodies are serialized by the Gson converter. Every method returns a Call, which the caller must
 * execute or enqueue for a request to be sent.
 */
package com.evmero.secureme.retrofit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evmero.secureme.model.OtpBean;
import com.evmero.secureme.model.ResponseValue;
import com.evmero.secureme.model.SavePaymentDetails_Request;
import com.evmero.secureme.model.SavePaymentDetails_Response;
import com.evmero.secureme.model.UserDeviceDetails_Request;
import com.evmero.secureme.model.UserDeviceDetails_Response;
import com.evmero.secureme.model.UserReviewResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiInterface {

    @POST("userReview")
    Call<ResponseValue> submitReview(@Body JsonObject jsonObject);

    /**
     * email and pin are inserted into the URL path, so they are sent in the request line rather
     * than in a body.
     */
    @GET("loginUser/{email}/{pin}")
    Call<JsonObject> getotp(@Path("email") String email, @Path("pin") String pin);

    /**
     * Sends the IMEI and authToken values as request headers alongside the three path values;
     * Retrofit leaves out a header whose argument is null.
     */
    @GET("verifyOTP/{email}/{pin}/{otp}")
    Call<OtpBean> otpverify(@Path("email") String email, @Path("pin") String pin, @Path("otp") String otp, @Header("IMEI") String imeilnumber,
                            @Header("authToken") String authtoken);


    @POST("savePlanDetails")
    Call<SavePaymentDetails_Response> sendPaymentDetailsToServer(@Body SavePaymentDetails_Request savePaymentDetails_request);

    @POST("common/userDeviceInfo")
    Call<UserDeviceDetails_Response> storeuserdeviceosdetails(@Body UserDeviceDetails_Request userDeviceDetails_request);

    /**
     * The response is a raw JSON array, left unparsed for the caller to read.
     */
    @GET("common/getquations")
    Call<JsonArray> getfeedbackquestions(@Header("auth") String id, @Header("imei") String imeilNumber);

    /**
     * Call<Void> discards the response body, so callers can learn only the status and any failure.
     */
    @POST("common/saveQuotationsANSForFeedBack")
    Call<Void> getfeedbackquestionsandans(@Body JsonObject jsonObject);

    @POST("isUserReviewed")
    Call<UserReviewResponse> isCheckAppReview(@Body JsonObject jsonObject);
}
