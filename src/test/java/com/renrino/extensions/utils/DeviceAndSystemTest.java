/*
 * Checks DeviceInfo, NetworkUtils and NativeHelper against Robolectric's shadow services. Most
 * tests set a shadow's state, call the static helper and compare; broadcast-driven or posted work
 * is run by draining the main looper with idle. Network callbacks and sharing report to
 * NativeSide.calls, which launch clears, and waitFor polls that list for reports that may come
 * later. setRegistered forces NetworkUtils' static registered flag through reflection so the
 * active-network path can be tested before any callback is registered.
 */
package com.renrino.extensions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.facebook.AccessToken;
import com.renrino.extensions.Launch;
import com.renrino.extensions.NativeSide;
import com.welbelor.bingobattleandroid.AppActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs 10, 11 and 12: DeviceInfo, NetworkUtils and NativeHelper's system helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeSide.Device.class, NativeSide.Network.class, NativeSide.Share.class})
public class DeviceAndSystemTest {
    private AppActivity mActivity;

    @Before
    public void launch() {
        mActivity = Launch.app();
        NativeSide.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceInfoDescribesTheDevice() throws Exception {
        // The model name joins manufacturer and model with an underscore.
        assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, DeviceInfo.getModelNameString());
        assertEquals(Build.VERSION.RELEASE, DeviceInfo.getSystemVersionString());
        assertEquals(Build.VERSION.SDK_INT, DeviceInfo.getSystemVersion());
        assertEquals(Locale.getDefault().getLanguage(), DeviceInfo.getSystemLocaleString());
        assertEquals(Locale.getDefault().getCountry(), DeviceInfo.getSystemLocaleCountryString());
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        // The offset is in seconds with the sign reversed: two hours east gives -7200.
        assertEquals(-7200, DeviceInfo.getTimeZoneOffset());
        // Restored at once since the default zone is process-wide.
        TimeZone.setDefault(zone);
        assertFalse(DeviceInfo.isPadDevice());
        assertFalse(DeviceInfo.isHDDevice());
        // Robolectric's default screen is mdpi, hence 160 and neither tablet nor HD.
        assertEquals(160, DeviceInfo.getDPI());
        assertTrue(DeviceInfo.getTotalDeviceRAM() > 0);
        assertEquals(2, DeviceInfo.getCpuFamily());
        // The test host does not count as ARM, so NEON is reported as missing too.
        assertFalse(DeviceInfo.cpuFamilyIsArm());
        assertFalse(DeviceInfo.isNeonSupported());

        // 1,000,000 total, 500,000 free and 400,000 available blocks of ShadowStatFs's 4096 bytes
        // each.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 400000);
        // 1,000,000 × 4096 bytes is 3906.25 MB, which truncates to 3906.
        assertEquals(3906, DeviceInfo.getTotalInternalMemory());
        // Free space comes from the free blocks, not the available ones: 500,000 × 4096 bytes is
        // 1953 MB; the busy figure is total minus free, the same 500,000 blocks.
        assertEquals(1953, DeviceInfo.getFreeMemory());
        assertEquals(1953, DeviceInfo.getBusyInternalMemory());
        // The flag on the live application info is what getAppInExtStorage reads.
        mActivity.getApplicationInfo().flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertTrue(DeviceInfo.getAppInExtStorage());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("02:11:22:33:44:55", DeviceInfo.getWifiMacString());
    }

    @Test
    public void batteryFollowsTheBroadcasts() {
        // Level 45 of scale 50 is 90 percent; status 2 is charging.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
        idle();
        assertEquals(90.0f, DeviceInfo.getBatteryLevel(), 0.001f);
        assertTrue(DeviceInfo.getBatteryIsCharging());

        // With no scale extra the reading stays at the earlier 90, while status 3, discharging,
        // clears the charging flag.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("status", 3));
        idle();
        assertEquals("no scale falls back to 90", 90.0f, DeviceInfo.getBatteryLevel(), 0.001f);
        assertFalse(DeviceInfo.getBatteryIsCharging());
    }

