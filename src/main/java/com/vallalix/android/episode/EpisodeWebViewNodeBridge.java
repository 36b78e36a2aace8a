/*
 * Wraps a full-screen web dialog so native code can show, hide, dismiss and load content into it,
 * and so the web view's events are reported back through native methods. show, hide, dismiss,
 * loadUrl and loadHtml each post a runnable to the main looper, where getDialog builds the dialog
 * once and wires its URL-loading, page-finished, back-key and stop callbacks. Before a navigation,
 * shouldWebViewLoadUrl decides whether the URL may load; finished pages and back-key close
 * requests go to nativeWebViewFinishedLoading and nativeWebViewShouldClose. Once dismiss sets
 * startedDismiss, both native callbacks are skipped. setLoadingHtmlString only affects the dialog
 * if called before it is first built, since the dialog is created with whatever loadingHtmlString
 * holds at that moment.
 */
package com.vallalix.android.episode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallalix.android.pgcommon.ContextHolder;
import com.vallalix.android.pgcommon.FullScreenWebDialog;
import com.vallalix.android.pgcommon.PGLog;

public class EpisodeWebViewNodeBridge {

    private FullScreenWebDialog dialog;
    private String loadingHtmlString;
    // The loading html as a base64-encoded "data:" url, as it appears in the
    // web view history.
    private String loadingHtmlStringAsURL;
    // Set once dismiss is called; native callbacks are skipped from then on.
    private boolean startedDismiss = false;
    private static final String TAG = "EpisodeWebViewNodeBridge";

    public EpisodeWebViewNodeBridge() {
    }

