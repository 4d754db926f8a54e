package com.dravefen.bigshot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a device would: MainActivity built by Robolectric, then the GL host's part
 * (Robolectric's GLSurfaceView never calls the renderer): surface created, surface changed to the
 * display's size, one frame.
 */
class AppHost {

	static ActivityController<MainActivity> controller;

	static MainActivity start() {
		// The statics of one process: a new start in the same JVM begins as a new process would.
		JNIGLRenderer.first = true;
		MainActivity.exitDialog = null;
		// The device decodes any music file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the engine stand-in logged, a call a line. */
	static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DemoLib")) {
			calls.add(item.msg);
		}
		return calls;
	}
}
