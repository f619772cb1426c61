// Stand-in for the multi-image-selector library's MultiImageSelectorActivity (an image picker, not
// served by any registry): lists the device's images in a grid built in code and returns the
// picked paths under EXTRA_RESULT. Single mode returns on the first tap; multi mode allows up to
// EXTRA_SELECT_COUNT images and returns with the done button. No camera tile is offered (every
// caller passes EXTRA_SHOW_CAMERA false).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private final ArrayList<String> images = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int mode;
	private int maxCount;
	private Button doneButton;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		// This stub queries the images synchronously on the main thread before building the
		// screen, whereas the library loads them in the background through a loader.
		loadImages();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (mode == MODE_MULTI) {
			doneButton = new Button(this);
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithResult();
				}
			});
			bar.addView(doneButton);
			updateDoneButton();
		}
		root.addView(bar);

		// This stub shows one flat grid of all images, while the library also offers a folder list
		// to filter them by.
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(MultiImageSelectorActivity.this)
						: (ImageView) convertView;
				image.setLayoutParams(new GridView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A picked image is framed and dimmed.
				boolean picked = selected.contains(images.get(position));
				image.setPadding(picked ? 8 : 2, picked ? 8 : 2, picked ? 8 : 2, picked ? 8 : 2);
				image.setBackgroundColor(picked ? Color.rgb(0x2e, 0xbc, 0x4f) : Color.TRANSPARENT);
				image.setAlpha(picked ? 0.6f : 1f);
				Picasso.with(MultiImageSelectorActivity.this).load(new File(images.get(position)))
						.resize(size, size).centerCrop().into(image);
				return image;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onImageClick(images.get(position));
			}
		});
		TextView empty = new TextView(this);
		empty.setText("没有图片");
		empty.setPadding(24, 24, 24, 24);
		root.addView(empty);
		grid.setEmptyView(empty);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	/** The MediaStore's images, newest first; without any, the image files under Pictures and DCIM. */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					images.add(path);
				}
			}
			cursor.close();
		}
		// Walking the public Pictures and DCIM folders when the MediaStore gives nothing is this
		// stub's own fallback; the library lists MediaStore images only.
		if (images.isEmpty()) {
			scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
			scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		}
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				scan(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(file.getAbsolutePath());
			}
		}
	}

	private void onImageClick(String path) {
		if (mode == MODE_SINGLE) {
			selected.add(path);
			finishWithResult();
			return;
		}
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxCount) {
			Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		updateDoneButton();
		adapter.notifyDataSetChanged();
	}

	private void updateDoneButton() {
		doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
		doneButton.setEnabled(!selected.isEmpty());
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, selected);
		setResult(RESULT_OK, data);
		finish();
	}
}
