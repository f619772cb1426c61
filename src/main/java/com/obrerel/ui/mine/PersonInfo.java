/*
 * Edits the current member's nickname and head picture. Tapping the head image opens a photo
 * popup. A camera shot (request 101) or a single album pick (request 2) comes back in
 * onActivityResult, is shrunk, written as a JPEG to a cache file and uploaded;
 * PersonInfoUploadListener then puts the new picture URL into headUrl and shows it. The OK button
 * sends the trimmed nickname and headUrl in a save request of type 12297. A "成功" reply stores
 * headUrl in the system config, returns RESULT_OK and finishes. Upload and save requests carry the
 * same tag, so onDestroy cancels both.
 */
package com.obrerel.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.FileUploadRequest;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.CommonUtils;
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

public class PersonInfo extends ChildActivity implements View.OnClickListener,RequestCallback {


    private EditText nicknameEdit;
    private Button cancelButton,okButton;
    /**
     * Form for the save request, rebuilt on each submitInfo call and cleared in onDestroy.
     */
    private HashMap<String, String> params;
    /**
     * Paths returned by the album picker; with a select count of 1, only index 0 is used.
     */
    private ArrayList<String> selectedPhotos;
    /**
     * File the camera writes into; onActivityResult uses its path for request 101 only when it is
     * non-null.
     */
    private File tmpPhotoFile;
    /**
     * Bottom popup shown when the head image is tapped; onClick handles the button ids btn_cancel,
     * btn_takephoto and btn_album.
     */
    private PopupWindow photoPopup;
    private View parentView;
    /**
     * Extra form fields sent with each head upload; initSetData fills in fileSource=head and
     * onDestroy clears the map.
     */
    private HashMap<String, String> uploadParams;
    /**
     * Read by the upload listeners for their toasts; set to null in onDestroy.
     */
    Context context = this;
    private String photoPath = "";
    /**
     * Scaled bitmap, held only while compressing; recycled right after the upload is queued, or in
     * onDestroy if still set.
     */
    private Bitmap bitmap = null;
    /**
     * Starts as the stored head URL and is replaced by the upload listener after a successful
     * upload. submitInfo sends it as 用户头像, so a new picture reaches the config only after the save
     * succeeds.
     */
    String headUrl = "";
    /**
     * Package-private so the upload listener can display the new picture in it.
     */
    ImageView headImage;
    private ImageView backButton;

    /**
     * 初始化弹出菜单
     */
    private void initPhotoPopup() {
        // parentView is the anchor against which the popup is shown at the bottom of the screen.
        parentView = findViewById(R.id.parent);
        photoPopup = CommonUtils.getPhotoPopup(context, this);
    }

    /**
     * Sends the file under the part name "File" together with params. Success goes to
     * PersonInfoUploadListener and failure to PersonInfoErrorListener, and each of them closes the
     * loading dialog shown here.
     */
    private void uploadFile(File file,HashMap<String, String> params) {
        FileUploadRequest fileUploadRequest = new FileUploadRequest(
                "http://files.example/FileUpload.ashx", new PersonInfoErrorListener(this), new PersonInfoUploadListener(this),
                "File", file, params);

        if (loadingDialog != null)
            loadingDialog.show();
        // The class-name tag lets onDestroy cancel a pending upload.
        fileUploadRequest.setTag(PersonInfo.class.getSimpleName());
        RequestQueueManager.getInstance(context).getmRequestQueue()
                .add(fileUploadRequest);
    }

