/*
 * Shares images, web pages and mini programs through the WeChat OpenSDK. getInstance keeps one
 * shared object, but on each call it unregisters the previous IWXAPI and registers a new one with
 * the given context. Each share method wraps its media object in a WXMediaMessage and adds an
 * optional title, description and thumbnail. It then returns whatever sendReq reports for the
 * chosen scene.
 */
package com.dallelix.insurance.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WeChatShareHelper {
	public static WeChatShareHelper instance;

	private IWXAPI wxApi;
	private Context context;

	public static String defaultText = "";

	public static WeChatShareHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WeChatShareHelper();
		}
		if (instance.wxApi != null) {
			instance.wxApi.unregisterApp();
		}
		instance.context = context;
		instance.registerWxApi();
		return instance;
	}

	private void registerWxApi() {
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	public boolean shareBitmap(Bitmap bitmap, int scene) {
		File file = ImageUtils.saveBitmapToDcim(bitmap);
		// createScaledBitmap can return the source itself when it is already 60x60. The copy keeps
		// the caller's bitmap from being recycled, since bitmapToBytes recycles the thumbnail.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
		if (thumb == bitmap) {
			thumb = bitmap.copy(bitmap.getConfig(), false);
		}
		return shareImageFile(file.getAbsolutePath(), thumb, scene);
	}

	/**
	 * @param filePath 图片地址
	 * @param scene 发送的目标场景，取值：WXSceneSession 、 WXSceneTimeline 、 WXSceneFavorite
	 */
	public boolean shareImageFile(String filePath, Bitmap thumb, int scene) {
		WXImageObject imageObject = new WXImageObject();
		imageObject.setImagePath(filePath);
		return sendMediaObject(imageObject, thumb, scene);
	}


	public boolean shareWebpage(String url, String title, Bitmap thumb, String text, int scene) {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = url;
		return sendMediaMessage(webpageObject, title, thumb, text, scene);

	}

	private boolean sendMediaObject(WXMediaMessage.IMediaObject mediaObject, Bitmap thumb, int scene) {
		return sendMediaMessage(mediaObject, null, thumb, null, scene);
	}

	private boolean sendMediaMessage(WXMediaMessage.IMediaObject mediaObject,  String title, Bitmap thumb, String text, int scene) {
		WXMediaMessage msg = new WXMediaMessage(mediaObject);
		if (title != null) {
			msg.title = title;
		}
		if (text != null) {
			msg.description = text;
		}
		if (thumb != null) {
			// The thumbnail is compressed and then recycled, so a Bitmap passed as thumb cannot be
			// drawn again after the call.
			msg.thumbData = bitmapToBytes(thumb, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;

		return wxApi.sendReq(req);
	}

	private byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean shareMiniProgram(String webPageUrl,String path, String title, Bitmap thumb, String text, int scene) {
		WXMiniProgramObject webpageObject = new WXMiniProgramObject();
		webpageObject.webpageUrl = webPageUrl;
		// Unlike the other share methods, this media object also names a fixed mini program and a
		// page path inside it.
		webpageObject.userName = "YOUR_MINI_PROGRAM_ID";
		webpageObject.path = path;
		return sendMediaMessage(webpageObject, title, thumb, text, scene);
	}
}
