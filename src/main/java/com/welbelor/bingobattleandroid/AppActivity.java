package com.welbelor.bingobattleandroid;

import android.os.Bundle;

import com.renrino.extensions.ExtensionsManager;
import com.renrino.extensions.ExtensionsResourceMap;

public class AppActivity extends ExtensionsManager {
    /**
     * setResource keeps the first id stored for a key, so calling this again leaves earlier
     * entries unchanged.
     */
    protected void registerResources() {
        /**
         * Main App resources.
         */
        // The App Icon
        super.setResource(ExtensionsResourceMap.APP_ICON, R.mipmap.icon);
        // The App Display Name
        super.setResource(ExtensionsResourceMap.APP_NAME, R.string.app_name);
        // The App No Title Theme Id
        super.setResource(ExtensionsResourceMap.APP_NOTITLE_STYLE, R.style.AppcompatTranslucentNoTitle);
        // The App loading message.
        super.setResource(ExtensionsResourceMap.APP_LOADING, R.string.app_loading_text);
        // The App TextView Layout Id.
        super.setResource(ExtensionsResourceMap.TEXTVIEW_LAYOUT, R.layout.text_view);
        // The App TextView Id.
        super.setResource(ExtensionsResourceMap.TEXTVIEW_ID, R.id.textView);
        // The Accept Button Id.
        super.setResource(ExtensionsResourceMap.TEXTVIEW_ACCEPT_BTN_ID, R.id.acceptBtn);
        // The Accept Button Txt.
        super.setResource(ExtensionsResourceMap.ACCEPT_TEXT, R.string.accept_text);
        // The Splash video.
        super.setResource(ExtensionsResourceMap.SPLASH_VIDEO, R.raw.splash_video);
    }

    protected  void onCreate(Bundle savedInstanceState){
        // Set before super.onCreate so the setting is already in place while the base activity
        // starts.
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // Only the task root registers these resources. Module onCreate calls in the base onCreate
        // have already run by now, so they cannot see these ids yet.
        if (!isTaskRoot()) {
            return;
        }

        registerResources();
    }
}
