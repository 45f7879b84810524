/*
 * Records uncaught exceptions as files and reports them on a later launch. init creates a crash
 * directory under the base directory and installs this object as the default uncaught-exception
 * handler, chaining to the previous one. Each crash's stack trace is written as a timestamped .un
 * file. checkPendingCrashes runs on a later start and renames those files to .log, so each is
 * reported once. It then passes the newest report, prefixed with device info, either to the
 * callback or to a dialog whose send button shares it through an ACTION_SEND intent. lastFile
 * carries the chosen file from that scan to the button.
 */
package com.lanrinix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

class CrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Second-resolution timestamp shared with LogCatManager for its file names, so a crash file is
     * named like yyyyMMdd-HHmmss.un.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    /**
     * Handler that was installed before init; uncaughtException passes every crash on to it after
     * saving.
     */
    Thread.UncaughtExceptionHandler defaultHandler;
    Context context;
    /**
     * Ends with a separator, so file names are appended by plain concatenation; stays null if init
     * found no base directory.
     */
    String crashDir;
    SuperDogManager.ResultCallback callback;
    public void setCallback(SuperDogManager.ResultCallback callback) {
        this.callback = callback;
    }

    File lastFile = null;

    protected CrashHandler() {
    }


    public void checkPendingCrashes(Activity activity){
        File crashFile = new File(crashDir);
        File[] files = crashFile.listFiles();
        lastFile = null;
        long lastFileTime = 0;
        // Rename pending ".un" crash files to ".log" and remember the newest one
        for(int i = 0; i<files.length; i++){
            File file = files[i];
            String name = file.getName();
            // Only names with exactly one dot are considered: yyyyMMdd-HHmmss.un splits into the
            // timestamp and "un", while names with extra dots are skipped.
            String[] parts = name.split("\\.");
            if(parts.length == 2){
                String base = parts[0];
                String type = parts[1];
                if(type.equals("un")){
                    long lastModifiedTime = file.lastModified();
                    File targetFile = new File(crashDir + base + ".log");
                    // With >=, the file met later in listing order wins among equal modification
                    // times. lastFile points at the renamed .log target, which readFile reads
                    // under its new name.
                    if(lastModifiedTime >= lastFileTime){
                        lastFileTime = lastModifiedTime;
                        lastFile = targetFile;
                    }
                    file.renameTo(targetFile);
                }
            }
        }
        // No pending crash file was found, so neither the callback nor the dialog is used.
        if(lastFile == null) return;
        String[] fileNameParts = lastFile.getName().split("\\.");
        String report = SuperDogManager.buildDeviceInfo(context) + readFile(lastFile);
        // A callback set through SuperDogManager replaces the dialog entirely.
        if (callback != null) {
            callback.onResult(report);
        }else {
            // The base name is the crash timestamp, shown as the time the app exited.
            showReportDialog(fileNameParts[0],activity,report);

        }
    }
    private void showReportDialog(String reportAppName,Activity activity,String report) {
        String message = "检测到应用在 "+reportAppName+" ";
        message += "由于异常而退出，建议将异常日志发送给相关人员分析，感谢您的配合\n\n";
        message += "异常原因如下：\n" + report;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("异常提醒")
                .setMessage(message)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {sendReport(activity, lastFile,report);}
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消",null)
                .create();
        // Touches outside the dialog do not dismiss it, so the user has to choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private String readFile(File file){
        String result = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from available(), and the bytes are decoded with the platform
            // default charset. On any exception the empty string is returned.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            result = new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    public void sendReport(Activity activity, File crashFile,String report ) {
        Intent send = new Intent(Intent.ACTION_SEND);
        String[] receivers = {"crash1@mail.example","crash2@mail.example","crash3@mail.example"};
        send.putExtra(Intent.EXTRA_EMAIL, receivers);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send.putExtra(Intent.EXTRA_TEXT, report);
        // The subject is the crash file's name, such as yyyyMMdd-HHmmss.log; the report itself
        // travels as the message text.
        send.putExtra(Intent.EXTRA_SUBJECT, crashFile.getName());
        send.setType("text/*");
        activity.startActivity(send);
    }


    public void init(Context context, String baseDir) {
        this.context = context.getApplicationContext();
        File file = new File(baseDir);
        // If the base directory does not exist, the handler is not installed and crashDir stays
        // null.
        if (file.exists()) {
            crashDir = file.getPath() + File.separator + "crash" + File.separator;
            File crashDirFile = new File(crashDir);
            if (!crashDirFile.exists()) {
                crashDirFile.mkdirs();
            }

            // The previous handler is kept before this object replaces it, so crashes still reach
            // it.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);

        }
    }

    private void saveCrash(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);

        Date date = new Date();
        String crashDate = dateFormat.format(date);
        String crashFileName = crashDate + ".un";
        // Two crashes within the same second map to the same name, and the later write replaces
        // the earlier content.
        String crashFilePath = crashDir + crashFileName;

        File crashFile = new File(crashFilePath);

        try {
            crashFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(crashFile);
            fos.write(stringWriter.toString().getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written first, before the previous handler runs, because that handler may
        // end the process.
        saveCrash(ex);

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }


}
