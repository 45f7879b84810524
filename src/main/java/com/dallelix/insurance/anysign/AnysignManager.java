/*
 * Wraps the Anysign signature SDK behind one static instance. That instance shows a handwritten
 * signature dialog, a comment dialog or a photo picker, and reports the outcome to one
 * SignatureFinishListener. Callers run init with an output folder first. showSignature then
 * rebuilds the SDK API, loads a raw template as original content, registers a SignResultForwarder
 * and dispatches on the type code. On an SDK result, handleOnSignerFinish saves the image on white
 * into the folder and adds the sign request as a text file for plain signatures.
 * PhotoPickerActivity reaches the same listener through the static getters.
 */
package com.dallelix.insurance.anysign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.CommentObj;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignRule.KWRule;
import cn.org.bjca.anysign.android.api.core.SignRule.KWRule.SigAlignMethod;
import cn.org.bjca.anysign.android.api.core.SignRule.SignRuleType;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import java.io.IOException;
import java.io.InputStream;

public class AnysignManager {
  /**
   * signature and signData hold file paths written by handleOnSignerFinish, and signData is the
   * path of the saved request, not the request text. imagePath is set only by the photo picker,
   * and fields left unset stay null.
   */
  public static class SignatureData {
    public String signature; // 签名图像路径
    public String signData; // 签名数据
    public String imagePath;
  }

  /**
   * After a cancel the manager drops its reference, so later SDK results no longer reach the
   * listener.
   */
  public interface SignatureFinishListener {
    void onSignatureFinished(SignatureData data);
  }

  /**
   * Null before init and after destroy. showSignature dereferences it without a check, so init
   * must come first.
   */
  protected static AnysignManager manager;
  /**
   * Output folder for the signature image and sign data, and also the picker's capture path.
   */
  protected String path;
  /**
   * Rebuilt on every showSignature call, after the previous instance is reset.
   */
  private SignatureAPI api;
  /**
   * Replaced on each showSignature call and cleared by onCancel.
   */
  private SignatureFinishListener listener;

  private static final String TAG = "AnysignManager";
  private static final String CHANNEL = "999999";
  /**
   * Written to the SDK's static default certificate algorithm before each SignatureAPI is
   * constructed.
   */
  private static final String ENCRYPTION = "SM2";
  /**
   * Type codes accepted by showSignature. Any other value rebuilds the API and stores the listener
   * but shows nothing.
   */
  public static final String SIGNDATA = "1";
  public static final String CAPTURE = "2";
  public static final String RECOGNITION = "3";
  public static final String COMMENTS = "4";

  /**
   * Being a nested class, it can clear the manager's private listener on cancel. A dismiss leaves
   * the listener in place.
   */
  public static class SignResultForwarder implements OnSignatureResultListener {
    private AnysignManager manager;

    public SignResultForwarder(AnysignManager manager) {
      this.manager = manager;
    }

    @Override
    public void onSignResult(SignResult result) {
      manager.handleOnSignerFinish(result);
    }

    @Override
    public void onCancel(int requestCode, SignatureType signatureType) {
      manager.listener = null;
    }

    @Override
    public void onDismiss(int requestCode, SignatureType signatureType) {
    }
  }

  private AnysignManager() {
  }

  /**
   * Creates the instance only on first use. Later calls just replace the path, so an existing API
   * and listener survive a re-init.
   */
  public static void init(String path) {
    if (manager == null) {
      manager = new AnysignManager();
    }
    manager.path = path;
  }

  /**
   * Finalizes the API if one was built, then drops the instance, so init is needed again before
   * showSignature.
   */
  public static void destroy() {
    if (manager != null) {
      manager.onDestroy();
    }
    manager = null;
  }

  public static String getPath() {
    if (manager != null) {
      return manager.path;
    }
    return null;
  }

  public static SignatureFinishListener getOnSignatureFinishListener() {
    if (manager != null) {
      return manager.listener;
    }
    return null;
  }

