/*
 * A TextView that sets its font while it is being built. The code-only constructor loads one fixed
 * font from assets. The XML constructors read a font name from the first attribute of the
 * TextViewTypeFace styleable and fetch it through TypefaceCache. If that lookup throws, the error
 * is logged and the view keeps its default typeface.
 */
package com.dravefen.bigshot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.dravefen.bigshot.free.R;

public class TextViewTypeFace extends TextView {

	public TextViewTypeFace (Context context) {
		super(context);
		Typeface type = Typeface.createFromAsset(getContext().getAssets(),"SerreriaSobria.otf");
		super.setTypeface(type);
	}

	public TextViewTypeFace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(context, attrs);
	}
	
	public TextViewTypeFace(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(context, attrs);
	}
	
	private void setTypeface(Context context, AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewTypeFace);
		// A null result is passed on to TypefaceCache as it is.
		final String customFont = a.getString(0);
		Typeface tf;
		try {
			tf = TypefaceCache.get(context, customFont);
		} catch (Exception e) {
			Log.e("TextViewTypeFace", "Failed Typeface: " + e.getMessage());
			// The TypedArray is recycled on both the failure and success paths, so it is released
			// exactly once.
			a.recycle();
			return;
		}
		setTypeface(tf);
		a.recycle();
	}
}
