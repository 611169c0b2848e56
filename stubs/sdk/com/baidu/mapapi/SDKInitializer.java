/* Stand-in for Baidu's map SDK: must run before a MapView is made, as with the SDK itself. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static boolean initialized;

	public static void initialize(Context context) {
		initialized = true;
	}

	/** Whether initialize has run; a MapView checks it when made. */
	public static boolean isInitialized() {
		return initialized;
	}
}
