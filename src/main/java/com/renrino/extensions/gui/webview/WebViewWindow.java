/*
 * Shows a URL full-screen inside a dialog holding a WebView, with a loading dialog over it while
 * each page loads. Each page start before cancel calls onUrlOpen. That sets the static shown flag,
 * queues the native open callback and queues a native pause. cancel tears the WebView down and
 * calls onUrlClose, which clears the flag and queues the native resume and close callbacks. All
 * instances share the flag, so isDialogShown reflects the latest open or close from any window.
 */
package com.renrino.extensions.gui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renrino.extensions.ExtensionsManager;
import com.renrino.extensions.ExtensionsResourceMap;
import com.renrino.extensions.gui.loading.LoadingDialog;
import com.renrino.extensions.utils.NativeHelper;

public class WebViewWindow extends Dialog {
    /**
     * Static, so one value covers every window; onUrlOpen sets it true and onUrlClose sets it
     * false.
     */
    private static boolean mShown;
    private static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
    private Context mContext;
    private String mUrl;
    private FrameLayout mContent;
    private WebView mWebView;
    private LoadingDialog mSpinner;

    /**
     * cancel sets this before teardown, so page-start callbacks that arrive afterwards neither
     * re-show the loading dialog nor pause the application again; onCreate resets it.
     */
    private boolean mCanceled;

    public WebViewWindow(Context context, String url) {
        super(context, ExtensionsManager.sharedInstance().getResource(ExtensionsResourceMap.APP_NOTITLE_STYLE));
        mContext = context;
        mUrl = url;
    }

    public static boolean isDialogShown() {
        return mShown;
    }

    /**
     * The resume request is queued from inside a UI-thread runnable, while the close callback is
     * queued straight from the calling thread, so this method does not fix their relative order.
     */
    public static void onUrlClose() {
        mShown = false;
        Activity extensionsManager = ExtensionsManager.sharedInstance();
        if (extensionsManager != null) {
            extensionsManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExtensionsManager extensionsManager =ExtensionsManager.sharedInstance();
                    if(extensionsManager != null) {
                        extensionsManager.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                NativeHelper.resumeApplication();
                            }
                        });
                    }
                }
            });
        }
        ExtensionsManager manager =ExtensionsManager.sharedInstance();
        if(manager != null) {
            manager.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOpenUrlOnClose();
                }
            });
        }
    }

    /**
     * Runs on every page start, including navigations reloaded by shouldOverrideUrlLoading, so one
     * window can queue several open callbacks and pause requests.
     */
    private static void onUrlOpen() {
        mShown = true;
        ExtensionsManager extensionsManager =ExtensionsManager.sharedInstance();
        if(extensionsManager != null) {
            extensionsManager.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOpenUrlOnOpen();
                }
            });
        }

        Activity activity = ExtensionsManager.sharedInstance();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExtensionsManager extensionsManager =ExtensionsManager.sharedInstance();
                    if(extensionsManager != null) {
                        extensionsManager.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                NativeHelper.pauseApplication();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        mCanceled = true;
        mWebView.stopLoading();
        mSpinner.dismiss();
        super.cancel();
        // Out of the window now, so its renderer and memory can go.
        mWebView.destroy();
        // The native side is resumed and notified only after the WebView is destroyed; a window
        // cancelled before any page started still runs this.
        onUrlClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCanceled = false;
        mSpinner = new LoadingDialog(getContext(), this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Integer resource = null;
        ExtensionsManager extensionsManager = ExtensionsManager.sharedInstance();
        if(extensionsManager != null)
        {
            resource = extensionsManager.getResource(ExtensionsResourceMap.APP_LOADING);
        }
        // The loading text is set only when the manager exists and returns a resource id;
        // otherwise no message is set.
        if (resource != null) {
            mSpinner.setMessage(mContext.getText(resource));
        }
        mContent = new FrameLayout(getContext());


        LinearLayout wrapLayout = new LinearLayout(mContext);

        mWebView = new WebView(mContext);
        mWebView.setMinimumWidth(200);
        mWebView.setMinimumHeight(380);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebClient());
        // Loading starts before the view is attached; the WebView stays invisible until
        // onPageFinished, so a half-loaded page is not shown.
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);
        wrapLayout.addView(mWebView);
        mContent.addView(wrapLayout);

        // Android throws if window features are requested after content is added, so this must
        // come before addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        addContentView(mContent, FILL);

        Window window = getWindow();

        // These flags let the window show over the lock screen, dismiss a non-secure keyguard and
        // turn the screen on when shown.
        if (null != window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        }
    }

    public native static void nativeOpenUrlOnOpen();
    public native static void nativeOpenUrlOnClose();


    private class WebClient extends WebViewClient {
        /**
         * Every link loads in this same WebView rather than going to another app; returning true
         * tells the WebView the load was handled here.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!mCanceled) {
                onUrlOpen();
                mSpinner.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page hides the loading dialog and reveals the WebView, which then
            // stays visible while the loading dialog reappears on each later page start.
            mSpinner.dismiss();
            mWebView.setVisibility(View.VISIBLE);
        }
    }
}
