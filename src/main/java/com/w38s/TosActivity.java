/*
 * Shows the terms of service fetched from the app's API inside a WebView, falling back to the
 * website version. onCreate requests the content once. A successful response with real content is
 * wrapped in a minimal HTML page with a viewport and stylesheet and then loaded. A failed request
 * or empty content instead opens the terms page URL through appRouter and closes this screen. The
 * loading layout covers the page until rendering finishes, then slides away and reveals the
 * WebView. Swipe-to-refresh restarts the activity rather than repeating the request.
 */
package com.w38s;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kuotagrosir.R;
import com.w38s.ui.AppToast;
import com.w38s.utils.ApiClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies the appRouter and context used below.
 */
public class TosActivity extends BaseActivity {

    //////////
    // Functions
    //////////
    private void onBackClicked(View view) {
        // Same action as the system back button, used for the toolbar's navigation icon.
        onBackPressed();
    }

    /**
     * Relaunches with the same intent and finishes this instance, so the fresh onCreate repeats
     * the request; that is the only way the content is fetched again.
     */
    private void reloadActivity() {
        startActivity(getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the layout to the screen
        setContentView(R.layout.tos_activity);

        // Init activity toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Go back when the icon is clicked
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        // Enable back button
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Init refresh layout
        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this::reloadActivity);

        // Content view
        final RelativeLayout progressLayout = findViewById(R.id.progressLayout);
        final WebView webView = findViewById(R.id.webView);

        // Load parameters
        Map<String, String> params = appRouter.baseParams();
        // The value tos under requests[0] is what makes the response carry the tos object read in
        // onSuccess.
        params.put("requests[0]", "tos");

        // Our api requests manager
        ApiClient apiClient = new ApiClient(this);

        apiClient.request(appRouter.endpoint("get"), params, new ApiClient.ApiCallback() {
            // Any request failure sends the user to the web page instead of showing an error here.
            @Override
            public void onFailure(String error) {
                // Go to the website
                appRouter.openUrl(appRouter.pageUrl("tos"));

                // Close this screen
                finish();
            }

            @Override
            public void onSuccess(String message) {
                // Any missing key or malformed body lands in the catch below and is reported with
                // the exception message.
                try {
                    // Parse the response into a JSON object
                    JSONObject jsonObject = new JSONObject(message);

                    // Request is successful?
                    boolean success = jsonObject.getBoolean("success");

                    // If success then show the content
                    if (success) {
                        // Get content from json
                        String content = jsonObject.getJSONObject("tos").getString("content");

                        // The literal null is excluded because org.json's getString turns a JSON
                        // null value into that string. Only real content is wrapped in the HTML
                        // page below and loaded as UTF-8 text/html.
                        if (!content.isEmpty() && !content.equals("null")) {
                            // Set the URL Open handler
                            webView.setWebViewClient(new WebViewClient() {
                                // Runs once the injected page has rendered; the loading layout
                                // slides down by its own height over 600 ms before the swap.
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // Hide the Loading View
                                    progressLayout.animate().translationY(progressLayout.getHeight()).alpha(1.0f).setDuration(600).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            // Nothing to do here
                                        }

                                        // The WebView is made visible only here, after the slide
                                        // ends, and the loading layout is removed from layout.
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Show the web content view
                                            webView.setVisibility(View.VISIBLE);
                                            progressLayout.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                            // Nothing to do here
                                        }

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // Nothing to do here
                                        }
                                    });
                                }

                                // Called for the page and for its sub-resources such as the
                                // stylesheet, so a failed resource can hide the loading view and
                                // show the toast even if the text loaded.
                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                    // Hide the Loading View
                                    progressLayout.setVisibility(View.GONE);

                                    // Show message
                                    AppToast.show(context, getString(R.string.error_connecting), false);
                                }

                                // Same handling for HTTP error status codes on any requested
                                // resource.
                                @Override
                                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                                    // Hide the Loading View
                                    progressLayout.setVisibility(View.GONE);

                                    // Show message
                                    AppToast.show(context, getString(R.string.error_connecting), false);
                                }

                                // Every navigation from the shown content, such as a tapped link,
                                // is handed to appRouter to open outside this WebView.
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Open URL in browser
                                    appRouter.openUrl(url);

                                    // Returning true stops the WebView from loading the URL
                                    // itself.
                                    return true;
                                }
                            });

                            // Set the user agent
                            webView.getSettings().setUserAgentString("WebView");

                            // Wrap the content in an HTML page
                            String contentTemplate = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/><link rel=\"stylesheet\" href=\"https://stackpath.bootstrapcdn.com/bootstrap/3.4.1/css/bootstrap.min.css\" integrity=\"sha384-HSMxcRTRxnN+Bdg0JdbxYKrThecOKuH5zCYotlSAcp1+c8xmyTe9GYg1l9a69psu\" crossorigin=\"anonymous\"></head><body>" + content + "</body></html>";

                            // Load the page
                            webView.loadData(contentTemplate, "text/html", "UTF-8");
                        } else {
                            // Go to the website
                            appRouter.openUrl(appRouter.pageUrl("tos"));

                            // Close this screen
                            finish();
                        }
                    } else {
                        // Hide the Loading View
                        progressLayout.setVisibility(View.GONE);

                        // Show error message
                        AppToast.show(context,  jsonObject.getString("message"), true);
                    }
                } catch (JSONException e) {
                    // Show error message
                    AppToast.show(context,  e.getMessage(), false);
                }
            }
        });
    }
}
