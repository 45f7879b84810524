/*
 * Detects messages that take long to dispatch on a looper thread and writes that thread's stack to
 * a file. Every 100 ms a tick on the watched looper walks its MessageQueue through reflected
 * fields. It swaps the callback of each plain pending message for a MessageWrapper. When the
 * looper dispatches such a message, the wrapper arms a watchdog on a separate HandlerThread,
 * restores the callback and dispatches the message again through its target. If the dispatch is
 * still running when the watchdog reaches 200 ms, MonitorHandler writes the stack of the thread
 * that called start to a file named by local time under pf-logs.
 */
package com.lanrinix.perf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PerformanceMonitor {
    private File outputDir;
    private MonitorHandler monitorHandler;
    private Thread mainThread;
    private Field nextField ;
    private Field callbackField;
    private Field messagesField;
    private TickHandler looperHandler;
    private MessageQueue messageQueue;
    private HandlerThread handlerThread;
    private Context context;
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");

    class TickHandler extends Handler {
        TickHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 99 reschedules itself every 100 ms, so newly queued messages get wrapped
            // soon after they arrive.
            if (msg.what == 99) {
                countMessages();
                sendEmptyMessageDelayed(99, 100);
            }
        }
    }

    // Restores the original callback and dispatches the message while a watchdog runs
    private class MessageWrapper implements Runnable{
        public Runnable originalCallback;
        public Message message;
        @Override
        public void run() {
            if (message != null){
                long tick = SystemClock.elapsedRealtime();
                monitorHandler.lastTick = tick;
                // Arms the watchdog: message 100, with arg1 at 0, fires on the monitor thread
                // after 100 ms.
                monitorHandler.sendEmptyMessageDelayed(100, 1000/10);
                // The callback goes back to its original value, which is null for wrapped
                // messages. dispatchMessage therefore reaches the target's own handling instead of
                // running this wrapper again.
                try{ callbackField.set(message,originalCallback);
                message.getTarget().dispatchMessage(message);
                }catch (IllegalAccessException e){
                    e.printStackTrace();
                }
                // A dispatch that finished in time cancels the pending watchdog step, so no stack
                // is written.
                if(monitorHandler.hasMessages(100)){
                    monitorHandler.removeMessages(100);
                }
            }
        }
    }
    // Dumps the main thread stack once a dispatch has been running for about 200 ms
    private class MonitorHandler extends Handler{
        long lastTick = 0;
        MonitorHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                // Each step carries elapsed time forward in arg1. The first step, at about 100 ms,
                // gives 100 and reschedules. The second, at about 200 ms, gives 200 and dumps the
                // stack, after which the chain stops.
                Message newMsg = obtainMessage(100);
                newMsg.arg1 = msg.arg1 + (1000/10);
                Log.d("perfmon","arg1 = "+newMsg.arg1);
                if(newMsg.arg1 >= 200){
                    long start = SystemClock.elapsedRealtime();
                    // Runs on the monitor thread, so this captures where the watched thread is
                    // still busy.
                    StackTraceElement[] stackTraceElements = mainThread.getStackTrace();
                    writeStackTrace(stackTraceElements);
                    long end = SystemClock.elapsedRealtime();
                    long delta = end - start;
                    Log.d("perfmon","interval = "+delta);
                }else{
                    sendMessageDelayed(newMsg,1000/10);
                }

            }

        }
    }

    private Message getFirstMessage(MessageQueue queue){
        try{
            // Head of the queue's pending message list, read through the reflected field; null on
            // an access failure or an empty queue.
            return (Message)messagesField.get(queue);
        }catch(IllegalAccessException e){
            e.printStackTrace();
        }
        return null;
    }
    private Message getNextMessage(Message message){
        if(message == null) return null;
        Message nextMessage = null;
        try{
            nextMessage = (Message)nextField.get(message);
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }
        return nextMessage;
    }
    /**
     * Counts pending messages by following next links, returning 0 for an empty queue. Every
     * message after the head is passed to wrapCallback, while the head is counted but not wrapped.
     */
    private int countMessages(){
        int count = 0;
        MessageQueue queue = messageQueue;
        Message firstMessage =  getFirstMessage(queue);
        if(firstMessage == null) return 0;
        Message nextMessage = getNextMessage(firstMessage);
        count++;
        while(nextMessage != null){
            wrapCallback(nextMessage);
            nextMessage = getNextMessage(nextMessage);
            count++;
        }
        return count;
    }
    private void wrapCallback(Message message){
        // Messages with no target handler are left untouched, since the wrapper dispatches through
        // the target.
        if(message == null || message.getTarget() == null){

            return;
        }
        // A posted runnable keeps its callback, so removeCallbacks still finds it by identity.
        if(message.getCallback() != null){
            return;
        }
        MessageWrapper wrapper = new MessageWrapper();
        // Always null here, because messages that have a callback returned above; the wrapper
        // restores that null.
        wrapper.originalCallback = message.getCallback();
        wrapper.message = message;
        try{callbackField.set(message,wrapper);}
        catch (IllegalAccessException e){e.printStackTrace();}
    }

    private void writeStackTrace(StackTraceElement[] stackTraceElements){

        StackTraceElement lastElement = stackTraceElements[stackTraceElements.length - 1];
        String elementText = lastElement.toString();
        String date = timeFormat.format(new Date());
        // If the name is taken, numbered suffixes are tried in turn: date, then date-1, date-2 and
        // so on.
        File file = new File(outputDir.getPath() + File.separator + date);
        int suffix = 1;
        while(file.exists()){
            file = new File(outputDir.getPath() + File.separator + date + "-" + suffix++);
        }
        try{
            file.createNewFile();
        }catch(IOException e){
            e.printStackTrace();
        }

        FileWriter fw = null;
        BufferedWriter writer = null;
        try {
            fw = new FileWriter(file);
            writer = new BufferedWriter(fw);
            // One frame per line, innermost frame first, in the order getStackTrace returns them.
            for (StackTraceElement element : stackTraceElements) {
                writer.write(element.toString());
                writer.newLine();
            }
            writer.flush();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fw != null) {
                    fw.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }


    }


    // instance
    public static final PerformanceMonitor instance = new PerformanceMonitor();

    private boolean started = false;
    /**
     * Field lookup happens once, when the class is first initialized. A field that is not found
     * stays null, and start checks for that.
     */
    private PerformanceMonitor() {
        // Reflective access to the queue's head message and each message's next/callback
        Field fields[] = Looper.myQueue().getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i ++) {
            Field f = fields[i];
            if (f.getName().equals("mMessages")) {
                f.setAccessible(true);
                messagesField = f;
            }
        }

        fields = android.os.Message.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i ++) {
            Field f = fields[i];
            if (f.getName().equals("next")) {
                f.setAccessible(true);
                nextField = f;
            }else if(f.getName().equals("callback")){
                f.setAccessible(true);
                callbackField = f;
            }
        }
    }

    public void start(Context context,String outputDir) {
        // Without the queue head or the next link the queue cannot be walked, so monitoring is not
        // started.
        if (nextField == null|| messagesField == null) return;
        this.outputDir = new File(outputDir);
        // An existing plain file at the given path stops startup.
        if(this.outputDir.exists() && !this.outputDir.isDirectory()){
            return;
        }
        this.outputDir = new File(outputDir+File.separator+"pf-logs");
        // mkdirs returns false for a directory that already exists, so the isDirectory check lets
        // that case through.
        boolean res = this.outputDir.mkdirs();
        Log.d("perfmon","outputfile dir = "+this.outputDir.getPath()+" res = "+res);
        if(!res && !this.outputDir.isDirectory()){
            return;
        }
        this.context = context.getApplicationContext();
        // outputDir and context are updated on every call, but the handlers and threads are set up
        // only on the first.
        if (started) return;
        started = true;
        // The tick handler, the queue and mainThread all come from the calling thread, so start
        // must be called on the thread whose looper is to be watched.
        if (looperHandler == null)
            looperHandler = new TickHandler(Looper.myLooper());

        if (messageQueue == null)
            messageQueue = Looper.myQueue();
        mainThread = Thread.currentThread();
        if(handlerThread == null){
            // Watchdog messages are handled on this separate thread so they can fire while the
            // watched thread is blocked.
            handlerThread = new HandlerThread("appperformance-monitor-thread");
            handlerThread.start();
            monitorHandler = new MonitorHandler(handlerThread.getLooper());
        }
        // Starts the 100 ms tick loop on the watched looper.
        looperHandler.sendEmptyMessage(99);
    }
}
