/*
 * Lets the user capture the front and back of an identity card, runs OCR on each image and turns
 * the combined result into a CustomerInfo returned to the caller. Tapping a side stores which side
 * is active in requestCode and opens an in-app image picker. The chosen file is compressed and
 * sent to recognizeIdCard on a worker thread; on OCR success it is uploaded, its URL stored, and a
 * REFRESH message posted to RefreshHandler, which copies that side's fields into cardData and
 * shows the cropped image. The save button then hands cardData to ScannedIdCardResultActivity
 * under ENSURE, and the data it returns becomes this activity's result.
 */
package com.dallelix.insurance.modules.usercenter.activity.IdCard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.appmain.jsonbean.OCRIDCardData;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.ImageUtils;
import com.dallelix.insurance.util.TextUtil;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;
import com.minofen.appbasemodule.net.HttpClient;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelAdapter;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelAdapter.ItemClickListener;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 身份证OCR
 */
public class ScannedIdCardActivity extends ActivityBase implements View.OnClickListener{

    private LinearLayout backLayout;
    private ImageView frontImage;
    private ImageView backImage;
    private ImageUtils imageUtils;

    /**
     * Set from the first file the picker returns for that side.
     */
    private String frontPath = "";
    private String backPath = "";
    /**
     * Picker request codes for each side; they double as the side selector stored in requestCode.
     */
    private int frontRequestCode = 0;
    private int backRequestCode = 1;
    /**
     * Shared across the whole pick, OCR, upload and refresh chain: set when a side is tapped and
     * read again in the upload callback and in refresh, so it decides which side's URL and fields
     * get filled.
     */
    private int requestCode;
    /**
     * 200 keeps the confirmation screen's result apart from the picker codes 0 and 1 in
     * onActivityResult.
     */
    public static int ENSURE = 200;
    private int unusedCodeA = 0;
    private int unusedCodeB = 1;
    /**
     * Both must be non-null before the save button proceeds; each is set only when that side's
     * cropped image decodes.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private Activity activity;
    /**
     * Server paths of the uploaded images, copied into the CustomerInfo by getCustomer.
     */
    private String frontImgUrl;
    private String backImgUrl;
    /**
     * Latest OCR response of either side; overwritten whenever a response carries data, even one
     * that failed recognition.
     */
    private OCRIDCardData ocrResult = null;
    private Handler refreshHandler;
    public static final int REFRESH = 1;
    /**
     * Accumulates front fields and back fields from separate scans; sent to the confirmation
     * screen and replaced by the copy it returns.
     */
    OCRIDCardData cardData;
    private HQDataDictList dataDictList;
    private PanelAdapter leftPanel;
    private PanelAdapter rightPanel;
    private View lackView;
    private View vagueView;
    private View overexposureView;
    private ImageView lackImage;
    private ImageView vagueImage;
    private ImageView overexposureImage;
    private ImageView lackLabel;
    private ImageView vagueLabel;
    private ImageView overexposureLabel;
    private TextView lackText;
    private TextView vagueText;
    private TextView overexposureText;
    private LinearLayout frontLayout;
    private android.content.Context appContext;
    List<Bitmap> bitmaps;

