/*
 * Plays a splash video from an app resource on a SurfaceView shown in place of the Cocos2d-x GL
 * view, then removes the view and tells the native side that playback has ended. playSplashVideo
 * stores the skip flag and delay, then on the UI thread hides the GL view, adds this view to the
 * main layout and calls playVideo. Playback needs both a surface from surfaceCreated and a
 * non-empty path from playVideo, and whichever comes last calls startPlayVideo, which prepares a
 * MediaPlayer asynchronously and starts it in onPrepared. Completion, errors, open failures and
 * user skips all end in notifyVideoPlaybackEnd. A nested module registered with the extensions
 * manager passes resume, pause, shutdown and key events to the static instance.
 */
package com.renrino.extensions.gui.videoscene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.renrino.extensions.ExtensionsManager;
import com.renrino.extensions.ExtensionsResourceMap;
import com.renrino.extensions.ExtensionsModule;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SplashVideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	/**
	 * Also used as the log tag.
	 */
	private final static String SPLASH_MODULE_NAME = "VideoSplashModule";
	/**
	 * Overwritten by each constructor call, so it always refers to the most recently constructed
	 * view.
	 */
	private static SplashVideoView mSplash;
	private Context mContext;

    private SurfaceHolder mSurfaceHolder = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Empty until playVideo sets it, and startPlayVideo does nothing while it is empty.
     */
    private String mVideoFile;
    /**
     * Zero until the player reports a size; zero makes setFitToFillAspectRatio return without
     * changing the layout.
     */
    private int mVideoWidth = 0, mVideoHeight = 0;
    private int mCurrentBufferPercentage; 
    /**
     * Gates skipping by the back key and by touch.
     */
    private boolean mCanSkip;
    /**
     * Milliseconds that playVideo waits before setting the path; zero or less starts at once.
     */
    private int mDelayVal;

    public static SplashVideoView getInstance() {
        return mSplash;
    }

    public SplashVideoView(Context context) {        
    	super(context);
        mSplash = this;
        mContext = context;
        mCanSkip = false;
        mDelayVal = 0;
        mVideoFile = "";
    	mSplashEx = new SplashModule();
    	ExtensionsManager sharedEx = ExtensionsManager.sharedInstance();
    	if (sharedEx != null) {
    		// Registered by name; onDestroy unregisters it under the same name.
    		sharedEx.registerModule(SPLASH_MODULE_NAME, mSplashEx);
    	}

        // The surface callbacks start playback once a surface exists and release the player when
        // it goes away.
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        getHolder().setSizeFromLayout();
        this.requestLayout();
        this.invalidate();
    }
    
    /**
     * Each hook reads the static instance, so it acts on the latest view and does nothing before
     * one is constructed.
     */
    private class SplashModule extends ExtensionsModule {

		@Override
		public void initialize() {

		}

		@Override
		public void onStart() {
			if (mSplash != null) {
			}
		}

		@Override
		public void onStop() {
			if (mSplash != null) {
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {

		}

		@Override
		public void shutdown() {
			if (mSplash != null) {
				mSplash.release();
			}
		}

		@Override
		public void onResume() {
			if (mSplash != null) {
				mSplash.start();
			}
		}

		@Override
		public void onPause() {
			if (mSplash != null) {
				mSplash.pause();
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (mSplash != null) {
				return mSplash.onKeyDown(keyCode, event);
			}
			return false;
		}
	}
    
    private ExtensionsModule mSplashEx;
    
    private MediaPlayer.OnCompletionListener mCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                	// Releasing first nulls mMediaPlayer, so the release inside
                	// removeVideoLayerView finds nothing left to free.
                	release();
                	notifyVideoPlaybackEnd();
                }
            };

    private MediaPlayer.OnErrorListener mErrorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                	Log.d(SPLASH_MODULE_NAME, "Error: " + what +","+extra);
                    // Errors end the splash the same way completion does; returning true marks the
                    // error handled, so MediaPlayer does not also call the completion listener.
                    mCompletionListener.onCompletion(mp);
                    return true;
                }
            };

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
    		new MediaPlayer.OnBufferingUpdateListener()
    	{
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mCurrentBufferPercentage = percent;
			}
    	};
 
    MediaPlayer.OnPreparedListener mPreparedListener = 
    		new MediaPlayer.OnPreparedListener()
    {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// After prepareAsync this is the only place playback starts.
			start();
		}
    };
    
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
    {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			  // Refits only in landscape, using the last size stored by onVideoSizeChanged.
			  int orientation = getResources().getConfiguration().orientation;
	            if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
	            {
	            	setFitToFillAspectRatio(mMediaPlayer, mVideoWidth, mVideoHeight);
	            }
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d("video_surf","surfaceCreated");
            mSurfaceHolder = holder;
            // The path may already be set or may arrive later; startPlayVideo returns early until
            // both the surface and the path are present.
            startPlayVideo();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            // The path stays set, so a later surfaceCreated builds a new player and plays the
            // video from the beginning.
            release();
		}
    };

    MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                	mVideoWidth = width;
                	mVideoHeight = height;
    	            setFitToFillAspectRatio(mp, width, height);
                }
            };
            
            private Point getDisplaySize(){
            	Point size = new Point();
            	// getRealSize counts areas taken by system bars, while getSize leaves them out.
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            		Display display = (( Activity) mContext).getWindowManager().getDefaultDisplay();
            		display.getRealSize(size);
            	}
            	else{
            		// Code for versions before JellyBean MR1
            		((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(size);
            	}
            	
            	return size;
            }
            
            @SuppressLint("NewApi")
			private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight)
            {
               	// Guards the divisions below and calls made before the video size is known.
               	if (mp == null || videoWidth == 0 || videoHeight == 0)
            		return;
        		// Get the dimensions of the display so we can
        		// stretch the video to fill the layout
            	Point dispSize = getDisplaySize();
        		int displayWidth = dispSize.x;
        		int displayHeight = dispSize.y;

        		// Get the SurfaceView layout parameters
        		ViewGroup.LayoutParams lp = this.getLayoutParams();
        		// The longer side of the video is matched to the display and the other side keeps
        		// the aspect ratio, with integer division truncating. For example, a 1920x1080
        		// video on a 2400x1080 display gets 2400x1350, and a 720x1280 video on 1080x2400
        		// gets 1350x2400. A square video takes the else branch.
        		if (videoWidth > videoHeight) {
        			lp.width = displayWidth;
        			lp.height = (displayWidth * videoHeight) / videoWidth;
        		} else {
        			lp.width = (displayHeight * videoWidth) / videoHeight;
        			lp.height = displayHeight;
        		}
        		// Gravity exists only on FrameLayout parameters, so other layout types keep their
        		// placement.
        		if (lp instanceof FrameLayout.LayoutParams) {
        			((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER_VERTICAL;
        		}
        		// Commit the layout parameters
        		this.setLayoutParams(lp);
            }
            
    // Impl MediaPlayerControl
    @Override
    public boolean canPause() {
    	return true;
    }
    @Override
    public boolean canSeekBackward() {
    	return true;
    }
    @Override
    public boolean canSeekForward() {
    	return true;
    }
    @Override
    public int getAudioSessionId() {
    	if (mMediaPlayer != null)
    		return mMediaPlayer.getAudioSessionId();
    	return -1;
    }
    @Override
    public int getBufferPercentage() {
    	if (mMediaPlayer != null)
    		return mCurrentBufferPercentage;
        return 0;
    }
    @Override
    public int getCurrentPosition() {
    	// Position and duration are read only while playing, so a paused player reports 0 and -1.
    	if (isPlaying()) {
            return mMediaPlayer.getCurrentPosition();
    	}    		
    	return 0;
    }
    
	public int getDelay() {
		return mDelayVal;
	}
    @Override
    public int getDuration() {
    	if (isPlaying()) {
            return mMediaPlayer.getDuration();
    	}    		
    	return -1;
    }
	public Cocos2dxGLSurfaceView getMainGLView() {
    	Cocos2dxActivity act = ExtensionsManager.sharedInstance();
    	return (act != null) ? act.getGLSurfaceView() : null;
    }
    @Override
    public boolean isPlaying() {
    	return (mMediaPlayer != null) ? mMediaPlayer.isPlaying() : false;
    }
    @Override
    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }
    /**
     * The flags are stored on the calling thread before the layout work is posted to the UI
     * thread.
     */
    public void playSplashVideo(boolean canSkip, int delay) {
    	this.setCanSkip(canSkip);
    	this.setDelay(delay);
    	Activity activity = ExtensionsManager.sharedInstance();
    	if (activity != null) {
    		activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
		    	  try {
		    		  SplashVideoView videoView = SplashVideoView.getInstance();
		    		  if (videoView != null) {
		    			  // When the resource has no id, nothing is added, the GL view stays
		    			  // visible and no end event is sent.
		    			  Integer videoId = ExtensionsManager.sharedInstance().getResource(ExtensionsResourceMap.SPLASH_VIDEO);
		    			  if (videoId != null){
		    				  ExtensionsManager.sharedInstance().setGlViewVisible(false);
		    				  ExtensionsManager.sharedInstance().addViewToMainLayout(videoView);
		                      String uriPath = "android.resource://" +
		                    		 ExtensionsManager.sharedInstance().getPackageName() + "/" + videoId;
		                      Log.d(SPLASH_MODULE_NAME, uriPath);
		                      videoView.playVideo(uriPath);
		    		  
		    			  }
		    		  }
	    		  } catch (Exception ex) {
	    			  ex.printStackTrace();
	    			  // Any failure while adding the view or starting playback ends the splash so
	    			  // the native side is still told.
	    			  notifyVideoPlaybackEnd();
	    		  }
				}
    		});
    	}    	
    }
    
	public void onDestroy() {
		if (mSplashEx != null) {
			// The flag is set by removeVideoLayerView, so the module stays registered until the
			// video view has been removed.
			if (mSplashEx.getUnregister()) {
		    	ExtensionsManager sharedEx = ExtensionsManager.sharedInstance();
		    	if (sharedEx != null) {
		    		sharedEx.unregisterModule(SPLASH_MODULE_NAME);
		    	}				
			}
		}
		mSplashEx = null;
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back skips only while playing and while skipping is allowed. Menu and home are consumed
    	// in every state, and all other keys go to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && isPlaying() && mCanSkip) {
    		stopPlayback();
    		notifyVideoPlaybackEnd();
            return true;
    	} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    public boolean onTouchEvent(MotionEvent evt) {
		// Masking drops the pointer index bits, so any first-finger down counts; the event is
		// still passed on to the default handling.
		if ((evt.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && isPlaying() && mCanSkip) {
			stopPlayback();
			notifyVideoPlaybackEnd();
		}
    	return super.onTouchEvent(evt);
    }
    public void playVideo(final String filePath) {
    	// The delay is in milliseconds. The Timer fires on its own thread, and the Handler posts
    	// the start back to the thread that called playVideo, which needs a Looper. With a delay
    	// the path is set only then, so a surface created meanwhile does not start it early.
    	if( this.getDelay() > 0) {
    		
    		final Handler handler = new Handler();
    		Timer timer = new Timer();    		
    		TimerTask doAsyncTask = new TimerTask() {
    		    @Override
    		    public void run() {
    		        handler.post(new Runnable() {
    		            public void run() {
    		            	// Reads the static instance rather than this view, so the path goes to
    		            	// whichever view is current when the timer fires.
    		            	SplashVideoView videoView = SplashVideoView.getInstance();
    		            	videoView.mVideoFile = filePath;
    		            	videoView.startPlayVideo();
    		            }
    		        });
    		    }
    		};
    		// Runs once, after the stored delay.
    		timer.schedule(doAsyncTask, this.getDelay());
    	
    	} else {
    		this.mVideoFile = filePath;
    		startPlayVideo();
    	}
    }
    public void release() {
        if (mMediaPlayer != null) {
        	// Reset before release returns the player to its idle state first.
        	mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
	/**
	 * Restores the GL view and its focus; failures there are logged, and the view is still marked
	 * for unregistering and its player released.
	 */
	public void removeVideoLayerView()
    {
    	SplashVideoView videoView = getInstance();
    	if (videoView != null)
    	{
    		try {
        		ExtensionsManager.sharedInstance().removeViewFromMainLayout(videoView);
        		ExtensionsManager.sharedInstance().setGlViewVisible(true);    			
                ExtensionsManager.sharedInstance().getGLSurfaceView().setFocusable(true);
                ExtensionsManager.sharedInstance().getGLSurfaceView().requestFocusFromTouch();
            } catch (Exception e) {
    			e.printStackTrace();
    		}
    
    		videoView.setUnregister(true);
    		videoView.release();
    	}
    }
    @Override
    public void seekTo(int msec) {
    	if (isPlaying()) {
    		mMediaPlayer.seekTo(msec);
    	}
    }
    public void setCanSkip(Boolean canSkip) {
		mCanSkip = canSkip;
	}

	public void setDelay(int delayVal) {
		mDelayVal = delayVal;
	}

    public void setUnregister(boolean unregister) {
    	if (mSplashEx != null)
    		mSplashEx.setUnregister(unregister);
	}

    @Override
    public void start() {
    	if (mMediaPlayer != null)
    		mMediaPlayer.start();
    }
	public void startPlayVideo() 
    {
		// A player that already exists is kept, so a second call does not restart playback.
		if (mSurfaceHolder != null && !mVideoFile.isEmpty()) {
			if(mMediaPlayer == null) {
	            // Tell the music playback service to pause
	            {
	                // Broadcasts a pause command to the stock music service.
	                Intent i = new Intent("com.android.music.musicservicecommand");
	                i.putExtra("command", "pause");
	                mContext.sendBroadcast(i);
	            }
	            
	    		release();
		        // A new stream starts with no buffering reported.
		        mCurrentBufferPercentage = 0;
		        try {
		            mMediaPlayer = new MediaPlayer();
		            mMediaPlayer.setDataSource(mContext, Uri.parse(mVideoFile));
		            mMediaPlayer.setOnPreparedListener(mPreparedListener);
		            mMediaPlayer.setOnCompletionListener(mCompletionListener);
		            mMediaPlayer.setOnErrorListener(mErrorListener);
		            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		            mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
		            mMediaPlayer.setDisplay(mSurfaceHolder);
		            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		            mMediaPlayer.setScreenOnWhilePlaying(true);
		            // Returns at once; onPrepared starts playback when preparation finishes.
		            mMediaPlayer.prepareAsync();
		            }
		        catch (IOException ex) {
		            // A source that cannot be opened ends the splash as if playback had finished.
		            Log.w(SPLASH_MODULE_NAME, "Unable to open content: " + mVideoFile, ex);
		            notifyVideoPlaybackEnd();
		            return;
		        } catch (IllegalArgumentException ex) {
		        	 Log.w(SPLASH_MODULE_NAME, "Unable to open content: " + mVideoFile, ex);
		             notifyVideoPlaybackEnd();
		             return;
		        }
			} 
		}	
    }

	/**
	 * Acts only while playing, so a paused player is left in place.
	 */
	public void stop() {
		if (isPlaying()) {
			stopPlayback();
		}
		
	}

	/**
	 * Unlike release, this stops the player without resetting it before freeing it.
	 */
	public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
	}

	/**
	 * Implemented in a native library; only the first is called here.
	 */
	private static native void nativeNotifyVideoPlaybackEnd();
	private static native void nativeOnGotSplashVideoViewInstance(SplashVideoView splash);
	
	/** Removes the video view and tells the native side that playback has ended. */
	private void notifyVideoPlaybackEnd() {
		// The view is removed before the manager is told, so the GL view is visible again when the
		// end event runs.
		removeVideoLayerView();
		ExtensionsManager sharedEx = ExtensionsManager.sharedInstance();
		if (sharedEx != null) {
			sharedEx.onVideoPlaybackEnd();
		}
		if (sharedEx != null) { 
			// The native notification goes through the manager's event queue instead of being
			// called on this thread.
			sharedEx.queueEvent(
			  new Runnable() {
			   public void run() {
			    Log.d("video_surf", "java notifyVideoPlaybackEnd");
			    SplashVideoView.nativeNotifyVideoPlaybackEnd();
			   } 
			  });
		}
	}
}
