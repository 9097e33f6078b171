/*
 * Binds a list of users to cells showing a round avatar and a name, and a user whose id is 0
 * yields an empty cell. Avatars come from UserCache, with a fallback logo bitmap built once and
 * shared by every adapter instance.
 */
package com.solratia.p2pm.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solratia.p2pm.cache.UserCache;
import com.solratia.p2pm.jdo.User;
import com.solratia.p2pm.util.BitmapUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.MiscUtil;
import com.solratia.p2pm.view.CircleImageView;

import java.util.List;

public class MotorcadeAdapter extends BaseAdapter
{
	private List<User> list;
	/**
	 * Static, so the rounded fallback logo is decoded and rounded once per process and then reused
	 * by all instances.
	 */
	private static Bitmap icon = null;

	public MotorcadeAdapter(List<User> list)
	{
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHodler hodler;
		if (convertView == null)
		{
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(J.application).inflate(J.layoutId("adapter_motorcade"), null);
			hodler.iv = (CircleImageView) convertView.findViewById(J.id("user_img"));
			hodler.tv = (TextView) convertView.findViewById(J.id("user_text"));
			convertView.setTag(hodler);
		}
		else
		{
			hodler = (ViewHodler) convertView.getTag();
		}
		User user = list.get(position);
		if (user.getId() != 0)
		{
			Bitmap bitmap = UserCache.getUserIconBitmap(user);
			if (bitmap != null)
			{
				hodler.iv.setImageBitmap(bitmap);
			}
			else
			{
				if (icon == null)
				{
					icon = BitmapUtil.drawable2Bitmap(J.drawable("logo_ykyg_mini"));
					icon = MiscUtil.toRoundCorner(icon, 50);
				}
				hodler.iv.setImageBitmap(icon);
			}
			hodler.tv.setText(user.getName());
		}
		else
		{
			// Both views are cleared because a recycled cell would otherwise keep the previous
			// user's picture and name.
			hodler.iv.setImageBitmap(null);
			hodler.tv.setText("");
		}
		return convertView;
	}

	class ViewHodler
	{
		CircleImageView iv;
		TextView tv;
	}

}
