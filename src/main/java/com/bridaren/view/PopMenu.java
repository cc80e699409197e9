/*
 * Builds the list and its ArrayAdapter once, in the constructor. addItems appends to the adapter,
 * so items accumulate across calls. showAsDropDown places the popup under the given view, moved
 * down by the popmenu_yoff dimension. The width comes from popmenu_width, and the height wraps the
 * items.
 */
package com.bridaren.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridaren.R;

/**
 * A drop-down menu: a PopupWindow holding a list of text items. A touch outside closes it.
 */
public class PopMenu {

	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	private ArrayAdapter<String> adapter;

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.popmenu_listView);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				LayoutParams.WRAP_CONTENT);
		// On older platforms a PopupWindow needs a background before outside touches dismiss it; a
		// transparent color meets that without being visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		// Being focusable lets the popup take key events such as back.
		popupWindow.setFocusable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void addItems(String[] items) {
		adapter.addAll(items);
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 0,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
