/*
 * Runs a liveness face check on a transparent screen and returns the outcome to the caller.
 * onCreate reads the ID and name extras and, once camera permission is present or granted through
 * onRequestPermissionsResult, starts the detector under request code 100. onActivityResult saves
 * the best frame as a JPEG and keeps its Base64; in face-only mode the image is uploaded at once,
 * otherwise verifyLiveness submits it with the ID data first and then uploads it whatever the
 * verdict. The upload callback finishes with RESULT_OK, carrying the uploaded file name, face-only
 * flag, card type and recognizeResult.
 */
package com.dallelix.insurance.modules.usercenter.activity.OCR;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.appmain.jsonbean.LivenessVerifyResult;
import com.minofen.appbasemodule.core.storage.StorageManager;
import com.minofen.appbasemodule.ui.widget.MessageToast;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.liveness.ResultCode;
import com.minofen.liveness.model.LivenessBean;
import com.minofen.liveness.util.ImageEncoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OCRLivenessActivity extends ActivityBase {

    /**
     * Set in onDestroy; the verifyLiveness callback reports itself cancelled once this is true.
     */
    boolean destroyed = false;
    FrameLayout rootLayout;
    AppMainService dataControl;
    /**
     * Fixed file under the app store path, overwritten by each successful detection and read by
     * uploadLivenessImage.
     */
    String tempImagePath;
    public static final String TYPE_TAKE_PICTURES = "2";
    public static final String TYPE_FACE_RECOGNITION = "3";

    /**
     * These keys name extras both on the incoming intent and on the result intent.
     */
    public static final String KEY_FACEDETECTED_ONLY = "face-only";
    public static final String KEY_IDCARDNUMBER = "iccardnumber";
    public static final String KEY_IDCARDTYPE = "iccardtype";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_IDRECOGNIZERSULT = "idrecognizeresult";

    String idCardNumber;
    String idCardType;
    String userName;
    // 活体检测base64图片
    String faceImageBase64;
    boolean faceOnly = false;
    /**
     * Whether the server accepted the face; it stays false in face-only mode and on the failure
     * paths, and only verifyLiveness sets it.
     */
    boolean recognizeResult = false;

    //camera permission
    private static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        showActionBar(false);

        // A match-parent container with a fully transparent window background, so only the
        // detector screen is visible.
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        setContentView(container);
        ColorDrawable alpa = new ColorDrawable(Color.WHITE);
        alpa.setAlpha(0);
        setWindowBackground(alpa);
        rootLayout = container;

        dataControl = HQAppManager.getAppMainDataControl();

        idCardNumber = getIntent().getStringExtra(KEY_IDCARDNUMBER);
        idCardType = getIntent().getStringExtra(KEY_IDCARDTYPE);
        userName = getIntent().getStringExtra(KEY_USERNAME);
        faceOnly = getIntent().getBooleanExtra(KEY_FACEDETECTED_ONLY, false);

        String basePath = StorageManager.getStorePath();

        File storeDir = new File(basePath);
        // mkdir creates only the last level of the path.
        if (!storeDir.exists()) {
            storeDir.mkdir();
        }

        tempImagePath = basePath + File.separator + "livenesstmp.jpeg";

        // Before Android 6.0 camera access is granted at install, so detection starts directly;
        // from 6.0 on it waits for the permission result when access is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCameraPermission = ContextCompat.checkSelfPermission(this, CAMERA_PERMISSIONS[0]);
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                showToast("摄像头权限未申请，正在尝试重新申请");
                requestCameraPermission();
                Log.e("这里", "权限请求成功");
            } else {
                startLivenessDetect();
            }
        } else {
            startLivenessDetect();
        }
    }

    private void startLivenessDetect() {
        LivenessBean livenessBean = new LivenessBean();
        livenessBean.detectType = 3;
        // Request code 100 is the value onActivityResult matches to read the detector result.
        ResultCode.getInstance().startDetect(OCRLivenessActivity.this, livenessBean, "YOUR_APP_KEY", "YOUR_APP_SECRET", "client_credentials", 100);
    }

    private void requestCameraPermission() {
        // Request code 99 is the value onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, 99);
    }
    public void saveFile(Bitmap bm)
            throws IOException {
        // Any earlier image at the path is deleted first, then the bitmap is written at JPEG
        // quality 100.
        File f = new File(tempImagePath);
        if (f.exists()) {
            f.delete();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
    }

    /**
     * 将bitmap转换为base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or a write failure; Base64.DEFAULT output contains line
        // breaks.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void uploadLivenessImage() {
        // Uploading only proceeds when the temp file exists.
        if (!StringUtils.isEmpty(tempImagePath)) {
            File f = new File(tempImagePath);
            if (f.exists()) {
                List<String> imagePaths = new ArrayList();
                if (!StringUtils.isEmpty(tempImagePath)) {
                    imagePaths.add(tempImagePath);
                }
                showProgressDialog(true, true);
                // Uploads a list holding the one temp path; isCancelled ties the callback to
                // whether the activity is destroyed.
                dataControl.uploadImages(imagePaths, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int code, String message, Object body, Object attachData) {
                        ZALog.d("face", "upload result = " + code + " body = " + body + " attachdata = " + attachData);
                        showProgressDialog(false);
                        if (code == 0) {
                            // On success the body is a list of uploaded names; the file name is
                            // taken only when exactly one came back, otherwise an empty name is
                            // returned.
                            List<String> uri = (List<String>) body;
                            String filename = "";
                            if (uri.size() == 1) {
                                filename = uri.get(0);
                            }
                            Intent intent = new Intent();
                            intent.putExtra(KEY_FACEDETECTED_ONLY, faceOnly);
                            intent.putExtra("data", filename);
                            intent.putExtra(KEY_IDCARDTYPE, idCardType);
                            intent.putExtra(KEY_IDRECOGNIZERSULT, recognizeResult);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // On upload failure the server message is shown and the screen closes
                            // without setting a result here.
                            showToast(message);
                            finish();
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return isActivityDestroyed();
                    }
                });
            }
        }
    }

    private void verifyLiveness() {
        // A progress prompt stays up while the ID number, type, name and face Base64 are
        // submitted.
        showProgressDialog(true, getResources().getString(R.string.liveness_verify_prompt), true);
        dataControl.submitLivenessVerify(idCardNumber, idCardType, userName, faceImageBase64, new ModuleLifecycle.ModuleResultCallback() {
            @Override
            public void onResult(int code, String message, Object body, Object attachData) {
                showProgressDialog(false);

                // The check counts as failed unless code is 0, the body is a LivenessVerifyResult
                // and its resultCode is "0"; any failure shows the failure toast.
                boolean error = false;
                recognizeResult = true;

                // handle result
                if (code == 0) {
                    // no error, check error code
                    if (body != null && body instanceof LivenessVerifyResult) {
                        LivenessVerifyResult result = (LivenessVerifyResult) body;
                        if (result == null || StringUtils.isEmpty(result.resultCode)) {
                            error = true;
                        } else if (!result.resultCode.equals("0")) {
                            error = true;
                        }
                    } else {
                        error = true;
                    }
                } else {
                    error = true;
                }

                if (error) {
                    showToast(getResources().getString(R.string.liveness_verify_failed));
                }

                recognizeResult = !error;

                // The image is uploaded even after a failed check, so the caller still gets the
                // file name alongside recognizeResult false.
                uploadLivenessImage();
            }
            @Override
            public boolean isCancelled() {
                return destroyed;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detector request is handled; its LivenessBean arrives under key_bean.
        if (requestCode == 100) {
            LivenessBean result = null;
            if (data != null) {
                result = data.getParcelableExtra("key_bean");
            }
            // Success needs RESULT_OK, a bean and the detector's SUCCESS code; anything else falls
            // through to the failure report below.
            if (resultCode == RESULT_OK && result != null && result.resultCode == ResultCode.SUCCESS) {
                String bestImage_base64 = result.bestImageBase64;
                Log.d("bestImage_base64 string", bestImage_base64 + "");

                // The Base64 text is decoded to bytes and then to a Bitmap, which is both written
                // to disk and re-encoded as Base64 for verifyLiveness.
                byte[] bestImage_bytes = ImageEncoder.decode(bestImage_base64);
                Log.d("bestImage Size", bestImage_base64.length() + "/" + bestImage_bytes.length);

                Bitmap bestImageBM = BitmapFactory.decodeByteArray(bestImage_bytes, 0, bestImage_bytes.length);
                try {
                    saveFile(bestImageBM);
                } catch (IOException e) {
                    // A write failure ends the flow with the same not-recognized result as a
                    // failed detection.
                    e.printStackTrace();
                    MessageToast.makeText(this, "活体检测失败").show();
                    setResult(RESULT_OK, new Intent().putExtra(KEY_FACEDETECTED_ONLY, faceOnly).putExtra(KEY_IDCARDTYPE, idCardType)
                            .putExtra(KEY_IDRECOGNIZERSULT, false));
                    finish();
                    return;
                }
                faceImageBase64 = bitmapToBase64(bestImageBM);
                // Face-only mode skips server verification and goes straight to upload, so
                // recognizeResult stays false.
                if (faceOnly) {
                    uploadLivenessImage();
                } else {
                    verifyLiveness();
                }
                return;
            }

            String errCode = "";
            String errMsg = "";
            if (result != null) {
                errCode = result.resultCode + "";
                errMsg = result.resultMessage;
            }
            ZALog.i("活体检测失败, 错误码: " + errCode + " 错误信息：" + errMsg);
            // Dev builds show the detector code and message; other builds show only a generic
            // failure toast.
            if (AppConfig.isDevBuild()) {
                MessageToast.makeText(this, "活体检测失败, 错误码: " + errCode + " 错误信息：" + errMsg).show();
            } else {
                MessageToast.makeText(this, "活体检测失败").show();
            }
            // the caller hears of the failure: no picture, not recognized
            setResult(RESULT_OK, new Intent().putExtra(KEY_FACEDETECTED_ONLY, faceOnly).putExtra(KEY_IDCARDTYPE, idCardType)
                    .putExtra(KEY_IDRECOGNIZERSULT, false));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes other than 99 go to the base class.
        if (requestCode != 99) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showToast("权限申请成功");
            // 继续调用功能即可
            startLivenessDetect();
        } else {
            showToast("权限申请失败, 请到设置中为App开启摄像头权限");
            // A denied permission closes the screen without setting a result, so the caller
            // receives RESULT_CANCELED.
            finish();
        }
    }
}