    @Test
    public void orientationIsKeptAcrossRunsAndHdScreensStayLandscape() {
        DeviceInfo.setScreenOrientation(DeviceInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Saves the portrait choice as the activity goes away; a fresh activity then reads it
        // back.
        DeviceInfo.getInstance().finalize(mActivity);
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(DeviceInfo.SCREEN_ORIENTATION_PORTRAIT, DeviceInfo.getScreenOrientation());
    }

    @Test
    @Config(qualifiers = "w1600dp-h900dp-xlarge-land-mdpi")
    public void largeHdScreensAreTabletsAndKeepLandscape() {
        assertTrue(DeviceInfo.isPadDevice());
        assertTrue(DeviceInfo.isHDDevice());
        DeviceInfo.setScreenOrientation(DeviceInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On an HD screen a portrait request is ignored and landscape stays.
        assertEquals(DeviceInfo.SCREEN_ORIENTATION_LANDSCAPE, DeviceInfo.getScreenOrientation());
    }

    @Test
    public void brightnessComesFromTheWindowElseTheManualSetting() {
        NativeHelper.setDisplayBrightness(0.25f);
        // 1.5 is out of range and ignored, so the 0.25 set just before stays.
        NativeHelper.setDisplayBrightness(1.5f);
        idle();
        assertEquals(0.25f, DeviceInfo.getDisplayBrightness(), 0.001f);

        // Zero clears the window value, so the manual system setting is read next.
        NativeHelper.setDisplayBrightness(0f);
        idle();
        android.view.WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        // -1 means the window sets no brightness of its own.
        params.screenBrightness = -1f;
        mActivity.getWindow().setAttributes(params);
        Settings.System.putInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // The system value is on a 0 to 255 scale: 51 / 255 = 0.2.
        assertEquals(0.2f, DeviceInfo.getDisplayBrightness(), 0.001f);
    }

    @Test
    public void idsFollowPermissionsAndPlayServices() throws Exception {
        Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("abc", DeviceInfo.getSystemIdString());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DeviceInfo.getSystemIdSha1String());

        TelephonyManager phone = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("imei-1");
        shadowOf(phone).setSubscriberId("imsi-1");
        // Without READ_PHONE_STATE the IMEI is an empty string even though the phone has one.
        assertEquals("", DeviceInfo.getIMEIString());
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("imei-1", DeviceInfo.getIMEIString());
        assertEquals("imsi-1", DeviceInfo.getIMSIString());

        // Empty while no Play services package is installed; once it is, the test expects the
        // Android id back.
        assertEquals("", DeviceInfo.getIdfaString());
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(mActivity.getPackageManager()).installPackage(playServices);
        assertEquals("abc", DeviceInfo.getIdfaString());
    }

    private static void setRegistered(boolean registered) throws Exception {
        // The flag is static and private, so it is set through reflection.
        Field field = NetworkUtils.class.getDeclaredField("mRegistered");
        field.setAccessible(true);
        field.set(null, registered);
    }

    private static void waitFor(String call) throws InterruptedException {
        // Polls every 50 ms for up to five seconds, and fails listing the calls seen.
        long end = SystemClock.uptimeMillis() + 5000;
        while (!NativeSide.calls.contains(call) && SystemClock.uptimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(call + " in " + NativeSide.calls, NativeSide.calls.contains(call));
    }

    @Test
    public void networkStateFollowsTheActiveNetworkThenTheCallbacks() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unregistered, connection state is read from the active network info.
        setRegistered(false);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isConnected());
        assertTrue(NetworkUtils.isConnectedMobile());
        assertFalse(NetworkUtils.isConnectedWifi());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected());

