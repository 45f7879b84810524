/*
 * Shows a form for creating or editing one insurance customer. The form is split across three
 * panel objects, a remark field and a header image, and is saved through CustomerDataSource.
 * onCreate takes the CustomerInfo from the intent, picks add or edit mode by whether it has an id,
 * builds and binds the panels, then fetches fuller details from the server and rebinds them. The
 * Save button posts message 0 to MessageHandler, which uploads a local header image if needed and
 * then calls save. save merges the panels' validated fields into customerInfo and calls the data
 * source method that saveMode selects. A server reply of 1000003 raises a confirmation dialog
 * whose confirm changes saveMode and posts message 0 again, while success sets a result, finishes
 * and posts the customer on RxBus.
 */
package com.dallelix.insurance.modules.customercenter.activity.views;

import rx.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.modules.customercenter.activity.CustomerCenterActivity;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.event.CustomerInfoHolder;
import com.dallelix.insurance.modules.customercenter.jsonbean.AreaInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.util.CustomerFormValidator;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.webview.ZAWebView;
import com.dallelix.insurance.widget.dialog.ChooseImageDialog;
import com.dallelix.insurance.widget.dialog.UpdateDialog;
import com.minofen.appbasemodule.datadictionary.HQDataDictList;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.ViewClicks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

/**
 * Implements ChooseImageListener so the header image dialog can call back onChoose, onDelete and
 * onCancel.
 */
public class AddCustomersActivity extends ActivityBase implements ChooseImageDialog.ChooseImageListener {
    /**
     * Shared dictionary singleton; onCreate runs initData on it before the validator and panels
     * receive it.
     */
    private HQDataDictList dataDictList;
    /**
     * Created in onCreate on the UI thread; save requests go through it as message 0.
     */
    private Handler messageHandler; // 异步调用
    private ActionBarPanel.PanelAdapter leftPanel, rightPanel;
    private Activity activity;
    private Context context;
    /**
     * Read only by onKeyDown, where back finishes the activity directly when this is null.
     */
    private PopupWindow currentPopup;
    /**
     * Read by the back button handler to decide whether to set a result before finishing.
     */
    private boolean dataChanged = false;// 数据是否发生改变
    /**
     * Created lazily by showDialog and reused for every later confirmation.
     */
    private UpdateDialog dialog;
    /**
     * 0 calls saveCustomer and 2 calls updateCustomer. 4 calls addCustomerNoCheck and is reached from
     * the add path; 3 calls updateCustomerNoCheck and is reached from the edit path. Both follow
     * server code 1000003 and a confirmed dialog.
     */
    private int saveMode = 0;// 0  新增     2  修改     3、4  确认提示后重新提交
    /**
     * Set true in setTitleAndSaveMode for a customer with an id; the back button uses it to choose
     * between the refresh result code and returning the edited customer.
     */
    private boolean isEditMode = false;

    @BindView(R.id.headerImageView)
    SimpleDraweeView imageView;
    @BindView(R.id.add_text)
    TextView addTextView;
    @BindView(R.id.remark)
    EditText remarkEditText;

    /**
     * The record being edited. save copies the panels' fields into it, and loadCustomerDetails and
     * onActivityResult replace it outright.
     */
    CustomerInfo customerInfo;
    /**
     * Shared with all three panels and used again for the final whole-record check in save.
     */
    private CustomerFormValidator dictHelper;

    /**
     * Each panel exposes its own customerInfo, which save reads only after that panel's validation
     * returns true.
     */
    private CustomerAddView basicInfoPanel;
    private ContactInfoView contactPanel;
    private CustomerAddInfoForm jobPanel;

