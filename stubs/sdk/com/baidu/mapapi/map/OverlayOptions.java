/* Stand-in for Baidu's map SDK: what BaiduMap.addOverlay makes an Overlay from. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
