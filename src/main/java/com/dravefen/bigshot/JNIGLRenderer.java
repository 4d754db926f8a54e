/*
 * Connects a GLSurfaceView to the native engine. Each time a surface is created it passes the
 * installed package path (when the lookup succeeds) and the selected display mode. Each size
 * change sends the new dimensions and half the overlay's button size, and each frame runs one
 * native step. On the first surface creation only, it moves to the UI thread to hide the touch
 * overlay and show the main menu and license dialog. The context it is given must be a
 * MainActivity, because showMain casts it to one.
 */
package com.dravefen.bigshot;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JNIGLRenderer implements GLSurfaceView.Renderer {

	private TouchScreenView touchScreenView;
	public float[] projectionMatrix;
	public float[] modelViewMatrix;
	public int width;
	public int height;
	public float mAngleX;
	public float mAngleY;
	public int directionX;
	public Object directionY;
	public Object bullet;
	public Object selectedModel;
	public Object chopperModel;
	public Object vehicle;
	public Object projectileModel;
	public float mScaleFactor=1;
	/**
	 * Display mode sent to the engine on every surface creation, starting at 1.
	 */
	public int selectedView=1;
	public int selectedID=0;
	/**
	 * Each activity makes its own renderer, so its main menu appears on the first surface creation,
	 * not each time the surface is recreated.
	 */
	boolean first=true;
	private Context context;
	
	public JNIGLRenderer(Context context, TouchScreenView touchScreenView) {
		this.context=context;
	    this.touchScreenView=touchScreenView;
	    // View.invalidate has to be called on the UI thread, so this runnable needs to be run
	    // there to redraw the overlay.
	    action=new Runnable() {
			@Override
			public void run() {
			    	JNIGLRenderer.this.touchScreenView.invalidate();
			}};
	}

    public void unregisterSensorListener() {
	}

	public void onDrawFrame(GL10 gl) {
		DemoLib.step();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d("","onSurfaceChanged");
		// The GL thread calls this after creation and on every resize, so the engine is
		// initialised again with each new size.
		DemoLib.init(width, height, (int) (touchScreenView.amButtonSize*0.5));
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("","onSurfaceCreated");
    	ApplicationInfo ai;
    	// If the package lookup fails it returns null, initFile is skipped, and the display mode
    	// is still set.
    	if((ai=getApplicationInfo("com.dravefen.bigshot"))!=null){ 
    		DemoLib.initFile(ai.sourceDir);
    	}
        // Set again on every creation because a recreated surface reaches the engine through this
        // callback as well.
        DemoLib.setDisplayMode(selectedView);
    	if(first){
    		showMain();
    		// Cleared as soon as the menu is queued, so a later surface recreation doesn't reopen
    		// it.
    		first=false;
    	}
	}

    private void showMain() {
    	final MainActivity mainActivity = (MainActivity)context;
        // Surface callbacks run on the GL thread, so view visibility and dialogs are changed
        // through runOnUiThread.
        mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
        		touchScreenView.setVisibility(View.INVISIBLE);
        		// The null and isShowing checks stop a missing dialog from failing and stop an
        		// open one from being shown twice.
        		if(mainActivity.mainMenuDialog!=null && !mainActivity.mainMenuDialog.isShowing()){
        			mainActivity.mainMenuDialog.show();
        		}
        		mainActivity.showEULA();
			}});
	}
    
    /**
     * Returns null instead of throwing when the package name is not installed, and logs the stack
     * trace.
     */
    private ApplicationInfo getApplicationInfo(String packageName){
    	ApplicationInfo info = null;
    	final PackageManager packageManager=context.getPackageManager();
    	try{
    		info=packageManager.getApplicationInfo(packageName, 0);
    	} catch(PackageManager.NameNotFoundException e){
    		e.printStackTrace();
    	}
    	return info;
    }

    private Runnable action;

    public int getProgress(){
    	// Always reports 100.
    	return 100;
    }

     public void switchView(int mapview) {
    }

	public void setZoom(float d) {
	}

	public float[] getViewport() {
		return null;
	}

	public Dialog getPhysicsTask() {
		return null;
	}

	public void scroll(int f, int i) {
	}

	public Object getVehicle() {
		return null;
	}

}
