/*
 * Streams the device log into a file, keeping only lines that mention this process's id. A lazily
 * created singleton is first given a base directory by init, which prepares a logs subdirectory.
 * startLogCat then launches one background thread. That thread creates a timestamped file headed
 * with device info and runs the logcat command. It copies each matching line into the file until
 * the command's output ends or reading fails, then releases the process, reader and file.
 */
package com.lanrinix.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogCatManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LogCatManager instance;

    private String logDir;
    private Context context;
    private LogCatThread logThread = null;
    /**
     * Captured when the manager is constructed; its digits become the filter applied to log lines.
     */
    private int pid = android.os.Process.myPid();

    public void init(String baseDir, Context context) {
        this.context = context.getApplicationContext();
        File file = new File(baseDir);
        if (file.exists()) {
            // Set only when the base directory exists. startLogCat uses whatever value is here, so
            // init must run first.
            logDir = file.getPath() + File.separator + "logs" + File.separator;
            File logDirFile = new File(logDir);
            if (!logDirFile.exists()) {
                logDirFile.mkdirs();
            }
        }
    }

    public static LogCatManager getInstance() {
        if (instance == null) {
            instance = new LogCatManager();
        }
        return instance;
    }

    public void startLogCat() {
        // Only the first call starts a thread. Later calls do nothing, even after that thread has
        // ended.
        if (logThread == null) {
            logThread = new LogCatThread(String.valueOf(pid), logDir);
            logThread.start();
        }
    }

    private class LogCatThread extends Thread {
        String command;
        private Process process;
        private BufferedReader reader = null;
        private boolean running = false;

        private FileOutputStream fOut = null;
        /**
         * Holds matching lines collected while paused; they are written out before the next line
         * once the thread is no longer paused.
         */
        private List<String> tmpBuffer = new ArrayList<>();

        private boolean isPaused = false;
        private final String filterTag;
        private String logFilePath;

        String outputDir;

        public boolean isPaused() {
            return isPaused;
        }

        public LogCatThread(String pidFilter, String outputDir) {
            this.filterTag = String.valueOf(pidFilter);
            this.outputDir = outputDir;
            // The file is created in the constructor, on the thread calling startLogCat, and is
            // opened in append mode. Its name looks like logcat_yyyyMMdd-HHmmss.log.
            String fileName = "logcat_" + CrashHandler.dateFormat.format(new Date()) + ".log";
            File file = new File(outputDir, fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                logFilePath = file.toString();
                fOut = new FileOutputStream(file, true);
                // Device info goes first as a header. If opening fails, fOut stays null and run
                // stops at its first non-empty line.
                fOut.write(SuperDogManager.buildDeviceInfo(context).getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Plain logcat with no arguments, so all filtering happens below in Java.
            command = "logcat";
        }


        @Override
        public void run() {
            System.out.println("LogCatHelper'");
            running = true;
            try {
                process = Runtime.getRuntime().exec(command);
                // 获取logcat的日志信息
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);

                String line = null;
                // readLine blocks until logcat prints a line, and returns null once the process
                // output ends, which ends the loop.
                while (running && (line = reader.readLine()) != null) {
                    if(!running){
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (fOut == null) {
                        break;
                    }
                    synchronized (fOut) {
                        if (fOut != null) {
                            if (isPaused()) {
                                if (line.contains(filterTag)) {
                                    tmpBuffer.add(line.getBytes() + "\n");
                                }

                                continue;
                            }

                            // restore logs
                            if (tmpBuffer.size() > 0) {
                                for (String item : tmpBuffer) {
                                    fOut.write(item.getBytes());
                                }
                                tmpBuffer.clear();
                            }

                            // Substring match on the pid digits: a line is kept if those digits
                            // appear anywhere in it, so pid 123 also matches text containing 1234.
                            if (line.contains(filterTag)) {
                                fOut.write(line.getBytes());
                                fOut.write("\n".getBytes());
                            }
                        }

                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs however the loop ended: the logcat process is destroyed before its
                // reader and the output file are closed.
                if (process != null) {
                    process.destroy();
                    process = null;
                }

                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fOut = null;
                }
            }
        }}

    private LogCatManager() {

    }

}