    /**
     * Returns the same dialog on every call after the first; in this class it is only called from
     * runnables posted to the main looper, so construction and listener setup happen on the UI
     * thread.
     */
    protected FullScreenWebDialog getDialog() {
        if (dialog == null) {
            PGLog.logf(TAG, "LoadingWebView with loadingString %s", loadingHtmlString);
            // With messageUrl null the dialog loads loadingHtmlString as its html; a null close
            // asset and zero delay mean no close image is added. If loadingHtmlString is still
            // null, the dialog falls back to its own "No Data" page.
            dialog = new FullScreenWebDialog(ContextHolder.getActivity(), null, loadingHtmlString, null, 0);
            // Must be set before the web view exists: the getWebView call below is what creates it
            // and reads this flag, so moving this line after it would have no effect.
            dialog.initializeWithScrollBars = true;
            // Not cancelable, so the back key does not dismiss the dialog directly; the key
            // listener below decides instead.
            dialog.setCancelable(false);
            dialog.setOnStopRunnable(new Runnable() {
                @Override
                public void run() {
                    webViewClosed();
                }
            });
            dialog.getWebView().setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // After dismiss starts, native code is no longer consulted and the web view
                    // loads every URL itself.
                    if (startedDismiss) {
                        return false;
                    }
                    // Native code returns true to allow the load, while this callback returns true
                    // to cancel it, hence the negation.
                    return !shouldWebViewLoadUrl(url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    PGLog.logf(TAG, "Error %d: %s (url=%s)", errorCode, description, failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    PGLog.logf(TAG, "FinishedLoading: (url=%s)", url);
                    webViewFinishedLoading(url);
                }
            });
            dialog.getWebView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Only key-down events are handled; key-up events and any key other than back
                    // return false and pass through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebView webView = (WebView) view;

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (webView.canGoBack()) {
                                    // Going back onto a blank or loading page
                                    // skips over it; otherwise the web view
                                    // asks to be closed.
                                    WebBackForwardList list = webView.copyBackForwardList();
                                    int currentIndex = list.getCurrentIndex();
                                    // canGoBack implies currentIndex is at least 1, so this index
                                    // is valid. Example: history [A, loading page, B] at index 2
                                    // gives the loading page here.
                                    WebHistoryItem lastHistory = list.getItemAtIndex(currentIndex - 1);

                                    if (loadingHtmlStringAsURL == null) {
                                        loadingHtmlStringAsURL = "";
                                    }

                                    String[] loadingUrlStrings = new String[] {"about:blank", loadingHtmlStringAsURL};
                                    // Example: history [A, about:blank, B] at index 2: the
                                    // previous entry is a placeholder, index 2 > 1, and entry 0 is
                                    // A, so two goBack calls land on A. With [about:blank, B]
                                    // there is no earlier entry, and with [about:blank,
                                    // about:blank, B] entry 0 matches the placeholder; both fall
                                    // through to the close request.
                                    if (contains(loadingUrlStrings, lastHistory.getUrl())) {
                                        for (String loadingUrlString : loadingUrlStrings) {
                                            if (lastHistory.getUrl().equals(loadingUrlString)) {
                                                if (currentIndex > 1) {
                                                    WebHistoryItem previousHistory = list.getItemAtIndex(currentIndex - 2);
                                                    if (!previousHistory.getUrl().equals(loadingUrlString)) {
                                                        // we need to do goBack
                                                        // twice or we wind up
                                                        // at one of the
                                                        // loadingUrlStrings
                                                        webView.goBack();
                                                        webView.goBack();
                                                        return true;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // The previous entry is a real page, so one step back is
                                        // enough.
                                        webView.goBack();
                                        return true;
                                    }
                                }

                                // Reached when there is no history or only placeholder entries lie
                                // behind; the back key is consumed either way.
                                webViewShouldClose();
                                return true;
                        }
                    }

                    return false;
                }
            });
        }

        return dialog;
    }

    // Works like Arrays.asList(array).contains(value).
    public static <T> boolean contains(T[] array, T value) {
        // Identity is tested first so a null value matches a null element. Example: contains({"a",
        // null}, null) is true, contains({"a"}, "b") is false.
        boolean found = false;
        for (T v : array) {
            if ((v == value) || ((value != null) && value.equals(v))) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static void setContext(Context context) {
        PGLog.logf(TAG, "setContext(%s)", context);
        // getDialog later builds the dialog from ContextHolder.getActivity.
        ContextHolder.setContext(context);
    }

    public void show() {
        // Posted so it can be called from any thread while the dialog and web view are only
        // touched on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PGLog.logf(TAG, "show() %s", EpisodeWebViewNodeBridge.this);
                getDialog().show();
            }
        });
    }

    public void hide() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PGLog.logf(TAG, "hide() %s", EpisodeWebViewNodeBridge.this);
                getDialog().hide();
            }
        });
    }

    public void dismiss() {
        // Set before posting so native callbacks that arrive before the posted dismiss runs are
        // already suppressed.
        startedDismiss = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PGLog.logf(TAG, "dismiss() %s", EpisodeWebViewNodeBridge.this);
                // Dismissing a dialog runs its onStop, which calls webViewClosed through the stop
                // runnable set in getDialog.
                getDialog().dismiss();
            }
        });
    }

    public void loadUrl(String urlIn) {
        // Copy the string before handing it to the main thread.
        final String url = copyString(urlIn);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PGLog.logf(TAG, "loadUrl(%s)", url);
                // Like the other posted actions, this creates the dialog if it does not exist yet,
                // so content can be loaded before show.
                getDialog().getWebView().loadUrl(url);
            }
        });
    }

    public void loadHtml(String htmlIn, String baseUrlIn) {
        // Copy the strings before handing them to the main thread.
        final String html = copyString(htmlIn);
        final String baseUrl = copyString(baseUrlIn);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PGLog.log(TAG, "loadHtml()");
                getDialog().getWebView().loadDataWithBaseURL(baseUrl, html, null, "base64", null);
            }
        });
    }

    public void setLoadingHtmlString(String htmlIn) {
        loadingHtmlString = copyString(htmlIn);
        // Used to recognize the loading page in the back history.
        loadingHtmlStringAsURL = "data:text/html;charset=utf-8;base64,"
                + Base64.encodeToString(loadingHtmlString.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Called from onPageFinished on the UI thread; catching Throwable keeps a failing native call,
     * including an UnsatisfiedLinkError, from escaping the web view callback.
     */
    public void webViewFinishedLoading(String url) {
        PGLog.logf(TAG, "webViewFinishedLoading() %s", this);
        if (startedDismiss) {
            PGLog.logf(TAG, "Skipping nativeWebViewFinishedLoading() - WebView dismiss started for %s", this);
        } else {
            try {
                nativeWebViewFinishedLoading(url);
            } catch (Throwable e) {
                PGLog.logf(TAG, "Failed calling nativeWebViewFinishedLoading(): %s", e);
            }
        }
    }

    /**
     * Runs from the dialog's onStop; it only logs.
     */
    public void webViewClosed() {
        PGLog.logf(TAG, "webViewClosed() %s", this);
    }

    /**
     * Called when the back key finds no usable history; it follows the same skip-and-catch rules
     * as webViewFinishedLoading.
     */
    public void webViewShouldClose() {
        PGLog.logf(TAG, "webViewShouldClose() %s", this);
        if (startedDismiss) {
            PGLog.logf(TAG, "Skipping nativeWebViewShouldClose() - WebView dismiss started for %s", this);
        } else {
            try {
                nativeWebViewShouldClose();
            } catch (Throwable e) {
                PGLog.logf(TAG, "Failed calling nativeWebViewShouldClose(): %s", e);
            }
        }
    }

    @Override
    protected void finalize() {
        PGLog.logf(TAG, "finalize() %s", this);
    }

    private String copyString(String str) {
        // Formatting with "%s" builds a String with the same characters; null passes through as
        // null.
        return str == null ? null : String.format("%s", str);
    }

    // Native stub methods.

    public native void nativeWebViewFinishedLoading(String url);

    public native void nativeWebViewShouldClose();

    /**
     * Returns true when the web view may load the URL itself.
     */
    public native boolean shouldWebViewLoadUrl(String urlAsString);
}
