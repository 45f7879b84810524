/*
 * Routes a URL to a screen by its file extension. Images go to the article detail screen and PDFs
 * are downloaded first and then shown in a PDF viewer. mp4 and mp3 open the banner detail screen
 * with a Product, and everything else goes to the web view router. downloadFile shows a progress
 * dialog, feeds FileDownloader progress into it and passes each end result to an OpenCallback,
 * which turns it into the next screen or a toast. FileTypeChecker does the classifying from the
 * text after the last dot.
 */
package com.dallelix.insurance.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallelix.insurance.modules.appmain.BannerDetailActivity;
import com.dallelix.insurance.modules.appmain.activity.PDFActivity;
import com.dallelix.insurance.modules.appmain.activity.StudyArticleDetailActivity;
import com.dallelix.insurance.modules.appmain.jsonbean.Product;
import com.dallelix.insurance.modules.study.activity.StudyPDFActivity;
import com.dallelix.insurance.modules.study.jsonbean.VideoInfo;
import com.dallelix.insurance.widget.dialog.CancelableProgressDialog;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;

public class ContentOpener {
    private static final String TAG = "s";

    /**
     * banner must be a Product for video and audio. Those branches return silently on null and throw
     * ClassCastException for other types.
     */
    public static void openUrl(Activity activity, String url, String title,
            String buttonTitle,Object banner) {
        ZALog.i(TAG, "url:" + url);
        // The checks run in this order, so a URL takes the first branch whose list holds its
        // extension. For example, "a/b.PDF" lowercases to "pdf" and takes the PDF branch.
        if (FileTypeChecker.isImage(url)) {
            Intent intent = new Intent(activity, StudyArticleDetailActivity.class);
            intent.putExtra("STUDY_DETAIL_URL", url);
            intent.putExtra("study_type",1);
            activity.startActivity(intent);
        } else if (FileTypeChecker.isPdf(url)) {
            // The PDF is fetched first. The viewer starts only from onSuccess, with the local
            // path, and the remote url is passed along as well.
            downloadFile(activity, "pdf", url, new OpenCallback() {
                @Override
                public void onSuccess(String filePath) {
                    Intent intent = new Intent(activity, PDFActivity.class);
                    intent.putExtra("path", filePath);
                    intent.putExtra("url", url);
                    if (!StringUtils.isEmpty(title)) {
                        intent.putExtra("title", title);
                    }
                    if (!StringUtils.isEmpty(buttonTitle)) {
                        intent.putExtra("buttontitle", buttonTitle);
                    }
                    // Request code 20000 is also used by openPdfWithVideo, so the caller's
                    // onActivityResult gets the same code from both viewers.
                    activity.startActivityForResult(intent,20000);
                }

                @Override
                public void onCancel() {
                    showToast(activity, "取消下载");
                }

                @Override
                public void onFailure(String error) {
                    showToast(activity, error);
                }
            });
        } else if (FileTypeChecker.isVideo(url)) {
            if(banner == null)
                return;
            Intent intent = new Intent(activity, BannerDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("banner", (Product) banner);
            // Both media branches put the same "banner" extra. Only the "type" string differs:
            // "vedio" here and "audio" below.
            intent.putExtra("type","vedio");
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if(FileTypeChecker.isAudio(url)){
            if(banner == null)
                return;
            Intent intent = new Intent(activity, BannerDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("banner", (Product) banner);
            intent.putExtra("type","audio");
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            // URLs whose extension matches none of the lists fall through to here. For example,
            // "h/a.pdf?x=1" yields the extension "pdf?x=1" and opens in the web view.
            WebViewRouter.instance.openUrl(activity, url);
        }
    }

    /**
     * Only PDF URLs are handled, and any other URL returns without feedback. videoInfo is attached
     * as a serializable extra only when it is non-null.
     */
    public static void openPdfWithVideo(final Activity activity, final String url, final String title,
                           final String buttonTitle,final VideoInfo videoInfo){
        if (FileTypeChecker.isPdf(url)) {
            downloadFile(activity, "pdf", url, new OpenCallback() {
                @Override
                public void onSuccess(String filePath) {
                    Intent intent = new Intent(activity, StudyPDFActivity.class);
                    intent.putExtra("path", filePath);
                    intent.putExtra("url", url);
                    if (!StringUtils.isEmpty(title)) {
                        intent.putExtra("title", title);
                    }
                    if (!StringUtils.isEmpty(buttonTitle)) {
                        intent.putExtra("buttontitle", buttonTitle);
                    }
                    if(videoInfo != null){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videoInfo", videoInfo);
                        intent.putExtras(bundle);
                    }
                    activity.startActivityForResult(intent,20000);
                }

                @Override
                public void onCancel() {
                    showToast(activity, "取消下载");
                }

                @Override
                public void onFailure(String error) {
                    showToast(activity, error);
                }
            });

        }
    }

    /**
     * Input is checked before any UI appears. A URL with no file name after its last slash, or a
     * type other than "pdf" or "mp4", reports onFailure at once and no dialog is shown.
     */
    private static void downloadFile(final Activity activity, String type, String url, final OpenCallback callback) {
        String fileName = getFileName(url);
        if (TextUtils.isEmpty(fileName)) {
            callback.onFailure("下载地址错误，无法解析出文件名");
            return;
        }
        String dir = null;
        if ("pdf".equalsIgnoreCase(type)) {
            dir = "document";
        } else if ("mp4".equalsIgnoreCase(type)) {
            dir = "video";
        }

        if (dir == null) {
            callback.onFailure("文件格式不支持");
            return;
        }

        ZALog.i(TAG, "init download");
        FileDownloader downloader = FileDownloader.getInstance();
        // The dialog is built around the downloader instance, and each end callback of the
        // listener below dismisses it.
        final CancelableProgressDialog dialog = new CancelableProgressDialog(activity, downloader);
        dialog.setMax(100);
        dialog.setMessage("开始下载");
        dialog.show();
        downloader.download(url, dir, new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(String filePath) {
                // The caller's callback runs before the dialog is dismissed, so the next screen is
                // started while the dialog is still showing.
                callback.onSuccess(filePath);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onProgress(final int progress) {
                if (dialog != null) {
                    // Progress updates are posted to the UI thread because they change dialog
                    // widgets.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMessage("正在下载");
                            dialog.setProgress(progress);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // The exception detail goes only to the stack trace; the caller sees the fixed
                // message.
                e.printStackTrace();
                callback.onFailure("下载失败");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled() {
                callback.onCancel();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public static String getFileName(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        int index = uri.lastIndexOf('/');
        if (index != -1 && index + 1 < uri.length()) {
            return uri.substring(index + 1);
        }
        return null;
    }

    private static void showToast(final Activity activity, final String message) {
        // Toasts are posted to the UI thread so that download callbacks can show them from
        // whatever thread they arrive on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Gives the result of downloadFile: onSuccess gets the local file path, onFailure gets a
     * message for the user, and onCancel gets nothing.
     */
    public interface OpenCallback {
        void onSuccess(String filePath);

        void onCancel();

        void onFailure(String error);
    }

    /**
     * Classifies URLs only by the text after the last dot, compared against fixed lists for each
     * category that the static initializer fills once.
     */
    public static class FileTypeChecker {
        private static final int IMAGE = 1;
        private static final int PDF = 2;
        private static final int VIDEO = 3;
        private static final int AUDIO = 4;

        private static ArrayList<String> imageExtensions = new ArrayList<>();
        private static ArrayList<String> pdfExtensions = new ArrayList<>();
        private static ArrayList<String> videoExtensions = new ArrayList<>();
        private static ArrayList<String> audioExtensions = new ArrayList<>();

        static {
            imageExtensions.add("jpg");
            imageExtensions.add("png");
            imageExtensions.add("jpeg");
            imageExtensions.add("gif");
            imageExtensions.add("bmp");
            imageExtensions.add("webp");

            pdfExtensions.add("pdf");

            videoExtensions.add("mp4");

            audioExtensions.add("mp3");
        }

        /**
         * An unknown type constant reaches the final return and yields false.
         */
        public static boolean isFileTypeMatch(int type, String url) {
            String extension = getExtension(url);

            switch (type) {
                case IMAGE:
                    return containsExtension(extension, imageExtensions);
                case PDF:
                    return containsExtension(extension, pdfExtensions);
                case VIDEO:
                    return containsExtension(extension, videoExtensions);
                case AUDIO:
                    return containsExtension(extension, audioExtensions);
            }

            return false;
        }

        public static boolean isImage(String url) {
            return isFileTypeMatch(IMAGE, url);
        }

        public static boolean isPdf(String url) {
            return isFileTypeMatch(PDF, url);
        }

        public static boolean isVideo(String url) {
            return isFileTypeMatch(VIDEO, url);
        }

        public static boolean isAudio(String url) {
            return isFileTypeMatch(AUDIO, url);
        }

        /**
         * Returns everything after the last dot, lowercased. With no dot, lastIndexOf gives -1 and
         * the whole URI comes back lowercased. A trailing dot, or an empty or null URI, gives "".
         */
        private static String getExtension(String uri) {
            if (TextUtils.isEmpty(uri)) {
                return "";
            }

            int dot = uri.lastIndexOf(".");
            if (dot == uri.length() - 1) {
                return "";
            }

            return uri.substring(dot + 1).toLowerCase();
        }

        /**
         * A linear scan that ignores case, although getExtension has already lowercased the input.
         */
        private static boolean containsExtension(String extension, ArrayList<String> extensionList) {
            int length = extensionList.size();
            for (int i = 0; i < length; i++) {
                if (extension.equalsIgnoreCase(extensionList.get(i))) {
                    return true;
                }
            }
            return false;
        }
    }
}
