/*
 * Drives MainActivity under Robolectric through AppHost and checks what start-up shows and calls,
 * the licence, menu, options, help, exit and progress dialogs, the music and sound settings and
 * the game font. Each test starts a fresh activity with AppHost.start and then clicks buttons,
 * presses back or sends messages. Where the effect is queued, AppHost.idle runs the main looper
 * first. The test then reads dialog views, the stored settings from AppHost.settings,
 * MainActivity's static players and flags, and the recorded engine calls.
 */
package com.dravefen.bigshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravefen.bigshot.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Casts the found view to TextView, so an id that is missing from the dialog fails the test
	 * with an exception rather than returning text.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String raw(MainActivity activity, int id) {
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole
		// resource as one token.
		return new Scanner(activity.getResources().openRawResource(id)).useDelimiter("\\A").next();
	}

	@Test
	public void startShowsSplashMenuAndLicenceAndStartsTheEngine() {
		MainActivity activity = AppHost.start();
		List<String> quotes = Arrays.asList(activity.getResources().getStringArray(R.array.quotes_array));
		// The first dialog shown since the test began is taken as the splash.
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		String quote = text(splash, R.id.textViewQuotes);
		// The splash wraps the quote in double quotes, so the first and last characters are
		// dropped before the lookup. quotes_array alternates quote and author, so a quote sits at
		// an even index and its author at the next one; a quote at index 4 has its author at 5.
		int index = quotes.indexOf(quote.substring(1, quote.length() - 1));
		// An unknown quote gives -1, and -1 % 2 is -1, so it fails here too.
		assertTrue(quote, quote.startsWith("\"") && index % 2 == 0);
		assertEquals(quotes.get(index + 1), text(splash, R.id.textViewQuotes1));
		// The menu takes the splash's place.
		assertTrue(activity.mainMenuDialog.isShowing());
		assertFalse(splash.isShowing());
		// The latest alert dialog is the licence, still showing over the menu.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		List<String> calls = AppHost.engineCalls();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Only the last four recorded calls are compared, so earlier engine calls do not matter.
		// The expected calls are the app's source path, display mode 1, init with the screen size
		// and 50, and one step.
		assertEquals(Arrays.asList("initFile(" + activity.getApplicationInfo().sourceDir + ")", "setDisplayMode(1)",
				"init(" + width + ", " + height + ", 50)", "step()"), calls.subList(calls.size() - 4, calls.size()));
	}

	@Test
	public void licenceAcceptIsStoredAndNotShownAgain() {
		MainActivity activity = AppHost.start();
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(raw(activity, R.raw.license), ((TextView) licence.findViewById(android.R.id.message)).getText().toString());
		licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-looper work so the click's effects are in place before checking.
		AppHost.idle();
		assertFalse(licence.isShowing());
		// The "eula" key holds the version whose licence was accepted.
		assertEquals(MainActivity.version, AppHost.settings(activity).getString("eula", null));
		AppHost.start();
		// A second start after acceptance shows no new alert dialog, so the latest one is still
		// the first licence.
		assertSame(licence, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void licenceDeclineFinishes() {
		MainActivity activity = AppHost.start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mainMenuButtonsOpenTheirScreens() {
		MainActivity activity = AppHost.start();
		Dialog menu = activity.mainMenuDialog;
		AppHost.click(menu, R.id.optionsButton);
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options.isShowing());
		// The options screen opened from the menu hides its own exit button.
		assertEquals(View.GONE, options.findViewById(R.id.exitButton).getVisibility());
		AppHost.click(menu, R.id.helpButton);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.licenseButton));
		AppHost.click(menu, R.id.exitButton);
		assertTrue(activity.exitDialog.isShowing());
		activity.exitDialog.dismiss();
		// Back on the menu is reported as handled and opens the same exit dialog as the exit
		// button.
		assertTrue(AppHost.back(menu));
		assertTrue(activity.exitDialog.isShowing());
		activity.exitDialog.dismiss();
		AppHost.click(menu, R.id.playButton);
		assertTrue(AppHost.dialog(activity, "missionDialog").isShowing());
		// Play replaces the menu with the mission dialog, which AppHost reads by field name.
		assertFalse(menu.isShowing());
	}

	@Test
	public void musicButtonFlipsStoresAndPausesOrStartsTheMusic() {
		MainActivity activity = AppHost.start();
		ImageButton music = (ImageButton) activity.mainMenuDialog.findViewById(R.id.musicButton);
		// Music is on and playing by default.
		assertTrue(music.isSelected());
		assertTrue(MainActivity.backgroundPlayer.isPlaying());
		music.performClick();
		assertFalse(music.isSelected());
		assertFalse(AppHost.settings(activity).getBoolean("music", true));
		assertFalse(MainActivity.backgroundPlayer.isPlaying());
		music.performClick();
		assertTrue(AppHost.settings(activity).getBoolean("music", false));
		assertTrue(MainActivity.backgroundPlayer.isPlaying());
		// A recreated activity (a configuration change) releases the old player for its new one.
		MediaPlayer old = MainActivity.backgroundPlayer;
		AppHost.controller.recreate();
		// END is the state a released MediaPlayer reaches.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
	}

	@Test
	public void optionButtonsFlipAndStoreTheirSettingsAndSoundMutesEffects() {
		MainActivity activity = AppHost.start();
		AppHost.click(activity.mainMenuDialog, R.id.optionsButton);
		Dialog options = ShadowDialog.getLatestDialog();
		int[] buttons = {R.id.audioButton, R.id.vibeButton, R.id.rollButton};
		String[] keys = {"sound", "vibe", "roll"};
		// Each button's starting state: sound and vibe start on, roll off. The stored read uses
		// the old state as default, so it passes only if the flipped value was written.
		boolean[] shown = {true, true, false};
		for (int i = 0; i < buttons.length; i++) {
			View button = options.findViewById(buttons[i]);
			assertEquals(keys[i], shown[i], button.isSelected());
			button.performClick();
			assertEquals(keys[i], !shown[i], button.isSelected());
			assertEquals(keys[i], !shown[i], AppHost.settings(activity).getBoolean(keys[i], shown[i]));
		}
		assertTrue(MainActivity.roll);
		AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		// Expected click volume is the music stream's share of its maximum; with a maximum of 15
		// this is 10 / 15 ≈ 0.667.
		float stream = 10f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Sound was turned off by the loop, so this click plays at volume 0. The next line turns
		// sound back on, so the second click plays at the stream ratio.
		MainActivity.playSound(MainActivity.soundClick);
		options.findViewById(R.id.audioButton).performClick();
		MainActivity.playSound(MainActivity.soundClick);
		List<ShadowSoundPool.Playback> clicks = shadowOf(MainActivity.soundPool).getResourcePlaybacks(R.raw.click);
		assertEquals(0f, clicks.get(clicks.size() - 2).leftVolume, 0);
		assertEquals(stream, clicks.get(clicks.size() - 1).rightVolume, 1e-5f);
		ImageButton control = (ImageButton) options.findViewById(R.id.pitchButton);
		// Pixel (1, 1) of the button's bitmap samples which icon is shown.
		int noPitch = ((BitmapDrawable) control.getDrawable()).getBitmap().getPixel(1, 1);
		// Two clicks set control to 1 and then back to 0. The icon matches the starting one only
		// at 0.
		for (int expected : new int[] {1, 0}) {
			control.performClick();
			assertEquals(expected, MainActivity.control);
			assertEquals(expected, AppHost.settings(activity).getInt("control", -1));
			assertEquals(expected == 0, noPitch == ((BitmapDrawable) control.getDrawable()).getBitmap().getPixel(1, 1));
		}
	}

	@Test
	public void helpShowsLicenceAndHelpAndBackCloses() {
		MainActivity activity = AppHost.start();
		AppHost.click(activity.mainMenuDialog, R.id.helpButton);
		Dialog help = ShadowDialog.getLatestDialog();
		AppHost.click(help, R.id.licenseButton);
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		assertEquals("file:///android_res/raw/license.txt", shadowOf(web).getLastLoadedUrl());
		AppHost.click(help, R.id.helpButton);
		web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		assertEquals("file:///android_res/raw/help.html", shadowOf(web).getLastLoadedUrl());
		AppHost.click(help, R.id.backButton);
		assertFalse(help.isShowing());
	}

	@Test
	public void exitDialogNoClosesAndYesFinishes() {
		MainActivity activity = AppHost.start();
		activity.showExitDialog();
		AppHost.click(activity.exitDialog, R.id.negativeButton);
		assertFalse(activity.exitDialog.isShowing());
		assertTrue(activity.mainMenuDialog.isShowing());
		// After a configuration change the new activity shows its own menu, and the dialog is its own.
		activity = AppHost.surface(AppHost.controller.recreate().get());
		assertTrue(activity.mainMenuDialog.isShowing());
		activity.showExitDialog();
		// The dialog's context wraps the new activity, not the one from before recreation.
		assertSame(activity, ((ContextWrapper) activity.exitDialog.getContext()).getBaseContext());
		assertEquals(activity.getString(R.string.do_you_want_to_exit),
				((TextView) activity.exitDialog.findViewById(android.R.id.title)).getText().toString());
		SecurityManager none = System.getSecurityManager();
		// Yes ends the process with System.exit. This manager turns checkExit into a
		// SecurityException the test can catch, and allows every other permission check.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.exitDialog.findViewById(R.id.positiveButton).performClick();
			// Reached only if Yes returned without exiting.
			throw new AssertionError("Yes did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Puts back whatever security manager was installed before, even when the assertion
			// fails.
			System.setSecurityManager(none);
		}
		// Finishing is set before the exit call is attempted.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameFontComesFromTheAttributeOrTheAssetAndFailureKeepsTheDefault() {
		MainActivity activity = AppHost.start();
		Typeface font = TypefaceCache.get(activity, "SerreriaSobria.otf");
		// The title uses the very instance TypefaceCache returns for the game font.
		assertSame(font, ((TextView) activity.mainMenuDialog.findViewById(R.id.titleTextView)).getTypeface());
		// The game's font is monospaced: i and W are equally wide.
		TextView inCode = new TextViewTypeFace(activity);
		assertEquals(inCode.getPaint().measureText("W"), inCode.getPaint().measureText("i"), 0.01f);
		TextView plain = new TextView(activity);
		assertNotEquals(plain.getPaint().measureText("W"), plain.getPaint().measureText("i"), 0.01f);
		// An attribute set with no font makes the view log a failure and keep the default
		// typeface.
		TextView noFont = new TextViewTypeFace(activity, Robolectric.buildAttributeSet().build());
		assertSame(plain.getTypeface(), noFont.getTypeface());
		assertTrue(ShadowLog.getLogsForTag("TextViewTypeFace").get(0).msg.startsWith("Failed Typeface"));
	}

	@Test
	public void progressDialogShowsAQuoteAndClosesAtOneHundred() {
		MainActivity activity = AppHost.start();
		activity.showDialog(0);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		String message = ((TextView) progress.findViewById(android.R.id.message)).getText().toString();
		String[] quotes = activity.getResources().getStringArray(R.array.quotes_array);
		boolean found = false;
		for (int i = 0; i < quotes.length; i += 2) {
			// The message is the quoted quote, a space and its author, so only even indices are
			// tried as quotes.
			found |= message.equals("\"" + quotes[i] + "\" " + quotes[i + 1]);
		}
		assertTrue(message, found);
		// With the start flag set, a progress value of 100 read from the message's bundle closes
		// both the progress dialog and the menu.
		activity.setStartButtonClicked(true);
		Message done = activity.progressHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("progress", 100);
		done.setData(data);
		done.sendToTarget();
		// The handler runs on the main looper, so the message is processed only here.
		AppHost.idle();
		assertFalse(progress.isShowing());
		assertFalse(activity.mainMenuDialog.isShowing());
	}

	@Test
	public void licenceAndCreditScreensListTheirText() {
		MainActivity activity = AppHost.start();
		activity.showLicense();
		TextView licence = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
		String expected = raw(activity, R.raw.license);
		// The licence text is filled in later, so waitFor repeats the check until it holds.
		AppHost.waitFor(() -> licence.getText().toString().equals(expected));
		activity.showCredit();
		TextView credit = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
		// Credits list every entry of quotes_array, each followed by a newline.
		assertEquals(String.join("\n", activity.getResources().getStringArray(R.array.quotes_array)) + "\n",
				credit.getText().toString());
	}
}
