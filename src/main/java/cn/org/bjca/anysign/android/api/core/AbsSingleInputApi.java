/*
 * Backs a single-field signature canvas: the constructor copies sizing, pen and title settings
 * from either a SignatureObj or a SignatureSeal into a SignDialogAttribute, converts the dip sizes
 * to pixels through ConfigManager and builds the CanvasPanel that takes the strokes. confirm
 * encodes the drawn track into the SignatureObj when the target was one, notifies the
 * OnConfirmListener and then runs cancel, which clears the panel and finishes the statically held
 * activity. scaleSignature exports the panel bitmap and shrinks it to fit the target signature box
 * while keeping its aspect ratio.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.UI.Interface.InputControl;
import cn.org.bjca.anysign.android.api.core.UI.CanvasPanel;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * The Class AbsSingleInputApi.
 *
 */
public abstract class AbsSingleInputApi implements ISingleInputApi,
        InputControl {

    /** The dialog attribute. */
    private SignDialogAttribute dialogAttribute;

    /** The sign width. */
    private float signWidth;

    /** The sign height. */
    private float signHeight;

    /** The config manager. */
    private ConfigManager configManager;

    /** The doodle view. */
    protected CanvasPanel doodleView;

    /** The m activity. */
    protected static Activity currentActivity;

    /** The activity. */
    protected Activity activity;

    /** The signature obj. */
    private SignatureObj signatureObj;

    /** The confirm listener. */
    private OnConfirmListener confirmListener;


    /**
     * Instantiates a new abs single input api.
     *
     * @param mActivity the m activity
     * @param target the target
     * @throws Throwable the throwable
     */
    public AbsSingleInputApi(Activity mActivity, Object target)
            throws Throwable {
        assert (target != null);
        activity = mActivity;
        // loadAttribute must run first because it fills dialogAttribute, which applyAttribute then
        // reads. For a target of any other type, the attribute keeps its default field values and
        // signatureObj stays null.
        loadAttribute(target);
        applyAttribute(dialogAttribute);
    }

    /**
     * Apply dialogAttribute.
     */
    private void applyAttribute(SignDialogAttribute dialogAttribute)
            throws Throwable {
        this.dialogAttribute = dialogAttribute;
        // configManager is assigned only here, and adjustViewDip depends on it.
        configManager = ConfigManager.getInstance(activity);

        // signWidth and signHeight are the target box in pixels that scaleSignature fits exported
        // bitmaps into. The canvas itself is sized from the dialog dimensions below.
        signWidth = configManager.dipToPixel(dialogAttribute.single_width);
        signHeight = configManager.dipToPixel(dialogAttribute.single_height);

        int width = configManager
                .dipToPixel(dialogAttribute.single_dialog_width);
        int height = configManager
                .dipToPixel(dialogAttribute.single_dialog_height);
        doodleView = new CanvasPanel(activity, configManager, width,
                height, true, 1, // style.
                dialogAttribute.antialias, false);
    }

    /**
     * Load dialogAttribute.
     *
     * @param target the target
     */
    private void loadAttribute(Object target) {
        dialogAttribute = new SignDialogAttribute();
        // Only a SignatureObj target is kept in signatureObj, so confirm encodes tracks only for
        // that type. A SignatureSeal only supplies settings: locked, color, page size, seal size,
        // label, pageNumber and sealIndex are copied into antialias, penColor, dialog size,
        // signature size, title and the two title span offsets.
        if (target instanceof SignatureObj) {
            SignatureObj obj = (SignatureObj) target;
            signatureObj = obj;
            dialogAttribute.antialias = obj.antialias;
            dialogAttribute.penColor = obj.penColor;
            dialogAttribute.single_dialog_height = obj.single_dialog_height;
            dialogAttribute.single_dialog_width = obj.single_dialog_width;
            dialogAttribute.single_height = obj.single_height;
            dialogAttribute.single_width = obj.single_width;
            dialogAttribute.title = obj.title;
            dialogAttribute.titleSpanFromOffset = obj.titleSpanFromOffset;
            dialogAttribute.titleSpanToOffset = obj.titleSpanToOffset;
        } else if (target instanceof SignatureSeal) {
            SignatureSeal seal = (SignatureSeal) target;
            dialogAttribute.antialias = seal.locked;
            dialogAttribute.penColor = seal.color;
            dialogAttribute.single_dialog_height = seal.pageHeight;
            dialogAttribute.single_dialog_width = seal.pageWidth;
            dialogAttribute.single_height = seal.sealHeight;
            dialogAttribute.single_width = seal.sealWidth;
            dialogAttribute.title = seal.label;
            dialogAttribute.titleSpanFromOffset = seal.pageNumber;
            dialogAttribute.titleSpanToOffset = seal.sealIndex;
        } else {
            return;
        }
    }

    /**
     * Gets the m activity.
     *
     * @return the m activity
     */
    public static Activity getmActivity() {
        return currentActivity;
    }

    /**
     * Sets the m activity.
     *
     * @param mActivity the new m activity
     */
    public static void setmActivity(Activity mActivity) {
        // This is shared by every instance. cancel finishes whichever activity was stored here
        // last, not the activity given to the constructor, so this must be set before cancel or
        // confirm runs.
        AbsSingleInputApi.currentActivity = mActivity;
    }

    @Override
    public void adjustViewDip() {
        // Each call feeds the current sizes back through getFitPxSize, so a repeated call acts on
        // the result of the previous one.
        signWidth = configManager.getFitPxSize(signWidth);
        signHeight = configManager.getFitPxSize(signHeight);
    }

    @Override
    public void setAnimation(int animId) {
    }

    @Override
    public void clearDrawing() {
        if (doodleView != null) {
            doodleView.clear();
        }
    }

    @Override
    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void confirm() {
        // Nothing is encoded or confirmed until the panel reports a stroke. Otherwise a centered
        // long toast asks for a signature and the canvas stays open.
        if (doodleView.drawn) {
            if (signatureObj != null) {
                // The first confirm creates the encoded track and stores it in Points. Later
                // confirms pass the existing Points to setEncodedTrackInfo instead of replacing
                // the reference. Both use the signer, pen color, raw track points, track info and
                // dialog size.
                if (signatureObj.Points == null) {
                    signatureObj.Points = GenUtil.getEncodedTrackInfo(signatureObj.Signer,
                            signatureObj.penColor,
                            doodleView.getTrackPoints(), doodleView.getTrackInfo(),
                            signatureObj.single_dialog_width,
                            signatureObj.single_dialog_height);
                } else {
                    GenUtil.setEncodedTrackInfo(signatureObj.Signer,
                            signatureObj.Points, signatureObj.penColor,
                            doodleView.getTrackPoints(),
                            doodleView.getTrackInfo(),
                            signatureObj.single_dialog_width,
                            signatureObj.single_dialog_height);
                }

                // The raw track string is also kept, but only when recording is enabled.
                if (signatureObj.enableSignatureRecording) {
                    signatureObj.pointStrackString = doodleView
                            .getTrackPoints();
                }
            }
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            // cancel runs after onConfirm, so a successful confirm also fires onCancel, clears the
            // canvas and finishes currentActivity.
            cancel();
        } else {
            Toast tst2 = Toast.makeText(activity, "请输入签名信息",
                    Toast.LENGTH_LONG);
            tst2.setGravity(Gravity.CENTER, 0, 0);
            tst2.show();
        }
    }

    @Override
    public void destroy() {
        if (doodleView != null) {
            doodleView.release();
        }
    }

    @Override
    public void dismiss() {
        // Unlike cancel, dismiss leaves the activity running.
        if (confirmListener != null) {
            confirmListener.onDismiss();
        }
        clearDrawing();
    }

    @Override
    public void cancel() {
        if (confirmListener != null) {
            confirmListener.onCancel();
        }
        clearDrawing();
        currentActivity.finish();
    }

    @Override
    public boolean isDrawn() {
        if (doodleView != null) {
            return doodleView.drawn;
        }
        return false;
    }

    @Override
    public Bitmap getOrignalSignature() throws Throwable {
        if (doodleView == null) {
            return null;
        }
        return doodleView.exportBitmap(null);
    }

    @Override
    public Bitmap scaleSignature(float scalefactor) throws Throwable {
        if (doodleView == null) {
            return null;
        }
        Bitmap sign = doodleView.exportBitmap(null);

        // These locals shadow the fields: signWidth and singHeight here are the exported bitmap
        // size, while this.signWidth and this.signHeight are the target box.
        float signWidth = sign.getWidth();
        float singHeight = sign.getHeight();

        // 生成一个矩阵
        Matrix matrix = new Matrix();

        // 第一步：判断像素原始高宽比和原图尺寸高宽比
        // 当原始尺寸比的时候，则以高作为基准值进行缩放
        // 当原始图片较瘦的时候，以宽作为基准值进行缩放

        // 如果图片进行缩放
        if (this.signWidth / this.signHeight > signWidth / singHeight) {
            // 基于高作为基准测进行缩放

            // 如果此时缩放图片，高度缩放尺寸比图片高度还要小，则不予处理
            if (singHeight < this.signHeight) {
                // A bitmap already no taller than the target is returned unchanged, so it is never
                // enlarged.
                return sign;
            }

            // Example: a target of 300x100 (ratio 3) and a bitmap of 600x400 (ratio 1.5). The
            // bitmap is relatively taller, so height decides; 400 >= 100, and factor 0.25 gives
            // 150x100, which fits inside 300x100.
            float factor = this.signHeight / singHeight;
            matrix.postScale(factor, factor);
        } else {
            // 基于宽进行缩放
            if (signWidth < this.signWidth) {
                return sign;
            }

            // 对图片进行缩放
            float factor = this.signWidth / signWidth;
            // Example: a bitmap of 900x100 (ratio 9) against a target of 300x100 (ratio 3) takes
            // this branch. Factor 300/900 gives 300x33, matching the target width.
            matrix.postScale(factor, factor);
        }

        // The same factor is applied to both axes, with filtering on, producing a new bitmap.
        sign = Bitmap.createBitmap(sign, 0, 0, sign.getWidth(),
                sign.getHeight(), matrix, true);
        return sign;
    }

    @Override
    public Bitmap superSignScaleSignature(float scalefactor) throws Throwable {
        return null;
    }

    @Override
    public View getDoodleView() {
        return doodleView;
    }
}
