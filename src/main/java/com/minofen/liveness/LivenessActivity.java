/*
 * Runs a camera-based liveness check and returns its outcome in the LivenessBean passed in as the
 * "key_bean" extra. onCreate builds the views and detector and starts a credential check; its
 * answer in onGetCheckResult either reveals the screen or ends the check. onResume opens the
 * camera, onSurfaceTextureAvailable starts the preview, and onPreviewFrame feeds each frame to the
 * detector. In onFrameDetected, a clean face check starts the action sequence once, and each
 * onDetectionSuccess advances completedActions until the last action, when the face images are
 * encoded off the UI thread. Outcomes funnel into handleResult, and onPause finishes the activity
 * as well.
 */
package com.minofen.liveness;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.minofen.check.net.CheckCallback;
import com.minofen.check.CheckStarter;
import com.minofen.liveness.model.LivenessBean;
import com.minofen.liveness.util.ActionSession;
import com.minofen.liveness.util.ActivityInitializer;
import com.minofen.liveness.util.CameraController;
import com.minofen.liveness.util.EnvironmentChecker;
import com.minofen.liveness.util.FaceInfoChecker;
import com.minofen.liveness.util.FrameOverlay;
import com.minofen.liveness.util.ImageEncoder;
import com.minofen.liveness.util.ResourceHelper;
import com.minofen.liveness.util.ResultBuilder;
import com.minofen.liveness.util.SoundPlayer;

import java.util.List;

