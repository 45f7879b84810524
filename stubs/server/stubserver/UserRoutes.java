/*
 * Part of the backend replacement (see StubServer.java): accounts, login and passwords.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UserRoutes {

    private UserRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // A token for the right job number and password.
        stub.route("/user/login", call -> {
            BackendState.Account account = state.accounts.get(call.param("loginName"));
            if (account == null || !account.password.equals(call.param("passWord"))) {
                return StubServer.Reply.error("10001", "工号或密码错误");
            }
            String token = java.util.UUID.randomUUID().toString();
            state.sessions.put(token, account.jobNo);
            return StubServer.Reply.ok(token);
        });

        // The permission codes of the logged-in agent.
        stub.route("/role/getPowerByCode", call -> {
            BackendState.Account account = state.accountOf(call.token());
            if (account == null) {
                return StubServer.Reply.error("112", "登录已失效，请重新登录");
            }
            List<Map<String, Object>> powers = new ArrayList<>();
            for (String code : account.powerCodes) {
                Map<String, Object> power = new HashMap<>();
                power.put("powerCode", code);
                power.put("child", new ArrayList<>());
                powers.add(power);
            }
            Map<String, Object> value = new HashMap<>();
            value.put("menuPower", powers);
            return StubServer.Reply.ok(value);
        });
    }
}
