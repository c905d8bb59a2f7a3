package com.evmero.secureme.utility;

import com.evmero.secureme.model.AppCategoryModel;
import com.evmero.secureme.model.SubscriptionPurchaseDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide data shared between screens. The payment screen fills subscriptionPurchaseDetails
 * step by step (product, device, then the order), so it exists from the start.
 */
public class Commondata {

    public static SubscriptionPurchaseDetails subscriptionPurchaseDetails = new SubscriptionPurchaseDetails();

    private static final List<AppCategoryModel> commonlist = new ArrayList<>();

    /**
     * The common list handed to the category adapter beside the category names. It is the same
     * live list on every call and is never null.
     */
    public static List<AppCategoryModel> getCommonlist() {
        return commonlist;
    }
}
