/*
 * Shows a web page in a dialog with no title bar. onCreateView inflates a layout that holds a
 * WebView, turns on JavaScript and loads the address that Constants builds from the hosting
 * activity. onCreateDialog removes the window title.
 */
package com.garsatec.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garsatec.Constants.Constants;
import com.garsatec.R;

public class FragmentInfo extends SherlockDialogFragment {

    // region Private Fields

    private WebView _webView;

    // endregion

    // region Override Methods

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        _webView = (WebView) rootView.findViewById(R.id.fragment_info_webview);
        // JavaScript is enabled before loadUrl so the page's scripts run from the first load; the
        // SuppressLint annotation silences the lint warning that this call raises.
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.loadUrl(Constants.getUrlInfo(getActivity()));

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A window feature has to be requested before the dialog's content is set, so it is done
        // here on the freshly built dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    // endregion
}
