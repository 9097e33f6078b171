/*
 * Fills a list of customer-service conversations, one row per Message. Each row shows the
 * thumbnail avatar, the sender name, a preview and a time. Text previews go through emoji and link
 * parsing; types 2, 3 and 5 show a localized label instead. Tapping a row opens ChatActivity for
 * that sender with flag "3". Today's date is computed once in the constructor and reused to choose
 * each row's time format.
 */
package com.solratia.p2pm.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solratia.p2pm.activity.ChatActivity;
import com.solratia.p2pm.jdo.Message;
import com.solratia.p2pm.util.EmojiUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.TimeUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CustomerServiceAdapter extends BaseAdapter {

	private Context context;
	private List<Message> messages;
	private String nowString;

	public CustomerServiceAdapter(Context context, List<Message> messages) {
		super();
		this.context = context;
		this.messages = messages;
		// Captured once, so the "today" test in getView uses the day the adapter was built.
		this.nowString = TimeUtil.getYYYYMMDD(new Date());
	}
	@Override
	public int getCount() {
		// A null message list counts as empty.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Message m = messages.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, J.layoutId("customer_service_item"), null);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(J.id("user_picture"));
			holder.tv_name = (TextView) convertView.findViewById(J.id("user_name"));
			holder.tv_feel = (TextView) convertView.findViewById(J.id("user_feel"));
			holder.tv_time = (TextView) convertView.findViewById(J.id("user_time"));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The logo background is set on every bind as a fallback. The image is cleared when there
		// is no thumbnail, so a recycled row does not keep another user's avatar.
		holder.iv.setBackgroundResource(J.drawableId("logo_ykyg_mini"));
		if(StringUtils.isNotEmpty(m.getThumbnail())){
			J.bitmapUtils.display(holder.iv, m.getThumbnail());
		}else{
			holder.iv.setImageDrawable(null);
		}
		
		holder.tv_name.setText(m.getFromName());
		// A type other than 1, 2, 3 or 5 leaves the preview text as the recycled row had it.
		if(1 == m.getType()){
			this.dealText(holder.tv_feel,m.getContent());
		}else if(2 == m.getType()){
			holder.tv_feel.setText(J.string("photo"));
		}else if(3 == m.getType()){
			holder.tv_feel.setText(J.string("audio"));
		}else if(5 == m.getType()){
			holder.tv_feel.setText(J.string("location"));
		}
		String dateString = TimeUtil.getYYYYMMDD(m.getCreateTime());
		// Example: a message from today shows HHMMSS; an earlier one shows MMDDHHMM, without
		// seconds.
		if(nowString.equals(dateString)){
			holder.tv_time.setText(TimeUtil.getHHMMSS(m.getCreateTime()));
		}else{
			holder.tv_time.setText(TimeUtil.getMMDDHHMM(m.getCreateTime()));
		}
		
		//点击聊天
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     // The message is read again by the captured position from the current list at
			     // click time.
			     Message m = messages.get(position);
			     Intent intent = new Intent(context,ChatActivity.class);
			     
			     // The id is joined with an empty string because the extra is passed as a String.
			     intent.putExtra("to", m.getFromId()+"");
			     intent.putExtra("flag", "3");
			     context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	private void dealText(TextView textView,String text){
		// Plain text is set first so it still shows when EmojiUtil.prase returns null; for
		// non-empty text, emoji and link spans then replace it.
		textView.setText(text);
		if(StringUtils.isNotEmpty(text)){
			SpannableStringBuilder spanne = EmojiUtil.prase(textView,text);
			if(spanne != null){
				EmojiUtil.praseHttp(spanne, textView, text);
				textView.setText(spanne);
			}
			
		}
	}
	
	
	
	
	/**
	 * Caches the four row views in the row's tag so that recycled rows skip the lookups.
	 */
	class Holder{
		ImageView iv;
		TextView tv_name;
		TextView tv_feel;
		TextView tv_time;
	}
}
