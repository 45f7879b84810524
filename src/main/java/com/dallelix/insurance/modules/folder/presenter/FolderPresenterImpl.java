/*
 * Hands a list of poster infos to the view as image URLs and carries out saving or sharing one
 * poster. A save or share first asks the view for permission, then downloads the image and shares
 * or stores it on the io scheduler, and shows the outcome on the main thread. Only one such chain
 * is held in subscription, and stop cancels it. A successful result starts a separate report that
 * looks up the account and records the share.
 */
package com.dallelix.insurance.modules.folder.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.folder.FolderContract;
import com.dallelix.insurance.modules.folder.data.FolderService;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;
import com.dallelix.insurance.util.WeChatShareHelper;
import com.dallelix.insurance.webview.ZAWebView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Poster pager presenter. Share type 1 sends the poster to a WeChat chat, 3 to the WeChat
 * timeline, and 4 saves it to the gallery; each done share is reported through
 * FolderService.recordAdShare with the poster's subType and adId.
 */
public class FolderPresenterImpl implements FolderContract.FolderPresenter {

    private final FolderContract.FolderView view;
    private final int position;
    private final ArrayList<ZAWebView.PosterInfo> posters;
    private final FolderService folderService;
    private Subscription subscription;

    public FolderPresenterImpl(FolderContract.FolderView view, int position, ArrayList<ZAWebView.PosterInfo> posters) {
        this.view = view;
        this.position = position;
        // A null list becomes empty, so start and reportShare can read its size without checks.
        this.posters = posters == null ? new ArrayList<ZAWebView.PosterInfo>() : posters;
        // reportShare checks this for null and then skips reporting.
        this.folderService = (FolderService) HQAppManager.getModuleDataControl("folder_module");
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Only the URLs go to the view. position is passed through unchanged.
        String[] urls = new String[posters.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = posters.get(i).url;
        }
        view.setImageList(position, urls);
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onSaveResult(final int shareType, final String url, final int index) {
        // Cancels any earlier save or share still running, so a second tap does not leave two
        // chains showing results.
        stop();
        subscription = view.requestPermission()
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean granted) {
                        // A refused permission becomes an error, so onError shows the failure
                        // message for this share type and onNext is not called.
                        if (!granted) {
                            throw new IllegalStateException("没有存储权限");
                        }
                        // Download, decoding and sharing all run on io. Any exception thrown here,
                        // including from loadBitmap, reaches onError.
                        return shareImage(shareType, loadBitmap(url));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.showMessage(shareType == 4 ? "保存失败" : "分享失败");
                    }

                    @Override
                    public void onNext(Boolean done) {
                        // Example: type 4 with done true shows 保存成功, type 1 or 3 with done true
                        // shows nothing, and any false result shows a failure message. Only a true
                        // result is reported, with the tapped index.
                        if (shareType == 4) {
                            view.showMessage(done ? "保存成功" : "保存失败");
                        } else if (!done) {
                            view.showMessage("分享失败");
                        }
                        if (done) {
                            reportShare(shareType, index);
                        }
                    }
                });
    }

    /**
     * Downloads and decodes the image on the calling thread, with 15-second connect and read
     * timeouts. IO failures are rethrown unchecked so the Rx map turns them into errors, and an
     * undecodable stream throws as well, so a returned bitmap is never null. The stream and the
     * connection are closed on every path.
     */
    private Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream input = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                if (bitmap == null) {
                    throw new IllegalStateException("图片无法解析: " + url);
                }
                return bitmap;
            } finally {
                input.close();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean shareImage(int shareType, Bitmap bitmap) {
        if (shareType == 4) {
            // Type 4 writes the bitmap into the gallery under a timestamped title. A null return
            // from insertImage counts as failure.
            String saved = MediaStore.Images.Media.insertImage(view.getContext().getContentResolver(), bitmap, "poster_" + System.currentTimeMillis(), null);
            return saved != null;
        }
        // Every type other than 3 and 4 goes to a chat, so type 1 and any unknown type use the
        // session scene.
        int scene = shareType == 3 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return WeChatShareHelper.getInstance(view.getContext()).shareBitmap(bitmap, scene);
    }

    private void reportShare(final int shareType, int index) {
        // With no service, or an index outside the list, reporting ends silently.
        if (folderService == null || index < 0 || index >= posters.size()) {
            return;
        }
        final ZAWebView.PosterInfo poster = posters.get(index);
        folderService.getAccountInfo()
                .flatMap(new Func1<AccountInfo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(AccountInfo info) {
                        // A null account still records the share, with a null staff number.
                        String staffNo = info == null ? null : info.getStaffNo();
                        return folderService.recordAdShare(staffNo, String.valueOf(shareType), poster.subType, poster.adId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean success) {
                    }
                });
    }
}
