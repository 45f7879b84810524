/*
 * Part of the backend replacement (see StubServer.java): messages, feedback, versions, push binding and crash logs.
 */
package stubserver;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class InfoRoutes {

    private InfoRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // One page of the user's messages, newest first: pageIndex is 1-based.
        stub.route("/notify/messages", call -> {
            BackendState.Account account = call.account();
            int pageIndex = number(call.param("pageIndex"), 1);
            int pageSize = number(call.param("pageSize"), 10);
            if (pageIndex < 1 || pageSize < 1) {
                return StubServer.Reply.error("101", "分页参数错误");
            }
            List<BackendState.Message> all = state.messages.get(account.jobNo);
            if (all == null) {
                all = new ArrayList<>();
            }
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
                BackendState.Message m = all.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put("id", m.id);
                item.put("type", m.type);
                item.put("title", m.title);
                item.put("insureTime", String.valueOf(m.time));
                item.put("isRead", m.read ? "0" : "1");
                item.put("detailUrl", m.detailUrl);
                page.add(item);
            }
            int pageTotal = (all.size() + pageSize - 1) / pageSize;
            return StubServer.Reply.ok(page).page(pageIndex, pageTotal);
        });

        // Marks the user's messages read; ids come one or several, joined by ":" or ",".
        stub.route("/notify/updateMessages", call -> {
            BackendState.Account account = call.account();
            String ids = call.param("ids");
            if (ids == null || ids.trim().isEmpty()) {
                return StubServer.Reply.error("101", "缺少消息id");
            }
            List<BackendState.Message> own = state.messages.get(account.jobNo);
            List<BackendState.Message> found = new ArrayList<>();
            for (String id : ids.split("[:,]")) {
                BackendState.Message message = null;
                for (BackendState.Message m : own == null ? new ArrayList<BackendState.Message>() : own) {
                    if (m.id.equals(id.trim())) {
                        message = m;
                    }
                }
                if (message == null) {
                    return StubServer.Reply.error("102", "消息不存在: " + id);
                }
                found.add(message);
            }
            for (BackendState.Message m : found) {
                m.read = true;
            }
            return StubServer.Reply.ok(String.valueOf(state.unreadCount(account.jobNo)));
        });

        // The feedback text with the URLs of images uploaded before.
        stub.route("/user/feedBack", call -> {
            BackendState.Account account = call.account();
            String detail = call.param("detail");
            if (detail == null || detail.trim().isEmpty()) {
                return StubServer.Reply.error("101", "反馈内容不能为空");
            }
            List<String> images = new ArrayList<>();
            JsonElement given = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject().get("images") : null;
            if (given != null && given.isJsonArray()) {
                for (JsonElement url : given.getAsJsonArray()) {
                    String path = url.getAsString().replaceFirst("^https?://[^/]+", "");
                    if (!state.uploads.containsKey(path)) {
                        return StubServer.Reply.error("102", "图片未上传: " + url.getAsString());
                    }
                    images.add(path);
                }
            }
            if (images.size() > 5) {
                return StubServer.Reply.error("103", "最多5张图片");
            }
            state.feedbacks.add(new BackendState.Feedback(account.jobNo, detail, images));
            return StubServer.Reply.ok("");
        });

        // Released versions for the platform asked for, newest first.
        stub.route("/data/queryVersionHistory", call -> {
            String deviceType = call.param("deviceType");
            if (deviceType == null || deviceType.isEmpty()) {
                return StubServer.Reply.error("101", "缺少设备类型");
            }
            List<BackendState.Version> sorted = new ArrayList<>(state.versions);
            sorted.sort((a, b) -> BackendState.compareVersions(b.version, a.version));
            List<Map<String, Object>> list = new ArrayList<>();
            for (BackendState.Version v : sorted) {
                if (!deviceType.equals(v.deviceType)) {
                    continue;
                }
                Map<String, Object> item = new HashMap<>();
                item.put("deviceType", v.deviceType);
                item.put("targetVersion", v.version);
                item.put("title", v.title.isEmpty() ? "V" + v.version : v.title);
                if (!v.date.isEmpty()) {
                    item.put("date", v.date);
                }
                item.put("message", v.message);
                List<String> files = new ArrayList<>();
                v.files.forEach(file -> files.add(call.url(file)));
                item.put("versionFileUrlList", files);
                list.add(item);
            }
            return StubServer.Reply.ok(list);
        });

        // The app tells the server its push account is bound on this device.
        stub.route("/user/pushMessage", call -> {
            BackendState.Account account = call.account();
            String deviceId = call.headers.get("deviceid");
            state.pushBindings.put(account.jobNo, deviceId == null ? "" : deviceId);
            return StubServer.Reply.ok("");
        });

        // A crash report; kept with the account (if any) and device it came from.
        stub.route("/app/log", call -> {
            String log = call.param("errorLog");
            if (log == null || log.isEmpty()) {
                return StubServer.Reply.error("101", "日志为空");
            }
            BackendState.Account account = state.accountOf(call.token());
            state.crashLogs.add(new BackendState.CrashLog(account == null ? null : account.jobNo,
                    call.headers.get("deviceid"), log));
            return StubServer.Reply.ok("");
        });

        // Multipart uploads of images.
        stub.route("/data/uploadImage", call -> upload(state, call));
    }

    /** Stores each "file" part under /upload/<jobNo>/<n>-<name> and answers {url: [...]} with their whole URLs. */
    private static StubServer.Reply upload(BackendState state, StubServer.Call call) {
        String type = call.headers.get("content-type");
        byte[] body = call.raw;
        StubServer.Reply reply;
        BackendState.Account account = call.account();
        {
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                reply = StubServer.Reply.error("101", "需要multipart/form-data");
            } else {
                List<String> urls = new ArrayList<>();
                String text = new String(body, StandardCharsets.ISO_8859_1);
                String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
                for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                    int headEnd = part.indexOf("\r\n\r\n");
                    if (headEnd < 0 || !part.contains("name=\"file\"")) {
                        continue;
                    }
                    String head = part.substring(0, headEnd);
                    int f = head.indexOf("filename=\"");
                    String name = f < 0 ? "file" : head.substring(f + 10, head.indexOf('"', f + 10));
                    String content = part.substring(headEnd + 4, part.length() - 2);
                    String url = "/upload/" + account.jobNo + "/" + (state.uploads.size() + 1) + "-" + name;
                    state.uploads.put(url, content.getBytes(StandardCharsets.ISO_8859_1));
                    urls.add(call.url(url));
                }
                if (urls.isEmpty()) {
                    reply = StubServer.Reply.error("102", "没有文件");
                } else {
                    Map<String, Object> value = new HashMap<>();
                    value.put("url", urls);
                    reply = StubServer.Reply.ok(value);
                }
            }
        }
        return reply;
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
