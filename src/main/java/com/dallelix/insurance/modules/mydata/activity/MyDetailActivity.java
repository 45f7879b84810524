/*
 * Shows the signed-in agent's profile from the cached AccountInfo and lets the user replace the
 * avatar, open a shareable business card page or log out. onCreate loads the profile singletons,
 * binds and labels the rows in initView, fills them in init, and only then creates the handler
 * that every later step posts to. Avatar changes run as a chain of handler messages: a picked
 * image leads to refresh, which posts 3 to upload the file, then 2 to send the resulting URL, then
 * 1 to show and persist it. Exit posts 4 to log out. AccountInfo is shared state: sendImg writes
 * the new header URL into it and the last step saves it.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.util.ImageUtils;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.WebViewRouter;
import com.jxccp.im.chat.manager.JXImManager;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class MyDetailActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Kept so anonymous callbacks can finish this screen or use it as an Intent context.
     */
    Activity activity;

    ActionBarPanel.PanelAdapter actionBarPanel;

    // data
    MyDataControl dataControl;
    UserProfile userProfile;
    AccountInfo accountInfo;
    /**
     * Local path of the picked image; onActivityResult sets it and sendImg reads it on its worker
     * thread.
     */
    String imagePath;
    /**
     * Decoded and compressed copy of imagePath; refresh only checks it for null, while the upload
     * sends the file at imagePath.
     */
    Bitmap avatarBitmap;

    // views
    private View nameRow;
    private View genderRow;
    private View telRow;
    private View cardRow;
    private View emailRow;
    private View honorRow;
    private View companyNameRow;
    private View companyAddressRow;
    private View jobLevelRow;
    private View agentNoRow;
    private View jobNoRow;

    private TextView labelText;

    private TextView nameValue;
    private TextView genderValue;
    private TextView telValue;

    private TextView emailValue;
    private TextView honorValue;
    private TextView companyNameValue;
    private TextView companyAddressValue;
    private TextView jobLevelValue;
    private TextView agentNoValue;
    private TextView jobNoValue;
    private TextView cardValue;

    private SimpleDraweeView avatarImage;

    private LinearLayout avatarButton;
    private LinearLayout qrCodeButton;
    private TextView exitButton;

    // handler
    private Handler handler;
    private HQDataDictList dataDictList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail);

        activity = this;
        showActionBar(true);
        setActionBarTitle("个人信息");
        setActionBarPanel();

        // data
        userProfile = UserProfile.get();
       accountInfo = AccountInfo.get();
        dataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
        dataDictList = HQDataDictList.instance;
        dataDictList.initData();

        initView();

        init();

        // The no-argument Handler binds to this thread's looper, so messages posted from sendImg's
        // worker thread are handled on the main thread.
        handler = new DetailHandler();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Opens the app's image picker through an implicit action limited to this package and
            // asks it to crop; 99 is the request code onActivityResult checks.
            case R.id.takephoto_my_avatar:
                Intent intent = new Intent("com.dallelix.insurance.imageselect.all");
                intent.setPackage(this.getPackageName());
                intent.putExtra("crop", true);
                startActivityForResult(intent, 99);
                break;
            case R.id.exit_btn:
                // Logout goes through the handler as message 4 instead of calling loginout
                // directly.
                handler.sendEmptyMessage(4);
                break;
            case R.id.erweima:
                // Opens the business card URL in the in-app web view, passing a page-type pair.
                WebViewRouter.instance.openUrl(this, AppConfig.getBusCardUrl(), new Pair<>("webtype", "分享名片"));
                break;
            default:

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, or no data, leaves the avatar as it was.
        // Only the first selected path is used.
        if (requestCode == 99 && resultCode == RESULT_OK && data != null) {
            // The picker returns its paths under "file"; a null or empty list ends here with
            // nothing changed.
            ArrayList<String> selectedImagePaths = data.getStringArrayListExtra("file");
            if ((selectedImagePaths == null) || selectedImagePaths.isEmpty()) {
                return;
            }

            this.imagePath = selectedImagePaths.get(0);

        } else {
            return;

        }

        ImageUtils imageUtils = ImageUtils.getInstance();
        // If decoding yields null, refresh posts 1, which re-shows the existing header URL and
        // saves AccountInfo unchanged instead of uploading.
        avatarBitmap = imageUtils.decodeFile(imagePath);
        avatarBitmap = imageUtils.compressQuality(avatarBitmap);
        refresh();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    public void setActionBarPanel() {

        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_back);

        // A single back item sits at position 0, which the listener below matches.
        actionBarPanel.addItem(drawable, "返回");
        actionBarPanel.setItemVisible(0, true);
        setActionBarPanel(actionBarPanel, null,
                new ActionBarPanel.PanelAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(ActionBarPanel.PanelType sender, ActionBarPanel.PanelAdapter
                            panelAdapter, View item, int position) {

                        if (sender == ActionBarPanel.PanelType.LEFT && position == 0) {
                            activity.finish();

                        }
                    }
                });
    }

    public void loginout() {
        HQAppManager.getUserCenterDataControl().logout(new ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Object resultData1, Object resultData2) {
                // Only a zero result code counts as success; on failure the user stays signed in
                // on this screen.
                if (resultCode == 0) {
                    // The cached power entry list and the IM customer config are cleared along
                    // with the stored account, so neither outlives it.
                    HQAppManager.setPowerEntryList(null);
                    JXImManager.Config.getInstance().setCustomerConfig(null);

                    // 清理本地用户信息
                    AccountInfo.clean();

                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);

                    // Finishing after starting the login screen keeps back navigation from
                    // returning to this profile.
                    finish();
                }
            }

            @Override
            public boolean isCancelled() {
                // Ties the callback's cancellation to this page being destroyed.
                return isPageDestroyed();
            }
        });
    }

    public void initView() {
        // the user row views
        nameRow = findViewById(R.id.my_name);
        genderRow = findViewById(R.id.my_gender);
        telRow = findViewById(R.id.my_tel);
        cardRow = findViewById(R.id.my_card);
        emailRow = findViewById(R.id.my_email);
        honorRow = findViewById(R.id.my_honor);
        companyNameRow = findViewById(R.id.my_company_name);
        companyAddressRow = findViewById(R.id.my_company_address);
        jobLevelRow = findViewById(R.id.my_job_level);
        agentNoRow = findViewById(R.id.my_agent_no);
        jobNoRow = findViewById(R.id.my_job_no);
        // the button
        exitButton = findViewById(R.id.exit_btn);
        avatarImage = findViewById(R.id.my_icon);
        avatarButton = findViewById(R.id.takephoto_my_avatar);

        // the user row labels
        labelText = nameRow.findViewById(R.id.item_left);
        labelText.setText("姓名");
        labelText = genderRow.findViewById(R.id.item_left);
        labelText.setText("性别");
        labelText = telRow.findViewById(R.id.item_left);
        labelText.setText("手机号码");
        labelText = cardRow.findViewById(R.id.item_left);
        labelText.setText("我的名片");
        labelText = emailRow.findViewById(R.id.item_left);
        labelText.setText("邮箱");
        labelText = honorRow.findViewById(R.id.item_left);
        labelText.setText("荣誉");
        labelText = companyNameRow.findViewById(R.id.item_left);
        labelText.setText("公司名称");
        labelText = companyAddressRow.findViewById(R.id.item_left);
        labelText.setText("公司地址");
        labelText = jobLevelRow.findViewById(R.id.item_left);
        labelText.setText("职级");
        labelText = agentNoRow.findViewById(R.id.item_left);
        labelText.setText("代理人执业证号");
        labelText = jobNoRow.findViewById(R.id.item_left);
        labelText.setText("工号");

        // the user row values
        nameValue = nameRow.findViewById(R.id.item_right);
        genderValue = genderRow.findViewById(R.id.item_right);
        telValue = telRow.findViewById(R.id.item_right);
        emailValue = emailRow.findViewById(R.id.item_right);
        honorValue = honorRow.findViewById(R.id.item_right);
        companyNameValue = companyNameRow.findViewById(R.id.item_right);
        companyAddressValue = companyAddressRow.findViewById(R.id.item_right);
        jobLevelValue = jobLevelRow.findViewById(R.id.item_right);
        agentNoValue = agentNoRow.findViewById(R.id.item_right);
        jobNoValue = jobNoRow.findViewById(R.id.item_right);

        // The card row shows a QR button in place of a value, and that button opens the business
        // card page.
        cardValue = cardRow.findViewById(R.id.item_right);
        cardValue.setVisibility(View.GONE);
        qrCodeButton = cardRow.findViewById(R.id.erweima);
        qrCodeButton.setVisibility(View.VISIBLE);

        avatarButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

    }

    public void init() {

        // Without cached account data, the rows keep their layout defaults.
        if (accountInfo == null) {
            return;
        }
        // 基础信息

        nameValue.setText(accountInfo.getUserName());
        genderValue.setText(accountInfo.getSex());
        telValue.setText(accountInfo.getMobile());
        emailValue.setText(accountInfo.getEmail());
        honorValue.setText(accountInfo.getHonor());
        companyNameValue.setText(accountInfo.getCompanyName());
        companyAddressValue.setText(accountInfo.getCompanyAddress());
        // The job level is stored as a code and translated through the "agent_job_level"
        // dictionary before display.
        String value = dataDictList.findData(accountInfo.getJobLevel(), "agent_job_level").getValue();
        jobLevelValue.setText(value);
        agentNoValue.setText(accountInfo.getQuafNo());
        jobNoValue.setText(accountInfo.getStaffNo());
        String imgHeader = accountInfo.getImgHeader();
        // With no header URL, a default drawable chosen by the user's sex is shown; otherwise the
        // Fresco view loads the URL.
        if (TextUtils.isEmpty(imgHeader)) {
            Drawable headIconDrawable = ResourceHelper.getDefaultHeadDrawable(accountInfo.getSex());
            avatarImage.setImageDrawable(headIconDrawable);
        } else {
            avatarImage.setImageURI(imgHeader);
        }
    }

    /**
     * Avatar flow: 3 uploads, 2 sends the head URL, 1 shows and saves. Without a bitmap it jumps
     * straight to 1.
     */
    public void refresh() {
        if (avatarBitmap != null) {
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    public void UpdateHeadImg() {
        showProgressDialog(true);
        // Sends the header URL that sendImg just stored in accountInfo; on failure that new URL
        // stays in memory but is neither shown nor saved.
        dataControl.uploadUserHead(accountInfo.getImgHeader(), new ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Object resultData1, Object resultData2) {
                showProgressDialog(false);
                if (resultCode != 0) {
                    return;
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean isCancelled() {
                return isPageDestroyed();
            }
        });
    }

    public void sendImg() {
        showProgressDialog(true);
        // The upload runs on a new thread, and the next step is posted to the handler rather than
        // called directly.
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<String> files = new ArrayList<>();
                files.add(imagePath);

                HQAppManager.getAppMainDataControl().uploadImages(files, new ModuleResultCallback() {
                    @Override
                    public void onResult(int resultCode, String resultMessage, Object resultData1,
                                         Object resultData2) {
                        // UpdateHeadImg shows the dialog again while it sends the head URL.
                        showProgressDialog(false);
                        if (resultCode == 0) {
                            // resultData1 carries the uploaded URLs and resultData2 the keys; both
                            // must be non-empty, otherwise the chain stops with the header
                            // unchanged.
                            List<String> imageUrls = (List<String>) resultData1;
                            List<String> imageKeys = (List<String>) resultData2;
                            if ((imageUrls == null) || (imageUrls.size() <= 0) || (imageKeys == null) || (imageKeys
                                    .size() <= 0)) {
                                return;
                            }
                            // Only the first URL is kept, matching the single file uploaded.
                            String imgUrl = imageUrls.get(0);
                            accountInfo.setImgHeader(imgUrl);
                            handler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return isPageDestroyed();
                    }
                });
            }
        }).start();
    }

    public class DetailHandler extends Handler {
        /**
         * Codes: 1 shows and saves the header, 2 sends the head URL, 3 uploads, 4 logs out.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Final step of both avatar paths: shows whatever header URL accountInfo
                    // holds, then persists it.
                    avatarImage.setImageURI(accountInfo.getImgHeader());
                    accountInfo.save();
                    break;
                case 2:
                    UpdateHeadImg();
                    break;
                case 3:
                    sendImg();
                    break;
                case 4:
                    loginout();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void handlePageEvent(String pageCode, Bundle bundle) {
        super.handlePageEvent(pageCode, bundle);
        // These guide page codes show the overlay; any other code gets only the base handling.
        if (pageCode.equals("PAGE_XINRENZHIYIN_4")||
                pageCode.equals("PAGE_XINRENZHIYIN_5")||
                pageCode.equals("PAGE_XINRENZHIYIN_6")||
                pageCode.equals("PAGE_XINRENZHIYIN_7")||
                pageCode.equals("PAGE_XINRENZHIYIN_8")||
                pageCode.equals("PAGE_XINRENZHIYIN_10")||
                pageCode.equals("PAGE_XINRENZHIYIN_11")) {
            showOverlayDrawable(bundle);
        }
    }
}