    /**
     * Created in onCreate through the no-argument Handler constructor, so it binds to the main
     * thread's looper and refresh runs there whatever thread posts REFRESH.
     */
    public class RefreshHandler extends Handler {
        public RefreshHandler(ScannedIdCardActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads the ocrResult field at delivery time rather than data carried in the message.
            if (msg.what == REFRESH) {
                refresh(ocrResult);
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_scan);

        setActionBarTitle("身份验证扫描");
        setActionBarPanel();
        activity = this;
        appContext = getApplicationContext();
        // Must exist before any upload callback can post REFRESH.
        refreshHandler = new RefreshHandler(this);
        dataDictList = HQDataDictList.instance;
        dataDictList.initData();
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    public void initView() {

        frontLayout = findViewById(R.id.id_front);
        backLayout = findViewById(R.id.id_back);

        frontImage  = findViewById(R.id.img_id_front);
        backImage = findViewById(R.id.img_id_back);

        lackView = findViewById(R.id.lack);
        vagueView = findViewById(R.id.vague);
        overexposureView = findViewById(R.id.overexposure);

        // Each of the three included views holds the same child ids, so lookups are scoped to the
        // container to reach the right one.
        lackImage = lackView.findViewById(R.id.img_id);
        vagueImage = vagueView.findViewById(R.id.img_id);
        overexposureImage = overexposureView.findViewById(R.id.img_id);

        lackLabel = lackView.findViewById(R.id.label_id);
        vagueLabel = vagueView.findViewById(R.id.label_id);
        overexposureLabel = overexposureView.findViewById(R.id.label_id);

        lackText = lackView.findViewById(R.id.text_id);
        vagueText = vagueView.findViewById(R.id.text_id);
        overexposureText = overexposureView.findViewById(R.id.text_id);


        frontLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    public void initData(){

        // Sample tiles showing photo defects to avoid: missing border, blurred photo and
        // overexposure.
        lackImage.setImageResource(R.mipmap.pic_user_id_w1);
        vagueImage.setImageResource(R.mipmap.pic_user_id_w2);
        overexposureImage.setImageResource(R.mipmap.pic_user_id_w3);

        lackLabel.setImageResource(R.mipmap.icon_user_r_w);
        vagueLabel.setImageResource(R.mipmap.icon_user_r_w);
        overexposureLabel.setImageResource(R.mipmap.icon_user_r_w);

        lackText.setText("边框缺失");
        vagueText.setText("照片模糊");
        overexposureText.setText("曝光过度");

        imageUtils = new ImageUtils();
        // getPhotoPath later goes through this shared instance.
        imageUtils = ImageUtils.getInstance();
        bitmaps = new ArrayList<Bitmap>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_front:
                pickPhoto(frontRequestCode,"id_front");
                break;
            case R.id.id_back:
                pickPhoto(backRequestCode,"id_back");
                break;
        }
    }

    private void pickPhoto(int RequestCode,String photoName){
        // Stored before launching because RepairTakephotos passes this field to
        // startActivityForResult.
        requestCode = RequestCode;
        RepairTakephotos(photoName);
    }
    /**
     * photoName指定以哪个名字命名图片文件
     */
    public void RepairTakephotos(String photoName) {
        // The bare name becomes a full path ending in "/id_front.jpg" or "/id_back.jpg", passed to
        // the picker as "path".
        photoName = imageUtils.getPhotoPath("/" + photoName + ".jpg");
        String status = Environment.getExternalStorageState();
        // When external storage is not mounted nothing is launched and the tap does nothing.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            Intent i = new Intent("com.dallelix.insurance.imageselect.all");
            // Restricts the implicit action to this app's own components.
            i.setPackage(getPackageName());
            i.putExtra("path", photoName);
            startActivityForResult(i, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving any earlier data for either side unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == frontRequestCode) {
                // Only the first entry of the "file" list is used; an absent or empty list ends
                // the flow without a message.
                List<String> arrayList = data.getStringArrayListExtra("file");
                if (arrayList != null && !arrayList.isEmpty()) {
                    frontPath = arrayList.get(0);
                    requstImage(frontPath);
                }
            } else if (requestCode == backRequestCode) {
                List<String> arrayList = data.getStringArrayListExtra("file");
                if (arrayList != null && !arrayList.isEmpty()) {
                    backPath = arrayList.get(0);
                    requstImage(backPath);
                }
            }else if(requestCode == ENSURE){
                // The confirmation screen returns an OCRIDCardData under "data", which replaces
                // the accumulated cardData before conversion.
                cardData = (OCRIDCardData) data.getSerializableExtra("data");
                CustomerInfo customer = getCustomer();
                Intent ii = new Intent();
                ii.putExtra("data",customer);
                setResult(RESULT_OK,ii);
                this.finish();
            }
        }
    }

