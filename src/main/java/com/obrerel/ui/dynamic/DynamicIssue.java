/*
 * Post composer that collects up to nine photos from the camera or a multi-image picker and shows
 * them as 80dp thumbnails. It publishes text plus image info either as a plain user message or as
 * an activity and topic comment. Each thumbnail's tag holds its file path. At publish time those
 * tags, in child order, become the path list handed to a DynamicIssueUploadTask on a new thread.
 * Text-only posts go straight to publishContent with empty image info. The reply arrives in
 * onResponse under request id 4130, which raises refresh flags on the app object and finishes with
 * RESULT_OK.
 */
package com.obrerel.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.BaseActivity;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.CommonUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicIssue extends BaseActivity implements OnClickListener, RequestCallback {
    private Context context = this;
    LinearLayout imageContainer;
    Button addImageButton;
    private Button issueButton, returnButton;
    private LinearLayout.LayoutParams thumbnailParams;
    private ImageView thumbnailView;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<String> selectedPaths;
    private EditText contentEditText;
    private PopupWindow photoPopup;
    private TextView titleView;
    private View parentView;
    private File cameraFile;
    /**
     * Hard cap, checked against the container's child count. The picker is also given
     * maxImageCount minus imageCount as its own limit.
     */
    private int maxImageCount = 9;// 限制图片添加数量
    /**
     * Running total of added images: it grows by one per camera shot and by the size of each
     * picker result, and pickFromAlbum subtracts it from the cap.
     */
    int imageCount = 0; // 添加图片的数量
    private String currentPhotoPath = "";
    // 投稿文本内容
    String content = "";

    /**
     * uploadFiles and uploadResults are emptied at the start of each image publish, before the
     * upload thread starts, so entries from an earlier attempt are not reused.
     */
    List<File> uploadFiles = new ArrayList<File>();
    List<HashMap<String, String>> uploadResults = new ArrayList<HashMap<String, String>>();

    private HashMap<String, String> requestParams = null;

    private HashMap<String, String> imageParams = new HashMap<>();

    @Override
    public void initSetContentView() {
        // Set before setContentView: the window resizes above the keyboard and starts with the
        // keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dynamic_issue);
        // Order matters here. thumbnailParams must exist before any addImageView call, and both
        // bindViews and initPhotoPopup look up views, so they must run after setContentView.
        readIntentExtras();
        initScreenSize();
        bindViews();
        initPhotoPopup();
    }

    private Bitmap bitmap = null;
    private String title = "";
    private String topicId = "";
    private String activeId = "";

    /**
     * 读取Intent传入的标题、活动ID和话题ID
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, which replaces the empty-string defaults
        // of title, activeId and topicId.
        title = intent.getStringExtra("title");
        activeId = intent.getStringExtra("activeid");
        topicId = intent.getStringExtra("topicid");
        CommonUtils.showLogs(activeId);
        CommonUtils.showLogs(topicId);
    }

    /**
     * 初始化屏幕尺寸等参数
     */
    private void initScreenSize() {
        // 80dp is converted to pixels for the current density, for example 160 by 160 px at
        // density 2.0. The 5-unit side margins are raw pixels, not dp.
        thumbnailParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, this.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, this.getResources().getDisplayMetrics()));
        thumbnailParams.setMargins(5, 0, 5, 0);
    }

    private void bindViews() {
        imageContainer = (LinearLayout) findViewById(R.id.layout_img);
        titleView = (TextView) findViewById(R.id.title);
        issueButton = (Button) findViewById(R.id.btn_issue);
        returnButton = (Button) findViewById(R.id.btn_back);
        contentEditText = (EditText) findViewById(R.id.edit_content);
        addImageButton = (Button) findViewById(R.id.add_image);
        addImageButton.setOnClickListener(this);
        issueButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
    }

    private void addImageView(String path) {
        thumbnailView = new ImageView(this);
        // The tag is the only link from a thumbnail back to its file. btn_issue reads these tags
        // in child order to build the upload list.
        thumbnailView.setTag(path);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailView.setLayoutParams(thumbnailParams);
        thumbnailView.setOnLongClickListener(new DynamicIssueImageLongClickListener(this));
        // fit() makes Picasso decode the image to the view's measured size instead of the full
        // photo.
        Picasso.with(this).load(new File(path)).fit().into(thumbnailView);
        imageContainer.addView(thumbnailView);
    }

    @Override
    public void initBindWidget() {

    }

    @Override
    public void initSetListener() {
    }

    /**
     * 初始化图片弹出窗口
     */
    private void initPhotoPopup() {
        parentView = findViewById(R.id.parent);
        photoPopup = CommonUtils.getPhotoPopup(context, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so an aborted camera shot or picker session adds nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                // takePhoto sets cameraFile before the camera starts, and the camera writes into
                // it through EXTRA_OUTPUT, so its path is the new photo.
                if (null != cameraFile) {
                    currentPhotoPath = cameraFile.getAbsolutePath();
                    imageCount++;
                    addImageView(currentPhotoPath);
                    imageContainer.invalidate();
                    // Uses equality, so the add button disappears exactly when the ninth thumbnail
                    // arrives, for example eight existing thumbnails plus one shot.
                    if (imageContainer.getChildCount() == maxImageCount) {
                        addImageButton.setVisibility(View.GONE);
                    }
                }
            }
            // 从相册中选择的图片
            if (requestCode == 2) {
                // select_result holds the chosen paths. With 2 images already added the picker
                // allowed 7, so choosing all 7 brings the child count to 9 and hides the add
                // button below.
                selectedPaths = data.getStringArrayListExtra("select_result");
                imageCount += selectedPaths.size();
                for (String str : selectedPaths) {
                    addImageView(str);
                }
                imageContainer.invalidate();
                if (imageContainer.getChildCount() == maxImageCount) {
                    addImageButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_image:
                // 隐藏软键盘
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                photoPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_issue:
                // 输入内容
                content = contentEditText.getText().toString().trim();
                int imgCount = imageContainer.getChildCount();
                // A post needs text or at least one image. Whitespace-only text with no images is
                // rejected because the content was trimmed.
                if (TextUtils.isEmpty(content) && imgCount <= 0) {
                    Toast.makeText(getApplicationContext(), "发布内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 隐藏软键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The dialog is shown for both the image and the text-only path, and
                    // onResponse closes it.
                    if (null != progressDialog) {
                        progressDialog.show();
                    }
                    if (imgCount > 0) {
                        // 开启线程上传图片
                        uploadFiles.clear();
                        uploadResults.clear();
                        imagePaths.clear();
                        // Paths come from the thumbnails' tags in display order, so the upload
                        // list matches the order on screen.
                        for (int i = 0; i < imgCount; i++) {
                            String path = (String) imageContainer.getChildAt(i).getTag();
                            imagePaths.add(path);
                        }
                        // DynamicIssueUploadTask receives this activity and the freshly built path
                        // list, and runs on a new thread rather than the UI thread.
                        new Thread(new DynamicIssueUploadTask(this, imagePaths)).start();
                        Toast.makeText(getApplicationContext(), "正在上传图片...", Toast.LENGTH_SHORT).show();
                    } else {
                        // 上传内容
                        Toast.makeText(getApplicationContext(), "正在发布...", Toast.LENGTH_SHORT).show();
                        // An empty image-info string means the post carries no pictures.
                        publishContent(content, "");
                    }
                }
                break;
            // btn_takephoto, btn_album and btn_cancel belong to the popup built by
            // CommonUtils.getPhotoPopup with this activity as its listener, and each of them
            // dismisses that popup.
            case R.id.btn_takephoto:
                takePhoto();
                photoPopup.dismiss();
                break;
            case R.id.btn_album:
                pickFromAlbum();
                photoPopup.dismiss();
                break;
            case R.id.btn_cancel:
                photoPopup.dismiss();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 上传图片
     *
     * @param count 总数
     * @param flag  当前第几张
     */
    final void uploadImage(final List<File> files, final int flag, final int count) {
        // Builds a multipart body with the fileSource field and the file at index flag. The
        // DynamicIssueUploadCallback is given flag, count and the same list.
        RequestParams params = new RequestParams();
        params.addBodyParameter("fileSource", "dongtai");
        params.addBodyParameter("File",
                files.get(flag));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST, "http://file.uploadserver.example/FileUpload.ashx", params,
                new DynamicIssueUploadCallback(this, flag, count, files));
    }

    /**
     * 用相机获取图片
     */
    private void takePhoto() {
        // Clears the bitmaps ImageLoader holds in memory before the camera app is launched.
        ImageLoader.getInstance().clearMemoryCache();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity confirms a camera app exists. Without a match, startActivityForResult
        // would throw ActivityNotFoundException, so a toast is shown instead.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            cameraFile = me.nereo.multi_image_selector.util.TmpFileUtils.createTmpFile(context);
            // The full-size photo is written to cameraFile, which is why onActivityResult reads
            // that file and not the returned intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(takePictureIntent, 101);
        } else {
            Toast.makeText(context, "没有找到系统相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从图库选择图片添加到列表中
     */
    private void pickFromAlbum() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", false);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxImageCount - imageCount);
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 2);
    }

    @Override
    public void initRefreshWidget() {

    }

    @Override
    public void initSetData() {
        // Shows the title extra read in readIntentExtras.
        titleView.setText(title);
    }

    /**
     * Downscales through BitmapUtils.getSmallBitmap, then writes a JPEG at quality 40 into a file
     * with a .png name under the app's own Oversea/Pic/Temp cache directory.
     */
    final File compressImage(String path) {
        File file = null;
        try {
            // 获取压缩文件存放地址
            file = new File(StorageUtils.getOwnCacheDirectory(context, "Oversea/Pic/Temp"), CommonUtils.getMyUUID() + ".png");
            bitmap = BitmapUtils.getSmallBitmap(path); // 压缩率（文件的像素大小）
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream); // 压缩率（文件的质量）
            stream.flush();
            stream.close();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        } finally {
            // The bitmap is recycled in every case to release its pixel memory at once, and
            // System.gc then requests a collection.
            if (null != bitmap) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
        }
        // Returned even after a swallowed error or OutOfMemoryError. It is null if the failure
        // came before the File was created, and otherwise may point at an incomplete file.
        return file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated. The saved camera path is
        // compressed and re-added as a thumbnail.
        if (null != savedInstanceState) {
            currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            restoreImage(currentPhotoPath);
        }
    }

    /**
     * Same compression steps as compressImage, but returns the absolute path of the written file.
     */
    private String compressToPath(String url) {
        File file = null;
        try {
            // 获取压缩文件存放地址
            file = new File(StorageUtils.getOwnCacheDirectory(context, "Oversea/Pic" + "/" + "Temp"), CommonUtils.getMyUUID() + ".png");
            bitmap = BitmapUtils.getSmallBitmap(url); // 压缩率（文件的像素大小）
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream); // 压缩率（文件的质量）
            stream.flush();
            stream.close();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        } finally {
            if (null != bitmap) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
        }
        return file.getAbsolutePath();
    }

    private void restoreImage(final String restoredPath) {
        addImageView(compressToPath(restoredPath));
    }

    /**
     * Both topicId and activeId must equal the empty string to take the plain user-message branch.
     * Any other value, including null from a missing extra, selects the activity comment branch,
     * which sends both IDs.
     */
    final void publishContent(String content, String imgInfo) {
        requestParams = new HashMap<String, String>();

        if ("".equals(topicId) && "".equals(activeId)) {
            requestParams.put("interface", "WRITEDATA");
            requestParams.put("method", "P用户消息_发布消息");
            requestParams.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
            requestParams.put("消息类型", "");
            requestParams.put("消息内容", content);
            // Longitude and latitude are read from the stored system config at publish time.
            requestParams.put("经度", SystemConfigFactory.getInstance(context).getSystemConfig().getLng());
            requestParams.put("纬度", SystemConfigFactory.getInstance(context).getSystemConfig().getLat());
            requestParams.put("图片信息", imgInfo);
            requestParams.put("标签", "");
        } else {
            requestParams.put("interface", "WRITEDATA");
            requestParams.put("method", "P活动评论_发表评论");
            requestParams.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
            requestParams.put("活动ID", activeId);
            requestParams.put("话题ID", topicId);
            requestParams.put("评论内容", content);
            requestParams.put("图片信息", imgInfo);
        }

        // 4130 is passed back to onResponse, where only that id runs the success path.
        StringRequest request = new RequestFactory(context, 4130, this).getStringRequest(requestParams);
        if (request != null) {
            // Tagged with the class simple name so onDestroy can cancel it.
            request.setTag(DynamicIssue.class.getSimpleName());
            RequestQueueManager.getInstance(context).getmRequestQueue().add(request);
        }
    }

    @Override
    public void onResponse(String response, int id) {
        // Responses that arrive once the activity is finishing are dropped without any toast.
        if (!isFinishing()) {
            CommonUtils.showLogs(response);
            if (!"".equals(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    if ("成功".equals(object.getString("result"))) {
                        switch (id) {
                            case 4130:
                                Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                                // 修改刷新标识
                                app.setRefresh_friend(true);
                                app.setRefresh_nearby(true);
                                app.setRefresh_mine(true);
                                app.setRefresh_topic(true);
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("errormsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
            }
            // Reached after every branch and also checked with isShowing, so the dialog opened at
            // publish is closed once a response is handled.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int id) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The camera path is restored only when onSaveInstanceState stored one, which happens only
        // if cameraFile was set.
        if (savedInstanceState.containsKey("mCurrentPhotoPath")) {
            currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle carries only the camera file path, which onCreate uses to rebuild one
        // thumbnail after recreation.
        if (cameraFile != null) {
            outState.putString("mCurrentPhotoPath", cameraFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Clears and nulls the working lists and maps and recycles any leftover bitmap. It then
        // cancels queued requests tagged with this class's simple name.
        super.onDestroy();

        if (null != uploadFiles) {
            uploadFiles.clear();
            uploadFiles = null;
        }

        cameraFile = null;
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }

        if (null != selectedPaths) {
            selectedPaths.clear();
            selectedPaths = null;
        }

        if (null != uploadResults) {
            uploadResults.clear();
            uploadResults = null;
        }

        if (null != requestParams) {
            requestParams.clear();
            requestParams = null;
        }

        context = null;

        RequestQueueManager.getInstance(context).getmRequestQueue().cancelAll(DynamicIssue.class.getSimpleName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    Handler handler = new DynamicIssueHandler(this);
}
