package com.evmero.secureme.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.evmero.secureme.retrofit.BackendUrl;

/**
 * Shows a web page in the app: the terms of service, or the maker's site when the boolean extra
 * "Open_EvmeRo_URL" is true. Callers open it only while a network is available. Both addresses
 * pass through BackendUrl, so the "secureme.backend" setting points them at another server.
 */
public class TermsOfServiceActivity extends AppCompatActivity {

    private static final String TERMS_OF_SERVICE_URL = "https://www.evmero.example/terms-of-service";
    private static final String EVMERO_URL = "https://www.evmero.example/";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        boolean openEvmeroUrl = getIntent().getBooleanExtra("Open_EvmeRo_URL", false);
        webView.loadUrl(BackendUrl.of(openEvmeroUrl ? EVMERO_URL : TERMS_OF_SERVICE_URL));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, then closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
