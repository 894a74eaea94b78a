/*
 * Hosts one web page inside the main screen. newInstance packs the start URL, a comma-separated
 * list of keys and three flags into the arguments. onCreateView loads the URL and installs a
 * client that sends each clicked link through urlLoading. A link containing any key is handed to
 * an outside app with ACTION_VIEW and kept out of the view, while other links load in place. As a
 * MainActivity.Listener it answers back presses from the page history, and it forwards activity
 * results to the web view.
 */
package com.caldabex.bdnews24.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.caldabex.bdnews24.MainActivity;
import com.caldabex.bdnews24.R;

import im.delight.android.webview.AdvancedWebView;

/**
 * Shows one page in an AdvancedWebView; links whose URL contains one of the comma-separated
 * urlHandling keys open outside the app, the others load in the view.
 */
public class WebFragment extends Fragment implements MainActivity.Listener {
    private static final String ARG_URL = "url";
    private static final String ARG_URL_HANDLING = "url-handling";
    private static final String ARG_FLAG1 = "flag1";
    private static final String ARG_FLAG2 = "flag2";
    private static final String ARG_FLAG3 = "flag3";
    private AdvancedWebView webView;
    /**
     * Empty until onCreateView splits the argument, so with no urlHandling argument no link leaves
     * the view.
     */
    private String[] urlKeys = new String[]{};

    /**
     * The fragment is recreated through this empty constructor, so all of its state must come from
     * the arguments bundle.
     */
    public WebFragment() {
    }

    /**
     * The three flags are kept as arguments only; nothing in the app reads them.
     */
    public static WebFragment newInstance(String url, String urlHandling, boolean flag1, boolean flag2, boolean flag3) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_URL_HANDLING, urlHandling);
        args.putBoolean(ARG_FLAG1, flag1);
        args.putBoolean(ARG_FLAG2, flag2);
        args.putBoolean(ARG_FLAG3, flag3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = view.findViewById(R.id.webView);
        // Null when newInstance was given null.
        String urlHandling = requireArguments().getString(ARG_URL_HANDLING);
        // As in WordPressDetailActivity, an empty list must not become one "" key that every URL
        // contains.
        if (urlHandling != null && !urlHandling.isEmpty()) {
            // Example: "youtube.com,tel:" gives the two keys "youtube.com" and "tel:", and any URL
            // containing either one then opens outside the app.
            urlKeys = urlHandling.split(",");
        }
        // Both overloads are overridden because older platform versions call the String one and
        // newer versions call the WebResourceRequest one; both lead to the same check.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return urlLoading(request.getUrl().toString());
            }
        });
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return view;
    }

    /**
     * Returns true when the link was taken away from the view so the WebView does not load it. The
     * first matching key decides, and the loop stops there.
     */
    private boolean urlLoading(String url) {
        for (String key : urlKeys) {
            if (url.contains(key)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app can open it; the page stays as it is.
                }
                // Returns true even when no app could open the link, so the view never loads a
                // keyed URL itself.
                return true;
            }
        }
        // No key matched, so false lets the WebView load the URL itself.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // The view is null before onCreateView has run, and false then leaves the back press to
        // the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the web view can finish a file chooser it started; MainActivityTest's
        // file-input test shows a picked file reaching the page's callback this way.
        webView.onActivityResult(requestCode, resultCode, data);
    }
}
