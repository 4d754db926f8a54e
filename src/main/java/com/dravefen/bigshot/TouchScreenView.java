/*
 * Draws a 2D heads-up display over the GL scene and turns multi-touch input into game commands
 * sent through DemoLib's static calls. The constructor first scales margins and radii by screen
 * density in calculateActualPixel. createInterfaces then lays out hit rectangles and prescales
 * every bitmap, and onDraw reads that layout plus the static health, wp and ammo values each
 * frame. onTouchEvent branches on glRenderer.selectedView: view 2 goes to touchModel for gallery
 * and rotation gestures, while other views sort each finger, by where it went down, into the stick
 * pad, a pinch/scroll pair, or a tap and long-press target, tracked by pointer id from down to up.
 * setRenderer must run before any draw or touch, because both read glRenderer without a null test.
 */
package com.dravefen.bigshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.PopupWindow;

import com.dravefen.bigshot.free.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TouchScreenView extends GLSurfaceView
{
	PopupWindow galleryMenu = null;
	private JNIGLRenderer glRenderer;
	
	/**
	 * Event time of the last MOVE accepted in view 1; -1 means none yet, so the first MOVE always
	 * passes the throttle.
	 */
	private long lastEventTime = -1L;
	/**
	 * Minimum gap in milliseconds between MOVE events handled in view 1; closer events are
	 * consumed without effect.
	 */
	private long touchEventThreshold = 100L;
	private long touchEventThresholdMap = 3L;
	
	public long selectedBody = 0L;

	public static final int MAP_VIEW_HEIGHT = 300;
	
	/**
	 * onDraw picks one of five health-bar bitmaps from this value in steps of 20.
	 */
	public static int health;
	/**
	 * Index of the selected weapon, 0 to 4, into ammo and ammunition; a tap on the weapon icon
	 * advances it and wraps 4 back to 0.
	 */
	public static int wp = 0;
	/**
	 * Same value that getStickOffsetY returns when no stick pointer is held.
	 */
	public static final int NEUTRAL_STICK = Integer.MAX_VALUE;
	/**
	 * Ammo count per weapon, indexed by wp; fire stores DemoLib's reply here only when it is not
	 * negative.
	 */
	public static int[] ammo = new int[5];
	
	private RectF powerBackgroundRectF = null;
	private RectF powerRectF = null;
	private RectF shieldRectF = null;
	private RectF shieldBackgroundRectF = null;

	public boolean drawHUD = true;
	long lastProcessPad = 0;
	
	static final private int OPTION_BUTTON_SIZE = 30;
	private static final int NUMBER_OF_BUTTONS = 2;

	private int centerX;
	private int centerY;

	private Context mContext;
	private PopupWindow popup;
	private PopupWindow menu;
	private boolean showMenu;
	
	long touchTime = 0;
	long touchDuration = 0;
	
    static final int INVALID_POINTER_ID = -1;

	private static final float TOUCH_TOLERANCE = 5;

	private int BUTTON1_X = 0;
	private int BUTTON1_Y = 0;

	private int BUTTON2_X = 0;
	private int BUTTON2_Y = 0;
	
	private static final int MAX_AMM = 20;
    
	protected int command = -1;

	private Bitmap ammunition[] = new Bitmap[5];
	private Bitmap powerBackgroundBitmap;
	private Bitmap powerBitmap;
	private Bitmap shieldBitmap;
	
	private Bitmap radarBitmap;

	/**
	 * Cleared at the start of every onTouchEvent call.
	 */
	boolean[] inButton = new boolean[NUMBER_OF_BUTTONS];

	private Bitmap ballBitmap;
	private Bitmap triangleBitmap;
	private Bitmap directionBitmap;
	
	private Bitmap steeringWheelBitmap;

	private Bitmap greenVerticalBitmap;
	private Bitmap backgroundVerticalBitmap;


	private Bitmap healthFullBitmap;
	private Bitmap healthYellowGreenBitmap;
	private Bitmap healthYellowBitmap;
	private Bitmap healthOrangeBitmap;
	private Bitmap healthRedBitmap;
	
	private Bitmap healthBackgroundBitmap;
	

	/**
	 * Set while the drive stick is held or moved and cleared on its release; volatile so reads on
	 * other threads see the latest write.
	 */
	public volatile boolean dPadTouch = false;
	public volatile boolean tdPadTouch = false;

	/**
	 * Traced path points in screen pixels; startPath clears both lists and processPath appends to
	 * both together, so they keep equal length.
	 */
	public static ArrayList<Integer> pathViewx = new ArrayList<Integer>();
	public static ArrayList<Integer> pathViewy = new ArrayList<Integer>();

	/**
	 * Pointer id of the finger tracing a path, or -1; while set, MOVE events for that finger go to
	 * processPath before any other handling.
	 */
	private int pathId = -1;
	
	static final int ammoFontSize = 30;
	static final int ammoFontHalfHeight = 7;
	static final float ratio = 1.0f;
	static final float spinThreshold = 20.0f;
	private DisplayMetrics displayMetrics;
	private Paint mPaint;
	Paint paint = new Paint();
	Paint cPaint = new Paint();
	private Path path = new Path();
	private static final float TOUCH_TRACE_TOLERANCE = 10;

	protected boolean startPath = false;
	
	private float xRatio;
	private float yRatio;
	
	private int textHeight;
	private int imageGap;
	private int mX;
	private int mY;
	private int tX;
	private int tY;	
	
	private int moveX;
	private int moveY;
	
	private int oldx;
	private int oldy;
	
	private int toldx;
	private int toldy;
	
	// Constants
	private static final int LOCK_RADIUS = 2;
	/**
	 * Engine range for processPadAbsolute: engine is clamped to plus or minus MAX_ENGINE and
	 * multiplied by MAX_ENGINE_INVERSE to give -1 to 1.
	 */
	static int MAX_ENGINE = 50;
	// Constants used to determine the minimum finger movement needed
	// to perform an operation
	private static final int SCROLL_MIN = 5; 
	private static final int PINCH_MIN = 5;
	
	private boolean contact;

	// Relative touch coordinates for scrolling
	private int scrollDeltaX;
	private int scrollDeltaY;

	// Absolute touch coordinates for scrolling
	private int scrollX;
	private int scrollY;

	// Finger-to-finger distance of the current pinch, in square pixels
	private int pinchDistanceSquared;
	// Coordinates for the center of a pinch zoom
	private int pinchFocusX;
	private int pinchFocusY;

	private int oldDx;
	private int oldDy;
	
	private volatile int padX;
	private volatile int padY;
	
	private volatile int tpadX;
	private volatile int tpadY;
	
	private volatile float[] screenProjection = new float[3];
	
	int stickPointerID = -1;
	int tstickPointerID = -1;
	int scrollPointerID = -1;
	
	/**
	 * Ids of the two fingers forming a pinch, -1 for an empty slot; createInterfaces sets both to
	 * -1 because the Java default 0 is itself a valid pointer id.
	 */
	int[] pinchPointerID = new int[2];

	// metrics needed to specify the stick
	int RADIUS_SQUARE;
	/**
	 * RADIUS_SQUARE is the hit test for the round buttons; STICK_AREA_SQUARE equals (3*RADIUS)
	 * squared, the reach of the stick-area helpers.
	 */
	int STICK_AREA_SQUARE;
	

	boolean inPad;
	boolean tinPad;


	/**
	 * 4x5 ColorMatrix in row order: the red output takes 1 of the green input, green and blue
	 * outputs are zero and alpha is kept, so an opaque pure green pixel becomes pure red.
	 */
	float colorTransformRed [] = new float[] {
			0,  1, 0, 0, 0,
			0,  0, 0, 0, 0, 
			0,  0, 0, 0, 0,
			0,  0, 0, 1, 0 };

	/**
	 * Same layout, but the green input goes to the blue output, so green turns blue and any red or
	 * blue input is dropped.
	 */
	float colorTransformBlue [] = new float[] {
			0,  0, 0, 0, 0,
			0,  0, 0, 0, 0, 
			0,  1, 0, 0, 0,
			0,  0, 0, 1, 0 };

	/**
	 * Each colour channel becomes 255 minus itself while alpha is kept, e.g. (200, 50, 0) turns
	 * into (55, 205, 255).
	 */
	float negativeTransForm [] = new float[] {
			-1,  0, 0, 0, 255,
			0,  -1, 0, 0, 255,
			0,  0, -1, 0, 255,
			0,  0, 0,  1, 0 };

	private ColorMatrixColorFilter[] buttonColorFilter = new ColorMatrixColorFilter[NUMBER_OF_BUTTONS];
	public int amButtonSize;

	/**
	 * One flag per button, read through isFired; volatile so reads on other threads see writes.
	 */
	private volatile boolean[] firing = new boolean[NUMBER_OF_BUTTONS];
	
	Rect[] buttonRect;

	int MARGIN = 10;
	/**
	 * Computed during field initialisation, from MARGIN's value before calculateActualPixel scales
	 * it, so it is 10 plus the ad height with no density factor.
	 */
	int MARGINY = MARGIN + MainActivity.getAdHeight();

	int PAD_RADIUS = 50;
	/**
	 * Set again to 1/PAD_RADIUS once density scaling is applied, so processPad reaches 1 at the
	 * pad's edge.
	 */
	float PAD_RADIUS_DIV = 1.0f/PAD_RADIUS; 
	/**
	 * Replaced in calculateActualPixel by the bottom-left position, once MARGIN and PAD_RADIUS are
	 * scaled.
	 */
	int CENTERX_DPAD = PAD_RADIUS; 
	int CENTERY_DPAD = PAD_RADIUS; 

	int TCENTERX_STICK; 

	int RADIUS = 50; 

	Rect stickRect;

	Rect padRect;

	Rect tstickRect;

	Rect tpadRect;
	
	public TouchScreenView(Context context){
		super(context);
		mContext  = context;
		
		setWillNotDraw(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		// Must come before the button centres and createInterfaces, which read displayMetrics and
		// the scaled RADIUS and MARGIN.
		calculateActualPixel(context);
		
	    mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		// Centres of the two round buttons at the bottom right; with width 1080, RADIUS 50 and
		// MARGIN 10, BUTTON1_X is 910 and BUTTON2_X is 1020.
		BUTTON1_X = displayMetrics.widthPixels - RADIUS*3 - MARGIN*2;
		BUTTON1_Y = displayMetrics.heightPixels - RADIUS - MARGIN;

		BUTTON2_X = displayMetrics.widthPixels - RADIUS - MARGIN;
		BUTTON2_Y = displayMetrics.heightPixels - RADIUS - MARGIN;
		
		
		// Lays out the rectangles, prescales the bitmaps and clears the pinch slots; relies on
		// calculateActualPixel having run.
		createInterfaces(context);
		// Creates a Paint and sets the drawing color
	        mPaint = new Paint();
	        mPaint.setDither(true);
	        mPaint.setColor(0xFFFFFF00);
	        mPaint.setStyle(Paint.Style.STROKE);
	        mPaint.setStrokeJoin(Paint.Join.ROUND);
	        mPaint.setStrokeCap(Paint.Cap.ROUND);
	        mPaint.setStrokeWidth(2);
	        mPaint.setAntiAlias(true);
	        mPaint.setPathEffect(new CornerPathEffect(50));

			cPaint.setColor(Color.RED);
			cPaint.setStyle(Paint.Style.FILL);

	}
	
	/**
	 * Any position outside 0 to NUMBER_OF_BUTTONS-1 gives false instead of an index error.
	 */
	public boolean isFired(int position)
	{
		return (position < firing.length && position >= 0)?firing[position]:false;
	}
	
	/**
	 * Midpoint of the current pinch in screen pixels, set when the second finger goes down and
	 * moved on every accepted pinch step.
	 */
	public int getPinchFocusX()
	{
		return pinchFocusX;
	}
	  public int getPinchFocusY()
	    {
		  return pinchFocusY;
	  }

	  /**
	   * State for processPadAbsolute: previousX and previousY are the last point that moved past
	   * the 1 px threshold, steering and engine are running sums clamped to 50 either way, and
	   * transmission holds the sign of the first vertical drag since the last reset.
	   */
	  int previousX;
	  int previousY;
	  int previousSteering;
	  int previousEngine;
	  int transmission;
	  int steering;
	  int engine;
	  int steeringDirection;
	  static float MAX_ENGINE_INVERSE = 1.0f/MAX_ENGINE;
	  static int MAX_STEERING = 50;
	  static float MAX_STEERING_INVERSE = 1.0f/MAX_STEERING;
	  


	/**
	 * Drives the vehicle from relative finger movement rather than from the stick offset. With
	 * hasFocus the current point becomes the baseline and all totals reset; otherwise the move
	 * since the baseline updates engine or steering, whichever axis moved more, and sends the
	 * changes through DemoLib.controlVehicle. Does nothing unless a stick pointer is held.
	 */
	private void processPadAbsolute(int px, int py, boolean hasFocus) 
	{
		if(stickPointerID != -1)
		{
			if (hasFocus)
			{
				previousX = px;
				previousY = py;
				steering = engine = transmission = previousEngine = previousSteering = steeringDirection = 0;

				
			}
			else
			{
				// Let's compute distance
				float dx = px - previousX;
				float dy = py - previousY;
				float adx = Math.abs(dx);
				float ady = Math.abs(dy);
				// Moves of at most one pixel on both axes leave the baseline unchanged, so small
				// drifts add up until one axis passes the threshold.
				if(adx > 1.0f || ady > 1.0f )//threshold to a few pixels
				{
					if(ady > adx)// then use engine
					{
						// reset steering axis
						if(steeringDirection != 0)
						{
							// Steering is zeroed on channel 2, which the inline comment calls
							// steering, whenever the last horizontal drag had a direction.
							previousSteering = steering = 0;
							DemoLib.controlVehicle(2,  steering); // steering
						}
						
						previousEngine = engine;
						// The direction set by the first vertical drag stays until hasFocus resets
						// it, so a drag the other way afterwards lowers engine rather than
						// flipping transmission.
						if(transmission == 0)
						{
							if(dy>0)
								transmission = 1;
							else
								transmission = -1;
						}
						
						// Shrinks the step by one pixel toward zero as a dead band: dy 3 adds 2,
						// dy -2 adds -1.
						if(dy>0)
						{
							dy--;
						}
						else
						{
							dy++;
						}

						engine += dy;
						if(engine > MAX_ENGINE)
							engine = MAX_ENGINE;
						if(engine < -MAX_ENGINE)
							engine = -MAX_ENGINE;
						
						if(engine != previousEngine)
						{
							// engine*MAX_ENGINE_INVERSE maps 50 to 1; engine 25 gives 0.5.
							Log.d("Display", "Engine ="+engine*MAX_ENGINE_INVERSE);
    						// Each branch sends the magnitude on one channel and 0 on the other,
    						// chosen by whether engine agrees with the transmission sign; e.g.
    						// transmission 1 and engine -10 send 0 on channel 1 and 0.2 on channel
    						// 0.
    						if(transmission < 0)
    						{
    							if(engine < 0)// must be a negative value
    							{
               						DemoLib.controlVehicle(-transmission,  engine*MAX_ENGINE_INVERSE);
                					DemoLib.controlVehicle(0, 0);

    							}
    							else
    							{
    	    						DemoLib.controlVehicle(transmission,  0);
                					DemoLib.controlVehicle(0, engine*MAX_ENGINE_INVERSE);
    							}
    						}
    						else
    						{
    							if(engine > 0)
    							{
    								DemoLib.controlVehicle(transmission,  engine*MAX_ENGINE_INVERSE);
                					DemoLib.controlVehicle(0, 0);
    							}
    							else
    							{
    								DemoLib.controlVehicle(transmission,  0);
    								DemoLib.controlVehicle(0, -engine*MAX_ENGINE_INVERSE);
    							}
    						}
							
     						previousEngine = engine;
						}
					}
					else
					{
						previousSteering = steering;

						// Same one-pixel dead band as the engine axis: dx 4 adds 3.
						if(dx>0)
						{
							dx--;
						}
						else
						{
							dx++;
						}
						
						steering += dx;
						if(steering > MAX_STEERING)
							steering = MAX_STEERING;
						if(steering < -MAX_STEERING)
							steering = -MAX_STEERING;


						// A squared speed below 1 counts as stopped; steering then sends a fixed
						// boost of 4 either way on channel 2 and a value on channel -1, instead of
						// the plain steering angle.
						float velocity = DemoLib.getLinearVelocitySquared();
						if(velocity < 1)
						{
							DemoLib.controlVehicle(0, 0);// reset engine
							//boost steering when stopped
							if(dx > 0)
								DemoLib.controlVehicle(2, 4);// boost
							else
								DemoLib.controlVehicle(2, -4);// boost
									
							// The sign compares this drag with the last horizontal one: negative
							// means the direction reversed, which sends 0 on channel -1 and, below
							// squared speed 0.5, 1 on channel 0.
							float directionChange = dx*steeringDirection;
							if(directionChange < 0)
							{
								DemoLib.controlVehicle(-1,  0);
								if(velocity < .5)
									DemoLib.controlVehicle(0, 1);
							}
							else if(directionChange > 0)
                				DemoLib.controlVehicle(-1,  Math.abs(steering)*MAX_STEERING_INVERSE);
							else
                				DemoLib.controlVehicle(-1,  Math.abs(steering)*MAX_STEERING_INVERSE);
							
							// Keeps the drag's sign for the reversal test on the next horizontal
							// move.
							if(dx>0)
            					steeringDirection = 1;
							else if(dx<0)
            					steeringDirection = -1;
							else
                				steeringDirection = 0;

						}
						else
						{
							// While moving, steering is resent only when the clamped total
							// changed; steering 25 sends 0.5 on channel 2.
							if(steering != previousSteering)
							{
								DemoLib.controlVehicle(2,  steering*MAX_STEERING_INVERSE); // steering
								previousSteering  = steering;
							}

         					DemoLib.controlVehicle(0, 0);// reset engine
						}
					}
					// The baseline advances only after a move past the threshold was handled.
					previousX = px;
					previousY = py;
				}
			}
		}
	}
	
	// Sends the stick offset, normalized and clamped to [-1, 1]
	private void processPad(int px, int py) 
	{
		// onTouchEvent sets stickPointerID before its first call here, and the release clears it.
		if(stickPointerID != -1)
		{
			// Each axis is clamped on its own, so the reachable range is a square, not a circle.
			// With a 50 px radius, 75 px right of centre gives x = 1.5, which is sent as 1.
			float x = (px-CENTERX_DPAD)*PAD_RADIUS_DIV;
			float y = (py-CENTERY_DPAD)*PAD_RADIUS_DIV;
			
			if(x > 1)
				x = 1;
			else if(x < -1)
				x = -1;
			
			if(y > 1)
				y = 1;
			else if(y < -1)
				y = -1;
	        // The release in onTouchEvent sends 0, 0, 0 on this call to clear the offset.
	        DemoLib.processDpad(1,  x, y);
		}
	}
	
	public int getPadRadius() {
		return PAD_RADIUS;
	}

	
	/**
	 * Unclamped offset of padX from the pad centre in RADIUS units, so a finger beyond the pad
	 * gives values past 1; 0 with no stick.
	 */
	public float getStickOffsetX()
	{
		if(stickPointerID != -1)
			return ((float)(padX-CENTERX_DPAD))/(float)RADIUS;
		else
			return 0;
	}
	
	/**
	 * Returns Integer.MAX_VALUE, the NEUTRAL_STICK value, when no stick is held or padY holds that
	 * value, so callers must test for it before using the offset.
	 */
	public float getStickOffsetY()
	{
		if(stickPointerID != -1 && padY != Integer.MAX_VALUE)
			return ((float)(padY-CENTERY_DPAD))/(float)RADIUS;
		else
			return Integer.MAX_VALUE;
	}

	/**
	 * Deltas are reported only while a scroll pointer is active; otherwise 0.
	 */
	public int getScrollDeltaX()
	{
		return (scrollPointerID != -1)?scrollDeltaX:0;
	}
	
	public int getScrollDeltaY()
	{
		return (scrollPointerID != -1)?scrollDeltaY:0;
	}
	

	/**
	 * Pointer id, event time and position of the last down outside the pad, recorded in
	 * onTouchEvent.
	 */
	int firePointer;
	long firePointerTime;
	int firex;
	int firey;

	/**
	 * Builds all layout rectangles from the scaled constants and prescales every HUD bitmap once,
	 * so onDraw only blits them.
	 */
	void createInterfaces(Context context)
	{
		// center the pads
		padX = CENTERX_DPAD;
		padY = tpadY = CENTERY_DPAD;
		amButtonSize = 2*RADIUS;
        buttonRect = new Rect[NUMBER_OF_BUTTONS];
        
        // Buttons fill slots of width MARGIN+2*RADIUS from the right edge leftwards; at width 1080
        // with RADIUS 50 and MARGIN 10, button 0 spans x 970 to 1080 and button 1 spans 860 to
        // 970, both ending MARGIN above the bottom.
        for(int i=0;i<NUMBER_OF_BUTTONS;i++)
        {
        	buttonRect[i] = new Rect(displayMetrics.widthPixels - (i+1)*(MARGIN+RADIUS*2), displayMetrics.heightPixels - MARGIN-2*RADIUS, 
        			displayMetrics.widthPixels - (MARGIN+RADIUS*2)*i, displayMetrics.heightPixels - MARGIN);
        }
		
        
		stickRect = new Rect(CENTERX_DPAD-RADIUS, CENTERY_DPAD-RADIUS, CENTERX_DPAD+RADIUS, CENTERY_DPAD+RADIUS);

		// Its left edge MARGIN equals CENTERX_DPAD-PAD_RADIUS, so the rectangle is centred on the
		// stick centre; a down inside it claims the stick.
		padRect = new Rect(MARGIN, CENTERY_DPAD-PAD_RADIUS, CENTERX_DPAD+PAD_RADIUS, CENTERY_DPAD+PAD_RADIUS);

		tstickRect = new Rect(TCENTERX_STICK-RADIUS, CENTERY_DPAD-RADIUS, TCENTERX_STICK+RADIUS, CENTERY_DPAD+RADIUS);

		tpadRect = new Rect(TCENTERX_STICK-PAD_RADIUS, CENTERY_DPAD-PAD_RADIUS, TCENTERX_STICK+PAD_RADIUS, CENTERY_DPAD+PAD_RADIUS);

        tpadX = TCENTERX_STICK;
		// amButtonSize is 2*RADIUS, so imageGap is 0 and textHeight is RADIUS.
		imageGap = (2*RADIUS-amButtonSize)/2;
		textHeight = amButtonSize/2;
		
		Bitmap bitmapImage;
		BitmapDrawable bitMapDrawable;
		NinePatchDrawable ninePatchDrawable;
		NinePatchDrawable ninePatchDrawableCopy;
		byte[] chunk;
    	Bitmap ninePatchBitmaps;
    	Bitmap copyBitmap;
    	Bitmap decodedResource;
		Canvas bitmapCanvas;
		
		// Each weapon icon is scaled once to an amButtonSize square; the array order follows wp,
		// and wp 4 is the targeting weapon in onTouchEvent.
		bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.apple);
    	bitmapImage = bitMapDrawable.getBitmap();
    	ammunition[0] = Bitmap.createScaledBitmap(bitmapImage, amButtonSize, amButtonSize, false);

    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.banana2);
    	bitmapImage = bitMapDrawable.getBitmap();
    	ammunition[1] = Bitmap.createScaledBitmap(bitmapImage, amButtonSize, amButtonSize, false);
    	
    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.pizza);
    	bitmapImage = bitMapDrawable.getBitmap();
    	ammunition[2] = Bitmap.createScaledBitmap(bitmapImage, amButtonSize, amButtonSize, false);
    	
    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.shield);
    	bitmapImage = bitMapDrawable.getBitmap();
    	ammunition[3] = Bitmap.createScaledBitmap(bitmapImage, amButtonSize, amButtonSize, false);
    	
    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.footprint);
    	bitmapImage = bitMapDrawable.getBitmap();
    	ammunition[4] = Bitmap.createScaledBitmap(bitmapImage, amButtonSize, amButtonSize, false);
		
    	
    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.redbutton);
    	bitmapImage = bitMapDrawable.getBitmap();
    	ballBitmap = Bitmap.createScaledBitmap(bitmapImage, amButtonSize, amButtonSize, false);

    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.trianglebutton);
    	bitmapImage = bitMapDrawable.getBitmap();
    	triangleBitmap = Bitmap.createScaledBitmap(bitmapImage, amButtonSize, amButtonSize, false);

    	// touch pad graphic
    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.gamepad2);
    	bitmapImage= bitMapDrawable.getBitmap();
    	directionBitmap = Bitmap.createScaledBitmap(bitmapImage, amButtonSize, amButtonSize, false);

		bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.steeringwheel);
		bitmapImage= bitMapDrawable.getBitmap();
		steeringWheelBitmap = Bitmap.createScaledBitmap(bitmapImage, 50, 50, false);

    	// radar
    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.radar);
    	bitmapImage = bitMapDrawable.getBitmap();
    	radarBitmap = Bitmap.createScaledBitmap(bitmapImage, amButtonSize,amButtonSize, true);
    	// Converts the radar's top-left slot into coordinates centred on the screen with y upward:
    	// width 1080, height 1920, MARGIN 10 and amButtonSize 100 give (-480, 900).
    	DemoLib.setRadarLocation((int)(MARGIN+amButtonSize*.5-displayMetrics.widthPixels*.5), 
    			(int)(-MARGIN-amButtonSize*.5+displayMetrics.heightPixels*.5), amButtonSize, amButtonSize);
    	
    	// ammo bar
    	int ammoBoxWidth = (int) (((displayMetrics.widthPixels *.35f)-MARGIN)/MAX_AMM-1);
    	int ammoBoxHeight = ammoBoxWidth*2;
    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.backgroundvertical);
    	bitmapImage = bitMapDrawable.getBitmap();
    	backgroundVerticalBitmap = Bitmap.createScaledBitmap(bitmapImage, ammoBoxWidth,ammoBoxHeight, false);

    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.greenvertical);
    	bitmapImage = bitMapDrawable.getBitmap();
    	greenVerticalBitmap = Bitmap.createScaledBitmap(bitmapImage, ammoBoxWidth,ammoBoxHeight, false);
    	
    	// banner health
    	decodedResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.healthgreen);
    	// Each nine-patch is drawn at a fixed size into an ARGB bitmap first, which resolves its
    	// stretch areas, and the result is then scaled to the bar size.
    	chunk = decodedResource.getNinePatchChunk();
    	ninePatchDrawable = new NinePatchDrawable(decodedResource, chunk, new Rect(), null);
        ninePatchDrawable.setBounds(0, 0, 1000, 100);
    	ninePatchBitmaps = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
    	bitmapCanvas = new Canvas(ninePatchBitmaps);
    	ninePatchDrawable.draw(bitmapCanvas);
    	// At width 1080 with amButtonSize 100 the bar is 386 wide, a fifth is 77 and the height
    	// 38; each lower health level drops one fifth, so yellow-green is 309, yellow 232, orange
    	// 155 and red 78.
    	int healthWidth = (int) (displayMetrics.widthPixels*.45f-amButtonSize);
    	int healthWidthFifth = (int) (healthWidth/5.0f);
    	int healthHeight = (int) Math.max(1, .1f*healthWidth);
    	healthFullBitmap = Bitmap.createScaledBitmap(ninePatchBitmaps, healthWidth,healthHeight, false);

    	// Same centred, y-up convention as the radar: with the example numbers the shield bar sits
    	// at (-420, 912) and is 276 wide.
    	DemoLib.setShieldLocation((int) (MARGIN*2+amButtonSize-displayMetrics.widthPixels*.5f), 
    			(int) (displayMetrics.heightPixels*.5f-healthHeight-MARGIN), healthWidth-MARGIN-amButtonSize, healthHeight);

    	decodedResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.healthyellowgreen);
    	chunk = decodedResource.getNinePatchChunk();
    	ninePatchDrawable = new NinePatchDrawable(decodedResource, chunk, new Rect(), null);
        ninePatchDrawable.setBounds(0, 0, 400, 50);
    	ninePatchBitmaps = Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888);
    	bitmapCanvas = new Canvas(ninePatchBitmaps);
    	ninePatchDrawable.draw(bitmapCanvas);
    	healthYellowGreenBitmap = Bitmap.createScaledBitmap(ninePatchBitmaps, healthWidth-healthWidthFifth,healthHeight, false);
    	
    	decodedResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.healthyellow);
    	chunk = decodedResource.getNinePatchChunk();
    	ninePatchDrawable = new NinePatchDrawable(decodedResource, chunk, new Rect(), null);
        ninePatchDrawable.setBounds(0, 0, 600, 100);
    	ninePatchBitmaps = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
    	bitmapCanvas = new Canvas(ninePatchBitmaps);
    	ninePatchDrawable.draw(bitmapCanvas);
    	healthYellowBitmap = Bitmap.createScaledBitmap(ninePatchBitmaps, healthWidth-healthWidthFifth*2,healthHeight, false);
 
    	decodedResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.healthorange);
    	chunk = decodedResource.getNinePatchChunk();
    	ninePatchDrawable = new NinePatchDrawable(decodedResource, chunk, new Rect(), null);
        ninePatchDrawable.setBounds(0, 0, 200, 50);
    	ninePatchBitmaps = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
    	bitmapCanvas = new Canvas(ninePatchBitmaps);
    	ninePatchDrawable.draw(bitmapCanvas);
    	healthOrangeBitmap = Bitmap.createScaledBitmap(ninePatchBitmaps, healthWidth-healthWidthFifth*3,healthHeight, false);

    	decodedResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.healthred);
    	chunk = decodedResource.getNinePatchChunk();
    	ninePatchDrawable = new NinePatchDrawable(decodedResource, chunk, new Rect(), null);
        ninePatchDrawable.setBounds(0, 0, 200, 100);
    	ninePatchBitmaps = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    	bitmapCanvas = new Canvas(ninePatchBitmaps);
    	ninePatchDrawable.draw(bitmapCanvas);
    	healthRedBitmap = Bitmap.createScaledBitmap(ninePatchBitmaps, healthWidth-healthWidthFifth*4,healthHeight, false);
    	
    	
    	decodedResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.healthbackground);
    	chunk = decodedResource.getNinePatchChunk();
    	ninePatchDrawableCopy = new NinePatchDrawable(decodedResource, chunk, new Rect(), null);
        ninePatchDrawableCopy.setBounds(0, 0, 1000, 100);
    	copyBitmap = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
    	bitmapCanvas = new Canvas(copyBitmap);
    	ninePatchDrawableCopy.draw(bitmapCanvas);
    	healthBackgroundBitmap = Bitmap.createScaledBitmap(copyBitmap, healthWidth,healthHeight, false);
    	
    	// power
    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.power);
    	bitmapImage = bitMapDrawable.getBitmap();
    	powerBitmap = Bitmap.createScaledBitmap(bitmapImage,100, 50, false);

    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.shieldbar);
    	bitmapImage = bitMapDrawable.getBitmap();
    	shieldBitmap = Bitmap.createScaledBitmap(bitmapImage,100, 50, false);

    	bitMapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.powerbackground);
    	bitmapImage = bitMapDrawable.getBitmap();
    	powerBackgroundBitmap = Bitmap.createScaledBitmap(bitmapImage,100, 50, false);
        
		// set copies all twenty entries over the matrix, so the filter holds exactly the
		// colorTransformRed values.
		ColorMatrix redMatrix = new ColorMatrix();
		redMatrix.setSaturation(0);
		redMatrix.set(colorTransformRed);
		buttonColorFilter[0] = new ColorMatrixColorFilter(redMatrix);

		ColorMatrix blueMatrix = new ColorMatrix();
		blueMatrix.setSaturation(0);
		blueMatrix.set(colorTransformBlue);
		buttonColorFilter[1] = new ColorMatrixColorFilter(blueMatrix);
		
		// -1 marks an empty slot; the default 0 would match pointer id 0.
		for(int i=0;i<pinchPointerID.length;i++)
			pinchPointerID[i] = -1;
	}

	/**
	 * Converts density-independent sizes to pixels by scaling with dpi/160. The int fields are
	 * scaled by compound assignment, which truncates: MARGIN 10 at a ratio of 2.65 becomes 26.
	 */
	void calculateActualPixel(Context context)
	{
        displayMetrics = context.getResources().getDisplayMetrics();
        System.out.println("height="+displayMetrics.heightPixels);
        centerY = displayMetrics.heightPixels/2;
        centerX = displayMetrics.widthPixels/2;
        
        xRatio = displayMetrics.xdpi/160;
        yRatio = displayMetrics.ydpi/160;

    	MARGIN *=xRatio;

    	PAD_RADIUS *=yRatio;
    	PAD_RADIUS_DIV = 1.0f/PAD_RADIUS;

    	RADIUS *=xRatio;

		RADIUS_SQUARE = RADIUS*RADIUS;
    	STICK_AREA_SQUARE = RADIUS_SQUARE*9;//triple the radius

    	// These centres depend on the scaled PAD_RADIUS and MARGIN, so they come after them; the
    	// drive stick sits bottom-left and TCENTERX_STICK puts the second stick bottom-right at
    	// the same height.
    	CENTERY_DPAD = displayMetrics.heightPixels- PAD_RADIUS - MARGIN;
    	CENTERX_DPAD = PAD_RADIUS+MARGIN;
    	
    	TCENTERX_STICK = displayMetrics.widthPixels- PAD_RADIUS - MARGIN;

    	
	}

  /**
   * Draws nothing while drawHUD is false. Layers go back to front: health background, health bar,
   * radar on the same top-left origin, the ammo row and optional power bar at the top right, the
   * weapon icon, then the pad and buttons.
   */
  @Override
  public void onDraw(Canvas canvas) 
  {
	  if (drawHUD)
	  {
		  // draw health, ammo and radar
		  if(glRenderer.selectedView != 1 && glRenderer.selectedView != 2)
		  {
			  int selectedView = glRenderer.selectedView;
		  }

		  paint.setAlpha(200);
		  // setColor also replaces the alpha, so alpha is set again after it.
		  paint.setColor(Color.GREEN);
		  paint.setAlpha(220);
		  paint.setColorFilter(null);
		  canvas.drawBitmap(healthBackgroundBitmap, MARGIN, MARGINY, paint);
		  paint.setColorFilter(null);
		  // Thresholds are exclusive: 81 and up shows full, 61 to 80 yellow-green, and 20 or below
		  // red.
		  if(health >80)
			  canvas.drawBitmap(healthFullBitmap, MARGIN, MARGINY, paint);
		  else if(health > 60)
			  canvas.drawBitmap(healthYellowGreenBitmap, MARGIN, MARGINY, paint);
		  else if(health > 40)
			  canvas.drawBitmap(healthYellowBitmap, MARGIN, MARGINY, paint);
		  else if(health > 20)
			  canvas.drawBitmap(healthOrangeBitmap, MARGIN, MARGINY, paint);
		  else
			  canvas.drawBitmap(healthRedBitmap, MARGIN, MARGINY, paint);

		  paint.setAlpha(150);
		  paint.setColorFilter(null);
		  canvas.drawBitmap(radarBitmap, MARGIN, MARGINY, paint);

		  int widthAm = amButtonSize + MARGIN;

		  // One pixel of spacing per box, with the row ending MARGIN from the right edge; 18 px
		  // per box at width 1080 with MARGIN 10 starts at 1080-360-10 = 710.
		  int ammoWidth = greenVerticalBitmap.getWidth()+1;
		  int startX = displayMetrics.widthPixels-ammoWidth*MAX_AMM-MARGIN;

		  // draw bar and progress
		  paint.setAlpha(200);

		  for(int i=0;i<MAX_AMM;i++)
		  {
			  // ammo[wp] fills slots from the left. Values above MAX_AMM show a full bar; zero or
			  // negative shows an empty one.
			  if(i<ammo[wp])
				  canvas.drawBitmap(greenVerticalBitmap, startX+i*ammoWidth, MARGINY, paint);
			  else
				  canvas.drawBitmap(backgroundVerticalBitmap, startX+i*ammoWidth, MARGINY, paint);  
		  }


		  // The power bar shows for the first three weapons while the current touch has been held
		  // between 0.5 and 2 seconds.
		  if(wp < 3 && touchDuration > 500 && touchDuration < 2000)
		  {
			  // The rectangles are created on first need and reused; only powerRectF.right changes
			  // afterwards.
			  if(powerBackgroundRectF == null)
			  {
				  int powerY = MARGINY*2+backgroundVerticalBitmap.getHeight();
				  powerBackgroundRectF = new RectF(startX, powerY, 
						  displayMetrics.widthPixels-widthAm, powerY+backgroundVerticalBitmap.getHeight());
				  powerRectF = new RectF(startX, powerY, 
						  displayMetrics.widthPixels-widthAm, powerY+backgroundVerticalBitmap.getHeight());
			  }

			  // The filled part shrinks linearly over 2000 ms: at 1000 ms it covers half the span,
			  // at 1500 ms a quarter.
			  powerRectF.right = startX+(1-touchDuration*.0005f)*(displayMetrics.widthPixels-widthAm-startX);
			  canvas.drawBitmap(powerBackgroundBitmap, null, powerBackgroundRectF, paint);
			  canvas.drawBitmap(powerBitmap, null, powerRectF, paint);
		  }

		  paint.setAlpha(200);
		  paint.setColorFilter(null);
		  // Top-right icon for the current weapon; taps in that area cycle wp in onTouchEvent.
		  canvas.drawBitmap(ammunition[wp], displayMetrics.widthPixels-widthAm, MARGINY, paint);

		  // Show Graphic interface
		  paint.setAlpha(200);
		  canvas.drawBitmap(directionBitmap, padRect.left, padRect.top, paint);

		  // draw buttons
		  for(int i=0;i<NUMBER_OF_BUTTONS;i++)
		  {
			  // Button 1 shows the triangle and jumps on release; button 0 shows the ball and
			  // fires.
			  if (i == 1)
			  {
				  paint.setAlpha(150);
				  paint.setColorFilter(null);
				  canvas.drawBitmap(triangleBitmap, buttonRect[i].left, buttonRect[i].top, paint);
			  }
			  else
			  {
				  paint.setAlpha(150);
				  paint.setColorFilter(null);
				  canvas.drawBitmap(ballBitmap, buttonRect[i].left, buttonRect[i].top, paint);
			  }
		  }
	  }
  }

	/**
	 * Logs the pointer count and each pointer's id, position and action codes for debugging.
	 */
	void printSamples(MotionEvent ev) {
	    final int historySize = ev.getHistorySize();
	    final int pointerCount = ev.getPointerCount();
	    {
	    	Log.d("touch", "count="+pointerCount +" time="+ev.getEventTime());
	    }
	    for (int p = 0; p < pointerCount; p++) {
    		{
			    final int pointerId = ev.getPointerId(p);
		    	String sample = ""+pointerId +" actionMasked="+ev.getActionMasked() + " x=" + ev.getX(p)
			            + " y=" + ev.getY(p) + " action point idx="+ ev.getActionIndex()+" action="+ev.getAction();
		    	Log.d("touch", sample+" time="+ev.getEventTime());
	    	}
	    }
	}

	// true if the acting pointer is on button 1
	boolean isButton1Fire(MotionEvent ev)
	{
	    // Only the pointer at getActionIndex is tested, against a circle of RADIUS around the
	    // button centre; the test is strict, so a point exactly RADIUS away misses.
	    int pointerCount = ev.getPointerCount();
	    for (int p = 0; p < pointerCount; p++) {
	    	if(ev.getActionIndex() == p)
	    	{
	            float distanceSquare = (ev.getX(p) - BUTTON1_X) * (ev.getX(p) - BUTTON1_X) + (ev.getY(p) - BUTTON1_Y) * (ev.getY(p) - BUTTON1_Y);
	            if(distanceSquare < RADIUS_SQUARE)
	            {
	            	 return true;
	            }
	    	}
	    }
		return false;
	}
	
	// true if the acting pointer is on button 2
	boolean isButton2Fire(MotionEvent ev)
	{
	    // Same single-pointer circle test as isButton1Fire, around BUTTON2_X and BUTTON2_Y.
	    int pointerCount = ev.getPointerCount();
	    for (int p = 0; p < pointerCount; p++) {
	    	if(ev.getActionIndex() == p)
	    	{
	            float distanceSquare = (ev.getX(p) - BUTTON2_X) * (ev.getX(p) - BUTTON2_X) + (ev.getY(p) - BUTTON2_Y) * (ev.getY(p) - BUTTON2_Y);
	            if(distanceSquare < RADIUS_SQUARE)
	            {
	            	return true;
	            }
	    	}
	    }
		return false;
	}	
	
	// return the pointer index
		int getIndexInStickArea(MotionEvent ev)
		{
		    // Returns the first pointer, in index order, strictly within 3*RADIUS of the drive
		    // stick centre, or -1.
		    int pointerCount = ev.getPointerCount();
		    for (int p = 0; p < pointerCount; p++) {
		            float distanceSquare = (ev.getX(p) - CENTERX_DPAD) * (ev.getX(p) - CENTERX_DPAD) + (ev.getY(p) - CENTERY_DPAD) * (ev.getY(p) - CENTERY_DPAD);
		            if(distanceSquare < STICK_AREA_SQUARE)
		            {
		            	 return p;
		            }
		    }
			return -1;
		}	
		
		// return the pointer index
		int getIndexMovingInStickArea(MotionEvent ev)
		{
		    // Same area test as getIndexInStickArea, applied only when the masked action passes a
		    // bit test against ACTION_MOVE.
		    int pointerCount = ev.getPointerCount();
		    for (int p = 0; p < pointerCount; p++) {
		    	if((ev.getActionMasked() &  MotionEvent.ACTION_MOVE) == MotionEvent.ACTION_MOVE)
		    	{
		            float distanceSquare = (ev.getX(p) - CENTERX_DPAD) * (ev.getX(p) - CENTERX_DPAD) + (ev.getY(p) - CENTERY_DPAD) * (ev.getY(p) - CENTERY_DPAD);
		            if(distanceSquare < STICK_AREA_SQUARE)
		            {
		            	return p;
		            }
		    	}
		    }
			return -1;
		}		
		
		// return the pointer index
		int getIndexUpInStickArea(MotionEvent ev)
		{
		    int pointerCount = ev.getPointerCount();
		    for (int p = 0; p < pointerCount; p++) {
		    	if((ev.getActionMasked() &  MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP)
		    	{
		            float distanceSquare = (ev.getX(p) - CENTERX_DPAD) * (ev.getX(p) - CENTERX_DPAD) + (ev.getY(p) - CENTERY_DPAD) * (ev.getY(p) - CENTERY_DPAD);
		            if(distanceSquare < STICK_AREA_SQUARE)
		            {
		            	Log.d("UP", "x="+ev.getX(p)+" y="+ev.getY(p));
		            	return p;
		            }
		    	}
		    }
			return -1;
		}
		
		// return the pointer index
		int getIndexDownInStickArea(MotionEvent ev)
		{
		    int pointerCount = ev.getPointerCount();
		    for (int p = 0; p < pointerCount; p++) {
		    	if((ev.getActionMasked() &  MotionEvent.ACTION_DOWN) == MotionEvent.ACTION_DOWN)
		    	{
		            float distanceSquare = (ev.getX(p) - CENTERX_DPAD) * (ev.getX(p) - CENTERX_DPAD) + (ev.getY(p) - CENTERY_DPAD) * (ev.getY(p) - CENTERY_DPAD);
		            if(distanceSquare < STICK_AREA_SQUARE)
		            {
		            	 return p;
		            }
		    	}
		    }
			return -1;
		}	
		
		boolean isDirectionInContact(MotionEvent ev)
		{
			return false;
			
		}
		
		int getDirection(MotionEvent ev)
		{
			return 0;
		}
	
		/**
		 * On interrupt the stack trace is printed and the method returns early.
		 */
		void sleep(long milliseconds)
		{
		    try {
		        Thread.sleep(milliseconds);
		    } catch (InterruptedException e) {
		        e.printStackTrace();
		    }
		}
		
	private ScheduledExecutorService mUpdater;
	private float tdx;
	private float tdy;

	private ScaleGestureDetector mScaleDetector;
	   

	/**
	 * Starts one background thread that resends tdx and tdy every 100 ms after a 100 ms delay;
	 * calls while it runs do nothing, and the tpad release in onTouchEvent shuts it down and nulls
	 * it so a later call starts a new one.
	 */
	private void trackTPad()
	{
		if(mUpdater == null)
		{
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			
			mUpdater.scheduleAtFixedRate(new TPadResendTask(), 100, 100, TimeUnit.MILLISECONDS);
		}
	}
	
    // Periodically resends the current tpad offsets
    private class TPadResendTask implements Runnable {
        public TPadResendTask() {
        }

        /**
         * Runs on the executor thread and sends whatever offsets processtPad stored last.
         */
        public void run() {
        	DemoLib.processTpad(tdx, tdy);
        }
    }
    
	private void processtPad()
	{
		if(tstickPointerID != -1 && glRenderer != null)
		{
			glRenderer.getVehicle();
		}
	}
	
	/**
	 * Unlike processPad, the offsets are not clamped: 75 px right of TCENTERX_STICK with
	 * PAD_RADIUS 50 sends 1.5. Storing them in tdx and tdy lets the resend task repeat them.
	 */
	private void processtPad(int px, int py)
	{
		if(tstickPointerID != -1)
		{
			tdx = (float) (px-TCENTERX_STICK)/PAD_RADIUS;
			tdy = (float) (py-CENTERY_DPAD)/PAD_RADIUS;
	       	DemoLib.processTpad(tdx, tdy);
		}
	}


	private float mPreviousX;
	private float mPreviousY;
	/**
	 * Handles touches for view 2. Every event goes to the scale detector first, and MOVE is
	 * ignored while a scale gesture is in progress. getAction is not masked here, so
	 * secondary-pointer actions match no case.
	 */
	private void touchModel(MotionEvent e)
	{
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(e);
        
        final float x = e.getX();
        final float y = e.getY();

        switch (e.getAction())
        {
        	// A press sends zero deltas to updateGallery for the selected item.
        	case MotionEvent.ACTION_DOWN:
	        	DemoLib.updateGallery(glRenderer.selectedID, 0, 0, 1);
        		requestRender();
	        	break; 
	        	
        	case MotionEvent.ACTION_MOVE:
        	{
        		if(!mScaleDetector.isInProgress())// no zoom
        		{
        			// Movement over 20 px on either axis in one event counts as a gallery swipe;
        			// smaller moves rotate, so dx 25 swipes while dx 8, dy 3 rotates.
        			float dx = x - mPreviousX;
        			float dy = y - mPreviousY;

    				Log.d("tg", "dx="+dx+" dy="+dy);
        			// jump to next gallery image
        			if(Math.abs(dx) > 20 || Math.abs(dy)  > 20)
        			{
        				DemoLib.updateGallery(glRenderer.selectedID, dx, dy, 1);
        				requestRender();
        			}
        			else
        			{
        				DemoLib.updateRotation(dx,dy);
        			}
        		}
        		
        		break;
        	}
        }
        // Updated on every event, so dx and dy are deltas since the previous event, not since the
        // press.
        mPreviousX = x;
        mPreviousY = y;
	}
	private void deploy(int px, int py)
	{
				
	}
	
	
	/**
	 * Extends the path with a quadratic segment to the midpoint of the last point and the new one,
	 * which rounds the corners. The drawn path needs 5 px of movement on either axis, and a point
	 * is stored only 10 px from the last stored one; from (100,100), (104,102) is ignored and
	 * (106,100) extends the path without being stored. initPath bypasses both tests.
	 */
	private void processPath(int x, int y, boolean initPath)
	{
		Log.d("", "processing path "+x+","+y);

        float distanceX = Math.abs(x - mX);
        float distanceY = Math.abs(y - mY);
        	if (initPath || distanceX >= TOUCH_TOLERANCE || distanceY >= TOUCH_TOLERANCE) {
        		path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            	mX = x;
            	mY = y;
            	
            	float distnx = Math.abs(x - tX);
                float distny = Math.abs(y - tY);
            	if(initPath || distnx >= TOUCH_TRACE_TOLERANCE || distny >= TOUCH_TRACE_TOLERANCE)
            	{
                	pathViewx.add(x);
                	pathViewy.add(y);
                	tX = x;
                	tY = y;
                	invalidate();
            	}
            }
      	}
	
	/**
	 * Starts a new trace for pointer id: clears the path and both point lists, then makes the
	 * start point both the drawing and the storing reference that processPath measures from.
	 */
	private void startPath(int id,int x, int y)
	{
		pathId = id;
		path.reset();
		pathViewx.clear();
		pathViewy.clear();
		
		// move to first point
		path.moveTo(x, y);
        mX = x;
        tX = x;
        mY = y;
        tY = y;
		pathViewx.add(x);
		pathViewy.add(y);
        
	}

	/**
	 * Pan is sent before zoom; x and y are how far the pinch midpoint moved since the last
	 * accepted step.
	 */
	private void processPinch(float factor, int x, int y)
	{
		DemoLib.processScroll(x, y);
		DemoLib.updateZoom(factor);
	}

	private void processButton(int buttonId)
	{
		Log.d("FIRE", ""+buttonId);
	}

	private void stopButton(int buttonId)
	{
		Log.d("CEASE", ""+buttonId);
	}
	
	/**
	 * Moves the drawn stick knob to the finger; stopMove puts it back at the pad centre.
	 */
	private void startMove(int px, int py)
	{
		padX = px;
		padY = py;
		Log.d("MOVE", ""+(px-CENTERX_DPAD)+","+(py-CENTERY_DPAD));
		moveX = px;
		moveY = py;
		invalidate();
	}
	private void stopMove(int px, int py)
	{
		padX = moveX = CENTERX_DPAD;
		padY = moveY = CENTERY_DPAD;
		invalidate();
	}

    /**
     * Returns true for every call, so callers always advance their scroll baseline.
     */
    private boolean processScroll(int dx, int dy)
    {
        DemoLib.processScroll(dx, dy);
        
        return true;
    }

    /**
     * Records the absolute point that later scroll deltas are measured from.
     */
    private void startScroll(int px, int py)
    {
        scrollX = px;
        scrollY = py;
    }

	private void processLock(int px, int py)
	{
		Log.d("LOCK", ""+px+","+py);
	}

	
	
	
	/**
	 * Logs which controls an event touches and, while contact is set, places the pad knob relative
	 * to the pad centre; with contact clear the knob is recentred.
	 */
	public boolean onTouchEventOrg(MotionEvent e)
    {
    	   printSamples(e);
    	  float x = e.getX();
          float y = e.getY();
          if(isButton1Fire(e))
          {
        	  Log.d("FIRE1", "FIRE1");
          }
          if(isButton2Fire(e))
          {
        	 Log.d("FIRE1", "FIRE2");
          }
          if(this.getIndexMovingInStickArea(e) >= 0)
          {
        	  Log.d("STICK", " MOVING");
          }
          else if(this.getIndexUpInStickArea(e) >= 0)
          {
        	  Log.d("STICK", "UP");
          }
          else if(this.getIndexDownInStickArea(e) >= 0)
          {
        	  Log.d("STICK", " DOWN");
          }
          if(!contact)
          {
        	  // reset the pad
        	  padX=CENTERX_DPAD;
        	  padY=CENTERY_DPAD;
        	  mPreviousX = x;
        	  mPreviousY = y;
        	  invalidate();
          }
          else // active pad
          {
        	  float dx = CENTERX_DPAD-x;
        	  float dy = CENTERY_DPAD-y;

        	  // Inside RADIUS the knob follows the finger, between RADIUS and 2*RADIUS it is
        	  // projected onto the circle of radius RADIUS, and beyond that it stays put. With
        	  // RADIUS 50 and a finger 80 px right, ratio is 0.625 and the knob lands 50 px right
        	  // of centre.
        	  float distanceSquare = dx*dx+dy*dy;
        	  if(distanceSquare < RADIUS*RADIUS) 
        	  {
        		  padX = (int)x; 
        		  padY = (int)y; 
        	  }
        	  else if(distanceSquare > 4*RADIUS*RADIUS) // cannot move that far
        	  {
        	  }
        	  else // within 4*RadiusR, but outside RadiusR
        	  {
        		  float s = (float) Math.sqrt(distanceSquare);

        		  float ratio = RADIUS/s;

        		  dx *=ratio;
        		  dy*=ratio;
        		  padX = (int) (-dx+CENTERX_DPAD);
        		  padY = (int) (-dy+CENTERY_DPAD);
        	  }                

        	  mPreviousX = x;
        	  mPreviousY = y;

        	  invalidate();
          }
          return true;
    }

	/**
	 * Back closes the gallery menu when it is showing and consumes the key; otherwise, and for
	 * every other key, the default handling runs.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) 
    {
		Log.d("New", "key down from touchscreen");
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				Log.d("New", "back button from touchscreen");
				if(galleryMenu!= null && galleryMenu.isShowing())
				{
					galleryMenu.dismiss();
					return true;
				}
			}
		}
        return super.onKeyDown(keyCode, msg);
    }

	/**
	 * onDraw and onTouchEvent read selectedView from this renderer, and ScaleListener its
	 * mScaleFactor, so it must be set before the view draws or gets touches.
	 */
	public void setRenderer(final JNIGLRenderer renderer) {
		// Remember that renderer!
		glRenderer = renderer;
		super.setRenderer(glRenderer);
	}
	
	/**
	 * Asks DemoLib to fire the current weapon at (x, y) with time as the hold duration; a negative
	 * reply leaves the stored ammo unchanged but is still returned.
	 */
	private long fire(int x, int y, long time) 
	{
		int ammValue = DemoLib.fire(wp, x, y, time);
		if(ammValue >=0)
			  ammo[wp] = ammValue; 
		  return ammValue;
		
	}
    
    private int currentAction;
    private long currentEventTime;
    int touchX = 0;
    int touchY = 0;
    int touchId = -1;
    
    /**
     * Dispatches by pointer id so each finger keeps its role from down to up. Up checks, in order,
     * the fire button, the jump button, the weapon icon, the radar, the stick and tpad releases,
     * then a tap; move serves path tracing, then pinch or scroll, then the stick, then long-press
     * timing. Every path returns true.
     */
    @Override
	public boolean onTouchEvent(MotionEvent ev) 
	{		
    	int pointerIndex;
    	
    	currentAction = ev.getAction();
    	currentEventTime = ev.getEventTime();

    	// prevent too many touch move events
    	if(glRenderer.selectedView == 1 && currentAction == MotionEvent.ACTION_MOVE)
    	{
    		// With the 100 ms threshold, moves at 1000, 1050 and 1100 ms handle only the first and
    		// the third.
    		if(lastEventTime >-1 && currentEventTime - lastEventTime < touchEventThreshold)
    		{
    			return true;
    		} else {
    		    lastEventTime = currentEventTime;
    		}
    	}

		// View 2 bypasses the game controls entirely.
		if(glRenderer.selectedView == 2)
		{
			touchModel(ev);
			return true;
		}
    	
    	inButton[0] = inButton[1] = tinPad = inPad = false;
    	int action = currentAction & MotionEvent.ACTION_MASK;
		switch (action) 
		{
 
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: 
			 {
			 	touchTime = currentEventTime;
				 // Extracts the index of the pointer that changed; ACTION_POINTER_ID_SHIFT equals
				 // the index shift, and for ACTION_DOWN the index is 0.
				 pointerIndex = (currentAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				  
				// Track which pointer is down.
				int id = ev.getPointerId(pointerIndex);
    			int px = (int) ev.getX(pointerIndex);
    			int py = (int) ev.getY(pointerIndex);	
    			if(!inButton[0] && !inButton[1])
    			{
	    			// Claiming the stick sends its first offset at once and moves the knob under
	    			// the finger.
	    			if(padRect.contains(px,py))
	    			{
	    				dPadTouch = true;
	    				inPad = true;
	    				stickPointerID = id;
				        processPad(px, py);
				        padX = px;
				        padY = py;
	    			}
	    			else
	    			{
	    				if(!inButton[0] && !inButton[1] && !inPad && !tinPad || glRenderer.selectedView == 0)
	    				{
	    					// process pinch
	    					scrollPointerID = id;
	    					scrollX = px;
	    					scrollY = py;

	    					// The first finger of a gesture always takes slot 0. For a later
	    					// finger, pin is the occupied slot: if its pointer is gone from the
	    					// event the new finger takes that slot, otherwise the new finger takes
	    					// the other one and the two start a pinch.
	    					if(action == MotionEvent.ACTION_DOWN)
	    						pinchPointerID[0] = id;
	    					else if(pinchPointerID[0] == -1 && pinchPointerID[1] == -1)
	    						pinchPointerID[0] = id;
	    					else
	    					{
	    						int pin = pinchPointerID[0] == -1?1:0;
	    						int pointerIndex2 = ev.findPointerIndex(pinchPointerID[pin]);
	    						if(pointerIndex2 == -1)
	    							pinchPointerID[pin] = id;
	    						else
	    						{
	    							pinchPointerID[pin==0?1:0] = id;

	    							int px0 = (int) ev.getX(pointerIndex2);
	    							int py0 = (int) ev.getY(pointerIndex2);
	    							// The pinch starts only if the fingers are more than PINCH_MIN
	    							// apart on either axis; it then stores the squared distance
	    							// and midpoint as baselines and returns early, so the second
	    							// finger is not set up as a tap.
	    							int dx = px-px0;
	    							int dy = py-py0;

	    							// needs movement over 5 px
	    							if(Math.abs(dx) > PINCH_MIN || Math.abs(dy) > PINCH_MIN)
	    							{
	    								pinchDistanceSquared = dx*dx+dy*dy;
	    								pinchFocusX = (int)((px+px0)/(2.0f));
	    								pinchFocusY = (int)((py+py0)/(2.0f));
	    								Log.d("PINCH", "Start="+pinchDistanceSquared+" "+pinchFocusX+","+pinchFocusY);
	    								return true;
	    							}
	    						}
	    					}
	    				}
	    				if (!inButton[0] && !inButton[1] && !inPad && !tinPad) 
	    				{
	    					// firePointer records the down, while touchX, touchY and touchId are
	    					// the reference for the tap test on release and the long-press timer
	    					// on move.
	    					firePointer = id;
	    					firePointerTime = ev.getEventTime();
	    					firex = px;
	    					firey = py;
	    				}
	    				touchX = px;
	    				touchY = py;    			
	    				touchId = id;
	    			}
    			}
    				
				break; 
			}
		case  MotionEvent.ACTION_UP: 
		case  MotionEvent.ACTION_POINTER_UP: 
		{
			pointerIndex = (currentAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			// For ACTION_UP the finger being lifted is the only one left, at index 0.
			if (action == MotionEvent.ACTION_UP) 
				pointerIndex = 0;
	
			int id = ev.getPointerId(pointerIndex);
			
			// Ending the timed touch zeroes touchDuration, which hides the power bar on the next
			// draw.
			if(touchId == id)
			{
				touchId = -1;
				touchDuration =0;
				invalidate();
			}

			// Only the scroll finger's own release stops the scroll; the others leave it running.
			boolean scrollReleased = scrollPointerID == id;
			if(scrollReleased)
				scrollPointerID = -1;
			
			int px = (int) ev.getX(pointerIndex);
			int py = (int) ev.getY(pointerIndex);
	    	
			// The fire button aims at (-1,-1) in map view and at the screen centre otherwise,
			// passing the time since the last down as the hold duration.
			if(buttonRect[0].contains(px,py))
			{
				{
		    		if(glRenderer.selectedView == 0)
		    		{
		    			px = -1;
		    			py = -1;
		    		}
		    		else
		    		{
		    			px = (int) (.5f*displayMetrics.widthPixels);
		    			py = (int) (.5f*displayMetrics.heightPixels);
		    		}
		    		
		    		fire(px, py, ev.getEventTime() - touchTime);
		    		
			          invalidate();
				}
				return true;
			}
			if(buttonRect[1].contains(px,py))
			{
				MainActivity.playSound(MainActivity.soundJump);

				DemoLib.jump();

				return true;
			}

			// tap on the weapon icon cycles the weapon
			if(px > displayMetrics.widthPixels-amButtonSize-MARGIN && py < amButtonSize+MARGINY)
			{
				if(wp >=4)
					wp = 0;
				else
					wp++;
				invalidate();
				return true;
			}

			// tap on the radar toggles between map and follow view
			if(px < amButtonSize+MARGIN && py < amButtonSize+MARGINY)
			{
				// Only views 0 and 1 toggle; in any other view the tap is still consumed.
				if(glRenderer.selectedView == 1)
				{
					glRenderer.selectedView = 0;

					DemoLib.setDisplayMode(0);
				}
				else if(glRenderer.selectedView == 0)
				{
					glRenderer.selectedView = 1;

					DemoLib.setDisplayMode(1);
				}
				invalidate();
				return true;
			}
			
			// The stick release sends processDpad(0, 0, 0) and recentres the knob; the tpad
			// release also stops the resend thread and recentres its knob.
			if(stickPointerID == id)
			{
				stickPointerID = -1;
				 DemoLib.processDpad(0,  0,  0);
				 padX=CENTERX_DPAD;
				 padY=CENTERY_DPAD;
				
				 dPadTouch = false;
			}
			else if(tstickPointerID == id)// tpad
			{
				tstickPointerID = -1;
				tpadX = TCENTERX_STICK;
				tpadY = CENTERY_DPAD;

				tdPadTouch = false;
				if(mUpdater != null)
				{
					mUpdater.shutdownNow();
					mUpdater = null;
				}				

				
				if (glRenderer != null) 
				{
					glRenderer.getVehicle();
				}

				invalidate();
			}
			
			else if(Math.abs(px - touchX)<TOUCH_TOLERANCE && Math.abs(py - touchY)<TOUCH_TOLERANCE)
			{
				//pick current target and if that doesn't work launch
				long selectedPlayer = DemoLib.pickPlayer(px, py, 1);// pick friend=1
				
				// Reached only for a release within TOUCH_TOLERANCE of the last recorded down on
				// both axes; a pickPlayer result of 0 means no friend was hit.
				if (selectedPlayer == 0L)
				{
					// With weapon 4 the tap sets the target position for selectedBody, the player
					// picked most recently.
					if(wp == 4)// targetting
					{
						DemoLib.setTargetPosition(selectedBody, px, py);
			            MainActivity.playSound(MainActivity.soundRoger);

						return true;
					} else {
					
						fire(px, py, ev.getEventTime() - touchTime);
						
				           
				        invalidate();
				       
						return true;
					}
				} else {
					selectedBody = selectedPlayer;
					return true;
				}
			}

			// Frees any pinch slot held by the lifted finger.
			for(int i=0;i<pinchPointerID.length;i++)
				if(pinchPointerID[i] == id)
					pinchPointerID[i] = -1;
			if(action == MotionEvent.ACTION_UP)
			{
				if(scrollPointerID ==id)
					scrollPointerID = -1;
			}
			else if(scrollReleased)
			{
				// When the scroll finger is lifted while a pinch finger remains, scrolling carries
				// on with that finger, slot 0 first.
				scrollPointerID = -1;
				if(pinchPointerID[0] != -1)
				{
					scrollPointerID = pinchPointerID[0];
					if(scrollPointerID != -1 && scrollPointerID < ev.getPointerCount() && scrollPointerID >=0)
					{
					scrollX = (int) ev.getX(scrollPointerID);
					scrollY = (int) ev.getY(scrollPointerID);
					}
				}
				else if(pinchPointerID[1] != -1)
				{
					scrollPointerID = pinchPointerID[1];
					if(scrollPointerID != -1 && scrollPointerID < ev.getPointerCount() && scrollPointerID >=0)
					{
					scrollX = (int) ev.getX(scrollPointerID);
					scrollY = (int) ev.getY(scrollPointerID);
					}
				}
				
			}

			// A release not consumed above resets the controls unless the stick is still held.
			if(stickPointerID == -1)
				DemoLib.processDpad(0,  0,  0);// reset all vehicle controls

			break;
		}   
		case MotionEvent.ACTION_MOVE: 
			// Path tracing takes priority over every other move handling while its finger is
			// present.
			if(pathId != -1 && path != null)// path tracing
			{
				pointerIndex = ev.findPointerIndex(pathId);
				if(pointerIndex != -1)
				{
					int px = (int) ev.getX(pointerIndex);
					int py = (int) ev.getY(pointerIndex);
					processPath(px, py,false);
					return true;
				}
			}

			if(pinchPointerID[0] != -1 && pinchPointerID[1] != -1)
			{
				pointerIndex = ev.findPointerIndex(pinchPointerID[1]);// finger 2
				if(pointerIndex != -1)
				{
					int px = (int) ev.getX(pointerIndex);
					int py = (int) ev.getY(pointerIndex);
					int pointerIndex2 = ev.findPointerIndex(pinchPointerID[0]);// finger 1
					if(pointerIndex2 != -1)
					{
						int px2 = (int) ev.getX(pointerIndex2);
						int py2 = (int) ev.getY(pointerIndex2);
						// Moves where both axes of the finger-to-finger vector changed by 5 px or
						// less are skipped, leaving all baselines as they were.
						int dx = px-px2;
						int dy = py-py2;
						// ignore changes of 5 px or less
						if((Math.abs(dx-oldDx)<=SCROLL_MIN && Math.abs(dy- oldDy)<=SCROLL_MIN))
							return true;
						int distanceSquare = dx*dx+dy*dy;
						
						// scale is the ratio of the current to the previous finger distance: from
						// 100 to 120 px it is sqrt(14400/10000) = 1.2. The baseline then moves to
						// the new distance, so each step reports the change since the last
						// accepted step.
						float scale = (float) Math.sqrt(((float) distanceSquare)/pinchDistanceSquared);
						
						int focusX = (int)((px+px2)/(2.0f));
						int focusY = (int)((py+py2)/(2.0f));
						
						processPinch(scale, focusX-pinchFocusX, focusY-pinchFocusY);
						
						pinchFocusX = focusX;
						pinchFocusY = focusY;
						
						pinchDistanceSquared = distanceSquare;
						
						oldDx = dx;
						oldDy = dy;
						
						scrollX = px;
						scrollY = py;
						return true;
					}
					else
					{
						// A finger missing from the event frees its slot, which ends the pinch.
						pinchPointerID[0] = -1;// remove first
						return true;
					}
				}
				else
					pinchPointerID[1] = -1;// remove second
			}
			else
			// Process scroll if at least 1 scrollable point
			if (scrollPointerID != -1)
			{
				// Scroll deltas are relative to the last handled position, which then advances.
				pointerIndex = ev.findPointerIndex(scrollPointerID);
				if(pointerIndex != -1)
				{
					int px = (int) ev.getX(pointerIndex);
					int py = (int) ev.getY(pointerIndex);
					{
						int dx = px-scrollX;
						int dy = py-scrollY;
						if(processScroll(dx, dy))
						{
							scrollX = px;
							scrollY = py;
						}
				    }
				}
			}

			if(stickPointerID != -1)
			{
				pointerIndex = ev.findPointerIndex(stickPointerID);
				if(pointerIndex != -1)
				{
					int px = (int) ev.getX(pointerIndex);
					int py = (int) ev.getY(pointerIndex);
					dPadTouch = true;
					// The stick updates only when its position changed and then returns early, so
					// long-press timing is skipped for that event.
					if(px != oldx || py != oldy)
					{
						padX = px;
						padY = py;
						processPad(px, py);
						oldx = px;
						oldy = py;
						return true;
					}
				}
			}
			

			if(touchId != -1)
			{
				pointerIndex = ev.findPointerIndex(touchId);
				if(pointerIndex != -1)
				{
					int px = (int) ev.getX(pointerIndex);
					int py = (int) ev.getY(pointerIndex);
					// While the timed finger stays within TOUCH_TOLERANCE of its down point,
					// touchDuration grows and the HUD redraws below 2 s; moving farther clears the
					// timer and the power bar.
					if(Math.abs(px-touchX)<TOUCH_TOLERANCE && Math.abs(py-touchY)<TOUCH_TOLERANCE)
					{		
						touchDuration = ev.getEventTime()-touchTime;	
						// Show Graphic interface
						if(touchDuration>0 && touchDuration < 2000)
						{
							invalidate();
						}
					}
					else
					{
						touchDuration = 0;
						invalidate();// remove indicator
						touchId = -1;
					}
				}
			}
			break;
		}

		return true;
	}

	
	/**
	 * Receives scale steps from mScaleDetector, which touchModel feeds in view 2, and applies them
	 * to the renderer's mScaleFactor before asking for a redraw.
	 */
	public class ScaleListener 
    extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	// The scale is multiplied by each step's factor and then clamped to 0.1 to 5: 4.5
        	// times 1.2 gives 5.4, stored as 5.
        	TouchScreenView.this.glRenderer.mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
        	TouchScreenView.this.glRenderer.mScaleFactor = Math.max(0.1f, Math.min(TouchScreenView.this.glRenderer.mScaleFactor, 5.0f));
			DemoLib.setScale(TouchScreenView.this.glRenderer.mScaleFactor);
            TouchScreenView.this.requestRender();
            return true;
        }
    }
	
}
