/*
 * Collects a review for one gift order passed in as the `data` intent extra, and shows that
 * order's store and goods. The user can attach pictures from the camera or the gallery.
 * `onActivityResult` appends each picture to `bms` for the thumbnail grid and to `base_list` as a
 * Base64 PNG string for upload. Submitting POSTs the three ratings, the comment text and every
 * queued picture. While the request is pending, the progress bar shows and the submit button is
 * disabled. A status "1" reply closes the screen.
 */
package com.dorrirel.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.adapter.GvImageAdapter;
import com.dorrirel.adapter.OrderGoodsAdapter;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.Present;
import com.dorrirel.entity.PresentOderBean;
import com.dorrirel.pop.SelectPicPopupWindow;
import com.dorrirel.pulltorefresh.MlistView;
import com.dorrirel.pulltorefresh.MyGridview;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评价界面
*/
public class JudgeActivity extends Activity implements OnClickListener {
	private JudgeActivity mContext;
	private ImageButton back;// 返回
	private ProgressBar progressBar;
	private PresentOderBean bean;// 订单实体
	private ImageView storeIcon;
	private TextView storeName;
	private MlistView listview;// 商品listview
	private RatingBar starDescr;// 描述
	private RatingBar starServ;// 服务
	private RatingBar starSpeed;// 速度
	private EditText etContent;// 内容
	private ImageView takePic;// 上传图片
	private MyGridview gvImg;
	private TextView submit;// 提交
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	// 界面填充数据
	private GvImageAdapter adapter;
	/**
	 * This list is handed to `GvImageAdapter` in `init`. After each picture is added, the adapter
	 * is notified so the grid shows the new thumbnail.
	 */
	private ArrayList<Bitmap> bms = new ArrayList<Bitmap>();// 展示加载出来的图片
	/**
	 * Position `i` here becomes upload keys `type`+`i` and `dat`+`i`, so pictures are sent in the
	 * order they were picked.
	 */
	private ArrayList<String> base_list = new ArrayList<String>();// 需要上传图片的集合
	private String userId;
	String content;
	// 上传图片变量
	private SelectPicPopupWindow menuWindow;
	/**
	 * Request codes that let `onActivityResult` tell a gallery pick from a camera shot.
	 */
	private static final int TAKE_ALBUM = 1003;// 相册
	private static final int TAKE_CAMERA = 1004;// 摄像
	/**
	 * The chooser popup is dismissed before the picked intent is started.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				takePhoto();
				break;
			case R.id.btn_pick_photo:
				takeAlbum();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.judge_activity);
		mContext = this;
		// 读取存储的用户id
		userId = getSharedPreferences("user", MODE_PRIVATE).getString("userId",
				"");
		// `init` reads the store avatar, store name and goods from this bean directly, so the
		// screen expects the extra to be present.
		bean = (PresentOderBean) getIntent().getSerializableExtra("data");
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.order_judge_back);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		storeIcon = (ImageView) findViewById(R.id.order_judge_storeIcon);
		storeName = (TextView) findViewById(R.id.order_judge_storeName);
		storeName = (TextView) findViewById(R.id.order_judge_storeName);
		listview = (MlistView) findViewById(R.id.order_judge_listview);
		starDescr = (RatingBar) findViewById(R.id.order_judge_starDescr);
		starServ = (RatingBar) findViewById(R.id.order_judge_starServ);
		starSpeed = (RatingBar) findViewById(R.id.order_judge_starSpeed);
		etContent = (EditText) findViewById(R.id.order_judge_etContent);
		takePic = (ImageView) findViewById(R.id.iv_upload_pic);
		gvImg = (MyGridview) findViewById(R.id.gv_show_imgs);
		submit = (TextView) findViewById(R.id.order_judge_submit);

		mQueue = Volley.newRequestQueue(mContext);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());

		// 加载商店logo
		ImageListener listener = ImageLoader.getImageListener(storeIcon,
				R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(bean.store_avatar, listener);
		storeName.setText(bean.store_name);

		// 商品cell
		ArrayList<Present> arr = bean.goods;

		OrderGoodsAdapter adapterG = new OrderGoodsAdapter(mContext, arr,
				imageLoader);
		listview.setAdapter(adapterG);

		try {
			// `bms` starts empty, and this adapter shows the grid of picked pictures.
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
		// 返回
		case R.id.order_judge_back:
			finish();
			break;
		// 上传图片
		case R.id.iv_upload_pic:
			upLoadPhoto();
			break;
		// 提交评价
		case R.id.order_judge_submit:
			try {
				// Progress is shown and the button disabled before sending. The button is enabled
				// again by the empty-comment branch, by parseData or by a failed request.
				progressBar.setVisibility(View.VISIBLE);
				submit.setEnabled(false);
				submitData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void submitData() {
		submit.setEnabled(false);
		// Ratings are read as floats when submit is pressed and sent as text: 4.5 stars becomes
		// "4.5", and 5 stars becomes "5.0".
		final float fDes = starDescr.getRating();
		final float fServ = starServ.getRating();
		final float fSpeed = starSpeed.getRating();

		content = etContent.getText().toString();
		// Only a zero-length comment is refused, so text made only of spaces is still sent. On
		// refusal, the progress bar is hidden and the button is enabled again.
		if (content.isEmpty()) {
			progressBar.setVisibility(View.GONE);
			ToastUtil.toast(mContext, "评论内容不能为空");
			submit.setEnabled(true);
		} else {
			// 请求数据keys 和 values
			StringRequest request = new StringRequest(
					Request.Method.POST, UrlConst.submitJudge,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								parseData(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressBar.setVisibility(View.GONE);
							ToastUtil.toast(mContext, "网络错误");
							submit.setEnabled(true);
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// With two pictures queued, the body gains `type0`=png, `dat0`, `type1`=png
					// and `dat1` alongside the order, member, comment and three ratings.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("order_id", bean.order_id);
					map.put("member_id", userId);
					map.put("comment", content);
					map.put("store_desccredit", String.valueOf(fDes));

					map.put("store_servicecredit", String.valueOf(fServ));
					map.put("store_deliverycredit", String.valueOf(fSpeed));
					map.put("anzuo", "1");
					for (int i = 0; i < base_list.size(); i++) {
						map.put("type"+String.valueOf(i), "png");
						map.put("dat"+String.valueOf(i), base_list.get(i));
					}

					return map;
				};
			};
			mQueue.add(request);

		}
	}

	// 解析评论结果
	protected void parseData(String response) throws Exception {
		// The server's `out_txt` is toasted and the button is enabled again, whatever the status.
		// Only status "1" closes the screen. A reply missing either key throws before any of this;
		// the listener catches the exception.
		JSONObject obj = new JSONObject(response);
		String code = obj.getString("status");
		String tis = obj.getString("out_txt");
		ToastUtil.toast(mContext, tis);
		progressBar.setVisibility(View.GONE);
		submit.setEnabled(true);
		// 成功
		if ("1".equals(code)) {
			finish();
		}
	}

	// 弹出框，使用相机和相册的选择
	private void upLoadPhoto() {
		menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
		menuWindow.showAtLocation(mContext.findViewById(R.id.judge_activity_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void takeAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, TAKE_ALBUM);
	}

	protected void takePhoto() {// 启动相机程序
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		startActivityForResult(intent, TAKE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消选择时没有返回数据
		if (data == null) {
			return;
		}
		switch (requestCode) {
		// 相册
		case TAKE_ALBUM:
			ContentResolver cr = mContext.getContentResolver();
			Uri uri = data.getData();
			try {
				// Loads the full-size image into memory. Running out of memory, like any failure
				// below, skips the picture.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);// 返回的是bitmap型
				// The Base64 string is built before anything is added. If encoding fails, neither
				// list gains an entry.
				String baseStr = base64Util(bitmap);
				bms.add(bitmap);
				// 刷新
				adapter.notifyDataSetChanged();
				// 添加待上传图片
				base_list.add(baseStr);

			} catch (Exception | OutOfMemoryError e) {
				e.printStackTrace();
			}
			break;
		// 相机
		case TAKE_CAMERA:
			try {
				Bundle extras = data.getExtras();
				// Without an output location, the camera returns only a small thumbnail bitmap, in
				// the `data` extra.
				Bitmap bm = (Bitmap) extras.get("data");
				String baseStr = base64Util(bm);
				bms.add(bm);
				// 刷新
				adapter.notifyDataSetChanged();
				base_list.add(baseStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	protected void parsefata(String response) throws Exception {
		progressBar.setVisibility(View.GONE);
		JSONObject obj = new JSONObject(response);
		String tis = obj.getString("out_txt");
		ToastUtil.toast(mContext, tis);
		submit.setEnabled(true);
	}

	// bitmap转base
	private String base64Util(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 80 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
		byte[] bytes = bos.toByteArray();
		// Base64.DEFAULT inserts line breaks into long output.
		return Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
	}
}
