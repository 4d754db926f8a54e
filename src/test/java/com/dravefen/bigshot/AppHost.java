package com.dravefen.bigshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dravefen.bigshot.free.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a device would: MainActivity built by Robolectric, then the GL host's part
 * (Robolectric's GLSurfaceView never calls the renderer): surface created, surface changed to the
 * display's size, one frame. Also the player's way into a level.
 */
class AppHost {

	static ActivityController<MainActivity> controller;

	static MainActivity start() {
		// The statics of one process: a new start in the same JVM begins as a new process would.
		TouchScreenView.wp = 0;
		TouchScreenView.ammo = new int[5];
		// The device decodes any music file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return surface(controller.get());
	}

	/** The GL host's part for the activity's renderer. */
	static MainActivity surface(MainActivity activity) {
		JNIGLRenderer renderer = renderer(activity);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels);
		renderer.onDrawFrame(null);
		idle();
		return activity;
	}

	static JNIGLRenderer renderer(MainActivity activity) {
		return ReflectionHelpers.getField(activity, "renderer");
	}

	static Dialog dialog(MainActivity activity, String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	static SharedPreferences settings(MainActivity activity) {
		return activity.getSharedPreferences(MainActivity.PREFS_NAME, 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work that other threads hand it. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** What the engine stand-in logged, a call a line. */
	static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DemoLib")) {
			calls.add(item.msg);
		}
		return calls;
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	/** The Back key, as the dialog's window gets it. */
	static boolean back(Dialog dialog) {
		return dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Play, then a tap on the mission's card in the gallery; returns the level grid. */
	static Dialog openLevelGrid(MainActivity activity, int mission) {
		click(activity.mainMenuDialog, R.id.playButton);
		EnhancedGallery gallery = (EnhancedGallery) dialog(activity, "missionDialog").findViewById(R.id.mission_gallery);
		int position = gallery.getSelectedItemPosition() + mission;
		gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
		idle();
		return dialog(activity, "levelDialog");
	}

	/** The level's cell in the grid: its button, then its score. */
	static ViewGroup levelCell(Dialog levelGrid, int level) {
		GridView grid = (GridView) levelGrid.findViewById(R.id.gridView);
		return (ViewGroup) grid.getAdapter().getView(level, null, grid);
	}

	/** A tap on an open level; waits until the GL thread has loaded it. */
	static void playLevel(MainActivity activity, int mission, int level) {
		Dialog levelGrid = openLevelGrid(activity, mission);
		View button = levelCell(levelGrid, level).getChildAt(0);
		button.performClick();
		waitFor(() -> engineCalls().contains("load(" + mission + ", " + level + ")") && !levelGrid.isShowing());
	}
}