  /**
   * For the picker codes 2 and 3 the API is still rebuilt and the rule goes unused, and the result
   * returns through PhotoPickerActivity. title is used only for code 1.
   */
  public static void showSignature(
      Activity activity, String title, String type, KeyWordRule rule, SignatureFinishListener listener) {
    manager.initApi(activity);
    manager.listener = listener;

    if (COMMENTS.equals(type)) {
      manager.showCommement(activity, rule);
    } else if (SIGNDATA.equals(type)) {
      manager.showSignature(activity, title, rule);
    } else if (RECOGNITION.equals(type) || CAPTURE.equals(type)) {
      manager.showImagePicker(activity);
    }
  }

  private void onDestroy() {
    if (api != null) {
      api.finalizeAPI();
    }
  }

  private void onInit() {
    if (api != null) {
      api.resetAPI();
    }
  }

  private void showSignature(Activity activity, String name, KeyWordRule keywordRule) {
    initSigner(keywordRule, name);
    // 0 is the same index given to the SignatureObj in initSigner. The returned code is only
    // logged.
    int resultCode = api.showSignatureDialog(0);
    Log.i(TAG, "showSignature	resultCode：" + resultCode);
  }

  private void showCommement(Activity activity, KeyWordRule keywordRule) {
    initComment(activity, keywordRule);
    // 0 is the same index given to the CommentObj in initComment.
    int resultCode = api.showCommentDialog(0);
    Log.i(TAG, "showCommement	resultCode：" + resultCode);
  }

  private void showImagePicker(Context context) {
    // No extras are passed. The activity reads the path and the listener from the static instance.
    Intent intent = new Intent(context, PhotoPickerActivity.class);
    context.startActivity(intent);
  }
  private void initApi(Context context) {
    if (api != null) {
      api.resetAPI();
    }
    AnySignBuild.Default_Cert_EncAlg = ENCRYPTION;

    api = new SignatureAPI(context);
    api.setChannel(CHANNEL);
    byte[] bytes = loadTemplate(context);
    // Original content is set only when loadTemplate returned an array.
    if (bytes != null) {
      api.setOrigialContent(new OriginalContent(11, bytes, "123123", "1130"));
    }

    api.setOnSignatureResultListener(new SignResultForwarder(this));
  }

