/*
 * Robolectric shadows that stand in for the game's native entry points, so tests run without the
 * native library. Each callback shadow appends a readable string to one shared list, and tests
 * check that list for the order of calls. Device answers fixed values instead of recording. A test
 * class turns these on by listing them in @Config(shadows = ...) and clears the list before each
 * test.
 */
package com.renrino.extensions;

import com.renrino.extensions.gui.videoscene.SplashVideoView;
import com.renrino.extensions.gui.webview.WebViewWindow;
import com.renrino.extensions.notifications.LocalNotification;
import com.renrino.extensions.plugins.facebook.FacebookEventListener;
import com.renrino.extensions.utils.DeviceInfo;
import com.renrino.extensions.utils.NativeHelper;
import com.renrino.extensions.utils.NetworkUtils;
import com.renrino.extensions.utils.ShareCallbacksReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** The game's native side in tests: shadows of the classes that declare its callbacks record each call. */
public final class NativeSide {
    /**
     * Shared by every shadow and every test. It is a copy-on-write list so a worker thread can
     * append while the test thread reads it, and it must be cleared between tests.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Stands in for the alert and text-view callbacks. The index string lets tests tell which
     * alert button fired.
     */
    @Implements(NativeHelper.class)
    public static class Helper {
        @Implementation protected static void nativeAlertBtnClicked(int index) { calls.add("alert button " + index); }
        @Implementation protected static void nativeTextViewBtnClicked() { calls.add("text view button"); }
    }

    /**
     * Extends the Dialog shadow so the window keeps the framework dialog shadow's behavior, which
     * WindowsTest relies on through ShadowDialog.getLatestDialog, while the open and close hooks
     * only record.
     */
    @Implements(WebViewWindow.class)
    public static class Web extends ShadowDialog {
        @Implementation protected static void nativeOpenUrlOnOpen() { calls.add("url open"); }
        @Implementation protected static void nativeOpenUrlOnClose() { calls.add("url close"); }
    }

    /**
     * Extends the SurfaceView shadow so shadowOf on the splash view still gives the fake surface
     * holder that WindowsTest uses to fire surface callbacks.
     */
    @Implements(SplashVideoView.class)
    public static class Splash extends ShadowSurfaceView {
        @Implementation protected static void nativeNotifyVideoPlaybackEnd() { calls.add("video end"); }
    }

    /**
     * Records when the game is told that opening notification settings was canceled.
     */
    @Implements(LocalNotification.class)
    public static class Notifications {
        @Implementation protected static void nativeOpenSettingsCanceled() { calls.add("settings canceled"); }
    }

    /**
     * Each string carries its boolean argument, so tests can tell a change to true from a change
     * to false.
     */
    @Implements(NetworkUtils.class)
    public static class Network {
        @Implementation protected static void nativeNetworkStateCallbackRegistered(boolean registered) { calls.add("registered " + registered); }
        @Implementation protected static void nativeNetworkConnectionStateChanged(boolean connected) { calls.add("connected " + connected); }
        @Implementation protected static void nativeOnlineStateChanged(boolean online) { calls.add("online " + online); }
    }

    /**
     * Keeps the broadcast receiver shadow's behavior and records each share callback.
     */
    @Implements(ShareCallbacksReceiver.class)
    public static class Share extends ShadowBroadcastReceiver {
        @Implementation protected static void onShared() { calls.add("shared"); }
    }

    /** Answers as the game's library does on an x86 device with no NEON. */
    @Implements(DeviceInfo.class)
    public static class Device {
        /**
         * Fixed answers with no recording, so the device info that depends on them is the same on
         * every machine that runs the tests.
         */
        @Implementation protected static int nativeAndroid_getCpuFamily() { return 2; }
        @Implementation protected static boolean nativeIsNeonSupported() { return false; }
        @Implementation protected static boolean nativeCpuFamilyIsArm() { return false; }
    }

    /**
     * The listener's instance callbacks are replaced. The delegate handle is dropped and only the
     * event name, result and message are kept, in the same format for every callback.
     */
    @Implements(FacebookEventListener.class)
    public static class Facebook {
        @Implementation protected void onLogin(long delegate, boolean result, String message) { calls.add("onLogin " + result + " " + message); }
        @Implementation protected void onAPI(long delegate, String key, String jsonData) { calls.add("onAPI " + key + " " + jsonData); }
        @Implementation protected void onSharedSuccess(long delegate, String result) { calls.add("onSharedSuccess " + result); }
        @Implementation protected void onSharedFailed(long delegate, String result) { calls.add("onSharedFailed " + result); }
        @Implementation protected void onSharedCancel(long delegate) { calls.add("onSharedCancel"); }
        @Implementation protected void onUserInfo(long delegate, String result) { calls.add("onUserInfo " + result); }
        @Implementation protected void onGameRequest(long delegate, boolean result, String message) { calls.add("onGameRequest " + result + " " + message); }
        @Implementation protected void onInviteFriendsWithInviteIdsResult(long delegate, boolean result, String message) { calls.add("onInviteFriendsWithInviteIdsResult " + result + " " + message); }
        @Implementation protected void onInviteFriendsResult(long delegate, boolean result, String message) { calls.add("onInviteFriendsResult " + result + " " + message); }
        @Implementation protected void onPermission(long delegate, boolean result, String message) { calls.add("onPermission " + result + " " + message); }
        @Implementation protected void onFetchFriends(long delegate, boolean result, String message) { calls.add("onFetchFriends " + result + " " + message); }
        @Implementation protected void onRequestInvitableFriends(long delegate, String message) { calls.add("onRequestInvitableFriends " + message); }
        @Implementation protected void onSendGiftResult(long delegate, boolean result, String message) { calls.add("onSendGiftResult " + result + " " + message); }
    }
}
