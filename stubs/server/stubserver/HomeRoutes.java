/*
 * Part of the backend replacement (see StubServer.java): the main screen and its home tab: menus, banners, notices, products, sign-in.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // Version info and the logged-in user's unread message count.
        stub.route("/data/appconfig", call -> {
            BackendState.Account account = call.account();
            BackendState.Version latest = state.latestVersion();
            Map<String, Object> value = new HashMap<>();
            value.put("latestVersion", latest == null ? "" : latest.version);
            value.put("versionUrl", latest == null ? "" : call.url(latest.downloadUrl));
            value.put("unreadMsg", String.valueOf(state.unreadCount(account.jobNo)));
            return StubServer.Reply.ok(value);
        });

        // The user's home buttons, in the order he chose.
        stub.route("/menu/customizedList", call -> {
            BackendState.Account account = call.account();
            List<Map<String, Object>> entries = new ArrayList<>();
            List<String> ids = state.homeMenuIds(account.jobNo);
            for (int i = 0; i < ids.size(); i++) {
                BackendState.Menu menu = state.menu(ids.get(i));
                if (menu != null) {
                    entries.add(menuEntry(call, menu, i));
                }
            }
            return StubServer.Reply.ok(entries);
        });

        // Every button, grouped by module.
        stub.route("/menu/list", call -> {
            call.account();
            Map<String, List<Map<String, Object>>> byModule = new LinkedHashMap<>();
            for (int i = 0; i < state.menus.size(); i++) {
                BackendState.Menu menu = state.menus.get(i);
                byModule.computeIfAbsent(menu.module, k -> new ArrayList<>()).add(menuEntry(call, menu, i));
            }
            List<Map<String, Object>> modules = new ArrayList<>();
            byModule.forEach((desc, buttons) -> {
                Map<String, Object> module = new HashMap<>();
                module.put("menuDesc", desc);
                module.put("menuBtnList", buttons);
                modules.add(module);
            });
            Map<String, Object> value = new HashMap<>();
            value.put("userMenuList", modules);
            return StubServer.Reply.ok(value);
        });

        // Stores the user's home buttons: {"itemList":[{menuBtnId, order}]}, at most 7 known ones.
        stub.route("/menu/saveMenu", call -> {
            BackendState.Account account = call.account();
            JsonElement items = call.body != null && call.body.isJsonObject()
                    ? call.body.getAsJsonObject().get("itemList") : null;
            if (items == null || !items.isJsonArray()) {
                return StubServer.Reply.error("101", "缺少菜单列表");
            }
            JsonArray array = items.getAsJsonArray();
            if (array.size() > BackendState.MAX_HOME_MENUS) {
                return StubServer.Reply.error("102", "最多添加" + BackendState.MAX_HOME_MENUS + "个菜单");
            }
            List<JsonObject> sorted = new ArrayList<>();
            for (JsonElement e : array) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("menuBtnId") || state.menu(item.get("menuBtnId").getAsString()) == null) {
                    return StubServer.Reply.error("103", "菜单不存在");
                }
                sorted.add(item);
            }
            sorted.sort((a, b) -> Integer.compare(order(a), order(b)));
            List<String> ids = new ArrayList<>();
            for (JsonObject item : sorted) {
                String id = item.get("menuBtnId").getAsString();
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            state.chosenMenuIds.put(account.jobNo, ids);
            return StubServer.Reply.ok("");
        });

        stub.route("/product/bannerProduct", call -> {
            call.account();
            return StubServer.Reply.ok(products(call, state.bannerProducts));
        });

        stub.route("/product/notifyProduct", call -> {
            call.account();
            List<Map<String, Object>> notifies = new ArrayList<>();
            for (String notice : state.notices) {
                Map<String, Object> notify = new HashMap<>();
                notify.put("content", notice);
                notifies.add(notify);
            }
            return StubServer.Reply.ok(notifies);
        });

        // One page (pageIndex from 1, pageSize) of the recommended products.
        stub.route("/product/recommendProduct", call -> {
            call.account();
            int size = number(call.param("pageSize"), state.recommendedProducts.size());
            int page = number(call.param("pageIndex"), 1);
            if (size <= 0 || page <= 0) {
                return StubServer.Reply.error("101", "分页参数错误");
            }
            int from = Math.min((page - 1) * size, state.recommendedProducts.size());
            int to = Math.min(from + size, state.recommendedProducts.size());
            int pages = Math.max(1, (state.recommendedProducts.size() + size - 1) / size);
            return StubServer.Reply.ok(products(call, state.recommendedProducts.subList(from, to))).page(page, pages);
        });

        // This week's sign-ins (Monday first), the days signed in a row and whether today's is still due.
        stub.route("/indexSign/signInfo", call -> {
            BackendState.Account account = call.account();
            return StubServer.Reply.ok(signInfo(state, account.jobNo));
        });

        // Signs the user in for today, once.
        stub.route("/indexSign/indexSign", call -> {
            BackendState.Account account = call.account();
            Set<String> days = state.signInDays.computeIfAbsent(account.jobNo, k -> new java.util.HashSet<>());
            if (!days.add(day(new Date()))) {
                return StubServer.Reply.error("104", "今日已签到");
            }
            TaskRoutes.done(state, account.jobNo, "SIGN_IN");
            return StubServer.Reply.ok("");
        });

        // The points-mall page of the user.
        stub.route("/points/loginZFL", call -> {
            BackendState.Account account = call.account();
            return StubServer.Reply.ok(call.url(state.pointsPageUrl + account.jobNo));
        });
    }

    private static Map<String, Object> menuEntry(StubServer.Call call, BackendState.Menu menu, int order) {
        Map<String, Object> target = new HashMap<>();
        target.put("action", menu.action);
        target.put("params", menu.params);
        Map<String, Object> entry = new HashMap<>();
        entry.put("menuBtnId", menu.id);
        entry.put("menuBtnName", menu.name);
        entry.put("iconType", "web");
        entry.put("iconUrl", call.url(BackendState.iconPath(menu)));
        entry.put("targetType", menu.targetType);
        entry.put("target", target);
        entry.put("order", order);
        return entry;
    }

    private static List<Map<String, Object>> products(StubServer.Call call, List<BackendState.Product> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (BackendState.Product p : list) {
            Map<String, Object> m = new HashMap<>();
            m.put("id", p.id);
            m.put("name", p.name);
            m.put("description", p.description);
            m.put("label", p.label);
            m.put("imgUrl", call.url(p.imgUrl));
            m.put("detailUrl", p.detailUrl);
            out.add(m);
        }
        return out;
    }

    private static Map<String, Object> signInfo(BackendState state, String jobNo) {
        Set<String> days = state.signInDays.getOrDefault(jobNo, new java.util.HashSet<>());
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        List<Map<String, Object>> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Map<String, Object> sign = new HashMap<>();
            String d = day(c.getTime());
            sign.put("showDate", d);
            sign.put("hasSignIn", String.valueOf(days.contains(d)));
            week.add(sign);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // days signed in a row, up to today (or up to yesterday while today's is still due)
        Calendar d = Calendar.getInstance();
        if (!days.contains(day(d.getTime()))) {
            d.add(Calendar.DAY_OF_MONTH, -1);
        }
        int streak = 0;
        for (; days.contains(day(d.getTime())); d.add(Calendar.DAY_OF_MONTH, -1)) {
            streak++;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("hasNeedSign", String.valueOf(!days.contains(day(new Date()))));
        info.put("signVitalityNum", String.valueOf(state.signVitality));
        info.put("signDays", String.valueOf(streak));
        info.put("signList", week);
        return info;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static int order(JsonObject item) {
        return item.has("order") ? number(item.get("order").getAsString(), 0) : 0;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
