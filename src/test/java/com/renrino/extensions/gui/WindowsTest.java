/*
 * Drives the game's dialog and video UI through its static entry points (NativeHelper,
 * NativeLoading, UrlOpenHelper and SplashVideoView) on a freshly launched AppActivity. Most of
 * these entry points post their work to the main looper, so each step is followed by idle() before
 * anything is checked. Results are read from Robolectric's dialog and media shadows, and from the
 * native callbacks that NativeSide records. These classes keep static state, so each test starts
 * by cancelling any leftover alert and clearing the recorded calls.
 */
package com.renrino.extensions.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.renrino.extensions.ExtensionsResourceMap;
import com.renrino.extensions.Launch;
import com.renrino.extensions.NativeSide;
import com.renrino.extensions.gui.loading.LoadingDialog;
import com.renrino.extensions.gui.loading.NativeLoading;
import com.renrino.extensions.gui.textview.TextViewWindow;
import com.renrino.extensions.gui.videoscene.SplashVideoView;
import com.renrino.extensions.gui.webview.WebViewWindow;
import com.renrino.extensions.utils.NativeHelper;
import com.renrino.extensions.utils.UrlOpenHelper;
import com.welbelor.bingobattleandroid.AppActivity;
import com.welbelor.bingobattleandroid.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 5 to 9: the native alert, the loading dialog, the text and web windows and the splash video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeSide.Helper.class, NativeSide.Web.class, NativeSide.Splash.class})
public class WindowsTest {
    private AppActivity mActivity;

    @Before
    public void launch() {
        // Launch.app waits for earlier activities to be finalized, so their shutdown cannot reach
        // the shared modules in the middle of this test.
        mActivity = Launch.app();
        // Alert state is static and may remain from an earlier test. This resets it before
        // anything is counted.
        NativeHelper.nativeCancelAlert();
        idle();
        // Cleared after idle, so callbacks caused by that reset are not counted.
        NativeSide.calls.clear();
    }

    // Runs every task queued on the main looper, which is where most UI changes made by the entry
    // points take effect.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertReportsEachButtonsIndex() {
        NativeHelper.nativeCreateAlert("Title", "Message", "Yes");
        assertEquals(1, NativeHelper.nativeAddAlertButton("No"));
        assertEquals(-1, NativeHelper.nativeAddAlertButton(""));
        assertEquals(2, NativeHelper.nativeAddAlertButton("Later"));
        assertEquals("a fourth is counted, not shown", 3, NativeHelper.nativeAddAlertButton("Never"));

