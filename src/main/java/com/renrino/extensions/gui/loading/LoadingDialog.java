/*
 * Progress dialog that consumes every key and touch event. Back cancels the dialog passed in at
 * construction once, then drops that reference so later Back presses are only swallowed.
 */
package com.renrino.extensions.gui.loading;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class LoadingDialog extends ProgressDialog
{
    private Dialog mStartDialog;

    public LoadingDialog(Context context, Dialog startDialog)
    {
        super(context);
        mStartDialog = startDialog;
    }
    
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK && mStartDialog != null)
        {
            mStartDialog.cancel();
            mStartDialog = null;
        }
        
        return true;
    }
    
    public boolean onTouchEvent (MotionEvent event)
    {
        return true;
    }
}
