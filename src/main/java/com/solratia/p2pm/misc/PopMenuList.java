package com.solratia.p2pm.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solratia.p2pm.util.J;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出式列表菜单（布局 common_grid_poplayout 的 lv_content，行 common_poplayout_item 的 tv_content）
 */
public class PopMenuList {

	public static class MenuItem {
		public Drawable icon;
		public String text;

		public MenuItem(Drawable icon, String text) {
			this.icon = icon;
			this.text = text;
		}
	}

	public interface ListMenuListener {
		void onItemClick(int position);
	}

	private Context context;
	private PopupWindow pop;
	private ListView listView;
	private MenuAdapter adapter = new MenuAdapter();
	private List<MenuItem> items = new ArrayList<MenuItem>();
	private ListMenuListener listener;

	public PopMenuList(Context context) {
		this.context = context;
		View layout = LayoutInflater.from(context).inflate(J.layoutId("common_grid_poplayout"), null);
		listView = (ListView) layout.findViewById(J.id("lv_content"));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pop.dismiss();
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		pop = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点外面或返回键关闭
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(J.styleId("PopupAnimation1"));
	}

	public void setItems(List<MenuItem> items) {
		this.items = items == null ? new ArrayList<MenuItem>() : items;
		adapter.notifyDataSetChanged();
	}

	public void setListMenuListener(ListMenuListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		// A wrap_content ListView measures only its first row: size the popup to the widest row.
		int width = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			width = Math.max(width, row.getMeasuredWidth());
		}
		if (width > 0) {
			pop.setWidth(width + listView.getPaddingLeft() + listView.getPaddingRight());
		}
		pop.showAsDropDown(anchor);
	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(J.layoutId("common_poplayout_item"), parent, false);
			}
			MenuItem item = items.get(position);
			TextView tv = (TextView) view.findViewById(J.id("tv_content"));
			tv.setText(item.text);
			tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
			return view;
		}
	}
}
