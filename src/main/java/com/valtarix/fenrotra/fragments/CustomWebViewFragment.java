package com.valtarix.fenrotra.fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valtarix.fenrotra.R;

/**
 * A dialog that shows a web page. Arguments: URL (String, the page to load) and FRAGMENT_WIDTH
 * (Boolean): true makes the dialog as wide as the screen, false or missing keeps the dialog's
 * own width. Links open inside the dialog.
 */
public class CustomWebViewFragment extends BaseDialogFragment {

    public static final String URL = "url";
    public static final String FRAGMENT_WIDTH = "fragmentWidth";

    private WebView _webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_web_view_fragment, container, false);

        // setWindowConfiguration colours the view's background, which must be a GradientDrawable.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        view.setBackground(background);
        setWindowConfiguration(view);

        final View progress = view.findViewById(R.id.custom_web_view_progress);
        _webView = (WebView) view.findViewById(R.id.custom_web_view);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links stay in this WebView instead of opening the browser.
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.d(getClass().getName(), "onReceivedError() " + errorCode + " " + description + " " + failingUrl);
                progress.setVisibility(View.GONE);
            }
        });

        Button closeButton = (Button) view.findViewById(R.id.custom_web_view_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        String url = (getArguments() != null) ? (String) getArguments().getSerializable(URL) : null;
        // After recreation the saved page history is restored; otherwise the url is loaded.
        boolean restored = savedInstanceState != null && _webView.restoreState(savedInstanceState) != null;
        if (!restored && url != null) {
            _webView.loadUrl(url);
        } else {
            progress.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The window size can only be set once the dialog is shown, so it is done here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = (getDialog() != null) ? getDialog().getWindow() : null;
        if (window != null) {
            Boolean fullWidth = (getArguments() != null) ? (Boolean) getArguments().getSerializable(FRAGMENT_WIDTH) : null;
            int width = Boolean.TRUE.equals(fullWidth) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            // The page needs room to be read, so the height always fills the screen.
            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_webView != null) {
            _webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (_webView != null) {
            _webView.stopLoading();
            // A WebView must be detached before it is destroyed.
            ViewGroup parent = (ViewGroup) _webView.getParent();
            if (parent != null) {
                parent.removeView(_webView);
            }
            _webView.destroy();
            _webView = null;
        }
        super.onDestroyView();
    }
}
