/*
 * Builds a multi-select picture grid from the device's image store, newest first. onCreate reads
 * every image path into paths, and the grid shows each one as a thumbnail with a check box that
 * mirrors membership in chosen. Clicking a cell toggles that membership up to max. The done button
 * returns chosen as file_list with result code 1 and closes the activity.
 */
package com.bridaren.campus.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridaren.R;
import com.bridaren.society.utils.ImageViewUtils;

import java.util.ArrayList;

/**
 * Picks several pictures from the device's image store, newest first, so that with the "total"
 * already chosen there are at most six. The chosen file paths go back in "file_list" with result
 * code 1.
 */
public class ChooseImgActivity extends Activity {
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<String> chosen = new ArrayList<String>();
	private final ImageViewUtils imageViewUtils = new ImageViewUtils();
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_chooseimg);
		// The limit is what is left of six after the pictures already chosen. A total of 2 gives
		// 4; a total of 6 or more gives 0 or less, which refuses every new pick.
		max = 6 - getIntent().getIntExtra("total", 0);
		// Only the file path column is read, sorted by date added, descending.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor != null) {
			while (cursor.moveToNext())
				paths.add(cursor.getString(0));
			cursor.close();
		}
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(ChooseImgActivity.this).inflate(R.layout.choose_griditem, parent, false);
				// The check state is read from chosen on every bind rather than kept in the view,
				// so notifyDataSetChanged after a click is enough to refresh the marks.
				imageViewUtils.displayImage(ChooseImgActivity.this, "file://" + paths.get(position),
						(ImageView) convertView.findViewById(R.id.chooseimg_item_image));
				((CheckBox) convertView.findViewById(R.id.chooseimg_item_check)).setChecked(chosen.contains(paths.get(position)));
				return convertView;
			}
		};
		GridView grid = (GridView) findViewById(R.id.chooseimg_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// remove returns true when the path was already chosen, which deselects it.
				// Otherwise the path is added, unless the limit is reached.
				if (!chosen.remove(path)) {
					// At the limit a short toast is shown and the selection stays as it is.
					if (chosen.size() >= max) {
						Toast.makeText(ChooseImgActivity.this, "最多选择6张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					chosen.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
		((Button) findViewById(R.id.chooseimg_done)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("file_list", chosen);
				setResult(1, new Intent().putExtras(bundle));
				finish();
			}
		});
	}
}
