/*
 * Cocos2d-x game activity that makes the window full-screen, records a deep-link uri from the
 * launching intent, and initializes helper singletons. It relays Android lifecycle, key, intent
 * and activity-result events to pluggable modules kept in a map keyed by string id. Each relay
 * loop visits modules in HashMap order and wraps every call in its own try, so one failing module
 * does not stop the others; onKeyDown alone stops early, at the first module that consumes the
 * key. A second map holds Android resource ids by name for other code to look up. sharedInstance
 * exposes the activity between onCreate and onDestroy, and debug runs add a free-memory overlay
 * fed by a background task.
 */
package com.renrino.extensions;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welbelor.bingobattleandroid.R;
import com.renrino.extensions.gui.videoscene.SplashVideoView;
import com.renrino.extensions.notifications.LocalNotification;
import com.renrino.extensions.plugins.facebook.PluginFacebook;
import com.renrino.extensions.utils.ApplicationInfo;
import com.renrino.extensions.utils.DeviceInfo;
import com.renrino.extensions.utils.NativeHelper;
import com.renrino.extensions.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;


public class ExtensionsManager extends Cocos2dxActivity {

    /**
     * Set only after super.onCreate; until then it is null, which is why every use checks it
     * first.
     */
    private Cocos2dxGLSurfaceView mGLView;
    /**
     * Class.toString yields "class " plus the qualified name, so log lines carry that prefix.
     */
    private static final String TAG = ExtensionsManager.class.toString();
    /**
     * Set at the start of onCreate and cleared in onDestroy; sharedInstance returns it, so it is
     * null outside that span.
     */
    private static ExtensionsManager mInstance = null;

    /**
     * Modules by id; iteration order is the HashMap's, not registration order, and every dispatch
     * loop skips null values.
     */
    private Map<String, ExtensionsModule> mModulesMap;
    /**
     * Resource ids by key; setResource keeps the first id stored for a key, and getResource
     * returns null for unknown keys.
     */
    private Map<String, Integer>          mResourceMap;

    /**
     * Created only in debug runs, after super.onCreate; it stays null otherwise, so the monitor's
     * UI update checks it before writing.
     */
    TextView mAvailableMemory = null;
    /**
     * Non-null only in debug runs; onDestroy cancels it with interruption, which ends its loop.
     */
    private AsyncTask<Void, Void, String> mMemoryMonitor = null;
    private boolean mX86Build = false;

    /**
     * Text of the data of an ACTION_VIEW launch intent, otherwise the empty string; onNewIntent
     * does not refresh it.
     */
    protected String uri = "";

    /**
     * Order matters: window flags first, then the maps, then initialize and the theme, then the
     * cocos2d-x parent setup; network tracking, the debug overlay and module onCreate run only
     * once the parent has built its views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate started");

        // Published before anything else so code reached through initialize and super.onCreate can
        // already find this activity via sharedInstance.
        mInstance = this;

        // for devices with a cutout (api 28 and above), use the full screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Going to full screen mode as soon as possible.
        hideSystemUi();

        // Created before initialize and super.onCreate so that registerModule or setResource
        // called from either finds a map rather than null.
        mResourceMap = new HashMap<String, Integer>();
        mModulesMap = new HashMap<String, ExtensionsModule>();

        Log.i(TAG, "App package name: " + this.getPackageName());

        // Runs before super.onCreate, so device info, the uri, the helper objects and the
        // orientation request are in place before the parent builds its views.
        initialize(savedInstanceState);

        // Apply our application theme.
        setTheme(R.style.MyStyle_Light);

        // The setTheme call above must precede this call, which creates the content views;
        // mFrameLayout and getGLSurfaceView are used only after it.
        super.onCreate(savedInstanceState);

        NetworkUtils.registerNetworkStateInfo(this);
        NetworkUtils.isOnlineCheckingThreadStart();

        // From here on the key, pause and resume paths reach the GL view; before this line they
        // skip it.
        mGLView = getGLSurfaceView();

        // display available memory

        if (ApplicationInfo.getAppIsDebugging()) {

            // Added last to the inherited frame layout, so it draws over the GL view;
            // MemoryMonitorTask writes the free megabytes into it.
            mAvailableMemory = new TextView(this);
            mAvailableMemory.setTextColor(Color.rgb(0,255,0));

            mFrameLayout.addView(mAvailableMemory);
        }

        // Registered modules onCreate event.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (null != module) {
                try {
                    module.onCreate(savedInstanceState);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // Prints your app's hashkey in the console.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                // A fresh digest per signature, so each logged hash covers only that certificate's
                // bytes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // One line per signing certificate; Base64 flag 0 is DEFAULT, which wraps the
                // output and ends it with a newline.
                Log.e("APP Hash key: ", new String(Base64.encode(md.digest(), 0)));
            }

        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            // Any other exception is only logged; onCreate continues in every case.
            Log.e("exception", e.toString());
        }

        // Crash collection is switched on only for non-debug runs; in debug runs the setting is
        // left unchanged.
        if (!ApplicationInfo.getAppIsDebugging()) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }

        Log.d(TAG, "onCreate finished");
    }

    private void checkForCrashes() {
    }

    private void checkForUpdates() {
    }

    /**
     * Paths are joined by plain concatenation, so srcDir and dstDir must end with a separator:
     * "dir/" + "a.bin" gives "dir/a.bin", while "dir" + "a.bin" gives "dira.bin". Copies in 1 KB
     * chunks; any failure is logged under COPY_FILE and the caller gets no result to check.
     */
    private void _copyFile(String srcDir, String srcName, String dstDir, String dstName) {
        try {
            File dir = new File(dstDir);
            if (!dir.exists()) {
                // The result of mkdirs is not checked; if the directory is still missing, opening
                // the output throws FileNotFoundException, which is logged below.
                dir.mkdirs();
            }
            InputStream in = new FileInputStream(srcDir + srcName);
            OutputStream out = new FileOutputStream(dstDir + dstName);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("COPY_FILE", e.getMessage());
        } catch (Exception e) {
            Log.e("COPY_FILE", e.getMessage());
        }
    }

