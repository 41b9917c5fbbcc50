/*
 * Runs a native game inside a full-screen SurfaceView and drives its frame loop on the main
 * thread. Native init gets the assets and surface on the first surfaceChanged after each
 * surfaceCreated; only that first initialisation starts a loop, which renders one frame per
 * Handler post while isRunning() is true. onPause and onResume stop and restart the loop and the
 * shared SoundManager, and onDestroy tears the native side down. Touches and keys go to native
 * methods, and the public native* methods let native code read and write this activity's
 * SharedPreferences, which onCreate must set up first.
 */
package com.melvevio.ogre3d;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseActivity extends Activity implements SurfaceHolder.Callback  {
	private static final String TAG = "BaseActivity";

	private Runnable exit;

    public native void init(AssetManager assetManager,final Surface surface);
    public native void termWindow();
    public native void shutDown();
    public native void renderOneFrame();
    public native boolean isRunning();
    public native void onBackButtonPressed();
    public native void onKeyDown(int keyCode);
    public native void onKeyUp(int keyCode);

    public native void initSoundManager();

    /**
     * Receives the live pointer count and the ten-slot arrays filled by onTouchEvent; slots at or
     * beyond cnt carry id -1.
     */
    public native boolean multitouchEvent(int cnt, int[] mId,int[] mAction,
                                          float[] mX,
                                          float[] mY);

    static {
        // Maps to libgame.so on Android and must load before any native method above is called.
        System.loadLibrary("game");
    }
	
	  /**
	   * Set once the first surface has been initialised; onResume restarts the loop only after
	   * that.
	   */
	  private boolean built=false;
	  /**
	   * Reset by each new surface and set once surfaceChanged has initialised it, so later size
	   * changes on the same surface skip re-initialisation.
	   */
	  private boolean surfaceCreated;
	  /**
	   * Read by the loop runnable, so a frame still queued after onPause renders nothing and does
	   * not repost itself.
	   */
	  private boolean paused;

    SurfaceView mView;
    SurfaceHolder holder ;

	// Multitouch
    protected static final int MULTI_MAX_INPUTS = 5;
    protected static final int MULTI_DATA_STRIDE = 5;
    protected float[] multiData;

    protected float[] touchData;

    // app controls
    protected boolean wantsMultitouch = true;
    protected Handler handler = null;                       // queue for handling main loop

    private boolean destroyed = false;

    // per-pointer state passed to the native side
    private float[] x = new float[10];
    private float[] y = new float[10];
    private boolean[] touched = new boolean[10];
    private int[] actions = new int[10];
    /**
     * -1 marks a slot with no pointer; all five arrays have ten entries to match maxPointerCount
     * in onTouchEvent.
     */
    private int[] id = new int[10];
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // Window features must be requested before setContentView, which runs at the end of this
      // method.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      hideVirtualButton();
 
      Log.d(TAG,"onCreate");

      // Created on the main thread, so every frame posted to it runs there, as do the native
      // render calls.
      handler = new Handler();

      multiData = new float[MULTI_MAX_INPUTS * MULTI_DATA_STRIDE];

      touchData = new float[6];
      
      mView = new SurfaceView(this);
     
      holder = mView.getHolder();      
      holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
      holder.addCallback(this);
      
    // set up our pref object
  	sharedPref = getPreferences(MODE_PRIVATE);

    setContentView(mView);
    }
    
    
    private Runnable loop;
    
    /**
     * Builds one self-reposting runnable; frames then follow each other through the main message
     * queue.
     */
    private void startLoop() {
    	 Log.d(TAG,"START LOOP");
    	 
    	// A second runnable would double the frame rate, so a loop already posted is kept; onPause
    	// nulls it so the next resume can start a fresh one.
    	if(loop != null) return ; 
    	  	 	
    	loop = new Runnable() {
			@Override
			public void run() {
				// Each run renders one frame and reposts itself; once the native side stops
				// running it ends the activity instead of reposting.
				if(isRunning()) {
					if(!paused) {
					  renderOneFrame();
					  handler.post(this);
          }
				} else {  										
					exitApp();
				}
			}
		};
	    handler.post(loop);
		
	}



    protected void exitApp() {
    	// The guard makes finish() run at most once for this activity instance.
    	if(destroyed) return ;
    	destroyed = true;
    	Log.d(TAG,"Exit APP");
    	 
		finish();
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void hideVirtualButton() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // KitKat and later add immersive mode; Jelly Bean up to KitKat gets the same flags without
        // it, and older versions are left unchanged.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        else if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	Log.d(TAG,"ON CONFIG CHANGE");
      super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onPause() 
    {
            paused = true;
            // Drops a frame already queued; with loop null, startLoop in onResume can create a new
            // one.
            handler.removeCallbacks(loop);
            loop = null;
            if(soundManager != null)
            {
                // soundManager is static and shared, so it can be null before the first surface is
                // ready.
                soundManager.pause();
            }
            super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, which would finish the activity, with a native
        // callback.
        onBackButtonPressed();
    }

    @Override
    protected void onResume() 
    {
            paused = false;
            super.onResume();
            hideVirtualButton();
            if(soundManager != null) {
                soundManager.resume();
            }
            // Before the first surface is initialised, surfaceChanged starts the loop instead.
            if(built)
            {
                startLoop();
            }
    }

    @Override
    protected void onDestroy() 
    {
    	Log.d(TAG,"ON DESTROY");
    	 
    	// The native window is terminated before the native shutdown.
    	termWindow();
        shutDown();

       if(soundManager != null) {
           soundManager.destroy();
           // Cleared because the field is static; the next activity instance then creates a new
           // manager in surfaceChanged.
           soundManager = null;
       }

        super.onDestroy();
    }
    
    


    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) 
    {
            Log.d(TAG,"Surface Changed");
            // format, width and height are not used; only the first change after a new surface
            // does the setup.
            if(surfaceCreated) {
              return;
            }

            surfaceCreated = true;
            Log.d(TAG,"init game");
            // The native sound side is initialised before SoundManager is constructed, whose
            // constructor calls its own native init.
            initSoundManager();

            if(soundManager == null) {
              Log.d(TAG,"create soundManager");
              soundManager = new SoundManager(this,"sounds","musics");
            }

            // Native init runs for every new surface, but the loop is started only the first time.
            init(getAssets(),mView.getHolder().getSurface());

            if(!built)
            {
                built = true;
                startLoop();
            }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
            surfaceCreated = false;
            Log.d(TAG,"Surface Created");    
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            Log.d(TAG,"Surface Destroyed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        onKeyDown(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        onKeyUp(keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent( final MotionEvent event )
    {
        int i;
        // The low bits give the action type, such as ACTION_POINTER_DOWN, while the pointer bits
        // give which pointer caused it.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerCount = event.getPointerCount();

        final int maxPointerCount = 10;

        // Slots follow pointer indices of this event, not pointer ids; ids are stored alongside so
        // the native side can match them.
        for(i=0;i<maxPointerCount;i++)
        {
                if(i>=pointerCount)
                {
                        touched[i] = false;
                        id[i] = -1;
                        continue;
                }
                // For down or up actions only the acting pointer's slot changes; the others keep
                // the values and actions from earlier events. Example: a second finger down gives
                // pointerIndex 1, so only slot 1 gets ACTION_POINTER_DOWN.
                if(event.getAction() != MotionEvent.ACTION_MOVE && i != pointerIndex)
                {
                        //if it's an up/down action, check another pointer
                        continue;
                }

                int pointerId = event.getPointerId(i);

                actions[i] = action;
                switch(action)
                {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                                touched[i] = true;
                                id[i] = pointerId;
                                // Coordinates are cut to whole pixels by the int cast, then stored
                                // as floats.
                                x[i] = (int)event.getX(i);
                                y[i] = (int)event.getY(i);
                                break;
                        case MotionEvent.ACTION_MOVE:
                                touched[i] = true;
                                id[i] = pointerId;
                                x[i] = (int)event.getX(i);
                                y[i] = (int)event.getY(i);
                                break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                                touched[i] = false;
                                id[i] = pointerId;
                                x[i] = (int)event.getX(i);
                                y[i] = (int)event.getY(i);
                                break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                                touched[i] = false;
                                // Cancel and outside clear the id as well as the touch, unlike up,
                                // which keeps the id so the native side knows which pointer
                                // lifted.
                                id[i] = -1;
                                x[i] = (int)event.getX(i);
                                y[i] = (int)event.getY(i);
                                break;
                }
        }
        multitouchEvent(pointerCount, id, actions, x, y);
        // The event is always consumed.
        return true;
    }

    public void nativeToJava(int what, int action){
        // Both nativeToJava overloads only log the values they receive.
        Log.d(TAG,"Native to Java, v = " + what + " "+ action);
    }

    public void nativeToJava(int what, String text){
        Log.d(TAG,"Native to Java, v = " + what + " "+ text);
    }
    
    // Save Data 
    SharedPreferences sharedPref;
    
    public boolean nativeIsHasKey(String key) {
    	return sharedPref.contains(key);
    }
    public void nativeClearData() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();     
        // commit writes synchronously on the calling thread, as do all the writers below.
        editor.commit();
    }
    
    public float nativeReadFloat(String key,float defaultV) {
    	return sharedPref.getFloat(key,defaultV);    	
    }
    
    public void nativeWriteFloat(String key,float v) {
    	 SharedPreferences.Editor editor = sharedPref.edit();
         editor.putFloat(key,v);     
         editor.commit();
    }
    
    /**
     * Integers are kept as longs; reading a key stored with another type throws
     * ClassCastException.
     */
    public long nativeReadInt(String key,long defaultV) {
    	return sharedPref.getLong(key,defaultV);    	
    }
    
    public void nativeWriteInt(String key,long v) {
   	 SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key,v);      
        editor.commit();
   }
    
    public String nativeReadString(String key,String defaultV) {
    	return sharedPref.getString(key, defaultV);    	
    }
    
    public void nativeWriteString(String key,String v) {
   	 SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key,v);      
        editor.commit();
   }
    
    public boolean nativeReadBool(String key,boolean defaultV) {
    	return sharedPref.getBoolean(key,defaultV);    	
    }
    
    public void nativeWriteBool(String key,boolean v) {
      	 SharedPreferences.Editor editor = sharedPref.edit();
           editor.putBoolean(key,v);
            
           editor.commit();
      }
   
      
    // END : Save Data 



    private static SoundManager soundManager;



}
