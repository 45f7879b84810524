/*
 * Holds the current environment name and base URL in static fields, and builds API and web page
 * addresses by adding fixed paths and query strings to that base. setEnvironment picks the base
 * from a table of five environment names, and setBaseUrl can then replace it. The getters read
 * baseUrl and env at call time, so the environment must be set before they are used.
 */
package com.dallelix.insurance.appbase;

import android.text.TextUtils;

import com.minofen.appbasemodule.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {

    /**
     * Starts empty, so URLs built before setEnvironment are bare paths such as "/api".
     */
    static String baseUrl = "";
    static String env;
    /**
     * Maps environment name to base URL. A name not in the table makes get return null, and
     * setEnvironment stores that null as the base URL.
     */
    static Map<String, String> envUrls = new HashMap<>();

    static {
        envUrls.put("test", "https://app-test.insurer.example");
        envUrls.put("dev", "https://app-dev.insurer.example");
        envUrls.put("prd", "https://portal.insurer.example");
        envUrls.put("uat", "http://sell-uat.insurer.example");
        envUrls.put("pre", "http://sell-pre.insurer.example");
    }

    public static String getApiUrl() {
        return baseUrl + "/api";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getWebUrl() {
        return baseUrl + "/web";
    }

    public static String getHqlifeWebUrl() {

        // Only prd, uat and pre use the configured base; test, dev or any other name gets a fixed
        // address. env must already be set, because equals is called on it.
        if (!(env.equals("prd") || env.equals("uat") || env.equals("pre"))) {
            return "https://uat.platform.example/app/portal/webapp";
        }

        return baseUrl + "/hqlife-webapp";
    }

    public static void setEnvironment(String environment) {
        env = environment;
        // The base URL follows the name through envUrls. For example, "dev" selects the dev entry,
        // and getApiUrl then returns that address plus "/api".
        setBaseUrl(envUrls.get(environment));
    }

    public static String getEnvironment() {
        return env;
    }

    public static boolean isDevBuild() {
        // Compares two string literals, so the answer is fixed in the code: false here, while
        // isProductionBuild returns true.
        return "prd".equals("dev");
    }

    public static boolean isProductionBuild() {
        return "prd".equals("prd");
    }

    public static void setBaseUrl(String baseUrl) {
        AppConfig.baseUrl = baseUrl;
    }

    public static String getRecordCustomerInfoUrl() {
        return getWebUrl() + "/recordCustomerInfor?type=1";
    }

    public static String getBusCardUrl() {
        return getWebUrl() + "/busscard";
    }

    public static String getLawyerUrl() {
        return getWebUrl() + "/lawyer/index.html";
    }

    public static String getProposalRecordUrl(String proposalId, String planId) {
        // Positional %n$s slots take the values as given. For example, proposalId "12" and planId
        // "7" give "/recordCustomerInfor?type=5&proposalId=12&planId=7" after the web URL.
        return getWebUrl() + String.format("/recordCustomerInfor?type=5&proposalId=%1$s&planId=%2$s", proposalId, planId);
    }

    public static String getProgressUrl(String name, String genderCode, String birthday, String idType, String idNo) {
        // Arguments fill the query in order: name, genderCode, startTime, idnumber, idcode.
        return getWebUrl() + String.format("/progress?type=8&name=%1$s&genderCode=%2$s&startTime=%3$s&idnumber=%4$s&idcode=%5$s", name, genderCode, birthday, idType, idNo);
    }

    public static String getSearchUrl(String name, String genderCode, String birthday, String idType, String idNo) {
        return getWebUrl() + String.format("/search?type=7&name=%1$s&genderCode=%2$s&birthday=%3$s&idType=%4$s&idNo=%5$s", name, genderCode, birthday, idType, idNo);
    }

    public static String getEnrollVerifiedUrl() {
        return getWebUrl() + "/enroll/verified";
    }

    public static String getEnrollInitialUrl() {
        return getWebUrl() + "/enroll/verified?onlyInitial=true";
    }

    public static String getEnrollReviewUrl() {
        return getWebUrl() + "/enroll/verified_review_index?onlyReview=true";
    }

    public static String getRecommendUrl() {
        return getWebUrl() + "/recommend";
    }

    public static String getExtendBizToolsUrl() {
        return getWebUrl() + "/extendBizTools/index";
    }

    public static String getCreatePlanUrl(String planId) {
        String str = "";
        // A null or empty planId gives the bare createPlan path with no query string.
        if (!TextUtils.isEmpty(planId)) {
            str = "/planModule/createPlan?planId=" + planId;
        } else {
            str = "/planModule/createPlan";
        }
        return getWebUrl() + str;
    }

    public static String getTaskCenterUrl() {
        // Built on getHqlifeWebUrl, so outside prd, uat and pre this and the other hqlife pages
        // use the fixed address rather than the configured base.
        return getHqlifeWebUrl() + "/hqlife-webapp.html?type=taskcenter";
    }

    public static String getHqCoinDescUrl() {
        return getHqlifeWebUrl() + "/hqlife-single.html?type=hqcoin-desc";
    }

    public static String getStudyExamUrl(String type) {
        String env = AppConfig.getEnvironment();
        String url = getHqlifeWebUrl() + "/hqlife-study.html?type=exam-home";
        // Adds "&env=<name>" when an environment is set. For example, uat gives
        // "...?type=exam-home&env=uat".
        if (!StringUtils.isEmpty(env)) {
            url = url + "&env=" + env;
        }
        return url;
    }

    public static String getBizToolsIndexUrl() {
        return getWebUrl() + "/extendBizTools/index";
    }

    public static String getPosterUrl() {
        return getWebUrl() + "/extendBizTools/poster";
    }

    public static String getInvitationUrl() {
        return getWebUrl() + "/extendBizTools/invitation_activity_invitation";
    }
}
