/*
 * A full-screen Dialog that fills a RelativeLayout with a WebView and can pin a close image to the
 * top-right corner. initializeContents builds the views once, either from onCreate or from the
 * first getWebView or getImageView call, and loads messageUrl, else messageHtml, else a built-in
 * "No Data" page. When closeButtonDelay is above 0.1 seconds, the close image starts hidden, and
 * onCreate schedules it to appear after that delay. onStop runs a caller-supplied runnable so
 * owners can react when the dialog stops.
 */
package com.vallalix.android.pgcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FullScreenWebDialog extends Dialog {
    protected final String closeImageAsset;
    protected final int closeImageResource;
    protected final String messageUrl;
    protected final String messageHtml;
    protected final Activity activity;
    /**
     * Delay in seconds; onCreate multiplies it by 1000 to get milliseconds.
     */
    protected final double closeButtonDelay;

    /**
     * Read only when initializeContents creates the web view, so it must be set before the first
     * getWebView, getImageView or show.
     */
    public boolean initializeWithScrollBars = false;

    private WebView webView;
    private ImageView imageView;
    /**
     * Set by initializeContents only when a delayed close image exists, then consumed and cleared
     * by onCreate.
     */
    private Runnable showDelayedRunnable;
    private Runnable onStopRunnable;

    public FullScreenWebDialog(Activity activity, int theme, String messageUrl, String messageHtml, String closeImageAsset, int closeImageResource, double closeButtonDelay) {
        // A theme of 0 selects the platform light, title-less, full-screen theme.
        super(activity, (theme == 0) ? android.R.style.Theme_Light_NoTitleBar_Fullscreen : theme);
        this.activity = activity;
        this.messageUrl = messageUrl;
        this.messageHtml = messageHtml;
        this.closeImageAsset = closeImageAsset;
        this.closeImageResource = closeImageResource;
        this.closeButtonDelay = closeButtonDelay;
    }

    public FullScreenWebDialog(Activity activity, String messageUrl, String messageHtml, String closeImageAsset, double closeButtonDelay) {
        // Uses the default theme and no close image resource, so a close image can only come from
        // the asset.
        this(activity, 0, messageUrl, messageHtml, closeImageAsset, 0, closeButtonDelay);
    }

    public void setOnStopRunnable(Runnable runnable) {
        onStopRunnable = runnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initializeContents();
        if (showDelayedRunnable != null) {
            // Example: a delay of 2.5 posts the reveal for 2500 ms. This still works when
            // initializeContents ran earlier through getWebView, because the runnable waits here
            // until onCreate.
            new Handler().postDelayed(showDelayedRunnable, (long) (closeButtonDelay * 1000.0));
            // Reset the instruction, so we don't repeat showing/hiding if
            // onCreate is called more than one time.
            showDelayedRunnable = null;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        if (onStopRunnable != null) {
            onStopRunnable.run();
        }
    }
    
    public void initializeContents() {
        // Only initialize the views one time.
        if (webView == null) {
            // The second null check inside the lock keeps two callers from both building views.
            synchronized(this) {
                if (webView == null) {
                    Context context = getContext();

                    webView = new WebView(context);
                    webView.setHorizontalScrollBarEnabled(initializeWithScrollBars);
                    webView.setHorizontalScrollbarOverlay(initializeWithScrollBars);
                    webView.setVerticalScrollBarEnabled(initializeWithScrollBars);
                    webView.setVerticalScrollbarOverlay(initializeWithScrollBars);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(false);
                    if (messageUrl != null) {
                        webView.loadUrl(messageUrl);
                    } else {
                        String data;
                        if (messageHtml != null) {
                            data = messageHtml;
                        } else {
                            PGLog.log("NO DATA", "showing that error");
                            // Fallback page used when the dialog was given neither a URL nor html.
                            data = "<html>\n<!-- Error: messageUrl and messageHtml are both null -->\n<body>No Data</body>\n</html>";
                        }
                        webView.loadDataWithBaseURL("http://", data, null, "base64", null);
                    }

                    // The web view fills the whole layout, and the close image is added after it
                    // so it is drawn on top.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    RelativeLayout viewGroup = new RelativeLayout(getContext());
                    viewGroup.addView(webView, params);

                    // The resource takes precedence over the asset.
                    if (closeImageResource != 0) {
                        imageView = new ImageView(context);
                        imageView.setImageResource(closeImageResource);
                    } else if (closeImageAsset != null) {
                        imageView = new ImageView(context);
                        imageView.setImageDrawable(AssetUtils.loadDrawableAsset(context, closeImageAsset));
                    }

                    if (imageView != null) {
                        int imageLength = getCloseButtonSize();
                        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(imageLength, imageLength);
                        paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        paramsImg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the close image dismisses the dialog, which in turn runs
                                // onStop and the stop runnable.
                                dismiss();
                            }
                        });
                        viewGroup.addView(imageView, paramsImg);

                        // Delays of 0.1 seconds or less, such as 0.05, leave the image visible
                        // from the start and schedule nothing.
                        if (closeButtonDelay > 0.1) {
                            final ImageView finalImageView = imageView;
                            // Start the image hidden.
                            finalImageView.setVisibility(View.GONE);
                            showDelayedRunnable = new Runnable() {
                                public void run() {
                                    finalImageView.setVisibility(View.VISIBLE);
                                }
                            };
                        }
                    }

                    setContentView(viewGroup);
                }
            }
        }
    }

    /**
     * The close image is a square whose side is one fifteenth of the longer screen side, using
     * integer division. Example: a 1920 by 1080 display gives 1920 / 15 = 128 pixels.
     */
    public int getCloseButtonSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.max(metrics.heightPixels, metrics.widthPixels) / 15;
    }

    /**
     * Builds the views on demand, so listeners can be attached before the dialog is ever shown.
     */
    public WebView getWebView() {
        initializeContents();
        return webView;
    }

    /**
     * Returns null when neither a close resource nor a close asset was given.
     */
    public ImageView getImageView() {
        initializeContents();
        return imageView;
    }
}
