/*
 * Runs the settings screen for the signed-in user. It reads the user id and flag from the "user"
 * preferences and the name, picture URL and phone from the launching intent, then routes each
 * row's click through onClick. A new picture comes from a bottom popup, then the gallery or the
 * camera, and reaches onActivityResult as a bitmap. That bitmap is PNG-encoded to Base64 and
 * posted with the member id. Camera shots appear at once, while gallery picks appear only after
 * the server answers status "1". Signing out clears the preferences and opens the login screen.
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrirel.R;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.pop.SelectPicPopupWindow;
import com.dorrirel.util.CircleImageView;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends Activity implements View.OnClickListener{

	/**
	 * Created anew on each avatar tap and kept here so itemsOnClick can dismiss it.
	 */
	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
	private static final int TAKE_ALBUM = 1003; // 相册标识
	private static final int TAKE_CAMERA = 1004; // 照相标识
	// 修改昵称标识
	private static final int CHANG_NICKNAME = 1005;
	
	private SettingActivity mContext;
	// 请求队列
	private RequestQueue mQueue;

	/**
	 * Stays empty when no user is stored. It is sent as member_id on upload and passed to the
	 * password screens.
	 */
	private String userId; // 用户id
	private String flag; // 用户标识

	/**
	 * 控件
	 */
	private LinearLayout header;
	private CircleImageView img;
	private TextView tvName;
	private LinearLayout nickname;
	private LinearLayout loginPwd;
	private LinearLayout payPwd;
	private ImageButton back;
	private TextView exsit;

	/**
	 * 传过来的参数
	 */
	private String name_str;
	private String logo_str;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This has to come before setContentView, or Android throws when the title feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);
		mContext = this;
		SharedPreferences sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		flag = sp.getString("flag", "");
		// Each of these extras is null when the launching intent did not supply it.
		name_str = getIntent().getStringExtra("name");
		logo_str = getIntent().getStringExtra("img");
		phone = getIntent().getStringExtra("tell");
		
		init();
	}

	private void init() {
		back = (ImageButton)findViewById(R.id.setting_activity_back);
		header = (LinearLayout)findViewById(R.id.setting_activity_header);
		nickname = (LinearLayout)findViewById(R.id.setting_activity_nickname);
		tvName = (TextView)findViewById(R.id.setting_tv_nickname);
		img = (CircleImageView)findViewById(R.id.user_header_img);
		loginPwd = (LinearLayout)findViewById(R.id.setting_activity_loginPwd);
		payPwd = (LinearLayout)findViewById(R.id.setting_activity_pwd);
		exsit = (TextView)findViewById(R.id.setting_activity_exsit);
		
		// This one queue serves both the avatar ImageLoader below and every upload posted by
		// submitImg.
		mQueue = Volley.newRequestQueue(mContext);
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
		
		// Users flagged "third" lose the nickname, avatar and login-password rows but keep the
		// pay-password row. Listeners are still attached, but the gone views can't be tapped.
		if("third".equals(flag)) {
			nickname.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			loginPwd.setVisibility(View.GONE);
		}
		
		tvName.setText(name_str);
		// Shows load_ring while logo_str is loading and faile if the fetch fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
                R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(logo_str, listener);
		
		
		// 设置item项点击监听
		back.setOnClickListener(this);
		header.setOnClickListener(this);
		loginPwd.setOnClickListener(this);
		payPwd.setOnClickListener(this);
		nickname.setOnClickListener(this);
		exsit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.setting_activity_back:
			finish();
			break;
		// 跳转昵称修改
		case R.id.setting_activity_nickname:
			Intent intent = new Intent(mContext, NicknameActivity.class);
			// The request code sends the returned name to the CHANG_NICKNAME branch of
			// onActivityResult.
			startActivityForResult(intent, CHANG_NICKNAME);
			break;
		// 弹出头像选择框
		case R.id.setting_activity_header:
			// Any exception while building or showing the popup is printed and swallowed, so the
			// tap then does nothing.
			try {
				showPop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 跳转到登录密码
		case R.id.setting_activity_loginPwd:
			Intent in = new Intent(mContext, LoginPwdActivity.class);
			in.putExtra("userId", userId);
			startActivity(in);
			break;
		// 跳转到支付密码
		case R.id.setting_activity_pwd:
			Intent in1 = new Intent(mContext, PayPwdActivity.class);
			in1.putExtra("userId", userId);
			in1.putExtra("name", name_str);
			in1.putExtra("tell", phone);
			startActivity(in1);
			break;
		// 退出当前账号
		case R.id.setting_activity_exsit:
			exit();
			break;
		default:
			break;
		}
	}
	private void exit() {
		SharedPreferences sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
		// clear removes every key in "user", including userId and flag. commit writes to disk
		// before the login screen starts, and finish drops this screen from the back stack.
		sp.edit().clear().commit();
		startActivity(new Intent(mContext, LoginActivity.class));
		finish();
	}
	/**
	 * 显示popuwindow
	 * 
	 */
	private void showPop() {
		// The popup anchors to the root view, centred at the bottom with no offset.
		menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
		//显示窗口
		menuWindow.showAtLocation(mContext.findViewById(R.id.setting_activity), 
				Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	}

	/**
	 * 点击列表项的点击监听方法
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissing first means every button, cancel included, closes the popup before any
			// picker opens.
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

	/**
	 * 选择相册
	 */
	private void takeAlbum() {
		// Lets the user pick any image type. The chosen URI comes back under TAKE_ALBUM.
		Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT, null); 
		// 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型" 这里面的jpeg啊,png啊什么的都是图片的格式
		intentFromGallery.setType("image/*"); // 设置文件类型  
		this.startActivityForResult(intentFromGallery, TAKE_ALBUM);
	}

	/**
	 * 调用照相机方法
	 */
	protected void takePhoto() {
		// Without EXTRA_OUTPUT the camera returns only a small thumbnail bitmap in the "data"
		// extra.
		Intent takePhotoIntent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		this.startActivityForResult(takePhotoIntent, TAKE_CAMERA);
	}

	/**
	 * activity回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not read, so a cancelled camera or nickname screen arrives with null data.
		// The NullPointerException is caught and nothing changes.
		switch (requestCode) {
		case TAKE_ALBUM:
			ContentResolver cr = mContext.getContentResolver();
			try{
				// A cancelled pick arrives without data, and a picture too big for memory runs out
				// of it. Either lands in the catch below and nothing is uploaded.
				Uri imageUri = data.getData();
				// Decodes the full-size image, which is why the catch also takes OutOfMemoryError.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, imageUri);
				
				//进行Base64编码
				String baseStr = encodeBase64(bitmap);
				//提交图片
				submitImg(baseStr, bitmap);
				
			}catch(Exception | OutOfMemoryError e) {
				e.printStackTrace();

			}
			break;
		case TAKE_CAMERA:
			try{
				// The thumbnail shows before the upload. On success, submitImg sets the same
				// bitmap again.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				img.setImageBitmap(bm);
				
				//进行Base64编码
				String baseStr = encodeBase64(bm);
				//提交图片
				submitImg(baseStr, bm);
				
			}catch(Exception e) {
				e.printStackTrace();
			}
			break;
		case CHANG_NICKNAME:
			try{
				// Shows empty text if the nickname screen returned no "nickname" extra.
				String newName = data.getStringExtra("nickname");
				tvName.setText(newName);//设置昵称
			}catch(Exception e) {
				e.printStackTrace();
			}
			break;
			default:
				break;
		}
	}
	
	
	/**
	 * 提交图片
	 * @param baseStr
	 * @param bitmap
	 */
	private void submitImg(final String baseStr, final Bitmap bitmap) {
		// Posts to UrlConst.upImg and expects JSON with "status" and "out_txt". If either key is
		// missing, a JSONException is caught and no toast appears.
		StringRequest request = new StringRequest(Method.POST, UrlConst.upImg, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try{
					JSONObject obj = new JSONObject(response);
					String code = obj.getString("status");
					String tis = obj.getString("out_txt");
					// The server's message is toasted whatever the status.
					ToastUtil.toast(mContext, tis);
					// Only the string "1" counts as success. Any other status leaves the old
					// avatar in place.
					if("1".equals(code)) {
						//上传成功
						img.setImageBitmap(bitmap);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes these pairs as the body. "type" is always "png" because
				// encodeBase64 only emits PNG.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("member_id", userId);
				map.put("type", "png");
				map.put("dat", baseStr);
				return map;
			};
		};
		mQueue.add(request);
	}
	
	/**
	 * Base64编码
	 * @return
	 */
	private String encodeBase64(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 80 is ignored. Base64.DEFAULT breaks the output
		// into lines of 76 characters.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

}
