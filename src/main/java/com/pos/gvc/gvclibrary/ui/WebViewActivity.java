/*
 * Hosts a WebView that shows one account page (registration, forgot password, pending workflow or
 * post-login), chosen by the "requestContent" extra and built from URLs held in the PosApiData
 * singleton. onCreate inflates the layout, builds a full-screen loading dialog and attaches the
 * WebView client. onStart then reads the extras, configures the WebView and loads the page, so
 * intentData must be set before loadData runs. When a page redirects to one of two custom URL
 * schemes, the user name and token parsed from it are stored back into PosApiData, and the
 * activity finishes with result code 2000 and a "MESSAGE" extra naming the flow. Lifecycle and
 * touch callbacks are also passed to InstrumentationCallbacks.
 */
package com.pos.gvc.gvclibrary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.pos.gvc.gvclibrary.BwinURLSchemeDataExtractor;
import com.pos.gvc.gvclibrary.Utils;
import com.pos.gvc.gvclibrary.model.PosApiData;
import com.pos.gvc.gvclibrary.model.PosApiWebviewResponse;

import java.net.MalformedURLException;
import java.net.URL;

import pos.gvc.com.poslibrary.R;

public class WebViewActivity extends Activity {

    private ImageButton leftImageContainer;
    private TextView titleTextView;

    /**
     * Shared client that routes navigation to webViewShouldOverrideUrlLoading and drives the
     * loading dialog from page start and finish events.
     */
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from loading the URL itself; false lets ordinary
            // http(s) pages load normally.
            return webViewShouldOverrideUrlLoading(url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the handler, so the page is never shown over a
            // certificate error; the dialog only tells the user why. Any exception here is printed
            // and swallowed so the callback cannot crash the activity.
            try {
                view.stopLoading();
                super.onReceivedSslError(view, handler, error);
                showSslErrorDialog(view, error);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void showSslErrorDialog(WebView view, SslError error) {
            String errorMessage = view.getContext().getString(R.string.ssl_error_dialog_message);
            String errorHostName = getSslErrorHostName(error);
            // The string resource carries the placeholder "-*host_name*-", which is replaced by
            // the host. If the failing URL cannot be parsed, the whole URL is used instead.
            errorMessage = errorMessage.replace("-*host_name*-",
                    (errorHostName != null) ? errorHostName : error.getUrl());
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setPositiveButton(R.string.ok, null);
            builder.setMessage(errorMessage);
            builder.create().show();
        }

        // Returns only the host part of the failing URL, or null when java.net.URL rejects it as
        // malformed.
        String getSslErrorHostName(SslError error) {
            String hostName = null;
            URL url;
            try {
                url = new URL(error.getUrl());
                hostName = url.getHost();
            } catch (MalformedURLException exception) {
                //Ignore the error
            }
            return hostName;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the dialog and onPageFinished hides it; showLoading ignores
            // repeated calls, so redirects that fire several starts leave a single dialog.
            showLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
            super.onPageFinished(view, url);
            showLoading(false);
        }
    };

    WebView webView;
    /**
     * Selects the page in loadData and the result code in revertCallBack; expected values are
     * "register", "password" and "post_login".
     */
    String intentData;
    private Dialog dialog;
    /**
     * Filled from the "titleContent" and "urlContent" extras in onStart; loadData builds its own
     * local url instead.
     */
    String title,url;

    static {
        try {
            // Sets the generated build flag to true once, ignoring any Throwable so class loading
            // cannot fail here.
            if (!BuildInfo.appdynamicsGeneratedBuildId_5d9bc1fb_f7a2_4db7_a886_c960e111c088) {
                BuildInfo.appdynamicsGeneratedBuildId_5d9bc1fb_f7a2_4db7_a886_c960e111c088 = true;
            }
        } catch (Throwable e) {}
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
            InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.web_page);
            createProgressDialog();
            createViewObjects();
    }

    private void createProgressDialog() {
        if (dialog == null) {
            // The dialog can be dismissed with back (cancelable) but not by touching outside it.
            // Its transparent window background lets loading_view float over the page.
            dialog = new Dialog(this, android.R.style.Theme_Black);
            View progressView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(progressView);
        }
    }

