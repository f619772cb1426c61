/*
 * Ticks the verification-code button once per second through the activity's handler. Each tick
 * lowers countdownSeconds by one and shows it as "Ns", until it reaches zero.
 */
package com.obrerel.ui.login;

import org.apache.commons.lang.StringUtils;

class RegisterCountdown implements Runnable {

	final RegisterActivity activity;

	RegisterCountdown(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.countdownSeconds == 0
				&& StringUtils.isEmpty(activity.codeEdit.getText().toString()
						.trim())) {
			activity.codeTimeButton.setText("获取验证码");
		} else if (activity.countdownSeconds == 0) {
			return;
		} else {
			activity.countdownSeconds -= 1;
			activity.codeTimeButton.setText(activity.countdownSeconds + "s");
			activity.handler.postDelayed(this, 1000);
		}
	}

}
