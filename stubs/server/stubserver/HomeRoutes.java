/*
 * Part of the backend replacement (see StubServer.java): the main screen and its home tab: menus, banners, notices, products, sign-in, tasks.
 */
package stubserver;

final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;
    }
}
