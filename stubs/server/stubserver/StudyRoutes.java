/*
 * Part of the backend replacement (see StubServer.java): the Study tab: its menus (tabs, sections
 * and channels), banners, the study items with their files (articles as PDFs this server writes,
 * video and audio lessons kept as small test data) and read/play counts, and each agent's
 * collections and history.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StudyRoutes {

    static final long DAY = 24 * 3600 * 1000L;
    /** Collections fall into this week (7 days), the last three months (90 days) and earlier. */
    static final long WEEK = 7 * DAY;
    static final long THREE_MONTHS = 90 * DAY;
    /** History falls into today, this week and the last two months (60 days); older reads are not listed. */
    static final long TWO_MONTHS = 60 * DAY;
    /** Pages of an article's PDF. */
    static final int PDF_PAGES = 3;

    private StudyRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // The menus under menuId ("" : the top tabs; a section's key: its channels); the exam tab only for an agent who may take exams.
        stub.route("/study/menu", call -> {
            BackendState.Account account = call.account();
            String parent = call.param("menuId") == null ? "" : call.param("menuId");
            List<Map<String, Object>> menu = new ArrayList<>();
            for (BackendState.StudyMenu m : children(state, parent)) {
                if ("4".equals(m.type) && !account.powerCodes.contains("APP_STUDY_EXAM")) {
                    continue;
                }
                Map<String, Object> dto = new HashMap<>();
                dto.put("key", m.key);
                dto.put("value", m.title);
                dto.put("type", m.type);
                menu.add(dto);
            }
            Map<String, Object> value = new HashMap<>();
            value.put("menu", menu);
            return StubServer.Reply.ok(value);
        });

        stub.route("/study/banner", call -> {
            call.account();
            List<Map<String, Object>> banners = new ArrayList<>();
            for (BackendState.StudyBanner b : state.studyBanners) {
                if (b.menu.equals(call.param("menuId"))) {
                    Map<String, Object> info = new HashMap<>();
                    info.put("key", b.menu);
                    info.put("value", call.url(b.image));
                    info.put("imgUrl", call.url(b.link));
                    banners.add(info);
                }
            }
            return StubServer.Reply.ok(banners);
        });

        // The sections of a menu (its children, or the menu itself when it has none), each with one
        // page of its items and those of its channels; no menu: the new agents' courses.
        stub.route("/study/queryContentAndMenuByMenuId", call -> {
            BackendState.Account account = call.account();
            String key = call.param("menuId") == null || call.param("menuId").isEmpty() ? state.newcomerMenu : call.param("menuId");
            BackendState.StudyMenu menu = menu(state, key);
            if (menu == null) {
                return StubServer.Reply.error("10031", "栏目不存在");
            }
            int size = CustomerRoutes.number(call.param("pageSize"), 12);
            int page = CustomerRoutes.number(call.param("pageIndex"), 1);
            if (size < 1 || page < 1) {
                return StubServer.Reply.error("101", "分页参数错误");
            }
            List<BackendState.StudyMenu> sections = children(state, key);
            if (sections.isEmpty()) {
                sections.add(menu);
            }
            List<Map<String, Object>> news = new ArrayList<>();
            for (BackendState.StudyMenu section : sections) {
                List<BackendState.StudyContent> items = new ArrayList<>();
                for (BackendState.StudyContent c : state.studyContents) {
                    if (under(state, c.menu, section.key)) {
                        items.add(c);
                    }
                }
                int from = Math.min((page - 1) * size, items.size());
                Map<String, Object> info = new HashMap<>();
                info.put("key", section.title);
                info.put("id", section.key);
                info.put("value", dtos(call, items.subList(from, Math.min(from + size, items.size()))));
                news.add(info);
            }
            return StubServer.Reply.ok(news);
        });

        // By title: status 0 all items (a page of them), status 1 the agent's collections by period.
        stub.route("/study/queryContenbyTitle", call -> {
            BackendState.Account account = call.account();
            String title = call.param("title") == null ? "" : call.param("title").trim();
            if ("1".equals(call.param("status"))) {
                Map<String, Long> found = new LinkedHashMap<>();
                collections(state, account.jobNo).forEach((id, time) -> {
                    if (content(state, id).title.contains(title)) {
                        found.put(id, time);
                    }
                });
                return StubServer.Reply.ok(periods(call, state, found, WEEK, THREE_MONTHS, Long.MAX_VALUE));
            }
            List<BackendState.StudyContent> found = new ArrayList<>();
            for (BackendState.StudyContent c : state.studyContents) {
                if (!title.isEmpty() && c.title.contains(title)) {
                    found.add(c);
                }
            }
            int size = CustomerRoutes.number(call.param("pageSize"), 12);
            int page = CustomerRoutes.number(call.param("pageIndex"), 1);
            int from = Math.min(Math.max(0, (page - 1) * size), found.size());
            int pages = Math.max(1, (found.size() + Math.max(1, size) - 1) / Math.max(1, size));
            return StubServer.Reply.ok(dtos(call, found.subList(from, Math.min(from + Math.max(0, size), found.size())))).page(page, pages);
        });

        // The item with its file, counts and whether the agent collected it.
        stub.route("/study/queryContentById", call -> {
            BackendState.Account account = call.account();
            BackendState.StudyContent c = content(state, call.param("contentId"));
            if (c == null) {
                return notFound();
            }
            Map<String, Object> info = dto(call, c);
            info.put("menuId", c.menu);
            info.put("profile", c.profile);
            info.put("url", call.url(c.file));
            info.put("ranges", PDF_PAGES);
            info.put("trainerIntroduction", c.trainerIntro);
            info.put("trainerImgHeader", call.url(trainerPicture(c)));
            info.put("creatTime", c.created);
            info.put("collection", collections(state, account.jobNo).containsKey(c.id) ? "1" : "");
            return StubServer.Reply.ok(info);
        });

        // One more read or play, and the item goes on top of the agent's history.
        stub.route("/study/countReadingOrHistory", call -> {
            BackendState.Account account = call.account();
            BackendState.StudyContent c = content(state, call.param("contentId"));
            if (c == null) {
                return notFound();
            }
            c.reading++;
            Map<String, Long> history = history(state, account.jobNo);
            history.remove(c.id);
            history.put(c.id, System.currentTimeMillis());
            TaskRoutes.done(state, account.jobNo, "STUDY");
            return StubServer.Reply.ok("");
        });

        stub.route("/study/saveCollection", call -> {
            BackendState.Account account = call.account();
            BackendState.StudyContent c = content(state, call.param("contentId"));
            if (c == null) {
                return notFound();
            }
            if (collections(state, account.jobNo).containsKey(c.id)) {
                return StubServer.Reply.error("10032", "已收藏");
            }
            collections(state, account.jobNo).put(c.id, System.currentTimeMillis());
            return StubServer.Reply.ok("", "收藏成功");
        });

        // Removes the items (contentIds) from the agent's history (history=1) or collections (collection=1).
        stub.route("/study/deleteCollectOrHistory", call -> {
            BackendState.Account account = call.account();
            String ids = call.param("contentIds");
            JsonElement list = ids == null ? null : new JsonParser().parse(ids);
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                return StubServer.Reply.error("101", "请选择内容");
            }
            Map<String, Long> from = "1".equals(call.param("history")) ? history(state, account.jobNo)
                    : "1".equals(call.param("collection")) ? collections(state, account.jobNo) : null;
            if (from == null) {
                return StubServer.Reply.error("101", "删除类型错误");
            }
            for (JsonElement id : list.getAsJsonArray()) {
                from.remove(id.getAsString());
            }
            return StubServer.Reply.ok("", "删除成功");
        });

        // The agent's collections (collection=1) or history (history=1), newest first, one page, by period.
        stub.route("/study/queryConllection", call -> {
            BackendState.Account account = call.account();
            Map<String, Long> all = "1".equals(call.param("history")) ? history(state, account.jobNo)
                    : "1".equals(call.param("collection")) ? collections(state, account.jobNo) : null;
            if (all == null) {
                return StubServer.Reply.error("101", "查询类型错误");
            }
            int size = CustomerRoutes.number(call.param("pageSize"), 12);
            int page = CustomerRoutes.number(call.param("pageIndex"), 1);
            if (size < 1 || page < 1) {
                return StubServer.Reply.error("101", "分页参数错误");
            }
            List<String> ids = newestFirst(all);
            Map<String, Long> shown = new LinkedHashMap<>();
            for (String id : ids.subList(Math.min((page - 1) * size, ids.size()), Math.min(page * size, ids.size()))) {
                shown.put(id, all.get(id));
            }
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            long sinceMidnight = System.currentTimeMillis() - today.getTimeInMillis();
            return StubServer.Reply.ok(all == collections(state, account.jobNo) ? periods(call, state, shown, WEEK, THREE_MONTHS, Long.MAX_VALUE)
                    : periods(call, state, shown, sinceMidnight, WEEK, TWO_MONTHS));
        });
    }

    /** An item's file: an article's PDF, a lesson's media kept with this server; null for other paths. */
    static byte[] file(BackendState state, String path) throws IOException {
        for (BackendState.StudyContent c : state.studyContents) {
            if (c.file.equals(path)) {
                if (path.endsWith(".pdf")) {
                    return pdf(c.id, PDF_PAGES);
                }
                try (InputStream in = StudyRoutes.class.getResourceAsStream("media/" + path.substring(path.lastIndexOf('/') + 1))) {
                    return in == null ? null : in.readAllBytes();
                }
            }
        }
        return null;
    }

    /** Whether a picture path is one of an item, its trainer or a study banner. */
    static boolean namesImage(BackendState state, String path) {
        for (BackendState.StudyContent c : state.studyContents) {
            if (path.equals(picture(c)) || path.equals(trainerPicture(c))) {
                return true;
            }
        }
        for (BackendState.StudyBanner b : state.studyBanners) {
            if (path.equals(b.image) || path.equals(b.link) && path.endsWith(".png")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A PDF of that many pages (A6), each a coloured band with "<name> page n/N" on it, written
     * object by object with the cross-reference table a reader needs.
     */
    static byte[] pdf(String name, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = String.format("%.2f %.2f 0.8 rg 0 260 298 160 re f 0 g BT /F1 24 Tf 30 180 Td (%s page %d/%d) Tj ET",
                    0.2 + 0.3 * i, 0.8 - 0.25 * i, name, i + 1, pages);
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 298 420] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static BackendState.StudyContent content(BackendState state, String id) {
        for (BackendState.StudyContent c : state.studyContents) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static BackendState.StudyMenu menu(BackendState state, String key) {
        for (BackendState.StudyMenu m : state.studyMenus) {
            if (m.key.equals(key)) {
                return m;
            }
        }
        return null;
    }

    private static List<BackendState.StudyMenu> children(BackendState state, String parent) {
        List<BackendState.StudyMenu> list = new ArrayList<>();
        for (BackendState.StudyMenu m : state.studyMenus) {
            if (m.parent.equals(parent)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Whether the menu is that one or one of its channels. */
    private static boolean under(BackendState state, String key, String ancestor) {
        for (BackendState.StudyMenu m = menu(state, key); m != null; m = menu(state, m.parent)) {
            if (m.key.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Long> collections(BackendState state, String jobNo) {
        return state.studyCollections.computeIfAbsent(jobNo, k -> new LinkedHashMap<>());
    }

    private static Map<String, Long> history(BackendState state, String jobNo) {
        return state.studyHistory.computeIfAbsent(jobNo, k -> new LinkedHashMap<>());
    }

    private static List<String> newestFirst(Map<String, Long> items) {
        List<String> ids = new ArrayList<>(items.keySet());
        ids.sort((a, b) -> Long.compare(items.get(b), items.get(a)));
        return ids;
    }

    /** The items as StudyInfo reads them by how long ago (ms) they were collected or read: the first period, the second, the rest up to the last. */
    private static Map<String, Object> periods(StubServer.Call call, BackendState state, Map<String, Long> items, long first, long second, long last) {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> week = new ArrayList<>();
        List<Map<String, Object>> months = new ArrayList<>();
        List<Map<String, Object>> earlier = new ArrayList<>();
        for (String id : newestFirst(items)) {
            long age = now - items.get(id);
            if (age < last) {
                (age < first ? week : age < second ? months : earlier).add(dto(call, content(state, id)));
            }
        }
        Map<String, Object> info = new HashMap<>();
        info.put("weekList", week);
        info.put("threemonthList", months);
        info.put("threeMonthListAgo", earlier);
        return info;
    }

    private static List<Map<String, Object>> dtos(StubServer.Call call, List<BackendState.StudyContent> items) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (BackendState.StudyContent c : items) {
            list.add(dto(call, c));
        }
        return list;
    }

    /** An item as StudyDTO reads it. */
    private static Map<String, Object> dto(StubServer.Call call, BackendState.StudyContent c) {
        Map<String, Object> dto = new HashMap<>();
        dto.put("contentId", c.id);
        dto.put("title", c.title);
        dto.put("pic", call.url(picture(c)));
        dto.put("reading", String.valueOf(c.reading));
        dto.put("label", c.label);
        dto.put("trainerName", c.trainer);
        dto.put("status", "0");
        dto.put("type", c.type);
        return dto;
    }

    private static String picture(BackendState.StudyContent c) {
        return "/study/pic/" + c.id + ".png";
    }

    private static String trainerPicture(BackendState.StudyContent c) {
        return "/study/pic/trainer-" + c.id + ".png";
    }

    private static StubServer.Reply notFound() {
        return StubServer.Reply.error("10030", "内容不存在");
    }

    /** The study menus, items and banners: four tabs, the lecture hall's training section with two channels, the new agents' courses. */
    static void seed(BackendState state) {
        String[][] menus = {
                {"S1", "推荐", "1", ""}, {"S2", "讲堂", "2", ""}, {"S3", "课程", "3", ""}, {"S4", "考试", "4", ""},
                {"R1", "今日推荐", "", "S1"},
                {"L1", "制式培训", "", "S2"}, {"L1A", "新人培训", "", "L1"}, {"L1B", "主管培训", "", "L1"}, {"L2", "名师讲堂", "", "S2"},
                {"K1", "产品课程", "", "S3"}, {"K2", "销售技巧", "", "S3"},
                {"N1", "0-1 月新人课程", "", "NEW"}};
        for (String[] m : menus) {
            state.studyMenus.add(new BackendState.StudyMenu(m[0], m[1], m[2], m[3]));
        }
        state.newcomerMenu = "N1";
        // id, menu, title, type (1 article, 2 audio, 3 video), trainer, label
        String[][] items = {
                {"A1", "R1", "保险基础知识", "1", "王老师", "必读"}, {"V1", "R1", "产品说明会实录", "3", "李经理", "热门"},
                {"M1", "R1", "每日一听：客户沟通", "2", "陈老师", ""},
                {"A2", "L1A", "新人入司须知", "1", "王老师", "新人"}, {"A3", "L1A", "展业礼仪", "1", "刘老师", ""},
                {"V2", "L1A", "新人培训第一课", "3", "李经理", "新人"}, {"A4", "L1B", "团队管理入门", "1", "赵总监", ""},
                {"M2", "L2", "名师讲堂：异议处理", "2", "孙老师", ""}, {"A5", "L2", "名师讲堂：需求分析", "1", "孙老师", ""},
                {"V3", "L2", "名师讲堂：促成技巧", "3", "孙老师", ""},
                {"A6", "K1", "重疾险产品解读", "1", "周老师", ""}, {"M3", "K1", "医疗险十问", "2", "周老师", ""},
                {"A7", "K2", "电话约访技巧", "1", "吴老师", ""},
                {"A8", "N1", "新人第一个月", "1", "王老师", "新人"}, {"V4", "N1", "新人第二个月", "3", "李经理", "新人"}};
        long now = System.currentTimeMillis();
        for (int i = 0; i < items.length; i++) {
            String[] it = items[i];
            String file = "1".equals(it[3]) ? "/study/files/" + it[0] + ".pdf" : "2".equals(it[3]) ? "/study/files/lesson.mp3" : "/study/files/lesson.mp4";
            BackendState.StudyContent c = new BackendState.StudyContent(it[0], it[1], it[2], it[3], file, it[4], now - (i + 1) * 5 * DAY);
            c.label = it[5];
            c.profile = it[2] + "：课程简介";
            c.trainerIntro = it[4] + "，资深培训讲师";
            c.reading = 10 * (items.length - i);
            state.studyContents.add(c);
        }
        // the recommend tab's banners lead to a video and an audio lesson, the courses' one to a picture
        state.studyBanners.add(new BackendState.StudyBanner("S1", "/study/banner/s1-video.png", "/study/files/lesson.mp4"));
        state.studyBanners.add(new BackendState.StudyBanner("S1", "/study/banner/s1-audio.png", "/study/files/lesson.mp3"));
        state.studyBanners.add(new BackendState.StudyBanner("S2", "/study/banner/s2.png", "/study/files/A5.pdf"));
        state.studyBanners.add(new BackendState.StudyBanner("S3", "/study/banner/s3.png", "/study/banner/s3-poster.png"));
    }

    /** The demo agent's collections (this week, two months ago, half a year ago) and what he read (this week, 40 days ago). */
    static void seedAgent(BackendState state, String jobNo) {
        long now = System.currentTimeMillis();
        Map<String, Long> collected = collections(state, jobNo);
        collected.put("A6", now - 200 * DAY);
        collected.put("M2", now - 60 * DAY);
        collected.put("A1", now - 2 * DAY);
        Map<String, Long> read = history(state, jobNo);
        read.put("A7", now - 40 * DAY);
        read.put("A1", now - 3 * DAY);
    }
}
