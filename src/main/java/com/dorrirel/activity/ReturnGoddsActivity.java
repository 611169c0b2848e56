/*
 * Shows an order the user wants to return, lets them attach photos, and posts the return request.
 * onCreate reads the user id from the "user" preferences and the order id from the "data" extra,
 * then init binds the views and starts getListData, whose answer parseData turns into address,
 * store and goods views. Each photo taken or picked is Base64-encoded, added to bms for the grid,
 * and uploaded at once by sendImg. The string the server returns for it is kept in list_img.
 * submitData joins those strings with commas and posts them with the typed message. The photo
 * button is disabled while an upload is pending and enabled again when its answer is parsed or the
 * request fails.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrirel.R;
import com.dorrirel.adapter.GvImageAdapter;
import com.dorrirel.adapter.ReturnOrderAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.ReturnGoods;
import com.dorrirel.entity.ReturnOrderAddr;
import com.dorrirel.entity.ReturnOrderBean;
import com.dorrirel.entity.ReturnOrderInfo;
import com.dorrirel.entity.ReturnOrderStore;
import com.dorrirel.pop.SelectPicPopupWindow;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.pulltorefresh.MyGridview;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReturnGoddsActivity extends Activity implements OnClickListener {
	private ReturnGoddsActivity mContext;
	private ImageButton back;
	private TextView tvName, tvTell, tvAddr, tvSn, tvDate, tvStore, tvState,
			tvCoupon, tvFee;
	private MlistView listview;
	private ImageView storeIcon, takePic;
	private EditText etContent;
	private MyGridview gvImg;
	private ProgressBar bar;
	private TextView submit;
	private RequestQueue mQueue;
	private Gson gson;
	private ImageLoader imageLoader;
	private String orderId, userId;
	private int mFlag = 0;
	private String isUpLoad00 = "no", isUpLoad01 = "no", isUpLoad02 = "no",
			isUpLoad03 = "no", isUpLoad04 = "no";
	/**
	 * Stays null until a submit with at least one uploaded photo, and keeps its last value between
	 * submits.
	 */
	private String imgsStr;
	private static final int TAKE_ALBUM = 1005;
	private static final int TAKE_CAMERA = 1006;
	private ArrayList<String> imgs = new ArrayList<String>();
	/**
	 * Same list instance the grid adapter holds, so adding here and calling notifyDataSetChanged
	 * is enough to show a new photo.
	 */
	private ArrayList<Bitmap> bms = new ArrayList<Bitmap>();
	/**
	 * Filled only by successful uploads, in the order their answers arrive. A photo whose upload
	 * failed stays in the grid but has no entry here and is not submitted.
	 */
	private ArrayList<String> list_img = new ArrayList<String>();
	private GvImageAdapter adapter;

	private SelectPicPopupWindow menuWindow;
	private FileOutputStream fos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_goods_activity);
		mContext = this;
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// Falls back to an empty id when no user is stored.
		userId = sp.getString("userId", "");
		Intent intent = getIntent();
		orderId = intent.getStringExtra("data");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.return_activity_back);
		tvName = (TextView) findViewById(R.id.return_name);
		tvTell = (TextView) findViewById(R.id.return_contact_tell);
		tvAddr = (TextView) findViewById(R.id.return_contact_addr);
		tvSn = (TextView) findViewById(R.id.return_order_sn);
		tvDate = (TextView) findViewById(R.id.return_order_date);
		storeIcon = (ImageView) findViewById(R.id.return_order_storeIcon);
		tvStore = (TextView) findViewById(R.id.return_order_storeName);
		tvState = (TextView) findViewById(R.id.return_order_state);
		listview = (MlistView) findViewById(R.id.return_order_goodsList);
		tvCoupon = (TextView) findViewById(R.id.return_order_coupon);
		tvFee = (TextView) findViewById(R.id.return_order_fee);
		etContent = (EditText) findViewById(R.id.return_order_etContent);
		takePic = (ImageView) findViewById(R.id.return_upload_pic);
		gvImg = (MyGridview) findViewById(R.id.return_gv_imgs);
		bar = (ProgressBar) findViewById(R.id.return_progressBar1);
		submit = (TextView) findViewById(R.id.return_order_submit);
		mQueue = Volley.newRequestQueue(mContext);
		gson = new Gson();
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// Giving the back button focus keeps the initial focus off etContent.
		back.setFocusable(true);
		back.setFocusableInTouchMode(true);
		back.requestFocus();
		// Asynchronous: Volley delivers the answer on the main thread after init has returned, so
		// the views start empty.
		getListData();
		try {
			adapter = new GvImageAdapter(mContext, bms);
			gvImg.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		back.setOnClickListener(this);
		takePic.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_activity_back:
			finish();
			break;
		case R.id.return_upload_pic:
			mFlag = 1;
			uploadPic();
			break;
		case R.id.return_order_submit:
			submitData();
			break;
		}
	}

	private void getListData() {
		// Parameters are appended with '&', so getReturnData must already hold a query string. The
		// values are appended as they are, without URL encoding.
		String url = UrlConst.getReturnData + "&order_id=" + orderId
				+ "&member_id=" + userId;
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Malformed JSON or a missing section is printed and leaves the rest
							// of the views unfilled.
							parseData(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(request);
	}

	protected void parseData(String response) {
		Type type = new TypeToken<ReturnOrderInfo>() {
		}.getType();
		ReturnOrderInfo info = gson.fromJson(response, type);
		String code = info.status;
		String tis = info.out_txt;
		if ("1".equals(code)) {
			Object addrBean = info.address;
			// The address can arrive either as plain text, shown in the name field, or as an
			// object. Gson reads the object into a generic map, so it is turned back into a JSON
			// tree and read again as ReturnOrderAddr.
			if (addrBean instanceof String) {
				tvName.setText((String) addrBean);
			} else {
				ReturnOrderAddr ab = gson.fromJson(gson.toJsonTree(addrBean), ReturnOrderAddr.class);
				tvName.setText(ab.true_name);
				String phone = ab.mob_phone, tell = ab.tel_phone;
				// The mobile number wins. The landline is shown only when the mobile is null or
				// empty, even if the landline is empty too.
				if (phone != null && !phone.isEmpty()) {
					tvTell.setText(phone);
				} else {
					tvTell.setText(tell);
				}
				tvAddr.setText(ab.area_info + ab.address);
			}
			ReturnOrderStore storeBean = info.store;
			// The store icon shows load_ring while loading and faile if the image request fails.
			ImageListener listener = ImageLoader.getImageListener(storeIcon,
					R.drawable.load_ring, R.drawable.faile);
			imageLoader.get(storeBean.store_avatar, listener);
			tvStore.setText(storeBean.store_name);
			ReturnOrderBean goodsBean = info.data;
			tvSn.setText(goodsBean.order_sn);
			tvDate.setText(goodsBean.add_time);
			tvCoupon.setText("¥" + goodsBean.voucher); // 优惠券价格
			tvFee.setText("¥" + goodsBean.amount);
			ArrayList<ReturnGoods> arr = goodsBean.goods_list;
			// This local adapter shadows the field, so the photo grid's adapter is left untouched.
			ReturnOrderAdapter adapter = new ReturnOrderAdapter(mContext, arr,
					imageLoader);
			listview.setAdapter(adapter);
		} else {
			ToastUtil.toast(mContext, tis);
		}
	}

	private void uploadPic() {
		// Both popup buttons are routed through itemsOnClick.
		menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
		menuWindow.showAtLocation(
				mContext.findViewById(R.id.return_goods_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissing first closes the popup whichever button was pressed.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				takePhoto(); // 拍照方法
				break;
			case R.id.btn_pick_photo:
				takeAlbum(); // 从相册选取
				break;
			default:
				break;
			}
		}
	};

	private void submitData() {
		final String content = etContent.getText().toString();
		// Example: ["a","b"] builds "a,b," and the last character is cut, giving "a,b". With no
		// uploads, imgsStr keeps its old value.
		if (list_img.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < list_img.size(); i++) {
				buffer.append(list_img.get(i));
				buffer.append(",");
			}
			imgsStr = buffer.toString()
					.subSequence(0, (buffer.toString().length() - 1))
					.toString();
		}
		// content is read when the button is pressed, so getParams sends that text even if the
		// field changes before the request goes out.
		StringRequest stringRequest = new StringRequest(Method.POST,
				UrlConst.subReturnData, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							String code = obj.getString("status");
							String tis = obj.getString("out_txt");
							ToastUtil.toast(mContext, tis);
							// Only status "1" closes the screen. Any other status just shows
							// out_txt.
							if ("1".equals(code)) {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("order_id", orderId);
				map.put("member_id", userId);
				map.put("message", content);
				// Volley cannot encode a null value
				map.put("img", imgsStr == null ? "" : imgsStr);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	private void takeAlbum() {
		// Lets the user pick from any image provider. The chosen content URI comes back in
		// data.getData().
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, TAKE_ALBUM);
	}

	protected void takePhoto() {
		// With no output URI given, the camera app returns only a small thumbnail in the "data"
		// extra.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		startActivityForResult(intent, TAKE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// cancelled picker or camera returns no data
		if (data == null) {
			return;
		}
		Bitmap bitmap;
		switch (requestCode) {
		// Encoding happens before the grid is updated, so a bitmap that fails to load or encode is
		// neither shown nor uploaded.
		case TAKE_ALBUM:
			ContentResolver cr = mContext.getContentResolver();
			Uri uri = data.getData();
			try {
				// Loads the full-size image behind the content URI. Running out of memory, like any
				// failure below, skips the picture.
				bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
				String baseStr = base64Util(bitmap);
				bms.add(bitmap);
				adapter.notifyDataSetChanged(); // 添加图片
				bar.setVisibility(View.VISIBLE);
				// Blocks a second pick while this upload is pending.
				takePic.setClickable(false);
				sendImg(baseStr);
			} catch (Exception | OutOfMemoryError e) {
				e.printStackTrace();
			}
			break;
		case TAKE_CAMERA:
			try {
				// A result with no extras throws here and is caught, so nothing is added.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				String baseStr = base64Util(bm);
				bms.add(bm);
				adapter.notifyDataSetChanged(); // 添加图片
				bar.setVisibility(View.VISIBLE);
				takePic.setClickable(false);
				sendImg(baseStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void sendImg(final String baseStr) {
		// One request per photo, sent as the form field img. Volley URL-encodes the field.
		StringRequest request = new StringRequest(Method.POST, UrlConst.sendPic,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							String code = object.getString("status");
							String tis = object.getString("out_txt");
							ToastUtil.toast(mContext, tis);
							// The progress bar and button are reset only after status and out_txt
							// are read. A malformed answer skips this reset.
							bar.setVisibility(View.GONE);
							takePic.setClickable(true);
							// On status "1" the server string for the photo is kept for
							// submitData. On any other status the photo stays visible but is not
							// submitted.
							if ("1".equals(code)) {
								String img_str = object.getString("data");
								list_img.add(img_str);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failure only resets the UI and shows no message.
						bar.setVisibility(View.GONE);
						takePic.setClickable(true);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("img", baseStr);
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * PNG is lossless, so the quality value 80 has no effect. Base64.DEFAULT wraps the output
	 * with line breaks. The string is about 4/3 the size of the PNG bytes.
	 */
	private String base64Util(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
	}

}
