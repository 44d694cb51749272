/*
 * An Activity that hands each lifecycle callback and each child-activity result to an AppCtrl
 * after first calling the platform's own handler. The controller is created in onCreate, so every
 * other callback checks it for null and does nothing while it is missing.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Application extends Activity {
    
	/** Used to delegate all activity events*/
	private AppCtrl appCtrl;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor stores this activity in AppCtrl's static context, which AppCtrl.onCreate
        // reads, so construction must come first.
        appCtrl = new AppCtrl(this);
        appCtrl.onCreate(savedInstanceState);
    }

    public Application() {    
    	appCtrl=null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(appCtrl!=null){
            // In canvas mode this call ends the process, so nothing placed after it in this method
            // would run.
            appCtrl.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(appCtrl!=null) {
        	appCtrl.onPause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(appCtrl!=null){
            appCtrl.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appCtrl != null) {
            appCtrl.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(appCtrl!=null) {
            appCtrl.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (appCtrl != null)
        	appCtrl.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(appCtrl!=null)
            appCtrl.onStop();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
        if(appCtrl!=null)
        	appCtrl.onActivityResult(requestCode, resultCode, data);
    }
}
