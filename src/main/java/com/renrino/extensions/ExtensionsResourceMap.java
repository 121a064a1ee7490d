package com.renrino.extensions;

/**
 * Key names for ExtensionsManager's resource map. Each string value is the actual map key, so
 * every value must stay distinct: two constants with the same value would share one entry, and
 * setResource would keep only the first id stored for it. Changing a value also changes which
 * entry an existing caller reads.
 */
public class ExtensionsResourceMap {
    /**
     * Main App resources.
     */
    // The App Icon
    public static final String APP_ICON = "AppIcon";
    // The App Display Name
    public static final String APP_NAME = "AppName";
    // The App Theme : No Title
    public static final String APP_NOTITLE_STYLE = "AppNoTitleStyle";
    // The App loading message.
    public static final String APP_LOADING = "AppLoading";
    // The App TextView Layout Id.
    public static final String TEXTVIEW_LAYOUT = "TextViewLayout";
    // The App TextView Id.
    public static final String TEXTVIEW_ID = "TextViewId";
    // The App Accept Button Id.
    public static final String TEXTVIEW_ACCEPT_BTN_ID = "TextViewAcceptBtnId";
    // The Accept Button Txt.
    public static final String ACCEPT_TEXT = "AcceptTxt";

    /**
     * Facebook resources.
     */
    // The Facebook logout button Icon.
    public static final String FB_LOGOUT_BTN_ICON = "FBLogoutBtnIcon";
    // The Facebook login button Icon.
    public static final String FB_LOGIN_BTN_ICON = "FBLoginBtnIcon";
    // Facebook unsucessful request: server returned an error.
    public static final String FB_ERROR_REQUEST_FAILED_MESS = "FBReqFail";
    // Facebook login canceled.
    public static final String FB_ACTION_CANCELED_MESS = "FBActCanceled";
    // Facebook login authentication error.
    public static final String FB_AUTH_ERROR_MESS = "FBAuthErr";
    // Generic Facebook error in receiving the Facebook login token.
    public static final String FB_ERROR_TOKEN_RECV_MESS = "FBErrTokenRecv";
    /**
     * Other resources.
     */
    // Application generic error message.
    public static final String APP_ERROR_MESS = "AppError";
    // Application requires Internet access message.
    public static final String APP_REQ_INTERNET_MESS = "AppInetReq";
    // Close button icon.
    public static final String CLOSE_BTN_ICON = "CloseBtnIcon";
    // Splash video resource.
    public static final String SPLASH_VIDEO = "SplashVideo";
}
