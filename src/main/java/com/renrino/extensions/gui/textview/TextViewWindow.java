/*
 * Translucent, title-less dialog that displays a text file with a single accept button. onCreate
 * inflates the layout from ExtensionsManager's resource map, reads the file in a background
 * ReadFileTask and then waits for it. onPostExecute puts the text into the view once onCreate has
 * returned. The button cancels the window and then notifies NativeHelper, and any cancel first
 * calls WebViewWindow.onUrlClose. Window flags let it appear over the lock screen and wake the
 * display.
 */
package com.renrino.extensions.gui.textview;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renrino.extensions.ExtensionsManager;
import com.renrino.extensions.ExtensionsResourceMap;
import com.renrino.extensions.gui.webview.WebViewWindow;
import com.renrino.extensions.utils.NativeHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;

public class TextViewWindow extends Dialog
{

    private String  mFile = "";
    private String  mBtnText = "";
    private Context mContext;
    private TextView mTextView = null;

    public TextViewWindow(Context context, String file, String btnText)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mFile = file;
        mBtnText = btnText;
    }


    @Override
    public void cancel()
    {
        // Every cancel path, including the accept button, passes through here, so onUrlClose fires
        // on each cancel before the dialog is dismissed.
        WebViewWindow.onUrlClose();

        super.cancel();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ExtensionsManager e = ExtensionsManager.sharedInstance();

        setContentView(e.getResource(ExtensionsResourceMap.TEXTVIEW_LAYOUT));

        mTextView  = (TextView) findViewById(e.getResource(ExtensionsResourceMap.TEXTVIEW_ID));

        ReadFileTask readTask = new ReadFileTask();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // From Honeycomb on, execute runs tasks one at a time on a shared serial queue, so the
            // thread pool keeps this read from waiting behind other tasks.
            readTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mFile);
        }else{
            readTask.execute(mFile);
        }

        Button btn = (Button) findViewById( e.getResource(ExtensionsResourceMap.TEXTVIEW_ACCEPT_BTN_ID) );

        if(btn != null)
        {
            // Null or empty button text falls back to the ACCEPT_TEXT string resource.
            if(mBtnText == null || mBtnText.isEmpty())
            {
                btn.setText(e.getResource(ExtensionsResourceMap.ACCEPT_TEXT));
            }else
            {
                btn.setText(mBtnText);
            }


            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancel comes before the NativeHelper callback, so onUrlClose has already run
                    // when that callback fires.
                    TextViewWindow.this.cancel();

                    NativeHelper.onTextViewBtnClicked();
                }
            });
        }

        Window window = getWindow();

        if (window != null)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        try
        {
            // Blocks until doInBackground finishes. onPostExecute is posted to the UI thread, so
            // it only runs after onCreate returns. Failures here are only printed.
            readTask.get();
        }catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }catch (ExecutionException e1)
        {
            e1.printStackTrace();
        }


    }

    public void show()
    {
        super.show();
    }

    private class ReadFileTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // No argument yields null, which onPostExecute ignores.
            if(params.length==0)
                return null;

            String result = null;

            try
            {
                InputStream inputStream = null;

                // A path not starting with '/' is read from the app's assets, e.g.
                // "texts/terms.txt"; one starting with '/' is read from the file system. An empty
                // path throws here and is reported by the catch below.
                if( params[0].charAt(0) != '/' )
                    inputStream = mContext.getAssets().open(params[0]);
                else
                    inputStream = new FileInputStream(params[0]);

                if ( inputStream != null )
                {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String lineStr = "";
                    StringBuilder sb = new StringBuilder();

                    while ( (lineStr = bufferedReader.readLine()) != null )
                    {
                        // Each line gets a space and a newline appended, so lines "a" and "b"
                        // become "a \nb \n".
                        sb.append(lineStr + " \n");

                        // Checked once per line; a cancelled task stops early and returns null.
                        if ( isCancelled() ) {
                            return null;
                        }
                    }

                    result = sb.toString();

                    bufferedReader.close();
                    inputStreamReader.close();
                    inputStream.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure, including a missing file, becomes the displayed text instead of
                // leaving the view blank.
                result = "Can`t read file: "+params[0] + "\n" + e.getMessage();
            }

            return result;
        }



        @Override
        protected void onPostExecute(String result)
        {
            // mTextView is null if the layout has no TEXTVIEW_ID view; a null result leaves the
            // existing text in place.
            if ( result != null && mTextView != null )
                mTextView.setText(result);
        }



        @Override
        protected void onPreExecute()
        {
        }



        @Override
        protected void onProgressUpdate(Integer... values)
        {
        }


    }
}
