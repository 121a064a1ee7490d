/*
 * Exercises PluginFacebook as the game calls it, with a Robolectric activity in place of the
 * Facebook screens. Every dialog-style call starts an activity; answer pops that hand-off, feeds a
 * result back to the activity and drains the main looper, so the plugin's callbacks land in
 * NativeSide.calls. Graph calls have no network under test, and the expected strings show they
 * fail with code -1, so those tests check that the failure reaches the right callback by name.
 * Setup starts logged out and clears the call list after init; each test ends with the plugin's
 * onDestroy.
 */
package com.renrino.extensions.plugins.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.renrino.extensions.NativeSide;
import com.welbelor.bingobattleandroid.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

/** Job 13: PluginFacebook as the game drives it, through the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.Facebook.class)
public class PluginFacebookTest {
    /**
     * The message the listener gets for a result carrying an error extra of "boom", as built by
     * error().
     */
    private static final String ERROR = "com.facebook.FacebookException: boom";
    private AppActivity mActivity;
    private PluginFacebook mFacebook;

    @Before
    public void launch() {
        mActivity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clears any token a previous test left current, so each test starts logged out.
        AccessToken.setCurrentAccessToken(null);
        mFacebook = new PluginFacebook();
        mFacebook.init();
        mFacebook.setFacebookEventListener(new FacebookEventListener(7));
        // Cleared after init and listener setup, so only the calls a test itself triggers are
        // compared.
        NativeSide.calls.clear();
    }

    @After
    public void stopTracking() {
        // Pairs with init in launch, so nothing the plugin set up outlives one test.
        mFacebook.onDestroy();
    }

    /** The calls so far, with JSON's escaped slashes read plain. */
    private static String calls() {
        // The plugin's JSON escapes every slash as "\/", which this undoes so expected paths can
        // be written plainly.
        return NativeSide.calls.toString().replace("\\/", "/");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The hand-off that was started, answered as the Facebook screen would answer it. */
    private Intent answer(int resultCode, Intent data) {
        // The activity the plugin just started; null here would mean no hand-off took place.
        Intent handOff = shadowOf(mActivity).getNextStartedActivity();
        // Delivers the result to the activity as if the started screen had finished with it.
        shadowOf(mActivity).receiveResult(handOff, resultCode, data);
        idle();
        // Returned so a test can check which extras the plugin put on its request.
        return handOff;
    }

    private static Intent ok(String... extras) {
        Intent data = new Intent();
        // Arguments come in key and value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        return data;
    }

    private static Intent error() {
        return ok("error", "boom");
    }

    private void canHandOff(String action) {
        // Registers an activity for the action so the package manager reports a handler, which
        // canPresent and the app invite wait for.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.facebook.katana";
        info.activityInfo.name = "Handler";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void loginMakesTheTokenCurrentAndAsksForTheUserOnce() throws Exception {
        mFacebook.logInWithReadPermissions("email,public_profile");
        // A successful login answer carries the token, user id and granted permissions.
        Intent handOff = answer(Activity.RESULT_OK, ok("access_token", "tok", "user_id", "42", "permissions", "email,public_profile"));
        assertEquals("email,public_profile", handOff.getStringExtra("permissions"));
        assertTrue(mFacebook.isLoggedIn());
        assertEquals("tok", mFacebook.getCurrentAccessToken());
        assertEquals("42", mFacebook.getUserID());
        assertEquals("email,public_profile", mFacebook.getPermissionList());

        mFacebook.logInWithPublishPermissions("publish_actions");
        // A publish-permission login marks its hand-off with a publish flag.
        assertTrue(answer(Activity.RESULT_OK, ok("access_token", "tok2", "user_id", "42")).getBooleanExtra("publish", false));

        // Only one user-info request is made, after the first login and not after the publish one;
        // it fails because the Graph API cannot be reached.
        assertEquals(Arrays.asList("onLogin true success",
                "onUserInfo {\"error\":{\"message\":\"java.net.SocketTimeoutException: Graph API not reachable for GET me\",\"code\":-1}}",
                "onPermission true success"), NativeSide.calls);
        mFacebook.logout();
        assertFalse(mFacebook.isLoggedIn());
        // Logging out clears the permission list to an empty string.
        assertEquals("", mFacebook.getPermissionList());
    }

    @Test
    public void cancelledAndFailedLoginsReportToTheListener() throws Exception {
        mFacebook.logInWithReadPermissions("email");
        answer(Activity.RESULT_CANCELED, null);
        mFacebook.logInWithReadPermissions("email");
        // A cancel with an error extra reports the error message instead of "cancel".
        answer(Activity.RESULT_CANCELED, error());
        // A live token becomes current before the publish login; the expected list shows a
        // successful login report ahead of the publish answer.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "app", "42", Collections.<String>emptyList(), new java.util.Date(Long.MAX_VALUE)));
        mFacebook.logInWithPublishPermissions("publish_actions");
        answer(Activity.RESULT_CANCELED, null);
        // An empty permission string starts no hand-off and adds no call.
        mFacebook.logInWithReadPermissions("");
        idle();

        // User-info replies are dropped so only login and permission outcomes are compared.
        NativeSide.calls.removeIf(call -> call.startsWith("onUserInfo"));
        assertEquals(Arrays.asList("onLogin false cancel", "onLogin false " + ERROR, "onLogin true success", "onPermission false cancel"),
                NativeSide.calls);
        assertNull("an empty permission string hands nothing off", shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void linkSharesByDialogAndByApi() {
        HashMap<String, String> link = map("type", "1", "link", "https://example.com/", "title", "Bingo!");
        // Mode 2 shares a link through the dialog; mode 1, below, posts it to the feed through the
        // Graph API, which fails under test.
        mFacebook.share(link, 2);
        assertEquals("https://example.com/", answer(Activity.RESULT_OK, ok("post_id", "p1")).getStringExtra("link"));
        mFacebook.share(link, 2);
        answer(Activity.RESULT_CANCELED, null);
        mFacebook.share(link, 2);
        answer(Activity.RESULT_OK, error());
        mFacebook.share(link, 1);
        idle();
        // Without a type the share does nothing: no call is added and no activity starts.
        mFacebook.share(map("title", "no type"), 2);

        assertEquals(Arrays.asList("onSharedSuccess {\"postId\":\"p1\"}", "onSharedCancel", "onSharedFailed " + ERROR,
                "onSharedFailed com.facebook.FacebookException: java.net.SocketTimeoutException: Graph API not reachable for POST me/feed"),
                NativeSide.calls);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void photosShareFromAFileOrAnAsset() throws Exception {
        // Turns off Robolectric's acceptance of any bytes as an image, so only a real PNG decodes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A genuine 4 by 4 PNG written to a temp file, for the file-path case.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mFacebook.share(map("type", "2", "image", file.getAbsolutePath()), 2);
        assertEquals(1, shadowOf(mActivity).getNextStartedActivity().getIntExtra("photo_count", 0));
        // A path under assets also reaches the share dialog.
        mFacebook.share(map("type", "2", "image", "assets/photo.png"), 2);
        assertEquals(ShareDialog.ACTION, shadowOf(mActivity).getNextStartedActivity().getAction());
        // A path found neither as a file nor as an asset is reported with that path in the
        // message.
        mFacebook.share(map("type", "2", "image", "nowhere.png"), 2);
        idle();

        assertEquals(Collections.singletonList("onSharedFailed Cannot find file :nowhere.png"), NativeSide.calls);
    }

    @Test
    public void canPresentOnlyWhereTheShareScreenExists() {
        // Type 0 can never be presented, and a link can be only once a share handler exists.
        assertFalse(mFacebook.canPresent(map("type", "0")));
        assertFalse(mFacebook.canPresent(map("type", "1", "link", "https://example.com/")));
        canHandOff(ShareDialog.ACTION);
        assertTrue(mFacebook.canPresent(map("type", "1", "link", "https://example.com/")));
        // With the handler present a photo share can be presented even though its file is missing.
        assertTrue(mFacebook.canPresent(map("type", "2", "image", "nowhere.png")));
    }

    @Test
    public void graphCallsReportTheirErrorByName() throws Exception {
        mFacebook.api("me/scores", "POST", map("score", "10"), "scores");
        // The method name is matched without regard to case, so "get" goes out as GET.
        mFacebook.api("me/scores", "get", map(), "read");
        // This callback name routes the reply to onFetchFriends instead of onAPI.
        mFacebook.api("me/friends", "DELETE", map(), "__fb_me_friends__");
        idle();
        Field initialized = FacebookSdk.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        // Marks the SDK as uninitialised; a call made then adds nothing to the list, so four calls
        // give three results.
        initialized.set(null, false);
        mFacebook.api("me", "GET", map(), "before init");
        idle();
        // Restored because the flag is static and later tests need the SDK ready.
        initialized.set(null, true);

        assertEquals(Arrays.asList(
                "onAPI scores {\"error\":\"Graph API not reachable for POST me/scores\",\"code\":\"-1\"}",
                "onAPI read {\"error\":\"Graph API not reachable for GET me/scores\",\"code\":\"-1\"}",
                "onFetchFriends false {\"error\":\"Graph API not reachable for DELETE me/friends\",\"code\":\"-1\"}").toString(), calls());
    }

    @Test
    public void invitableFriendsPathIsBuiltFromTheOptions() {
        mFacebook.requestInvitableFriends();
        mFacebook.requestInvitableFriends(map("PictureSize", "100"));
        mFacebook.requestInvitableFriends(map("ResponseFields", "name", "PaginationLimit", "5", "ExcludeFromListIds", "1,2"));
        idle();

        // Splitting on the callback name leaves the text before the first reply at index 0, so
        // replies start at index 1.
        String[] answers = calls().split("onRequestInvitableFriends ");
        // With no options the fields are name and a 300-wide picture.
        assertTrue(answers[1].contains("GET me/invitable_friends?fields=name,picture.width(300)&\""));
        // A PictureSize option adds id and picture and sets the width to its value, here 100.
        assertTrue(answers[2].contains("GET me/invitable_friends?fields=name,id,picture,picture.width(100)&\""));
        // Each option becomes its own query part; the excluded ids are wrapped in brackets.
        assertTrue(answers[3].contains("fields=name&") && answers[3].contains("limit=5&") && answers[3].contains("excluded_ids=[1,2]&"));
    }

    @Test
    public void gameRequestResultsGoToTheLatestRequestType() {
        mFacebook.inviteFriendsWithInviteIds(new String[] {"11", "22"}, "Join", "Play with me");
        // The invite's hand-off names the recipients joined by commas, and success reports them
        // back as a list.
        assertEquals("11,22", answer(Activity.RESULT_OK, ok("request_id", "r1", "to", "11,22")).getStringExtra("to"));
        mFacebook.askGift(new String[] {"11"}, "life", "Gift?", "Send a life", "d");
        // Asking for a gift sends action type ASKFOR; its answer adds no call to the list.
        assertEquals("ASKFOR", answer(Activity.RESULT_OK, ok("request_id", "r2")).getStringExtra("action_type"));
        mFacebook.sendGift(new String[] {"11"}, "", "Gift", "A life", "");
        Intent plainGift = answer(Activity.RESULT_OK, ok("request_id", "r3"));
        // With empty object id and data, a gift carries neither an action type nor data.
        assertFalse(plainGift.hasExtra("action_type") || plainGift.getStringExtra("data") != null);
        mFacebook.sendGift(new String[] {"11"}, "life", "Gift", "A life", "d");
        // A gift with an object id sends action type SEND; an error answer reports the error text,
        // "boom".
        assertEquals("SEND", answer(Activity.RESULT_OK, error()).getStringExtra("action_type"));
        mFacebook.gameRequest("Play", "Come back");
        answer(Activity.RESULT_CANCELED, null);
        // An empty id array or null ids start nothing and report nothing.
        mFacebook.inviteFriendsWithInviteIds(new String[0], "Join", "Nobody");
        mFacebook.sendGift(null, "", "Gift", "Nobody", "");

        assertEquals(Arrays.asList("onInviteFriendsWithInviteIdsResult true [11, 22]", "onSendGiftResult true r3",
                "onSendGiftResult false boom", "onGameRequest false Cancel"), NativeSide.calls);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void appInviteShowsOnlyWhereItCan() {
        mFacebook.inviteFriends("https://example.com/app", "https://example.com/p.png");
        // Without a handler for the app invite action nothing starts and nothing is reported.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        canHandOff(AppInviteDialog.ACTION);
        for (Intent data : new Intent[] {ok(), null, error()}) {
            mFacebook.inviteFriends("https://example.com/app", "https://example.com/p.png");
            // Empty data with OK reports success, no data is a cancel, and an error extra reports
            // its text.
            answer(data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }

        assertEquals(Arrays.asList("onInviteFriendsResult true ok", "onInviteFriendsResult false Cancel", "onInviteFriendsResult false boom"),
                NativeSide.calls);
    }

    @Test
    public void eventsReachTheLoggerAndBehaviourTheLogin() throws Exception {
        mFacebook.logEvent("bingo");
        mFacebook.logEvent("level", 5f);
        mFacebook.logPurchase(2.5f, "EUR");
        // A purchase in an unknown currency is not logged; the list below has three lines for four
        // calls.
        mFacebook.logPurchase(1f, "XXXX");
        mFacebook.enableDebug(true);
        // Debug is enabled after the events, and the list still holds only the three event lines.
        assertEquals(Arrays.asList("bingo", "level 5.0", "purchase 2.5 EUR"), ShadowLog.getLogsForTag("AppEventsLogger").stream().map(l -> l.msg).collect(java.util.stream.Collectors.toList()));

        String[] expected = {"NATIVE_WITH_FALLBACK", "WEB_ONLY", "WEB_VIEW_ONLY", "DEVICE_AUTH", "NATIVE_WITH_FALLBACK"};
        for (int type = 0; type < expected.length; type++) {
            // Types 0 to 3 pick the four behaviours in order; an out-of-range 9 falls back to
            // NATIVE_WITH_FALLBACK.
            mFacebook.setLoginBehavior(type == 4 ? 9 : type);
            mFacebook.logInWithReadPermissions("email");
            Intent handOff = shadowOf(mActivity).getNextStartedActivity();
            assertEquals(LoginManager.ACTION, handOff.getAction());
            assertEquals(expected[type], handOff.getStringExtra("login_behavior"));
        }
    }
}
