/*
 * Post-registration screen where the user chooses a head image and a nickname. Tapping the head
 * image shows a photo popup; a camera shot (request 101) or one album pick (request 2) comes back
 * through onActivityResult, which hands the path to compressAndUpload for shrinking and upload.
 * The OK button sends the trimmed nickname plus headUrl as request type 12297, and a successful
 * reply stores the head in the system config, opens MainActivity and finishes this screen. Widgets
 * must be bound by initBindWidget before initSetData and initSetListener use them.
 */
package com.obrerel.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.FileUploadRequest;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.MainActivity;
import com.obrerel.ui.PublicBaseActivity;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.CommonUtils;
import com.obrerel.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 用户注册成功之后设置头像以及昵称的页面
 *
 */

public class SetHeadActivity extends PublicBaseActivity implements OnClickListener, RequestCallback{

	private TextView titleView;
	private ImageView backButton;
	ImageView headImage;
	private Button okButton;
	/**
	 * Public and not assigned in this class; every show and cancel is null-checked, so they are
	 * skipped while it is null.
	 */
	public MyProgressDialog progressDialog;
	private ImageView previewImage;
	private EditText nicknameInput;
	private PopupWindow photoPopup;
	private View parentView;
	/**
	 * Camera output file created in openCamera; onActivityResult reads it only for request 101 and
	 * only when it is non-null.
	 */
	private File tempPhotoFile;
	private ArrayList<String> selectedPaths;
	/**
	 * Extra upload form fields, set to fileSource=head in initSetData; compressAndUpload passes
	 * this map, so uploads need initSetData to have run.
	 */
	private HashMap<String, String> fileParams;
	private HashMap<String, String> requestParams;

	Context context = this;
	private String photoPath = "";
	/**
	 * Sent as 用户头像 by submitNickname and saved with setHead on success; it starts empty and this
	 * class never assigns it.
	 */
	String headUrl = "";
	private Bitmap bitmap = null;
	
	private void initPhotoPopup() {
		parentView = findViewById(R.id.parent);
		photoPopup = CommonUtils.getPhotoPopup(context, this);
	}
	
	/**
	 * Sends the file as the multipart field "File" with the given form fields; its replies go to
	 * SetHeadResponseListener and SetHeadErrorListener, not to onResponse below.
	 */
	private void uploadHeadImage(File file,HashMap<String, String> params) {
		FileUploadRequest fileUploadRequest = new FileUploadRequest(
				"http://file.example/FileUpload.ashx", new SetHeadErrorListener(this),
				new SetHeadResponseListener(this), "File", file, params);
		if (progressDialog != null) {
			progressDialog.show();
		}
		fileUploadRequest.setTag(SetHeadActivity.class.getSimpleName());
		RequestQueueManager.getInstance(context).getmRequestQueue()
				.add(fileUploadRequest);
	}
	
