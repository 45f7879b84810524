// Stand-in for the Megvii liveness detector's settings object (obfuscated com.megvii.livenessdetection
// config class and its builder), which no registry serves. Holds the time allowed per action.
package com.megvii.livenessdetection;

/**
 * Detector settings, built with {@code new a_2.a().a(timeoutMs).a()}.
 */
public class a_2 {
    /** Time allowed for one action, in milliseconds. */
    final int actionTimeoutMs;

    private a_2(int actionTimeoutMs) {
        this.actionTimeoutMs = actionTimeoutMs;
    }

    /** Builder of the settings. */
    public static class a {
        private int actionTimeoutMs = 10000;

        /** Sets the time allowed for one action, in milliseconds; non-positive values are ignored. */
        public a a(int actionTimeoutMs) {
            if (actionTimeoutMs > 0) {
                this.actionTimeoutMs = actionTimeoutMs;
            }
            return this;
        }

        public a_2 a() {
            return new a_2(actionTimeoutMs);
        }
    }
}
