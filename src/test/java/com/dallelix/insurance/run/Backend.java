package com.dallelix.insurance.run;

import java.io.IOException;

import stubserver.StubServer;

/**
 * The stubs/ server the app is pointed at: the one at -Dservice.address, else one started here
 * once per test JVM.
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

    public static String address() {
        String given = System.getProperty("service.address");
        return given != null ? given : server().url();
    }
}
