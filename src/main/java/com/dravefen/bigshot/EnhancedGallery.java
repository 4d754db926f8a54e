package com.dravefen.bigshot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The mission screen's gallery, inflated from mission_gallery2.
 */
public class EnhancedGallery extends Gallery {

	public EnhancedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
