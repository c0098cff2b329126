package com.garsatec.Webview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import com.garsatec.ActivityBase.SherlockFragmentActivityBase;
import com.garsatec.R;

public class WebViewActivity extends SherlockFragmentActivityBase {

    /** When a web addres is receive, the activity show it into WebView.
     * The WebView implement all the code for a web view. All page in HTML.
     *
     */

    // -------------------------------------------------------
    // Vars
    // -------------------------------------------------------

    private WebView _webView;

    // -------------------------------------------------------
    // Override Methods
    // -------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the WebView is not found.
        setContentView(R.layout.webview);

        // Initialize View
        _webView = (WebView) findViewById(R.id.webview_webview);

        // Recuperar resolucion pantalla
        RecuperarResolucionPantalla();

        // Load the url received in the intent
        _webView.loadUrl(getIntent().getStringExtra("url"));
    }

    // On configuration Changed
    // Called when the screen changes; reads the screen width, height and dpi again

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for changes the activity is declared to handle. Otherwise the activity is
        // recreated, and onCreate refreshes the screen values.
        super.onConfigurationChanged(newConfig);

        // Recuperar resolucion pantalla
        RecuperarResolucionPantalla();
    }
}
