/*
 * Builds three fixed directory paths under the external storage root; each is computed once when
 * the class loads.
 */
package com.obrerel.storage;

import android.os.Environment;

public class StoragePaths {
	public static final String apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Oversea/Apk";
	public static final String tempPicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Oversea/Pic/Temp";
	public static final String headDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Oversea/Head";
	
	
}
