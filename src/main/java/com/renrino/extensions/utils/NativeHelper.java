/*
 * Static bridge between native game code and Android. Native code builds an alert in steps:
 * nativeCreateAlert, then any nativeAddAlertButton calls, then nativeShowAlert, with
 * nativeCancelAlert resetting everything. Button presses go back through queueEvent to
 * nativeAlertBtnClicked with the button's index. Other methods save a raw pixel buffer to the
 * gallery behind a write-storage permission check, copy or share text, open a text window, switch
 * the GL render mode for pause and resume, and set window brightness. The alert fields are shared
 * static state, so only one alert can be built at a time.
 */
package com.renrino.extensions.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrino.extensions.ExtensionsManager;
import com.renrino.extensions.gui.loading.NativeLoading;
import com.renrino.extensions.gui.textview.TextViewWindow;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeHelper
{
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
	 * must agree or the result is ignored.
	 */
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 128946;

	/**
	 * SharedPreferences key set to true after the first denial; a later denial with no rationale
	 * due then opens the app's settings screen.
	 */
	public static final String IS_WRITE_EXTERNAL_STORAGE_REQUEST_DECLINED = "IS_WRITE_EXTERNAL_STORAGE_REQUEST_DECLINED";

	/**
	 * Request code of the PendingIntent that reports the chooser pick to ShareCallbacksReceiver;
	 * with FLAG_UPDATE_CURRENT every share reuses the same PendingIntent.
	 */
	private static final int SHARE_CALLBACK_REQUEST_CODE = 723412;

	private static String mAlertTitle = "";
	/**
	 * The message is read again by nativeShowAlert when the alert has no buttons and becomes the
	 * progress dialog text.
	 */
	private static String mAlertMessage = "";
	/**
	 * Buttons added to the current alert. Zero means nativeShowAlert shows a progress dialog
	 * instead, and nativeCancelAlert then hides that progress dialog.
	 */
	private static int mBtnCnt = 0;

	/**
	 * Lets pause and resume act only when the state actually changes.
	 */
	private static boolean mPaused = false;

	/**
	 * Builder filled by nativeCreateAlert and nativeAddAlertButton; nativeShowAlert creates the
	 * dialog from it, and nativeCancelAlert clears both.
	 */
	private static AlertDialog.Builder mAlertDialogBuilder = null;
	private static AlertDialog mAlertDialog = null;

	/**
	 * Set by saveImageToGallery from shouldShowRequestPermissionRationale;
	 * onRequestPermissionsResult opens settings only when it is false.
	 */
	private static boolean m_bIsNeedRational = false;

	/**
	 * Implemented in native code; index 0, 1 or 2 stands for the positive, negative and neutral
	 * buttons.
	 */
	static native void nativeAlertBtnClicked(int index);

	static native void nativeTextViewBtnClicked();

	
	//Alert button click listeners
	private static DialogInterface.OnClickListener mBtnPosClickListener =
    		new DialogInterface.OnClickListener() 
    	{
    		// Dismisses first, then posts the native call through the activity's queueEvent
    		// instead of calling native code directly from the UI thread; reports index 0.
    		public void onClick(DialogInterface dialog, int which)
    		{
    			dialog.dismiss();
    			final ExtensionsManager activity = ExtensionsManager.sharedInstance();
    			if (activity != null)
    			{
    				activity.queueEvent(new Runnable()
    				{
    	    			@Override
    	    			public void run()
    	    			{
    	    				NativeHelper.nativeAlertBtnClicked(0);
    	    			}
    	    		});
    			}
    		}
    	};
    
    /**
     * Same as the positive listener but reports index 1.
     */
    private static DialogInterface.OnClickListener mBtnNegClickListener =
    		new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			dialog.dismiss();
    			final ExtensionsManager activity = ExtensionsManager.sharedInstance();
    			if (activity != null)
    			{
    				activity.queueEvent(new Runnable()
    				{
    	    			@Override
    	    			public void run()
    	    			{
    	    				NativeHelper.nativeAlertBtnClicked(1);
    	    			}
    	    		});
    			}
    		}
    	};
    	
    	/**
    	 * Same pattern, reporting index 2.
    	 */
    	private static DialogInterface.OnClickListener mBtnNeuClickListener =
        		new DialogInterface.OnClickListener() 
        	{
        		public void onClick(DialogInterface dialog, int which)
        		{
        			dialog.dismiss();
        			final ExtensionsManager activity = ExtensionsManager.sharedInstance();
        			if (activity != null)
        			{
        				activity.queueEvent(new Runnable()
        				{
        	    			@Override
        	    			public void run()
        	    			{
        	    				NativeHelper.nativeAlertBtnClicked(2);
        	    			}
        	    		});
        			}
        		}
        	};

    /**
     * Builds the Bitmap on the calling thread from ARGB_8888 pixels at 4 bytes each, so nLen
     * should cover width*height*4 bytes (a 2x2 image needs 16). The MediaStore insert happens
     * later on the UI thread.
     */
    private static void _saveImageToGallery(String title, int width, int height, byte[] pixels, int nLen)
    {
    	final ExtensionsManager activity = ExtensionsManager.sharedInstance();
    	if (activity == null)
    	{
    		return;
    	}

		// Each Runnable saves the image and title of its own call, so a second call before it
		// runs loses neither.
		final Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		ByteBuffer byteBuffer = ByteBuffer.wrap(pixels, 0, nLen);
		byteBuffer.order(ByteOrder.nativeOrder());
		photo.copyPixelsFromBuffer(byteBuffer);

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final Context context = ExtensionsManager.sharedInstance();
				if (context != null)
				{
					try
					{
						// Creates DCIM/Camera under external storage if it is missing, before the
						// image is inserted.
						File fileSdRoot = Environment.getExternalStorageDirectory();
						if (fileSdRoot != null)
						{
							File fileDcim = new File(fileSdRoot, "DCIM/Camera");
							if (!fileDcim.exists())
							{
								fileDcim.mkdirs();
							}
						}

						String description = "Mirror Of Albion for Android";
						// insertImage stores the bitmap with the given title and a fixed
						// description and returns the new content URL as a string.
						String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), photo, title, description);
						Uri uri = Uri.parse(url);
					}
					catch (Exception ex)
					{
						// Any failure is only logged; the caller is never told the save failed.
						Log.d("native helper", ex.getMessage());
					}
				}
			}
		});
    }

    /**
     * Shows the home screen, calls finalize and finish on the activity, then ends the process with
     * killProcess and System.exit. Nothing after this call should be expected to run.
     */
    public static void closeApplication()
    {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ExtensionsManager.sharedInstance().startActivity(i);
		ExtensionsManager.sharedInstance().finalize();
		ExtensionsManager.sharedInstance().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
    }

    /**
     * Runs on the UI thread. It picks the old text clipboard or the ClipData clipboard by SDK
     * level, then toasts, e.g. "Link copied!" for the label "Link".
     */
    public static void copyToClipboard(final String label, final String text)
	{
    	final ExtensionsManager activity = ExtensionsManager.sharedInstance();
    	if (activity == null)
    	{
    		return;
    	}

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Context context = ExtensionsManager.sharedInstance();
				if (context != null)
				{
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(text);
					}
					else
					{
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				    clipboard.setPrimaryClip(android.content.ClipData.newPlainText(label, text));
					}
					Toast.makeText(context, label + " copied!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Random version 4 UUID in 36-character string form, new on every call.
	 */
	public static String getUUID()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * False when the activity is gone; otherwise AudioManager reports whether any music is
	 * playing, including from another app.
	 */
	public static boolean isExternalMusicActive()
	{
		boolean active = false;
		Context context = ExtensionsManager.sharedInstance();
		if (context != null)
		{
			AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			active = am.isMusicActive();
		}
		return active;
	}

	/**
	 * Uses mBtnCnt as the slot: 0 is positive, 1 negative, 2 neutral. If nativeCreateAlert already
	 * added a button, the first call here fills the negative slot. Calls at count 3 or more set
	 * nothing but still increment and return their index. An empty title returns -1 without
	 * counting. The builder must already exist, so nativeCreateAlert comes first.
	 */
	public static int nativeAddAlertButton(String title)
	{
		if (!title.isEmpty())
		{
			switch (mBtnCnt)
			{
				case 0:
				{
					mAlertDialogBuilder.setPositiveButton(title, mBtnPosClickListener);
					break;
				}
				
				case 1:
				{
					mAlertDialogBuilder.setNegativeButton(title, mBtnNegClickListener);
					break;
				}
				
				case 2:
				{
					mAlertDialogBuilder.setNeutralButton(title, mBtnNeuClickListener);
					break;
				}
				
				default:
				{
					break;
				}
			}
			mBtnCnt++;
			return (mBtnCnt -1);
		}
		return -1;
	}

	/**
	 * Resets all alert state so the next nativeCreateAlert starts at slot 0. When there are no
	 * buttons, the visible dialog was the progress dialog, so that one is hidden.
	 */
	public static void nativeCancelAlert()
	{
		Log.d("nativeCancelAlert", "nativeCancelAlert started");
		
		if (mBtnCnt == 0)
		{
			NativeLoading.hideProgressDialog();
		}
		mAlertTitle = "";
		mAlertMessage = "";
		mBtnCnt = 0;
		mAlertDialogBuilder = null;
		
		if (mAlertDialog != null)
		{
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
		}
		
		Log.d("nativeCancelAlert", "nativeCancelAlert finished");
	}
	
	/**
	 * Stores title and message and creates a builder. A non-empty btnTitle becomes the positive
	 * button and counts toward mBtnCnt. mBtnCnt is not reset here, so nativeCancelAlert has to run
	 * between alerts.
	 */
	public static void nativeCreateAlert(String title, String message, String btnTitle)
	{
		mAlertTitle = title;
		mAlertMessage = message;
		final ExtensionsManager activity = ExtensionsManager.sharedInstance();
		if (activity != null)
		{
    		try
    		{
        		mAlertDialogBuilder = new AlertDialog.Builder(activity);
                mAlertDialogBuilder.setTitle(title);
                mAlertDialogBuilder.setMessage(message);
                
            	// Not cancelable, so the back key and outside touches don't close it; only a
            	// button does.
            	mAlertDialogBuilder.setCancelable(false);

            	if (!btnTitle.isEmpty())
            	{
                	mAlertDialogBuilder.setPositiveButton(btnTitle, mBtnPosClickListener);
                	mBtnCnt++;
            	}
    		}
    		catch (Exception ex)
    		{
    		}
		}
	}

	/**
	 * With zero buttons this shows a progress dialog with the stored message, or the default one
	 * if the message is null or empty. Otherwise the dialog is created from the builder on the UI
	 * thread and kept in mAlertDialog so nativeCancelAlert can dismiss it.
	 */
	public static void nativeShowAlert()
	{
		if (mBtnCnt == 0)
		{
			if (mAlertMessage != null && !mAlertMessage.isEmpty())
			{
				NativeLoading.showProgressDialog(mAlertMessage);
			}
			else
			{
				NativeLoading.showProgressDialog();
			}
		}
		else
		{
			final ExtensionsManager activity = ExtensionsManager.sharedInstance();
			if (activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						final ExtensionsManager activity = ExtensionsManager.sharedInstance();
						if (activity != null)
						{
							try
							{
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
							}
							catch (Exception e)
							{
								// Exceptions from create or show, e.g. a null builder after
								// nativeCancelAlert, are only printed.
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Handles only the write-storage code. On a denial, the first time it only records the decline
	 * in preferences. On a later denial with no rationale due, it opens the app's settings page. A
	 * grant does nothing here; the image is saved only when saveImageToGallery is called again.
	 */
	public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		final ExtensionsManager activity = ExtensionsManager.sharedInstance();
		if (activity == null)
		{
			return;
		}

		switch (requestCode)
		{
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length <= 0
						|| grantResults[0] != PackageManager.PERMISSION_GRANTED)
				{
					SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
					Boolean bIsRequestDeclined = preferences.getBoolean(IS_WRITE_EXTERNAL_STORAGE_REQUEST_DECLINED,false);

					if(m_bIsNeedRational == false && bIsRequestDeclined)
					{
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
						intent.setData(uri);
						activity.startActivity(intent);
					}

					if (bIsRequestDeclined == false) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean(IS_WRITE_EXTERNAL_STORAGE_REQUEST_DECLINED, true);
						// commit writes synchronously, so the flag is stored before returning.
						editor.commit();
					}

				}
				break;
			}
		}
	}

	/**
	 * Hands a text-view button press to native code through queueEvent, like the alert listeners.
	 */
	public static void onTextViewBtnClicked()
	{
		final ExtensionsManager activity = ExtensionsManager.sharedInstance();
		if (activity != null)
		{
			activity.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					NativeHelper.nativeTextViewBtnClicked();
				}
			});
		}
	}

	/**
	 * Creates and shows the text window on the UI thread, where views must be built.
	 */
	public static void openFileInTextView(final String title, final String fileName)
	{
		final ExtensionsManager activity = ExtensionsManager.sharedInstance();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					new TextViewWindow(ExtensionsManager.sharedInstance(), fileName, title).show();
				}
			});
		}
	}

	/**
	 * RENDERMODE_WHEN_DIRTY stops continuous frame drawing. mPaused is set even when the activity
	 * or view is missing, so a later resume still restores continuous mode.
	 */
	public static void pauseApplication()
	{
		if (mPaused)
		{
			return;
		}

        Cocos2dxActivity activity = ExtensionsManager.sharedInstance();
        if (activity != null)
        {
            GLSurfaceView surfaceView = activity.getGLSurfaceView();
            if (surfaceView != null)
            {
                surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        }
        mPaused = true;
	}

	/**
	 * Acts only after a pause: restores continuous rendering and clears the flag.
	 */
	public static void resumeApplication()
	{
		if (!mPaused)
		{
			return;
		}
		Cocos2dxActivity activity = ExtensionsManager.sharedInstance();
		if (activity != null)
		{
			GLSurfaceView surfaceView = activity.getGLSurfaceView();
			if (surfaceView != null)
			{
                surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
		}
		mPaused = false;
	}

    /**
     * Saves immediately only when ContextCompat.checkSelfPermission returns PERMISSION_GRANTED. Otherwise permission is
     * requested and this image is not saved; the caller must call again after a grant.
     */
    public static void saveImageToGallery(final String title, final int width, final int height, final byte[] pixels, final int len)
    {
    	final ExtensionsManager activity = ExtensionsManager.sharedInstance();
    	if (activity == null)
    	{
    		return;
    	}
    	if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    	{
    		 _saveImageToGallery(title, width, height, pixels, len);
    	}
    	else if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			ActivityCompat.requestPermissions(
					activity,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			m_bIsNeedRational = true;
		}
		else
		{
			ActivityCompat.requestPermissions(
					activity,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			m_bIsNeedRational = false;

		}
    }

    /**
     * Values outside 0 to 1 are ignored; 0.5 sets half brightness for this window only. The window
     * is fetched now and changed on the UI thread.
     */
    public static void setDisplayBrightness(final float brightness)
    {
        if (brightness < 0.f || brightness > 1.f)
        {
            return;
        }

        final ExtensionsManager activity = ExtensionsManager.sharedInstance();
        if (activity != null)
        {
            final Window win = activity.getWindow();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (win != null)
                    {
                        WindowManager.LayoutParams params = win.getAttributes();
                        params.screenBrightness = brightness;
                        win.setAttributes(params);
                    }
                }
            });
        }
    }

	/**
	 * Sends the text wrapped in newlines, with a fixed subject, through a chooser. The
	 * PendingIntent's sender makes the system broadcast to ShareCallbacksReceiver when the user
	 * picks a target.
	 */
	public static void share(final String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Bingo Battle");
		intent.putExtra(Intent.EXTRA_TEXT, '\n' + text + '\n');

		final ExtensionsManager activity = ExtensionsManager.sharedInstance();
		final Intent callback = new Intent(activity, ShareCallbacksReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, SHARE_CALLBACK_REQUEST_CODE, callback, PendingIntent.FLAG_UPDATE_CURRENT);
		activity.startActivity(Intent.createChooser(intent, null, pendingIntent.getIntentSender()));
	}
}
