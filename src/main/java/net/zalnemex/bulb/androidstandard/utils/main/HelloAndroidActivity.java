/*
 * Activity that logs its creation under the "utils" tag and shows a layout from the R resources as
 * its content.
 */
package net.zalnemex.bulb.androidstandard.utils.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obrerel.R;

public class HelloAndroidActivity extends Activity {

    private static  String logTag= "utils";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag,"onCreate");
        setContentView(R.layout.abc_action_bar_title_item);
    }
}
