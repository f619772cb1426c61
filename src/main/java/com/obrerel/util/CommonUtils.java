/*
 * Small static helpers used across screens. The popup menus share getPopup, which attaches the
 * given listener to each listed button id. ping pairs with ServerCheck: it runs the request on a
 * new thread while the caller waits for the answer.
 */
package com.obrerel.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obrerel.R;
import com.obrerel.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CommonUtils {
	private static final String TAG = "Obrerel";

	public static void showLogs(String msg) {
		// String.valueOf logs the text "null" instead of handing Log a null message.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void showMyToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whether the API server answers. Callers are on the UI thread, where Android forbids network
	 * access, so the check runs on a thread of its own and this waits for it.
	 */
	public static boolean ping() {
		FutureTask<Boolean> task = new FutureTask<Boolean>(new ServerCheck());
		new Thread(task).start();
		try {
			// Blocks the calling thread until ServerCheck returns, which takes at most about six
			// seconds given the 3 s connect and read timeouts; an interrupt or an exception from
			// the check gives false.
			return task.get();
		} catch (Exception e) {
			return false;
		}
	}

	private static class ServerCheck implements Callable<Boolean> {
		@Override
		public Boolean call() {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.getServerUrl())
						.openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				// Any HTTP status, even an error code, counts as reachable; only an IOException
				// means the server is down.
				connection.getResponseCode();
				connection.disconnect();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	public static boolean deleteDirectory(Context context, String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		// listFiles is null for a plain file or a directory that cannot be listed, which ends the
		// recursion; children go first because File.delete removes only empty directories, and
		// only the top file's result is returned.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/** Unique stem for a new file name. */
	public static String getMyUUID() {
		// 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Date and time text for a list's "last updated" label. */
	public static String getDataString(Context context) {
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	/** Gives a ListView inside a ScrollView the full height of its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh and measured unconstrained (0 is MeasureSpec.UNSPECIFIED),
			// so the sum is the rows' natural heights.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 4 rows of 50 px with 2 px dividers give 200 + 2 × 3 =
		// 206.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Bottom menu: take photo, album, cancel. */
	public static PopupWindow getPhotoPopup(Context context, View.OnClickListener listener) {
		return getPopup(context, R.layout.popup_photo, listener, R.id.btn_takephoto, R.id.btn_album,
				R.id.btn_cancel);
	}

	/** Bottom menu: follow / unfollow, cancel. */
	public static PopupWindow getAttentPopup(Context context, View.OnClickListener listener) {
		return getPopup(context, R.layout.popup_attent, listener, R.id.btn_attent_cancel,
				R.id.btn_cancel);
	}

	/** Bottom menu: delete, cancel. */
	public static PopupWindow getDeletePopup(Context context, View.OnClickListener listener) {
		return getPopup(context, R.layout.popup_delete, listener, R.id.btn_delete, R.id.btn_cancel);
	}

	private static PopupWindow getPopup(Context context, int layout, View.OnClickListener listener,
			int... buttonIds) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		for (int id : buttonIds) {
			view.findViewById(id).setOnClickListener(listener);
		}
		// Full width, wrapped height and focusable, so the back key and touches go to the popup
		// first.
		PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so that a touch outside dismisses the popup, which older Android
		// versions require.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		return popup;
	}
}
