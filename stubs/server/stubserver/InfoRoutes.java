/*
 * Part of the backend replacement (see StubServer.java): messages, feedback, versions, push binding and crash logs.
 */
package stubserver;

final class InfoRoutes {

    private InfoRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;
    }
}