  /**
   * Sizes the buffer from available() and reads into it. The result is null only when an
   * IOException occurs before the buffer is allocated.
   */
  private byte[] loadTemplate(Context context) {
    int id = ResourceIds.RawIds.templateRawId;
    InputStream is = null;
    byte[] bytes = null;
    try {
      is = context.getResources().openRawResource(id);
      bytes = new byte[is.available()];
      is.read(bytes);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return bytes;
  }

  private void initSigner(KeyWordRule rule, String title) {
    // TextUtils.isEmpty treats null and "" alike, so either gets the default number.
    String certNo = TextUtils.isEmpty(rule.certNo) ? "2222" : rule.certNo;
    Signer mSigner = new Signer("签名", certNo, Signer.SignerCardType.TYPE_IDENTITY_CARD);
    SignRule mSignRule = initSignRule(SIGNDATA, rule);
    SignatureObj mSignatureObj = new SignatureObj(0, mSignRule, mSigner);

    mSignatureObj.single_height = 300;
    mSignatureObj.single_width = 300;
    mSignatureObj.single_dialog_height = 400;
    mSignatureObj.single_dialog_width = 800;
    mSignatureObj.title = "请" + title + "签字";
    mSignatureObj.titleSpanFromOffset = 1;
    // For a two-character title the full title has five characters, so the span offsets are 1 and
    // 2.
    mSignatureObj.titleSpanToOffset = mSignatureObj.title.length() - 3;
    mSignatureObj.nessesary = false;

    // The add result is only logged, and showSignatureDialog is called whatever it returned.
    Log.e("XSS", "apiResult -- addSignatureObj：" + api.addSignatureObj(mSignatureObj));
  }

  private void initComment(Activity activity, KeyWordRule rule) {
    SignRule mSignRule = initSignRule(COMMENTS, rule);
    String certNo = TextUtils.isEmpty(rule.certNo) ? "2222" : rule.certNo;
    Signer mSigner = new Signer("批注", certNo, Signer.SignerCardType.TYPE_IDENTITY_CARD);
    CommentObj mCommentObj = new CommentObj(0, mSignRule, mSigner);


    // Large and extra-large screens get the scrollable comment input, and all others the normal
    // one.
    if (isPad(activity)) {
      mCommentObj.mass_dlg_type = CommentInputType.Scrollable;
    } else {
      mCommentObj.mass_dlg_type = CommentInputType.Normal;
    }
    // The same keyword both positions the comment and serves as its commitment text.
    mCommentObj.commitment = rule.keyword;
    mCommentObj.mass_words_in_single_line = 20;
    mCommentObj.mass_word_height = 100;
    mCommentObj.mass_word_width = 100;
    mCommentObj.nessesary = false;

    Log.e("XSS", "apiResult -- addCommentObj：" + api.addCommentObj(mCommentObj));
  }

  /**
   * alignMethod 1 to 4 selects overlap, below, right of, or bottom-right corner of the keyword,
   * and any other value falls back to right of the keyword. An unset field (0) therefore places it
   * to the right. The width argument is 80 for comments and 10 for everything else.
   */
  private SignRule initSignRule(String type, KeyWordRule rule) {
    int width;
    if (COMMENTS.equals(type)) {
      width = 80;
    } else {
      width = 10;
    }
    SignRule signRule = SignRule.getInstance(SignRuleType.TYPE_KEY_WORD);
    switch (rule.alignMethod) {
      case 1:
        signRule.setKWRule(new KWRule(rule.keyword,
            SigAlignMethod.overlap, width, 1, 1));
        break;
      case 2:
        signRule.setKWRule(new KWRule(rule.keyword,
            SigAlignMethod.below_keyword, width, 1, 1));
        break;
      case 3:
        signRule.setKWRule(new KWRule(rule.keyword,
            SigAlignMethod.to_right_of_keyword, width, 1, 1));
        break;
      case 4:
        signRule.setKWRule(new KWRule(rule.keyword,
            SigAlignMethod.at_right_bottom_corner_of_keyword, width, 1, 1));
        break;
      default:
        signRule.setKWRule(new KWRule(rule.keyword,
            SigAlignMethod.to_right_of_keyword, width, 1, 1));
        break;
    }
    return signRule;
  }

  /**
   * Compares the screen-size bucket, so LARGE and XLARGE layouts count as a pad while SMALL and
   * NORMAL do not.
   */
  private boolean isPad(Context context) {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * Runs for every SDK result and always writes gestureimage.jpg into path, replacing the previous
   * file. Sign data is generated only for SIGN_TYPE_SIGN when isReadyToGen returns 0, otherwise
   * signData stays null. A save failure is only printed, and then the listener is not called.
   */
  private void handleOnSignerFinish(SignResult result) {
    try {
      Bitmap bitmap = ImageFiles.withBackgroundColor(Color.WHITE, result.signature);
      String path = ImageFiles.saveBitmap(bitmap, this.path, "gestureimage.jpg");

      SignatureData data = new SignatureData();
      data.signature = path;
      if (result.signType == SignatureType.SIGN_TYPE_SIGN
          && api.isReadyToGen() == 0) {
        Object obj = api.genSignRequest();
        // The generated request is cast to String and written to a file named signData. Only the
        // returned path goes into SignatureData.
        String signData = ImageFiles.saveText((String) obj, this.path, "signData");
        data.signData = signData;
      }
      if (listener != null) {
        listener.onSignatureFinished(data);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