    /**
     * Detects an x86 system from the machine field of the system libc; from Lollipop on it answers
     * false without reading, and any I/O failure also yields false.
     */
    private boolean _isX86Arch() {
        boolean isX86 = false;
        // The libc check is only done below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        File libc = new File(Environment.getRootDirectory(), "lib/libc.so");
        try {
            RandomAccessFile file = new RandomAccessFile(libc, "r");
            // e_machine field of the ELF header.
            file.seek(18L);
            byte[] machine = new byte[2];
            file.readFully(machine);
            // e_machine is stored little-endian: bytes {0x3E, 0x00} give 62, bytes {0x03, 0x00}
            // give 3.
            int machineType = (machine[1] & 0xff) << 8 | (machine[0] & 0xff);
            file.close();
            // EM_386 or EM_X86_64.
            if (machineType == 3 || machineType == 62) {
                isX86 = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isX86;
    }

    private void initialize(Bundle savedInstanceState) {
        Log.i(TAG, "initialize");

        // Initializing device information.
        DeviceInfo.getInstance().initialize(this);

        // The monitor starts here, before super.onCreate creates mAvailableMemory, so its first UI
        // updates can find the view still null.
        if (ApplicationInfo.getAppIsDebugging()) {
            // start monitoring memory
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The thread pool is used because this task runs until onDestroy and would
                // otherwise hold the serial AsyncTask executor, blocking other tasks queued on it.
                mMemoryMonitor = new MemoryMonitorTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mMemoryMonitor = new MemoryMonitorTask().execute();
            }
        }

        // retrieve uri if applicable
        Log.d(TAG, "trying to get intent");
        // Only an ACTION_VIEW intent carrying data sets uri; a launcher start (ACTION_MAIN) or a
        // VIEW intent without data leaves it empty.
        Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                Uri data = intent.getData();
                if (data != null) {
                    Log.d(TAG, "uri =  " + data.toString());
                    uri = data.toString();
                }
            }
        }

        Log.d(TAG, "intent gotten");

        // Logged with the app name as tag, e.g. "Version: 1.2(34)" for version string 1.2 and
        // version code 34.
        String appInfo = "Version: " + ApplicationInfo.getAppVersionString() + "(" + ApplicationInfo.getAppVersionCode() + ")";
        Log.i(ApplicationInfo.getAppNameString(), appInfo);

        //To initialize Splash screen.
        new SplashVideoView(this);

        //To initialize Local notifications.
        new LocalNotification(this);
        LocalNotification.getInstance(false).initialize();

        // Set orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    }

