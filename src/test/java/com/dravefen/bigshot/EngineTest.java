/*
 * Tests of what MainActivity sends to the engine and to the sound and vibration services.
 * Accelerometer readings are checked as the logged `sensor(turn, velocity, pitch)` call, with dead
 * zones and a neutral point reset at level start. The tests also check positional sound volumes,
 * looping plane streams kept per channel, vibration gated by the "vibe" setting, and HUD redraws.
 * Engine calls are read back as strings from `AppHost.engineCalls()` and parsed.
 */
package com.dravefen.bigshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Vibrator;

import com.dravefen.bigshot.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * `roll` and `control` are set after start, so the readings that follow use these values
	 * whatever start left in them.
	 */
	private static MainActivity start(boolean roll, int control) {
		MainActivity activity = AppHost.start();
		MainActivity.roll = roll;
		MainActivity.control = control;
		return activity;
	}

	/** One accelerometer reading; returns what the engine was sent: turn, velocity, pitch. */
	private static float[] tilt(MainActivity activity, float x, float y) {
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, y, 0}).build());
		List<String> calls = AppHost.engineCalls();
		// Expects the newest engine call to be the sensor call: e.g. "sensor(-0.013, 0, 0)"
		// becomes {-0.013, 0, 0}.
		String[] sent = calls.get(calls.size() - 1).replaceAll("sensor\\((.*)\\)", "$1").split(", ");
		return new float[] {Float.parseFloat(sent[0]), Float.parseFloat(sent[1]), Float.parseFloat(sent[2])};
	}

	@Test
	public void tiltBecomesTurnAndPitchByRollAndControlOutsideTheDeadZones() {
		// A first reading of 10 is filtered to 1.5: pitch 45 * (1.5 - 0.5) / (9.8 - 0.5), turn -0.01 * (1.5 - 0.2).
		assertArrayEquals(new float[] {0, 0, 4.83871f}, tilt(start(false, 1), 10, 10), 1e-4f);
		// With roll on and control 0 only turn moves: -0.01 × (1.5 − 0.2) = -0.013, while pitch
		// stays 0.
		assertArrayEquals(new float[] {-0.013f, 0, 0}, tilt(start(true, 0), 10, 10), 1e-4f);
		// Readings of 3 and 1 are expected to stay inside the dead zones, so turn, velocity and
		// pitch are all 0.
		assertArrayEquals(new float[] {0, 0, 0}, tilt(start(true, 1), 3, 1), 1e-4f);
	}

	@Test
	public void levelStartMakesTheCurrentTiltNeutral() {
		MainActivity activity = start(false, 1);
		// Forty equal readings let the filter settle near 5, pushing pitch above 20 before the
		// level starts.
		for (int i = 0; i < 40; i++) {
			tilt(activity, 5, 0);
		}
		assertTrue(tilt(activity, 5, 0)[2] > 20);
		// After a level loads, the same tilt yields zeros, so the tilt held at level start has
		// become the neutral one.
		AppHost.playLevel(activity, 0, 0);
		assertArrayEquals(new float[] {0, 0, 0}, tilt(activity, 5, 0), 1e-4f);
	}

	@Test
	public void positionalSoundFallsWithSquaredDistanceAndPansByDirection() {
		MainActivity activity = AppHost.start();
		AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
		// Music volume at its maximum so the played volumes reflect only distance and direction.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		ShadowSoundPool pool = shadowOf(MainActivity.soundPool);
		pool.clearPlayed();
		MainActivity.playSound(MainActivity.soundHit, 10000, 1.5f);
		// A squared distance of 40000 is expected to be out of hearing, which is why only two
		// playbacks are recorded.
		MainActivity.playSound(MainActivity.soundHit, 40000, 0);
		MainActivity.playSound(MainActivity.soundHit, 0, 3.5f);
		List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.hit);
		assertEquals(2, played.size());
		// At 10000 with pan 1.5 the left side plays at 0.5625 and the right at 0.65 of that; at
		// distance 0 with pan 3.5 the left drops to 0.65 and the right stays at 1.
		assertEquals(0.5625f, played.get(0).leftVolume, 1e-5f);
		assertEquals(0.5625f * 0.65f, played.get(0).rightVolume, 1e-5f);
		assertEquals(0.65f, played.get(1).leftVolume, 1e-5f);
		assertEquals(1f, played.get(1).rightVolume, 1e-5f);
	}

	@Test
	public void planeSoundsLoopOneStreamPerChannelUntilStopped() {
		AppHost.start();
		// Stopping first clears any stream from start, so the single playback counted below comes
		// from these calls.
		MainActivity.stopPlaneSound();
		ShadowSoundPool pool = shadowOf(MainActivity.soundPool);
		pool.clearPlayed();
		MainActivity.planeSound(10000, 0, 0);
		MainActivity.planeSound(0, 0, 0);
		MainActivity.planeSound(50000, 0, 0);
		MainActivity.planeSound(0, 0, MainActivity.planeStreamChannel);
		List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.plane);
		// Four calls make one playback: it loops forever (-1) at priority 2, and later calls don't
		// start another stream.
		assertEquals(1, played.size());
		assertEquals(-1, played.get(0).loop);
		assertEquals(2, played.get(0).priority);
		// Pausing keeps the stream IDs, so channel 0 still holds its stream afterwards.
		MainActivity.pausePlaneSound();
		assertArrayEquals(new int[] {1, 0, 0}, MainActivity.soundPlaneStreamID);
		// Channel 2 gets its own slot in `soundPlaneStreamID`, and stopping zeroes every slot.
		MainActivity.planeSound(0, 0, 2);
		assertArrayEquals(new int[] {1, 0, 1}, MainActivity.soundPlaneStreamID);
		MainActivity.stopPlaneSound();
		assertArrayEquals(new int[] {0, 0, 0}, MainActivity.soundPlaneStreamID);
	}

	@Test
	public void vibrationFollowsTheSettingAndAlwaysPlaysTheJumpSound() {
		MainActivity activity = AppHost.start();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Vibrator.class);
		ShadowSoundPool pool = shadowOf(MainActivity.soundPool);
		pool.clearPlayed();
		MainActivity.vibrate(50);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		// With "vibe" off the vibrator keeps its last duration of 50 ms, but both calls still play
		// the jump sound.
		AppHost.settings(activity).edit().putBoolean("vibe", false).commit();
		MainActivity.vibrate(70);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		assertEquals(2, pool.getResourcePlaybacks(R.raw.jump).size());
	}

	@Test
	public void refreshesRedrawTheTouchScreen() {
		AppHost.start();
		// The flag is cleared before each call so each assertion sees only that call's
		// invalidation.
		shadowOf(MainActivity.touchScreenView).clearWasInvalidated();
		MainActivity.refreshScreen();
		assertTrue(shadowOf(MainActivity.touchScreenView).wasInvalidated());
		shadowOf(MainActivity.touchScreenView).clearWasInvalidated();
		MainActivity.updateTouchScreenView();
		assertTrue(shadowOf(MainActivity.touchScreenView).wasInvalidated());
	}
}
