/* Stand-in for Baidu's map SDK: a marker's picture, a drawable resource. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {
	private final int resourceId;
	private Drawable drawable;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	Drawable drawable(Context context) {
		if (drawable == null) {
			drawable = context.getResources().getDrawable(resourceId);
		}
		return drawable;
	}
}
