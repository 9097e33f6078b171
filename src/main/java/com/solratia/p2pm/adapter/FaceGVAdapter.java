/*
 * Shows a grid of face images read from an assets folder named by code, one cell per name in list.
 * Each cell inflates one of two layouts depending on code and is reused through a ViewHodler tag.
 */
package com.solratia.p2pm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solratia.p2pm.util.EmojiUtil;
import com.solratia.p2pm.util.J;

import java.util.List;

public class FaceGVAdapter extends BaseAdapter
{
	private List<String>	list;
	private String code;

	public FaceGVAdapter(List<String> list, String code)
	{
		this.list = list;
		this.code = code;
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
			// Any code containing the letter a gets the face_image_a layout and every other code
			// gets face_image_qq; the choice is made only at inflation, so a recycled cell keeps
			// the layout it was built with.
			if (code.contains("a"))
			{
				convertView = LayoutInflater.from(J.application).inflate(J.layoutId("face_image_a"), null);
			}
			else
			{
				convertView = LayoutInflater.from(J.application).inflate(J.layoutId("face_image_qq"), null);
			}
			hodler.iv = (ImageView) convertView.findViewById(J.id("face_img"));
			hodler.tv = (TextView) convertView.findViewById(J.id("face_text"));
			convertView.setTag(hodler);
		}
		else
		{
			hodler = (ViewHodler) convertView.getTag();
		}
		String name = list.get(position);
		// The delete entry is centred at its own size while face images are stretched to fill the
		// view; the scale type is reset on every bind because the cell may be recycled.
		if (name.equals(EmojiUtil.DEL))
		{
			hodler.iv.setScaleType(ImageView.ScaleType.CENTER);
		}
		else
		{
			hodler.iv.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// For code a and name x.png the image loads from assets/a/x.png and the label reads
		// a/x.png.
		J.bitmapUtils.display(hodler.iv, "assets/" + code + "/" + name);
		hodler.tv.setText(code + "/" + list.get(position));
		return convertView;
	}

	class ViewHodler
	{
		ImageView iv;
		TextView tv;
	}

}