    /**
     * 压缩 上传照片
     */
    private void compressAndUpload(String imagePath) {
        try {
            // A fresh UUID name gives each pick its own file under the Oversea/Head cache
            // directory.
            File file = new File(StorageUtils.getOwnCacheDirectory(context, "Oversea/Head"),
                    CommonUtils.getMyUUID() + ".png");
            bitmap = BitmapUtils.getSmallBitmap(imagePath);
            FileOutputStream out = new FileOutputStream(file);
            // Quality 40 on the 0–100 scale keeps the upload small at the cost of detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();
            // Called only after the stream is flushed and closed, so the request reads the
            // complete file; any exception before this point skips the upload with no message.
            uploadFile(file,uploadParams);

        } catch (Exception e) {
        }
        // The bytes are already on disk, so the bitmap is released whether or not the steps above
        // succeeded.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }






    /**
     * Only the user code, nickname and head URL carry values; the other profile fields are sent
     * empty. If RequestFactory returns null, nothing is sent and no dialog is shown.
     */
    private void submitInfo(){

        params = new HashMap<String, String>();
        params.put("interface","WRITEDATA");
        params.put("method", "P用户信息_保存信息");
        params.put("用户编码", SystemConfigFactory.getInstance(this).getSystemConfig().getMemberSerialNumber());
        params.put("用户类型", "");
        params.put("用户昵称", nicknameEdit.getText().toString().trim());
        params.put("用户头像", headUrl);
        params.put("血型", "");
        params.put("博客地址", "");
        params.put("个性域名", "");
        params.put("电子邮箱", "");
        params.put("QQ", "");
        params.put("职业信息", "");
        params.put("标签", "");
        params.put("version", "2.1");
        // 12297 is the request type that onResponse matches to complete the save.
        StringRequest request = new RequestFactory(this, 12297, this).getStringRequest(params);
        if (request != null){
            if (loadingDialog !=null){
                loadingDialog.show();
            }
            request.setTag(PersonInfo.class.getSimpleName());
            RequestQueueManager.getInstance(this).getmRequestQueue().add(request);
        }
    }


    /**
     * 拍照
     */
    private void takePhoto() {
        // Frees the image loader's memory cache and requests a garbage collection before the
        // camera app starts.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without an app that handles ACTION_IMAGE_CAPTURE, a toast is shown and tmpPhotoFile
        // keeps its earlier value.
        if (intent.resolveActivity(getPackageManager()) != null) {
            tmpPhotoFile = me.nereo.multi_image_selector.util.TmpFileUtils.createTmpFile(context);
            // With EXTRA_OUTPUT the camera writes into tmpPhotoFile, which is why onActivityResult
            // reads that file and not the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhotoFile));
            startActivityForResult(intent, 101);
        } else {
            Toast.makeText(context, "没有找到系统相机", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 相册选取照片
     */
    private void chooseFromAlbum() {

        // Opens the picker in single mode, allowing one image and showing no camera tile; the
        // result comes back as request code 2.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
        // max select image amount
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        // select mode (MultiImageSelectorActivity.MODE_MULTI
        // MultiImageSelectorActivity.MODE_SINGLE)
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);

        startActivityForResult(intent, 2);
    }

    @Override
    public void initBindWidget() {
        headImage = (ImageView) findViewById(R.id.mine_person_img_head);
        nicknameEdit = (EditText) findViewById(R.id.mine_person_edt_nickname);
        cancelButton = (Button) findViewById(R.id.mine_person_cancel);
        okButton = (Button) findViewById(R.id.mine_person_ok);
        backButton = (ImageView) findViewById(R.id.top_back);

        initPhotoPopup();
    }

    @Override
    public void initRefreshWidget() {

    }

    @Override
    public void initSetContentView() {
        setContentView(R.layout.mine_person);
        super.initTitleBar("个人资料");
    }

    @Override
    public void initSetData() {
        uploadParams = new HashMap<>();
        uploadParams.put("fileSource","head");
        backButton.setVisibility(View.GONE);
        // Seeding headUrl with the stored head means that saving without a new picture keeps the
        // old one; the image is loaded only if that value is not empty.
        headUrl = SystemConfigFactory.getInstance(this).getSystemConfig().getHead();
        if(StringUtils.isNotEmpty(SystemConfigFactory.getInstance(this).getSystemConfig().getHead()))
            ImageLoader.getInstance().displayImage(headUrl,headImage);
        // The nickname comes from the "name" extra of the launching intent.
        nicknameEdit.setText(this.getIntent().getStringExtra("name"));
    }

    @Override
    public void initSetListener() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns another result code and changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101 && tmpPhotoFile != null) {

                photoPath = tmpPhotoFile.getAbsolutePath();
                compressAndUpload(photoPath);

            }
            if (requestCode == 2) {
                // The picker returns a list; with a select count of 1, its first entry is the
                // chosen path.
                selectedPhotos = data
                        .getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                compressAndUpload(selectedPhotos.get(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, so a click on these buttons also reaches the switch below,
        // which only matches the popup ids. Cancel leaves without saving, even if a new picture
        // was already uploaded.
        if (v == cancelButton){
            this.finish();
        }
        if (v == okButton){

            // A nickname that is empty after trimming stops the save with a toast.
            if (StringUtils.isEmpty(nicknameEdit.getText().toString().trim())){
                Toast.makeText(this.getApplicationContext(),"昵称不能为空",Toast.LENGTH_LONG).show();
                return;
            }

            this.submitInfo();
        }


        if (v == headImage){
         photoPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
        // Each popup choice starts its action and then dismisses the popup.
        switch (v.getId()) {
            case R.id.btn_cancel:// 取消
                photoPopup.dismiss();
                break;
            case R.id.btn_takephoto:// 拍照
                       takePhoto();
                photoPopup.dismiss();
                break;
            case R.id.btn_album:// 相册
                     chooseFromAlbum();
                photoPopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Both kinds of request share the class-name tag, so cancelAll drops a pending save and a
     * pending upload, and Volley delivers no reply for them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (params != null){
            params.clear();
            params = null;
        }

        if(uploadParams != null){
            uploadParams.clear();
            uploadParams = null;
        }
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }

        tmpPhotoFile = null;
        context = null;
        System.gc();
        RequestQueueManager.getInstance(this).getmRequestQueue()
                .cancelAll(PersonInfo.class.getSimpleName());
    }

    @Override
    public void onResponse(String response, int requestType) {
        // Replies that arrive while the activity is finishing are ignored.
        if(!isFinishing()){

            try {
                JSONObject responseObject = new JSONObject(response);
                // A missing result or errormsg key makes getString throw JSONException, which ends
                // in the 解析错误 toast.
                if ("成功".equals(responseObject.getString("result"))){

                    switch (requestType) {

                        case 12297:// 保存个人信息



                            // Storing headUrl in the config lets other screens show the new
                            // picture. The friend and nearby lists are flagged to refresh before
                            // the screen closes with RESULT_OK.
                            SystemConfigFactory.getInstance(context).getSystemConfig().setHead(headUrl);
                            Toast.makeText(this,"修改成功!",Toast.LENGTH_LONG).show();
                            this.setResult(RESULT_OK);
                            app.setRefresh_friend(true);
                            app.setRefresh_nearby(true);
                            this.finish();
                            break;
                    }
                }else{
                    Toast.makeText(this.getApplicationContext(),responseObject.getString("errormsg"),Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this.getApplicationContext(),"解析错误",Toast.LENGTH_LONG).show();
            }

            // The dialog is cancelled after a success, a server error or a parse error alike.
            if (loadingDialog != null) loadingDialog.cancel();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestType) {

    }

    /**
     * Back finishes the screen without saving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            this.finish();
            return true;
        }



        return super.onKeyDown(keyCode, event);
    }

}
