/* Stand-in for Baidu's location SDK: how a LocationClient reports its fixes. */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "bd09ll";
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/** The coordinate system of the fixes; the stand-in's setting is given in bd09ll. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 the client reports one fix only. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Whether the fixes carry the address (the city). */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
