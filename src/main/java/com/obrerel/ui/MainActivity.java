/*
 * Home screen with four bottom tabs, each backed by one fragment in R.id.content that is created
 * on first selection and afterwards only hidden or shown, so switching tabs keeps each fragment's
 * state. Fragments are added under fixed tags, which lets restoreFragments find them again after
 * recreation instead of adding duplicates. prevSelectedIndex is saved in the state bundle and
 * picks the default tab, though an intent extra "page" overrides it. A center button opens
 * DynamicIssue, and two back presses within two seconds stop location, delete temporary folders
 * and end the process.
 */
package com.obrerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrerel.R;
import com.obrerel.fragment.ActiveFragment;
import com.obrerel.fragment.DynamicFragment;
import com.obrerel.fragment.MineFragment;
import com.obrerel.storage.StoragePaths;
import com.obrerel.ui.discover.DisCover_MainFragment;
import com.obrerel.ui.dynamic.DynamicIssue;
import com.obrerel.ui.login.WelcomeActivity;
import com.obrerel.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	// 最后一次点击返回的时刻。用于和当前点击时候的时刻进行比较。
	// 如果小于两秒，则结束
	// 否则，则弹出提示信息
	private long lastBackPressTime = 0;
	private int currentPage = 0;
	private Context context = this;
	private View dynamicLayout;
	private View discoverLayout;
	private View activeLayout;
	private View mineLayout;
	private ImageView dynamicImage;
	private ImageView discoverImage;
	private ImageView activeImage;
	private ImageView mineImage;
	private DynamicFragment dynamicFragment;
	private DisCover_MainFragment discoverFragment;
	private ActiveFragment activeFragment;
	private MineFragment mineFragment;
	/**
	 * Indexes match the tab positions 0 to 3 used by selectPage and restoreFragments.
	 */
	private final static String[] fragmentTags = { "dynamic", "discover", "active", "mine" };
	/**
	 * Tab shown when the intent has no page extra; it starts at 1 (discover) and is updated on
	 * each tab click.
	 */
	private int prevSelectedIndex = 1;
	private FragmentManager fragmentManager;
	private ImageView issueDynamicButton;

	private void selectPageFromIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// An explicit "page" extra wins over the saved tab; values outside 0 to 3 highlight no
			// tab and show no fragment, since selectPage hides everything first.
			currentPage = intent.getIntExtra("page", prevSelectedIndex);
			selectPage(currentPage);
		}
	}

	/**
	 * All tab icons are reset and all existing fragments hidden in the same transaction, then only
	 * the chosen tab is highlighted and its fragment shown or, on first use, added.
	 */
	private void selectPage(int position) {
		resetTabImages();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFragments(transaction);
		switch (position) {
		case 0: {
			dynamicImage.setImageResource(R.drawable.dynamic_hover);
			if (dynamicFragment == null) {
				dynamicFragment = new DynamicFragment();
				// The tag is what restoreFragments looks up after the activity is recreated.
				transaction.add(R.id.content, dynamicFragment, fragmentTags[position]);
			} else {
				transaction.show(dynamicFragment);
			}
			break;
		}
		case 1: {
			discoverImage.setImageResource(R.drawable.discover_hover);
			if (discoverFragment == null) {
				discoverFragment = new DisCover_MainFragment();
				transaction.add(R.id.content, discoverFragment, fragmentTags[position]);
			} else {
				transaction.show(discoverFragment);
			}
			break;
		}
		case 2: {
			activeImage.setImageResource(R.drawable.active_hover);
			if (activeFragment == null) {
				activeFragment = new ActiveFragment();
				transaction.add(R.id.content, activeFragment, fragmentTags[position]);
			} else {
				transaction.show(activeFragment);
			}
			break;
		}
		case 3: {
			mineImage.setImageResource(R.drawable.mine_hover);
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.content, mineFragment, fragmentTags[position]);
			} else {
				transaction.show(mineFragment);
			}
			break;
		}
		}
		transaction.commit();
	}

	/**
	 * After recreation the FragmentManager has already restored the earlier fragments; pointing
	 * the fields back at them by tag makes selectPage show them rather than add second copies. A
	 * tag that is not found leaves its field null, so that tab is created anew.
	 */
	private void restoreFragments(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.prevSelectedIndex = savedInstanceState.getInt("PREV_SELINDEX", this.prevSelectedIndex);
			dynamicFragment = (DynamicFragment) fragmentManager.findFragmentByTag(fragmentTags[0]);
			discoverFragment = (DisCover_MainFragment) fragmentManager.findFragmentByTag(fragmentTags[1]);
			activeFragment = (ActiveFragment) fragmentManager.findFragmentByTag(fragmentTags[2]);
			mineFragment = (MineFragment) fragmentManager.findFragmentByTag(fragmentTags[3]);
		}
	}

	private void hideAllFragments(FragmentTransaction transaction) {
		if(dynamicFragment!=null){
			transaction.hide(dynamicFragment);
		}
		if(discoverFragment!=null){
			transaction.hide(discoverFragment);
		}
		if(activeFragment!=null){
			transaction.hide(activeFragment);
		}
		if(mineFragment!=null){
			transaction.hide(mineFragment);
		}
	
	}

	private void bindTabViews() {

		this.dynamicLayout = this.findViewById(R.id.dynamicLayout);
		this.discoverLayout = this.findViewById(R.id.discoverLayout);
		this.activeLayout = this.findViewById(R.id.activeLayout);
		this.mineLayout = this.findViewById(R.id.mineLayout);
		this.issueDynamicButton = (ImageView) this.findViewById(R.id.issue_dynamic);
		this.dynamicImage = (ImageView) this.findViewById(R.id.dynamic_image);
		this.discoverImage = (ImageView) this.findViewById(R.id.discover_image);
		this.activeImage = (ImageView) this.findViewById(R.id.active_image);
		this.mineImage = (ImageView) this.findViewById(R.id.mine_image);

	}

	private void resetTabImages() {
		dynamicImage.setImageResource(R.drawable.dynamic_normal);
		discoverImage.setImageResource(R.drawable.discover_normal);
		activeImage.setImageResource(R.drawable.active_normal);
		mineImage.setImageResource(R.drawable.mine_normal);
	}

	/**
	 * Wraps the base context with Calligraphy's wrapper so views inflated here get its font
	 * handling.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	public void initBindWidget() {
		this.bindTabViews();

	}

	@Override
	public void initRefreshWidget() {

	}

	@Override
	public void initSetContentView() {
		setContentView(R.layout.activity_main);

	}

	@Override
	public void initSetData() {

	}

	@Override
	public void initSetListener() {
		this.dynamicLayout.setOnClickListener(this);
		this.discoverLayout.setOnClickListener(this);
		this.mineLayout.setOnClickListener(this);
		this.activeLayout.setOnClickListener(this);
		this.issueDynamicButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynamicLayout: {
			this.selectPage(0);
			// Remembering the tab after selecting it lets onSaveInstanceState store it for
			// recreation.
			this.prevSelectedIndex = 0;
			break;
		}
		case R.id.discoverLayout: {
			this.selectPage(1);
			this.prevSelectedIndex = 1;
			break;
		}
		case R.id.issue_dynamic: {
			Intent intent = new Intent(this, DynamicIssue.class);
			intent.putExtra("title", "发布动态");
			intent.putExtra("activeid", "");
			intent.putExtra("topicid", "");
			// 0x4004 has zero in its upper 16 bits, so the result comes back to this activity and
			// to no fragment.
			startActivityForResult(intent, 0x4004);
			break;
		}
		case R.id.activeLayout: {
			this.selectPage(2);
			this.prevSelectedIndex = 2;
			break;
		}
		case R.id.mineLayout: {
			this.selectPage(3);
			this.prevSelectedIndex = 3;
			break;
		}
		}
	}

	/**
	 * super.onCreate runs the hooks first, so the layout and tab views exist before the fragment
	 * manager is fetched, saved fragments are reattached and a page is selected; selectPage would
	 * fail on null views or a null manager otherwise.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fragmentManager = this.getSupportFragmentManager();
		this.restoreFragments(savedInstanceState);
		this.selectPageFromIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			// 此处判断判断当前时间距离上一次点击返回的时间
			// 是否大于2000毫秒，如果大于2000ms，则弹出提示信息
			// 否则，则退出程序
			if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
				// Example: a first press at 10000 ms shows the toast and stores 10000; a second
				// press at 11500 ms is 1500 ms later, not over 2000, so the app exits. The field
				// starts at 0, so the first press always shows the toast.
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				this.lastBackPressTime = System.currentTimeMillis();
			} else {
				// 停止定位
				if (WelcomeActivity.locationClient != null) {
					WelcomeActivity.locationClient.stop();
					CommonUtils.showLogs("停止百度定位");
				}
				// 删除临时文件夹
				CommonUtils.deleteDirectory(this, StoragePaths.tempPicDir);
				CommonUtils.deleteDirectory(this, StoragePaths.headDir);
				this.finish();
				MobclickAgent.onKillProcess(this);
				// System.exit ends the whole process, not only this activity, after Umeng is told
				// the process is being killed.
				System.exit(0);
			}
			// Returning true consumes the back press in both branches, so the default finish never
			// runs here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.prevSelectedIndex = savedInstanceState.getInt("PREV_SELINDEX", this.prevSelectedIndex);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Same key that restoreFragments and onRestoreInstanceState read.
		outState.putInt("PREV_SELINDEX", this.prevSelectedIndex);
		super.onSaveInstanceState(outState);
	}
}