    /**
     * Maps cardData plus the two uploaded image URLs onto a CustomerInfo; with no cardData an
     * empty CustomerInfo is returned.
     */
    public CustomerInfo getCustomer() {
        CustomerInfo customer = new CustomerInfo();
        if(cardData==null){
            return customer;
        }
        customer.name = cardData.name;
        customer.frontImgUrl= frontImgUrl;
        customer.backImgUrl =backImgUrl;

        // Any sex value other than "男" (male) maps to "F".
        if (cardData.sex.equals("男")) {
            customer.genderCode = "M";
        } else {
            customer.genderCode = "F";
        }
        try {
            // Birthday uses the "yyyy年MM月dd日" pattern printed on the front, validity the dotted
            // "yyyy.MM.dd" pattern; if the birthday fails to parse, the validity assignment is
            // skipped too and both stay unset.
            customer.birthday = DateTimeUtils.parseToMillis(
                    cardData.birthday, "yyyy年MM月dd日");
            customer.certValidity = DateTimeUtils.parseToMillis(
                    cardData.validity, "yyyy.MM.dd");
        } catch (ParseException e) {
        }
        customer.certNo = cardData.id_number;
        // Fixed values for every scan: certificate type "0" and citizenship "CHN".
        customer.certType = "0";
        customer.citizenship = "CHN";

        return customer;
    }

    /**
     * Left item 0 closes the screen; right item 0 is the save button.
     */
    public void setActionBarPanel() {
        leftPanel = new PanelAdapter(this, PanelType.LEFT);
        rightPanel = new PanelAdapter(this, PanelType.RIGHT);

        Drawable back = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(back, "返回");
        leftPanel.setItemVisible(0, true);

        rightPanel.addItem(null, "保存");
        rightPanel.setItemVisible(0, true);

        this.setActionBarPanel(this.leftPanel, this.rightPanel,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(PanelType type, PanelAdapter panel,
                                            View view, int position) {

                        if (type == PanelType.LEFT) {
                            if (position == 0) {
                                activity.finish();
                            }

                        } else if (type == PanelType.RIGHT) {
                            // Saving needs both sides scanned and their cropped images decoded.
                            if (frontBitmap == null || backBitmap == null) {
                                showMessage("请完善身份证信息");
                                return;
                            }

                            Intent i = new Intent(ScannedIdCardActivity.this,
                                    ScannedIdCardResultActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("ocr_data", cardData);
                            i.putExtras(b);
                            // The outcome comes back to onActivityResult under ENSURE.
                            activity.startActivityForResult(i, ENSURE);
                        }
                    }
                });
    }

    /**
     * Compression and recognition run on a new thread so the UI thread is not blocked; the
     * progress dialog shown here is closed first in the callback.
     */
    public void requstImage(final String pathResult) {
        showProgressDialog(true, true);
        new Thread(new Runnable() {
            public void run() {
                // The same path is then recognized and, on success, uploaded.
                ImageUtils.getInstance().compressFile(pathResult);
                HQAppManager.getAppMainDataControl().recognizeIdCard(pathResult,
                        new ModuleResultCallback() {
                            @Override
                            public void onResult(int resultCode,
                                                 String resultContent, Object resultData, Object extra) {
                                showProgressDialog(false);
                                if (resultData != null) {
                                    ocrResult = (OCRIDCardData) resultData;
                                }

                                // A connection failure shows the client's own message and stops.
                                if (resultCode == HttpClient.STATUS_CONNECT_FAILED) {
                                    showMessage(resultContent);
                                    return;
                                }

                                // Only a zero result code with rsp_code equal to OCR_SUCCEED
                                // proceeds to upload; every other outcome, including a null
                                // ocrResult, falls through to the generic failure message.
                                if (resultCode == 0) {
                                    // 判断是否为身份证，若扫描其他证件则不会进入方法
                                    if (ocrResult != null
                                            && ocrResult.getRsp_code().equals(
                                            OCRIDCardData.OCR_SUCCEED)) {
                                        requestImageList(pathResult);
                                        return;
                                    }
                                }
                                showMessage("OCR识别信息失败，请确保使用身份证照片进行识别");
                            }

                            @Override
                            public boolean isCancelled() {
                                // The request is never cancelled from this side.
                                return false;
                            }
                        });
            }
        }).start();

    }