        // The alert is shown again before each click because a click closes it. Positive, negative
        // and neutral map to indices 0, 1 and 2.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            NativeHelper.nativeShowAlert();
            AlertDialog alert = (AlertDialog) latest();
            assertEquals("Title", shadowOf(alert).getTitle().toString());
            alert.getButton(which).performClick();
            idle();
        }

        assertEquals(Arrays.asList("alert button 0", "alert button 1", "alert button 2"), NativeSide.calls);
        // After a cancel, an alert created with an empty positive label gives index 0 to the first
        // added button.
        NativeHelper.nativeCancelAlert();
        NativeHelper.nativeCreateAlert("Again", "Message", "");
        assertEquals(0, NativeHelper.nativeAddAlertButton("First"));
    }

    @Test
    public void alertWithoutButtonsShowsTheLoadingDialog() {
        NativeHelper.nativeCreateAlert("Title", "Please wait", "");
        NativeHelper.nativeShowAlert();
        idle();
        ProgressDialog loading = (ProgressDialog) latest();
        assertEquals("Please wait", shadowOf(loading).getMessage().toString());

        NativeHelper.nativeCancelAlert();
        idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void loadingDialogIsOneAtATimeAndBackClosesIt() {
        NativeLoading.showProgressDialog();
        idle();
        ProgressDialog first = (ProgressDialog) latest();
        assertEquals(mActivity.getString(R.string.app_loading_text), shadowOf(first).getMessage().toString());
        NativeLoading.showProgressDialog("Another");
        idle();
        assertSame(first, latest());
        NativeLoading.hideProgressDialog();
        idle();
        assertFalse(first.isShowing());

        NativeLoading.showProgressDialog("Second");
        idle();
        ProgressDialog second = (ProgressDialog) latest();
        assertEquals("Second", shadowOf(second).getMessage().toString());
        assertTrue(second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(second.isShowing());
        NativeLoading.showProgressDialog();
        idle();
        assertNotSame(second, latest());
        // Hides the dialog so no loading dialog is left showing after the test.
        NativeLoading.hideProgressDialog();
        idle();
    }

    @Test
    public void loadingCallsFromTheGameThreadTakeEffectInOrder() throws Exception {
        onGameThread(() -> {
            NativeLoading.showProgressDialog("First");
            NativeLoading.showProgressDialog("Twice");
            NativeLoading.hideProgressDialog();
        });
        idle();
        assertEquals("one dialog, then hidden", 1, ShadowDialog.getShownDialogs().size());
        assertFalse(latest().isShowing());

        NativeLoading.showProgressDialog("Up");
        idle();
        onGameThread(() -> {
            NativeLoading.hideProgressDialog();
            NativeLoading.showProgressDialog("Again");
        });
        idle();
        assertEquals("Again", shadowOf((ProgressDialog) latest()).getMessage().toString());
        assertTrue(latest().isShowing());
        NativeLoading.hideProgressDialog();
        idle();
    }

    // Runs the calls on a separate thread and joins it, so everything they post is queued before
    // the test calls idle().
    private static void onGameThread(Runnable calls) throws InterruptedException {
        Thread game = new Thread(calls);
        game.start();
        game.join();
    }

    @Test
    public void plainLoadingDialogBackCancelsItsStartDialogOnce() {
        Dialog start = new Dialog(mActivity);
        start.show();
        LoadingDialog spinner = new LoadingDialog(mActivity, start);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(spinner.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(start.isShowing());
        start.show();
        assertTrue(spinner.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(start.isShowing());
    }

    @Test
    public void textWindowShowsTheFileAndItsButtonReportsToNative() throws Exception {
        File file = File.createTempFile("terms", ".txt");
        Files.write(file.toPath(), Arrays.asList("first", "second"));

        NativeHelper.openFileInTextView("Close", file.getAbsolutePath());
        idle();
        TextViewWindow window = (TextViewWindow) latest();
        // The text view's id comes from the resource map, not straight from R.
        TextView text = window.findViewById(mActivity.getResource(ExtensionsResourceMap.TEXTVIEW_ID));
        Button button = window.findViewById(R.id.acceptBtn);
        assertEquals("first \nsecond \n", text.getText().toString());
        assertEquals("Close", button.getText().toString());

        button.performClick();
        idle();
        assertFalse(window.isShowing());
        assertEquals(Arrays.asList("url close", "text view button"), NativeSide.calls);
    }

    @Test
    public void textWindowWithAnUnreadableFileSaysSoUnderTheDefaultButton() {
        NativeHelper.openFileInTextView("", "/no/such/file.txt");
        idle();
        Dialog window = latest();

        assertTrue(((TextView) window.findViewById(R.id.textView)).getText().toString().startsWith("Can`t read file: /no/such/file.txt"));
        assertEquals(mActivity.getString(R.string.accept_text), ((Button) window.findViewById(R.id.acceptBtn)).getText().toString());
    }

    // Depth-first search of the view tree that returns the first WebView found, or null if there
    // is none.
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webWindowLoadsThePageAndPausesRenderingWhileOpen() {
        String url = "https://example.com/news";
        assertTrue(UrlOpenHelper.openUrl(url));
        idle();
        WebViewWindow window = (WebViewWindow) latest();
        WebView web = findWebView(window.getWindow().getDecorView());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        client.onPageStarted(web, url, null);
        assertTrue(latest().isShowing());
        idle();
        assertTrue(WebViewWindow.isDialogShown());
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, mActivity.getGLSurfaceView().getRenderMode());
        // When the page finishes, the WebView is made visible and the loading dialog is hidden.
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(latest().isShowing());

        window.cancel();
        idle();
        assertEquals(Arrays.asList("url open", "url close"), NativeSide.calls);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, mActivity.getGLSurfaceView().getRenderMode());
    }

    @Test
    public void storeLinksOpenOutsideOrInTheWebWindowWithoutAStore() {
        String link = "market://details?id=game";
        UrlOpenHelper.openUrl(link);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(link), started.getData());

        shadowOf(mActivity.getApplication()).checkActivities(true);
        UrlOpenHelper.openUrl(link);
        idle();
        assertTrue(latest() instanceof WebViewWindow);
    }

    // Registers 1000 ms of media info for the splash resource only when it should be playable, so
    // without that info the player cannot open it. Robolectric creates no real surface, so
    // surfaceCreated is called on each registered callback by hand.
    private SplashVideoView playSplash(boolean canSkip, int delay, boolean playable) {
        SplashVideoView splash = SplashVideoView.getInstance();
        if (playable) {
            Uri video = Uri.parse("android.resource://" + mActivity.getPackageName() + "/" + R.raw.splash_video);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mActivity, video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        splash.playSplashVideo(canSkip, delay);
        idle();
        for (SurfaceHolder.Callback callback : shadowOf(splash).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(splash.getHolder());
        }
        idle();
        return splash;
    }

    @Test
    public void splashPlaysOverTheHiddenGlViewUntilItsEnd() {
        SplashVideoView splash = playSplash(false, 0, true);
        assertEquals(View.INVISIBLE, mActivity.getGLSurfaceView().getVisibility());
        assertSame(mActivity.getGLSurfaceView().getParent(), splash.getParent());
        assertTrue(splash.isPlaying());
        assertFalse("no skipping", splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(null, splash.getParent());
        assertEquals(View.VISIBLE, mActivity.getGLSurfaceView().getVisibility());
        assertEquals(Collections.singletonList("video end"), NativeSide.calls);
    }

    @Test
    public void skippableSplashEndsOnBackOrTouch() {
        SplashVideoView splash = playSplash(true, 0, true);
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isPlaying());
        assertEquals(null, splash.getParent());

        splash = playSplash(true, 0, true);
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(splash.isPlaying());
        idle();
        assertEquals(Arrays.asList("video end", "video end"), NativeSide.calls);
    }

    @Test
    public void splashThatCannotOpenEndsAtOnce() {
        SplashVideoView splash = playSplash(false, 0, false);
        assertEquals(null, splash.getParent());
        assertEquals(Collections.singletonList("video end"), NativeSide.calls);
    }

    @Test
    public void splashDelayDefersTheStart() throws Exception {
        SplashVideoView splash = playSplash(false, 300, true);
        assertFalse(splash.isPlaying());
        Thread.sleep(600);
        idle();
        assertTrue(splash.isPlaying());
    }
}
