/*
 * Reads the app's label and version name from the package manager. getInstance builds a new object
 * on every call, and that object looks up PackageInfo once. If the lookup fails, both getters
 * catch the resulting exception and return an empty string.
 */
package net.zalnemex.bulb.androidstandard.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public class AppInfo {

    private static String TAG = AppInfo.class.getSimpleName();
    private Context context;
    private PackageInfo packageInfo;

    private AppInfo(Context context) {
        this.context = context;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public static AppInfo getInstance(Context context) {
        return new AppInfo(context);
    }

    public String getAppName() {
        String name = "";
        try {
            name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return name;
    }

    public String getVersionName() {
        String name = "";

        try {
            // Returns null, not an empty string, when the package declares no version name.
            name = packageInfo.versionName;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return name;
    }

}
