package com.dallelix.insurance.run;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import stubserver.BackendState;
import stubserver.StubServer;

/**
 * The stubs/ server the app is pointed at: the one at -Dservice.address (when not empty), else one
 * started here once per test JVM.
 */
public final class Backend {

    private static StubServer server;

    private Backend() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** A new agent (password abc12345) with these permission codes who signed in today and has no missions (no new-user guide), so no prompt covers the screen. */
    public static void agent(String jobNo, String... powerCodes) {
        BackendState state = server().state;
        synchronized (state) {
            state.addAccount(new BackendState.Account(jobNo, "abc12345", "李四", "13900139000", powerCodes));
            state.signInDays.put(jobNo, new HashSet<>(Collections.singletonList(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))));
        }
    }

    public static String address() {
        String given = System.getProperty("service.address");
        return given != null && !given.isEmpty() ? given : server().url();
    }
}