    /**
     * Looked up by module name in onCreate and cast to these types.
     */
    CustomerDataSource customerDataControl;
    AppMainService appMainDataControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_add);
        ButterKnife.bind(this);
        activity = this;
        context = getApplicationContext();
        showActionBar(true);
        messageHandler = new MessageHandler(this);
        customerDataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
        appMainDataControl = (AppMainService) HQAppManager.getModuleDataControl("appmain");
        // May be null; setTitleAndSaveMode replaces null with an empty CustomerInfo, so later code
        // can assume non-null.
        customerInfo = (CustomerInfo) getIntent().getSerializableExtra("MyData");

        // Runs before initView because the panels are handed customerInfo, and this call replaces
        // a null record with an empty one.
        setTitleAndSaveMode();

        dataDictList = HQDataDictList.instance;
        dataDictList.initData();

        dictHelper = new CustomerFormValidator(context, dataDictList);

        //激活左右面板按钮
        setActionBarPanel();
        // initView must come before refreshData, which calls bindData on the panels that initView
        // creates.
        initView();
        // 先用传入的数据刷新版面，再异步获取客户详情
        refreshData();
        loadCustomerDetails();
    }

    // 根据是否已有客户id设置标题和保存模式
    private void setTitleAndSaveMode() {
        // A missing customer, or one whose id is empty, is treated as new; a fetched record that
        // brings an id switches to edit mode the next time this runs.
        if (customerInfo == null || TextUtils.isEmpty(customerInfo.id)) { // 空，则表示新增
            setActionBarTitle("新增客户");
            if (customerInfo == null) {
                customerInfo = new CustomerInfo();
            }
            // A new customer gets a fresh empty address so save can write into addr; refreshData
            // calls this again, replacing addr each time while the record has no id.
            customerInfo.addr= new AreaInfo();
            saveMode = 0;
        } else {// 修改客户
            setActionBarTitle("客户详情");
            // saveMode 2 routes save to updateCustomer.
            saveMode = 2;
            isEditMode = true;
        }
    }

    public void initView() {
        String image = customerInfo != null ? customerInfo.headerImg : null;
        // Also sets the image view's tag, which later steps use to tell whether an image exists.
        loadHeaderImage(image);

        basicInfoPanel = new CustomerAddView();
        basicInfoPanel.init(this, customerInfo, getSupportFragmentManager(), dataDictList, dictHelper);

        contactPanel = new ContactInfoView();
        contactPanel.init(this, customerInfo, dictHelper);

        jobPanel = new CustomerAddInfoForm();
        jobPanel.initialize(this, customerInfo, getSupportFragmentManager(), dataDictList, dictHelper);

        // Taps on either the image or its placeholder text lead to handleShowImageSelect.
        ViewClicks.throttledClicks(imageView, addTextView).subscribe(new Action1() {
            @Override
            public void call(Object view) {
                handleShowImageSelect();
            }
        });
    }

    private void openImagePicker() {
        // Implicit action limited to this app's package; the result returns to onActivityResult
        // under request code 109.
        Intent it = new Intent("com.dallelix.insurance.imageselect.all");
        it.setPackage(getPackageName());
        it.putExtra("crop", true);
        startActivityForResult(it, 109);
    }

    public void handleShowImageSelect() {
        // A null tag means no image is set, so the picker opens directly; otherwise the dialog
        // offers replacing or deleting the image through onChoose and onDelete.
        if (imageView.getTag() == null) {
            openImagePicker();
        } else {
            ChooseImageDialog dialog = new ChooseImageDialog(this);
            dialog.setActionListener(this);
            dialog.show();
        }
    }

    public void refreshData() {
        // Recomputes title and saveMode from the current customerInfo, so after a fetch that
        // supplies an id the next save updates instead of adding.
        setTitleAndSaveMode();
        basicInfoPanel.bindData(customerInfo);
        contactPanel.bindData(customerInfo);
        jobPanel.fillCustomerInfo(customerInfo);
        remarkEditText.setText(customerInfo.remark);
    }

    /***********
     * 获取客户详情，并保留已有的微信信息和头像
     *************/
    private void loadCustomerDetails() {
        Observable<CustomerInfo> observable = null;
        // Fetches by id when present, otherwise by WeChat open id; with neither, nothing loads and
        // no progress dialog appears.
        if (customerInfo != null) {
            if (!TextUtils.isEmpty(customerInfo.id)) {
                observable = customerDataControl.getCustomer(customerInfo.id);
            } else if (!TextUtils.isEmpty(customerInfo.wechatOpenId)) {
                observable = customerDataControl.getCustomerByCode(customerInfo.wechatOpenId);
            }
        }

        if (observable == null) {
            return;
        }

        showProgressDialog(true);
        // The request runs on the io scheduler and the callbacks run on the main thread because
        // they touch views.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CustomerInfo>() {
            @Override
            public void onCompleted() {
                showProgressDialog(false);
            }

            @Override
            public void onError(Throwable e) {
                showProgressDialog(false);
                Toast.makeText(AddCustomersActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onNext(CustomerInfo info) {
                // Server values win, except that each of these four fields keeps the local value
                // when the server's is empty; for example, a wechatNo passed in the intent
                // survives a reply with an empty wechatNo.
                CustomerInfo infoEx = customerInfo;
                customerInfo = info;
                if (!TextUtils.isEmpty(infoEx.wechatNo) && TextUtils.isEmpty(info.wechatNo)) {
                    info.wechatNo = infoEx.wechatNo;
                }
                if (!TextUtils.isEmpty(infoEx.wechatName) && TextUtils.isEmpty(info.wechatName)) {
                    info.wechatName = infoEx.wechatName;
                }
                if (!TextUtils.isEmpty(infoEx.wechatOpenId) && TextUtils.isEmpty(info.wechatOpenId)) {
                    info.wechatOpenId = infoEx.wechatOpenId;
                }
                if (!TextUtils.isEmpty(infoEx.headerImg) && TextUtils.isEmpty(info.headerImg)) {
                    info.headerImg = infoEx.headerImg;
                }

                // Panels are rebound with the fetched details.
                refreshData();
            }
        });
    }

    /**
     * 设置激活左右按钮
     */
    public void setActionBarPanel() {
        leftPanel = new ActionBarPanel.PanelAdapter(AddCustomersActivity.this, ActionBarPanel.PanelType.LEFT);
        rightPanel = new ActionBarPanel.PanelAdapter(AddCustomersActivity.this, ActionBarPanel.PanelType.RIGHT);

        Drawable headDrawable = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(headDrawable, "返回");
        leftPanel.setItemVisible(0, true);

        rightPanel.addItem(null, "保存");
        rightPanel.setItemVisible(0, true);

        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType actionBarPanel, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                // Position 0 of the left panel is back. The right panel's only item is Save, which
                // goes through the handler so that the header image upload runs before save.
                if (actionBarPanel == ActionBarPanel.PanelType.LEFT) {
                    if (position == 0) {
                        if (dataChanged && !isEditMode) {// 是新增,直接返回刷新
                            activity.setResult(CustomerCenterActivity.RESULT_CODE_REFRESH);
                        }
                        // In edit mode the caller gets RESULT_OK with the edited customer in the
                        // "customerInfo" extra.
                        if (dataChanged && isEditMode) {
                            Intent intent = new Intent();
                            intent.putExtra("customerInfo", customerInfo);
                            setResult(RESULT_OK, intent);
                        }
                        activity.finish();
                    }
                } else if (actionBarPanel == ActionBarPanel.PanelType.RIGHT) {
                    //保存客户
                    messageHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    public void save() {
        // 表单验证，将数据合并到customerInfo中
        //// BEGIN 第一次合并：基本资料
        if (!basicInfoPanel.validateAndSave()) return;

        // Read only after validateAndSave succeeds; if any panel fails, the method returns before
        // anything is sent.
        CustomerInfo basicInfo = basicInfoPanel.customerInfo;
        customerInfo.name = basicInfo.getName();// 姓名
        customerInfo.birthday = basicInfo.getBirthday();// 生日
        customerInfo.genderCode = basicInfo.getGenderCode();// 性别
        customerInfo.certType = basicInfo.getCertType();// 证件类型
        customerInfo.certNo = basicInfo.getCertNo();// 证件号
        customerInfo.certValidity = basicInfo.getCertValidity();// 证件有效期
        customerInfo.citizenship = basicInfo.getCitizenship();// 证件国籍
        // Assumes addr is non-null. setTitleAndSaveMode guarantees this only for customers without
        // an id.
        customerInfo.addr.province = basicInfo.addr.province;
        customerInfo.addr.city = basicInfo.addr.city;
        customerInfo.addr.district = basicInfo.addr.district;
        customerInfo.addr.detail = basicInfo.addr.detail;
        customerInfo.zipcode = basicInfo.getZipcode();// 邮编
        //// END 第一次合并

        //// BEGIN 第二次合并：联系信息
        if (!contactPanel.validateAndSave()) return;
        CustomerInfo contactInfo = contactPanel.customerInfo;
        customerInfo.mobile = contactInfo.getMobile();// 手机号
        customerInfo.businessPhone = contactInfo.getBusinessPhone();// 单位电话
        customerInfo.telphone = contactInfo.getTelphone();// 联系电话
        customerInfo.email = contactInfo.getEmail();// 电子邮箱
        //// END 第二次合并

        //// BEGIN 第三次合并：工作信息
        if (!jobPanel.saveCustomerInfo()) return;
        CustomerInfo jobInfo = jobPanel.customerInfo;
        customerInfo.companyName = jobInfo.getCompanyName(); // 单位名称
        customerInfo.occupation = jobInfo.getOccupation();// 客户职业
        customerInfo.marrige = jobInfo.getMarrige();// 婚姻状况
        customerInfo.salary = jobInfo.getSalary();// 年收入
        customerInfo.degree = jobInfo.getDegree();// 学历
        customerInfo.customerSource = jobInfo.getCustomerSource();// 客户来源
        customerInfo.housingSituation = jobInfo.getHousingSituation();// 住房情况
        customerInfo.vehicle = jobInfo.getVehicle();// 车辆情况
        customerInfo.hobbies = jobInfo.getHobbies();// 兴趣爱好
        // The remark is read straight from the EditText instead of from a panel.
        customerInfo.remark = remarkEditText.getText().toString();// 备注
        //// END 第三次合并

        if (!dictHelper.validateCustomer(customerInfo)) return;

        // The merged record has passed dictHelper.validateCustomer by now; each callback dismisses
        // this progress dialog first.
        showProgressDialog(true);
        // saveMode 0 adds, 2 updates, 4 adds through addCustomerNoCheck, and any other value
        // updates through updateCustomerNoCheck.
        if (saveMode == 0) {// 新增
            customerDataControl.saveCustomer(customerInfo, new ModuleLifecycle.ModuleResultCallback() {
                @Override
                public void onResult(int resultCode, String message, Object result, Object code) {
                    showProgressDialog(false);
                    // Code 0 is success: the list screen gets the refresh code, this screen
                    // finishes, and the saved customer is posted on RxBus.
                    if (resultCode == 0) {
                        TextUtil.showToast(context, "保存成功");
                        activity.setResult(CustomerCenterActivity.RESULT_CODE_REFRESH);
                        activity.finish();
                        postCustomerEvent(customerInfo);
                    } else if (resultCode == 1000003) {
                        // Code 1000003 asks for confirmation; passing mode 4 makes a confirmed
                        // resubmit go through addCustomerNoCheck.
                        String delTip = getResources().getString(R.string.customer_add_returnMsg);
                        showDialog(delTip, 4);
                    } else {
                        // Any other code shows the server message, or a generic failure text when
                        // the message is null or empty.
                        if (message == null || "".equals(message)) {
                            TextUtil.showToast(context, "操作失败");
                        } else {
                            TextUtil.showToast(context, message);
                        }
                    }
                }

                @Override
                public boolean isCancelled() {
                    // Lets the data source skip the callback once this activity has been
                    // destroyed.
                    return isActivityDestroyed();
                }
            });
        } else {
            if (saveMode == 2) {// 修改客户
                customerDataControl.updateCustomer(customerInfo, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int resultCode, String message, Object result, Object code) {
                        showProgressDialog(false);
                        if (resultCode == 0) {
                            TextUtil.showToast(context, "保存成功");
                            // Unlike the add path, the edited customer is returned in the
                            // "customerInfo" extra alongside the refresh code.
                            Intent intent = new Intent();
                            intent.putExtra("customerInfo", customerInfo);
                            activity.setResult(CustomerCenterActivity.RESULT_CODE_REFRESH, intent);
                            activity.finish();
                            postCustomerEvent(customerInfo);
                        } else if (resultCode == 1000003) {
                            String delTip = getResources().getString(R.string.customer_add_returnMsg);
                            // This edit path passes mode 3, so confirming resubmits through
                            // updateCustomerNoCheck.
                            showDialog(delTip, 3);
                        } else {
                            if (message == null || "".equals(message)) {
                                TextUtil.showToast(context, "操作失败");
                            } else {
                                TextUtil.showToast(context, message);
                            }
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return isActivityDestroyed();
                    }
                });
            } else if (saveMode == 4) {
                // No 1000003 branch here: after confirmation, any non-zero code is shown as a
                // failure.
                customerDataControl.addCustomerNoCheck(customerInfo, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int resultCode, String message, Object result, Object code) {
                        showProgressDialog(false);
                        if (resultCode == 0) {
                            TextUtil.showToast(context, "保存成功");
                            activity.setResult(CustomerCenterActivity.RESULT_CODE_REFRESH);
                            activity.finish();
                            postCustomerEvent(customerInfo);
                        } else {
                            if (message == null || "".equals(message)) {
                                TextUtil.showToast(context, "操作失败");
                            } else {
                                TextUtil.showToast(context, message);
                            }
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return isActivityDestroyed();
                    }
                });
            } else {// 修改提示确认后重新提交
                // Like the mode 4 path, any non-zero code is a failure, but here the event is
                // posted before the toast and finish.
                customerDataControl.updateCustomerNoCheck(customerInfo, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int resultCode, String message, Object result, Object code) {
                        showProgressDialog(false);
                        if (resultCode == 0) {
                            postCustomerEvent(customerInfo);
                            TextUtil.showToast(context, "保存成功");
                            activity.setResult(CustomerCenterActivity.RESULT_CODE_REFRESH);
                            activity.finish();
                        } else {
                            if (message == null || "".equals(message)) {
                                TextUtil.showToast(context, "操作失败");
                            } else {
                                TextUtil.showToast(context, message);
                            }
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

    /**
     * Posts the customer on the RxBus singleton inside a CustomerInfoHolder that references this
     * same CustomerInfo instance.
     */
    private void postCustomerEvent(CustomerInfo customerInfo) {
        CustomerInfoHolder holder = new CustomerInfoHolder();
        holder.customerInfo = customerInfo;
        RxBus.getInstance().post(holder);
    }

    public void showDialog(String returnMsg, int mode) {
        // Copied into a final local so the anonymous listener can read it.
        final int dialogMode = mode;
        if (dialog == null) {
            dialog = new UpdateDialog(AddCustomersActivity.this, R.style.dialog_normal);
        }
        dialog.setMessage(returnMsg);
        // Replaces the listener from any earlier call, so the reused dialog acts on the latest
        // mode.
        dialog.setListener(new UpdateDialog.OnUpdateListener() {
            @Override
            public void onConfirm() {
                // Only modes 3 and 4 change saveMode; any other value resubmits with the current
                // mode.
                if (dialogMode == 4) {
                    saveMode = 4;
                } else if (dialogMode == 3) {
                    saveMode = 3;
                }
                // 调用异步
                messageHandler.sendEmptyMessage(0);
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once unless a popup is tracked; the super call still runs its default
        // handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPopup == null) {
                AddCustomersActivity.this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Request 100 returns a chosen occupation, which is handed to the job panel.
            case 100:
                // 职业代码
                OccupationInfo info = (OccupationInfo) data.getSerializableExtra("data");
                if (info != null) {
                    String occupationInfo = GsonUtils.gson.toJson(info);
                    ZAWebView.JsDataResult dataResult = new ZAWebView.JsDataResult();
                    dataResult.type = "requestOccupationDicItem";
                    dataResult.jsonData = occupationInfo;
                    jobPanel.onOccupationSelected(info);
                }
                break;
            case 101:
                // Replaces the whole record with the returned one and rebinds all panels.
                customerInfo = (CustomerInfo) data.getSerializableExtra("data");
                refreshData();
                break;
            case 109:
                ArrayList<String> files = data.getStringArrayListExtra("file");
                // A missing or empty list leaves the current image unchanged; otherwise only the
                // first path is used.
                if (files == null || files.isEmpty()) return;
                loadHeaderImage(files.get(0));
                break;
        }
    }

    @Override
    public void onChoose() {
        // Chosen in the image dialog: opens the picker again to replace the current image.
        openImagePicker();
    }

    @Override
    public void onDelete() {
        // Clears the image and its tag, so the next save sends a null header image.
        loadHeaderImage(null);
    }

    @Override
    public void onCancel() {
    }

    /**
     * An inner class, so it reads and replaces the activity's fields directly; message 0 saves,
     * and message 1 resets the form to a blank customer.
     */
    public class MessageHandler extends Handler {
        public MessageHandler(AddCustomersActivity activity) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any upload comes first because save reads the headerImg set from its result.
                    uploadHeaderAndSave();
                    break;
                case 1:
                    customerInfo = new CustomerInfo();
                    customerInfo.addr= new AreaInfo();
                    // A fresh record with an empty address and status 0, then rebound into every
                    // panel.
                    customerInfo.status = 0;
                    refreshData();
                    break;
            }
        }
    }

    // 本地头像先上传，拿到地址后再保存客户
    private void uploadHeaderAndSave() {
        // The tag holds the picked path or remote URL that loadHeaderImage set, or null when no
        // image is shown.
        final String imagePath = (String) imageView.getTag();
        showProgressDialog(true);
        Observable.just(imagePath).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                // Only a non-empty local path is uploaded; a remote URL or null passes through
                // unchanged and becomes headerImg as is.
                if (!TextUtils.isEmpty(s) && isLocalPath(s)) {
                    return uploadImage(imagePath);
                } else {
                    return Observable.just(s);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                showProgressDialog(false);
            }

            @Override
            public void onError(Throwable e) {
                // An upload failure stops here, and save is not called.
                showProgressDialog(false);
                showToastMessage("上传头像失败！");
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
                // Set before save so that every save mode sends the uploaded URL.
                customerInfo.headerImg = s;
                save();
            }
        });
    }

    private Observable<String> uploadImage(String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        return appMainDataControl.uploadImagesResolved(paths).map(new Func1<List<ZAWebView.ImageUploadResult>, String>() {
            @Override
            public String call(List<ZAWebView.ImageUploadResult> imageUrls) {
                // A null or empty result list yields null, which then clears headerImg.
                if (imageUrls == null || imageUrls.isEmpty()) return null;
                return imageUrls.get(0).url;
            }
        });
    }

    private void loadHeaderImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Local files load through a file URI; any other string is passed to the view as a
            // URI.
            if (isLocalPath(path)) {
                imageView.setImageURI(Uri.fromFile(new File(path)));
            } else {
                imageView.setImageURI(path);
            }
            imageView.setVisibility(View.VISIBLE);
            // Storing the path in the tag lets later steps tell whether an image is set and which
            // one; the placeholder text stays empty while an image shows.
            imageView.setTag(path);
            addTextView.setText("");
        } else {
            // INVISIBLE keeps the image's layout space while the placeholder text comes back.
            imageView.setVisibility(View.INVISIBLE);
            imageView.setTag(null);
            addTextView.setText(R.string.customer_add_image);
        }
    }

    private boolean isLocalPath(String path) {
        Uri uri = Uri.parse(path);
        return TextUtils.isEmpty(uri.getScheme()) || !uri.getScheme().startsWith("http");
    }
}
