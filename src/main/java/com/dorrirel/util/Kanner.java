package com.dorrirel.util;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;

/**
 * The goods page's image carousel: a SlideShowView that takes its addresses as an array.
 */
public class Kanner extends SlideShowView {

	public Kanner(Context context) {
		super(context);
	}

	public Kanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Kanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImagesUrl(String[] imagesUrl) {
		setImageUris(Arrays.asList(imagesUrl));
	}
}
