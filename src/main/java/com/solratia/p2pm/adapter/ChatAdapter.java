/*
 * Fills a chat ListView from a list of Message objects. A row is either a notification line, a
 * left "from" bubble for sender 2, or a right "to" bubble for any other sender. Inside a bubble,
 * the type codes pick the view: 1 text, 2 image, 3 audio, 5 location. The constructor registers
 * the adapter for "openHttp" notifications, and openHttp opens MainActivity with the given url.
 * Rows themselves are disabled. Clicks arrive only through per-row listeners: IcnoClick on
 * avatars, and MessageClick on images and audio icons. MessageClick opens photos or downloads
 * missing ones, plays audio through the activity's player and marks it read, or opens a map screen
 * for a location.
 */
package com.solratia.p2pm.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solratia.p2pm.activity.BrowserActivity;
import com.solratia.p2pm.activity.ChatActivity;
import com.solratia.p2pm.activity.GeoCoderActivity;
import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.activity.PhotoActivity;
import com.solratia.p2pm.cache.AudioReadedCache;
import com.solratia.p2pm.cache.UserCache;
import com.solratia.p2pm.jdo.Message;
import com.solratia.p2pm.jdo.User;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.DensityUtil;
import com.solratia.p2pm.util.EmojiUtil;
import com.solratia.p2pm.util.FileUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.MessageUtil;
import com.solratia.p2pm.util.TimeUtil;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.solratia.p2pm.view.CircleImageView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ChatAdapter extends BaseAdapter {

	/**
	 * Replaced by setList; setList does not refresh the view, so the caller must notify the
	 * adapter afterwards.
	 */
	private List<Message> list;
	private ChatActivity activity;

	public ChatAdapter(ChatActivity activity, List<Message> list) {
		this.activity = activity;
		this.list = list;
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		// The name "openHttp" matches the method below, which receives these notifications.
		nc.addObserver(this, "openHttp");
	}
	
	public void openHttp(NSNotification note){
        // A null or empty "url" entry does nothing, since StringUtils.isNotEmpty is false for
        // both.
        String url = (String)note.userInfo().get("url");
        if(StringUtils.isNotEmpty(url)){
        	Intent main = new Intent(activity,MainActivity.class);
        	main.putExtra("url", url);
        	activity.startActivity(main);
        }       
	}
	
	public void setList(List<Message> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int num) {
		return list.get(num);
	}

	@Override
	public long getItemId(int num) {
		// The row position doubles as the item id.
		return num;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		// View holder pattern: the row layout is inflated once and its child views are cached in
		// the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			hodler = new ViewHodler();
			// Each row layout holds both the "from" and the "to" bubbles; visibility below picks
			// which one shows.
			convertView = LayoutInflater.from(activity).inflate(J.layoutId("chat_lv_item"), null);

			hodler.rl_chat = (RelativeLayout) convertView.findViewById(J.id("rl_chat"));
			
			hodler.fromIcon = (CircleImageView) convertView.findViewById(J.id("chatfrom_icon"));
			hodler.fromContainer = (LinearLayout) convertView.findViewById(J.id("chart_from_container"));
			hodler.fromText = (TextView) convertView.findViewById(J.id("chatfrom_content"));
			hodler.fromLocationText = (TextView) convertView.findViewById(J.id("chatfrom_location_text"));
			hodler.fromImg = (ImageView) convertView.findViewById(J.id("chatfrom_img"));
			hodler.fromAudio = (ImageView) convertView.findViewById(J.id("chatfrom_audio"));
			hodler.chatfrom_second = (TextView) convertView.findViewById(J.id("chatfrom_second"));
			hodler.chatfrom_audio_status = (TextView) convertView.findViewById(J.id("chatfrom_audio_status"));
			hodler.progress_load = (ProgressBar) convertView.findViewById(J.id("progress_load"));
			
			hodler.toIcon = (CircleImageView) convertView.findViewById(J.id("chatto_icon"));
			hodler.toContainer = (RelativeLayout) convertView.findViewById(J.id("chart_to_container"));
			hodler.toText = (TextView) convertView.findViewById(J.id("chatto_content"));
			hodler.toLocationText = (TextView) convertView.findViewById(J.id("chatto_location_text"));
			hodler.toImg = (ImageView) convertView.findViewById(J.id("chatto_img"));
			hodler.chatto_second = (TextView) convertView.findViewById(J.id("chatto_second"));
			hodler.toAudio = (ImageView) convertView.findViewById(J.id("chatto_audio"));
			hodler.info = (TextView) convertView.findViewById(J.id("chat_info"));
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		Message message = list.get(position);
		
		//通知
		if(message.isNotification()){
			hodler.toContainer.setVisibility(View.GONE);
			hodler.fromContainer.setVisibility(View.GONE);
			hodler.info.setText(message.getContent());
			hodler.info.setBackground(J.drawable("text_chat_notification"));
			int padding = DensityUtil.dip2px(J.application, 4);
			hodler.info.setPadding(padding*2, padding, padding*2, padding);
		}else{
			//通知界面缺省为null
			hodler.info.setBackground(null);
			hodler.info.setPadding(0, 0, 0, 0);
			User user = UserCache.getById(message.getUserId());
			// Sender 2 draws the incoming side. MessageClick treats 1 as the user's own message,
			// and every non-2 value is drawn on the outgoing side.
			if (message.getSender()==2) {
				hodler.toContainer.setVisibility(View.GONE);
				hodler.fromContainer.setVisibility(View.VISIBLE);
				// Above a bubble, the info line holds the message time from formatDate.
				hodler.info.setText(formatDate(message.getCreateTime()));
				//文字信息
				if (message.getType().equals(1)) {
					hodler.fromImg.setVisibility(View.GONE);
					hodler.progress_load.setVisibility(View.GONE);
					hodler.chatfrom_second.setVisibility(View.GONE);
					hodler.fromAudio.setVisibility(View.GONE);
					hodler.chatfrom_audio_status.setVisibility(View.GONE);
					hodler.fromLocationText.setVisibility(View.GONE);
					hodler.fromText.setVisibility(View.VISIBLE);
					this.dealText(hodler.fromText, message.getContent());
				}	
				//图片信息
				else if (message.getType().equals(2)) {
					hodler.fromText.setVisibility(View.GONE);
					hodler.progress_load.setVisibility(View.GONE);
					hodler.chatfrom_second.setVisibility(View.GONE);
					hodler.fromAudio.setVisibility(View.GONE);
					hodler.chatfrom_audio_status.setVisibility(View.GONE);
					hodler.fromLocationText.setVisibility(View.GONE);
					hodler.fromImg.setVisibility(View.VISIBLE);
					// If the thumbnail file is missing, a centered placeholder is shown;
					// MessageClick downloads it when the image is tapped.
					if(!FileUtil.isFileExist(message.getThumbnail())){
						J.e("图片不存在: "+message.getUuid()+" "+ message.getThumbnail());
						hodler.fromImg.setScaleType(ImageView.ScaleType.CENTER);
						hodler.fromImg.setImageResource(J.drawableId("photo"));
					}else{
						J.e("图片存在: "+message.getUuid()+" "+ message.getThumbnail());
						hodler.fromImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						J.bitmapUtils.display(hodler.fromImg, message.getThumbnail());
					}
					
					
					
				}
				//语音信息
				else if (message.getType().equals(3)) {
					hodler.fromText.setVisibility(View.GONE);
					hodler.progress_load.setVisibility(View.GONE);
					hodler.fromImg.setVisibility(View.GONE);
					hodler.fromLocationText.setVisibility(View.GONE);
					hodler.fromAudio.setVisibility(View.VISIBLE);
					hodler.fromAudio.setImageResource(J.drawableId("skin_aio_voice_nor"));
					hodler.chatfrom_second.setVisibility(View.VISIBLE);
					hodler.chatfrom_second.setText(message.getAudioTimeSecond() + "");
					// The unread marker stays visible until the message id is in AudioReadedCache,
					// which MessageClick fills on first play.
					hodler.chatfrom_audio_status.setVisibility(AudioReadedCache.contains(message.getId())?View.GONE:View.VISIBLE);
					
				}
				//位置消息
				else if (message.getType().equals(5)) {
					hodler.fromText.setVisibility(View.GONE);
					hodler.progress_load.setVisibility(View.GONE);
					hodler.chatfrom_second.setVisibility(View.GONE);
					hodler.fromAudio.setVisibility(View.GONE);
					hodler.chatfrom_audio_status.setVisibility(View.GONE);
					hodler.fromLocationText.setVisibility(View.VISIBLE);
					// Location content is a string parsed into a map; only "addr" is shown in the
					// bubble.
					Map<String,String> map = CommUtils.stringToMap(message.getContent());
					hodler.fromLocationText.setText(map.get("addr"));
					hodler.fromImg.setVisibility(View.VISIBLE);
					hodler.fromImg.setImageResource(J.drawableId("location"));
				}
				// The cached bitmap only tells whether the user has an icon. If it exists, the
				// icon is loaded from user.getIcon(); otherwise the mini logo is set as the
				// background and any old image is cleared.
				Bitmap bitmap = UserCache.getUserIconBitmap(user);
				if(bitmap != null){
					hodler.fromIcon.setImageBitmap(null);
					hodler.fromIcon.setBackground(null);
					J.bitmapUtils.display(hodler.fromIcon, user.getIcon());
				}else{
					hodler.fromIcon.setImageDrawable(null);
					hodler.fromIcon.setBackgroundResource(J.drawableId("logo_ykyg_mini"));
				}
			} else {
				hodler.toContainer.setVisibility(View.VISIBLE);
				hodler.fromContainer.setVisibility(View.GONE);
		
				hodler.info.setText(formatDate(message.getCreateTime()));
				//发送文字信息
				if (message.getType().equals(1)) {
					hodler.chatto_second.setVisibility(View.GONE);
					hodler.toAudio.setVisibility(View.GONE);
					hodler.toImg.setVisibility(View.GONE);
					hodler.toLocationText.setVisibility(View.GONE);
					hodler.toText.setVisibility(View.VISIBLE);
					this.dealText(hodler.toText, message.getContent());
				} 
				//发送图片信息
				else if (message.getType().equals(2)) {
					hodler.toText.setVisibility(View.GONE);
					hodler.chatto_second.setVisibility(View.GONE);
					hodler.toAudio.setVisibility(View.GONE);
					hodler.toLocationText.setVisibility(View.GONE);
					hodler.toImg.setVisibility(View.VISIBLE);
					// A loading drawable is shown first. Status 0 keeps it centered, status 1 or 2
					// replaces it with the thumbnail, and any other status leaves the loading
					// drawable.
					hodler.toImg.setImageResource(J.drawableId("loading"));
					if (message.getStatus()==0) {
						hodler.toImg.setScaleType(ImageView.ScaleType.CENTER);
						hodler.toImg.setImageResource(J.drawableId("loading"));
					} else if(message.getStatus()==1||message.getStatus()==2){
						hodler.toImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						J.bitmapUtils.display(hodler.toImg, message.getThumbnail());
					}
				} 
				//发送语音信息
				else if (message.getType().equals(3)) {
					// Outgoing audio has no unread marker, unlike the incoming branch.
					hodler.toText.setVisibility(View.GONE);
					hodler.toImg.setVisibility(View.GONE);
					hodler.toLocationText.setVisibility(View.GONE);
					hodler.chatto_second.setVisibility(View.VISIBLE);
					hodler.chatto_second.setText(message.getAudioTimeSecond() + "");
					hodler.toAudio.setVisibility(View.VISIBLE);	
					hodler.toAudio.setImageResource(J.drawableId("skin_aio_voice_nor"));
				}
				//位置消息
				else if (message.getType().equals(5)) {
					hodler.toText.setVisibility(View.GONE);
					hodler.chatto_second.setVisibility(View.GONE);
					hodler.toAudio.setVisibility(View.GONE);
					hodler.toLocationText.setVisibility(View.VISIBLE);
					Map<String,String> map = CommUtils.stringToMap(message.getContent());
					hodler.toLocationText.setText(map.get("addr"));
					hodler.toImg.setVisibility(View.VISIBLE );
					hodler.toImg.setImageResource(J.drawableId("location"));
					hodler.toImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				
				// Same icon rule as on the incoming side, applied to the outgoing avatar.
				Bitmap bitmap = UserCache.getUserIconBitmap(user);
				if(bitmap != null){
					hodler.toIcon.setImageBitmap(null);
					hodler.toIcon.setBackground(null);
					J.bitmapUtils.display(hodler.toIcon, user.getIcon());
				}else{
					hodler.toIcon.setImageDrawable(null);
					hodler.toIcon.setBackgroundResource(J.drawableId("logo_ykyg_mini"));
				}
				
			}	
			// Listeners are replaced on every bind so they hold this row's message and position,
			// not those of a row the view showed before.
			hodler.fromIcon.setOnClickListener(new IcnoClick(message));
			hodler.toIcon.setOnClickListener(new IcnoClick(message));
			hodler.toImg.setOnClickListener(new MessageClick(position,message));
			hodler.fromImg.setOnClickListener(new MessageClick(position,message));
			hodler.toAudio.setOnClickListener(new MessageClick(position,message));
			hodler.fromAudio.setOnClickListener(new MessageClick(position,message));
		}
		
		return convertView;
	}
	
	/**
	 * Shows the text as given, then with emoji and links when it is not empty.
	 */
	private void dealText(TextView textView,String text){
		// Plain text is set first so it still shows when EmojiUtil.prase returns null; link spans
		// are then added to the same builder before it replaces the text.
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
	 * 点击用户头像
	 */
	class IcnoClick implements View.OnClickListener{
		Message message;
		public IcnoClick(Message message){
			this.message = message;
		}
		@Override
		public void onClick(View view) {
			// Only logs the user id; the browser call below depends on the condition that follows.
			J.e("点击了用户头像,用户："+message.getUserId());
			if("ykyg".equals("p2pm")){
				BrowserActivity.start(activity, Const.APP_P2PM_USER_INFO_URL+"?wegoUserId="+message.getUserId(), message.getFromName());
			}
		}
	}
	
	
	/**
	 * 点击图片、语音或位置消息
	 */
	class MessageClick implements View.OnClickListener{
		int position;
		Message message;
		public MessageClick(int position,Message message){
			this.position = position;
			this.message = message;
		}
		
		/**
		 * Opens PhotoActivity with a local file path passed as the "path" extra.
		 */
		private void viewPhoto(String path){
			J.e("查看大图: "+path);
			Intent photoReview =new Intent(activity, PhotoActivity.class);
			photoReview.putExtra("path", path);
			activity.startActivity(photoReview);
		}
		
		@Override
		public void onClick(View view) {
			//照片
			if(message.getType()==2){
				//发的图片点击会放大显示
				if(message.getSender()==1){
					if(FileUtil.isFileExist(message.getOriginal())){
						viewPhoto(message.getOriginal());
					}
				}else{
					// For received photos: a missing thumbnail starts its download and shows
					// nothing. If the thumbnail exists but the original does not, the original
					// download starts and the thumbnail is shown meanwhile.
					if(!FileUtil.isFileExist(message.getThumbnail())){
						MessageUtil.downloadThumbnailPhoto(message);
					}else{
						if(FileUtil.isFileExist(message.getOriginal())){
							viewPhoto(message.getOriginal());
						}else{
							MessageUtil.downloadOriginalPhoto(message);
							viewPhoto(message.getThumbnail());
						}
					}
				}
			//语音	
			}else if(message.getType()==3){
				// The audio file path is stored in the thumbnail field, and playback happens only
				// when that file exists.
				if(FileUtil.isFileExist(message.getThumbnail())){
					J.e("播放语音："+message.getUuid());
					// On first play, the id is added to the read cache and the list is refreshed,
					// so the unread marker hides; playback starts either way.
					if(!AudioReadedCache.contains(message.getId())){
						try {
							J.e("更改语音状态为已读："+message.getUuid());
							AudioReadedCache.add(message.getId());
							activity.runOnUiThread(new Runnable(){
	
								@Override
								public void run() {
									notifyDataSetChanged();
								}
								
							});
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					activity.getAudioPlayer().play(message.getThumbnail());
				}
			}
			//位置消息
			else if(message.getType()==5){
				J.e("通过经纬度定位："+message.getUuid());
				Intent geoCoding =new Intent(activity, GeoCoderActivity.class);
				// The same content map is parsed again, and its four string fields are passed on
				// as extras.
				Map<String,String> map = CommUtils.stringToMap(message.getContent());
				geoCoding.putExtra("addr", map.get("addr"));
				geoCoding.putExtra("city", map.get("city"));
				geoCoding.putExtra("longitude", map.get("longitude"));
				geoCoding.putExtra("latitude", map.get("latitude"));
				activity.startActivity(geoCoding);
			}
		}

	}

	class ViewHodler {
		RelativeLayout rl_chat;
		CircleImageView fromIcon;
		LinearLayout fromContainer;
		TextView fromText;
		ImageView fromImg;
		ImageView fromAudio;
		TextView fromLocationText;
		TextView chatfrom_second;
		TextView chatfrom_audio_status;
		ProgressBar progress_load;
		CircleImageView toIcon;
		RelativeLayout toContainer;
		TextView toText;
		ImageView toImg;
		ImageView toAudio;
		TextView toLocationText;
		TextView chatto_second;
		TextView info;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	

	private String formatDate(Date date){
		// Days are compared as formatted YYYYMMDD strings, with today worked out on each call.
		// Example: a message from today shows HHMMSS, one from yesterday shows MMDDHHMMSS.
		String nowString = TimeUtil.getYYYYMMDD(new Date());
		String dateString = TimeUtil.getYYYYMMDD(date);
		String dateformat = "";
		//同一天内部格式为HHMMSS,不同为MMDDHHMMSS
		if(nowString.equals(dateString)){
			dateformat = TimeUtil.getHHMMSS(date);
		}else{
			dateformat = TimeUtil.getMMDDHHMMSS(date);
		}
		return dateformat;
	}
}
