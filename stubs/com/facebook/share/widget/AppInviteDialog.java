/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): the app
 * invite dialog, a hand-off to the invite screen (see FacebookDialogBase); it can be shown only
 * where the device has an activity for it.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public static final String ACTION = "com.facebook.intent.APP_INVITE";
    public static final int REQUEST_CODE = 0xFB03;

    public AppInviteDialog(Activity activity) {
        super(activity, ACTION, REQUEST_CODE);
    }

    public static boolean canShow() {
        return canHandOff(FacebookSdk.getApplicationContext(), ACTION);
    }

    @Override
    protected Bundle toExtras(AppInviteContent content) {
        Bundle extras = new Bundle();
        extras.putString("applink_url", content.getApplinkUrl());
        extras.putString("preview_image_url", content.getPreviewImageUrl());
        return extras;
    }

    @Override
    protected Result toResult(Bundle extras) {
        return new Result();
    }

    public static final class Result {
    }
}
