/*
 * Validates and submits user feedback. selectModules rejects empty text, uploads any chosen images
 * and collects their URLs, then submits the text with those URLs and reports the outcome on the
 * main thread. start must run first, because it looks up the service both steps use. With no
 * images the upload stage becomes a single null emission, so the submission receives null instead
 * of a URL list.
 */
package com.dallelix.insurance.modules.appmain.presenter;

import android.text.TextUtils;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.AppMainContract;
import com.dallelix.insurance.modules.appmain.api.AppMainService;
import com.dallelix.insurance.webview.ZAWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;

public class FeedbackPresenterImpl implements AppMainContract.ModulePresenter {

    private AppMainContract.ModuleView view;
    /**
     * Set in start; selectModules uses it for both the upload and the submission.
     */
    private AppMainService dataControl;

    public FeedbackPresenterImpl(final AppMainContract.ModuleView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        dataControl = (AppMainService) HQAppManager.getModuleDataControl("appmain");
    }

    @Override
    public void stop() {

    }

    @Override
    public void selectModules(final String detail, Set<String> imagePaths) {
        // A null or empty detail stops here with a prompt; nothing is uploaded and no dialog
        // appears.
        if (TextUtils.isEmpty(detail)) {
            view.showMessage("请写下您的建议反馈");
            return;
        }
        // Copies the set so the upload call gets a List; order follows the set's iteration order.
        final List<String> images = new ArrayList<>();
        images.addAll(imagePaths);
        Observable uploadObservable;
        // Uploads all paths in one call, flattens the results, keeps each url and gathers them
        // back with toList, so one list of URLs is emitted in result order.
        if (images.size() > 0) {
            uploadObservable = dataControl
                    .uploadImagesAsync(images)
                    .map(new Func1<List<ZAWebView.ImageUploadResult>, ArrayList<ZAWebView.ImageUploadResult>>() {
                        @Override
                        public ArrayList<ZAWebView.ImageUploadResult> call(List<ZAWebView.ImageUploadResult> results) {
                            return toArrayList(results);
                        }

                        public ArrayList<ZAWebView.ImageUploadResult> toArrayList(List<ZAWebView.ImageUploadResult> results) {
                            // Needs the service to return an ArrayList; any other List type fails
                            // the stream with ClassCastException, which reaches onError.
                            return (ArrayList<ZAWebView.ImageUploadResult>) results;
                        }
                    })
                    .flatMapIterable(new Func1<ArrayList<ZAWebView.ImageUploadResult>, Iterable<ZAWebView.ImageUploadResult>>() {
                        @Override
                        public Iterable<ZAWebView.ImageUploadResult> call(ArrayList<ZAWebView.ImageUploadResult> imageUploadResults) {
                            return toIterable(imageUploadResults);
                        }

                        public Iterable<ZAWebView.ImageUploadResult> toIterable(ArrayList<ZAWebView.ImageUploadResult> imageUploadResults) {
                            return imageUploadResults;
                        }
                    })
                    .map(new Func1<ZAWebView.ImageUploadResult, String>() {
                        @Override
                        public String call(ZAWebView.ImageUploadResult imageUploadResult) {
                            return getUrl(imageUploadResult);
                        }

                        public String getUrl(ZAWebView.ImageUploadResult imageUploadResult) {
                            return imageUploadResult.url;
                        }
                    })
                    .toList();
        } else {
            // One null emission, so the flatMap below still runs once and submits the text with
            // urls null.
            uploadObservable = Observable.just(null);
        }
        // The dialog is shown only after validation passes and is hidden on completion or error.
        view.showDialog(true);
        uploadObservable
                .flatMap(new Func1<List<String>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<String> urls) {
                        return submitFeedback(urls);
                    }

                    public Observable<Boolean> submitFeedback(List<String> urls) {
                        return dataControl.submitFeedbackWithImages(detail, urls);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        view.showDialog(false);
                        // The success message comes on completion, after onNext has already reset
                        // the form.
                        view.showMessage("提交成功，感谢你的反馈！");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showDialog(false);
                        // Both upload and submit failures end here with the error text.
                        view.showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        onSubmitted(aBoolean);
                    }

                    // Resets the form whatever the Boolean value is; a false result still ends in
                    // onCompleted's success message.
                    public void onSubmitted(Boolean aBoolean) {
                        view.reset();
                    }
                });
    }

}
