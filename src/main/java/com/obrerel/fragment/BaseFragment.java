/*
 * Gives every tab fragment the shared objects it needs. onCreate fills the public fields once from
 * the host activity: the application object, a Gson, the screen width in pixels, the image loader
 * singleton, a progress dialog that cannot be cancelled, and an inflated list footer. Subclasses
 * can therefore read these fields from onCreateView onward, but not before onCreate.
 * getRootFragment walks up through nested fragments, footerViewAll switches the footer to its end
 * state, and isLogin reads the stored token.
 */
package com.obrerel.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrerel.R;
import com.obrerel.app.ObrerelApp;
import com.obrerel.config.SystemConfigFactory;
import com.obrerel.view.MyProgressDialog;

import org.apache.commons.lang.StringUtils;

/**
 * Base of the tab fragments. Its fields are set in onCreate, before the subclass builds its view.
 */
public abstract class BaseFragment extends Fragment {
	public ObrerelApp app;
	public Gson gson;
	public int screenWidth;
	public ImageLoader imageLoader;
	public Dialog loadingDialog;
	/** Whether the fragment shows its dialog while a task runs. */
	public boolean dialogEnabled = true;
	/** List footer (layout_bottom). */
	public View footerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast works only when the manifest's application class is ObrerelApp; getActivity()
		// is set here because onCreate runs while the fragment is attached.
		app = (ObrerelApp) getActivity().getApplication();
		gson = new Gson();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		imageLoader = ImageLoader.getInstance();
		loadingDialog = new MyProgressDialog(getActivity(), R.style.DialogStyle);
		// Back cannot close this dialog, so whatever code shows it must also dismiss it.
		loadingDialog.setCancelable(false);
		// Inflated with no parent so a list can add it as its footer later; each fragment gets its
		// own footer view.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_bottom, null);
	}

	/** The top-level fragment this one is nested in, or this one. */
	public Fragment getRootFragment() {
		Fragment fragment = this;
		// Stops at the first fragment with no parent; a fragment that is not nested returns itself
		// at once.
		while (fragment.getParentFragment() != null) {
			fragment = fragment.getParentFragment();
		}
		return fragment;
	}

	/** Switches the footer to its "all loaded" state. */
	public void footerViewAll() {
		footerView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
		footerView.findViewById(R.id.layout_all).setVisibility(View.VISIBLE);
	}

	/** Logged in when a login token is stored. */
	public boolean isLogin() {
		// A null token and an empty token both count as logged out.
		return StringUtils.isNotEmpty(SystemConfigFactory.getInstance(getActivity()).getSystemConfig()
				.getToken());
	}
}
