package cn.org.bjca.anysign.android.api.core;

/**
 * Process-wide switch of the comment input: when enabled, a comment that asks for recognition
 * (isdistinguish) can only be confirmed once something was written.
 */
class SignState {
    private static final SignState INSTANCE = new SignState();

    boolean enabled = false;

    static SignState getInstance() {
        return INSTANCE;
    }
}
