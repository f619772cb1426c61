/*
 * Counts ForgetPwdActivity's countdown down once a second by reposting itself on its handler, e.g.
 * 60 shows "59s" on the send-code button.
 */
package com.obrerel.ui.login;

import org.apache.commons.lang.StringUtils;

class CountdownRunnable implements Runnable {
    final ForgetPwdActivity activity;

    CountdownRunnable( ForgetPwdActivity forgetPwdActivity) {
        activity = forgetPwdActivity;
        
    }

    @Override
    public void run() {
        // At zero the loop stops; the label resets to "获取验证码" only if the trimmed code field is
        // empty.
        if (activity.countdown == 0
                && StringUtils.isEmpty(activity.codeEdit.getText().toString().trim())) {
            activity.sendCodeButton.setText("获取验证码");

        } else {
            if (activity.countdown != 0) {
                activity.countdown--;
                activity.sendCodeButton.setText(activity.countdown + "s");
                activity.handler.postDelayed(this, 1000);
            }
        }
    }
}
