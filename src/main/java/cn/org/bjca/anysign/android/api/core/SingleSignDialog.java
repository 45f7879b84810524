/*
 * Shows a modal dialog with a handwriting canvas and OK/clear/cancel buttons for one signature or
 * seal, optionally with a small camera preview. The constructor reads the dialog attributes from
 * the signature or seal object and sizes the dialog from the screen. showSignatureDialog then
 * builds and shows the view tree. The button touch listener drives confirm, clearDrawing and
 * cancel. Confirm encodes the drawn track through GenUtil into the SignatureObj, notifies the
 * OnConfirmListener and closes the dialog. Closing releases the canvas, so canvas-based methods
 * only work between showing and closing.
 */
package cn.org.bjca.anysign.android.api.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.CanvasPanel;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.UI.Interface.SignApiCallback;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

public class SingleSignDialog implements ISingleInputApi, SignApiCallback {
	private final static float TITLE_SCALE = 1.6f;
	/**
	 * Closes the window and releases the canvas. Afterwards touchView is null, so isDrawn returns
	 * false and clearDrawing does nothing.
	 */
	private void dismissDialog() {
		dialog.dismiss();
		recycleTouchView();
	}
	private Preview preview;
	BaseCameraAgent cameraAgent;
	int facesFound = 0;
	int rotationAngle = 0;
	public boolean confirmed = false;
	/**
	 * These two flags are volatile so that changes made on one thread are seen by the others, such
	 * as the worker thread.
	 */
	volatile boolean previewActive = false;
	volatile boolean running = true;
	/**
	 * Reset to FIRST_PHOTO_INDEX each time a camera-enabled dialog is built.
	 */
	int photoIndex = FIRST_PHOTO_INDEX;
	private static final int PREVIEW_QUALITY = 100;
	String resultString;
	Thread workerThread;
	ProgressDialog progressDialog;
	private int screenWidth;
	private int screenHeight;
	Bitmap bitmap;
	private SignDialogAttribute attribute;
	SignatureObj signatureObj;
	private SignatureSeal sealObj;
	private int animation;
	private int dialogWidth;
	private int dialogHeight;
	private int minHeight;
	private int spacerWidth;
	CanvasPanel touchView;
	private Dialog dialog;
	OnConfirmListener confirmListener;
	Handler handler = new RecognitionHandler(this);
	Context context;
	private int buttonWidth;
	private int buttonHeight;
	private ConfigManager configManager;
	private float signatureWidth;
	private float signatureHeight;

	/**
	 * The order matters. initAttribute must run before the signature size is converted, because it
	 * fills attribute. adjustViewDip then derives the dialog size from the same attribute.
	 */
	public SingleSignDialog(Context context, AnySignMemcache memcache, Object signData,
			ConfigManager configManager, int buttonWidth, int buttonHeight) {
		this.context = context;
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
		this.configManager = configManager;
		configManager.checkNeedReConfig();
		initAttribute(signData);
		signatureWidth = configManager.dipToPixel(attribute.single_width);
		signatureHeight = configManager.dipToPixel(attribute.single_height);
		adjustViewDip();
	}

	// 从签名对象或图章对象中读取对话框属性
	private void initAttribute(Object signData) {
		attribute = new SignDialogAttribute();
		if (signData instanceof SignatureObj) {
			SignatureObj obj = (SignatureObj) signData;
			signatureObj = obj;
			attribute.antialias = obj.antialias;
			attribute.penColor = obj.penColor;
			attribute.single_dialog_height = obj.single_dialog_height;
			attribute.single_dialog_width = obj.single_dialog_width;
			attribute.single_height = obj.single_height;
			attribute.single_width = obj.single_width;
			attribute.title = obj.title;
			attribute.titleSpanFromOffset = obj.titleSpanFromOffset;
			attribute.titleSpanToOffset = obj.titleSpanToOffset;
		} else if (signData instanceof SignatureSeal) {
			SignatureSeal seal = (SignatureSeal) signData;
			sealObj = seal;
			attribute.antialias = seal.antialias;
			attribute.penColor = seal.penColor;
			attribute.single_dialog_height = seal.dialogHeight;
			attribute.single_dialog_width = seal.dialogWidth;
			attribute.single_height = seal.signHeight;
			attribute.single_width = seal.signWidth;
			attribute.title = seal.title;
			attribute.titleSpanFromOffset = seal.titleSpanFromOffset;
			attribute.titleSpanToOffset = seal.titleSpanToOffset;
		}
	}

