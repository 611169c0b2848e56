/* Stand-in for Baidu's location SDK: one fix, as LocationClient reports it to its listeners. */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String city;

	BDLocation(double latitude, double longitude, float radius, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The fix's accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** The city's name, or null when the option did not ask for the address. */
	public String getCity() {
		return city;
	}
}
