/*
 * Builds WeChat share requests for text, images and web pages and sends them through the shared
 * J.wxapi handle. Callers get the single instance from getInstance, wrap their data in one of the
 * inner ShareContent subclasses, and pass it to shareByWeixin, which dispatches on getShareWay to
 * the matching private builder. Image and web-page shares first download the image at getImagePath
 * and shrink it to a thumbnail; if that fails, no request is sent and a "weixinShareFailed"
 * notification is posted instead. Those two builders take the scene from the static SHARE_TYPE, so
 * setShareFriend must be called before them, while text shares use the shareType argument.
 */
package com.solratia.p2pm.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class WeixinShareManager {

	private static WeixinShareManager instance;
	
	/** 微信分享的方式：文本 */
	public static final int WEIXIN_SHARE_WAY_TEXT = 1;
	/** 微信分享的方式：图片 */
	public static final int WEIXIN_SHARE_WAY_IMAGE = 2;
	/** 微信分享的方式：网页链接 */
	public static final int WEIXIN_SHARE_WAY_WEBPAGE = 3;

	/**
	 * Scene used by image and web-page shares; it starts at 1 and changes only through
	 * setShareFriend. Because it is static, the setting stays in force for every caller until it
	 * is set again.
	 */
	public static int SHARE_TYPE = 1;

	/**
	 * true selects a chat with a friend (WXSceneSession), and false selects the timeline
	 * (WXSceneTimeline).
	 */
	public void setShareFriend(boolean isfriend) {
		SHARE_TYPE = isfriend ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
	}
	
	/**
	 * Width and height in pixels of the square thumbnail; the image is scaled to exactly this size
	 * whatever its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	
	private WeixinShareManager() {
		
	}

	/**
	 * Creates the instance lazily on the first call and returns that same instance afterwards.
	 */
	public static WeixinShareManager getInstance() {
		if (instance == null) {
			instance = new WeixinShareManager();
		}
		return instance;
	}

	/**
	 * 微信分享
	 * @param shareContent 包含分享信息的数据
	 * @param shareType {@link SendMessageToWX.Req#WXSceneTimeline 分享朋友圈} {@link SendMessageToWX.Req#WXSceneSession 分享微信好友}
	 */
	public void shareByWeixin(ShareContent shareContent, int shareType) {
		// A share way other than 1, 2 or 3 matches no case, so nothing is sent and no notification
		// is posted.
		switch (shareContent.getShareWay()) {
		case WEIXIN_SHARE_WAY_TEXT:
			shareText(shareType, shareContent);
			break;
		case WEIXIN_SHARE_WAY_IMAGE:
			shareImage(shareType, shareContent);
			break;
		case WEIXIN_SHARE_WAY_WEBPAGE:
			shareWebPage(shareType, shareContent);
			break;
		}
	}

	/**
	 * 微信分享文字
	 * @param shareType {@link SendMessageToWX.Req#WXSceneTimeline 分享朋友圈} {@link SendMessageToWX.Req#WXSceneSession 分享微信好友}
	 * @param shareContent 包含分享信息的数据
	 */
	private void shareText(int shareType, ShareContent shareContent) {
		String text = shareContent.getContent(); 

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is this label followed by the current time in milliseconds; see
		// buildTransaction.
		req.transaction = buildTransaction("textshare");
		req.message = msg;
		// Unlike the image and web-page paths, text shares take their scene from the argument.
		req.scene = shareType;

		// 调用api接口发送数据到微信
		boolean result =  J.wxapi.sendReq(req);
		J.e("调用微信分享发送命令：" + result);
	}

	/**
	 * 微信分享图片，分享场景取自 SHARE_TYPE
	 * @param shareType 未使用
	 * @param shareContent 包含分享信息的数据
	 */
	private void shareImage(int shareType, ShareContent shareContent) {
		// 初始化一个WXImageObject对象
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageUrl = shareContent.getImagePath();

		// 用WXImageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图
		msg.thumbData = imagePathToByteArray(shareContent.getImagePath());
		// A null thumbnail means the download or decode failed, so the share is abandoned rather
		// than sent without a thumbnail.
		if(msg.thumbData != null){

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("imgshareappdata");
			req.message = msg;
			// The scene comes from the static SHARE_TYPE, not from the shareType argument.
			req.scene = SHARE_TYPE;

			// 调用api接口发送数据到微信
			boolean result = J.wxapi.sendReq(req);
			J.e("调用微信分享发送命令：" + result);

		}else{
			// Observers registered for this name learn that the share failed; no WeChat request is
			// made in this branch.
			NSNotificationCenter.defaultCenter().postNotification("weixinShareFailed");
		}



	}

	/**
	 * 将指定路径的图片转成byte[]，用于分享小图片；失败时返回null
	 */
	private byte[] imagePathToByteArray(String iamgePath){
		// Stays null if any step throws, and callers treat null as failure.
		byte[] bs = null;
		try{
			// The path must be a URL with a scheme such as http or file; a bare file system path
			// throws MalformedURLException here.
			URL url = new URL(iamgePath);
			//解析成java图片
			InputStream in = url.openStream();
			// Reading the stream blocks the calling thread until the download finishes.
			// decodeStream returns null for data it cannot decode, which makes createScaledBitmap
			// throw and sends control to the catch block.
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			//压缩图片
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			//解析成byte[]
			bs = WXUtil.bmpToByteArray(thumbBmp, false);
			//释放内存
			thumbBmp.recycle();
			bmp.recycle();
		}catch(Exception e){
			// Every exception, including network and decode errors, ends here, and the method
			// returns null.
			J.e("压缩远程图片失败");
			e.printStackTrace();
		}
		return bs;
	}

	/**
	 * 微信分享网页链接，分享场景取自 SHARE_TYPE
	 * @param shareType 未使用
	 * @param shareContent 包含分享信息的数据
	 */
	private void shareWebPage(int shareType, ShareContent shareContent) {
		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareContent.getURL();

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareContent.getTitle();
		// For ShareContentWebpage this is already the title whenever no content was given.
		msg.description = shareContent.getContent();
		J.e("分享小图片："+shareContent.getImagePath());
		msg.thumbData = imagePathToByteArray(shareContent.getImagePath());
		if(msg.thumbData != null){

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// As with images, the scene comes from SHARE_TYPE rather than from the argument.
			req.scene = SHARE_TYPE;
			boolean result = J.wxapi.sendReq(req);
			J.e("调用微信分享发送命令：" + result);
		}else{
			// Same failure signal as the image path when the thumbnail could not be built.
			NSNotificationCenter.defaultCenter().postNotification("weixinShareFailed");
		}

	}

	private String buildTransaction(final String type) {
		// Example: type "webpage" at time 12345 ms gives "webpage12345", and a null type gives
		// just "12345". Two calls with the same type in the same millisecond produce the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/** <b>包含分享信息的数据</b>*/
	public abstract class ShareContent {
		/**
		 * The private constructor means only the classes nested in WeixinShareManager can extend
		 * this class. Because these are inner classes, each instance needs an enclosing manager,
		 * for example getInstance().new ShareContentText(text).
		 */
		private ShareContent() {
		}

		/** 获取需要分享的文本内容 */
		protected abstract String getContent();
		/** 获取需要分享的标题 */
		protected abstract String getTitle();
		/** 获取需要分享的图片路径 */
		protected abstract String getImagePath();
		/** 获取需要分享的网页链接地址 */
		protected abstract String getURL();
		/** 分享的方式 */
		protected abstract int getShareWay();
		/** 获取需要分享的图片的资源ID */
		protected abstract int getPicResource();
	}

	/** <b>微信分享内容：文本</b>*/
	public class ShareContentText extends ShareContent {

		/** 包含的文本内容 */
		private String content;
		/**
		 * 构造包含分享文本的分享内容
		 * @param content 需要分享的文本
		 */
		public ShareContentText(String content) {
			super();
			this.content = content;
		}

		@Override
		protected String getContent() {
			return content;
		}

		@Override
		protected String getTitle() {
			return null;
		}

		@Override
		protected String getURL() {
			return null;
		}

		@Override
		protected int getPicResource() {
			return -1;
		}
		
		@Override
		protected int getShareWay() {
			return WEIXIN_SHARE_WAY_TEXT;
		}

		@Override
		protected String getImagePath() {
			return null;
		}
	}
	
	/** <b>微信分享内容：图片</b>*/
	public class ShareContentImage extends ShareContent {

		/** 包含的图片路径 */
		private String imagePath;
		/**
		 * 构造包含分享图片的分享内容
		 * @param imagePath 需要分享的图片路径
		 */
		public ShareContentImage(String imagePath) {
			super();
			this.imagePath = imagePath;
		}
		@Override
		protected String getImagePath() {
			return imagePath;
		}
		
		@Override
		protected String getContent() {
			return null;
		}
		
		@Override
		protected String getTitle() {
			return null;
		}
		
		@Override
		protected String getURL() {
			return null;
		}
		
		@Override
		protected int getPicResource() {
			return 0;
		}
		
		@Override
		protected int getShareWay() {
			return WEIXIN_SHARE_WAY_IMAGE;
		}

	}

	/** <b>微信分享内容：网页链接</b>*/
	public class ShareContentWebpage extends ShareContent {

		/** 分享的本文内容 */
		private String content;
		/** 分享的标题 */
		private String title;
		/** 分享的图片路径 */
		private String imagePath;
		/** 分享的网页链接地址 */
		private String url;
		/**
		 * 构造包含分享网页的分享内容
		 * @param title 分享标题
		 * @param content 分享内容（为空时由title填充）
		 * @param smallImagePath 小图片路径
		 * @param url 网页链接地址
		 */
		public ShareContentWebpage(String title, String content, String smallImagePath, String url) {
			super();
			this.title = title;
			// Null or empty content is replaced by the title: ("News", "", img, link) stores
			// "News" as content, which shareWebPage then sends as the description.
			this.content =(StringUtils.isNotEmpty(content))? content : title;
			this.url = url;
			this.imagePath = smallImagePath;
		}
		@Override
		protected String getContent() {
			return content;
		}
		@Override
		protected String getTitle() {
			return title;
		}
		@Override
		protected String getURL() {
			return url;
		}
		@Override
		protected String getImagePath() {
			return imagePath;
		}
		@Override
		protected int getPicResource() {
			return 0;
		}
		@Override
		protected int getShareWay() {
			return WEIXIN_SHARE_WAY_WEBPAGE;
		}

	}

}
