// Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg), written from the app's callers.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
}
