/*
 * Part of the backend replacement (see StubServer.java): the routes under /api, each computing
 * its answer from the request and BackendState.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class Routes {

    private Routes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;
        UserRoutes.register(stub);
        HomeRoutes.register(stub);
        InfoRoutes.register(stub);
        CustomerRoutes.register(stub);
        ProposalRoutes.register(stub);
        MineRoutes.register(stub);
        AttendanceRoutes.register(stub);
        WebRoutes.register(stub);
        StudyRoutes.register(stub);
        TaskRoutes.register(stub);

        // isUpdate when the server holds a version newer than the one the app sends.
        stub.route("/data/queryVersion", call -> {
            String current = call.param("version");
            if (current == null || current.isEmpty()) {
                return StubServer.Reply.error("101", "缺少版本号");
            }
            BackendState.Version latest = state.latestVersion();
            Map<String, Object> info = new HashMap<>();
            boolean update = latest != null && BackendState.compareVersions(latest.version, current) > 0;
            info.put("isUpdate", update);
            if (update) {
                info.put("targetVersion", latest.version);
                info.put("updateMessage", latest.message);
                info.put("downloadURL", call.url(latest.downloadUrl));
                info.put("versionFileUrlList", new ArrayList<String>());
            }
            return StubServer.Reply.ok(info);
        });
    }
}
