/*
 * Implements KaoqinDataService on top of BaseNetworkModule. Each method builds one request, copies
 * its arguments into it, sets a response class where one applies, and passes the request and the
 * caller's callback to executeAsync. No state is kept between calls. The response class decides
 * what parsed object the callback receives; for example, loadSignCalendar's SignCalendar is what
 * SignRecordActivity casts its data argument to.
 */
package com.dallelix.insurance.modules.kaoqin.data;

import android.content.Context;

import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.kaoqin.request.MainInfoRequest;
import com.dallelix.insurance.modules.kaoqin.request.MyDirectGroupRequest;
import com.dallelix.insurance.modules.kaoqin.request.RemedyRecordRequest;
import com.dallelix.insurance.modules.kaoqin.request.RemedySigninRequest;
import com.dallelix.insurance.modules.kaoqin.request.SignCalendarRequest;
import com.dallelix.insurance.modules.kaoqin.request.SignDoneRequest;
import com.dallelix.insurance.modules.kaoqin.request.SignStatisticsRequest;
import com.dallelix.insurance.modules.kaoqin.jsonbean.AttendanceInfo;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SignCalendar;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SignStatisticsInfo;
import com.dallelix.insurance.modules.kaoqin.jsonbean.SubordinateInfo;

import java.util.List;
import java.util.Map;

public class KaoqinDataManager extends BaseNetworkModule implements KaoqinDataService {

    @Override
    public void initialize(Context context, Module module) {

        // This only delegates to the base module's setup.
        super.initialize(context, module);
    }

    @Override
    public void loadAttendance(ModuleLifecycle.ModuleResultCallback callback) {
        MainInfoRequest request = new MainInfoRequest();
        request.setResponseClass(AttendanceInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public void loadSignStatistics(String monthParam, ModuleLifecycle.ModuleResultCallback callback) {
        SignStatisticsRequest request = new SignStatisticsRequest();
        request.setMonth(monthParam);
        request.setResponseClass(SignStatisticsInfo.class);
        executeAsync(request, callback);

    }

    @Override
    public void loadSignCalendar(String monthParam, ModuleLifecycle.ModuleResultCallback callback) {
        SignCalendarRequest request = new SignCalendarRequest();
        request.setMonth(monthParam);
        request.setResponseClass(SignCalendar.class);
        executeAsync(request, callback);
    }

    @Override
    public void loadRemedyRecords(ModuleLifecycle.ModuleResultCallback callback) {
        // No response class is set here, unlike the other loaders.
        RemedyRecordRequest request = new RemedyRecordRequest();
        executeAsync(request, callback);
    }

    @Override
    public void submitRemedy(String signTime, String remark, ModuleLifecycle.ModuleResultCallback 
            callback) {
        SignDoneRequest request = new SignDoneRequest();
        // The signTime argument is passed to setLngLatValue, and remark becomes the request's
        // comments.
        request.setLngLatValue(signTime);
        request.setComments(remark);
        executeAsync(request, callback);
    }

    @Override
    public void submitSign(Map<String, Object> params, ModuleLifecycle.ModuleResultCallback callback) {
        RemedySigninRequest request = new RemedySigninRequest();
        // A missing or null "comments" entry becomes "". "date" and "images" are passed through
        // unchanged, so images may be null. The images cast is unchecked.
        request.setComments(params.get("comments") != null ? (String) params.get("comments") : "");
        request.setDate((String) params.get("date"));
        request.setImages((List<String>) params.get("images"));
        executeAsync(request, callback);
    }

    @Override
    public void loadSubordinates(String monthParam, ModuleLifecycle.ModuleResultCallback callback) {
        MyDirectGroupRequest request = new MyDirectGroupRequest();
        // The month string is sent through setYearMonth rather than setMonth.
        request.setYearMonth(monthParam);
        request.setResponseClass(SubordinateInfo.class);
        executeAsync(request, callback);
    }

}
