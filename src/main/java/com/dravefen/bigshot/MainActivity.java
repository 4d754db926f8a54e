/*
 * Hosts the game's OpenGL view together with every menu dialog: splash, main menu, mission
 * gallery, level grid, options, help, exit and level-completed. onCreate loads preferences, shows
 * the splash, builds the main menu, loads sounds and music, then stacks the TouchScreenView
 * (driven by JNIGLRenderer) and a banner ad in a FrameLayout. Play leads to showMission, then
 * showLevel; a level button queues DemoLib.load on the GL thread. Static fields (settings, editor,
 * soundPool, touchScreenView, mainActivity) are shared with static helpers such as levelCompleted,
 * playSound and vibrate, so those helpers work only after onCreate has run. Smoothed accelerometer
 * readings become turn, velocity and pitch values passed to DemoLib.sensor.
 */
package com.dravefen.bigshot;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dravefen.bigshot.free.R;
import com.google.android.gms.ads.AdSize;
import com.telveno.adlib.AdLib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own SensorEventListener, so accelerometer events arrive in onSensorChanged
 * and are unregistered in onPause and registered again in onResume.
 */
public class MainActivity extends Activity implements SensorEventListener {
	/**
	 * Created and prepared in initAudio, started or paused by the music toggle, and released in
	 * onDestroy.
	 */
	public static MediaPlayer backgroundPlayer;
	private SensorManager sm;
	/**
	 * Both ad unit strings are handed to the AdLib constructor in onCreate.
	 */
	String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
	String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private DisplayMetrics displayMetrics;
	private Button plusButton;
	private Button minusButton;
	private EditText numberText;
	FrameLayout frameLayout;

	public static Activity activity;
	/**
	 * Name of the private SharedPreferences file; the other PREFS_ constants are keys or key
	 * prefixes inside it.
	 */
	public static final String PREFS_NAME = "tg";
	/**
	 * Prefix joined with the mission number, e.g. "mission1", whose int value is the highest
	 * unlocked level index for that mission.
	 */
	static final String PREFS_MISSION="mission";
	static final String PREFS_EULA = "eula";
	static final String PREFS_MUSIC="music";
	/**
	 * Prefix joined with mission and level numbers, e.g. "score12", holding the best score for
	 * that level.
	 */
	static final String PREFS_SCORE = "score";
	static final String PREFS_VIBE="vibe";
	static final String PREFS_SOUND="sound";
	static final String PREFS_ROLL="roll";
	static final String PREFS_CONTROL = "control";

	static final String PREFS_VOICE="voice";
	static final String PREFS_CAPTION="caption";
	static final String PREFS_DIFFICULTY="difficulty";
	private static final String PREFS_MODE="mode";

	protected static final int START_BUTTON = 0;
	protected static final int OPTIONS_BUTTON = 2;
	protected static final int MAP_BUTTON = 3;
	protected static final int EXIT_BUTTON = 4;
	
	/**
	 * Number of looping plane-sound channels, and the length of soundPlaneStreamID.
	 */
	public static final int planeStreamChannel = 3;

	public static final int tilesX = 4;
	public static final int tilesY = 4;
	public static final int complexity = 100;
	/**
	 * Set on the GL thread when a level starts or advances; levelCompleted and the completed
	 * dialog build their preference keys from them.
	 */
	private static int currentMission,currentLevel;
	/**
	 * Dead zones, in the filtered accelerometer's units, inside which onSensorChanged reports no
	 * turn or velocity.
	 */
	static final float neutralTurnThreshold = 0.2f;
	static final float neutralVelocityThreshold = 0.5f;

	private Bitmap heightmap;
	private Bitmap lightmap;
	public static TouchScreenView touchScreenView;
	private JNIGLRenderer renderer;
	private Gallery gallery;

	Dialog exitDialog;

	private static final int BUTTON_PRESSED_COLOR_FILTER = 0xFFE0E0E0;

	static AdLib adLib;

	/**
	 * Indexed by control, so the pitch button's image follows the control mode; setControlButton
	 * wraps control at this array's length.
	 */
	private static final Integer[] controlButtonIds={R.drawable.button_no_pitch2,R.drawable.button_pitch_eye2};

	EnhancedGallery modelGallery;

	/**
	 * Assigned in loadPreference; static helpers such as getVolume, vibrate and levelCompleted
	 * read them directly.
	 */
	private static SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	private int screenLengthPixels;
	
	private static final int matrix_size=4*4;
	private static MainActivity mainActivity;
	public static SoundPool soundPool;

	public static int soundEngage,soundJump,soundCannon,soundBounce,soundLocation,soundRoger,soundRogerThat,soundStandby,soundWait;
	public static int soundExplosion,soundItem,soundHit,soundHeal,soundPlane,soundMissile,soundFire,soundClick;
	public static int[] soundIntro=new int[3];
	public static int soundApplause;
	public static int soundRestart;
	public static int soundZap;
	public static int soundCan;
	private static float maxVolumeDiv;

	/**
	 * Holds one SoundPool stream ID per plane channel; 0 means no stream exists yet for that
	 * channel.
	 */
	public static int[] soundPlaneStreamID=new int[planeStreamChannel];

	static {
		// Libraries load before initIDs because that call is native and needs them present; the
		// SoundPool allows up to 10 simultaneous streams on the music stream.
		System.loadLibrary("stlport_shared");
		System.loadLibrary("prometheus");
		initIDs();		
		soundPool=new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		for (int i=0;i<soundPlaneStreamID.length;i++)
			soundPlaneStreamID[i]=0;
	}
	/**
	 * Read by progressHandler to decide whether the main menu is dismissed once loading reaches
	 * 100.
	 */
	public boolean isStartButtonClicked() {
		return startButtonClicked;
	}

	public void setStartButtonClicked(boolean startButtonClicked) {
		this.startButtonClicked = startButtonClicked;
	}
	/**
	 * Text sizes are fractions of screenLengthPixels, the longer screen side, e.g. 1920 px gives a
	 * 134.4 px title and 76.8 px quotes, so onCreate must set that field before calling this.
	 */
	protected void showSplashScreen() {
		mSplashDialog = new Dialog(this,R.style.SplashScreen);
		mSplashDialog.setContentView(R.layout.splashscreen);		
		TextView tv1 = (TextView) mSplashDialog.findViewById(R.id.titleTextView);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.07f);
		
