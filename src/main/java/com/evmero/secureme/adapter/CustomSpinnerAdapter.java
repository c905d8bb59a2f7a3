package com.evmero.secureme.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evmero.secureme.R;

/**
 * Spinner adapter for the app-timeout choices: the closed spinner uses spinner_item and the open
 * list custom_spinner_item, the same pair PaymentActivity sets on its own ArrayAdapter.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, String[] items) {
        super(context, R.layout.spinner_item, items);
        setDropDownViewResource(R.layout.custom_spinner_item);
    }
}
