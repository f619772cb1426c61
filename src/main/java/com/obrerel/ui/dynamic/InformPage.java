/*
 * Report screen for another user. It shows the nickname from the intent's "list" map, joins the
 * ticked reason labels into one string and posts it as request 4105. initSetData needs itemData
 * from initSetContentView and nameText from initBindWidget, so those must run first. A success
 * reply closes the screen with a toast, and a failure shows the server's errormsg. Requests carry
 * the class name as tag so onDestroy can cancel them.
 */
package com.obrerel.ui.dynamic;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.net.RequestCallback;
import com.obrerel.net.RequestFactory;
import com.obrerel.net.RequestQueueManager;
import com.obrerel.ui.ChildActivity;
import com.obrerel.util.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报页面
 */
public class InformPage extends ChildActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestCallback {
    /**
     * Rebuilt on every OK click; it holds the comma-joined reason labels.
     */
    private StringBuffer reasonBuffer;

    private TextView nameText;

    private CheckBox garbageBox;

    private CheckBox falsePropagandaBox;

    private CheckBox unrealInfoBox;

    private CheckBox badInfoBox;

    private CheckBox illegalInfoBox;

    private CheckBox pornographicBox;

    private CheckBox bodyAttackBox;

    /**
     * Set to null in onDestroy, so it is not usable after destruction.
     */
    private Context context = this;

    private Button okButton;

    private ImageView backView;

    private HashMap<String, String> params = null;

    /**
     * Map of the reported user from the intent; "用户编码" and "用户昵称" are read from it.
     */
    private HashMap<String, String> itemData = null;

    @SuppressWarnings("unchecked")
    private void loadIntentData() {
        // Requires a HashMap<String, String> extra named "list". Without one, itemData stays null
        // and later reads throw.
        itemData = (HashMap<String, String>) this.getIntent().getSerializableExtra("list");
    }

    /**
     * 提交举报
     *
     * @param reason 原因
     */
    private void submitReport(String reason) {
        // A new map is built per submit. The interface and method entries pick the server action,
        // and the reporter's member serial number comes from the system config.
        params = new HashMap<String, String>();
        params.put("interface", "WRITEDATA");
        params.put("method", "P举报用户_举报");
        params.put("被举报用户编码", itemData.get("用户编码"));
        params.put("用户编码", SystemConfigFactory.getInstance(context).getSystemConfig().getMemberSerialNumber());
        params.put("举报原因", reason);

        // Request code 4105 lets onResponse tell this reply apart.
        StringRequest stringRequest = new RequestFactory(context,
                4105, this).getStringRequest(params);
        // If the factory returns null, nothing is sent and no message is shown.
        if (null != stringRequest) {
            stringRequest.setTag(InformPage.class.getSimpleName());
            RequestQueueManager.getInstance(context).getmRequestQueue().add(stringRequest);
        }
    }

    public void initBindWidget() {
        nameText = (TextView) this.findViewById(R.id.inform_name);
        backView = (ImageView) this.findViewById(R.id.top_back);
        garbageBox = (CheckBox) this.findViewById(R.id.garbage_marketing);
        falsePropagandaBox = (CheckBox) this.findViewById(R.id.false_propaganda);
        unrealInfoBox = (CheckBox) this.findViewById(R.id.unreal_info);
        badInfoBox = (CheckBox) this.findViewById(R.id.bad_info);
        illegalInfoBox = (CheckBox) this.findViewById(R.id.illegal_info);
        pornographicBox = (CheckBox) this.findViewById(R.id.pornographic);
        bodyAttackBox = (CheckBox) this.findViewById(R.id.body_attack);
        okButton = (Button) this.findViewById(R.id.btn_ok);
    }

    public void initRefreshWidget() {

    }

    public void initSetContentView() {
        this.setContentView(R.layout.dynamic_inform);
        loadIntentData();
    }

    public void initSetData() {
        nameText.setText(itemData.get("用户昵称"));
    }

    public void initSetListener() {
        backView.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_ok:
                // Labels are added in box order, each followed by a comma except bodyAttackBox's.
                // So ticking garbageBox and bodyAttackBox gives "label1,label7".
                reasonBuffer = new StringBuffer("");
                if (garbageBox.isChecked()) {
                    reasonBuffer.append(garbageBox.getText().toString()).append(",");
                }
                if (falsePropagandaBox.isChecked()) {
                    reasonBuffer.append(falsePropagandaBox.getText().toString()).append(",");
                }
                if (unrealInfoBox.isChecked()) {
                    reasonBuffer.append(unrealInfoBox.getText().toString()).append(",");
                }
                if (badInfoBox.isChecked()) {
                    reasonBuffer.append(badInfoBox.getText().toString()).append(",");
                }
                if (illegalInfoBox.isChecked()) {
                    reasonBuffer.append(illegalInfoBox.getText().toString()).append(",");
                }
                if (pornographicBox.isChecked()) {
                    reasonBuffer.append(pornographicBox.getText().toString()).append(",");
                }
                if (bodyAttackBox.isChecked()) {
                    reasonBuffer.append(bodyAttackBox.getText().toString());
                }
                // With no box ticked the buffer stays empty and only a toast is shown.
                if (!"".equals(reasonBuffer.toString())) {
                    submitReport(reasonBuffer.toString());
                } else {
                    Toast.makeText(getApplicationContext(), "举报信息不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Maps and context are cleared after super.onDestroy(). Any queued request tagged with
        // this class is then cancelled so no reply is handled later.
        if (params != null) {
            params.clear();
            params = null;
        }
        if (itemData != null) {
            itemData.clear();
            itemData = null;
        }
        context = null;
        // Uses this because context was set to null just above.
        RequestQueueManager.getInstance(this).getmRequestQueue().cancelAll(InformPage.class.getSimpleName());
    }

    /**
     * Volley errors show nothing on this screen.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Replies that arrive while the activity is finishing are ignored.
        if (isFinishing())
            return;
        CommonUtils.showLogs(response);
        // An empty body is reported as no server connection.
        if (!"".equals(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if ("成功".equals(jsonObject.getString("result"))) {
                    switch (requestCode) {
                        case 4105:
                            // The toast uses the application context, so it still shows after
                            // finish() closes the screen.
                            finish();
                            Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else { // 请求失败
                    // If errormsg is missing, getString throws and the parse-error toast shows
                    // instead.
                    Toast.makeText(getApplicationContext(), jsonObject.getString("errormsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
        }
    }
}
