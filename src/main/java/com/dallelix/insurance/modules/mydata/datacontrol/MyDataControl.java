package com.dallelix.insurance.modules.mydata.datacontrol;

import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.jsonbean.MainSignInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.PreWithdrawInfo;

import java.util.Map;

import rx.Observable;

/**
 * 业绩模块提供对外的能力
 */

public interface MyDataControl {

    /**
     * 获取账户信息，本地已保存且有工号时直接返回
     *
     * @return
     */
    Observable<AccountInfo> observeAccountInfo();

    /**
     * 排行
     *
     * @param range
     * @param callback
     */
    void queryRanking(String range, String rankingType, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 查询个人业绩详情
     *
     * @param month
     * @param callback
     */
    void queryMyEarnings(String month, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 查询签到状态
     *
     * @param callback
     */
    void querySignInfo(ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 查询签到状态
     *
     * @return
     */
    Observable<MainSignInfo> observeSignInfo();

    /**
     * 获取金额\积分\业绩
     *
     * @param callback
     */
    void queryAccountInfo(ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The implementation sends an OccupationListRequest and sets no response class.
     */
    void queryCommonOccupations(ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The implementation sends an SmsSendRequest to phoneNo.
     */
    void sendSmsCode(String phoneNo, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The implementation sends a VerifyCodeRequest with the phone and, as its content, the second
     * argument.
     */
    void verifySmsCode(String phone, String code, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 设置交易密码
     *
     * @param callback
     */
    void setTransPwd(String phone, String transPwd, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The implementation sends detailType as the detail type and detailMonth as the detail month
     * of a BalanceDetailRequest.
     */
    void queryBalanceDetail(String detailType, String detailMonth, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 查询保单佣金明细
     *
     * @param callback
     */
    void queryCommissionDetail(String state, String queryDate, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The implementation sends transPwd as the transaction password of a ValidTransPwdRequest.
     */
    void validTransPwd(String transPwd, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The implementation sends headUrl as the head URL of an UploadHeadRequest.
     */
    void uploadUserHead(String headUrl, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 查询佣金钱包主页信息
     *
     * @param callback
     */
    void queryWallet(ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 查询钱包当次提现信息
     *
     * @param callback
     */
    void queryWithdraw(ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 查询个人银行卡
     *
     * @param callback
     */
    void queryBankCard(ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 提现
     *
     * @param withdrawInfo
     * @param callback
     */
    void preWithdraw(PreWithdrawInfo withdrawInfo, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The implementation sends an IndexSignRequest and sets no response class.
     */
    void signIn(ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 查询盒钱包
     *
     * @param callback
     */
    void queryHqbInfo(ModuleLifecycle.ModuleResultCallback callback);

    /**
     * 查询提现
     *
     * @param callback
     */
    void queryWithdrawResult(String applicationId, ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The implementation hands this same map object to the ClassifyRequest as its params.
     */
    void submitForm(Map<String, String> datas, ModuleLifecycle.ModuleResultCallback callback);
}
