/*
 * Collects a new shipping address. The user types name, phone, postcode and street, and picks
 * province, city and district from three linked wheels in a bottom popup. Moving the province
 * wheel refills the city wheel, which in turn refills the district wheel; the chosen names live in
 * the inherited current*Name fields, indexed into the inherited provinceNames, citiesMap and
 * districtsMap that initProvinceData fills. Confirm copies those names into the three text views.
 * Submit reads every value back from the views, sends it with ApiTask 4117, and closes the screen
 * when the reply's RstBoot is 成功.
 */
package com.obrerel.ui.mine;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrerel.R;
import com.obrerel.task.ApiTask;
import com.obrerel.callback.TaskCallback;
import com.obrerel.util.AppUtils;
import com.obrerel.ui.AddressActivity;
import com.obrerel.wheel.OnWheelChangedListener;
import com.obrerel.wheel.WheelView;
import com.obrerel.wheel.adapters.WheelArrayAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加地址
 *
 */
public class AddAddress extends AddressActivity implements View.OnClickListener, TaskCallback,
OnWheelChangedListener {
	
	private Context context = this;
	
	/**
	 * Anchor view for showing the region popup at the bottom of the window.
	 */
	private View parentView;
	
	private TextView tvProvince;
	
	private TextView tvCity;
	
	private TextView tvCounty;
	
	private EditText etUsername;
	
	private EditText etPhone;
	
	private EditText etPostcode;
	
	private EditText etAddress;
	
	private Button submitBtn;
	
	private CheckBox defaultCheckBox;
	
	private Button confirmBtn;
	
	private PopupWindow popupWindow;
	
	private WheelView provinceWheel;
	
	private WheelView cityWheel;
	
	private WheelView districtWheel;
	
	//省市区
	private String province = "";
	private String city = "";
	private String county = "";
	
	//收件人姓名、电话、邮政编码、是否默认、详细地址
	private String consignee = "";
	private String phone = "";
	private String postcode = "";
	private String address = "";
	/**
	 * Set on submit to 是 or 否 from the checkbox, then sent as the last task argument.
	 */
	private String isDefault = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resize lets the form shrink when the keyboard opens. State-hidden keeps the keyboard
		// closed when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.a_mine_address_modify);
		initTitleBar(R.string.addaddress);
		showTitle(false, true, false, false);
		bindViews();
		// The popup and its wheels, with the province data, are built once here, so they are ready
		// before the first tap on a region field.
		initPopup();
	}
	
	
	private void bindViews(){
		parentView = findViewById(R.id.parent);
		tvProvince = (TextView)findViewById(R.id.txt_province);
		tvCity = (TextView)findViewById(R.id.txt_city);
		tvCounty = (TextView)findViewById(R.id.txt_county);
		etUsername = (EditText)findViewById(R.id.username);
		etPhone = (EditText)findViewById(R.id.phone);
		etPostcode = (EditText)findViewById(R.id.txt_postcode);
		etAddress = (EditText)findViewById(R.id.txt_address);
		submitBtn = (Button)findViewById(R.id.btn_add_submit);
		defaultCheckBox = (CheckBox)findViewById(R.id.check_default);
		
		tvProvince.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvCounty.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化弹出窗口
	 */
	private void initPopup(){
		View view = LayoutInflater.from(context).inflate(R.layout.a_mine_address_pop, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A focusable popup with a background drawable can be dismissed by a touch outside it or
		// by the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation);
		provinceWheel = (WheelView) view.findViewById(R.id.id_province);
		cityWheel = (WheelView) view.findViewById(R.id.id_city);
		districtWheel = (WheelView) view.findViewById(R.id.id_district);
		confirmBtn = (Button)view.findViewById(R.id.btn_confirm);
		bindWheelListeners();
		setupWheels();
	}
	
	/**
	 * 绑定Wheel选择器事件
	 */
	private void bindWheelListeners(){
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		districtWheel.addChangingListener(this);
		confirmBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化wheels
	 */
	private void setupWheels() {
		// initProvinceData must fill provinceNames before the adapter below reads it, and before
		// updateCities looks names up in citiesMap.
		initProvinceData();
		WheelArrayAdapter<String> adapter = new WheelArrayAdapter<String>(this, provinceNames);
		provinceWheel.setViewAdapter(adapter);

		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);
		// updateCities already ends by calling updateDistricts, so the next call rebuilds the
		// district wheel a second time for the same city.
		updateCities();
		updateDistricts();
	}
	
	/**
	 * 更新区
	 */
	private void updateDistricts() {
		// Requires currentProvinceName to be set already, because the current city is found by
		// indexing that province's array in citiesMap.
		int pCurrent = cityWheel.getCurrentItem();
		currentCityName = citiesMap.get(currentProvinceName)[pCurrent];
		String areas[] = districtsMap.get(currentCityName);

		// A city with no districts gets one blank entry so the wheel is never empty; it goes into
		// the map too, since selectDistrict and onChanged look the districts up there again.
		if (areas == null || areas.length == 0) {
			areas = new String[] { "" };
			districtsMap.put(currentCityName, areas);
		}
		WheelArrayAdapter<String> adapter = new WheelArrayAdapter<String>(this, areas);
		districtWheel.setViewAdapter(adapter);
		// Resets to the first district so the index stays valid for the new list. For example, 3
		// districts replacing 8 would otherwise leave an index like 6 out of range.
		districtWheel.setCurrentItem(0);
		selectDistrict();
	}
	
	/**
	 * 选择区
	 */
	private void selectDistrict() {
		int pCurrent = districtWheel.getCurrentItem();
		// Sets the district name only; currentZipCode is set only when the district wheel itself
		// moves, in onChanged.
		currentDistrictName = districtsMap.get(currentCityName)[pCurrent];
	}
	
	/**
	 * 更新市
	 */
	private void updateCities() {
		int pCurrent = provinceWheel.getCurrentItem();
		currentProvinceName = provinceNames[pCurrent];
		String cities[] = citiesMap.get(currentProvinceName);
		// A province with no cities gets one blank city, in the map too, since updateDistricts
		// looks the city up there again.
		if (cities == null || cities.length == 0) {
			cities = new String[] { "" };
			citiesMap.put(currentProvinceName, cities);
		}
		WheelArrayAdapter<String> adapter = new WheelArrayAdapter<String>(this, cities);
		cityWheel.setViewAdapter(adapter);
		// Must happen before updateDistricts, which reads cityWheel's current item. For example,
		// with cities {A, B}, a province change always lands on city A and then on A's first
		// district.
		cityWheel.setCurrentItem(0);
		updateDistricts();
	}
	
	//展示所选的省市区
	private void showSelectedAddress(){
		tvProvince.setText(currentProvinceName);
		tvCity.setText(currentCityName);
		tvCounty.setText(currentDistrictName);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWheel) {
			updateCities();
		} else if (wheel == cityWheel) {
			updateDistricts();
		} else if (wheel == districtWheel) {
			currentDistrictName = districtsMap.get(currentCityName)[newValue];
			// The zip code is looked up by district name in the inherited zipcodesMap.
			currentZipCode = zipcodesMap.get(currentDistrictName);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_confirm:
			popupWindow.dismiss();
			// The text views change only on confirm; moving the wheels alone updates just the
			// current* fields.
			showSelectedAddress();
			break;
		case R.id.txt_province:
		case R.id.txt_city:
		case R.id.txt_county:
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null)
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_add_submit:
			consignee = etUsername.getText().toString().trim();
			phone = etPhone.getText().toString().trim();
			postcode = etPostcode.getText().toString().trim();
			address = etAddress.getText().toString().trim();
			province = tvProvince.getText().toString().trim();
			city = tvCity.getText().toString().trim();
			county = tvCounty.getText().toString().trim();
			// All seven values must be non-empty after trimming. Province, city and county come
			// from the text views, so the popup must have been confirmed. A blank filler district
			// also fails this check.
			if(!"".equals(consignee) && !"".equals(phone) && !"".equals(postcode) && !"".equals(address) &&
					!"".equals(province) && !"".equals(city) && !"".equals(county)){
				if(defaultCheckBox.isChecked()){
					isDefault = "是";
				}else{
					isDefault = "否";
				}
				// The values are passed in a fixed order as varargs: province, city, county,
				// consignee, phone, postcode, address, isDefault.
				new ApiTask(context, this, 4117).execute(province, city, county, consignee, phone, postcode, address, isDefault);
			}else{
				AppUtils.getMyToast(context, "信息不完整");
			}
			break;
		}
	}



	@Override
	public void onPreExecute(int taskId) {
		// progressDialog is inherited and may be null, so each use is guarded.
		if(progressDialog != null){
			progressDialog.show();
		}
	}

	@Override
	public void onPostExecute(int taskId, String result) {
		if(progressDialog != null)
			progressDialog.cancel();
		AppUtils.showLogs(result);
		// An empty result is ignored without a message.
		if(!"".equals(result)){
			try {
				JSONObject jsonResult = new JSONObject(result);
				// getString throws JSONException when RstBoot is missing, which leads to the
				// maintenance toast. Any other RstBoot value shows nothing and keeps the screen
				// open.
				String rst = jsonResult.getString("RstBoot");
				if("成功".equals(rst)){
					AppUtils.getMyToast(context, "添加成功");
					finish();
				}
			} catch (JSONException e) {
				AppUtils.getMyToast(context, "系统维护中...");
			}
		}
	}

	@Override
	public void onProgressUpdate(int taskId, int progress) {
		
	}

}
