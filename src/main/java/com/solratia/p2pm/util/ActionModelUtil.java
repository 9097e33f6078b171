package com.solratia.p2pm.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solratia.p2pm.activity.ChatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天 "+" 面板: one cell (layout action_model) per ChatActivity action.
 */
public class ActionModelUtil {

	/** {ChatActivity method, 文字, drawable} */
	private static final String[][] ACTIONS = {
			{ "albumPhoto", "相册", "zebra_ic_album" },
			{ "takePhoto", "拍照", "take_photo" },
			{ "sendMyLocation", "位置", "location" },
			{ "motorcade", "车队", "qq_constact_group" } };

	public static int getPagerCount(int columns, int rows) {
		int per = columns * rows;
		return (ACTIONS.length + per - 1) / per;
	}

	public static View viewPagerItem(final ChatActivity activity, int page, int columns, int rows) {
		int per = columns * rows;
		final List<String[]> items = new ArrayList<String[]>(Arrays.asList(ACTIONS).subList(
				Math.min(page * per, ACTIONS.length), Math.min((page + 1) * per, ACTIONS.length)));

		GridView gridView = new GridView(activity);
		gridView.setNumColumns(columns);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(new BaseAdapter() {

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
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(J.layoutId("action_model"), null);
				}
				String[] action = items.get(position);
				((ImageView) convertView.findViewById(J.id("action_img"))).setImageResource(J.drawableId(action[2]));
				((TextView) convertView.findViewById(J.id("action_text"))).setText(action[1]);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String method = items.get(position)[0];
				J.e("点击聊天功能: " + method);
				if ("albumPhoto".equals(method)) {
					activity.albumPhoto(null);
				} else if ("takePhoto".equals(method)) {
					activity.takePhoto(null);
				} else if ("sendMyLocation".equals(method)) {
					activity.sendMyLocation(null);
				} else if ("motorcade".equals(method)) {
					activity.motorcade(null);
				}
			}
		});
		return gridView;
	}
}