	/**
	 * Scales the image down and writes it as JPEG at quality 40 to a new uniquely named file under
	 * the "Oversea/Head" cache directory, then uploads that file. Any exception skips the upload
	 * and shows "上传失败".
	 */
	private void compressAndUpload(String path) {
		try {
			File file = new File(StorageUtils.getOwnCacheDirectory(context,
					"Oversea/Head"),
					CommonUtils.getMyUUID() + ".png");
			bitmap = BitmapUtils.getSmallBitmap(path);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
			out.flush();
			out.close();
			uploadHeadImage(file, fileParams);
		} catch (Exception e) {
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		}
		// Runs after the try/catch, so the decoded bitmap is recycled whether or not writing or
		// queueing failed.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Builds a profile-save request that fills only the member code, the trimmed nickname and
	 * headUrl, and sends every other profile field as an empty string.
	 */
	private void submitNickname() {
		requestParams = new HashMap<String, String>();
		requestParams.put("interface", "WRITEDATA");
		requestParams.put("method", "P用户信息_保存信息");
		requestParams.put(
				"用户编码",
				SystemConfigFactory.getInstance(this).getSystemConfig()
						.getMemberSerialNumber());
		requestParams.put("用户类型", "");
		requestParams.put("用户昵称", nicknameInput.getText().toString().trim());
		requestParams.put("用户头像", headUrl);
		requestParams.put("血型", "");
		requestParams.put("博客地址", "");
		requestParams.put("个性域名", "");
		requestParams.put("电子邮箱", "");
		requestParams.put("QQ", "");
		requestParams.put("职业信息", "");
		requestParams.put("标签", "");
		requestParams.put("version", "2.1");
		StringRequest stringRequest = new RequestFactory(this,
				12297, this)
				.getStringRequest(requestParams);
		// RequestFactory can return null; then nothing is queued and no dialog shows.
		if (stringRequest != null) {
			if (progressDialog != null) {
				progressDialog.show();
			}
			stringRequest.setTag(SetHeadActivity.class.getSimpleName());
			RequestQueueManager.getInstance(this).getmRequestQueue()
					.add(stringRequest);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context in the Calligraphy wrapper so that library can apply its fonts to
		// this screen's views.
		super.attachBaseContext(new uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper(newBase));
	}
	
	private void openCamera() {
		// Clears the image loader's memory cache and asks for garbage collection before the camera
		// activity takes over.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Only when some app handles the capture intent is a temporary file created and the camera
		// started; otherwise a "no camera found" toast shows.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// 设置系统相机拍照后的输出路径
			// 创建临时文件
			tempPhotoFile = me.nereo.multi_image_selector.util.TmpFileUtils.createTmpFile(context);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempPhotoFile));
			startActivityForResult(takePictureIntent,
					101);
		} else {
			Toast.makeText(context, "没有找到系统相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void openAlbum() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// Configures the selector for exactly one picture with no camera tile, so the
		// "select_result" list read in onActivityResult holds a single path.
		intent.putExtra("show_camera", false);
		intent.putExtra("max_select_count", 1);
		intent.putExtra("select_count_mode",
				MultiImageSelectorActivity.MODE_SINGLE);
		startActivityForResult(intent, 2);
	}

	@Override
	public void initBindWidget() {
		titleView = (TextView) findViewById(R.id.login_title_content);
		backButton = (ImageView) findViewById(R.id.login_title_back);
		headImage = (ImageView) findViewById(R.id.sethead_img_head);
		okButton = (Button) findViewById(R.id.login_sethead_btn_ok);
		nicknameInput = (EditText) findViewById(R.id.login_sethead_nickname);
		previewImage = (ImageView) findViewById(R.id.login_sethead_img);
		initPhotoPopup();
	}

	@Override
	public void initRefreshWidget() {

	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.login_sethead);
	}

	@Override
	public void initSetData() {
		fileParams = new HashMap<>();
		fileParams.put("fileSource", "head");
		backButton.setVisibility(View.GONE);
		titleView.setText("注册成功");
	}

	@Override
	public void initSetListener() {
		headImage.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The preview becomes visible for any successful result, before the request code is
			// checked.
			previewImage.setVisibility(View.VISIBLE);
			if (requestCode == 101
					&& tempPhotoFile != null) {
				photoPath = tempPhotoFile.getAbsolutePath();
				compressAndUpload(photoPath);
			}
			if (requestCode == 2) {
				selectedPaths = data
						.getStringArrayListExtra("select_result");
				// Only the first selected path is used, which with max_select_count 1 is the only
				// one.
				compressAndUpload(selectedPaths.get(0));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == headImage) {
			// The head image's own ID matches no case below, so after showing the popup the switch
			// falls through to default.
			photoPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
		switch (v.getId()) {
		case R.id.btn_takephoto:
			openCamera();
			photoPopup.dismiss();
			break;
		case R.id.btn_album:
			openAlbum();
			photoPopup.dismiss();
			break;
		case R.id.btn_cancel:
			photoPopup.dismiss();
			break;
		case R.id.login_sethead_btn_ok:
			// The nickname is trimmed first, so input such as "  " counts as empty and shows
			// "昵称不能为空".
			if (StringUtils.isEmpty(nicknameInput.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_LONG)
						.show();
			} else {
				submitNickname();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(String result, int type) {
		// Once the activity is finishing, the reply is ignored and the dialog is not cancelled.
		if (!isFinishing()) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A reply whose "result" is not "成功" shows its "errormsg" text; a missing key or
				// malformed JSON lands in the JSONException branch.
				if ("成功".equals(jsonObject.getString("result"))) {
					switch (type) {
					case 12297:
						SystemConfigFactory.getInstance(context)
								.getSystemConfig().setHead(headUrl);
						Toast.makeText(this, "注册成功!", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(this, MainActivity.class);
						startActivity(intent);
						finish();
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(getApplicationContext(),
							jsonObject.getString("errormsg"), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), "解析错误", Toast.LENGTH_LONG)
						.show();
			}
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int type) {

	}

}
