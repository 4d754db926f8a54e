/*
 * Starts the activity through AppHost, prints the splash's quote and author and every recorded
 * engine call, then renders the game window and each shown dialog. The dialogs are taken in the
 * order they were shown, and each one's open or closed state and first visible text are printed.
 */
package com.dravefen.bigshot;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start, not a test: run by the README's start command. Prints the splash's quote, the
 * engine stand-in's calls and the first text of each dialog that shows, and saves a PNG of each
 * window under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws IOException {
		MainActivity activity = AppHost.start();
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		System.out.println("Splash: " + text(splash.findViewById(com.dravefen.bigshot.free.R.id.textViewQuotes))
				+ " " + text(splash.findViewById(com.dravefen.bigshot.free.R.id.textViewQuotes1)));
		for (String call : AppHost.engineCalls()) {
			System.out.println("Engine: " + call);
		}
		File screens = new File("target/screens");
		screens.mkdirs();
		// The game window is saved as 0-game.png, so dialogs are numbered from 1 in show order.
		save(activity.getWindow().getDecorView(), new File(screens, "0-game.png"));
		int i = 1;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View root = dialog.getWindow().getDecorView();
			String file = i++ + "-dialog.png";
			System.out.println("Dialog " + file + (dialog.isShowing() ? " showing: " : " closed: ") + firstText(root));
			save(root, new File(screens, file));
		}
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Searches depth first, children in order, for the first visible non-empty TextView; it
	 * returns null when there is none.
	 */
	private static String firstText(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			return text(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = firstText(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	private static void save(View root, File file) throws IOException {
		// A view that was never laid out has width 0, and Bitmap.createBitmap rejects a zero size,
		// so nothing is saved.
		if (root.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
