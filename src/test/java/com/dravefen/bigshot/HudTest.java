/*
 * Tests of the touch HUD. Some tests draw the view into a bitmap the size of the display and
 * sample pixels where the placeholder art should be, at positions taken from the view's own fields
 * (`MARGIN`, `MARGINY`, `amButtonSize`, `padRect`, `buttonRect`). The others feed built
 * multi-pointer MotionEvents and check the engine calls each gesture sends, read back from the
 * engine log by `lastCall`. Static HUD state such as `wp` and `ammo` is reset by each
 * `AppHost.start()`.
 */
package com.dravefen.bigshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.dravefen.bigshot.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HudTest {

	/**
	 * Calls `onDraw` straight onto a display-sized ARGB bitmap, with no layout pass or window.
	 */
	private static Bitmap draw(TouchScreenView hud) {
		Bitmap screen = Bitmap.createBitmap(hud.getResources().getDisplayMetrics().widthPixels,
				hud.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
		hud.onDraw(new Canvas(screen));
		return screen;
	}

	/** The placeholder art's colour, drawn at some alpha over what lies below. */
	private static void assertColour(int rgb, Bitmap screen, int x, int y) {
		int pixel = screen.getPixel(x, y);
		String message = Integer.toHexString(rgb) + " at " + x + "," + y + ": " + Integer.toHexString(pixel);
		// Art is blended over the background, so a pixel passes with alpha above 100 and each
		// channel within 48 of the expected one.
		assertTrue(message, Color.alpha(pixel) > 100);
		assertTrue(message, Math.abs(Color.red(pixel) - Color.red(rgb)) < 48 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 48
				&& Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 48);
	}

	/** One pointer per x, y pair, with ids 0, 1, ... */
	private static void touch(TouchScreenView hud, int action, long time, float... xy) {
		// Pointer count is half the coordinate count, rounded down, and each pointer's id is its
		// index.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The action may carry a pointer index in its high bits, as in `ACTION_POINTER_DOWN | (1
		// << ACTION_POINTER_INDEX_SHIFT)` for the second finger; down time is 0 and precision is
		// 1.
		hud.onTouchEvent(MotionEvent.obtain(0, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * A press released 100 ms later counts as a tap; callers space taps 1000 ms apart so they stay
	 * separate gestures.
	 */
	private static void tap(TouchScreenView hud, long time, float x, float y) {
		touch(hud, MotionEvent.ACTION_DOWN, time, x, y);
		touch(hud, MotionEvent.ACTION_UP, time + 100, x, y);
	}

	/**
	 * `back` of 1 is the newest engine call and 2 the one before it.
	 */
	private static String lastCall(int back) {
		List<String> calls = AppHost.engineCalls();
		return calls.get(calls.size() - back);
	}

	@Test
	public void healthBarFollowsHealth() {
		AppHost.start();
		TouchScreenView hud = MainActivity.touchScreenView;
		// Each health value is expected to colour the bar's first pixel with its own colour, from
		// green at 81 to red at 20.
		int[] health = {81, 61, 41, 21, 20};
		int[] colour = {0x2E7D32, 0x9E9D24, 0xFBC02D, 0xF57C00, 0xC62828};
		for (int i = 0; i < health.length; i++) {
			MainActivity.updateH(health[i]);
			assertColour(colour[i], draw(hud), hud.MARGIN + 2, hud.MARGINY + 1);
		}
	}

	@Test
	public void hudDrawsRadarAmmoWeaponPadButtonsAndThePowerBarWhileHeld() {
		MainActivity activity = AppHost.start();
		TouchScreenView hud = MainActivity.touchScreenView;
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int half = hud.amButtonSize / 2;
		// Weapon 1 is selected and ammo is set so that the ammo bar's colours can be sampled
		// below.
		MainActivity.setCurrentWP(1);
		MainActivity.updateAmmo(1, 3);
		Bitmap screen = draw(hud);
		// Radar at top left, weapon icon at top right, pad, fire and jump buttons are each sampled
		// inside their own rectangle.
		assertColour(0x1B5E20, screen, hud.MARGIN + half, hud.MARGINY + half);
		assertColour(0x8D6E00, screen, width - hud.MARGIN - half, hud.MARGINY + half);
		assertColour(0x757575, screen, hud.padRect.left + half, hud.padRect.top + half);
		assertColour(0xD32F2F, screen, hud.buttonRect[0].centerX(), hud.buttonRect[0].centerY());
		assertColour(0x1976D2, screen, hud.buttonRect[1].centerX(), hud.buttonRect[1].centerY());
		// Repeats the HUD's slot width: for a width of 480 and a margin of 10, (168 − 10) / 20 − 1
		// = 6.9, truncated to 6, plus 1 gives 7.
		int slot = (int) (((width * .35f) - hud.MARGIN) / 20.0f - 1) + 1;
		// Twenty slots sit flush against the right margin.
		int startX = width - slot * 20 - hud.MARGIN;
		// Slot 2 must show the filled colour and slot 3 the empty one.
		assertColour(0x43A047, screen, startX + 2 * slot + 1, hud.MARGINY + 1);
		assertColour(0x37474F, screen, startX + 3 * slot + 1, hud.MARGINY + 1);
		int powerY = hud.MARGINY * 2 + 2 * (slot - 1);
		// The power bar row, two slot heights below the ammo row, is fully transparent while no
		// finger is held.
		assertEquals(0, Color.alpha(screen.getPixel(startX + 1, powerY + 1)));
		// A finger held for 1000 ms fills the power bar's first slot in yellow.
		touch(hud, MotionEvent.ACTION_DOWN, 0, 200, 150);
		touch(hud, MotionEvent.ACTION_MOVE, 1000, 200, 150);
		assertColour(0xFFD600, draw(hud), startX + 1, powerY + 1);
	}

	@Test
	public void padSendsClampedOffsetsAndItsReleaseResetsIt() {
		AppHost.start();
		TouchScreenView hud = MainActivity.touchScreenView;
		Rect pad = hud.padRect;
		// Offsets are relative to half the pad width: a quarter width right of centre gives x 0.5,
		// and the leading 1 marks the pad as held.
		touch(hud, MotionEvent.ACTION_DOWN, 0, pad.centerX() + pad.width() / 4, pad.centerY());
		assertEquals("processDpad(1, 0.5, 0)", lastCall(1));
		// 200 px up and right clamps to (1, -1), with up negative; release sends zeros.
		touch(hud, MotionEvent.ACTION_MOVE, 200, pad.centerX() + 200, pad.centerY() - 200);
		assertEquals("processDpad(1, 1, -1)", lastCall(1));
		touch(hud, MotionEvent.ACTION_UP, 300, pad.centerX() + 200, pad.centerY() - 200);
		assertEquals("processDpad(0, 0, 0)", lastCall(1));
		// On a denser screen the pad is larger, and a quarter of its width is still half a deflection.
		RuntimeEnvironment.setQualifiers("+xhdpi");
		AppHost.start();
		hud = MainActivity.touchScreenView;
		pad = hud.padRect;
		touch(hud, MotionEvent.ACTION_DOWN, 0, pad.centerX() + pad.width() / 4, pad.centerY());
		assertEquals("processDpad(1, 0.5, 0)", lastCall(1));
	}

	@Test
	public void fireAndJumpButtons() {
		MainActivity activity = AppHost.start();
		TouchScreenView hud = MainActivity.touchScreenView;
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		Rect fire = hud.buttonRect[0];
		// A fire tap with 7 rounds in slot 0 sends the screen centre as the target and leaves slot
		// 0 at 0.
		TouchScreenView.ammo[0] = 7;
		tap(hud, 0, fire.centerX(), fire.centerY());
		assertEquals("fire(0, " + width / 2 + ", " + height / 2 + ", 100)", lastCall(1));
		assertEquals(0, TouchScreenView.ammo[0]);
		// With view 0 selected the fire call carries no target, (-1, -1).
		AppHost.renderer(activity).selectedView = 0;
		tap(hud, 1000, fire.centerX(), fire.centerY());
		assertEquals("fire(0, -1, -1, 100)", lastCall(1));
		shadowOf(MainActivity.soundPool).clearPlayed();
		tap(hud, 2000, hud.buttonRect[1].centerX(), hud.buttonRect[1].centerY());
		assertEquals("jump()", lastCall(1));
		assertTrue(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.jump));
	}

	@Test
	public void weaponIconCyclesFiveWeaponsAndRadarTogglesTheView() {
		MainActivity activity = AppHost.start();
		TouchScreenView hud = MainActivity.touchScreenView;
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Five taps on the weapon icon step through weapons 1 to 4 and wrap to 0.
		for (int weapon : new int[] {1, 2, 3, 4, 0}) {
			tap(hud, weapon * 1000, width - hud.MARGIN - 10, hud.MARGINY + 10);
			assertEquals(weapon, TouchScreenView.wp);
		}
		// Radar taps switch `selectedView` from 1 to 0 and back, sending the matching
		// `setDisplayMode` each time.
		tap(hud, 6000, hud.MARGIN + 10, hud.MARGINY + 10);
		assertEquals(0, AppHost.renderer(activity).selectedView);
		assertEquals("setDisplayMode(0)", lastCall(1));
		tap(hud, 7000, hud.MARGIN + 10, hud.MARGINY + 10);
		assertEquals(1, AppHost.renderer(activity).selectedView);
		assertEquals("setDisplayMode(1)", lastCall(1));
	}

	@Test
	public void tapPicksThenFiresOrSetsTheTargetWithTheLastWeapon() {
		AppHost.start();
		TouchScreenView hud = MainActivity.touchScreenView;
		// A tap on open ground first picks at that point, then fires weapon 0 at it.
		tap(hud, 0, 200, 150);
		assertEquals("pickPlayer(200, 150, 1)", lastCall(2));
		assertEquals("fire(0, 200, 150, 100)", lastCall(1));
		// Weapon 4 turns the same tap into a target position and plays the acknowledgement sound.
		TouchScreenView.wp = 4;
		shadowOf(MainActivity.soundPool).clearPlayed();
		tap(hud, 1000, 200, 150);
		assertEquals("setTargetPosition(0, 200, 150)", lastCall(1));
		assertTrue(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.roger2));
	}

	@Test
	public void dragScrollsAndPinchZooms() {
		AppHost.start();
		TouchScreenView hud = MainActivity.touchScreenView;
		touch(hud, MotionEvent.ACTION_DOWN, 0, 200, 150);
		// A one-finger drag of (20, 30) scrolls by the same amount.
		touch(hud, MotionEvent.ACTION_MOVE, 200, 220, 180);
		assertEquals("processScroll(20, 30)", lastCall(1));
		touch(hud, MotionEvent.ACTION_UP, 300, 220, 180);
		touch(hud, MotionEvent.ACTION_DOWN, 1000, 150, 150);
		touch(hud, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1010, 150, 150, 250, 150);
		// With two fingers the midpoint moves from 200 to 225, scrolling 25, and their gap grows
		// from 100 to 150, zooming 1.5.
		touch(hud, MotionEvent.ACTION_MOVE, 1200, 150, 150, 300, 150);
		assertEquals("processScroll(25, 0)", lastCall(2));
		assertEquals("updateZoom(1.5)", lastCall(1));
		// The scrolling finger lifts: the one left scrolls on.
		touch(hud, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1300, 150, 150, 300, 150);
		touch(hud, MotionEvent.ACTION_MOVE, 1400, 170, 150);
		assertEquals("processScroll(20, 0)", lastCall(1));
		touch(hud, MotionEvent.ACTION_UP, 1500, 170, 150);
		// Another finger, here the stick's, lifts: the scroll goes on.
		Rect pad = hud.padRect;
		// A second finger put down on the pad and lifted must not end the first finger's scroll.
		touch(hud, MotionEvent.ACTION_DOWN, 2000, 200, 150);
		touch(hud, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2010, 200, 150, pad.centerX(), pad.centerY());
		touch(hud, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2020, 200, 150, pad.centerX(), pad.centerY());
		touch(hud, MotionEvent.ACTION_MOVE, 2200, 220, 180);
		assertEquals("processScroll(20, 30)", lastCall(1));
	}

	@Test
	public void modelViewDragsPageOrTurnAndPinchScalesWithinLimits() {
		MainActivity activity = AppHost.start();
		TouchScreenView hud = MainActivity.touchScreenView;
		JNIGLRenderer renderer = AppHost.renderer(activity);
		// View 2 is the model view: a press sends `updateGallery(0, 0, 0, 1)` and a 30 px drag
		// pages it.
		renderer.selectedView = 2;
		touch(hud, MotionEvent.ACTION_DOWN, 0, 100, 100);
		assertEquals("updateGallery(0, 0, 0, 1)", lastCall(1));
		touch(hud, MotionEvent.ACTION_MOVE, 10, 130, 100);
		assertEquals("updateGallery(0, 30, 0, 1)", lastCall(1));
		// The next small move of (5, 5) is sent as a rotation instead.
		touch(hud, MotionEvent.ACTION_MOVE, 20, 135, 105);
		assertEquals("updateRotation(5, 5)", lastCall(1));
		touch(hud, MotionEvent.ACTION_UP, 30, 135, 105);
		// Starting at scale 4, the fingers spread from 200 to 440 px apart, which would pass the
		// limit, so the scale ends clamped at 5.
		renderer.mScaleFactor = 4;
		touch(hud, MotionEvent.ACTION_DOWN, 10000, 20, 160);
		touch(hud, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10010, 20, 160, 220, 160);
		touch(hud, MotionEvent.ACTION_MOVE, 10020, 20, 160, 250, 160);
		touch(hud, MotionEvent.ACTION_MOVE, 10025, 20, 160, 300, 160);
		touch(hud, MotionEvent.ACTION_MOVE, 10030, 20, 160, 460, 160);
		assertEquals("setScale(5)", lastCall(1));
		assertEquals(5f, renderer.mScaleFactor, 0f);
	}
}
