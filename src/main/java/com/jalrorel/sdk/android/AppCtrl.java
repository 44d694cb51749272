/*
 * Runs an Android activity for a hosted application. onCreate reads settings from a localization
 * resource, picks a screen-size bucket that can change the resource prefix, the class package and
 * the orientation, then finds the application class and uses its superclass to choose widget mode
 * or a canvas mode backed by a GameView. In canvas mode onStart launches a thread that waits for
 * the view, creates the application object and only then sets bStateReady; the pause, resume and
 * save steps do nothing until that flag and the object exist. All state is static, so a new
 * controller resets it in its constructor, and destroy or onDestroy clears it again.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Runnable only so that onStart can hand this instance to the loader thread, whose run
 * method builds the application object.
 */
public class AppCtrl implements Runnable {
	/**
	 * pause flag
	 */
    static public boolean bStatePause = false;
    /**
     * activity readiness flag 
     */
    static public boolean bStateReady = false;
    
    /**
     * global access to the controller
     */
    public static AppCtrl appcontrol = null;  
    
    /**
     * Activity context
     */
    static public Activity context = null;	  
    
    /**
     * main displayable container  
     */
    static public GameView midletview = null;
    
    /**
     * current display content 
     */
    static public BaseComponent currentDisplayable = null; 
    public static BaseComponent nextDisplayable = null;
    /**
     * current display content whether it's a canvas
     */
    static public AssetBase currentCanvas = null;
    
    /**
     * A hidden full-window layout that initAddLayout creates and lays over the content.
     */
    private static LinearLayout addLayout = null;			  
    
    /**
     * Returns null until initAddLayout has run during onCreate.
     */
    public static final synchronized LinearLayout getAddLayout() {
        return AppCtrl.addLayout;
    }
    
    public static final AssetBase getCurrentCanvas() {
        return AppCtrl.currentCanvas;
    }
    
    /** initialize main view */
    public AppCtrl(Activity activity) { 
    	// A null activity is rejected at once, because onCreate, destroy and BillingManager all
    	// reach the platform through the static context set below.
    	if (activity == null)
    		throw new RuntimeException("activity == null, sex impossible!");
    	
    	// Static fields outlive a single activity instance, so whatever an earlier controller in
    	// the same process left behind is cleared before onCreate runs.
    	bStateReady = false;
    	bStatePause = false;
    	appcontrol = this;
    	context = activity;
    	
        midletview = null;
        currentDisplayable = null;
        currentCanvas = null;
        
        UiTask.midlet = null;
        UiTask.savedState = null;
        // The fresh helper that equals delegates to.
        statusHelper = new NullScreen();
    }
    
    
	/**
	 * Resource names and property keys are kept as byte arrays and turned into strings with
	 * SdkUtils.bytesToUtf at each point of use.
	 */
	private static final byte[] settingsNameBytes = new byte[] {0, 9, 47, 115, 101, 116, 116, 105, 110, 103, 115};   // Localization resource name
	private static final byte[] errorKeyBytes = new byte[] {};
	private static final byte[] errorKeyBytes2 = new byte[] {};
	private static final byte[] bundleStateKey = new byte[] {};
	private static byte[] networkOperatorKey = new byte[] {};
	private static byte[] userAgentKey = new byte[] {};
	private static byte[] falseValueKey = new byte[] {};
	private static byte[] billingPermissionKey = new byte[] {0, 27, 99, 111, 109, 46, 97, 110, 100, 114, 111, 105, 100, 46, 118, 101, 110, 100, 105, 110, 103, 46, 66, 73, 76, 76, 73, 78, 71};   // the billing permission
	private static byte[] platformKey = new byte[] {};
	private static byte[] localeKey = new byte[] {};

    
    /**
     * Returns the index of the first bucket whose width and height both fit the screen. For
     * example, with buckets {320,480} and {480,854}, a 480x800 screen fails bucket 0 because 480 >
     * 320 and fits bucket 1, so the result is 1.
     */
    private static int findScreenBucket(int w, int h) {
    	int match = AppSettings.screenBuckets.length;
    	for (int i = 0; i < AppSettings.screenBuckets.length; i++) {
    		if (w <= AppSettings.screenBuckets[i][0] && h <= AppSettings.screenBuckets[i][1]) {
    			match = i;
    			break;
    		}
    	}
    	// When no bucket fits, the result is the bucket count, one past the last index. The caller
    	// handles this by clamping.
    	return match;
    }
    
