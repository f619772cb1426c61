/*
 * The positive-button handler for MineFragment's logout dialog. It blanks the stored member serial
 * number, type, card number, name, phone, token and head in the shared system config. It then
 * starts SplashActivity and finishes the hosting activity.
 */
package com.obrerel.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.obrerel.config.SystemConfigFactory;
import com.obrerel.ui.login.SplashActivity;

class MineLogoutClickListener implements DialogInterface.OnClickListener{
	final MineFragment fragment;

	MineLogoutClickListener(MineFragment mineFragment) {
		fragment = mineFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SystemConfigFactory.getInstance(fragment.getActivity()).getSystemConfig().setMemberSerialNumber("");
		SystemConfigFactory.getInstance(fragment.getActivity()).getSystemConfig().setMemberType("");
		SystemConfigFactory.getInstance(fragment.getActivity()).getSystemConfig().setMemberCardNumber("");
		SystemConfigFactory.getInstance(fragment.getActivity()).getSystemConfig().setMemberName("");
		SystemConfigFactory.getInstance(fragment.getActivity()).getSystemConfig().setMemberPhone("");
		SystemConfigFactory.getInstance(fragment.getActivity()).getSystemConfig().setToken("");
		SystemConfigFactory.getInstance(fragment.getActivity()).getSystemConfig().setHead("");
        // Clearing comes first, so by the time SplashActivity starts, the config already holds
        // empty member fields.
        Intent intent=new Intent(); 
        intent.setClass(fragment.getActivity(), SplashActivity.class);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
	}
}
