/*
 * Status reply whose response field is built when the object is made. ReviewResponse is a
 * non-static inner class, so each instance is tied to an outer instance.
 */
package com.evmero.secureme.model;

public class UserReviewResponse {
    public ReviewResponse response = new ReviewResponse();
    public String message;
    public String status;
    public int statusCode;

    public class ReviewResponse{
        public String reviewExpiryDate;
        public String reviewPostedDate;
        public String email;
        public Boolean reviewed;
        public int reviewUniqueId;
    }
}