    private static Thread loaderThread = null;
    
    /**
     * Loads the configured class and accepts it only if AbstractWidget or Browser appears among
     * its ancestors. The first one found decides UiTask.runsMidlet.
     */
    private final void resolveGameClass() {
        // resolve the application class
        try {
        	if (AppSettings.className == null)
        		throw new RuntimeException(SdkUtils.bytesToUtf(errorKeyBytes, true));
        	
        	// The prefix is joined to the class name with no separator. An empty prefix gives just
        	// className, while a bucket name "hd." with className "Game" loads "hd.Game".
        	UiTask.targetClass = Class.forName(classNamePrefix + AppSettings.className);
        	if (UiTask.targetClass == null)
        		throw new RuntimeException(SdkUtils.bytesToUtf(errorKeyBytes, true));
        	
            boolean check = false;
            Class cls = UiTask.targetClass;
            // The walk starts at the direct superclass, so a class that is itself AbstractWidget
            // or Browser does not qualify.
            while ((cls = cls.getSuperclass()) != null) {
            	if (cls.equals(AbstractWidget.class)) {
            		check = true;
            		UiTask.runsMidlet = false;
            		break;
            	} else 
            	if (cls.equals(Browser.class)) {
            		check = true;
            		UiTask.runsMidlet = true;
            		break;
            	}
            }
            
            if (!check)
            	throw new RuntimeException(SdkUtils.bytesToUtf(errorKeyBytes, true) + " 1");
        } catch (Exception e) {
        	Log.e("", SdkUtils.bytesToUtf(errorKeyBytes, true));
        	e.printStackTrace();
        	UiTask.targetClass = null;
        	destroy();
        }    
    }

    
    public void onCreate(Bundle bundle)
    {
    	// The settings resource is read with UTF decoding off; it is switched back on once the
    	// settings have been read.
    	try {
        	Localization.setUseUtf(false);
            Localization.loadResource(SdkUtils.bytesToUtf(settingsNameBytes, true), null, null, null);
    	} catch (Exception e) {
    		SdkUtils.bytesToUtf(errorKeyBytes2, true);
    		e.printStackTrace();
    		// If the resource cannot load, the activity is finished before any window or view
    		// setup.
    		destroy();
            return;
    	}
        // read application settings
        try {
            // All settings share one try block. An exception at any read skips the later reads and
            // disables bucketing, while values already stored stay set.
            AppSettings.className = Localization.getString("className");
            AppSettings.fullscreen = Localization.getBoolean("fullscreen", AppSettings.fullscreen);
            AppSettings.keepScreenOn = Localization.getBoolean("keepScreenOn", AppSettings.keepScreenOn);
            AppSettings.frameRate = Localization.getInt("frameRate", AppSettings.frameRate);
            
            // The expected form is comma-separated WIDTHxHEIGHT entries such as "320x480,
            // 480X854". Each entry is trimmed, the x may be either case, and find() lets extra
            // text surround the numbers.
            String buckets = Localization.getString("screenBuckets");
            if (buckets != null) {
            	String[] bs = SdkUtils.splitOn(buckets, ',');
            	AppSettings.screenBuckets = new int[bs.length][];
            	Pattern pat = Pattern.compile("(\\d+)x(\\d+)", Pattern.CASE_INSENSITIVE);
            	// parse each bucket coordinates
            	for (int i = 0; i < bs.length; i++) {
            		Matcher mat = pat.matcher(bs[i].trim());
            		if (mat.find()) {
            			AppSettings.screenBuckets[i] = new int[] {SdkUtils.parseIntOr(mat.group(1), 0),
            					SdkUtils.parseIntOr(mat.group(2), 0)};
            		} else {
            			// One unparsable entry aborts all bucket parsing; the catch below then
            			// clears screenBuckets.
            			throw new RuntimeException("" + i + ": " + bs[i]);
            		}
            	}
            	
            	// Prefixes, package names and orientations are read only when buckets were given.
            	String pDir = Localization.getString("bucketPrefixes");
            	if (pDir != null) 
            		AppSettings.bucketPrefixes = SdkUtils.splitOn(pDir, ',');
                
                String bucketedPackages = Localization.getString("bucketNames");
                if (bucketedPackages != null)
                	AppSettings.bucketNames = SdkUtils.splitOn(bucketedPackages, ',');
                
                String bucketedOrientations = Localization.getString("bucketOrientations");
                if (bucketedOrientations != null) {
                	// parse orientation for each bucket
                	String[] oris = SdkUtils.splitOn(bucketedOrientations, ',');
                	AppSettings.bucketOrientations = new int[oris.length];
                	for (int i = 0; i < oris.length; i++) {
                		// An unrecognised word leaves the entry at the array default of 0, which
                		// equals SCREEN_ORIENTATION_LANDSCAPE.
                		if ("landscape".equalsIgnoreCase(oris[i]))
                			AppSettings.bucketOrientations[i] = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                		else if ("portrait".equalsIgnoreCase(oris[i]))
                			AppSettings.bucketOrientations[i] = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                		else if ("sensor".equalsIgnoreCase(oris[i]))
                			AppSettings.bucketOrientations[i] = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                	}
                }
                
            }
        } catch (Exception e) {
        	// Any failure while reading settings turns off every bucket adjustment below.
        	AppSettings.screenBuckets = null;
        }
        
        Localization.setUseUtf(true);
        
        // no-title window with progress feature
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before any content is added, so this runs ahead of
        // setContentView and initAddLayout.
        context.requestWindowFeature(Window.FEATURE_PROGRESS);
        
        int flags = 0;
        if(AppSettings.fullscreen) {
            flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if(AppSettings.keepScreenOn) {
            flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        if(flags != 0) {
            // Passing the flags as their own mask changes only these bits of the window flags.
            context.getWindow().setFlags(flags,flags);
        }
        
        // The hardware volume keys then adjust the music stream.
        context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // find supported screen size, if enabled
        if (AppSettings.screenBuckets != null) {
	        // The shorter side is passed as the width and the longer as the height, so rotation
	        // does not change the bucket. An 800x480 landscape display is matched as 480x800.
	        DisplayMetrics dm = new DisplayMetrics();
	        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        /* Determine which bucket this screen size belongs to */
	        int bucket = findScreenBucket(Math.min(dm.widthPixels,  dm.heightPixels), 
	        		Math.max(dm.widthPixels,  dm.heightPixels));
	        // findScreenBucket returns a value from 0 to the bucket count. Each list below is
	        // therefore indexed with a clamp: an index past a list's end uses its last entry, so
	        // bucket 2 with two prefixes picks prefixes[1].
	        if (bucket >= 0) {
	        	/* Adjust the resource prefix if needed */
	        	if (AppSettings.bucketPrefixes != null && AppSettings.bucketPrefixes.length > 0) {
	        		try {
		        		int i = (bucket < AppSettings.bucketPrefixes.length) ? 
		        				bucket : (AppSettings.bucketPrefixes.length -1);
	        			UiTask.resourcePrefix = AppSettings.bucketPrefixes[i];	
	        		} catch(Exception e) {
	        			// Ignore errors
	        		}
	        	}
	        	/* Adjust the class subpackage if needed */
	        	if (AppSettings.bucketNames != null && AppSettings.bucketNames.length > 0) {
	        		try {
		        		int i = (bucket < AppSettings.bucketNames.length) ? 
		        				bucket : (AppSettings.bucketNames.length -1);
	        			// This has to run before resolveGameClass, which reads classNamePrefix.
	        			classNamePrefix = AppSettings.bucketNames[i];
	        		} catch(Exception e) {
	        			// Ignore errors
	        		}
	        	}
	        	/* Adjust the App Orientation if needed */
	        	if (AppSettings.bucketOrientations != null && AppSettings.bucketOrientations.length > 0) {
	        		try {
		        		int i = (bucket < AppSettings.bucketOrientations.length) ? 
		        				bucket : (AppSettings.bucketOrientations.length -1);
	        			int ori = AppSettings.bucketOrientations[i];
	        			// Each try here swallows its own errors, so a bad entry in one list leaves
	        			// the other adjustments in place.
	        			context.setRequestedOrientation(ori);
	        		} catch(Exception e) {
	        			// Ignore errors
	        		}
	        	}
	        }
        }

        
        // Called after bucketing, so the class comes from the package chosen for this screen.
        resolveGameClass();
        
        if (UiTask.targetClass != null) {
	        // create information view
	        if (UiTask.runsMidlet) {
	        	// create canvas-aware game view
	            midletview = new GameView(context);
		        // In canvas mode only the view is created here. The application object is built
		        // later on the loader thread once the view is ready.
		        context.setContentView(midletview);
		        if (bundle != null) {
			        // These are the bytes onSaveInstanceState stores under the same key. They are
			        // kept in UiTask.savedState for the loader thread.
			        UiTask.savedState = bundle.getByteArray(SdkUtils.bytesToUtf(bundleStateKey, true));
		        }
	        } else {
	            try {
	                // Widget mode creates its handler right away on the calling thread. A failure
	                // here is rethrown instead of finishing the activity.
	                UiTask.sharedHandler = (AbstractWidget)UiTask.targetClass.newInstance();
	                UiTask.midlet = new DefaultItem();
	            } catch (Exception e) {
	            	e.printStackTrace();
	                throw new RuntimeException(e);
	            }
	        }
	        
	        // Runs after the content view is set, so the hidden layout sits above it.
	        AppCtrl.initAddLayout();
	        
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					String carrier = tm.getNetworkOperator();
					// Each system property is set in its own try block, so one failure does not
					// stop the others.
					System.setProperty(SdkUtils.bytesToUtf(networkOperatorKey, true), carrier);
				}
			} catch (Exception e) {
			}
	
			try {
				String ua = new WebView(context).getSettings().getUserAgentString();
				if (ua != null) {
					// Only the first space-separated token is kept when it starts past index 1.
					// "Mozilla/5.0 (Linux; ...)" becomes "Mozilla/5.0".
					int i = ua.indexOf(' ');
					if (i > 1)
						ua = ua.substring(0, i);
					System.setProperty(SdkUtils.bytesToUtf(userAgentKey, true), ua);
				}
			} catch (Exception e) {
			}
			
			try {
				System.setProperty(SdkUtils.bytesToUtf(falseValueKey, true), "false");
			} catch (Exception e) {
			}
			
			try {
				System.setProperty(SdkUtils.bytesToUtf(platformKey, true), UiTask.getDeviceId());
			} catch (Exception e) {
			}
		
			try {
				System.setProperty(SdkUtils.bytesToUtf(localeKey, true), Locale.getDefault().getLanguage());
			} catch (Exception e) {
			}
			
			// initialize in-app billing manager
			try {
				// The billing service is set up only when the permission is held; otherwise
				// BillingManager.getInstance keeps returning null.
				if (UiTask.hasPermission(SdkUtils.bytesToUtf(billingPermissionKey, true)))
					BillingManager.initService();
			} catch (Exception e) {
			}
			
			// initialize service manager
			ServiceManager.start();
        }
    }

