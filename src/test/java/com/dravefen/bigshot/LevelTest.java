/*
 * Tests the menu path: the main menu, the looping mission gallery, the level grid and a running
 * level, plus level completion and the in-level Back options. Progress is seeded in
 * SharedPreferences before dialogs open. "mission<m>" holds the highest open level of mission m
 * and "score<m><l>" the score of level l, and the grid's title sums the scores of the open levels.
 * Dialogs that open on their own are fetched with `ShadowDialog.getLatestDialog()`.
 */
package com.dravefen.bigshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravefen.bigshot.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	/**
	 * Each of these dialogs keeps its title line in `textView1`.
	 */
	private static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void missionGalleryOpensTheTappedMissionsGridAndBackReturnsToTheMenu() {
		MainActivity activity = AppHost.start();
		// A score for mission 1, level 0, so that grid's title must read 7.
		AppHost.settings(activity).edit().putInt("score10", 7).commit();
		Dialog levelGrid = AppHost.openLevelGrid(activity, 1);
		Dialog missions = AppHost.dialog(activity, "missionDialog");
		EnhancedGallery gallery = (EnhancedGallery) missions.findViewById(R.id.mission_gallery);
		// The gallery has an endless adapter; the selection is a multiple of 3, so `openLevelGrid`
		// adding the mission to it lands on that mission's card.
		assertEquals(Integer.MAX_VALUE, gallery.getAdapter().getCount());
		assertEquals(0, gallery.getSelectedItemPosition() % 3);
		assertTrue(levelGrid.isShowing());
		assertFalse(missions.isShowing());
		assertEquals("Level Score : 7", title(levelGrid));
		// Back is handled (true) at each step; the next dialog is shown through the looper, hence
		// `idle()` before checking.
		assertTrue(AppHost.back(levelGrid));
		AppHost.idle();
		assertTrue(missions.isShowing());
		assertFalse(levelGrid.isShowing());
		assertTrue(AppHost.back(missions));
		AppHost.idle();
		assertTrue(activity.mainMenuDialog.isShowing());
		assertFalse(missions.isShowing());
	}

	@Test
	public void levelGridLocksLevelsPastTheHighestAndShowsScores() {
		MainActivity activity = AppHost.start();
		// Highest open level 2 opens levels 0 to 2, whose scores sum to 60.
		AppHost.settings(activity).edit().putInt("mission2", 2).putInt("score20", 10).putInt("score21", 20)
				.putInt("score22", 30).commit();
		Dialog levelGrid = AppHost.openLevelGrid(activity, 2);
		assertEquals("Level Score : 60", title(levelGrid));
		assertEquals(10, ((android.widget.GridView) levelGrid.findViewById(R.id.gridView)).getAdapter().getCount());
		for (int level = 0; level < 10; level++) {
			ViewGroup cell = AppHost.levelCell(levelGrid, level);
			assertEquals(String.valueOf(level + 1), ((TextView) cell.getChildAt(0)).getText().toString());
			// Buttons are labelled from 1, only levels up to the highest open one are enabled, and
			// locked levels show no score.
			assertEquals(level <= 2, cell.getChildAt(0).isEnabled());
			assertEquals(level <= 2 ? String.valueOf(10 * (level + 1)) : "", ((TextView) cell.getChildAt(1)).getText().toString());
		}
	}

	@Test
	public void tapOnAnOpenLevelLoadsItAndClosesTheMenus() {
		MainActivity activity = AppHost.start();
		AppHost.playLevel(activity, 1, 0);
		// A running level renders continuously with the HUD visible and no menu showing.
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, MainActivity.touchScreenView.getRenderMode());
		assertEquals(View.VISIBLE, MainActivity.touchScreenView.getVisibility());
		assertFalse(activity.mainMenuDialog.isShowing());
		assertFalse(AppHost.dialog(activity, "missionDialog").isShowing());
	}

	@Test
	public void levelCompletedStoresAHigherScoreCountsUpAndUnlocksTheNextLevel() {
		MainActivity activity = AppHost.start();
		AppHost.playLevel(activity, 0, 0);
		MainActivity.levelCompleted(5);
		AppHost.idle();
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Level 1 Completed", title(done));
		TextView count = (TextView) done.findViewById(R.id.textView2);
		// The count rises to 5 through work posted from another thread, so the test waits for it
		// on the main looper.
		AppHost.waitFor(() -> count.getText().toString().equals("5"));
		assertEquals(5, AppHost.settings(activity).getInt("score00", 0));
		// Completing level 0 stores its score and opens level 1.
		assertEquals(1, AppHost.settings(activity).getInt("mission0", 0));
		// A lower score of 3 must not replace the stored 5.
		MainActivity.levelCompleted(3);
		AppHost.idle();
		assertEquals(5, AppHost.settings(activity).getInt("score00", 0));
		// Closes the dialog from the second completion so that Exit is pressed on the first one.
		ShadowDialog.getLatestDialog().dismiss();
		AppHost.click(done, R.id.exitButton);
		Dialog levelGrid = AppHost.dialog(activity, "levelDialog");
		assertTrue(levelGrid.isShowing());
		assertEquals("Level Score : 5", title(levelGrid));
		assertTrue(AppHost.levelCell(levelGrid, 1).getChildAt(0).isEnabled());
		MainActivity.levelCompleted(9);
		AppHost.idle();
		// Next from a completed level 0 must load level 1 of the same mission.
		AppHost.click(ShadowDialog.getLatestDialog(), R.id.nextButton);
		AppHost.waitFor(() -> AppHost.engineCalls().contains("load(0, 1)"));
	}

	@Test
	public void theLastLevelOffersNoNextAndUnlocksNothing() {
		MainActivity activity = AppHost.start();
		// Level index 9 is opened so it can be played; it is the last of the ten.
		AppHost.settings(activity).edit().putInt("mission0", 9).commit();
		AppHost.playLevel(activity, 0, 9);
		MainActivity.levelCompleted(1);
		AppHost.idle();
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Level 10 Completed", title(done));
		assertEquals(View.INVISIBLE, done.findViewById(R.id.nextButton).getVisibility());
		// Completing the last level hides Next and leaves the highest open level at 9.
		assertEquals(9, AppHost.settings(activity).getInt("mission0", 0));
	}

	@Test
	public void backInALevelOpensOptionsWhoseExitReturnsToTheGrid() {
		MainActivity activity = AppHost.start();
		AppHost.playLevel(activity, 0, 0);
		// Back in a level is consumed and opens options, and rendering drops to only-when-dirty.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog options = ShadowDialog.getLatestDialog();
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, MainActivity.touchScreenView.getRenderMode());
		assertEquals(View.VISIBLE, options.findViewById(R.id.exitButton).getVisibility());
		AppHost.click(options, R.id.exitButton);
		assertFalse(options.isShowing());
		assertTrue(AppHost.dialog(activity, "levelDialog").isShowing());
	}
}