		TextView tv11 = (TextView) mSplashDialog.findViewById(R.id.textView1);
		tv11.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.05f);

		CharSequence[] result=new CharSequence[2];
		getRandomQuotes(result);
		TextView tv=(TextView) mSplashDialog.findViewById(R.id.textViewQuotes);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.04f);
		tv.setText("\""+result[0]+"\"");
		TextView tv2=(TextView) mSplashDialog.findViewById(R.id.textViewQuotes1);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.04f);
		tv2.setText(result[1]);
		
		// Not cancelable, so the splash stays until removeSplashScreen is called.
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();
	}
	Dialog getSplashDialog(){
		return mSplashDialog;
	}
	/**
	 * Clearing the field makes later calls, from the main menu's or mission dialog's onShow, do
	 * nothing.
	 */
	protected void removeSplashScreen() {
		if (getSplashDialog() != null) {
			getSplashDialog().dismiss();
			mSplashDialog = null;
		}
	}
	// quotes are stored as pairs: the quote followed by its author
	private void getRandomQuotes(CharSequence[] r) {
		String[] quotes;
		quotes = getResources().getStringArray(R.array.quotes_array);
		// An odd index is moved down to the even quote slot, e.g. with 6 entries a draw of 5
		// becomes 4 and the author is read from 5; the array must have even length for select+1 to
		// exist.
		int select=(int)(Math.random()*quotes.length);
		if (select%2==1) {
			select--;
			if (select<0)
				select=0;
		}
		r[0]=quotes[select];
		r[1]=quotes[select+1];
	}
	/**
	 * Same pair selection as the overload above, but joins the quoted text and the author into one
	 * string for the progress dialog.
	 */
	private CharSequence getRandomQuotes() {
		String[] quotes;
		quotes = getResources().getStringArray(R.array.quotes_array);
		int select=(int)(Math.random()*quotes.length);
		if (select%2==1) {
			select--;
			if (select<0)
				select=0;
		}
		return "\""+quotes[select]+"\" "+quotes[select+1];
	}
	private static final int DIALOG_PROGRESS_ID=0;
	
	/**
	 * Loaded by loadPreference, changed by the options buttons and radio setup, and read in
	 * onSensorChanged.
	 */
	public static volatile int control=0;
	public static volatile boolean roll=true;
	public static volatile boolean caption=true;
	/**
	 * Multiplies the sideways tilt beyond the dead zone, so a positive tilt gives a negative turn.
	 */
	static float turnCoefficient=-0.01f;
	private static AudioManager audioManager=null;

	private static Vibrator mVibrator=null;
	private ProgressDialog progressDialog=null;
	private String TAG = "tg";
	Dialog mainMenuDialog=null;
	protected Dialog mSplashDialog=null;
	protected boolean startButtonClicked=false;

	/**
	 * Reads an int under "progress" from each message's data; 100 or more dismisses the progress
	 * dialog and, when start was clicked, the main menu, while lower values move the bar.
	 */
	final Handler progressHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			int d = msg.getData().getInt("progress");
			if (d >=100 ) {
				if (progressDialog!=null){
					MainActivity.this.dismissDialog(DIALOG_PROGRESS_ID);
				}
				if (MainActivity.this.isStartButtonClicked()){
					if (mainMenuDialog!=null){
						mainMenuDialog.dismiss();
					}
				}
			} 
			else {
				if (progressDialog!=null){
					progressDialog.setProgress(d);
				}
			}
		} 
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id){
		case DIALOG_PROGRESS_ID:
			progressDialog = new ProgressDialog(this);
			progressDialog.getWindow().setGravity(Gravity.BOTTOM);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(Html.fromHtml("<big>"+getRandomQuotes()+"</big>"));
			Drawable drawable = this.getResources().getDrawable(R.drawable.my_progress);
			progressDialog.setProgressDrawable(drawable);

			return progressDialog;

		default:
			return null;
		}
	}

	final boolean texture = true;
	final boolean useLods = true;
	final boolean vertexColors = true;
	boolean useFixedPoint = false;
	boolean debug = true;

	// Texture options
	final int maxTextureSize = 1024;
	final boolean useTextureLods = true;
	final boolean textureMips = false;

	final boolean useColorTextureLods = false;


	/**
	 * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is version 2.0 and
	 * any higher value also passes.
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x20000);
	}
	protected void onCreateTest(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Uses the static activity, so it needs onCreate to have run first.
	 */
	public static int getAdHeight(){
		return AdSize.SMART_BANNER.getHeightInPixels(activity);
	}
	/**
	 * Does nothing until onCreate has created adLib.
	 */
	public static void interstitial(){
		if (adLib!=null){
			adLib.displayInterstitial();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("", "OnCreate");
		super.onCreate(savedInstanceState);
		
		activity=this;
		adLib=new AdLib(this, bannerAdUnitId, interstitialAdUnitId,AdSize.SMART_BANNER, 3, 1);		
		mainActivity=this;

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		registerSensorListener();

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Takes the longer of height and width, so text scaled from it is the same in portrait and
		// landscape.
		screenLengthPixels = displayMetrics.heightPixels;

		if (screenLengthPixels < displayMetrics.widthPixels) {
			screenLengthPixels = displayMetrics.widthPixels;
		}

		// Each activity builds its own dialog and listeners, so a recreated activity shows its own.
		if (exitDialog==null) {
			exitDialog=new Dialog(this, R.style.roundedCorner);
			
			exitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface arg0) {
					mainButtonClearColorFilter();
				}
			});
			// Clears the pressed tint that the No button's click applies, so the button looks
			// normal the next time the dialog opens.
			exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					ImageButton b=(ImageButton) exitDialog.findViewById(R.id.negativeButton);
					b.getDrawable().clearColorFilter();
				}
				
			});
			
			exitDialog.setCanceledOnTouchOutside(true);						

			// The title view is the framework's android.R.id.title inside the dialog; its font
			// comes from an asset file.
			TextView textView = (TextView) exitDialog.findViewById(android.R.id.title);
			Typeface type = Typeface.createFromAsset(getAssets(),"SerreriaSobria.otf");
			textView.setTypeface(type);

		}
		loadPreference();
		
		frameLayout=new FrameLayout(this);
		setContentView(frameLayout);
		

		showSplashScreen();
		
		buildMenu();
		initAudio();

		// The view starts in render-when-dirty mode; a level start switches it to continuous
		// rendering.
		touchScreenView = new TouchScreenView(this);
		renderer = new JNIGLRenderer(this, touchScreenView);
		touchScreenView.setRenderer(renderer);

		touchScreenView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// The GL view is added first and the banner second, so the FrameLayout draws the banner
		// over the game.
		if (mainActivity.frameLayout!=null && touchScreenView!=null){
			mainActivity.frameLayout.addView(touchScreenView);
			mainActivity.frameLayout.addView(adLib.adView);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		DemoLib.cleanup();
		if (backgroundPlayer!=null){
			backgroundPlayer.release();
		}
		if (adLib.adView!=null){
			adLib.adView.destroy();
		}
		if (adLib.adViews!=null){
			for (int i=0;i<adLib.adViews.length;i++){
				adLib.adViews[i].destroy();
			}
		}
	}

	/**
	 * Shows the license until the stored PREFS_EULA value matches version; with no stored value
	 * the default "0" differs from "0.0", so a first run shows it. Accept stores the version,
	 * decline finishes the activity.
	 */
	void showEULA() {
		if (settings.getString(PREFS_EULA, "0").equals(version) == false) 
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
					this,R.style.Theme_Corners));

			builder.setTitle(R.string.license_agreement);
			builder.setCancelable(false);

			builder.setMessage(getCharSequenceStringRawFile(MainActivity.this,
					R.raw.license));
			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Mark this version as read.
					editor.putString(PREFS_EULA, version);
					editor.commit();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Close the activity as they have declined
					// the EULA
					MainActivity.this.finish();

				}
			});
			builder.create().show();
		}
	}

	static final String version="0.0";
	
    /**
     * Reads the raw resource line by line, ending each line with '\n', and returns the builder;
     * after an IOException it returns "" and drops what was read. The reader is closed in finally
     * either way.
     */
    private static CharSequence getCharSequenceStringRawFile(Activity activity,int rawID) {
        BufferedReader input = null;
        try {
               /* Open the InputStream */
               input = new BufferedReader(new InputStreamReader(
	                      activity.getResources().openRawResource(rawID)));
	
               /* Read data from the InputStream to StringBuilder */
               String line = "";
               StringBuilder buffer = new StringBuilder();
               while ((line = input.readLine()) != null)
                      buffer.append(line).append('\n');
               return buffer;
        }
        catch (IOException e) {
        }
        finally {
               try {
                      if (input != null)
                            input.close();
               }
               catch (IOException e) {
               }
        }
        return "";
}	
    
	/**
	 * maxVolumeDiv turns a music-stream volume step into a 0 to 1 fraction for getVolume. The IDs
	 * returned by load are what later playSound calls pass, and only soundIntro[0] is loaded.
	 */
	private void initAudio() {
		audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
		maxVolumeDiv=1.0f/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


		mVibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);

		soundLocation=soundPool.load(this,R.raw.location, 1);
		
		soundRogerThat=soundPool.load(this,R.raw.rogerthat, 1);
		soundRoger=soundPool.load(this,R.raw.roger2, 1);
		soundStandby=soundPool.load(this,R.raw.standby, 1);
		soundWait=soundPool.load(this,R.raw.waitformovement, 1);
		
		soundEngage=soundPool.load(this,R.raw.engage, 1);
		
		soundExplosion=soundPool.load(this,R.raw.bubble, 1);
		soundBounce=soundPool.load(this,R.raw.bounce, 1);
		soundCannon=soundPool.load(this,R.raw.canonshot, 1);
		soundMissile=soundPool.load(this,R.raw.missile, 1);
		
		soundHeal=soundPool.load(this,R.raw.heal,1);
		soundItem=soundPool.load(this,R.raw.item,1);
		soundFire=soundPool.load(this,R.raw.boing,1);
		soundHit=soundPool.load(this,R.raw.hit,1);
		soundClick=soundPool.load(this,R.raw.click,1);
		soundCan=soundPool.load(this,R.raw.can,1);
		
		soundPlane=soundPool.load(this,R.raw.plane,1);
		soundApplause=soundPool.load(this,R.raw.applause,1);

		soundJump=soundPool.load(this,R.raw.jump,1);		
		soundZap=soundPool.load(this,R.raw.zap,1);

		soundRestart=soundPool.load(this,R.raw.restart,1);
		soundIntro[0]=soundPool.load(this,R.raw.intro, 1);

		backgroundPlayer = new MediaPlayer();

		// Once prepareAsync finishes, the player is set to loop and starts only if the music
		// preference, default true, is on.
		backgroundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);

				boolean musicCurrentValue=settings.getBoolean(MainActivity.PREFS_MUSIC, true);			
				if (musicCurrentValue) {
					mp.start();
				}
			}
		});

		backgroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		AssetFileDescriptor afd=null;
		try {
			afd = this.getAssets().openFd("background_music0.ogg");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			// The asset lives inside the package, so its descriptor is passed with its start
			// offset and length.
			backgroundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		backgroundPlayer.prepareAsync();
	}

	/**
	 * Keeps caption, roll and control in the static fields; roll defaults to false here while
	 * caption defaults to true.
	 */
	private void loadPreference() {
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

		caption=settings.getBoolean(PREFS_CAPTION, true);
		roll=settings.getBoolean(PREFS_ROLL, false);
		control=settings.getInt(PREFS_CONTROL, 0);
	}
	/**
	 * The button's selected state mirrors PREFS_MUSIC; a click flips it, saves it and pauses or
	 * starts the player at once instead of waiting for the next launch.
	 */
	private void setMusicButton(Dialog dialog, int delay) {
		final ImageButton musicButton=(ImageButton) dialog.findViewById(R.id.musicButton);
		setAnimation(musicButton,delay,0);
		
		Animation pop = AnimationUtils.loadAnimation(MainActivity.this,R.anim.pop);
		pop.setStartOffset(300);
		musicButton.startAnimation(pop);
		
		boolean musicCurrentValue=settings.getBoolean(MainActivity.PREFS_MUSIC, true);			

		musicButton.setSelected(musicCurrentValue);						
		musicButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setAnimation(v,0,1);
				boolean mode=false;
				if (musicButton.isSelected()==false) {
					mode=true;
				}
				musicButton.setSelected(mode);
				editor.putBoolean(PREFS_MUSIC,mode);
				editor.commit();
				if (mode==false) {
					if (backgroundPlayer.isPlaying()) {
						backgroundPlayer.pause();
					}
				}
				else {
					backgroundPlayer.start();						
				}

			}
		});


	}
	/**
	 * Toggles PREFS_VIBE, which vibrate checks before each vibration.
	 */
	private void setShockButton(Dialog dialog, int delay) {
		final ImageButton vibeButton = (ImageButton)dialog.findViewById(R.id.vibeButton);		
		setAnimation(vibeButton,delay,0);

		
		boolean vibeCurrentValue = settings.getBoolean(PREFS_VIBE, true);
		vibeButton.setSelected(vibeCurrentValue);						

		vibeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setAnimation(v,0,1);
				boolean mode=false;
				if (vibeButton.isSelected()==false) {
					mode=true;
				}
				vibeButton.setSelected(mode);
				editor.putBoolean(PREFS_VIBE,mode);
				editor.commit();
			}
		});
	}	
	/**
	 * Each click advances control by one and wraps at controlButtonIds.length, e.g. 1 becomes 0
	 * with two entries, then saves it under PREFS_CONTROL.
	 */
	private void setControlButton(final Dialog dialog, int delay) {				
		final ImageButton pitchControlButton = (ImageButton)dialog.findViewById(R.id.pitchButton);
		setAnimation(pitchControlButton,delay,0);
		pitchControlButton.setImageResource(controlButtonIds[control]);
		pitchControlButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAnimation(v,0,1);
				control++;
				if (control>=controlButtonIds.length) {
					control=0;				
				}
				pitchControlButton.setImageResource(controlButtonIds[control]);
				
				editor.putInt(PREFS_CONTROL, control);
				editor.commit();
			}
		});		
	}		
	/**
	 * Removes the pressed tint that the main menu's click handlers put on their buttons; dialogs
	 * opened from the menu call this in onShow so the menu looks unpressed on return.
	 */
	public  void mainButtonClearColorFilter(){

		ImageButton playButton = (ImageButton)mainMenuDialog.findViewById(R.id.playButton);
		playButton.getDrawable().clearColorFilter();

		ImageButton exitButton = (ImageButton)mainMenuDialog.findViewById(R.id.exitButton);
		exitButton.getDrawable().clearColorFilter();
		
		ImageButton optionsButton = (ImageButton)mainMenuDialog.findViewById(R.id.optionsButton);
		optionsButton.getDrawable().clearColorFilter();

		ImageButton helpButton = (ImageButton)mainMenuDialog.findViewById(R.id.helpButton);
		helpButton.getDrawable().clearColorFilter();
	}
	/**
	 * Compares by identity and checks direct children only, not deeper descendants.
	 */
	public boolean has(ViewGroup fl,View child){
		boolean r=false;
	   for(int i = 0; i < fl.getChildCount(); i++){
	    View childi = fl.getChildAt(i);
	    if(childi == child) {
	    	r=true;
	        break;
	    }

	}
	return r;
	}
	/**
	 * The first call creates the dialog and adds adViews[0]; later calls inflate the layout again
	 * and move the ad view into the new layout, first detaching it from any old parent, since a
	 * view can have only one parent.
	 */
	private void buildMenu() {
		if (mainMenuDialog==null){
			mainMenuDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// The splash stays up until the main menu is actually on screen.
			mainMenuDialog.setOnShowListener(new DialogInterface.OnShowListener() {					
				@Override
				public void onShow(DialogInterface arg0) {
					mainActivity.removeSplashScreen();						
				}
			});				

			mainMenuDialog.setContentView(R.layout.mainmenu2);
			FrameLayout fl=(FrameLayout)mainMenuDialog.findViewById(R.id.mainMenuLayout);
			
			fl.addView(adLib.adViews[0]);
			
		}
		else {
			mainMenuDialog.setContentView(R.layout.mainmenu2);
			FrameLayout fl=(FrameLayout)mainMenuDialog.findViewById(R.id.mainMenuLayout);
			if (has(fl,adLib.adViews[0])==false){
				if (adLib.adViews[0].getParent()!=null){
					((ViewGroup)adLib.adViews[0].getParent()).removeView(adLib.adViews[0]);
				}
				fl.addView(adLib.adViews[0]);
			}
		}

		TextView tv1 = (TextView) mainMenuDialog.findViewById(R.id.titleTextView);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.07f);
		
		// Delays 0 to 4 stagger the buttons' pop animations by 100 ms steps via setAnimation.
		setMusicButton(mainMenuDialog,2);
		final ImageButton playButton = (ImageButton)mainMenuDialog.findViewById(R.id.playButton);
		setAnimation(playButton,0,0);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAnimation(playButton,0,1);
				playButton.getDrawable().setColorFilter(BUTTON_PRESSED_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);
				playSound(soundHeal);
				
				showMission();
			}
		});

		final ImageButton exitButton = (ImageButton)mainMenuDialog.findViewById(R.id.exitButton);
		setAnimation(exitButton,4,0);
		
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAnimation(exitButton,0,1);
				exitButton.getDrawable().setColorFilter(BUTTON_PRESSED_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);
				playSound(soundHeal);
				showExitDialog();

			}
		});

		final ImageButton optionsButton = (ImageButton)mainMenuDialog.findViewById(R.id.optionsButton);
		setAnimation(optionsButton,1,0);
		optionsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAnimation(optionsButton,0,1);
				optionsButton.getDrawable().setColorFilter(BUTTON_PRESSED_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);
				playSound(soundHeal);
				showOptionsDialog(true);

			}
		});

		final ImageButton helpButton = (ImageButton)mainMenuDialog.findViewById(R.id.helpButton);
		setAnimation(helpButton,3,0);
		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAnimation(helpButton,0,1);					
				helpButton.getDrawable().setColorFilter(BUTTON_PRESSED_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);
				playSound(soundHeal);					
				showHelpDialog();

			}
		});

		// Back on the main menu asks for exit confirmation and returns true so the dialog does not
		// close itself.
		mainMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret=false;
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch(keyCode)
					{
					case KeyEvent.KEYCODE_BACK:
						Log.d(TAG,"back button pressed from main Menu");
						showExitDialog();
						ret=true;
						break;
					}
				}
				return ret;
			}
		});
	}

	final int ANIMATION_DELAY = 100;
	/**
	 * a equal to 0 loads the pop animation and any other value the press animation; the offset is
	 * delay times 100 ms, e.g. 3 starts after 300 ms.
	 */
	public void setAnimation(View view,int delay,int a){
		
		Animation pop;
		if (a==0) {
			pop = AnimationUtils.loadAnimation(MainActivity.this,R.anim.pop);
		}
		else {
			pop = AnimationUtils.loadAnimation(MainActivity.this,R.anim.press);
		}
		
		pop.setStartOffset(delay*ANIMATION_DELAY);
		view.startAnimation(pop);
	}

	public void displayFile(String fileName) {
		Dialog helpDialog = new Dialog(this, R.style.Theme_NoTitle_Round_Fullscreen);
		helpDialog.setContentView(R.layout.web_view);
		WebView webView = (WebView) helpDialog.findViewById(R.id.webview);
		webView.loadUrl("file:///android_res/raw/"+fileName);
		helpDialog.show();
	}
	/**
	 * The file is read on a background thread and each line reaches the UI thread through
	 * publishProgress, where onProgressUpdate appends it with a newline, so the dialog shows
	 * before reading ends.
	 */
	public void showLicense() {
		Dialog helpDialog = new Dialog(this, R.style.Theme_NoTitle_Round_Fullscreen);
		helpDialog.setContentView(R.layout.scroll_text);
		final TextView editText = (TextView) helpDialog.findViewById(R.id.editText1);
		helpDialog.show();

		AsyncTask<Void,CharSequence,Void> fileReadTask=new AsyncTask<Void,CharSequence,Void>() {

			@Override
			protected void onProgressUpdate(CharSequence... values) {
				int length=values.length;
				for (int i=0;i<length;i++){
					editText.append(values[i]+"\n");
				}
			}

			@Override
			protected Void doInBackground(Void... urls) {
				BufferedReader in = null;					
				try {
					in = new BufferedReader(new InputStreamReader(MainActivity.this.getResources()
							.openRawResource(R.raw.license)),1000);
					String line;
					while ((line = in.readLine()) != null) {
						publishProgress(line);
					}
				} catch (IOException e) {
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}				
				return null;
			}
		};
		fileReadTask.execute();		
	}
	
	/**
	 * Lists every entry of quotes_array, then a Timer posts a one-pixel scroll to the UI thread
	 * every 30 ms; dismissing the dialog cancels the Timer so its thread stops.
	 */
	public void showCredit() {
		Dialog helpDialog = new Dialog(this, R.style.Theme_NoTitle_Round);
		helpDialog.setContentView(R.layout.scroll_text);
		final TextView editText = (TextView) helpDialog.findViewById(R.id.editText1);

		final String[] credits=getResources().getStringArray(R.array.quotes_array);

		for (int i=0;i<credits.length;i++){
			editText.append(credits[i]+"\n");
		}
		helpDialog.show();
		final ScrollView scrollView=(ScrollView)helpDialog.findViewById(R.id.scrollView1);
		final Timer scrollTimer=new Timer();
		// scrolls down one pixel per tick and wraps to the top at the end
		final Runnable scrollThread=new Runnable(){
			@Override
			public void run() {
				// Once the visible bottom reaches the text's measured height the view jumps back
				// to the top.
				if (editText.getMeasuredHeight()<=scrollView.getScrollY()+ scrollView.getHeight()) 
				{
					scrollView.scrollTo(0, 0);
				} else {
					scrollView.scrollBy(0, 1);
				}
			}							
		};

		TimerTask scrollerSchedule=new TimerTask(){
			@Override
			public void run(){
				MainActivity.this.runOnUiThread(scrollThread);
			}

		};
		scrollTimer.schedule(scrollerSchedule,30,30);
		helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				scrollTimer.cancel();
			}
		});
	}
	/**
	 * Each call builds a new dialog; its buttons close it or open license.txt or help.html through
	 * displayFile.
	 */
	public void showHelpDialog() {

		final Dialog helpDialog = new Dialog(this, R.style.Theme_NoTitle_Round);
		helpDialog.setCanceledOnTouchOutside(true);
		helpDialog.setContentView(R.layout.help);
		
		helpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				mainButtonClearColorFilter();
			}
		});
		
		helpDialog.show();

		ImageButton playButton = (ImageButton)helpDialog.findViewById(R.id.backButton);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helpDialog.dismiss();
			}
		});

		ImageButton licenseButton = (ImageButton)helpDialog.findViewById(R.id.licenseButton);
	
		licenseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayFile("license.txt");
			}
		});

		ImageButton helpButton = (ImageButton)helpDialog.findViewById(R.id.helpButton);
		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayFile("help.html");

			}
		});


	}
	
	public static void gameOver() {
	}
	
	/**
	 * The key is PREFS_SCORE+mission+level, as the level grid and total read it; e.g. mission 1,
	 * level 2 gives "score12". Only a strictly higher score replaces the stored one.
	 */
	public static void levelCompleted(int score){		
		int previousScore=settings.getInt(PREFS_SCORE+currentMission+currentLevel, 0);
		Log.d("score","previous="+previousScore+" current="+score);
		if (score>previousScore){
			editor.putInt(PREFS_SCORE+currentMission+currentLevel,score);
			editor.commit();
			Log.d("score","new score");
		}else {
			Log.d("score","previous score");
		}
		// mainActivity is null before onCreate, in which case the score is saved but no dialog
		// appears.
		if (mainActivity!=null){
			mainActivity.showLevelCompletedDialog(score);
		}
	}
	int streamID;
	/**
	 * The work is posted with runOnUiThread so the method can be reached from a non-UI thread. The
	 * applause loops (-1) until a button stops streamID, and the HUD stays hidden while the dialog
	 * is up.
	 */
	public void showLevelCompletedDialog(final int newScore){
		
		runOnUiThread(new Runnable(){			
			@Override
			public void run() {
				streamID=playSound(soundApplause,-1);
				touchScreenView.drawHUD=false;
				touchScreenView.invalidate();
				final Dialog dialog = new Dialog(MainActivity.this,R.style.Theme_NoTitle_Round_Translucent);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.nextlevellayout);
				
				boolean captionCurrentValue=settings.getBoolean(MainActivity.PREFS_CAPTION, true);			
				
				final TextView title = (TextView) dialog.findViewById(R.id.textView1);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.07f);
				// currentLevel is 0-based, so index 2 is shown as "Level 3".
				title.setText("Level "+ (currentLevel+1)+" Completed");

				final TextView title2 = (TextView) dialog.findViewById(R.id.textView2);
				title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.07f);
				
				final TextView title3 = (TextView) dialog.findViewById(R.id.textView0);					
				title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.07f);				
				
				LinearLayout captionLayout=(LinearLayout) dialog.findViewById(R.id.captionLayout);
				// Index 9 is the last of the ten levels in LevelAdapter, so Next is hidden.
				// Otherwise the next index is stored as unlocked only if it is higher, e.g.
				// finishing index 2 raises a stored 2 to 3 but leaves a stored 5 alone.
				if (currentLevel>=9){
					final ImageButton b=(ImageButton) dialog.findViewById(R.id.nextButton);
					final TextView t=(TextView) dialog.findViewById(R.id.nextTextView);
					b.setVisibility(View.INVISIBLE);
					t.setVisibility(View.INVISIBLE);					
				} else {
					int highestLevel=settings.getInt(PREFS_MISSION+currentMission, 0);
					if (highestLevel<currentLevel+1) {
						editor.putInt(PREFS_MISSION+currentMission, currentLevel+1);
						editor.commit();
					}
				}
				if (captionCurrentValue) { 
					captionLayout.setVisibility(View.VISIBLE);
				}else {
					captionLayout.setVisibility(View.GONE);
				}
				
				dialog.show();
				
				final ImageButton exitButton = (ImageButton)dialog.findViewById(R.id.exitButton);
				
				exitButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Stops the applause, restores the HUD, refreshes the level grid so the
						// new score and unlock show, and shows the level dialog, which showLevel
						// must already have created.
						soundPool.stop(streamID);
						
						touchScreenView.drawHUD=true;						
						touchScreenView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
						touchScreenView.invalidate();
						dialog.dismiss();
						GridView mGrid = (GridView)levelDialog.findViewById(R.id.gridView);
						LevelAdapter levelAdapter=(LevelAdapter) mGrid.getAdapter();
						levelAdapter.refresh();
						levelDialog.show();
						updateTotalScore(currentMission);
					}
				});
				
				final ImageButton nextButton = (ImageButton)dialog.findViewById(R.id.nextButton);
				

				nextButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						soundPool.stop(streamID);
						dialog.dismiss();
						
						// Incrementing the level and calling DemoLib.load run on the GL thread
						// through queueEvent; the HUD is then restored back on the UI thread.
						touchScreenView.queueEvent(new Runnable(){
							@Override
							public void run() {
								currentLevel=currentLevel+1;
								touchScreenView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);	
								
								DemoLib.load(currentMission,currentLevel);
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										touchScreenView.drawHUD=true;
										touchScreenView.invalidate();
									}									
								});
							}
						});						
						// The current tilt becomes the new neutral position for the next level.
						resetNeutralPostion();
					}
				});				
				// counts the displayed score up to the new score
				final Timer timer=new Timer();
				final Handler mHandler = new Handler(){
					int score=0;
					@Override
					public void handleMessage(Message m) {
						// The Timer fires every 5 ms and each message raises the shown score by 1
						// on the UI thread, so 500 takes about 2.5 s; a new score of 0 cancels on
						// the first tick.
						if (newScore>score) score++;
						title2.setText(""+score);
						if (score>=newScore) {
							timer.cancel();
						}
					}									
				};				
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						mHandler.obtainMessage(1).sendToTarget();
					}
				}, 0, 5);
			}				
		});
	}

	/**
	 * From the game, fromMainMenu is false: every animation delay moves up one, rendering drops to
	 * when-dirty, cancelling resumes continuous rendering, and an exit button back to the level
	 * grid is shown. From the menu the exit button and its text are hidden.
	 */
	public void showOptionsDialog(boolean fromMainMenu) {
		final Dialog dialog = new Dialog(this, R.style.Theme_NoTitle_Round);
		dialog.setCanceledOnTouchOutside(true);

		int pitchDelay=1;
		int rollDelay=2;
		int musicDelay=3;
		int soundDelay=4;
		int shockDelay=5;
		int captionDelay=6;
		if (fromMainMenu==false) {
			rollDelay++;
			pitchDelay++;
			musicDelay++;		
			soundDelay++;		
			shockDelay++;
			captionDelay++;
			touchScreenView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					touchScreenView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				}
			});
		}else {
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface arg0) {
					mainButtonClearColorFilter();
				}
			});
		}
		dialog.setContentView(R.layout.optionslayout);



		boolean captionCurrentValue=settings.getBoolean(MainActivity.PREFS_CAPTION, true);			

		float fontSize=screenLengthPixels*0.05f;
		TextView tv1=(TextView)dialog.findViewById(R.id.textView1);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		TextView tv2=(TextView)dialog.findViewById(R.id.textView2);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		TextView tv3=(TextView)dialog.findViewById(R.id.textView3);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		TextView tv4=(TextView)dialog.findViewById(R.id.textView4);
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		TextView tv5=(TextView)dialog.findViewById(R.id.textView5);
		tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		TextView tv6=(TextView)dialog.findViewById(R.id.textView6);
		tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		
		LinearLayout captionLayout=(LinearLayout) dialog.findViewById(R.id.captionLayout);		
		
		if (captionCurrentValue) {
			captionLayout.setVisibility(View.VISIBLE);
		} else {
			captionLayout.setVisibility(View.GONE);
		}
		
		setShockButton(dialog,shockDelay);
		setAudioButton(dialog,soundDelay);
		setRollControlButton(dialog,rollDelay);
		setMusicButton(dialog,musicDelay);
		
		setControlButton(dialog,pitchDelay);


		final ImageButton exitButton = (ImageButton)dialog.findViewById(R.id.exitButton);
		
		TextView exitTextView=(TextView) dialog.findViewById(R.id.textView1);
		
		if (fromMainMenu) {
			exitButton.setVisibility(View.GONE);
			exitTextView.setVisibility(View.GONE);
		}
		else {
			setAnimation(exitButton,2,0);
			exitButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setAnimation(v,0,1);
					dialog.dismiss();
					touchScreenView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
					levelDialog.show();
				}
			});
		}
		dialog.show();
	}

	public void setCaptionButton(Dialog dialog,final LinearLayout captionLayout, int delay) {
	}

	/**
	 * Shows and flips the static roll flag that onSensorChanged reads, so the change takes effect
	 * on the next sensor event and is also saved under PREFS_ROLL.
	 */
	public void setRollControlButton(Dialog dialog, int delay) {

		final ImageButton rollButton = (ImageButton)dialog.findViewById(R.id.rollButton);		
		setAnimation(rollButton,delay,0);
		
		// Shows the value that the game uses, read by loadPreference.
		boolean rollCurrentValue=roll;

		rollButton.setSelected(rollCurrentValue);						
		
		rollButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setAnimation(v,0,1);

				roll=!rollButton.isSelected();
				rollButton.setSelected(roll);
				editor.putBoolean(PREFS_ROLL,roll);
				editor.commit();
			}
		});

	}

	/**
	 * Toggles PREFS_SOUND; getVolume reads it on every play, so turning it off silences the next
	 * sound.
	 */
	public void setAudioButton(Dialog dialog, int delay) {
		final ImageButton audioButton = (ImageButton) dialog.findViewById(R.id.audioButton);
		setAnimation(audioButton,delay,0);
		
		
		boolean audioCurrentValue = settings.getBoolean(MainActivity.PREFS_SOUND,true);
		audioButton.setSelected(audioCurrentValue);						
		audioButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setAnimation(v,0,1);
				boolean mode=false;
				if (audioButton.isSelected()==false) {
					mode=true;
				}
				audioButton.setSelected(mode);
				editor.putBoolean(PREFS_SOUND,mode);
				editor.commit();
			}
		});
	}

	/**
	 * The layout is inflated and the listeners bound again on each opening. Yes hides the game,
	 * dismisses both dialogs, cancels the renderer's physics task and sensor listener, then
	 * finishes and ends the process with System.exit.
	 */
	public void showExitDialog() {

		if (!exitDialog.isShowing())
		{
			exitDialog.setTitle(R.string.do_you_want_to_exit);			
			exitDialog.setContentView(R.layout.yesno);
			if (!exitDialog.isShowing()){
				exitDialog.show();
			}
			final ImageButton positiveButton = (ImageButton) exitDialog.findViewById(R.id.positiveButton);

			positiveButton.setOnClickListener(new android.view.View.OnClickListener()
			{
				public void onClick(View v) {	
					Log.d(TAG,"yes");
					setAnimation(positiveButton,0,1);
					positiveButton.getDrawable().setColorFilter(BUTTON_PRESSED_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);

					touchScreenView.setVisibility(View.GONE);

					exitDialog.dismiss();
					MainActivity.this.mainMenuDialog.dismiss();
					if (renderer != null && renderer.getPhysicsTask()!=null){
						
						renderer.getPhysicsTask().cancel();						
						renderer.unregisterSensorListener();

					}
					MainActivity.this.finish();
					System.exit(0);
				}
			});


			final ImageButton negativeButton = (ImageButton) exitDialog.findViewById(R.id.negativeButton);

			negativeButton.setOnClickListener(new android.view.View.OnClickListener()
			{

				public void onClick(View v)
				{
					setAnimation(negativeButton,0,1);
					negativeButton.getDrawable().setColorFilter(BUTTON_PRESSED_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);					
					
					Log.d(TAG,"no");
					exitDialog.dismiss();
				}
			});

		}
	}

	private void buildMainActions(Button[] mainButton) {
	}

	/**
	 * Creates one Button per string resource ID, in the same order.
	 */
	private Button[] makeButtons(int[] stringID) {
		Button button[] = new Button[stringID.length];
		for (int i = 0; i < button.length; i++) {
			button[i] = new Button(this);
			button[i].setText(stringID[i]);
		}
		return button;
	}

	/**
	 * Returns {rows, columns}, each counting a margin on both sides, e.g. width 100, margin 10 and
	 * screen width 1280 give 1280/120 = 10 columns.
	 */
	int[] calculateHowMany(int width, int height, int screenWidth, int screenHeight, int margin) {

		int[] value = new int[2];

		int numberOfColumns = screenWidth / (margin * 2 + width);
		int numberOfRows = screenHeight / (margin * 2 + height);

		Log.d(TAG, "column=" + numberOfColumns + " row=" + numberOfRows);

		value[0] = numberOfRows;
		value[1] = numberOfColumns;

		return value;

	}

	/**
	 * getCount returns Integer.MAX_VALUE and getView wraps position modulo the three images, e.g.
	 * position 7 shows image 1, so the gallery seems endless.
	 */
	public class MissionAdapter extends BaseAdapter {		
		
		int mGalleryItemBackground;
		
		/**
		 * One drawable is shared by all item views, and each getView sets its alpha to 100 out of
		 * 255.
		 */
		Drawable playDrawable=MainActivity.this.getResources().getDrawable(R.drawable.play);
		
        public  Integer[] mImageIds = {
        		R.drawable.oright7,
        		R.drawable.frontsa3,
        		R.drawable.frontred2
            };

        private ImageView[] imageView=new ImageView[mImageIds.length];
		private Context mContext;
		private int width;
		private int height;
		public MissionAdapter(Context c,int w, int h) {
			mContext = c;
			width=w;
			height=h;
		}
		
		
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG,"GETVIEW position="+position+" w="+width+" h="+height+" cv="+convertView);
			int pos=position%mImageIds.length;
			// convertView is not reused; every call builds a new ImageView and decodes its bitmap
			// at the item's width and height.
			ImageView i = new ImageView(mContext);
			
			Drawable d1 = new BitmapDrawable(getResources(),decodeSampledBitmapFromResource(getResources(), mImageIds[pos], width, height));
			i.setBackgroundDrawable(d1);
			i.getBackground().clearColorFilter();					
			
			playDrawable.setAlpha(100);
			i.setImageDrawable(playDrawable);
			i.setLayoutParams(new Gallery.LayoutParams(width, height));
			return i;
		}

	    /**
	     * Returns 2 to the power of minus the absolute offset, e.g. offset 2 gives 0.25.
	     */
	    public float getScale(int focused) {
	        /* Interpolate scale factor between 1.0f and 0.0f */
	        return Math.max(0.0f, 1.0f / (float)Math.pow(2.0f, Math.abs(focused)));
	    }		
	}	

	/**
	 * The factor comes from the image's shorter side over the matching requested size, e.g. a
	 * 2000x1000 image with 640x360 requested gives round(1000/360) = 3; images within both limits
	 * keep factor 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}    

	/**
	 * The first decode reads only the bounds without allocating pixels; the second decodes with
	 * the computed sample size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}    
	
	private Dialog levelDialog;
	/**
	 * Sums the stored best scores of the ten levels of the mission, counting missing keys as 0;
	 * levelDialog must exist before this is called.
	 */
	public TextView updateTotalScore(int mission){
		TextView t = (TextView)levelDialog.findViewById(R.id.textView1);
		int score=0;
		for (int i=0;i<LevelAdapter.TOTAL_LEVEL;i++){
			score+=settings.getInt(PREFS_SCORE+mission+i, 0);
		}
		t.setText("Level Score : "+score);
		return t;
	}
	/**
	 * Builds ten level buttons; a level is open when its index is at most the mission's stored
	 * highest index, e.g. a stored 2 opens levels 1 to 3 and locks the rest.
	 */
	public class LevelAdapter extends BaseAdapter {
				
		private Context mContext;		
		private int mission;

		public void refresh(){
			notifyDataSetChanged();
		}
		
		final static int TOTAL_LEVEL=10;
		public LevelAdapter(Context applicationContext,int m) {
			mContext = applicationContext;
			mission=m;
		}

		@Override
		public int getCount() {
			return TOTAL_LEVEL;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
				@Override
		public long getItemId(int position) {
			return position;
		}		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {			

			Button b = new Button(mContext);
			b.setTextColor(Color.WHITE);
			b.setShadowLayer(2, 1, 1, 0x7f000000);			
			b.setText(String.valueOf(position+1));
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.07f);
			String ss="";
			// Missions 0 and 1 get their own button images and every other mission shares one;
			// only open levels show their saved score.
			int highestLevel=settings.getInt(PREFS_MISSION+mission, 0);
			if (position<=highestLevel) {
				int id=0;
				switch (mission) {
				case 0:
					id=R.drawable.apple;
					break;
				case 1:
					id=R.drawable.banana2;
					break;				
				default:
					id=R.drawable.orange;
					break;
				}
				b.setBackgroundDrawable(getResources().getDrawable(id));
				ss=settings.getInt(PREFS_SCORE+mission+position, 0)+"";
			} 	 				
			else {
				b.setBackgroundDrawable(getResources().getDrawable(R.drawable.lock));
				b.setEnabled(false);
			}
			b.getBackground().clearColorFilter();
			// Each button is a square 15% of the longer screen side, e.g. 288 px on a 1920 px
			// screen.
			int levelSize=(int)(screenLengthPixels*.15f);
			b.setLayoutParams(new GridView.LayoutParams(levelSize,levelSize)); 
			b.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					setAnimation(v,0,1);
					playSound(soundIntro[0]);
					// The GL view is made visible on the UI thread, then mission, level, render
					// mode, selectedBody and DemoLib.load are set on the GL thread so loading runs
					// where the renderer does.
					touchScreenView.setVisibility(View.VISIBLE);
					touchScreenView.queueEvent(new Runnable(){
						@Override
						public void run() {
							currentMission=mission;
							currentLevel=position;
							touchScreenView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
							touchScreenView.selectedBody=0;
							DemoLib.load(mission,position);
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									touchScreenView.invalidate();
								}									
							});
							resetNeutralPostion();

							if (mainMenuDialog!=null){
								mainMenuDialog.dismiss();
							}
							if (missionDialog!=null){
								missionDialog.dismiss();
							}
							if (levelDialog!=null){
								levelDialog.dismiss();
							}
						}						
					});
				}
			});
			
			// Stacks the button above its score text in a vertical layout.
			LinearLayout layout=new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			TextViewTypeFace tv=new TextViewTypeFace(mContext);
			tv.setTextColor(Color.WHITE);
			tv.setShadowLayer(2, 1, 1, 0x7f000000);
			tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.03f);
			tv.setText(ss);
			layout.addView(b);
			layout.addView(tv);
			
			return layout;
		}			
		
}
	private Dialog missionDialog;
	private View levelCardView;
	/**
	 * Back re-shows the mission dialog. onShow dismisses the mission dialog and clears the tint on
	 * levelCardView, which showLevel sets before showing. Later calls inflate the layout again and
	 * move adViews[2] to the top of it.
	 */
	public Dialog createLevelDialog(final View v){
		if (levelDialog==null) {
			levelDialog = new Dialog(this,android.R.style.Theme_NoTitleBar_Fullscreen);
			levelDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					boolean ret=false;
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{
						switch(keyCode)
						{
						case KeyEvent.KEYCODE_BACK:
							
							if (missionDialog!=null){
								missionDialog.show();
							}
							ret=true;
							break;
						}
					}
					return ret;
				}			
			});
			
			levelDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface arg0) {
					if (missionDialog!=null){
						missionDialog.dismiss();						
					}
					levelCardView.getBackground().clearColorFilter();
					Log.d("debug","CLEARING COLOR FILTER="+levelCardView);
				}

			});
			
			levelDialog.setContentView(R.layout.level_grid2);
			
			LinearLayout fl=(LinearLayout)levelDialog.findViewById(R.id.mission_layout2);
			fl.addView(adLib.adViews[2],0);
		}
		else{
			levelDialog.setContentView(R.layout.level_grid2);
			LinearLayout fl=(LinearLayout)levelDialog.findViewById(R.id.mission_layout2);
			if (has(fl,adLib.adViews[2])==false){
				if (adLib.adViews[2].getParent()!=null){
					((ViewGroup)adLib.adViews[2].getParent()).removeView(adLib.adViews[2]);
				}

				fl.addView(adLib.adViews[2],0);
			}
		}		
		return levelDialog;
	}
	
	/**
	 * A new LevelAdapter for the mission is set each time, so the grid reflects the latest unlocks
	 * and scores.
	 */
	public void showLevel(final int mission,final View v){
		levelCardView=v;
		if (levelDialog==null){
			levelDialog=createLevelDialog(v);
		}
		TextView title=updateTotalScore(mission);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*.06f);
		
		GridView mGrid = (GridView)levelDialog.findViewById(R.id.gridView);
		
		mGrid.setAdapter(new LevelAdapter(getApplicationContext(),mission));		
		levelDialog.show();
	}
	
	/**
	 * Back from the mission dialog gives the main menu a new onShow listener, in place of the one
	 * that removed the splash, which dismisses the mission dialog once the menu appears.
	 */
	public void showMission() {		
		
		if (missionDialog==null){
			missionDialog = new Dialog(this,android.R.style.Theme_NoTitleBar_Fullscreen);
			missionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					boolean ret=false;
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{
						switch(keyCode)
						{
						case KeyEvent.KEYCODE_BACK:
							Log.d("","back button pressed from mission");
							if (mainMenuDialog!=null){
								mainMenuDialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface arg0) {
										missionDialog.dismiss();
									}
								});
								mainMenuDialog.show();
							}
							ret=true;
							break;
						}
					}
					return ret;
				}			
			});
			
			missionDialog.setOnShowListener(new DialogInterface.OnShowListener() {				
				@Override
				public void onShow(DialogInterface arg0) {
					Log.d("","missionDialog onShow");
					mainButtonClearColorFilter();
					mainActivity.removeSplashScreen();
					if (mainMenuDialog!=null){
						Log.d("","main menu dismissed");
						mainMenuDialog.dismiss();
					}
					if (levelDialog!=null){
						levelDialog.dismiss();
					}
				}			
			});
			
			missionDialog.setContentView(R.layout.mission_gallery2);
			LinearLayout fl=(LinearLayout)missionDialog.findViewById(R.id.mission_layout2);
			
			fl.addView(adLib.adViews[1],0);
			
		} else {
			missionDialog.setContentView(R.layout.mission_gallery2);
			LinearLayout fl=(LinearLayout)missionDialog.findViewById(R.id.mission_layout2);
			if (has(fl,adLib.adViews[1])==false){
				if (adLib.adViews[1].getParent()!=null){
					((ViewGroup)adLib.adViews[1].getParent()).removeView(adLib.adViews[1]);
				}
				fl.addView(adLib.adViews[1],0);				
			}
		}
		
		TextView title = (TextView) missionDialog.findViewById(R.id.textView1);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenLengthPixels*0.07f);
		
		// Each gallery card is half the screen height and a third of its width.
		int height=(int)(displayMetrics.heightPixels/2f);
		int width=(int)(displayMetrics.widthPixels/3f);		
		
		EnhancedGallery g;

		g = (EnhancedGallery) missionDialog.findViewById(R.id.mission_gallery);
		g.setAdapter(new MissionAdapter(this,width,height));
		// start in the middle so the endless gallery can scroll both ways
		g.setSelection(Integer.MAX_VALUE/2);
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {						
			@Override
			public void onItemClick(AdapterView parent, final View v, int position,long id) {
				v.getBackground().setColorFilter(BUTTON_PRESSED_COLOR_FILTER, PorterDuff.Mode.MULTIPLY);
				playSound(soundHeal);
				Log.d(TAG,"position%3="+position%3+" id="+id);
				// position%3 matches MissionAdapter's modulo, so the mission follows the image;
				// the start position Integer.MAX_VALUE/2 = 1073741823 is divisible by 3 and opens
				// on mission 0.
				showLevel(position%3,v);							
			}
		});		

		missionDialog.show();
		Log.d("","show mission");
	}

	private void setupGallery(Dialog dialog) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG,"onKeyDown from MainActivity");
		boolean ret=true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			Log.d(TAG,"back button pressed from MainActivity");
			pausePlaneSound();
			showOptionsDialog(false);

			break;
		default:
			ret=super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Binds a toggle to a boolean preference, default false, saving the new checked state on each
	 * click; a null toggle is only logged.
	 */
	private void setupToggleButton2(final ToggleButton toggle,final String prefs){
		if (toggle!=null){
			boolean isSelected=settings.getBoolean(prefs, false);
			toggle.setChecked(isSelected);
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editor.putBoolean(prefs, toggle.isChecked());
					editor.commit();
				}
			});
		}
		else {
			Log.d(TAG,"toggle is null");
		}
	}
	
	/**
	 * The radio is checked when its label equals the stored string; for the control key a click
	 * also sets control to 0 for the GamePad label and to 1 for any other label.
	 */
	private void setupRadioButton(RadioButton r,String targetPref,String targetText){
		String s=settings.getString(targetPref, targetText);
		final String prefs=targetPref;				
		Log.d(TAG,"current value="+s);
		final String text=r.getText().toString();
		if (text.equals(s)){
			r.setChecked(true);			
		}
		r.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (prefs.equals(PREFS_CONTROL)){
					if (text.equals(getString(R.string.GamePad))){
						control=0;
					}
					else control=1;
				}
				editor.putString(prefs, text);						
				editor.commit();
			}
		});

	}
	
    @Override
    protected void onResume() {
        if (debug) {
            Log.d("", "onResume");
        }
        super.onResume();
        if (touchScreenView != null) {
            touchScreenView.onResume();
        }
        registerSensorListener();
        
        if (adLib.adView!=null){
        	adLib.adView.resume();
        }
        if (adLib.adViews!=null){
        	for (int i=0;i<adLib.adViews.length;i++){
            	adLib.adViews[i].resume();
            }
        }
    }

    @Override
    protected void onPause() {
        if (debug) {
            Log.d("", "onPause");
        }
        super.onPause();
        if (touchScreenView != null) {
            touchScreenView.onPause();
        }
        
        if (sm != null ) {
			sm.unregisterListener(this);
        }
        stopPlaneSound();
        if (adLib.adView!=null){
        	adLib.adView.pause();
        }
        if (adLib.adViews!=null){
        	for (int i=0;i<adLib.adViews.length;i++){
            	adLib.adViews[i].pause();
            }
        }
    }
	
	/**
	 * Vibrates only while PREFS_VIBE is on, but plays soundJump either way, subject to the sound
	 * setting through getVolume.
	 */
	public static void vibrate(long i){
		boolean vibeCurrentValue=settings.getBoolean(PREFS_VIBE, true);			
		if (vibeCurrentValue) {
			mVibrator.vibrate(i);
		}
		playSound(soundJump);
	}
	/**
	 * Posts invalidate to the UI thread so callers on other threads can request a redraw.
	 */
	public static void refreshScreen(){
		if (touchScreenView!=null) {
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					touchScreenView.invalidate();
				}								
			});
		}
	}
	public static void updateAmmo(int selected,int a){
		TouchScreenView.ammo[selected]=a;		
	}
	public static void updateH(int h){
		TouchScreenView.health=h;
		System.out.println("Health="+TouchScreenView.health);
	}
	public static void setCurrentWP(int w){
		TouchScreenView.wp=w;
	}
	public static void updateTouchScreenView(){
		if (touchScreenView!=null) {
			touchScreenView.invalidate();
		}		
	}
	
	/**
	 * Volume falls linearly with squared distance, capped at 40000, e.g. 10000 gives 0.75 and
	 * 40000 or more gives 0.
	 */
	public static float getDistanceRatio(float distance2){		
		float max_sound_distance_squared=40000.f;
		if (distance2>max_sound_distance_squared){
			distance2=max_sound_distance_squared;
		}
		return 1.0f-distance2/max_sound_distance_squared;
	}
	
	/**
	 * The ratio is squared and scaled by getVolume; ratios of 0.01 or less are skipped. Example:
	 * direction 2.5 keeps the left channel full and sets the right to ratio*(0.3+0.7*0.5) = 0.65
	 * of it, while direction 0 gives the left 0.3 of the right.
	 */
	public static void playSound(int soundID,float distance2, float direction){			
		float ratio=getDistanceRatio(distance2);//sound here gives squared distance instead of distance
		if (ratio>.01f){
			ratio*=ratio;
			
			float max=getVolume();
			
			float lvolume=0.0f,rvolume=0.0f;
			
			float reduction=.3f;
			ratio*=max;
			 
			// direction runs from 0 to 4 around the listener; one side stays full, the other is reduced
			for (;;){
				if (direction>=3.0f){
					rvolume=ratio;
					lvolume=ratio*(reduction+(1.0f-reduction)*(4.0f-direction));
					break;
				}if (direction>=2.0f){
					lvolume=ratio;
					rvolume=ratio*(reduction+(1.0f-reduction)*(direction-2.0f));
					break;
				}if (direction>=1.0f){
					lvolume=ratio;
					rvolume=ratio*(reduction+(1.0f-reduction)*(2.0f-direction));
					break;
				}
				rvolume=ratio;
				lvolume=ratio*(reduction+(1.0f-reduction)*(direction-0.0f));
				break;
			}
			// Priority 1, no loop, normal rate.
			soundPool.play(soundID, lvolume, rvolume,1, 0, 1);
		}
	}
	/**
	 * Stops every live plane stream and resets its slot to 0 so the next planeSound starts a new
	 * one.
	 */
	public static void  stopPlaneSound() {
		for (int i=0;i<soundPlaneStreamID.length;i++){
			if (soundPlaneStreamID[i]!=0) {
				soundPool.stop(soundPlaneStreamID[i]);
				soundPlaneStreamID[i]=0;	
			}
		}
	}
	/**
	 * Indexes outside the channel array are ignored.
	 */
	public static void stopPlaneSound(int streamIndex){
		if (streamIndex>=0 && streamIndex<soundPlaneStreamID.length){
			soundPool.stop(soundPlaneStreamID[streamIndex]);
			soundPlaneStreamID[streamIndex]=0;
		}
	}
	/**
	 * Pausing keeps the stream IDs, so planeSound can resume the same streams.
	 */
	public static void pausePlaneSound() {
		for (int i=0;i<soundPlaneStreamID.length;i++){
			if (soundPlaneStreamID[i]!=0) {
				soundPool.pause(soundPlaneStreamID[i]);
			}
		}
	}
	/**
	 * Uses the same distance and direction gain as the spatial playSound. The first audible call
	 * starts a looping stream at priority 2 for the channel; later calls adjust its volume and
	 * resume it, and when the ratio drops to 0.01 or less the stream is paused.
	 */
	public static void planeSound(float distance2, float direction,int channelIndex){
		if (channelIndex<soundPlaneStreamID.length){			
			float ratio=getDistanceRatio(distance2);//sound here gives squared distance instead of distance
			if (ratio>.01f){
				ratio*=ratio;
				float max=getVolume();
				float lvolume=0.0f,rvolume=0.0f;				
				float reduction=.3f;
				ratio*=max;			 
				for (;;){
					if (direction>=3.0f){
						rvolume=ratio;
						lvolume=ratio*(reduction+(1.0f-reduction)*(4.0f-direction));
						break;
					}if (direction>=2.0f){
						lvolume=ratio;
						rvolume=ratio*(reduction+(1.0f-reduction)*(direction-2.0f));
						break;
					}if (direction>=1.0f){
						lvolume=ratio;
						rvolume=ratio*(reduction+(1.0f-reduction)*(2.0f-direction));
						break;
					}
					rvolume=ratio;
					lvolume=ratio*(reduction+(1.0f-reduction)*(direction-0.0f));
					break;
				}
				if (soundPlaneStreamID[channelIndex]==0){
					soundPlaneStreamID[channelIndex]=soundPool.play(soundPlane, lvolume, rvolume, 2, -1, 1);
				}
				else{
					soundPool.setVolume(soundPlaneStreamID[channelIndex], lvolume, rvolume);
					soundPool.resume(soundPlaneStreamID[channelIndex]);
				}
			} 
			else {
				if (soundPlaneStreamID[channelIndex]!=0){
					soundPool.pause(soundPlaneStreamID[channelIndex]);
				}				
			}
		}
	}
	/**
	 * Returns the stream ID so the caller can stop it later; a loop of -1 repeats until stopped,
	 * as the applause does.
	 */
	public static int playSound(int soundID,int loop){
		float baseVolume=getVolume();
		return soundPool.play(soundID, baseVolume, baseVolume,1, loop, 1);
	}
	/**
	 * Plays at full volume factor through the float overload.
	 */
	public static void playSound(int soundID){
		playSound(soundID,1.0f);
	}
	public static float getVolume(){
		// Current music volume scaled to 0 to 1, e.g. 9 of 15 gives 0.6; 0 while Sound is off.
		if (!settings.getBoolean(PREFS_SOUND, true)) {
			return 0.0f;
		}
		float volume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volume*=maxVolumeDiv;
		return volume;		
	}
	/**
	 * The factor multiplies getVolume, e.g. 0.5 at volume 0.6 plays at 0.3 on both channels.
	 */
	public static void playSound(int soundID,float volumeFactor){
		float baseVolume=getVolume();
		float volume=volumeFactor*baseVolume;
		soundPool.play(soundID, volume, volume,1, 0, 1);
		
	}
	/**
	 * Applies the factor times getVolume through soundPool.setVolume to the given ID.
	 */
	public static void setSoundVolume(int soundID,float volumeFactor){
		float baseVolume=getVolume();
		float volume=volumeFactor*baseVolume;
		soundPool.setVolume(soundID, volume, volume);
	}
	/**
	 * Native method called from the static initializer after the libraries load.
	 */
	private static native void initIDs();
	
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}	
	private void unregisterAllSensors() {
		sm.unregisterListener(this);
	}

	/**
	 * Null sensors, such as ones the device lacks, are skipped.
	 */
	private void registerSensor(Sensor s,int type) {
		if (s!=null)
		sm.registerListener(this, s, type);
	}
	

	public Sensor sensorMag; 
	public Sensor sensorAcc;
	/**
	 * Registers the accelerometer at the fastest rate, and the magnetometer too when sensorMag has
	 * been set.
	 */
	void registerSensorListener() {
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sm != null) {
			sensorAcc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensorMag != null && sm!=null ) {
			sm.registerListener(this, sensorMag, SensorManager.SENSOR_DELAY_FASTEST);
			Log.d("magSensor","registered");
		}
		if (sensorAcc != null && sm!=null ) {
			sm.registerListener(this, sensorAcc, SensorManager.SENSOR_DELAY_FASTEST);			
			Log.d("accSensor","registered");
		}
	}
	
	
	/**
	 * accels holds the low-pass-filtered accelerometer values that onSensorChanged and
	 * resetNeutralPostion read.
	 */
	float[] mags=new float[3];
	float[] accels=new float[3];
	float[] magsRaw = null;
	float[] accelsRaw = null;
	float[] rM=new float[matrix_size];
	float[] outR=new float[matrix_size];
	float[] I=new float[matrix_size];
	float[] values=new float[3];
	
	static final float LOW_PASS_FILTER_ALPHA = .15f; 
	/**
	 * Exponential smoothing with alpha 0.15, e.g. from 0 an input of 10 gives 1.5, then 2.775; a
	 * null output returns the input unchanged.
	 */
	protected float [] lowPass(float [] input, float [] output) {
		if ( output == null ) return input;
		for ( int i=0; i<input.length; i++ ) {
			output[i] = output[i] + LOW_PASS_FILTER_ALPHA * (input[i] - output[i]);
		}
		return output;
	}
	static final float velocityCoefficient=-3.0f;
	
	/**
	 * The filtered x-axis reading becomes the zero point for velocity.
	 */
	private void resetNeutralPostion(){
		neutralPosition=accels[0];
	}
	float neutralPosition;
	@Override
	public void onSensorChanged(SensorEvent event) {
			lowPass(event.values, accels);
			float offset=accels[0]-neutralPosition;
			float velocity=0.0f;
			if (offset>neutralVelocityThreshold) {
				//upper side
				offset-=neutralVelocityThreshold;
				velocity=offset/(9.8f-(neutralPosition+neutralVelocityThreshold));
			}
			else {
				if (offset<-neutralVelocityThreshold) {
					//lower side
					offset+=neutralVelocityThreshold;
					velocity=offset/(neutralPosition-neutralVelocityThreshold);
				}
			}
			float turn=0.0f;
			if (accels[1]>neutralTurnThreshold) {
				offset=accels[1]-neutralTurnThreshold;
				turn=turnCoefficient*offset;
			}
			else {
				if (accels[1]<-neutralTurnThreshold){
					offset=accels[1]+neutralTurnThreshold;
					turn=turnCoefficient*offset;
				}
			}
			float pitch=0.0f;
			if (roll==false) turn=0.0f;
			
			switch (control) {
			case 1:
				pitch=45.0f*velocity;
				velocity=0.0f;
				break;
			case 2:
				velocity*=velocityCoefficient;
				break;
			default:
				velocity=0.0f;
				break;
			}			
			
			// Hands turn, velocity and pitch to DemoLib.sensor for every event.
			DemoLib.sensor(turn,velocity,pitch);
	}	

}