    /**
     * Drops the static references and disposes the GameView but leaves context and bStatePause as
     * they are.
     */
    private static void release() {
    	bStateReady = false;
    	appcontrol = null;
    	
    	UiTask.midlet = null;
        if (midletview != null) {
        	midletview.dispose();
        	midletview = null;
        }
        
        currentDisplayable = null; 
        currentCanvas = null;
    }
    
    public void destroy() {
    	release();
    	
    	/*
    	 * Finish activity with specified resultCode and clear the activity link.
    	 */
    	context.setResult(Activity.RESULT_OK);
    	context.finish();

    	// Once context is null, nothing may reach the platform through this controller, so destroy
    	// must be the last call made on it.
    	context = null;
    }
    
    public void onDestroy() {
        if(UiTask.runsMidlet) {
            try {
            	bStateReady = false;
            	
            	// Termination is only requested if the loader thread managed to create the
            	// application object.
            	if (UiTask.midlet != null) {
            		// first application end operation
            		Lifecycle.terminate(true);
            	}
            	
            	// release in-app billing manager
            	BillingManager.shutdownService();
            	// release service manager
            	ServiceManager.stop();
                // wipe out all used references
            	release();
            } finally {
            	// Placed in finally so the process ends even if a shutdown step throws. Ending the
            	// process also resets statics such as loaderThread.
            	System.exit(0);
            }
        } else {
        	// Widget mode only stops the shared services, and only if a handler was created; the
        	// static references are not released.
        	if (UiTask.sharedHandler != null) {
        		// release in-app billing manager
        		BillingManager.shutdownService();
        		// release service manager
            	ServiceManager.stop();
            }
        }
    }

