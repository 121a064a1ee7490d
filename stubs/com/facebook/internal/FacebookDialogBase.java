/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): the hand-off
 * that the log-in and the dialogs share. show starts an activity for result with the content as
 * extras; its answer comes back through CallbackManager: an "error" extra gives onError, RESULT_OK
 * builds the result from the answer's extras, anything else gives onCancel. canShow is true where
 * the device has an activity for the hand-off.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    public static final String EXTRA_ERROR = "error";

    public interface ResultBuilder<RESULT> {
        RESULT build(Bundle extras);
    }

    private final Activity mActivity;
    private final String mAction;
    private final int mRequestCode;

    protected FacebookDialogBase(Activity activity, String action, int requestCode) {
        mActivity = activity;
        mAction = action;
        mRequestCode = requestCode;
    }

    protected abstract Bundle toExtras(CONTENT content);

    protected abstract RESULT toResult(Bundle extras);

    public static <RESULT> void register(CallbackManager callbackManager, int requestCode,
                                         final FacebookCallback<RESULT> callback, final ResultBuilder<RESULT> builder) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                Bundle extras = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
                String error = extras.getString(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(builder.build(extras));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public static boolean canHandOff(Context context, String action) {
        return context != null && context.getPackageManager().resolveActivity(new Intent(action), 0) != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        register(callbackManager, mRequestCode, callback, new ResultBuilder<RESULT>() {
            @Override
            public RESULT build(Bundle extras) {
                return toResult(extras);
            }
        });
    }

    protected boolean canShowHandOff() {
        return canHandOff(mActivity, mAction);
    }

    public void show(CONTENT content) {
        mActivity.startActivityForResult(new Intent(mAction).putExtras(toExtras(content)), mRequestCode);
    }
}