    // Must be call from the main thread
    public void addViewToMainLayout(View view) {
        // The view fills the layout and is added above the existing children; any exception, such
        // as adding a view that already has a parent, is logged and swallowed.
        try {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            mFrameLayout.addView(view, rl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each module gets setUnregister(false) and then shutdown, with failures logged per module;
     * afterwards both maps are null, so no map-using method may be called on this instance again.
     */
    @Override
    public void finalize() {
        Log.d(TAG, "finalize");

        // Finalizing device information.
        DeviceInfo.getInstance().finalize(this);

        Iterator<ExtensionsModule> iter = mModulesMap.values().iterator();
        while (iter.hasNext()) {
            ExtensionsModule module = iter.next();
            if (null != module) {
                try {
                    module.setUnregister(false);
                    module.shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mResourceMap.clear();
        mResourceMap = null;

        mModulesMap.clear();
        mModulesMap = null;
    }

    /**
     * Returns the id stored by setResource, or null for an unknown or removed key; callers must
     * null-check before unboxing to int.
     */
    public Integer getResource(String key) {
        Integer resourceId = null;
        if (mResourceMap.containsKey(key)) {
            resourceId = mResourceMap.get(key);
        }
        return resourceId;
    }

    /**
     * Immersive sticky full screen on KitKat and later: both bars are hidden, reappear only
     * briefly on a swipe, and content is laid out as if they were absent so it does not shift;
     * older versions are left unchanged.
     */
    @SuppressLint("NewApi")
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    // Must be call from the main thread.
    public void removeViewFromMainLayout(View view) {
        // Removing a view that is not a child leaves the layout as it is; any exception is logged.
        try {
            mFrameLayout.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for UnsatisfiedLinkError, e.g. when lib<name>.so cannot be found; any
     * other throwable from loadLibrary reaches the caller.
     */
    public boolean loadLib(String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.i(TAG, "Can't load library: " + libName);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The Facebook plugin sees every result first and outside any try, so an exception there skips
     * the module loop; otherwise each module then gets the same result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PluginFacebook.getInstance().onActivityResult(requestCode, resultCode, data);

        // Registered modules onActivityResult event.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (null != module) {
                try {
                    module.onActivityResult(requestCode, resultCode, data);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * cancel(true) interrupts the monitor thread, whose sleep then throws and ends the loop.
     * Modules receive no event here; shutdown is called on them only in finalize.
     */
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (mMemoryMonitor != null) {
            mMemoryMonitor.cancel(true);
        }
        // From here sharedInstance returns null until the next onCreate.
        mInstance = null;
    }

    /**
     * The first module, in HashMap order, that returns true consumes the key; a module that throws
     * is logged and counts as not consuming. Unconsumed keys go to the GL view, then to the
     * default activity handling.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Registered modules onKeyDown.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (null != module) {
                try {
                    if (module.onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (mGLView != null) {
            if (mGLView.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the modules see the new intent; the uri field keeps the value read at creation.
     */
    protected  void  onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Registered modules onNewIntent event.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (null != module) {
                try {
                    module.onNewIntent(intent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * GL rendering is paused before the modules hear of the pause.
     */
    protected void onPause() {
        super.onPause();

        pauseGLView(false);

        // Registered modules onPause event.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (null != module) {
                try {
                    module.onPause();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the storage request code is passed to NativeHelper; results for any other code are
     * ignored here.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case NativeHelper.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                NativeHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    protected void onRestart() {
        super.onRestart();

        Log.d(TAG, "onRestart");
    }

    /**
     * GL rendering resumes first, then the bars are re-hidden, then modules get onResume;
     * resumeMainActivity re-enters this whole sequence.
     */
    protected void onResume() {
        super.onResume();

        resumeGLView(false);

        // For hiding the system UI when alt+tabbing in the emulator.
        hideSystemUi();

        // Registered modules onResume event.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (null != module) {
                try {
                    module.onResume();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The parent saves first, then all modules write into the same Bundle; a key written by two
     * modules keeps the value of whichever comes later in HashMap order.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Registered modules onSaveInstanceState event.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (null != module) {
                try {
                    module.onSaveInstanceState(outState);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The bars are re-hidden before any module's onStart runs.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Hiding the system UI when switching activities.
        hideSystemUi();

        Log.d(TAG, "onStart");
        // Registered modules onStart event.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (null != module) {
                try {
                    module.onStart();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The parent stops first, then each module in map order; unlike onStart, the system UI is left
     * as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Registered modules onStop event.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (null != module) {
                try {
                    module.onStop();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only on gaining focus: re-hides the bars and keeps the screen on; losing focus does not
     * clear the keep-screen-on flag.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();

            // Keep screen on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onVideoPlaybackEnd() {
    }

    /**
     * Pauses the GL surface if it exists; exceptions are logged and swallowed so the lifecycle
     * dispatch that calls it continues.
     */
    public void pauseGLView(boolean pauseGlThread) {
        if (null != mGLView) {
            try {
                mGLView.onPause();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The GL surface runs the runnable on its render thread; before mGLView is set the runnable is
     * dropped without running.
     */
    public void queueEvent(Runnable runnable) {
        if (null != mGLView) {
            mGLView.queueEvent(runnable);
        }
    }

    /**
     * If id is free the module is added; if id is taken, the old module is replaced only when its
     * getUnregister() is true, otherwise the call returns false and the old one stays. E.g.
     * registering id "x" twice: the first returns true, the second returns false unless the first
     * was given setUnregister(true).
     */
    public boolean registerModule(String id, ExtensionsModule module) {
        boolean retVal = false;
        if (mModulesMap.containsKey(id)) {
            if (mModulesMap.get(id).getUnregister()) {
                // unregisterModule drops the old entry without calling its shutdown.
                unregisterModule(id);
                retVal = true;
            }
        }
        else {
            retVal = true;
        }

        if (retVal) {
            mModulesMap.put(id, module);
        }

        return retVal;
    }

    /**
     * Installs a listener that re-hides the bars two seconds after they become visible; it does
     * nothing below KitKat.
     */
    @SuppressLint("NewApi")
    protected void registerSystemUiAutoHide() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    // Fires when neither FULLSCREEN nor IMMERSIVE is set:
                                    // visibility 0 after a swipe schedules a hide, while a value
                                    // containing FULLSCREEN schedules nothing.
                                    if ((visibility & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE)) == 0) {
                                        // hide the SystemUi again once it appears
                                        Handler handler = new Handler();
                                        Runnable r = new Runnable() {
                                            public void run() {
                                                hideSystemUi();
                                            }
                                        };

                                        // The Handler is bound to the thread running the listener,
                                        // the UI thread, so hideSystemUi runs there; each
                                        // qualifying change posts its own delayed hide.
                                        handler.postDelayed(r, 2000); //delay millis
                                    }
                                }
                            });
        }
    }

    /**
     * Removing a key lets a later setResource store a new id, since setResource never overwrites.
     */
    public void removeResource(String key) {
        if (mResourceMap.containsKey(key)) {
            mResourceMap.remove(key);
        }
    }

    /**
     * Resumes the GL surface if it exists, logging and swallowing any exception.
     */
    public void resumeGLView(boolean resumeGlThread) {
        if (null != mGLView) {
            try {
                mGLView.onResume();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls onResume directly, so super.onResume, the GL resume, the bar hiding and every module's
     * onResume all run again.
     */
    public void resumeMainActivity() {
        onResume();
    }

    /**
     * With the frame layout present, every child is toggled, including the memory overlay and
     * views added through addViewToMainLayout; only without the layout is mGLView toggled alone.
     * INVISIBLE keeps the layout space.
     */
    public void setGlViewVisible(boolean visible) {
        try {
            if (null != mFrameLayout) {
                for (int i=0; i < mFrameLayout.getChildCount(); ++i) {
                    final View child = mFrameLayout.getChildAt(i);
                    child.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
            else {
                if (null != mGLView) {
                    mGLView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First write wins: APP_ICON set to id A and then to id B stays A, unless removeResource runs
     * in between.
     */
    public void setResource(String key, Integer resourceId) {
        if (!mResourceMap.containsKey(key)) {
            mResourceMap.put(key, resourceId);
        }
    }

    /**
     * Clears the hide flags but keeps the LAYOUT ones, so the bars reappear over the content
     * without the layout resizing.
     */
    @SuppressLint("NewApi")
    public void showSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Returns true whenever id was present, even with a null value; the module leaves dispatch but
     * is not shut down.
     */
    public boolean unregisterModule(String id) {
        boolean retVal = false;
        if (mModulesMap.containsKey(id)) {
            mModulesMap.remove(id);
            retVal = true;
        }

        return retVal;
    }

    public static ExtensionsManager sharedInstance() {
        return mInstance;
    }

    /**
     * Loops once a second until the thread is interrupted, as onDestroy's cancel does;
     * onPostExecute does nothing.
     */
    private class MemoryMonitorTask extends AsyncTask<Void, Void, String> {

        public MemoryMonitorTask() {

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                while (true) {
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.getMemoryInfo(mi);
                    // availMem is in bytes; dividing by 1048576 (2^20) gives whole megabytes,
                    // truncated: 1,610,612,736 bytes gives 1536.
                    final long availableMegs = mi.availMem / 1048576L;
                    Log.d("mem_man", String.valueOf(availableMegs));

                    // The TextView may be touched only on the UI thread, and it can still be null
                    // because this task starts before the overlay is created.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAvailableMemory != null) {
                                mAvailableMemory.setText(String.valueOf(availableMegs));
                            }
                        }
                    });

                    // An interrupt that lands during the other steps leaves the interrupt flag
                    // set, so this sleep throws at once and the loop still ends.
                    Thread.sleep(1000);

                }
            }
            catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String feed) {

        }

    }
}