    public void onPause() {
        if (UiTask.runsMidlet) {
	        // Ignored until the loader thread has set the ready flag, so a pause that comes in
	        // during start-up is not posted.
	        if(bStateReady && UiTask.midlet != null) {
	        	// next stage of application 
	            Lifecycle.postState(2);
	            bStatePause = true;
	            
	            // Listeners learn of a pause only in canvas mode, even though onStart notifies
	            // them of a resume in both modes.
	            notifyStatusListeners(false);
	        }
        }
    }

    public void onRestoreInstanceState(Bundle data)
    {
    	
    }

    public void onResume() {
    	// The platform calls onStart and then onResume, so the start sequence runs twice in a row.
    	if (UiTask.runsMidlet) {
    		// same sequence as for start
    		onStart();
    	}
    }

    public void onSaveInstanceState(Bundle data) {
    	try {
	    	// A bundle entry is written only in canvas mode after the application object exists,
	    	// and only when the output is not empty. Errors are printed rather than thrown.
	    	if (UiTask.runsMidlet && UiTask.midlet != null) {
	    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    		DataWriter dw = new DataWriter(bos);
		        SdkUtils.closeOutput(dw);
		        byte[] b = bos.toByteArray();
		        if (b != null && b.length > 0) {
		            data.putByteArray(SdkUtils.bytesToUtf(bundleStateKey, true), b);
		        }
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public void onStart()
    {
    	if (UiTask.runsMidlet) {
	        // The first call starts the loader thread and returns without posting or notifying.
	        // Later calls post a start only once the ready flag is set.
	        if (loaderThread == null) {
	        	loaderThread = new Thread(this);
	    		// loaderThread is static and assigned only here, so the thread starts once per
	    		// process.
	    		loaderThread.setPriority(Thread.MAX_PRIORITY);
	    		loaderThread.start();
	    		return;
	    	}
	    	else if (!bStateReady || UiTask.midlet == null)
	    		return;
	    	
	    	Lifecycle.postState(1);
	    	bStatePause =false;
    	}
    	
    	// In widget mode listeners are told of a resume on every start; in canvas mode only after
    	// start-up has finished.
    	notifyStatusListeners(true);
    }

    
    public void onStop() {
    	// The platform calls onPause before onStop, so the pause code can run twice with the same
    	// checks.
    	if (UiTask.runsMidlet) {
    		// same sequence as for pause
    		onPause();
    	}
    }

    @Override
    public void run() {
    	// wait till readiness of the canvas
    	while(!midletview.ready)
    		SystemClock.sleep(200);  
	    	
        SdkUtils.gcAndPause();
        
        // application and view glue code
        synchronized(this) {
	        // If an application object already exists, creation is skipped and only the start code
	        // is posted.
	        if (UiTask.midlet == null) {
	        	
	            Browser tempBrowser;
	            try {
	                tempBrowser = (Browser) UiTask.targetClass.newInstance();
	                TextLabel.keyHolder = UiTask.midlet;
	                if (tempBrowser == null)
	                	throw new Exception(SdkUtils.bytesToUtf(new byte[] {}, true)
	                			+ classNamePrefix + AppSettings.className);
	            } catch (Exception e) {
	            	Log.e("", "");
	            	e.printStackTrace();
	                // Returning here leaves bStateReady false, so onStart and onPause stay no-ops
	                // for this process.
	                return;
	            }

	            try {
	            	if (UiTask.savedState != null && UiTask.savedState.length > 0) {
	            		// restoring game state
		            	new LineDataInputStream(new ByteArrayInputStream(UiTask.savedState));
	            	}
	            } catch (Exception e) {
	            	// A failure while restoring is printed, and the new object is still installed.
	            	e.printStackTrace();
	            }

	        	// The object is published only after the restore step has run.
	        	UiTask.midlet = tempBrowser;
	        }
	        
	        // post notification about start
        	Lifecycle.postState(1);
        	// Set last so that onStart and onPause never see a ready flag without an application
        	// object.
        	bStateReady = true;
        }
    }
    
    // application lifecycle listener
    private static final Vector statusListeners = new Vector();
    /**
     * Vector.addElement appends every time, so a listener added twice is notified twice.
     * removeElement takes out only the first match.
     */
    public static void addApplicationStatusListener(StatusListener listener) {
    	synchronized(statusListeners) {
    		statusListeners.addElement(listener);
    	}
    }
    
    public static void removeApplicationStatusListener(StatusListener listener) {
    	synchronized(statusListeners) {
    		statusListeners.removeElement(listener);
    	}
    }
    
    /**
     * The count is read once before the loop and null entries are skipped. Callbacks run while the
     * list lock is held.
     */
    private static void notifyStatusListeners(boolean restarted) {
    	synchronized(statusListeners) {
    		int count = statusListeners.size();
    		if (count > 0) {
    			for (int i = 0; i < count; i++) {
    				StatusListener lsn = (StatusListener)statusListeners.get(i);
    				if (lsn != null) {
		    			if (restarted)
		    				lsn.onApplicationResumed();
		    			else
		    				lsn.onApplicationPaused();
    				}
    			}
    		}
    	}
    }
    
    // helper the equality check is delegated to
    private static NullScreen statusHelper = null;

    @Override
    public final boolean equals(Object o) {
    	boolean result = false;
    	try {
    		// Equality is whatever the helper reports. Any exception, including a missing helper,
    		// yields false.
    		result = statusHelper.equals(o);
    	} catch (Exception e) {
    	}
    	return result;
    }

    
    // package prefix of the application class
	private static String classNamePrefix = "";
	
	
	// process intent results from child activities
    private static final Object resultLock = new Object();   
    /**
     * Volatile, so the waiting thread sees the values the activity's thread writes in
     * onActivityResult.
     */
    private static volatile Intent activityResult = null;
    private static volatile boolean awaitingResult = false;
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 113 is handled, and only while a caller is waiting. A result that is
        // not RESULT_OK is delivered as null.
        if (!awaitingResult || requestCode != 113) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
        	activityResult = data;
        } else {
        	activityResult = null;
        }
        awaitingResult = false;
    }    
    
    /**
     * Blocks until the child activity answers and returns its intent, or null on cancel or error.
     * It must run on a background thread, because the answer arrives through onActivityResult on
     * the activity's main thread, which this loop would otherwise block.
     */
    public static Intent getActivityResult(Intent intent) {
    	// The lock allows only one outstanding request at a time; a second caller waits here.
    	synchronized (resultLock) {
    		try {
	    		activityResult = null;
	    		awaitingResult = true;
	    		// forward selection to the separate activity
	    		context.startActivityForResult(intent, 113);
	    		// Checks every 50 ms until onActivityResult clears the flag.
	    		while(awaitingResult) 
	    			SystemClock.sleep(50);
    		} catch (Exception e) {
    			e.printStackTrace();
    			return null;
    		}
    		
    		return activityResult;
    	}
    }
    
    public static void initAddLayout() {
    	// Each call builds a new layout and adds it over the existing content, replacing the
    	// field's previous reference.
    	addLayout  = new LinearLayout(context);
		addLayout.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		context.addContentView(addLayout, params);
    }
    
}
