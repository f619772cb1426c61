package net.zalnemex.bulb.androidstandard.validation;

import android.view.View;

/**
 * 可校验规约
 */
public interface VerifyAble {

    /**
     * 校验结果：
     * INVALID 未通过校验
     * IGNORE 校验忽略
     * EFFECTIVE 有效的
     */
    enum Result {
        /**
         * IGNORE means the view was skipped, which is distinct from passing as EFFECTIVE.
         */
        INVALID, IGNORE, EFFECTIVE
    }

    /**
     * @param view 被校验的view
     */
    Result verify(View view);

}
