/*
 * Holds the shop server's endpoint addresses as static strings, each built from one base read once
 * from the classpath resource server.properties. Reading happens while the class initializes, so a
 * missing resource stops the first use of any address instead of leaving the base empty. Addresses
 * that end in ?op=<name> already open a query string, and callers add parameters as "&name=value".
 * The others end at the path.
 */
package com.dorrirel.consts;

import java.io.InputStream;
import java.util.Properties;

/**
 * The shop server's addresses. The base comes from the setting "base" in server.properties;
 * addresses that callers extend with "&name=value" already carry a query string.
 */
public class UrlConst {
	/**
	 * BASE must stay above the addresses, because static fields initialize in textual order. If it
	 * were declared below them, every concatenation would read it as null.
	 */
	public static final String BASE = readBase();

	public static final String addAddr = BASE + "/api/addAddr";
	public static final String addFootPrint = BASE + "/api/addFootPrint";
	public static final String addToCart = BASE + "/api/addToCart";
	public static final String bundlePhone = BASE + "/api/bundlePhone";
	public static final String changeInteger = BASE + "/api/changeInteger";
	public static final String changeLoginPwd = BASE + "/api/changeLoginPwd";
	/**
	 * With a query already open, a caller's suffix gives a full request, for example BASE +
	 * "/api/changeNickname?op=changeNickname&member_id=7".
	 */
	public static final String changeNickname = BASE + "/api/changeNickname?op=changeNickname";
	public static final String check_in = BASE + "/api/check_in";
	public static final String deleteAddr = BASE + "/api/deleteAddr?op=deleteAddr";
	public static final String deleteCart = BASE + "/api/deleteCart";
	public static final String deleteFootPrint = BASE + "/api/deleteFootPrint";
	public static final String deleteStore = BASE + "/api/deleteStore";
	public static final String editAddr = BASE + "/api/editAddr";
	public static final String editCart = BASE + "/api/editCart";
	public static final String findPwd = BASE + "/api/findPwd";
	public static final String getActivityDetailData = BASE + "/api/getActivityDetailData?op=getActivityDetailData";
	public static final String getActivityList = BASE + "/api/getActivityList";
	public static final String getAddr = BASE + "/api/getAddr";
	public static final String getBaseData = BASE + "/api/getBaseData";
	public static final String getBasicInteger = BASE + "/api/getBasicInteger?op=getBasicInteger";
	public static final String getBuyData = BASE + "/api/getBuyData";
	public static final String getCartCount = BASE + "/api/getCartCount";
	public static final String getCartList = BASE + "/api/getCartList";
	public static final String getClassData = BASE + "/api/getClassData";
	/**
	 * CounponFragment appends "&member_id=…&type=…" here, so the request becomes
	 * BASE/api/getCouponList?op=getCouponList&member_id=7&type=2.
	 */
	public static final String getCouponList = BASE + "/api/getCouponList?op=getCouponList";
	public static final String getDetailData = BASE + "/api/getDetailData?op=getDetailData";
	public static final String getFootPrint = BASE + "/api/getFootPrint";
	public static final String getFruitData = BASE + "/api/getFruitData?op=getFruitData";
	public static final String getGoods = BASE + "/api/getGoods?op=getGoods";
	public static final String getGoodsId = BASE + "/api/getGoodsId?op=getGoodsId";
	public static final String getGoodsInfo = BASE + "/api/getGoodsInfo";
	public static final String getGoodsJudgeList = BASE + "/api/getGoodsJudgeList?op=getGoodsJudgeList";
	public static final String getGoodsUrl = BASE + "/api/getGoodsUrl?op=getGoodsUrl";
	public static final String getHotGoods = BASE + "/api/getHotGoods";
	public static final String getHotSearch = BASE + "/api/getHotSearch";
	public static final String getIntegerChangeData = BASE + "/api/getIntegerChangeData";
	public static final String getMerchantOrder = BASE + "/api/getMerchantOrder?op=getMerchantOrder";
	public static final String getNearlyStore = BASE + "/api/getNearlyStore?op=getNearlyStore";
	public static final String getOrder = BASE + "/api/getOrder?op=getOrder";
	public static final String getOrderDetail = BASE + "/api/getOrderDetail?op=getOrderDetail";
	public static final String getPresentInfo = BASE + "/api/getPresentInfo?op=getPresentInfo";
	public static final String getPresentOrder = BASE + "/api/getPresentOrder?op=getPresentOrder";
	public static final String getRecommendPic = BASE + "/api/getRecommendPic";
	public static final String getReturnData = BASE + "/api/getReturnData?op=getReturnData";
	public static final String getSaveData = BASE + "/api/getSaveData";
	public static final String getSellData = BASE + "/api/getSellData?op=getSellData";
	public static final String getShoppingRush = BASE + "/api/getShoppingRush";
	public static final String getStoreClassData = BASE + "/api/getStoreClassData";
	public static final String getStoreInfo = BASE + "/api/getStoreInfo";
	public static final String getStoreListData = BASE + "/api/getStoreListData?op=getStoreListData";
	public static final String getUserBaseInfo = BASE + "/api/getUserBaseInfo?op=getUserBaseInfo";
	public static final String getUserProperty = BASE + "/api/getUserProperty?op=getUserProperty";
	public static final String getYzm = BASE + "/api/getYzm?op=getYzm";
	/**
	 * Addresses without a query, such as this one, are used as they are. Any parameters must then
	 * come another way, for example as POST form fields the way ShoppingCarFragment sends them.
	 */
	public static final String login = BASE + "/api/login";
	public static final String orderPay = BASE + "/api/orderPay";
	public static final String regist = BASE + "/api/regist";
	public static final String saveGoods = BASE + "/api/saveGoods?op=saveGoods";
	public static final String saveStore = BASE + "/api/saveStore";
	public static final String sendPic = BASE + "/api/sendPic";
	public static final String setPayPwd = BASE + "/api/setPayPwd";
	public static final String shouyeAd = BASE + "/api/shouyeAd";
	public static final String submitOrder = BASE + "/api/submitOrder";
	public static final String subReturnData = BASE + "/api/subReturnData";
	public static final String submitJudge = BASE + "/api/submitJudge";
	public static final String submitMsg = BASE + "/api/submitMsg";
	public static final String submitPresentChange = BASE + "/api/submitPresentChange?op=submitPresentChange";
	public static final String upImg = BASE + "/api/upImg";

	/**
	 * Loads server.properties into a Properties object and returns its "base" value. Any failure
	 * while opening or reading the resource becomes one IllegalStateException.
	 */
	private static String readBase() {
		Properties setting = new Properties();
		try {
			// The leading slash looks the resource up from the classpath root, not from this
			// class's package. A missing resource gives null here, and load then throws
			// NullPointerException, which the catch below handles.
			InputStream in = UrlConst.class.getResourceAsStream("/server.properties");
			setting.load(in);
			in.close();
		} catch (Exception e) {
			// Thrown during static initialization, this reaches the first caller as
			// ExceptionInInitializerError, and later uses of the class fail as well.
			throw new IllegalStateException("server.properties is missing", e);
		}
		// If the file has no "base" key, this returns null, and string concatenation then starts
		// every address with the text "null".
		return setting.getProperty("base");
	}
}
