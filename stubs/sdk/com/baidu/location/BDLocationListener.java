/* Stand-in for Baidu's location SDK: receives the fixes of a LocationClient. */
package com.baidu.location;

public interface BDLocationListener {

	/** Called on the main thread with each fix while the client runs. */
	void onReceiveLocation(BDLocation location);
}
