/*
 * Stand-in for the Facebook SDK (a sign-in and social service that has no server here): the share
 * dialog, a hand-off to the share screen (see FacebookDialogBase). An OK answer's "post_id" is the
 * result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public static final String ACTION = "com.facebook.intent.SHARE";
    public static final int REQUEST_CODE = 0xFB01;

    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    public ShareDialog(Activity activity) {
        super(activity, ACTION, REQUEST_CODE);
    }

    public boolean canShow(ShareContent content, Mode mode) {
        return canShowHandOff();
    }

    @Override
    protected Bundle toExtras(ShareContent content) {
        Bundle extras = new Bundle();
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            extras.putString("link", link.getContentUrl() != null ? link.getContentUrl().toString() : null);
            extras.putString("title", link.getContentTitle());
            extras.putString("description", link.getContentDescription());
        } else if (content instanceof SharePhotoContent) {
            extras.putInt("photo_count", ((SharePhotoContent) content).getPhotos().size());
        }
        return extras;
    }

    @Override
    protected Sharer.Result toResult(Bundle extras) {
        return new Sharer.Result(extras.getString("post_id"));
    }
}
