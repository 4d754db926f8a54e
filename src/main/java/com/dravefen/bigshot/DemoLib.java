/*
 * Declares the Java entry points of a native game engine as static native methods, so callers
 * reach the engine without holding an instance. In the code shown, the renderer calls initFile,
 * then setDisplayMode when a GL surface is created, then init when the surface size is known, and
 * then step once per drawn frame. The other methods pass touch, sensor, scroll, zoom, weapon and
 * targeting input into the engine, and several return a long or an int produced on the native
 * side.
 */
package com.dravefen.bigshot;

public class DemoLib {

    /**
     * Called from onSurfaceChanged with the surface size and half the touch view's button size
     * truncated to an int; for example, a button size of 121 gives 121*0.5 = 60.5, passed as 60.
     */
    public static native void init(final int width, final int height, final int buttonSize);
	
    /**
     * Receives ApplicationInfo.sourceDir, the path of the installed package file, before the
     * display mode is set on each surface creation.
     */
    public static native void initFile(final String filename);
    
    public static native void setDisplayMode(final int view);

	/**
	 * Called from onDrawFrame, so it runs on the GL rendering thread once per frame.
	 */
	public static native void step();

    public static native void sensor(float x, float y, float z);
    
    public static native void processDpad(int buttonStatus, float analogueX, float analogueY);
    
    public static native void processScroll(float x, float y);

    public static native void processTpad(float x, float y);
    
    public static native void updateTouchScreenView();
    
    public static native void updateRotation(float rotationX, float rotationY);
    
    public static native void controlVehicle(final int displayMode, final float viewMode);
    
    public static native void setCurrentWP(final int i);
    
    public static native long pickPlayer(float x, float y, int player);
    
    public static native long direct(float touchX, float touchY);
    
    public static native long command(float sensorX, float sensorY);
    
    public static native long mine(float touchX, float touchY);
    
    public static native long guided(float sensorX, float sensorY);
    
    public static native long indirect(float sensorX, float sensorY);
    
    public static native long indirectTouch(float touchX, float touchY);
    
    public static native float getLinearVelocitySquared();
    
    public static native void cleanup();
    
    public static native void updateZoom(float scaleFactor);
    
    public static native void updateGallery(final int id, final float mAngleX, final float mAngleY, final float mScaleFactor);
    
    public static native void sim(final boolean fps);
    
    public static native void jump();
    
    public static native void shoot();
    
    public static native void load(final int id, final int drivable);
    
    public static native void setScale(final float scale);

	public static native int fire(int weapon, float x, float y, long target);
	
	public static native void launch(long v, long t, boolean b);
    
    public static native void setTargetPosition(long id, int x, int y);
    
    public static native void setRadarLocation(int target, int x, int y, int distance);
    
    public static native void setShieldLocation(int weapon, int x, int y, int direction);

	public static native void setDestination(long source, int[] l, int[] f);

    public static native void pitch(float pitch);
}
