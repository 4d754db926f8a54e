/*
 * Robolectric tests of the ad layer. Each test starts the app through AppHost, then reads
 * `MainActivity.adLib`, where its banners are attached, and the "Ads" log messages that `logged`
 * counts. The tests cover where each banner sits on each screen, how many interstitial calls end
 * in a shown ad, and how a network-error load failure on any ad opens a non-cancelable dialog
 * whose positive button finishes the activity. They also check that banner pause, resume and
 * destroy, sensor listening and plane sound follow the activity lifecycle.
 */
package com.dravefen.bigshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravefen.bigshot.free.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telveno.adlib.AdLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Counts the "Ads" log entries whose message equals `message` exactly, over everything logged
	 * so far in the test, so callers compare against a running total.
	 */
	private static int logged(String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			count += item.msg.equals(message) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Looked up anew on each call because pressing Play again is expected to give a different
	 * layout instance.
	 */
	private static ViewGroup missionLayout(MainActivity activity) {
		return (ViewGroup) AppHost.dialog(activity, "missionDialog").findViewById(R.id.mission_layout2);
	}

	@Test
	public void eachScreenHoldsItsBannerAndTheHudStartsBelowTheGameBanner() {
		MainActivity activity = AppHost.start();
		AdLib ads = MainActivity.adLib;
		// The three screen banners are in `adViews`, and `adView` is the game banner on
		// `frameLayout`, whose height must match `getAdHeight()`.
		assertEquals(3, ads.adViews.length);
		assertSame(activity.frameLayout, ads.adView.getParent());
		assertEquals(MainActivity.getAdHeight(), ads.adView.getHeight());
		assertEquals(32, MainActivity.getAdHeight());
		// The HUD's vertical margin adds the banner height to its plain margin, so HUD drawing
		// starts below the game banner.
		assertEquals(MainActivity.touchScreenView.MARGIN + MainActivity.getAdHeight(), MainActivity.touchScreenView.MARGINY);
		assertSame(activity.mainMenuDialog.findViewById(R.id.mainMenuLayout), ads.adViews[0].getParent());
		// Opening the level grid is what builds the mission and level dialogs, so only after this
		// can banners 1 and 2 be checked as first children of their layouts.
		Dialog levelGrid = AppHost.openLevelGrid(activity, 0);
		assertSame(ads.adViews[1], missionLayout(activity).getChildAt(0));
		assertSame(ads.adViews[2], ((ViewGroup) levelGrid.findViewById(R.id.mission_layout2)).getChildAt(0));
		Dialog missions = AppHost.dialog(activity, "missionDialog");
		missions.show();
		AppHost.back(missions);
		// Back closes the missions dialog; a later Play rebuilds its layout, and banner 1 must
		// move into the new one rather than stay in the old.
		ViewGroup before = missionLayout(activity);
		AppHost.click(activity.mainMenuDialog, R.id.playButton);
		assertNotSame(before, missionLayout(activity));
		assertSame(ads.adViews[1], missionLayout(activity).getChildAt(0));
	}

	@Test
	public void everyInterstitialCallShowsOne() {
		// Two direct calls give two shows, unlike `AdLib.displayInterstitial` alone, which the
		// next test shows only on every fifth call.
		AppHost.start();
		MainActivity.interstitial();
		MainActivity.interstitial();
		assertEquals(2, logged("interstitial shown"));
	}

	@Test
	public void asALibraryAdLibPutsItsBannerInTheActionBarAndShowsEveryFifthInterstitial() {
		// The AppCompat theme must be set before `setup()` so the activity gets a support action
		// bar for AdLib to place its banner in.
		ActivityController<ActionBarActivity> controller = Robolectric.buildActivity(ActionBarActivity.class);
		controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
		ActionBarActivity activity = controller.setup().get();
		AdLib ads = new AdLib(activity, "banner", "interstitial");
		assertSame(ads.adView, activity.getSupportActionBar().getCustomView());
		assertEquals(1, logged("banner loaded"));
		// Trace: calls 1 to 4 leave the "interstitial shown" count at 0, and call 5 raises it to
		// 1.
		for (int call = 1; call <= 5; call++) {
			ads.displayInterstitial();
			assertEquals(call == 5 ? 1 : 0, logged("interstitial shown"));
		}
	}

	@Test
	public void aNetworkErrorOnAnyAdOpensTheBlockingExitDialog() {
		MainActivity activity = AppHost.start();
		AdLib ads = MainActivity.adLib;
		List<AdListener> listeners = new ArrayList<AdListener>();
		// Five listeners in all, reached by reflection: the interstitial's, the game banner's and
		// one per screen banner.
		listeners.add(ReflectionHelpers.getField(ReflectionHelpers.getField(ads, "interstitial"), "adListener"));
		listeners.add(ReflectionHelpers.getField(ads.adView, "adListener"));
		for (AdView banner : ads.adViews) {
			listeners.add(ReflectionHelpers.getField(banner, "adListener"));
		}
		// The alert dialog that is latest after start; no new alert dialog may replace it for any
		// error other than the network one.
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		for (AdListener listener : listeners) {
			// An error code one past the network error must not open a dialog.
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR + 1);
			assertSame(licence, ShadowAlertDialog.getLatestAlertDialog());
		}
		for (AdListener listener : listeners) {
			// With the network error each listener opens a fresh dialog, so each must differ from
			// the one before; `licence` then tracks the newest.
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(licence, noNetwork);
			licence = noNetwork;
			assertTrue(noNetwork.isShowing());
			assertEquals("No Network Connection", shadowOf(noNetwork).getTitle().toString());
			assertEquals("Free version requires network connection",
					((TextView) noNetwork.findViewById(android.R.id.message)).getText().toString());
			// Not cancelable, so Back can't dismiss it, leaving its button as the only way out.
			assertFalse(shadowOf(noNetwork).isCancelable());
		}
		assertFalse(activity.isFinishing());
		// The click on the last dialog's positive button is posted, so the looper must idle before
		// `isFinishing()` turns true.
		licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseResumeAndDestroyFollowTheActivity() {
		// The accelerometer is added before start so the activity has a sensor to register itself
		// on.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainActivity activity = AppHost.start();
		assertTrue(shadowOf(sensors).hasListener(activity));
		// Starts a plane stream on channel 0, so the pause check below has a nonzero stream ID to
		// clear.
		MainActivity.planeSound(0, 0, 0);
		AppHost.controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
		assertEquals(0, MainActivity.soundPlaneStreamID[0]);
		// Four banners: the game banner plus the three screen banners.
		assertEquals(4, logged("banner paused"));
		// Start already resumed the banners, so the resume count is taken as a baseline and must
		// rise by exactly four.
		int resumed = logged("banner resumed");
		AppHost.controller.resume();
		assertTrue(shadowOf(sensors).hasListener(activity));
		assertEquals(resumed + 4, logged("banner resumed"));
		// Full teardown must reach the engine's `cleanup()` and destroy all four banners.
		AppHost.controller.pause().stop().destroy();
		assertTrue(AppHost.engineCalls().contains("cleanup()"));
		assertEquals(4, logged("banner destroyed"));
	}
}
