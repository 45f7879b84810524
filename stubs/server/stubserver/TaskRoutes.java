/*
 * Part of the backend replacement (see StubServer.java): the task center: each agent's missions,
 * finished by the actions they name (the daily sign-in, a study item read or played, a name-card
 * share, the new-user guide), their awards drawn in HQ coins, and the growth award's levels.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

final class TaskRoutes {

    /** The growth award: level, missions drawn it needs, HQ coins it gives. */
    static final long[][] LEVELS = {{1, 1, 10}, {2, 3, 30}};

    private TaskRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // The agent's missions that are finished and whose award is not drawn yet.
        stub.route("/mission/state", call -> {
            BackendState.Account account = state.accountOf(call.token());
            List<Map<String, Object>> done = new ArrayList<>();
            if (account == null) { // every screen asks, the login screens too: none without a session
                return StubServer.Reply.ok(done);
            }
            for (BackendState.Mission m : missions(state, account.jobNo)) {
                if (m.finished && !m.drawn) {
                    done.add(item(m));
                }
            }
            return StubServer.Reply.ok(done);
        });

        // The agent's missions of a category (none given: all); the new-user guide (NEW) is one of BEGINNING.
        stub.route("/mission/query", call -> {
            BackendState.Account account = call.account();
            String category = call.param("categoryCode");
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (BackendState.Mission m : missions(state, account.jobNo)) {
                if (category == null || category.equals(m.parentCode)) {
                    tasks.add(item(m));
                }
            }
            return StubServer.Reply.ok(tasks);
        });

        // Draws a finished mission's award once: the HQ coins go to the agent's wallet.
        stub.route("/mission/drawAward", call -> {
            BackendState.Account account = call.account();
            BackendState.Mission m = mission(state, account.jobNo, call.param("missionCode"));
            if (m == null) {
                return StubServer.Reply.error("10041", "任务不存在");
            }
            if (!m.finished) {
                return StubServer.Reply.error("10042", "任务尚未完成");
            }
            if (m.drawn) {
                return StubServer.Reply.error("10043", "奖励已领取");
            }
            m.drawn = true;
            MineRoutes.wallet(state, account.jobNo).coins.add(new BackendState.CoinEntry(m.name + "奖励", m.award, System.currentTimeMillis()));
            return StubServer.Reply.ok("", "领取成功");
        });

        // Takes the growth award of a level the agent reached (enough missions drawn), once.
        stub.route("/mission/change", call -> {
            BackendState.Account account = call.account();
            long[] level = null;
            for (long[] l : LEVELS) {
                if (String.valueOf(l[0]).equals(call.param("level"))) {
                    level = l;
                }
            }
            if (level == null) {
                return StubServer.Reply.error("10044", "等级不存在");
            }
            long drawn = missions(state, account.jobNo).stream().filter(m -> m.drawn).count();
            if (drawn < level[1]) {
                return StubServer.Reply.error("10045", "完成" + level[1] + "个任务后可领取");
            }
            if (!state.levelAwardsTaken.computeIfAbsent(account.jobNo, k -> new HashSet<>()).add(level[0])) {
                return StubServer.Reply.error("10043", "奖励已领取");
            }
            MineRoutes.wallet(state, account.jobNo).coins.add(new BackendState.CoinEntry("成长奖励", (int) level[2], System.currentTimeMillis()));
            return StubServer.Reply.ok("", "领取成功");
        });

        // The app reports an action it did (NEW_ACTION: the new-user guide seen to its end).
        stub.route("/mission/invoke", call -> {
            BackendState.Account account = call.account();
            String action = call.param("missionCode");
            if (action == null || missions(state, account.jobNo).stream().noneMatch(m -> action.equals(m.action))) {
                return StubServer.Reply.error("10041", "任务不存在");
            }
            done(state, account.jobNo, action);
            return StubServer.Reply.ok("");
        });

        // A share the app reports; a name card's counts for the share mission.
        stub.route("/share/info", call -> {
            BackendState.Account account = call.account();
            if ("分享名片".equals(call.param("type"))) {
                state.cardShares.merge(account.jobNo, 1, Integer::sum);
                done(state, account.jobNo, "SHARE_CARD");
            }
            return StubServer.Reply.ok("");
        });
    }

    /** The agent did that action: the missions it finishes are finished. */
    static void done(BackendState state, String jobNo, String action) {
        for (BackendState.Mission m : missions(state, jobNo)) {
            if (m.action.equals(action)) {
                m.finished = true;
            }
        }
    }

    private static List<BackendState.Mission> missions(BackendState state, String jobNo) {
        return state.agentMissions.getOrDefault(jobNo, new ArrayList<>());
    }

    private static BackendState.Mission mission(BackendState state, String jobNo, String code) {
        for (BackendState.Mission m : missions(state, jobNo)) {
            if (m.code.equals(code)) {
                return m;
            }
        }
        return null;
    }

    /** A mission as TaskItemData reads it. */
    private static Map<String, Object> item(BackendState.Mission m) {
        Map<String, Object> item = new HashMap<>();
        item.put("id", m.code);
        item.put("code", m.code);
        item.put("name", m.name);
        item.put("parentCode", m.parentCode);
        item.put("entrySchema", m.entrySchema);
        item.put("finishState", m.finished);
        item.put("drawState", m.drawn);
        item.put("finishAward", String.valueOf(m.award));
        item.put("finishAwardType", m.awardType);
        item.put("taskprogress", m.finished ? "1" : "0");
        item.put("tasktotal", "1");
        return item;
    }

    /** The demo missions: the daily sign-in, a study item, a name-card share and the new-user guide. */
    static void seed(BackendState state, String jobNo) {
        String[][] missions = {
                {"SIGN", "每日签到", "DAILY", "task.ibaotianxia.tiantianyouwo", "SIGN_IN", "5"},
                {"STUDY", "学习一门课程", "DAILY", "task.ibaotianxia.woyaoxuexi", "STUDY", "10"},
                {"CARD", "分享名片", "DAILY", "task.ibaotianxia.woyaorangnizhi", "SHARE_CARD", "10"},
                {"NEW", "新人指引", "BEGINNING", "task.ibaotianxia.xinrenzhiyin", "NEW_ACTION", "20"}};
        List<BackendState.Mission> list = new ArrayList<>();
        for (String[] m : missions) {
            BackendState.Mission mission = new BackendState.Mission(m[0], m[1], m[2], m[3], Integer.parseInt(m[5]));
            mission.action = m[4];
            list.add(mission);
        }
        state.agentMissions.put(jobNo, list);
    }
}
