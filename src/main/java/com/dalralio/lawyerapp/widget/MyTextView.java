/*
 * Sets a custom font from the textface styleable attribute. The asset font for the typeface1
 * string is loaded once into a static cache that every instance shares.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;

public class MyTextView extends TextView{
	
	private static Typeface cachedTypeface = null;
	private Context context;
	
	public MyTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.textface);
		// The first attribute is a resource id; -1 means it is not set, so the default font stays.
		int index = ta.getResourceId(0, -1);
		ta.recycle();
		if (index != -1){
			Typeface tf = loadTypeface(index);
			if (tf != null){
				this.setTypeface(tf);
			}
		}
	}
	
	public Typeface loadTypeface(int index){
		Typeface tf = null;
		String fontpath = null;
		// Any id other than typeface1 falls through and returns null, leaving the typeface
		// unchanged.
		switch (index) {
		case R.string.typeface1:
			if (cachedTypeface == null){
				fontpath = "fonts/" + context.getString(index);
				cachedTypeface = Typeface.createFromAsset(context.getAssets(), fontpath);
			}
			tf = cachedTypeface;
			break;

		}
		return tf;
	}
}