	@SuppressLint("NewApi")
	private void buildDialog(String data) throws Throwable {
		ConfigManager cfgManager = this.configManager;
		SignDialogAttribute attr = this.attribute;
		int dialogWidth = this.dialogWidth;// 对话框宽高
		int dialogHeight = this.dialogHeight;
		Context context = this.context;// 上下文

		int colWidth = dialogWidth;
		int colHeight = dialogHeight - minHeight;

		int frameColWidth = colWidth;
		int frameColHeight = colHeight;

		FrameLayout layoutBase = new FrameLayout(context);// 布局框基架
		layoutBase.setLayoutParams(new FrameLayout.LayoutParams(frameColWidth,
				frameColHeight));

		RelativeLayout layoutBaseInBase = new RelativeLayout(context);// 布局框基架内层
		layoutBaseInBase.setLayoutParams(new FrameLayout.LayoutParams(
				frameColWidth, frameColHeight));


		LinearLayout layoutBig = new LinearLayout(context);// 布局框
		layoutBig.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutBig.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutBig.setOrientation(LinearLayout.VERTICAL);
		layoutBig.setBackgroundDrawable(cfgManager.getSingleBackground());

		if (isCameraEnabled()) {
			photoIndex = FIRST_PHOTO_INDEX;
			// The preview is placed bottom-right at a quarter of the column width, with the
			// screen's aspect ratio. For example, a column 800 wide on a 1080×1920 screen gives
			// 200 × (200 / 0.5625) = 355.
			preview = new Preview(context,640,480,true,PREVIEW_QUALITY);
			preview.post(new FaceDetectionEnabler(this, preview));
			preview.setCameraCallback(new CameraInitListener(SingleSignDialog.this));

			RelativeLayout.LayoutParams lpCamPr = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpCamPr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			lpCamPr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			float wdh2hgt = 1.0f * screenWidth / screenHeight;
			lpCamPr.width = colWidth/4;
			lpCamPr.height = (int) (lpCamPr.width / wdh2hgt);
			lpCamPr.bottomMargin = lpCamPr.rightMargin = cfgManager
					.getFitPxSize(5);
			preview.setLayoutParams(lpCamPr);

			layoutBaseInBase.addView(preview);
			if (!isCameraEnabled()) {
				preview.setVisibility(View.INVISIBLE);
			}
			cameraAgent = new InnerCameraAgent(this,preview);
		}

		RelativeLayout layoutBaseInBaseRL;
		try {
			// 初始化课手写屏
			int space = (minHeight - buttonHeight) / 2;
			touchView = new CanvasPanel(context, cfgManager, colWidth,
					colHeight - space, true, 1,
					attr.antialias, false);
			touchView.setBackground(cfgManager.getTouchFrameBackground());
			RelativeLayout.LayoutParams lptouch = new RelativeLayout.LayoutParams(
					colWidth, colHeight);
			lptouch.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lptouch.addRule(RelativeLayout.CENTER_HORIZONTAL);
			touchView.setLayoutParams(lptouch);
			layoutBaseInBaseRL = new RelativeLayout(context);
			layoutBaseInBase.setLayoutParams(new FrameLayout.LayoutParams(
					frameColWidth, frameColHeight));
			layoutBaseInBaseRL.addView(touchView);
		} catch (Throwable t) {
			throw t;
		}
		touchView.setPenColor(attr.penColor);

		TableLayout bottom = new TableLayout(context);// 按钮布局
		bottom.setLayoutParams(new TableLayout.LayoutParams(dialogWidth,
				minHeight));
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setGravity(Gravity.CENTER);
		bottom.setBackgroundColor(Color.TRANSPARENT);// 设置透明

		// 三个按钮
		ImageButton okButton = new ImageButton(context);
		ImageButton clearButton = new ImageButton(context);
		ImageButton cancelButton = new ImageButton(context);

		LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);
		okButton.setLayoutParams(lpBtn);
		clearButton.setLayoutParams(lpBtn);
		cancelButton.setLayoutParams(lpBtn);

