/*
 * Fetches income data through the network base class and exposes each request as an RxJava 1
 * Observable. Each load method builds one task, usually sets the class the response is parsed
 * into, and runs it with executeAsync. Each get method calls its loader inside Observable.create
 * and turns the callback into onNext plus onCompleted on success, or onError otherwise. Because
 * create runs on every subscription, each subscriber triggers a new request. getEarnings zips two
 * such requests into one Earnings.
 */
package com.dallelix.insurance.modules.income.data;

import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modules.income.bean.AnnualCommission;
import com.dallelix.insurance.modules.income.bean.AnnualCommissionRequest;
import com.dallelix.insurance.modules.income.bean.Earnings;
import com.dallelix.insurance.modules.income.bean.GroupIncomeDTO;
import com.dallelix.insurance.modules.income.bean.MyEarnings;
import com.dallelix.insurance.modules.income.bean.YearCumula;
import com.dallelix.insurance.modules.income.earnings.AnnualCommissionTask;
import com.dallelix.insurance.modules.income.earnings.MyEarningsTask;
import com.dallelix.insurance.modules.income.earnings.MyTeamIncomeTask;
import com.dallelix.insurance.modules.income.earnings.RankingIncomeDistributionTask;
import com.dallelix.insurance.modules.income.earnings.YearAmountIncomeTask;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class IncomeRepositoryImpl extends BaseNetworkModule implements IncomeRepository {
    public void loadMyEarnings(String staffNo, ModuleResultCallback mCallback) {
        MyEarningsTask task = new MyEarningsTask(staffNo);
        // The response class must match the cast in the Observable wrapper below. If they differ,
        // every call ends in onError.
        task.setResponseClass(MyEarnings.class);
        executeAsync(task, mCallback);
    }

    public void loadEarnings(String staffNo, ModuleResultCallback mCallback){
        RankingIncomeDistributionTask task=new RankingIncomeDistributionTask(staffNo);
        task.setResponseClass(Earnings.class);
        executeAsync(task, mCallback);
    }

    public void loadYearCumula(String staffNo, ModuleResultCallback mCallback){
        YearAmountIncomeTask task=new YearAmountIncomeTask(staffNo);
        task.setResponseClass(YearCumula.class);
        executeAsync(task, mCallback);
    }

    /**
     * No response class is set here, unlike the other loaders. The wrapper casts data to a List,
     * so whatever AnnualCommissionTask delivers must already be a list or the cast fails into
     * onError.
     */
    public void loadAnnualCommission(String month,int pageNum,int pageSize,ModuleResultCallback mCallback){
        AnnualCommissionRequest request = new AnnualCommissionRequest();
        request.month = month;
        request.pageNum = pageNum;
        request.pageSize = pageSize;
        AnnualCommissionTask task = new AnnualCommissionTask(request);
        executeAsync(task, mCallback);
    }

    public void loadGroupIncome(String staffNo,String subStaffNo,ModuleResultCallback mCallback){
        MyTeamIncomeTask task=new MyTeamIncomeTask(staffNo,subStaffNo);
        task.setResponseClass(GroupIncomeDTO.class);
        executeAsync(task, mCallback);
    }

    @Override
    public Observable<MyEarnings> getMyEarnings(final String staffNo) {
        return Observable.create(new Action1<Emitter<MyEarnings>>() {
            @Override
            public void call(final Emitter<MyEarnings> emitter) {
                loadMyEarnings(staffNo, new ModuleResultCallback() {
                    @Override
                    public void onResult(int code, String message, Object data, Object extra) {
                        try {
                            // A wrongly typed result throws ClassCastException here. The catch
                            // routes it to onError instead of letting it escape into the network
                            // callback.
                            MyEarnings result = (MyEarnings) data;

                            // Success needs both code 0 and non-null data. For example, code 0
                            // with null data still goes to onError, so subscribers never receive
                            // null from this source.
                            if (code == 0 && result != null) {
                                emitter.onNext(result);
                                emitter.onCompleted();
                            } else {
                                // Only the server message is kept as the exception text. The
                                // numeric code is lost, and the message may itself be null.
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        // The callback always reports not cancelled, whatever the subscriber does.
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<Earnings> getEarnings(String staffNo) {
        // zip subscribes to both requests and pairs their first items. If either request fails,
        // the combined Observable fails and no Earnings is emitted, even when the other request
        // succeeded.
        return Observable.zip(createEarningsSource(staffNo), getMyEarnings(staffNo), new Func2<Earnings, MyEarnings, Earnings>() {
            @Override
            public Earnings call(Earnings earnings, MyEarnings myEarnings) {
                // Both sources emit only non-null values, so the checks on the two arguments
                // only matter if that check changes. The nested myEarning may still be absent.
                if (earnings == null) {
                    earnings = new Earnings();
                }
                Earnings personalEarnings;
                // If the personal part is missing, an empty Earnings supplies the values. The five
                // assignments below then copy that object's defaults over whatever the
                // distribution response carried.
                if (myEarnings == null || myEarnings.myEarning == null) {
                    personalEarnings = new Earnings();
                } else {
                    personalEarnings = myEarnings.myEarning;
                }
                // The totals and withdrawal figures always come from the personal response and
                // overwrite the distribution response's own fields.
                earnings.totalEarnings = personalEarnings.totalEarnings;
                earnings.actualEarning = personalEarnings.actualEarning;
                earnings.firstYearCommi = personalEarnings.firstYearCommi;
                earnings.alreadyWithdraw = personalEarnings.alreadyWithdraw;
                // The two maps come from different sources. The personal response's map becomes
                // the detail, and the distribution response's own map becomes the distribution.
                earnings.earningDetail = personalEarnings.map;
                earnings.earningDistribution = earnings.map;
                // The first source's object is changed in place and returned, not copied.
                return earnings;
            }
        });
    }

    @Override
    public Observable<YearCumula> getYearCumula(final String staffNo) {
        return Observable.create(new Action1<Emitter<YearCumula>>() {
            @Override
            public void call(final Emitter<YearCumula> emitter) {
                loadYearCumula(staffNo, new ModuleResultCallback() {
                    @Override
                    public void onResult(int code, String message, Object data, Object extra) {
                        try {
                            YearCumula result = (YearCumula) data;

                            // Same success rule as getMyEarnings: code 0 with non-null data.
                            if (code == 0 && result != null) {
                                emitter.onNext(result);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<List<AnnualCommission>> getAnnualCommission(final String month, final int pageNum, final int pageSize) {
        return Observable.create(new Action1<Emitter<List<AnnualCommission>>>() {
            @Override
            public void call(final Emitter<List<AnnualCommission>> emitter) {
                loadAnnualCommission(month, pageNum, pageSize, new ModuleResultCallback() {
                    @Override
                    public void onResult(int code, String message, Object data, Object extra) {
                        try {
                            // The cast checks only that data is a List. Wrong element types are
                            // not caught here and surface later, wherever subscribers read the
                            // items.
                            List<AnnualCommission> result = (List<AnnualCommission>) data;

                            // An empty list with code 0 counts as success and is emitted like any
                            // other page.
                            if (code == 0 && result != null) {
                                emitter.onNext(result);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public Observable<GroupIncomeDTO> getGroupIncome(final String staffNo, final String subStaffNo) {
        return Observable.create(new Action1<Emitter<GroupIncomeDTO>>() {
            @Override
            public void call(final Emitter<GroupIncomeDTO> emitter) {
                loadGroupIncome(staffNo, subStaffNo,new ModuleResultCallback() {
                    @Override
                    public void onResult(int code, String message, Object data, Object extra) {
                        try {
                            GroupIncomeDTO result = (GroupIncomeDTO) data;

                            // Unlike the other wrappers, this one does not check data for null.
                            // Code 0 with null data emits null through onNext.
                            if (code == 0 ) {
                                emitter.onNext(result);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * The private first source for the zip in getEarnings. It emits the loadEarnings response
     * parsed as Earnings, under the same success rule as the public wrappers.
     */
    private Observable<Earnings> createEarningsSource(final String staffNo) {
        return Observable.create(new Action1<Emitter<Earnings>>() {
            @Override
            public void call(final Emitter<Earnings> emitter) {
                loadEarnings(staffNo, new ModuleResultCallback() {
                    @Override
                    public void onResult(int code, String message, Object data, Object extra) {
                        try {
                            Earnings result = (Earnings) data;

                            if (code == 0 && result != null) {
                                emitter.onNext(result);
                                emitter.onCompleted();
                            } else {
                                emitter.onError(new Exception(message));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }
}
