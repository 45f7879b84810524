/*
 * Part of the backend replacement (see StubServer.java): attendance and the work log. Each agent's
 * office (place, radius, hours, days off), sign-ins judged normal or late by their time and in or
 * out of range by their distance, the month's statistics and calendar, remedy sign-in requests,
 * a leader's team and its results, and the work-log notes.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class AttendanceRoutes {

    /** The answer to a sign-in when today's is already there: the app reloads the day. */
    static final String ALREADY_SIGNED = "20003";

    /** The answer to a sign-in too far from the office. */
    static final String OUT_OF_RANGE = "20004";

    /** The most photos a remedy request may carry. */
    static final int REMEDY_PHOTOS = 3;

    private AttendanceRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // Today as the attendance tab shows it: the office, the server's clock, the radius, the
        // hours ("0" on a day off) and today's sign-in, if any.
        stub.route("/signin/mainInfo", call -> {
            BackendState.Account account = call.account();
            BackendState.Office office = state.offices.get(account.jobNo);
            if (office == null) {
                return noOffice();
            }
            long now = state.clock.millis();
            BackendState.SignIn today = signIn(state, account.jobNo, now);
            Map<String, Object> info = new HashMap<>();
            info.put("lngLatValue", office.longitude + ";" + office.latitude);
            info.put("distance", office.radius);
            info.put("nowDate", now);
            info.put("officeTime", isDayOff(office, now) ? "0" : at(now, office.startMinute) + ";" + at(now, office.endMinute));
            info.put("address", today == null ? office.address : today.address);
            info.put("signState", today == null ? -1 : today.late ? 2 : 1);
            info.put("signTime", today == null ? 0 : today.time);
            info.put("comments", today == null ? "" : today.comments);
            return StubServer.Reply.ok(info);
        });

        // A sign-in at "longitude,latitude" with a remark: in range of the office, once a working
        // day; normal strictly within the hours, late outside them.
        stub.route("/signin/done", call -> {
            BackendState.Account account = call.account();
            BackendState.Office office = state.offices.get(account.jobNo);
            if (office == null) {
                return noOffice();
            }
            long now = state.clock.millis();
            if (isDayOff(office, now)) {
                return StubServer.Reply.error("20002", "今天休息，无需签到");
            }
            if (signIn(state, account.jobNo, now) != null) {
                return StubServer.Reply.error(ALREADY_SIGNED, "今天已经签到过了");
            }
            double[] position = position(call.param("lngLatValue"));
            if (position == null) {
                return StubServer.Reply.error("101", "位置错误");
            }
            if (distance(position[0], position[1], office.longitude, office.latitude) > office.radius) {
                return StubServer.Reply.error(OUT_OF_RANGE, "您不在考勤范围内");
            }
            String comments = call.param("comments");
            state.signIns.add(new BackendState.SignIn(account.jobNo, now, position[0], position[1], office.address,
                    comments == null ? "" : comments, isLate(office, now)));
            return StubServer.Reply.ok("", "签到成功");
        });

        // The month's days counted: working days, days signed (normal, late) and working days
        // passed unsigned; jobLevel "1" for a leader.
        stub.route("/signin/signStatistics", call -> {
            BackendState.Account account = call.account();
            Month month = month(state, account.jobNo, call.param("month"));
            if (month == null) {
                return badMonth(state, account.jobNo);
            }
            Map<String, Object> value = counts(month);
            value.put("workDates", month.workDays);
            value.put("jobLevel", team(state, account.jobNo).isEmpty() ? "0" : "1");
            return StubServer.Reply.ok(value);
        });

        // The month's normal and late sign-ins (time, address) and its working days passed unsigned
        // (each at the start of the hours), without the days a remedy is asked or granted for.
        stub.route("/signin/signCalendar", call -> {
            BackendState.Account account = call.account();
            Month month = month(state, account.jobNo, call.param("month"));
            if (month == null) {
                return badMonth(state, account.jobNo);
            }
            Map<String, Object> value = new HashMap<>();
            value.put("normal", signInfos(month.normal));
            value.put("late", signInfos(month.late));
            List<Map<String, Object>> unsigned = new ArrayList<>();
            for (long day : month.unsigned) {
                Map<String, Object> info = new HashMap<>();
                info.put("signTime", day);
                info.put("address", "");
                unsigned.add(info);
            }
            value.put("unsign", unsigned);
            return StubServer.Reply.ok(value);
        });

        // A request to sign in for a working day passed unsigned ("yyyyMMdd HHmmss"), with a
        // comment and the photos uploaded for it ([""] without).
        stub.route("/signin/remedySignin", call -> {
            BackendState.Account account = call.account();
            long time;
            try {
                time = new SimpleDateFormat("yyyyMMdd HHmmss").parse(String.valueOf(call.param("date"))).getTime();
            } catch (ParseException e) {
                return StubServer.Reply.error("101", "日期错误");
            }
            Month month = month(state, account.jobNo, new SimpleDateFormat("yyyyMM").format(time));
            if (month == null || !month.unsigned.contains(dayStart(time) + month.startMinute * 60000L)) {
                return StubServer.Reply.error("20005", "该日无需补签");
            }
            List<String> images = new ArrayList<>();
            JsonElement sent = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject().get("images") : null;
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement image : sent.getAsJsonArray()) {
                    String url = image.isJsonNull() ? "" : image.getAsString();
                    if (!url.isEmpty() && !state.uploads.containsKey(path(url))) {
                        return StubServer.Reply.error("20007", "图片未上传");
                    }
                    if (!url.isEmpty()) {
                        images.add(url);
                    }
                }
            }
            if (images.size() > REMEDY_PHOTOS) {
                return StubServer.Reply.error("20008", "最多" + REMEDY_PHOTOS + "张图片");
            }
            String comments = call.param("comments");
            state.remedies.add(new BackendState.Remedy(account.jobNo, time, state.clock.millis(), comments == null ? "" : comments, images));
            return StubServer.Reply.ok("", "补签申请已提交");
        });

        // The agent's remedy requests, newest day first, a group for each month.
        stub.route("/signin/remedyRecord", call -> {
            BackendState.Account account = call.account();
            List<BackendState.Remedy> mine = new ArrayList<>();
            for (BackendState.Remedy r : state.remedies) {
                if (r.jobNo.equals(account.jobNo)) {
                    mine.add(r);
                }
            }
            mine.sort((a, b) -> Long.compare(b.time, a.time));
            Map<String, List<Map<String, Object>>> byMonth = new java.util.LinkedHashMap<>();
            for (BackendState.Remedy r : mine) {
                Map<String, Object> record = new HashMap<>();
                record.put("needRemedyTime", r.time);
                record.put("remedyDate", r.requested);
                record.put("signState", 0);
                record.put("remedyResult", r.result);
                byMonth.computeIfAbsent(new SimpleDateFormat("yyyyMM").format(r.time), k -> new ArrayList<>()).add(record);
            }
            List<Map<String, Object>> groups = new ArrayList<>();
            for (List<Map<String, Object>> records : byMonth.values()) {
                Map<String, Object> group = new HashMap<>();
                group.put("list", records);
                groups.add(group);
            }
            return StubServer.Reply.ok(groups);
        });

        // A leader's team in the month ("yyyyMM"): each direct member's days, then each junior's.
        stub.route("/signin/myDirectGroup", call -> {
            BackendState.Account account = call.account();
            if (!account.powerCodes.contains("WORK_D_MYDIR")) {
                return StubServer.Reply.error("20009", "无权查看下属考勤");
            }
            String yearMonth = call.param("yearMonth");
            List<Map<String, Object>> direct = new ArrayList<>();
            List<Map<String, Object>> juniors = new ArrayList<>();
            for (String member : team(state, account.jobNo)) {
                Month month = month(state, member, yearMonth);
                if (month == null) {
                    return badMonth(state, member);
                }
                Map<String, Object> result = counts(month);
                result.put("agentName", state.accounts.get(member).name);
                result.put("imgHeader", avatar(member));
                (state.directMembers.getOrDefault(account.jobNo, new ArrayList<>()).contains(member) ? direct : juniors).add(result);
            }
            Map<String, Object> value = new HashMap<>();
            value.put("subordinate", juniors.isEmpty() ? "" : "间接下属");
            value.put("directResult", direct);
            value.put("juniorsResult", juniors);
            return StubServer.Reply.ok(value);
        });

        // Whether the agent leads a team, with its direct members and juniors; his level's name.
        stub.route("/junior/hasJunior", call -> {
            BackendState.Account account = call.account();
            List<Map<String, Object>> direct = new ArrayList<>();
            List<Map<String, Object>> juniors = new ArrayList<>();
            List<String> directCodes = state.directMembers.getOrDefault(account.jobNo, new ArrayList<>());
            for (String member : team(state, account.jobNo)) {
                Map<String, Object> m = new HashMap<>();
                m.put("agentCode", member);
                m.put("agentName", state.accounts.get(member).name);
                m.put("imgHeader", avatar(member));
                (directCodes.contains(member) ? direct : juniors).add(m);
            }
            Map<String, Object> info = new HashMap<>();
            info.put("hasJunior", direct.isEmpty() ? "N" : "Y");
            info.put("jobLevel", direct.isEmpty() ? "0" : "1");
            String level = MineRoutes.profile(state, account.jobNo).jobLevel;
            info.put("levelDesc", state.dictionaries.get("agent_job_level").items.stream().filter(i -> i.code.equals(level))
                    .map(i -> i.name).findFirst().orElse(""));
            info.put("directGroups", direct);
            info.put("juniors", juniors);
            return StubServer.Reply.ok(info);
        });

        // The notes of the agent (isCurrentUser "Y") or of a member of the agent's team (userCode)
        // starting within startDate..endDate (ms), earliest first.
        stub.route("/note/getNotesByPeriod", call -> {
            BackendState.Account account = call.account();
            long from = number(call.param("startDate"));
            long to = number(call.param("endDate"));
            List<Map<String, Object>> found = profiles(state, account.jobNo, call,
                    note -> number(text(note, "startDate")) >= from && number(text(note, "startDate")) <= to);
            if (found == null) {
                return notYours();
            }
            found.sort((a, b) -> Long.compare((Long) a.get("startDate"), (Long) b.get("startDate")));
            return StubServer.Reply.ok(found);
        });

        // One page (pageNum from 1, pageSize) of the notes whose title holds the words, latest first.
        stub.route("/note/searchNotes", call -> {
            BackendState.Account account = call.account();
            int size = CustomerRoutes.number(call.param("pageSize"), 20);
            int page = CustomerRoutes.number(call.param("pageNum"), 1);
            if (size < 1 || page < 1) {
                return StubServer.Reply.error("101", "分页参数错误");
            }
            String title = call.param("title");
            List<Map<String, Object>> found = profiles(state, account.jobNo, call, note -> title == null || text(note, "title").contains(title));
            if (found == null) {
                return notYours();
            }
            found.sort((a, b) -> Long.compare((Long) b.get("startDate"), (Long) a.get("startDate")));
            int from = Math.min((page - 1) * size, found.size());
            int pages = Math.max(1, (found.size() + size - 1) / size);
            return StubServer.Reply.ok(found.subList(from, Math.min(from + size, found.size()))).page(page, pages);
        });

        // A note saved: a new one without an id, else the agent's note of that id replaced.
        stub.route("/note/createOrUpdateNote", call -> {
            BackendState.Account account = call.account();
            JsonObject note = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject().deepCopy() : null;
            if (note == null || text(note, "title").isEmpty() || text(note, "noteType").isEmpty()) {
                return StubServer.Reply.error("101", "请填写标题和类型");
            }
            long start = number(text(note, "startDate"));
            if (start <= 0 || number(text(note, "endDate")) <= start) {
                return StubServer.Reply.error("101", "开始时间不能在结束时间之后");
            }
            List<JsonObject> mine = state.notes.computeIfAbsent(account.jobNo, k -> new ArrayList<>());
            String id = text(note, "id");
            if (id.isEmpty()) {
                note.addProperty("id", String.valueOf(state.nextNoteId++));
                mine.add(note);
                return StubServer.Reply.ok("", "保存成功");
            }
            JsonObject old = note(state, account.jobNo, id);
            if (old == null) {
                return noNote();
            }
            mine.set(mine.indexOf(old), note);
            return StubServer.Reply.ok("", "保存成功");
        });

        // A note of the agent or of a member of the agent's team.
        stub.route("/note/noteDetail", call -> {
            BackendState.Account account = call.account();
            String id = call.param("noteId");
            for (String owner : teamAndSelf(state, account.jobNo)) {
                JsonObject note = note(state, owner, id);
                if (note != null) {
                    return StubServer.Reply.ok(note.toString());
                }
            }
            return noNote();
        });

        stub.route("/note/delete", call -> {
            BackendState.Account account = call.account();
            JsonObject note = note(state, account.jobNo, call.param("noteId"));
            if (note == null) {
                return noNote();
            }
            state.notes.get(account.jobNo).remove(note);
            return StubServer.Reply.ok("", "删除成功");
        });
    }

    /** A month of an agent's attendance: its working days, and of the days passed the sign-ins and the days unsigned (each at the start of the hours). */
    static final class Month {
        int workDays;
        int startMinute;
        final List<BackendState.SignIn> normal = new ArrayList<>();
        final List<BackendState.SignIn> late = new ArrayList<>();
        final List<Long> unsigned = new ArrayList<>();
    }

    /**
     * The agent's month "yyyyMM" as the clock stands: today counts once signed; a working day
     * passed is unsigned unless a remedy is asked (1) or granted (0) for it. Null for another
     * form of month or an agent without an office.
     */
    static Month month(BackendState state, String jobNo, String yyyyMM) {
        BackendState.Office office = state.offices.get(jobNo);
        if (office == null || yyyyMM == null || !yyyyMM.matches("\\d{6}")) {
            return null;
        }
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(Integer.parseInt(yyyyMM.substring(0, 4)), Integer.parseInt(yyyyMM.substring(4)) - 1, 1);
        int month = day.get(Calendar.MONTH);
        long today = dayStart(state.clock.millis());
        Month m = new Month();
        m.startMinute = office.startMinute;
        for (; day.get(Calendar.MONTH) == month; day.add(Calendar.DAY_OF_MONTH, 1)) {
            long start = day.getTimeInMillis();
            if (isDayOff(office, start)) {
                continue;
            }
            m.workDays++;
            BackendState.SignIn signIn = signIn(state, jobNo, start);
            if (signIn != null) {
                (signIn.late ? m.late : m.normal).add(signIn);
            } else if (start < today && !remedied(state, jobNo, start)) {
                m.unsigned.add(start + office.startMinute * 60000L);
            }
        }
        return m;
    }

    private static Map<String, Object> counts(Month month) {
        Map<String, Object> value = new HashMap<>();
        value.put("signDays", month.normal.size() + month.late.size());
        value.put("normalDays", month.normal.size());
        value.put("lateDays", month.late.size());
        value.put("unsignDays", month.unsigned.size());
        return value;
    }

    private static List<Map<String, Object>> signInfos(List<BackendState.SignIn> signIns) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (BackendState.SignIn s : signIns) {
            Map<String, Object> info = new HashMap<>();
            info.put("signTime", s.time);
            info.put("address", s.address);
            infos.add(info);
        }
        return infos;
    }

    /** Whether the office is closed that day: its weekday is a rest day, or the day is a holiday. */
    static boolean isDayOff(BackendState.Office office, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return office.restWeekdays.contains(c.get(Calendar.DAY_OF_WEEK))
                || office.holidays.contains(new SimpleDateFormat("yyyy-MM-dd").format(time));
    }

    /** Late unless strictly within the hours, as the app's sign dialog judges it. */
    static boolean isLate(BackendState.Office office, long time) {
        return !(time > at(time, office.startMinute) && time < at(time, office.endMinute));
    }

    /** Metres between two AMap positions (longitude, latitude in degrees) on a sphere of the Earth's mean radius. */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "longitude,latitude" as numbers; null for anything else. */
    private static double[] position(String lngLat) {
        String[] parts = lngLat == null ? new String[0] : lngLat.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The agent's sign-in on the day of that time, or null. */
    static BackendState.SignIn signIn(BackendState state, String jobNo, long time) {
        long day = dayStart(time);
        for (BackendState.SignIn s : state.signIns) {
            if (s.jobNo.equals(jobNo) && dayStart(s.time) == day) {
                return s;
            }
        }
        return null;
    }

    private static boolean remedied(BackendState state, String jobNo, long day) {
        for (BackendState.Remedy r : state.remedies) {
            if (r.jobNo.equals(jobNo) && dayStart(r.time) == day && r.result != 2) {
                return true;
            }
        }
        return false;
    }

    private static long dayStart(long time) {
        return at(time, 0);
    }

    /** That many minutes into the day of the time. */
    private static long at(long time, int minutes) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, minutes);
        return c.getTimeInMillis();
    }

    /** The agent's team: the direct members, then theirs, and so on down. */
    static List<String> team(BackendState state, String jobNo) {
        Set<String> found = new LinkedHashSet<>();
        List<String> next = new ArrayList<>(state.directMembers.getOrDefault(jobNo, new ArrayList<>()));
        while (!next.isEmpty()) {
            String member = next.remove(0);
            if (!member.equals(jobNo) && found.add(member)) {
                next.addAll(state.directMembers.getOrDefault(member, new ArrayList<>()));
            }
        }
        return new ArrayList<>(found);
    }

    private static List<String> teamAndSelf(BackendState state, String jobNo) {
        List<String> all = new ArrayList<>(Arrays.asList(jobNo));
        all.addAll(team(state, jobNo));
        return all;
    }

    /** Whose notes a query asks for: the agent's own ("Y"), or those of a member of the agent's team (userCode); null for anyone else's. */
    private static String noteOwner(BackendState state, String jobNo, StubServer.Call call) {
        if ("Y".equals(call.param("isCurrentUser"))) {
            return jobNo;
        }
        String member = call.param("userCode");
        return member != null && team(state, jobNo).contains(member) ? member : null;
    }

    /** The timeline's entries (WorkLogProfile) of the notes a query asks for that pass the filter; null for notes not the agent's to see. */
    private static List<Map<String, Object>> profiles(BackendState state, String jobNo, StubServer.Call call, Predicate<JsonObject> filter) {
        String owner = noteOwner(state, jobNo, call);
        if (owner == null) {
            return null;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonObject note : notes(state, owner)) {
            if (filter.test(note)) {
                found.add(profile(note));
            }
        }
        return found;
    }

    private static List<JsonObject> notes(BackendState state, String jobNo) {
        return state.notes.getOrDefault(jobNo, new ArrayList<>());
    }

    private static JsonObject note(BackendState state, String jobNo, String id) {
        for (JsonObject note : notes(state, jobNo)) {
            if (text(note, "id").equals(id)) {
                return note;
            }
        }
        return null;
    }

    /** A note as the timeline lists it (WorkLogProfile). */
    private static Map<String, Object> profile(JsonObject note) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("id", text(note, "id"));
        profile.put("noteType", (int) number(text(note, "noteType")));
        profile.put("title", text(note, "title"));
        profile.put("startDate", number(text(note, "startDate")));
        return profile;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The path on this server of a URL of it. */
    private static String path(String url) {
        int slash = url.indexOf('/', url.indexOf("//") + 2);
        return url.startsWith("http") && slash > 0 ? url.substring(slash) : url;
    }

    private static String avatar(String jobNo) {
        return "/img/head/" + jobNo + ".png";
    }

    /** Whether the path is the picture of an agent the server knows. */
    static boolean isAvatar(BackendState state, String path) {
        return path.startsWith("/img/head/") && path.endsWith(".png")
                && state.accounts.containsKey(path.substring(10, path.length() - 4));
    }

    private static StubServer.Reply noOffice() {
        return StubServer.Reply.error("20001", "未设置考勤地点");
    }

    private static StubServer.Reply badMonth(BackendState state, String jobNo) {
        return state.offices.containsKey(jobNo) ? StubServer.Reply.error("101", "月份错误") : noOffice();
    }

    private static StubServer.Reply notYours() {
        return StubServer.Reply.error("20010", "无权查看该日程");
    }

    private static StubServer.Reply noNote() {
        return StubServer.Reply.error("20011", "日程不存在");
    }

    /**
     * The demo office (in Shenzhen, 300 m around it, sign-in hours 07:00 to 09:00, closed at
     * weekends); for this month and the last, a sign-in on each working day passed but a few (late
     * on every fifth day, none on every seventh), and three notes today.
     */
    static void seed(BackendState state, String jobNo) {
        BackendState.Office office = new BackendState.Office("深圳市南山区科技园科苑路8号", 113.9549, 22.5370, 300, 7 * 60, 9 * 60);
        office.restWeekdays.addAll(Arrays.asList(Calendar.SATURDAY, Calendar.SUNDAY));
        state.offices.put(jobNo, office);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(dayStart(state.clock.millis()));
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 1);
        long today = dayStart(state.clock.millis());
        for (; day.getTimeInMillis() < today; day.add(Calendar.DAY_OF_MONTH, 1)) {
            int date = day.get(Calendar.DAY_OF_MONTH);
            if (isDayOff(office, day.getTimeInMillis()) || date % 7 == 0) {
                continue;
            }
            long time = day.getTimeInMillis() + (date % 5 == 0 ? 9 * 60 + 20 : 8 * 60 + 40) * 60000L;
            state.signIns.add(new BackendState.SignIn(jobNo, time, office.longitude, office.latitude, office.address, "", isLate(office, time)));
        }
        String[][] notes = {{"拜访张伟", "1", "10"}, {"电话回访李娜", "2", "14"}, {"早会", "3", "8"}};
        for (String[] n : notes) {
            long start = at(today, Integer.parseInt(n[2]) * 60);
            JsonObject note = new JsonParser().parse("{\"isFullDay\":\"N\",\"imageUrl\":[]}").getAsJsonObject();
            note.addProperty("id", String.valueOf(state.nextNoteId++));
            note.addProperty("title", n[0]);
            note.addProperty("noteType", n[1]);
            note.addProperty("startDate", String.valueOf(start));
            note.addProperty("endDate", String.valueOf(start + 3600000L));
            state.notes.computeIfAbsent(jobNo, k -> new ArrayList<>()).add(note);
        }
    }
}