		LinearLayout row = new LinearLayout(context);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));// 布局
		row.setGravity(Gravity.CENTER);

		LinearLayout space1 = new LinearLayout(context);
		LinearLayout space2 = new LinearLayout(context);
		int widthSpace = spacerWidth;
		int widthButtons = widthSpace * 2 + buttonWidth * 3;
		// If three buttons and two spacers do not fit, the spacer is shrunk to share the remaining
		// width. For example, dialog 600, buttons 150, spacer 100 gives 650 > 600, so the spacer
		// becomes (600 − 450) / 2 = 75. The field keeps the new value.
		if (widthButtons > dialogWidth) {
			spacerWidth = (dialogWidth - buttonWidth * 3) >> 1;
		}
		LinearLayout.LayoutParams lpSpace = new LinearLayout.LayoutParams(
				spacerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		space1.setLayoutParams(lpSpace);
		space2.setLayoutParams(lpSpace);
		// 布局视图

		row.addView(okButton);
		row.addView(space1);
		row.addView(clearButton);
		row.addView(space2);
		row.addView(cancelButton);
		bottom.addView(row);

		// 三个按钮的资源
		okButton.setBackgroundDrawable(cfgManager.getOK());
		clearButton.setBackgroundDrawable(cfgManager.getClear());
		cancelButton.setBackgroundDrawable(cfgManager.getCancel());
		// 三个按钮的监听
		SingleSignDialogTouchListener buttonTouchListener = new SingleSignDialogTouchListener(
				this, okButton, cfgManager, context, clearButton, cancelButton,
				attr);
		okButton.setOnTouchListener(buttonTouchListener);
		clearButton.setOnTouchListener(buttonTouchListener);
		cancelButton.setOnTouchListener(buttonTouchListener);

		// Children of a FrameLayout are drawn in the order they are added. The canvas layer
		// therefore lies above the camera layer, and the title, added last, lies above both.
		layoutBase.addView(layoutBaseInBase);
		layoutBase.addView(layoutBaseInBaseRL);

		// TitleBar
		if (attr.title != null) {
			TextView title = new TextView(context);
			title.setPadding(cfgManager.getFitPxSize(40),
					cfgManager.getFitPxSize(20), cfgManager.getFitPxSize(40), 0);
			title.setTextScaleX(1.1f);
			title.setLayoutParams(new ViewGroup.LayoutParams(dialogWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.parseColor("#7b515151"));
			SpannableString ss = new SpannableString(attr.title);
			if (hasValidTitleSpan(attr)) {
				RelativeSizeSpan rsp = new RelativeSizeSpan(TITLE_SCALE);
				// The stored end offset is inclusive, while setSpan's end is exclusive, hence the
				// +1. For example, from 2 to 4 enlarges characters 2, 3 and 4 by TITLE_SCALE.
				ss.setSpan(rsp, attr.titleSpanFromOffset,
						attr.titleSpanToOffset + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			title.setText(ss);
			layoutBase.addView(title);
		}
		layoutBig.addView(layoutBase);// 层次

		layoutBig.addView(bottom);

		// A zero animation means no custom theme, and the default Dialog constructor is used.
		if (animation != 0) {
			dialog = new Dialog(context, animation);
		} else {
			dialog = new Dialog(context);
		}
		dialog.setOnDismissListener(new DialogDismissListener(this));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches cannot close the dialog, so it ends only through the
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.onWindowAttributesChanged(dialog.getWindow().getAttributes());
		// The content view is set on the window after show().
		dialog.show();
		dialog.getWindow().setContentView(layoutBig);

	}

	/**
	 * The span is applied only when 0 ≤ from ≤ to < title length. An out-of-range span leaves the
	 * title at normal size instead of failing in setSpan.
	 */
	private boolean hasValidTitleSpan(SignDialogAttribute attr) {
		return attr.titleSpanFromOffset >= 0
				&& attr.titleSpanFromOffset <= attr.titleSpanToOffset
				&& attr.titleSpanToOffset < attr.title.length();
	}

	final boolean isCameraEnabled() {
		// Only a SignatureObj with openCamera set enables the camera. A seal dialog never shows
		// one.
		return signatureObj != null && signatureObj.openCamera;
	}

	public Bitmap rotateBitmap(int oritention, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(oritention);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	public void recycleTouchView() {
		if (touchView != null) {
			touchView.release();
			touchView = null;
		}

	}

	@Override
	public void adjustViewDip() {
		ConfigManager cfg = this.configManager;
		screenWidth = cfg.getScreenWidthPixals();
		screenHeight = cfg.getScreenHeightPixals();
		int statusHeight = cfg.getSystemBarHeight();

		// 得到UI宽高等
		int uiWidthPx = cfg.dipToPixel(attribute.single_dialog_width);
		int uiHeightPx = cfg.dipToPixel(attribute.single_dialog_height);
		int winWidth = Math.min(screenWidth, uiWidthPx);
		int winHeight = screenHeight;
		winHeight -= statusHeight;
		winHeight = Math.min(winHeight, uiHeightPx);
		int wh = cfg.getFitPxSize(100);
		winHeight = Math.max(winHeight, wh);

		// 重置UI宽高
		dialogWidth = winWidth;
		dialogHeight = winHeight;
		minHeight = wh;
		spacerWidth = cfg.getFitPxSize(50);
	}

	/**
	 * Maps the display rotation to degrees and subtracts 90. For example, ROTATION_0 gives −90 and
	 * ROTATION_90 gives 0.
	 */
	public int getRotationOffset() {
		WindowManager windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		int degrees = 0;
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			degrees = 0;
			break; // Natural
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		degrees -= 90;
		return degrees;

	}

	@Override
	public void cancel() {
		dismissDialog();
		if (confirmListener != null) {
			this.confirmListener.onCancel();
		}
	}

	@Override
	public void clearDrawing() {
		if (touchView != null) {
			touchView.clear();
		}
	}

	@Override
	public void confirm() {
		if (null != signatureObj) {
			// A new PlainData is built the first time. Later confirms overwrite the existing one
			// in place.
			if (signatureObj.Points == null) {
				signatureObj.Points = GenUtil.getEncodedTrackInfo(
						signatureObj.Signer, signatureObj.penColor,
						touchView.getTrackPoints(), touchView.getTrackCount(), dialogWidth,
						dialogHeight - minHeight);
			} else {
				GenUtil.setEncodedTrackInfo(signatureObj.Signer,
						signatureObj.Points, signatureObj.penColor,
						touchView.getTrackPoints(), touchView.getTrackCount(), dialogWidth,
						dialogHeight - minHeight);
			}

			if (signatureObj.enableSignatureRecording) {
				signatureObj.pointStrackString = touchView.getTrackPoints();
			}
		}
		if (confirmListener != null) {
			// onConfirm runs while the dialog and canvas are still alive, so the listener can
			// still fetch the bitmap through getOrignalSignature or scaleSignature.
			this.confirmListener.onConfirm();
		}
		dismissDialog();
		confirmed = true;
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void dismiss() {
		if (confirmListener != null) {
			confirmListener.onDismiss();
		}
	}

	@Override
	public View getDoodleView() {
		// 空白函数，作为静态签名接口视图
		return null;
	}

	@Override
	public View getMySingleView() {
		return null;
	}

	@Override
	public Bitmap getOrignalSignature() throws Throwable {
		Bitmap bitmap = null;
		try {
			bitmap = touchView.getSignatureBitmap(null);
		} catch (Throwable t) {
			throw t;
		}

		return bitmap;
	}

	@Override
	public boolean isDrawn() {
		if (touchView != null) {
			return touchView.drawn;
		} else {
			return false;
		}

	}

	@Override
	public Bitmap scaleSignature(float factor) throws Throwable {
		Bitmap bmp;
		try {
			bmp = touchView.getSignatureBitmap(null);
		} catch (Throwable t) {
			throw t;
		}
		// 手写屏宽高
		float bp_padding_width = bmp.getWidth();
		float bp_padding_height = bmp.getHeight();
		// 初始化
		Matrix matrix = new Matrix();
		// 目标区域宽高
		float widthRatio = signatureWidth * factor;
		float heightRatio = signatureHeight * factor;

		// 缩放策略
		if (widthRatio / heightRatio > bp_padding_width / bp_padding_height) {
			if (bp_padding_height < heightRatio)
				return bmp;
			else {
				float scale = heightRatio / bp_padding_height;
				matrix.postScale(scale, scale);
			}
		} else {
			// Otherwise width is the limit, and a bitmap narrower than the target width is
			// returned as is.
			if (bp_padding_width < widthRatio)
				return bmp;
			else {
				float scale = widthRatio / bp_padding_width;
				matrix.postScale(scale, scale);
			}

		}

		// 创建输出bitmap
		bmp = Bitmap.createBitmap(bmp, 0, 0, (int) bp_padding_width,
				(int) bp_padding_height, matrix, true);
		return bmp;
	}

	@Override
	public void setAnimation(int animation) {
		this.animation = animation;
	}

	@Override
	public void setOnConfirmListener(OnConfirmListener listener) {
		confirmListener = listener;
	}

	@Override
	public void showSignatureDialog() throws Throwable {
		buildDialog(null);
	}

	@Override
	public Bitmap superSignScaleSignature(float factor) throws Throwable {
		return null;
	}

	private static final int FIRST_PHOTO_INDEX = 1000;
}
