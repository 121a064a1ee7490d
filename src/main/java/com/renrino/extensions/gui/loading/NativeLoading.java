/*
 * Shows and hides one progress dialog over the ExtensionsManager activity, and callers on any
 * thread post the work to that activity's UI thread. The message defaults to a fixed English
 * string unless the resource map supplies APP_LOADING text. Back on the dialog dismisses and
 * clears it through DismissingLoadingDialog, which makes a later hide a no-op.
 */
package com.renrino.extensions.gui.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

import com.renrino.extensions.ExtensionsManager;
import com.renrino.extensions.ExtensionsResourceMap;

/**
 * Keeps at most one loading dialog. mLoadDlg is read, assigned and cleared only on the UI thread,
 * so show and hide take effect in the order they were called.
 */
public class NativeLoading
{
    private static LoadingDialog mLoadDlg;


    public static void showProgressDialog()
    {
        String message = "Loading...";

        ExtensionsManager e = ExtensionsManager.sharedInstance();

        if(e != null)
        {
            // A null id means the map has no APP_LOADING entry, so the fixed text stays.
            Integer msgResourceId = e.getResource(ExtensionsResourceMap.APP_LOADING);
            if(msgResourceId != null)
                message = e.getText(msgResourceId).toString();
        }

        showProgressDialog(message);
    }

    @SuppressWarnings("deprecation")
    public static void showProgressDialog(final String  message)
    {
        Activity a = ExtensionsManager.sharedInstance();
        // With no current activity the request is dropped, not queued.
        if(a != null)
        {
            a.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ExtensionsManager e = ExtensionsManager.sharedInstance();
                    // A dialog that is already showing makes this call a no-op, so repeated shows
                    // keep the first message.
                    if(e != null && mLoadDlg == null)
                    {
                        // A null start dialog makes LoadingDialog's own Back branch do nothing;
                        // Back is handled by the override below.
                        mLoadDlg = new DismissingLoadingDialog(e, null);
                        mLoadDlg.setCancelable(false);
                        // Android requires window features to be set before the content, which
                        // show sets up, so this must come before show.
                        mLoadDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        if(message != null)
                            mLoadDlg.setMessage(message);

                        try
                        {
                            mLoadDlg.show();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            // show can throw if the activity's window is gone; clearing the field
                            // lets a later call try again.
                            mLoadDlg = null;
                        }
                    }
                }
            });
        }
    }

    public static void hideProgressDialog()
    {
        Activity a = ExtensionsManager.sharedInstance();
        if(a != null)
        {
            a.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Null when no show came first, or when Back in DismissingLoadingDialog has
                    // already dismissed and cleared it.
                    if (mLoadDlg != null)
                    {
                        mLoadDlg.dismiss();
                        mLoadDlg = null;
                    }
                }
            });
        }
    }

    private static class DismissingLoadingDialog extends LoadingDialog
    {
        DismissingLoadingDialog(Context context, Dialog startDialog)
        {
            super(context, startDialog);
        }

        @SuppressWarnings("deprecation")
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                if (mLoadDlg != null)
                {
                    mLoadDlg.dismiss();
                    mLoadDlg = null;
                }
            }
            // super consumes the key, so the dialog's default Back handling never runs.
            return super.onKeyDown(keyCode,event);
        }
    }
}
