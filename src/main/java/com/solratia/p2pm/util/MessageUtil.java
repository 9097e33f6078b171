/*
 * Downloads media that a Message refers to into fixed folders under the SD base path: "wego/photo"
 * for images and "wego/audio" for sound. On success each download points the message's field at
 * the local file and posts a named notification, so listeners can refresh. Failures are only
 * logged. The file name comes from the remote URL, so messages with equal names share one local
 * file.
 */
package com.solratia.p2pm.util;

import com.solratia.p2pm.jdo.Message;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class MessageUtil {
    /**
     * No existence check here, so the thumbnail is fetched again on every call.
     */
    public static final void downloadThumbnailPhoto(final Message message) {
        String name = CommUtils.getFileName(message.getThumbnail());
        final String path = CommUtils.getSDBasePath() + File.separator + "wego" + File.separator + "photo" + File.separator + name;
        J.e("下载小图:" + message.getThumbnail());
        J.httpUtils.download(message.getThumbnail(), path, true, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                try {
                    // Replaces the remote URL with the local path before posting, so listeners
                    // read the downloaded file from the message.
                    message.setThumbnail(path);
                    NSDictionary params = new NSDictionary();
                    params.put("message", message);
                    NSNotificationCenter.defaultCenter().postNotification("photoDonwloaded", null, params);
                    J.e("小图下载成功:" + message.getUuid() + " " + path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                J.e("小图下载失败: " + message.getUuid() + " " + message.getThumbnail() + " " + e.getMessage());
            }
        });
    }

    /**
     * If the file already exists, nothing is fetched, the message keeps its remote URL and no
     * notification is posted.
     */
    public static final void downloadOriginalPhoto(final Message message) {
        String name = CommUtils.getFileName(message.getOriginal());
        final String path = CommUtils.getSDBasePath() + File.separator + "wego" + File.separator + "photo" + File.separator + name;
        if (!FileUtil.isFileExist(path)) {
            J.e("下载大图:" + message.getOriginal());
            J.httpUtils.download(message.getOriginal(), path, true, false, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    try {
                        message.setOriginal(path);
                        NSDictionary params = new NSDictionary();
                        // Unlike the thumbnail case, the notification carries only the path, not
                        // the message.
                        params.put("path", message.getOriginal());
                        NSNotificationCenter.defaultCenter().postNotification("changePhotoPath", null, params);
                        J.e("大图下载成功:" + message.getUuid() + " " + path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    J.e("大图下载失败: " + message.getUuid() + " " + message.getOriginal() + " " + e.getMessage());
                }
            });
        }
    }
    
   /**
    * The sound URL is read from the thumbnail field, and the local path is written back to that
    * same field. When the file already exists, nothing is fetched and nothing is posted.
    */
   public static final void downloadSound(final Message message) {
	   String name = CommUtils.getFileName(message.getThumbnail());
       final String path = CommUtils.getSDBasePath() + File.separator + "wego" + File.separator + "audio" + File.separator + name;
       
       if (!FileUtil.isFileExist(path)) {
    	   J.e("下载语音:" + message.getThumbnail());
           J.httpUtils.download(message.getThumbnail(), path, true, false, new RequestCallBack<File>() {
               @Override
               public void onSuccess(ResponseInfo<File> responseInfo) {
                   message.setThumbnail(path);
                   NSDictionary params = new NSDictionary();
                   params.put("message", message);
                   NSNotificationCenter.defaultCenter().postNotification("audioDonwloaded", null, params);
                   J.e("语音下载成功:" + message.getUuid() + " " + message.getThumbnail() + " (" + message.getAudioTimeSecond() + "s)");
                   
               }

               @Override
               public void onFailure(HttpException e, String msg) {
                   J.e("语音下载失败:" + e.getMessage());
               }
           });
       }
	}
}