        // Registering adds a network callback, from then on the source of connection state.
        NetworkUtils.registerNetworkStateInfo(mActivity);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network wifi = ShadowNetwork.newInstance(1);
        Network mobile = ShadowNetwork.newInstance(2);
        callback.onAvailable(wifi);
        callback.onAvailable(mobile);
        // Losing one of two networks leaves the other, so the device stays connected.
        callback.onLost(wifi);
        assertTrue("one network left", NetworkUtils.isConnected());
        waitFor("online true");
        callback.onLost(mobile);
        assertFalse(NetworkUtils.isConnected());
        waitFor("online false");
        // Registration is reported first, then the first connection.
        assertEquals("registered true", NativeSide.calls.get(0));
        assertEquals("connected true", NativeSide.calls.get(1));
        // Losing the first of two networks sends no disconnect; only losing the last one does.
        assertEquals(1, Collections.frequency(NativeSide.calls, "connected false"));
    }

    @Test
    public void facebookTokenIsValidOnlyWhileLive() {
        AccessToken.setCurrentAccessToken(null);
        assertFalse(NetworkUtils.isFBAccessTokenValid());
        // A token that expired at the epoch is not valid; only one with a future expiry is.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "u", Collections.<String>emptyList(), new Date(0)));
        assertFalse(NetworkUtils.isFBAccessTokenValid());
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "u", Collections.<String>emptyList(), new Date(Long.MAX_VALUE)));
        assertTrue(NetworkUtils.isFBAccessTokenValid());
    }

    @Test
    public void clipboardMusicUuidAndRenderMode() {
        NativeHelper.copyToClipboard("Code", "123");
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast names the label given to the copy.
        assertEquals("Code copied!", ShadowToast.getTextOfLatestToast());

        assertFalse(NativeHelper.isExternalMusicActive());
        shadowOf((AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        assertTrue(NativeHelper.isExternalMusicActive());

        // A standard UUID string is 36 characters, and each call makes a new one.
        assertEquals(36, NativeHelper.getUUID().length());
        assertNotEquals(NativeHelper.getUUID(), NativeHelper.getUUID());

        GLSurfaceView gl = mActivity.getGLSurfaceView();
        NativeHelper.pauseApplication();
        // Pausing drops rendering to when-dirty.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, gl.getRenderMode());
        gl.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // A second pause while paused leaves the mode alone, even after it was changed by hand.
        NativeHelper.pauseApplication();
        assertEquals("already paused", GLSurfaceView.RENDERMODE_CONTINUOUSLY, gl.getRenderMode());
        NativeHelper.resumeApplication();
        NativeHelper.resumeApplication();
        // Resuming twice still ends in continuous rendering.
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, gl.getRenderMode());
    }

    @Test
    public void shareOpensAChooserWhosePickReachesNative() throws Exception {
        NativeHelper.share("hi");
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is wrapped in line breaks.
        assertEquals("\nhi\n", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The chooser carries a sender for the pick; firing it reports "shared" to native.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        picked.sendIntent(mActivity, 0, new Intent(), null, null);
        idle();
        assertEquals(Collections.singletonList("shared"), NativeSide.calls);
    }

    @Test
    public void galleryImagesAreStoredWithThePermission() {
        // Granted up front, so saving inserts at once instead of asking.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        NativeHelper.saveImageToGallery("Win", 2, 2, new byte[16], 16);
        idle();

        // The image row goes into the external images table of MediaStore.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(mActivity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void galleryAsksForThePermissionAndTheSecondDenialOpensSettings() {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        NativeHelper.saveImageToGallery("Win", 2, 2, new byte[16], 16);
        // Without the permission, saving first asks for it with the helper's request code.
        assertEquals(NativeHelper.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        // Earlier started activities are cleared so only starts caused by the denial are seen.
        shadowOf(mActivity).clearNextStartedActivities();
        mActivity.onRequestPermissionsResult(NativeHelper.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, permission, denied);
        // The first denial opens nothing.
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
        mActivity.onRequestPermissionsResult(NativeHelper.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, permission, denied);
        // The second denial opens this app's details page in Settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());

        // Once the system would show a rationale, a denial no longer opens Settings.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], true);
        NativeHelper.saveImageToGallery("Win", 2, 2, new byte[16], 16);
        shadowOf(mActivity).clearNextStartedActivities();
        mActivity.onRequestPermissionsResult(NativeHelper.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, permission, denied);
        assertEquals("not after a rationale", null, shadowOf(mActivity).getNextStartedActivity());
    }
}
