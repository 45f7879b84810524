// Stand-in for the jxccp customer-service chat SDK (com.jxccp), a cloud service no registry
// serves. It keeps the app key and the customer config for the local chat screen
// (com.jxccp.ui.view.JXInitActivity); nothing is sent anywhere.
package com.jxccp.im.chat.manager;

import android.content.Context;
import android.util.Log;

import com.jxccp.im.chat.common.entity.JXCustomerConfig;

public class JXImManager {
    private static final String TAG = "JXImManager";
    private static final JXImManager instance = new JXImManager();

    private Context context;
    private String appKey;
    private boolean debugMode;

    public static JXImManager getInstance() {
        return instance;
    }

    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        if (debugMode) {
            Log.d(TAG, "init with app key " + appKey);
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isInitialized() {
        return context != null && appKey != null;
    }

    /**
     * The customer whose chats are opened.
     */
    public static class Config {
        private static final Config config = new Config();
        private JXCustomerConfig customerConfig;

        public static Config getInstance() {
            return config;
        }

        public JXCustomerConfig getCustomerConfig() {
            return customerConfig;
        }

        public void setCustomerConfig(JXCustomerConfig customerConfig) {
            this.customerConfig = customerConfig;
        }
    }
}