    /**
     * Fills the half of cardData that belongs to the side in requestCode, creating cardData on
     * first use so fields from the other side survive.
     */
    public void refresh(OCRIDCardData ocrResult) {
        if (cardData == null) {
            cardData = new OCRIDCardData();
        }
        if (requestCode == frontRequestCode) {
            // A front scan must yield a name; without one, the image is treated as not being a
            // front side and nothing is stored.
            if (ocrResult.name == null || "".equals(ocrResult.name) ) {
                showMessage("请上传身份证正面照片");
                return;
            }
            cardData.name = ocrResult.getName();
            cardData.birthday = ocrResult.getBirthday();
            cardData.sex = ocrResult.getSex();
            cardData.address = ocrResult.getAddress();
            cardData.id_number = ocrResult.getId_number();
            cardData.people = ocrResult.getPeople();
            cardData.head_portrait = ocrResult.getHead_portrait();

            // The cropped image arrives Base64-encoded; a failed decode leaves the bitmap null, so
            // saving stays blocked.
            frontBitmap = ImageUtils.decodeBase64(ocrResult.getCropped_image());
            if (frontBitmap != null) {
                frontImage.setImageBitmap(frontBitmap);
            } else {
                TextUtil.showToast(appContext, "返回信息错误");
            }
        } else {
            // A back scan must yield a validity period, otherwise the user is asked for the back
            // photo.
            if (ocrResult.validity == null || "".equals(ocrResult.validity)) {
                showMessage("请上传身份证反面照片");
                return;
            }
            cardData.validity = ocrResult.getValidity();
            cardData.issue_authority = ocrResult.getIssue_authority();

            backBitmap = ImageUtils.decodeBase64(ocrResult.getCropped_image());
            if (backBitmap != null) {
                backImage.setImageBitmap(backBitmap);
            } else {
                TextUtil.showToast(appContext, "返回信息错误");
            }
        }
    }

    /**
     * Uploads the single recognized image; on success, the first returned path becomes that side's
     * image URL and REFRESH is posted.
     */
    public void requestImageList(final String pathResult) {
        showProgressDialog(true, true);
        final List<String> imagePahts = new ArrayList<String>();
        imagePahts.add(pathResult);

        HQAppManager.getAppMainDataControl().uploadImages(imagePahts,
                new ModuleResultCallback() {
                    @Override
                    public void onResult(int resultCode, String resultContent,
                                         Object resultData, Object extra) {
                        showProgressDialog(false);
                        if (resultCode == 0) {
                            List<String> sucessImagePathList = (List<String>) resultData;
                            List<?> thumbnailList = (List<?>) extra;

                            // Both the returned path list and the thumbnail list in extra must be
                            // non-empty; otherwise nothing further happens and no message is
                            // shown.
                            if (sucessImagePathList != null
                                    && sucessImagePathList.size() > 0) {
                                if (thumbnailList != null
                                        && thumbnailList.size() > 0) {
                                    // Uses requestCode as it stands when the upload finishes, not
                                    // when it started.
                                    if (requestCode == frontRequestCode) {
                                        frontImgUrl = sucessImagePathList.get(0);
                                    } else {
                                        backImgUrl = sucessImagePathList.get(0);
                                    }
                                    // Posting to the handler moves refresh, which touches views,
                                    // onto the main thread.
                                    refreshHandler.sendEmptyMessage(REFRESH);
                                }
                            }
                        } else {
                            // Any non-zero upload result ends the chain here, so the side's fields
                            // are not refreshed.
                            showMessage("图片上传失败");
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });

    }

}
