/*
 * Builds and runs a handwriting-signature screen in one of two layouts, chosen by the input type
 * from a SignatureObj at construction (SuperSign by default). The constructor copies pen, size and
 * title settings into a SignDialogAttribute, reads screen metrics through ConfigManager and stores
 * output bounds. showSignatureDialog then builds either the single-canvas normal layout, with an
 * optional camera preview, or the two-pane layout with a thumbnail strip. Touch listeners and page
 * callbacks built here call back into confirm, cancel, clearDrawing or finishWithPoints, which
 * encode the stroke track into the SignatureObj, notify the OnConfirmListener and finish the
 * static Activity given to setActivity.
 */
package cn.org.bjca.anysign.android.api.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.SignThumbAdapter;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.UI.ThumbnailStrip;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISignDialog;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.UI.Interface.mass.MassWordSize;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the single-input API and the dialog, so one instance owns the views, the stroke
 * data and the listener for a whole signing session.
 */
public class SignDialogImpl implements ISingleInputApi, ISignDialog {
	/**
	 * Set to true only after confirm or finishWithPoints has notified the listener and finished
	 * the activity; cancel leaves it false.
	 */
	public boolean confirmed = false;
	private LinearLayout rootLayout;
	private static final int ROW_RULE = 2;
	private Preview preview;
	Context context;
	private ConfigManager cm;
	private MassWordSize massWordDialog;
	private float singleWidth;
	private float singleHeight;
	/**
	 * Shared by every instance because it is static; finishActivity calls finish on it, so
	 * setActivity must run before any confirm or cancel path, or that call throws
	 * NullPointerException.
	 */
	private static Activity activity;
	OnConfirmListener listener;
	private int screenWidth;
	private int screenHeight;
	/**
	 * outW, outH and minIH are filled by adjustViewDip; the track encoders get outW as width and
	 * outH minus minIH as height.
	 */
	private int outW;
	private int outH;
	private int minIH;
	private static final int ALIGN_FLAG = 1;
	private static final int BUTTON_WIDTH_DIP = 164;
	private static final int BUTTON_HEIGHT_DIP = 41;
	private int mButtonWidth;
	private int mButtonHeight;
	private static final float TITLE_SCALE = 1.6f;

	private static final int MIN_SIZE_DIP = 100;
	private static final int TOOL_BAR_ID = 3;

	private static final int DEFAULT_SCALE = 1;

	private static final int FIRST_FACE_PHOTO_INDEX = 1000;
	int superLefX = 0;
	int superRigX = 0;
	SignatureView singleView_left;
	SignatureView singleView_rig;
	/**
	 * Holds a dip value until buildSuperSignView converts it in place to pixels, so it means dip
	 * before that build and pixels after it.
	 */
	private int superSignWidth = MIN_SIZE_DIP;
	private int superSignHeight = MIN_SIZE_DIP;

	/**
	 * Volatile so that a write from one thread is seen by reads on another, such as the camera and
	 * face-detection work started for the normal layout.
	 */
	volatile boolean cameraReady = false;
	volatile boolean cameraEnabledFlag = true;
	/**
	 * Reset to FIRST_FACE_PHOTO_INDEX each time the normal layout opens the camera preview.
	 */
	int facePhotoIndex = FIRST_FACE_PHOTO_INDEX;

	/**
	 * Per-pane stroke text for the two-pane layout; finishWithPoints merges it into strTracks in
	 * list order and then empties it.
	 */
	List<TrackSegment> lstTrackSegment = new ArrayList<TrackSegment>();

	/**
	 * Holds the merged track text that finishWithPoints joins and encodes; that method adds to it
	 * but does not empty it.
	 */
	List<String> strTracks = new ArrayList<String>();

	// SuperSign支持
	SignatureObj sigObj;
	SignThumbAdapter thumbAdapter;

	SignatureView singleView;

	ProgressDialog progressDialog;
	String alertStr;

	Bitmap bitmap;

	/**
	 * 签名书写方式: 单屏签名或双屏签名
	 */
	private SignInputType wrtType = SignInputType.SuperSign;
	ImageButton imgBtnClear;

	Thread thdCamera;
	// 手写识别线程, 拍照序号, 人脸检测结果与旋转角度
	Thread worker;
	int photoIndex;
	int facesFound;
	int rotationAngle;
	// 保存签名结果图片列表
	List<Bitmap> bitmapLists = new ArrayList<Bitmap>();

	private SignDialogAttribute SignDialogAttribute;