public class LivenessActivity extends Activity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener,
        Detector.a, CheckCallback {

    private TextureView textureView;
    private FaceMask faceMask;
    private ProgressBar progressBar;
    private LinearLayout tipsHead;
    private Handler handler;
    private SoundPlayer soundPlayer;
    private Detector detector;
    private CameraController cameraController;
    private TextView promptText;
    private ResultBuilder resultBuilder;
    private ActionSession actionSession;
    private FrameOverlay frameOverlay;
    /**
     * Comes in and goes back out as the "key_bean" extra. Every outcome writes resultCode and
     * resultMessage here before handleResult runs.
     */
    private LivenessBean livenessBean;
    private FaceInfoChecker faceInfoChecker;
    private EnvironmentChecker environmentChecker;
    /**
     * Guards playTransition so that the per-frame no-error path starts the actions only once.
     * onResume clears it.
     */
    private boolean animating;
    private RelativeLayout rootLayout;
    ProgressDialog progressDialog;

    /**
     * Posted by playTransition to the main-thread handler. It resets detection, then shows and
     * voices the first action.
     */
    private Runnable startFirstAction = new Runnable() {
        @Override
        public void run() {
            startActionDetection();
            if (actionSession.actions != null) {
                changeType(actionSession.actions.get(0), 10);
            }
        }
    };
    /**
     * Number of actions passed so far, which is also the index of the action now expected.
     */
    private int completedActions = 0;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed. openCameraPreview does
     * nothing while it is false.
     */
    private boolean surfaceReady = false;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /**
     * Counts error frames in update; prompts only appear once it passes 10.
     */
    private int promptCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, views, strings, animations and sounds are all looked up by resource name at
        // runtime. Those names must exist in the app's resources, or getIdentifier yields 0.
        setContentView(getResources().getIdentifier("liveness_layout", "layout", getPackageName()));
        initViews();
        initDetector();
        // The key id, secret and group id go to CheckStarter. Its answer arrives in
        // onGetCheckResult and decides whether the screen is revealed.
        CheckStarter.start(this, com.minofen.liveness.util.LivenessConfig.getKeyId(), com.minofen.liveness.util.LivenessConfig.getKeySecret(),
                com.minofen.liveness.util.LivenessConfig.getGroupId(), this);
    }

    private void initViews() {
        // The loading dialog is shown first and stays until onGetCheckResult reports SUCCESS or
        // the activity ends.
        showLoadingDialog();
        livenessBean = getIntent().getParcelableExtra("key_bean");
        environmentChecker = new EnvironmentChecker(this);
        ActivityInitializer.initialize(this);
        handler = new Handler();
        soundPlayer = new SoundPlayer(this);
        resultBuilder = new ResultBuilder();
        frameOverlay = new FrameOverlay(this);

        rootLayout = findViewById(getResources().getIdentifier("liveness_layout_rootRel", "id", getPackageName()));

        actionSession = new ActionSession(this, rootLayout, livenessBean);
        faceMask = findViewById(getResources().getIdentifier("liveness_layout_facemask",
                "id",
                getPackageName()));
        cameraController = new CameraController();
        promptText = findViewById(getResources()
                .getIdentifier("liveness_layout_promptText",
                        "id",
                        getPackageName()));
        textureView = findViewById(getResources()
                .getIdentifier("liveness_layout_textureview",
                        "id",
                        getPackageName()));
        textureView.setSurfaceTextureListener(this);

        progressBar = findViewById(getResources()
                .getIdentifier("liveness_layout_progressbar", "id",
                        getPackageName()));
        progressBar.setVisibility(View.INVISIBLE);

        tipsHead = findViewById(getResources()
                .getIdentifier("liveness_layout_bottom_tips_head", "id",
                        getPackageName()));
        tipsHead.setVisibility(View.VISIBLE);

        // Runs after every view is bound. actionSession.prepare follows on a worker thread once
        // the detector has initialised.
        actionSession.setup();
    }

    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so tapping outside or pressing back doesn't close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        int resId = getResources().getIdentifier("dialog_layout", "layout", getPackageName());
        // The custom layout is set after show and replaces the default dialog content.
        progressDialog.setContentView(resId);
    }

    private void initDetector() {
        // The cast binds before the multiply, so the timeout is truncated to whole seconds and
        // then turned into milliseconds. If timeoutSeconds were 2.5, this would give 2000.
        com.megvii.livenessdetection.a_2 config = new com.megvii.livenessdetection.a_2.a()
                .a((int) livenessBean.timeoutSeconds * 1000)
                .a();
        detector = new Detector(config);
        // Initialised with the license path from ResourceHelper. A false result ends the check
        // with INIT_ERROR.
        boolean result = detector.a(LivenessActivity.this, ResourceHelper.getLicensePath(this), "");

        if (!result) {
            livenessBean.resultCode = ResultCode.INIT_ERROR;
            int resId = getResources().getIdentifier("result_msg_init_error", "string", getPackageName());
            livenessBean.resultMessage = getString(resId);
            handleResult();
        } else {
            // On success, the action session is prepared on a separate thread while the rest of
            // onCreate carries on.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    actionSession.prepare();
                }
            });
            thread.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any nonzero flagOne or flagTwo reports PARAM_ILLEGAL through handleResult.
        if (livenessBean.flagOne != 0 || livenessBean.flagTwo != 0) {
            livenessBean.resultCode = ResultCode.PARAM_ILLEGAL;
            int resId = getResources().getIdentifier("result_msg_param_illegal", "string", getPackageName());
            livenessBean.resultMessage = getString(resId);
            handleResult();
        }

        // Cleared on every resume so that a clean frame can start the actions.
        animating = false;
        camera = cameraController.openCamera(LivenessActivity.this);
        if (camera != null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // The info for camera id 1 decides mirroring: the mask is mirrored only when that
            // camera faces front (facing 1 is CAMERA_FACING_FRONT).
            Camera.getCameraInfo(1, cameraInfo);
            faceMask.setMirrored(cameraInfo.facing == 1);
            // The preview and the mask get the same layout params, so the mask's fractional face
            // rect lands over the same area as the picture. previewHeight is kept for the face
            // crop at the end.
            RelativeLayout.LayoutParams layoutParams = cameraController.getPreviewLayoutParams();
            textureView.setLayoutParams(layoutParams);
            previewWidth = layoutParams.width;
            previewHeight = layoutParams.height;
            faceMask.setLayoutParams(layoutParams);
            float roiRatio = 0.5f;
            faceInfoChecker = new FaceInfoChecker(roiRatio, roiRatio);
            actionSession.currentIndex = -1;
        } else {
            // If no camera opens, the check ends with INIT_ERROR and the camera-start message.
            livenessBean.resultCode = ResultCode.INIT_ERROR;
            int resId = getResources().getIdentifier("result_msg_param_start_camera_error", "string", getPackageName());
            livenessBean.resultMessage = getString(resId);
            handleResult();
        }
    }

    private void playTransition() {
        // update calls this on every clean frame, but only the first call after onResume gets past
        // this check.
        if (animating) {
            return;
        }
        animating = true;

        Animation rightin = AnimationUtils.loadAnimation(this,
                getResources().getIdentifier("liveness_rightin", "anim", getPackageName()));
        Animation leftout = AnimationUtils.loadAnimation(this,
                getResources().getIdentifier("liveness_leftout", "anim", getPackageName()
                ));
        // The head tips slide out while the first action view slides in.
        tipsHead.startAnimation(leftout);
        actionSession.actionViews[0].setVisibility(View.VISIBLE);
        actionSession.actionViews[0].startAnimation(rightin);
        leftout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Queues startFirstAction on the main-thread handler created in initViews. onPause removes
        // it if it is still pending.
        handler.post(startFirstAction);
    }

    private void startActionDetection() {
        // Without an open camera, this returns before resetting anything.
        if (cameraController.camera == null) {
            return;
        }

        progressBar.setVisibility(View.INVISIBLE);

        // Resets the session and sets completedActions to 0, then hands the first action to the
        // detector, so the count and the detector start together.
        actionSession.reset();
        completedActions = 0;
        detector.b();
        detector.a(actionSession.actions.get(0));
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Reads the preview size on every frame and passes 360 minus the display rotation, e.g.
        // 270 for a display rotation of 90.
        Camera.Size size = camera.getParameters().getPreviewSize();
        detector.a(data,
                size.width, size.height,
                360 - cameraController.getDisplayRotation(LivenessActivity.this));
    }

    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame d) {
        soundPlayer.stop();
        completedActions++;
        // Clears the outline between actions.
        faceMask.setDetectionFrame(null);

        if (completedActions >= actionSession.actions.size()) {
            progressBar.setVisibility(View.VISIBLE);

            // Encoding runs on a worker thread while the progress bar shows. handleResult is sent
            // back to the UI thread because it finishes the activity.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both images come from the first frame in the detector's list. The face crop
                    // goes with its rect into faceRect and faceImage, and the second image goes
                    // with its rect into videoRect and videoData.
                    DetectionFrame detectionFrame = detector.c().get(0);
                    Rect faceRect = new Rect();
                    byte[] faceData = detectionFrame.a(faceRect,
                            false,
                            75,
                            (int) (previewHeight * 150 / (detectionFrame.a().b.height() * previewHeight)),
                            false, false,
                            0);
                    livenessBean.faceRect = faceRect;
                    livenessBean.faceImage = ImageEncoder.encode(faceData);

                    Rect imageRect = new Rect();
                    byte[] imageData = detectionFrame.a(imageRect,
                            true,
                            75,
                            300,
                            false,
                            false,
                            0);
                    livenessBean.videoRect = imageRect;
                    livenessBean.videoData = ImageEncoder.encode(imageData);

                    livenessBean.resultCode = ResultCode.SUCCESS;
                    int resId = getResources().getIdentifier("result_msg_success", "string", getPackageName());
                    livenessBean.resultMessage = getString(resId);

                    LivenessActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResult();
                        }
                    });
                }
            });

            thread.start();
        } else {
            // Not the last action yet, so the action at the new index is shown and voiced.
            changeType(actionSession.actions.get(completedActions), 10);
        }

        return completedActions >= actionSession.actions.size() ? Detector.DetectionType.DONE :
                actionSession.actions.get(completedActions);
    }


    @Override
    public void onDetectionFailed(Detector.DetectionFailedType detectionFailedType) {

        // ACTION_FAILED is the default; only TIMEOUT yields a different code.
        livenessBean.resultCode = ResultCode.ACTION_FAILED;
        int actionNotMatchId = getResources().getIdentifier("result_msg_action_not_match", "string", getPackageName
                ());
        int actionTimeoutId = getResources().getIdentifier("result_msg_action_over_time", "string",
                getPackageName());

        // ACTIONBLEND and NOTVIDEO share the action-not-match message, and the two not-continuous
        // types share one message. Any unlisted type gets the generic failure message.
        switch (detectionFailedType) {
            case ACTIONBLEND:
                livenessBean.resultCode = ResultCode.ACTION_FAILED;
                livenessBean.resultMessage = getString(actionNotMatchId);
                break;
            case FACELOSTNOTCONTINUOUS:
            case FACENOTCONTINUOUS: {
                livenessBean.resultCode = ResultCode.ACTION_FAILED;
                int resId = getResources().getIdentifier("result_msg_face_no_continus", "string", getPackageName());
                livenessBean.resultMessage = getString(resId);
            }
            break;
            case NOTVIDEO: {
                livenessBean.resultCode = ResultCode.ACTION_FAILED;
                livenessBean.resultMessage = getString(actionNotMatchId);
            }
            break;
            case TIMEOUT: {
                livenessBean.resultCode = ResultCode.TIMEOUT;
                livenessBean.resultMessage = getString(actionTimeoutId);
            }
            break;

            case TOOMANYFACELOST: {
                livenessBean.resultCode = ResultCode.ACTION_FAILED;
                int resId = getResources().getIdentifier("result_msg_face_lost_too_many", "string", getPackageName());
                livenessBean.resultMessage = getString(resId);
            }
            break;
            default: {
                livenessBean.resultCode = ResultCode.ACTION_FAILED;
                int resId = getResources().getIdentifier("result_msg_failure", "string", getPackageName());
                livenessBean.resultMessage = getString(resId);
            }
        }

        handleResult();
    }

    @Override
    public void onFrameDetected(long l, DetectionFrame detectionFrame) {

        // When the environment check fails, the face checks and the mask are skipped and only the
        // hold-upright prompt shows.
        boolean checkResult = environmentChecker.isEnvironmentOk();
        if (checkResult) {
            // The errors either set the prompt or start the actions, a positive l is forwarded to
            // the session, and the mask then draws this frame.
            List<FaceInfoChecker.ErrorType> errorCodes = faceInfoChecker.check(detectionFrame);
            update(errorCodes);
            handleNotPass(l);
            faceMask.setDetectionFrame(detectionFrame);
        } else {
            promptText.setText("请竖直握紧手机");
        }

    }

    /**
     * The first action plays only its own sound. Later actions play the well-done sound and then
     * the action's sound.
     */
    public void changeType(final Detector.DetectionType type, long time) {

        actionSession.showAction(type, time);
        faceMask.setDetectionFrame(null);
        if (completedActions == 0) {
            soundPlayer.play(soundPlayer.getActionSoundRes(type));
        } else {
            int resourceId = getResources().getIdentifier("meglive_well_done", "raw",
                    getPackageName());
            soundPlayer.play(resourceId);
            soundPlayer.playAction(type);
        }
    }

    public void handleNotPass(final long tip) {
        // Only positive values are forwarded, and they run on the main-thread handler, so the
        // session's UI work happens there.
        if (tip > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    actionSession.onFaceNotPass(tip);
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // surfaceReady must be set before openCameraPreview, which returns early without it. This
        // activity is then registered with the detector and as the preview callback, so frames
        // start reaching onPreviewFrame.
        surfaceReady = true;
        openCameraPreview();
        detector.a(LivenessActivity.this);
        cameraController.setPreviewCallback(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceReady = false;
        // Returning false leaves releasing the SurfaceTexture to the app rather than to
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void openCameraPreview() {
        if (!surfaceReady) {
            return;
        }
        cameraController.startPreview(textureView.getSurfaceTexture());
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Drops pending posts such as startFirstAction, releases the camera and sound, and
        // finishes without calling handleResult. Leaving the screen therefore ends the check, and
        // unless a result was set earlier, the caller gets RESULT_CANCELED.
        handler.removeCallbacksAndMessages(null);
        cameraController.closeCamera();
        camera = null;
        soundPlayer.release();
        progressDialog.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The detector and helpers are released here, after onPause has already closed the camera.
        if (detector != null) {
            detector.a();
        }
        frameOverlay.release();
        actionSession.release();
        environmentChecker.release();
    }

    public void update(List<FaceInfoChecker.ErrorType> errorTypeList) {
        // A null list means the face passed every check and starts the actions through
        // playTransition. Otherwise, only the first error chooses the prompt.
        if (errorTypeList == null) {  // no error
            playTransition();
        } else {
            String promptTextStr = "";
            FaceInfoChecker.ErrorType errorType = errorTypeList.get(0);
            // The first three errors share a "show your face" prompt. The others ask for more or
            // less light, moving closer or further away, avoiding side and back light, or keeping
            // the face inside the frame.
            if (errorType == FaceInfoChecker.ErrorType.FACE_NOT_FOUND) {
                promptTextStr = "请让我看到您的正脸";
            } else if (errorType == FaceInfoChecker.ErrorType.FACE_POS_DEVIATED) {
                promptTextStr = "请让我看到您的正脸";
            } else if (errorType == FaceInfoChecker.ErrorType.FACE_NOINTEGRITY) {
                promptTextStr = "请让我看到您的正脸";
            } else if (errorType == FaceInfoChecker.ErrorType.FACE_TOO_DARK) {
                promptTextStr = "请让光线再亮点";
            } else if (errorType == FaceInfoChecker.ErrorType.FACE_TOO_BRIGHT) {
                promptTextStr = "请让光线再暗点";
            } else if (errorType == FaceInfoChecker.ErrorType.FACE_TOO_SMALL) {
                promptTextStr = "请再靠近一些";
            } else if (errorType == FaceInfoChecker.ErrorType.FACE_TOO_LARGE) {
                promptTextStr = "请再离远一些";
            } else if (errorType == FaceInfoChecker.ErrorType.FACE_TOO_BLURRY) {
                promptTextStr = "请避免侧光和背光";
            } else if (errorType == FaceInfoChecker.ErrorType.FACE_NONINTEGRITY) {
                promptTextStr = "请保持脸在人脸框中";
            }

            // promptCount only grows, so the first 10 error frames show nothing and every error
            // frame from the 11th on updates the text. An unlisted error writes an empty prompt.
            promptCount++;

            if (promptCount > 10) {
                promptText.setText(promptTextStr);
            }
        }
    }

    public void handleResult() {
        // Every outcome, success or failure, returns RESULT_OK (-1) with the bean, so callers must
        // read resultCode. The first outcome ends the check; later ones (the camera, the token
        // check) leave it as it is.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_bean", livenessBean);
        setResult(RESULT_OK, intent);
        progressDialog.dismiss();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the check with USER_CANCEL and skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            livenessBean.resultCode = ResultCode.USER_CANCEL;
            int resId = getResources().getIdentifier("liveness_detection_failed_user_cancel",
                    "string", getPackageName());
            livenessBean.resultMessage = getString(resId);
            handleResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onGetCheckResult(final String code, final String msg) {
        // Handled on the UI thread because it touches views. Codes are compared with the decimal
        // text of each ResultCode. SUCCESS reveals rootLayout and dismisses the dialog, and the
        // four failure codes end the check with the server's message. Any other code does nothing
        // and leaves the dialog up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (String.valueOf(ResultCode.SUCCESS).equals(code)) {
                    rootLayout.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                } else if (String.valueOf(ResultCode.DENIED).equals(code)) {
                    livenessBean.resultMessage = msg;
                    livenessBean.resultCode = ResultCode.DENIED;
                    handleResult();
                } else if (String.valueOf(ResultCode.INTERNAL_ERROR).equals(code)) {
                    livenessBean.resultMessage = msg;
                    livenessBean.resultCode = ResultCode.INTERNAL_ERROR;
                    handleResult();
                } else if (String.valueOf(ResultCode.CHECK_FAILED).equals(code)) {
                    livenessBean.resultMessage = msg;
                    livenessBean.resultCode = ResultCode.CHECK_FAILED;
                    handleResult();
                } else if (String.valueOf(ResultCode.NETWORK_ERROR).equals(code)) {
                    livenessBean.resultMessage = msg;
                    livenessBean.resultCode = ResultCode.NETWORK_ERROR;
                    handleResult();
                }
            }
        });
    }
}
