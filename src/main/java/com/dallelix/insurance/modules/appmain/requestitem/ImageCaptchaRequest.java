/*
 * Fetches a captcha image from /user/getImageCaptcha. The data arrives as Base64 text and is
 * decoded into a Bitmap for the caller.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.securety.Base64Decoder;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ImageCaptchaRequest extends HttpRequestTask {

    public String captchaId;
    public String captchaValue;

    @Override
    protected String buildUrl(String url) {
        return url + "/user/getImageCaptcha";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        String base64Str = (String) result.getData();
        byte[] pngData;
        try {
            // The ASCII bytes of the string are Base64-decoded and passed to BitmapFactory.
            pngData = Base64Decoder.decode(base64Str.getBytes("ascii"));
            Bitmap bitmap=BitmapFactory.decodeByteArray(pngData, 0, pngData.length);
            // BitmapFactory returns null for bytes it cannot decode, and null then becomes the
            // data; an exception instead leaves the Base64 string in place.
            result.setData(bitmap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e){

        }

    }
}