	BaseCameraAgent cameraAgent;
	private int halfScreenWidth;

	/**
	 * Both handlers are created with this instance at construction, before any layout exists.
	 */
	Handler superHandler = new ItemUpdateHandler(this);

	Handler normalHandler = new OcrResultHandler(this);

	/**
	 * Everything the layouts need is prepared in init; no view is built until showSignatureDialog.
	 */
	public SignDialogImpl(final Context context, final Object obj) {
		init(context, obj);
	}

	public static void setActivity(Activity activity) {
		SignDialogImpl.activity = activity;
	}

	/**
	 * Pairs a pane's stroke text with an offset; finishWithPoints shifts X by the segment's list
	 * position and does not read this offset.
	 */
	class TrackSegment {
		int offset;
		String text;

		public TrackSegment(int offset, String text) {
			this.offset = offset;
			this.text = text;
		}

		public int getOffset() {
			return offset;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

	}

	/**
	 * Pairs a bitmap with an index number; nothing in this class reads it.
	 */
	class BitmapEntry {
		int index;
		Bitmap bitmap;

		public BitmapEntry(int index, Bitmap bitmap) {
			this.index = index;
			this.bitmap = bitmap;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	/**
	 * Order matters: wrtType is read first, checkNeedReConfig runs before any size lookup,
	 * loadAttributes must fill SignDialogAttribute before its sizes are turned into pixels, and
	 * adjustViewDip runs last to set the screen and output bounds. If obj is neither a
	 * SignatureObj nor a SignAttributes, the attribute keeps its defaults and sigObj stays null.
	 */
	private void init(final Context context, final Object obj) {
		// 获取用户所选择的是哪种签名类型,是单屏签名还是双屏汉字签名
		this.context = context;
		if (obj instanceof SignatureObj)
			this.wrtType = ((SignatureObj) obj).sign_dlg_type;

		cm = ConfigManager.getInstance(context);

		cm.checkNeedReConfig();

		loadAttributes(obj);
		singleWidth = cm.dipToPixel(this.SignDialogAttribute.single_width);
		singleHeight = cm.dipToPixel(this.SignDialogAttribute.single_height);
		mButtonWidth = cm.getFlexablePxSize(BUTTON_WIDTH_DIP);
		mButtonHeight = cm.getFlexablePxSize(BUTTON_HEIGHT_DIP);
		massWordDialog = new MassWordSize(
				this.SignDialogAttribute.mass_word_width,
				this.SignDialogAttribute.mass_word_height,
				this.SignDialogAttribute.mass_words_in_single_line);

		adjustViewDip();

	}

	/**
	 * Only the SignatureObj branch stores sigObj, so camera use and track encoding into Points
	 * happen only for that input type.
	 */
	private void loadAttributes(final Object obj) {
		this.SignDialogAttribute = new SignDialogAttribute();
		if (obj instanceof SignatureObj) {
			sigObj = (SignatureObj) obj;
			this.SignDialogAttribute.antialias = this.sigObj.antialias;
			this.SignDialogAttribute.penColor = this.sigObj.penColor;

			this.SignDialogAttribute.single_height = this.sigObj.single_height;
			this.SignDialogAttribute.single_width = this.sigObj.single_width;

			this.SignDialogAttribute.title = this.sigObj.title;
			this.SignDialogAttribute.titleSpanFromOffset = this.sigObj.titleSpanFromOffset;
			this.SignDialogAttribute.titleSpanToOffset = this.sigObj.titleSpanToOffset;
		} else if (obj instanceof SignAttributes) {
			this.SignDialogAttribute.antialias = ((SignAttributes) obj).antialias;
			this.SignDialogAttribute.penColor = ((SignAttributes) obj).penColor;
			this.SignDialogAttribute.single_height = ((SignAttributes) obj).singleHeight;
			this.SignDialogAttribute.single_width = ((SignAttributes) obj).singleWidth;
			this.SignDialogAttribute.title = ((SignAttributes) obj).title;
			this.SignDialogAttribute.titleSpanFromOffset = ((SignAttributes) obj).titleSpanFromOffset;
			this.SignDialogAttribute.titleSpanToOffset = ((SignAttributes) obj).titleSpanToOffset;
		}
	}

	/**
	 * verify if title span is valid
	 */
	private boolean isTitleSpanValid(final SignDialogAttribute attr) {
		// The span is inclusive at both ends, and the caller passes end plus one as the exclusive
		// end. Example: for the five-character title "Hello", from 1 to 3 is valid and enlarges
		// "ell"; a to-offset of 5 fails. The title must be non-null, which the only caller checks
		// first.
		return attr.titleSpanFromOffset >= 0
				&& attr.titleSpanFromOffset <= attr.titleSpanToOffset
				&& attr.titleSpanToOffset < attr.title.length();
	}

	@SuppressLint("NewApi")
	private void buildSuperSignView() {
		// Turns the dip defaults into pixels in place, so the strip height and clear-button size
		// below are in pixels.
		superSignWidth = cm.getFlexablePxSize(superSignWidth);
		superSignHeight = cm.getFlexablePxSize(superSignHeight);
		rootLayout = new LinearLayout(context);

		LinearLayout.LayoutParams rootPamars = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		rootLayout.setLayoutParams(rootPamars);
		rootLayout.setBackground(cm.getSuperSignBackground());

		// 最上面一层
		RelativeLayout btnArea = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnArea.setLayoutParams(paramBtn);
		btnArea.setGravity(Gravity.TOP);

		Button leftBtn = new Button(context);
		Button rightBtn = new Button(context);
		leftBtn.setBackground(cm.getSuperCancel());
		leftBtn.setGravity(Gravity.LEFT);
		RelativeLayout.LayoutParams paramCancel = new RelativeLayout.LayoutParams(
				80, 80);
		paramCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramCancel.setMargins(30, 30, 0, 0);
		leftBtn.setLayoutParams(paramCancel);
		rightBtn.setBackground(cm.getSuperSave());
		rightBtn.setGravity(Gravity.RIGHT);
		RelativeLayout.LayoutParams paramSave = new RelativeLayout.LayoutParams(
				80, 80);
		paramSave.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramSave.setMargins(0, 30, 30, 0);
		rightBtn.setLayoutParams(paramSave);
		btnArea.addView(leftBtn);
		btnArea.addView(rightBtn);

		// 签名区
		RelativeLayout signArea = new RelativeLayout(context);
		RelativeLayout.LayoutParams mSignParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mSignParams.addRule(RelativeLayout.ALIGN_LEFT);
		mSignParams.setMargins(40, 20, 40, 20);
		signArea.setLayoutParams(mSignParams);
		signArea.setBackground(cm.getSuperSignSignBackground());

		ImageView horizon1 = new ImageView(context);
		horizon1.setBackground(cm.getSuperSignCorHorizon());
		LinearLayout.LayoutParams horizonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		horizon1.setLayoutParams(horizonParams);

		if (buildSignRow() != null) {
			signArea.addView(buildSignRow());
			signArea.addView(horizon1);
		}

		RelativeLayout toolBar = new RelativeLayout(context);
		toolBar.setId(TOOL_BAR_ID);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The anchor id 1 is the one buildSignRow gives its row, so the tool bar sits under the
		// signing panes.
		lp.addRule(RelativeLayout.BELOW, 1);
		toolBar.setLayoutParams(lp);

		ImageView horizon2 = new ImageView(context);
		horizon2.setBackground(cm.getSuperSignCorHorizon());
		LinearLayout.LayoutParams horizonParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		horizon2.setLayoutParams(horizonParams2);

		ImageView sign_tool_pen = new ImageView(context);
		RelativeLayout.LayoutParams mSignToolParams = new RelativeLayout.LayoutParams(
				50, 50);
		mSignToolParams.setMargins(100, 0, 0, 0);
		sign_tool_pen.setImageDrawable(cm.getSuperSignPen());
		// Id 2 is the anchor for the RIGHT_OF rule on the label, which keeps the text just right
		// of the pen icon.
		sign_tool_pen.setId(2);
		sign_tool_pen.setLayoutParams(mSignToolParams);

		TextView txtHandSign = new TextView(context);
		RelativeLayout.LayoutParams mSignSginTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mSignSginTextParams.setMargins(30, 0, 0, 0);
		mSignSginTextParams.addRule(RelativeLayout.RIGHT_OF, 2);
		txtHandSign.setLayoutParams(mSignSginTextParams);
		txtHandSign.setText("手写签名");
		txtHandSign.setTextColor(Color.GRAY);

		toolBar.addView(sign_tool_pen);
		toolBar.addView(txtHandSign);
		toolBar.addView(horizon2);

		signArea.addView(toolBar);

		RelativeLayout streamPreview = new RelativeLayout(context);
		RelativeLayout.LayoutParams streamParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, superSignHeight);
		// Anchors the strip area under the tool bar through TOOL_BAR_ID.
		streamParams.addRule(RelativeLayout.BELOW, TOOL_BAR_ID);
		streamPreview.setLayoutParams(streamParams);

		ThumbnailStrip streamView = new ThumbnailStrip(context, null);
		RelativeLayout.LayoutParams mStreamViewParams = new RelativeLayout.LayoutParams(
				screenWidth - superSignWidth, superSignHeight);

		mStreamViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mStreamViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		streamView.setLayoutParams(mStreamViewParams);

		thumbAdapter = new SignThumbAdapter(context, bitmapLists);
		imgBtnClear = new ImageButton(context);
		RelativeLayout.LayoutParams mImgBtnClearParams = new RelativeLayout.LayoutParams(
				superSignWidth, superSignHeight);
		mImgBtnClearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgBtnClearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgBtnClear.setLayoutParams(mImgBtnClearParams);
		imgBtnClear.setBackground(cm.getSuperSignDeleteSigned());

		streamView.setAdapter(thumbAdapter);

		streamPreview.addView(streamView);
		streamPreview.addView(imgBtnClear);

		signArea.addView(streamPreview);
		rootLayout.addView(btnArea);
		rootLayout.addView(signArea, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		/* 按钮单击监听 */
		PanelTouchListener clickTouch = new PanelTouchListener(this, rightBtn, leftBtn);
		rightBtn.setOnTouchListener(clickTouch);
		leftBtn.setOnTouchListener(clickTouch);
		imgBtnClear.setOnTouchListener(clickTouch);
	}

	/**
	 * Finishes the activity before releasing the canvas; after the release singleView is null, so
	 * isDrawn returns false and clearDrawing does nothing.
	 */
	final void finishActivity() {
		activity.finish();

		releaseSignView();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void buildNormalView() throws Throwable {
		final ConfigManager cm = this.cm;

		SignDialogAttribute attr = this.SignDialogAttribute;
		final Context context = this.context;

		Resources resources = context.getResources();
		// Looks up the system navigation bar height by resource name; if the resource is absent,
		// height stays 0 and no room is reserved.
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		int height = 0;
		if (resourceId > 0) {
			height = resources.getDimensionPixelSize(resourceId);
		}

		int screenWidth = outW;
		// These locals hide the fields of the same names. The canvas is outH minus the navigation
		// bar minus 100 pixels tall; for example, outH 1920 and a 126-pixel bar give 1694.
		int screenHeight = outH - height - 100;
		int paddingBottom = cm.getFitPxSize(20);// 为了界面好看所留出的空间

		// A FrameLayout draws children in the order added, so the camera layer is at the bottom
		// and the button row, added last, is on top of the canvas.
		FrameLayout mainLayout = new FrameLayout(context);
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
				screenWidth, outH - 100);
		mainLayout.setLayoutParams(mainParams);
		mainLayout.setPadding(0, 0, 0, paddingBottom);

		RelativeLayout cameraLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				screenWidth, outH);
		cameraLayout.setLayoutParams(params);

		this.rootLayout = new LinearLayout(context);
		LinearLayout.LayoutParams rootPamars = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.rootLayout.setLayoutParams(rootPamars);
		this.rootLayout.setGravity(Gravity.TOP);
		this.rootLayout.setBackgroundDrawable(cm.getSingleBackground());

		if (attr.title != null) {
			TextView hintTextView = new TextView(context);
			hintTextView.setPadding(cm.getFitPxSize(40), cm.getFitPxSize(20),
					cm.getFitPxSize(40), 0);
			hintTextView.setTextScaleX(1.1f);
			ViewGroup.LayoutParams hintParams = new ViewGroup.LayoutParams(screenWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			hintTextView.setLayoutParams(hintParams);
			hintTextView.setGravity(Gravity.CENTER);
			hintTextView.setTextColor(Color.parseColor("#7b515151"));

			SpannableString sp = new SpannableString(attr.title);
			// An invalid span is skipped rather than applied, so a bad offset shows the title at
			// one size instead of throwing.
			if (isTitleSpanValid(attr)) {
				sp.setSpan(new RelativeSizeSpan(TITLE_SCALE),
						attr.titleSpanFromOffset,
						attr.titleSpanToOffset + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			hintTextView.setText(sp);

			mainLayout.addView(hintTextView);
		}

		// The preview is made only when a SignatureObj asked for the camera; face detection is
		// posted to the preview's queue, so it runs after the view is attached.
		if (isCameraEnabled()) {
			// open preview
			facePhotoIndex = FIRST_FACE_PHOTO_INDEX;
			preview = new Preview(context, 640, 480, true, 100);
			preview.post(new FaceDetectRunnable(this, preview));
			preview.setCameraCallback(new CameraInitCallback(this));

			RelativeLayout.LayoutParams previewPam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// 右下角原点
			previewPam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			previewPam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

			// 按屏幕宽高比计算预览尺寸
			float nRatio = this.screenWidth * 1.0f / this.screenHeight;
			previewPam.width = screenWidth / 4;
			previewPam.height = (int) (previewPam.width / nRatio);
			previewPam.rightMargin = cm.getFitPxSize(40);
			// 留出签名操作区
			previewPam.bottomMargin = cm.getFitPxSize(120);
			preview.setLayoutParams(previewPam);
			cameraLayout.addView(preview);

			if (!isCameraEnabled()) {
				preview.setVisibility(View.INVISIBLE);
			}
			cameraAgent = new DialogCameraAgent(this, preview);
		}

		try {
			this.singleView = new SignatureView(context,
					this.cm, screenWidth, screenHeight, true, DEFAULT_SCALE,
					attr.antialias, false);
		} catch (Throwable e) {
			throw e;
		}
		// Pen colour comes from the loaded attributes, so a SignAttributes input colours strokes
		// the same way as a SignatureObj.
		this.singleView.setPenColor(attr.penColor);

		ImageButton imgBtnOK = new ImageButton(context);
		ImageButton imgBtnClear = new ImageButton(context);
		ImageButton imgBtnCancel = new ImageButton(context);
		// Equal to the navigation bar height when one exists; it becomes bottom padding on the tip
		// text so the text sits above the bar.
		int tabHeight = 0;
		if (resourceId > 0) {
			tabHeight = height;
		}
		TextView tipValue = new TextView(context);
		// OK is pinned bottom-left, clear bottom-centre and cancel bottom-right, each mButtonWidth
		// by mButtonHeight; the tip text is centred at the bottom of a separate layer.
		RelativeLayout.LayoutParams parameterOK = new RelativeLayout.LayoutParams(
				mButtonWidth, mButtonHeight);
		parameterOK.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parameterOK.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		parameterOK.setMargins(cm.getFitPxSize(40), 0, 0, 0);// left top right bottom
		RelativeLayout.LayoutParams parameterClear = new RelativeLayout.LayoutParams(
				mButtonWidth, mButtonHeight);
		parameterClear.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parameterClear.addRule(RelativeLayout.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams parameterCancel = new RelativeLayout.LayoutParams(
				mButtonWidth, mButtonHeight);
		parameterCancel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parameterCancel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		parameterCancel.setMargins(0, 0, cm.getFitPxSize(40), 0);
		imgBtnOK.setLayoutParams(parameterOK);
		imgBtnClear.setLayoutParams(parameterClear);
		imgBtnCancel.setLayoutParams(parameterCancel);
		RelativeLayout.LayoutParams parameterTip = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parameterTip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parameterTip.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tipValue.setLayoutParams(parameterTip);

		RelativeLayout retrieveSignArea = new RelativeLayout(context);
		RelativeLayout.LayoutParams mSignAreaParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		retrieveSignArea.setLayoutParams(mSignAreaParams);
		retrieveSignArea.setGravity(Gravity.BOTTOM);

		retrieveSignArea.addView(tipValue);

		tipValue.setText("请在此处签名,签名仅限用于本次业务");
		tipValue.setTextSize(cm.getFitPxSize(8));
		tipValue.setTextColor(Color.GRAY);

		tipValue.setPadding(0, 0, 0, tabHeight);

		RelativeLayout relButtonArea = new RelativeLayout(context);
		RelativeLayout.LayoutParams mbtnAreaLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relButtonArea.setLayoutParams(mbtnAreaLayoutParams);
		relButtonArea.setGravity(Gravity.BOTTOM);

		relButtonArea.addView(imgBtnOK);
		relButtonArea.addView(imgBtnClear);
		relButtonArea.addView(imgBtnCancel);
		imgBtnOK.setBackground(cm.getOK());
		imgBtnClear.setBackground(cm.getClear());
		imgBtnCancel.setBackground(cm.getCancel());

		// 三个按钮共用一个触摸监听
		SignDialogTouchListener touchListener = new SignDialogTouchListener(this, imgBtnOK, cm, context, imgBtnClear, imgBtnCancel, attr);
		imgBtnOK.setOnTouchListener(touchListener);
		imgBtnClear.setOnTouchListener(touchListener);
		imgBtnCancel.setOnTouchListener(touchListener);

		mainLayout.addView(cameraLayout);
		mainLayout.addView(this.singleView);
		mainLayout.addView(retrieveSignArea);
		mainLayout.addView(relButtonArea);
		this.rootLayout.addView(mainLayout);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private LinearLayout buildSignRow() {
		halfScreenWidth = this.cm.getScreenWidthPixals() / 2;
		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams mRowParams = new LinearLayout.LayoutParams(
				this.cm.getScreenWidthPixals(), halfScreenWidth * 3 / 4);
		row.setLayoutParams(mRowParams);
		// 设值id,其他视图以次id为基准位置
		row.setId(1);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// super left
		ImageView verticalLeft = new ImageView(context);
		verticalLeft.setBackground(cm.getSuperSignCorVertical());
		row.addView(verticalLeft);
		try{
			// Uses wrtType, which holds sigObj.sign_dlg_type when a SignatureObj was given.
			singleView_left = new SignatureView(context, this.cm, halfScreenWidth,
					halfScreenWidth, true, DEFAULT_SCALE, false, false, this.wrtType);

			singleView_left.setBackground(cm.getSuperSignAcrossMiBackground());
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		// Each pane gets its own callback class, which is how stroke data is known to come from
		// the first or second page.
		singleView_left.setCallback(new FirstPageCallback(this));
		row.addView(singleView_left);
		ImageView verticalMid = new ImageView(context);
		verticalMid.setBackground(cm.getSuperSignCorVertical());

		row.addView(verticalMid);

		try{
			singleView_rig = new SignatureView(context, this.cm, halfScreenWidth,
				halfScreenWidth, true, DEFAULT_SCALE, false, false, this.wrtType);
			singleView_rig.setBackground(cm.getSuperSignAcrossMiBackground());
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		singleView_rig.setCallback(new SecondPageCallback(this));

		row.addView(singleView_rig);

		ImageView verticalRig = new ImageView(context);
		verticalRig.setBackground(cm.getSuperSignCorVertical());
		row.addView(verticalRig);
		return row;
	}

	/**
	 * True only when a SignatureObj was given and its openCamera is set; a SignAttributes input
	 * never enables the camera.
	 */
	final boolean isCameraEnabled() {
		return null != sigObj ? sigObj.openCamera : false;
	}

	/**
	 * Ends drawing and scales the signature to fit the MassWordSize box, keeping its aspect ratio
	 * and never enlarging. It returns null if the bitmap cannot be read or is null, and returns
	 * the original unchanged if it is already smaller than the box on the limiting side. Otherwise
	 * it draws into a new bitmap and recycles the source.
	 */
	protected Bitmap getCroppedBitmap() {

		Bitmap bitmap;

		final MassWordSize massWordDialog = this.massWordDialog;
		try {
			bitmap = this.singleView.getSignatureBitmap();
		} catch (Throwable e) {
			return null;
		}
		this.singleView.finishDrawing();

		if (null == bitmap) {
			return null;
		}
		final int mmWidth = massWordDialog.width;
		final int mmHeight = massWordDialog.height;

		final float bitmapWidth = bitmap.getWidth();
		final float bitmapHeight = bitmap.getHeight();
		// 裁剪区域宽高比不小于原图宽高比时,按区域高度缩放,否则按区域宽度缩放
		Bitmap target;
		// A box at least as wide for its height as the bitmap makes height the limit. Example: a
		// 200x100 box (ratio 2) and a 600x600 bitmap (ratio 1) take this branch, and the result is
		// 100x100.
		if ((mmWidth / (float) mmHeight) >= (bitmapWidth / bitmapHeight)) {
			if (bitmapHeight < mmHeight) {
				return bitmap;
			}
			final Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final Rect dstRect = new Rect(0, 0, (int) ((mmHeight / bitmapHeight) * bitmapWidth),
					mmHeight);
			target = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(target);
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			bitmap.recycle();
		} else {
			if (bitmapWidth < mmWidth) {
				return bitmap;
			}
			final Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final Rect dstRect = new Rect(0, 0, mmWidth,
					(int) ((mmWidth / bitmapWidth) * bitmapHeight));
			target = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(target);
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			bitmap.recycle();
		}
		return target;
	}

	/**
	 * Returns a new bitmap rotated about the origin with filtering on; the source bitmap is left
	 * as it is. For 90 or 270 degrees the width and height of the result swap.
	 */
	public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		//Matrix 定义了2D平面变换矩阵  
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);//旋转 
		/**
		 *  Bitmap.createBitmap；创建位图
	        第一个参数 是要创建的源位图
	        第二个参数是开始生成的位图的X坐标
	        第三个参数是开始生成的位图的y坐标
		                      创建的图像的宽度
		                      创建的图像的高度
		 */
		int oldWidth = bitmap.getWidth();  
		int oldHeight = bitmap.getHeight();  
		return Bitmap.createBitmap(bitmap,0,0, oldWidth, oldHeight,matrix,true);  
	}

	@Override
	public void adjustViewDip() {
		final ConfigManager cm = this.cm;

		this.screenWidth = cm.getScreenWidthPixals();
		this.screenHeight = cm.getScreenHeightPixals();
		int outW = this.screenWidth;
		int outH = this.screenHeight;

		// in low resolution or in low density, keep minimum threshold
		int minInsets = cm.getFitPxSize(MIN_SIZE_DIP);
		if (outH < minInsets) {
			outH = minInsets;
		}

		this.outW = outW;
		this.outH = outH;
		this.minIH = minInsets;

	}

	/**
	 * 完成双屏签名: 按从左至右的顺序合并各签名块的轨迹点
	 */
	public void finishWithPoints() {
		if (lstTrackSegment != null) {
			if (lstTrackSegment.size() > 0) {
				// 第 0 块保持不变,其它块的 X 坐标依次叠加偏移量
				for (int i = 0; i < lstTrackSegment.size(); i++) {
					String strTrack = lstTrackSegment.get(i).getText();
					if (i != 0) {
						String Arrys[] = strTrack.split("\n");
						StringBuffer trackBuffer = new StringBuffer();
						for (String itemStr : Arrys) {
							String array[] = itemStr.split(",");
							// 每块都是 0 偏移起始的,除第一块外每块叠加半个屏幕宽度
							int offsetX = Integer.parseInt(array[0])
									+ (halfScreenWidth * i);
							array[0] = offsetX + "";
							trackBuffer.append(
									offsetX + ","
											+ array[1] + ","
											+ array[2] + ","
											+ array[3] + "\n");
						}
						strTracks.add(trackBuffer.toString());
					} else {
						strTracks.add(strTrack);
					}

				}

			}
		}

		lstTrackSegment.clear();

		if (null != this.sigObj) {
			StringBuilder strbuilder = new StringBuilder();
			for (String track : strTracks) {
				strbuilder.append(track);
			}
			// String.split drops trailing empty strings, so the final newline does not add to the
			// line count.
			int lineCount = strbuilder.toString().split("\n").length;
			// A missing Points is created; an existing one is updated in place by
			// setEncodedTrackInfo.
			if (sigObj.Points == null) {
				sigObj.Points = GenUtil.getEncodedTrackInfo(this.sigObj.Signer,
						this.sigObj.penColor, strbuilder.toString(), lineCount, this.outW, this.outH - this.minIH);

			} else {
				GenUtil.setEncodedTrackInfo(this.sigObj.Signer,
						this.sigObj.Points, this.sigObj.penColor,
						strbuilder.toString(), lineCount, this.outW, this.outH
								- this.minIH);
			}
			// The raw joined text is kept as well only when signature recording is enabled.
			if (this.sigObj.enableSignatureRecording) {
				this.sigObj.pointStrackString = strbuilder.toString();

			}
		}

		// The listener is told before the activity finishes, and confirmed is set last.
		if (this.listener != null) {
			this.listener.onConfirm();

		}
		this.finishActivity();
		this.confirmed = true;
	}

	/**
	 * Nulling the field after release makes a repeated call do nothing.
	 */
	public void releaseSignView() {
		if (this.singleView != null) {
			this.singleView.release();
			this.singleView = null;
		}
	}

	@Override
	public void cancel() {
		this.finishActivity();

		if (null != this.listener) {
			this.listener.onCancel();
		}
	}

	@Override
	public void clearDrawing() {
		if (null != this.singleView) {
			this.singleView.clear();
		}
	}

	@Override
	public void confirm() {
		if (null != this.sigObj) {
			if (null != this.sigObj.Points) {
				GenUtil.setEncodedTrackInfo(this.sigObj.Signer, this.sigObj.Points,
						this.sigObj.penColor, this.singleView.getTrackString(),
						this.singleView.getTrackLineCount(), this.outW, this.outH
								- this.minIH);
			} else {
				this.sigObj.Points = GenUtil.getEncodedTrackInfo(
						this.sigObj.Signer, this.sigObj.penColor,
						this.singleView.getTrackString(), this.singleView.getTrackLineCount(),
						this.outW, this.outH - this.minIH);
			}
			if (this.sigObj.enableSignatureRecording) {
				this.sigObj.pointStrackString = this.singleView.getTrackString();

			}
		}

		if (null != this.listener) {
			this.listener.onConfirm();

		}
		this.finishActivity();
		this.confirmed = true;
	}

	/**
	 * 获取当前手机最新横竖屏状态,返回旋转角度减去 90 度
	 */
	public int getRotationDegrees() {
		int degree = 0;
		int rotation = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 0;
			break;
		case Surface.ROTATION_90:
			degree = 90;
			break;
		case Surface.ROTATION_180:
			degree = 180;
			break;
		case Surface.ROTATION_270:
			degree = 270;
			break;
		}

		return degree - 90;

	}

	@Override
	public void destroy() {

	}

	@Override
	public void dismiss() {
		if (null != this.listener) {
			this.listener.onDismiss();
		}
	}

	@Override
	public View getDoodleView() {
		return null;
	}

	@Override
	public View getMySingleView() {
		return this.rootLayout;
	}

	@Override
	public Bitmap getOrignalSignature() throws Throwable {
		return this.singleView.getOriginalBitmap(null);
	}

	@Override
	public boolean isDrawn() {
		return null != this.singleView ? this.singleView.drawn : false;
	}

	@Override
	public Bitmap scaleSignature(float scaleRatio) throws Throwable {

		Bitmap bitmap = this.singleView.getOriginalBitmap(null);

		final float bitmapWidth = bitmap.getWidth();
		final float bitmapHeight = bitmap.getHeight();
		final Matrix matrix = new Matrix();
		final float shrinkAreaWidth = this.singleWidth * scaleRatio;
		final float shrinkAreaHeight = this.singleHeight * scaleRatio;

		float scale;
		if ((shrinkAreaWidth / shrinkAreaHeight) > (bitmapWidth / bitmapHeight)) {
			if (bitmapHeight < shrinkAreaHeight) {
				return bitmap;
			}
			scale = shrinkAreaHeight / bitmapHeight;
		} else {
			if (bitmapWidth < shrinkAreaWidth) {
				return bitmap;
			}
			scale = shrinkAreaWidth / bitmapWidth;
		}
		matrix.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth,
				(int) bitmapHeight, matrix, true);

		return bitmap;
	}

	@Override
	public void setAnimation(int inAnimationId) {

	}

	@Override
	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void showSignatureDialog() throws Throwable {
		if (SignInputType.Normal == this.wrtType) {
			buildNormalView();
		} else if (SignInputType.SuperSign == this.wrtType) {
			buildSuperSignView();
		}
	}

	@Override
	public Bitmap superSignScaleSignature(float scale) throws Throwable {

		// 将横着的图片,放到一张大图上
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		int totalBitmap = bitmapLists.size();

		Bitmap bitmap = Bitmap.createBitmap(bitmapLists.get(0).getWidth()
				* totalBitmap, bitmapLists.get(0).getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cavas = new Canvas(bitmap);
		int left = 0;
		for (int i = 0; i < totalBitmap; i++) {
			cavas.drawBitmap(bitmapLists.get(i), left, 0, paint);
			left += bitmapLists.get(0).getWidth();
		}

		final float bitmapWidth = bitmap.getWidth();
		final float bitmapHeight = bitmap.getHeight();
		final Matrix matrix = new Matrix();
		final float shrinkAreaWidth = this.singleWidth * scale;
		final float shrinkAreaHeight = this.singleHeight * scale;

		float scaleRatio;
		if ((shrinkAreaWidth / shrinkAreaHeight) > (bitmapWidth / bitmapHeight)) {
			if (bitmapHeight < shrinkAreaHeight) {
				return bitmap;
			}
			scaleRatio = shrinkAreaHeight / bitmapHeight;
		} else {
			if (bitmapWidth < shrinkAreaWidth) {
				return bitmap;
			}
			scaleRatio = shrinkAreaWidth / bitmapWidth;
		}
		matrix.postScale(scaleRatio, scaleRatio);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth,
				(int) bitmapHeight, matrix, true);

		return bitmap;
	}

}
