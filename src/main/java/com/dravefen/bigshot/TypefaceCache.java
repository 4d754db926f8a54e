package com.dravefen.bigshot;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Makes each asset font's Typeface once and hands the same one out again. A font that can't be
 * made throws, and nothing is stored for it.
 */
public class TypefaceCache {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context context, String assetName) {
		synchronized (cache) {
			Typeface typeface = cache.get(assetName);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), assetName);
				cache.put(assetName, typeface);
			}
			return typeface;
		}
	}
}