    private void createViewObjects() {
        // The header color defaults to white when the caller passes no "header_color" extra.
        int headerBackgroundColor =  getIntent().getIntExtra("header_color",
                                                             Color.WHITE);
        findViewById(R.id.top_panel).setBackgroundColor(headerBackgroundColor);
        webView = findViewById(R.id.webpagewebview);
        titleTextView = findViewById(R.id.title);
        leftImageContainer = findViewById(R.id.left_image_container);
        InstrumentationCallbacks.setOnClickListenerCalled(leftImageContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way sets no result, so the caller receives RESULT_CANCELED with no
                // "MESSAGE" extra.
                finish();
            }
        });
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();

        // Extras are re-read and setupWebView runs on every onStart, so returning to the activity
        // from the background reloads the page.
        if (getIntent().hasExtra("requestContent")) {
            intentData = getIntent().getStringExtra("requestContent");
        }
        if (getIntent().hasExtra("titleContent")) {
            title = getIntent().getStringExtra("titleContent");
        }
        if (getIntent().hasExtra("urlContent")) {
            url = getIntent().getStringExtra("urlContent");
        }
        setupWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        // Enable offline web application use:
        webView.getSettings().setAppCacheEnabled(true);

        // Permit geolocation
        webView.getSettings().setGeolocationEnabled(true);

        // The returned user agent string is discarded.
        webView.getSettings().getUserAgentString();
        loadData();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.getSettings().setDatabasePath("/data/data/"
                + getApplicationContext().getPackageName() + "/databases/");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private boolean webViewShouldOverrideUrlLoading(String url) {
        // Only the two custom schemes are intercepted. A "NoSso" URL is swallowed without setting
        // a result, so the activity stays open.
        if (url.startsWith("bwin://")
                || url.startsWith("bwinex://")) {
            if (url.startsWith("bwin://NoSso")
                    || url.startsWith("bwinex://NoSso")) {
                return true;
            }

            String userName = BwinURLSchemeDataExtractor
                    .parseUserName(url);
            String ssoToken = BwinURLSchemeDataExtractor
                    .parseSsoToken(url);
            // Both values must parse. Otherwise a FAILURE toast is shown and the user stays on the
            // page, while the URL is still blocked by returning true.
            if (userName != null && ssoToken != null) {
                Toast.makeText(this, "SUCCESS", Toast.LENGTH_SHORT).show();
                PosApiWebviewResponse response = new PosApiWebviewResponse(ssoToken,
                        userName);
                PosApiData.getInstance().setPosApiWebviewResponse(response);
                revertCallBack();
            } else {
                Toast.makeText(this, "FAILURE", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    private void revertCallBack() {

        // Maps the flow to the "MESSAGE" extra: password gives 400 and register gives 300. Any
        // other case, including "post_login", falls back to the login workflow type: 100 if it is
        // non-zero, else 200. For example, with intentData "post_login" and workflowType 0, the
        // result is 200.
        if (intentData != null && intentData.equals("password")) {
            finishWebActivity(400);
        } else if (intentData != null && intentData.equals("register")) {
            finishWebActivity(300);
        }  else {
            int workflowType = PosApiData.getInstance().getPosApiLoginReponse().workflowType;
            if (workflowType != 0) {
                finishWebActivity(100);
            } else
                finishWebActivity(200);
        }
    }

    private void loadData() {
        String url = null;
        // A non-zero workflowType wins over "post_login" because it is checked first. If
        // intentData is null or unknown and workflowType is 0, url stays null: nothing is loaded
        // and the title is left unchanged.
        if (intentData != null && intentData.equals("register")) {
            titleTextView.setText(getResources().getString(R.string.registration));
            url = registerUrl();
        } else if (intentData != null && intentData.equals("password")) {
            titleTextView.setText(getResources().getString(R.string.forgot_password));
            url = forgotPasswordUrl();
        } else {
            // Assumes a login response is already stored in PosApiData when no register or
            // password flow was requested.
            int workflowType = PosApiData.getInstance().getPosApiLoginReponse().workflowType;
            if (workflowType != 0) {
                titleTextView.setText(getResources().getString(R.string.pending_actions));
                url = createWorkflowURL();
            } else if (intentData != null && intentData.equals("post_login")) {
                titleTextView.setText(getResources().getString(R.string.pending_actions));
                url = createPostLoginUrl();
            }
        }
        if (url != null) {
            InstrumentationCallbacks.loadUrlCalled(webView);
            webView.loadUrl(url);
            // Shows the dialog at once instead of waiting for onPageStarted, so the user sees
            // progress from the moment the request is made.
            showLoading(true);
        }
    }

    private void showLoading(boolean value) {
        // Safe to call repeatedly: show only when hidden, dismiss only when showing, and nothing
        // happens if the dialog was never created.
        if (dialog != null) {
            if (value && !dialog.isShowing()) {
                dialog.show();
            }

            if (!value && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private String forgotPasswordUrl() {
        return Utils.createUrl(PosApiData
                .getInstance().getPosApiDataResponse().getForgotPasswordUrl());
    }

    private String registerUrl() {
        // Starts from the configured registration URL and adds each tracking value as a query
        // parameter only when it is non-null. The parameter keys are "wm", "btag", "tdpeh" and
        // "campaignName".
        Uri.Builder uriBuilder = Uri.parse(Utils.createUrl(
                PosApiData.getInstance().getPosApiDataResponse().getRegistrationUrl())).
                buildUpon();
        if (PosApiData.getInstance().getPosApiDataResponse().getWmid() != null) {
            uriBuilder.appendQueryParameter("wm", PosApiData.getInstance().
                    getPosApiDataResponse().getWmid());
        }

        if (PosApiData.getInstance().getPosApiDataResponse().getBtag() != null) {
            uriBuilder.appendQueryParameter("btag", PosApiData.getInstance().
                    getPosApiDataResponse().getBtag());
        }

        if (PosApiData.getInstance().getPosApiDataResponse().getTdpheh() != null) {
            uriBuilder.appendQueryParameter("tdpeh", PosApiData.getInstance().
                    getPosApiDataResponse().getTdpheh());
        }
        if (PosApiData.getInstance().getPosApiDataResponse().getCmpName() != null) {
            uriBuilder.appendQueryParameter("campaignName", PosApiData.getInstance().
                    getPosApiDataResponse().getCmpName());
        }
        return uriBuilder.build().toString();
    }

    private String createWorkflowURL() {
        return Utils.createUrl(PosApiData.getInstance().
                getPosApiDataResponse().getWorkflowUrl());
    }

    private String createPostLoginUrl() {
        return Utils.createUrl(PosApiData.getInstance().
                getPosApiDataResponse().getPostLoginUrl());
    }

    /**
     * Every successful exit uses result code 2000; the caller tells the flows apart by the integer
     * in the "MESSAGE" extra.
     */
    private void finishWebActivity(int message) {
        Intent intent = new Intent();
        intent.putExtra("MESSAGE", message);
        setResult(2000, intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch and lifecycle overrides below report the event to InstrumentationCallbacks before
        // calling the framework implementation.
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        // Dismisses the loading dialog before the activity is destroyed, so its window does not
        // outlive the activity.
        showLoading(false);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
