/*
 * Part of the backend replacement (see StubServer.java): the customer centre: each agent's
 * customers, birthdays, relations, campaigns with their guests, and proposals made for a customer.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

final class CustomerRoutes {

    /** The answer to an add or update that would make a second customer of the same person. */
    static final String DUPLICATE = "1000003";

    /** Birthdays within this many days from today (today included) count as coming. */
    static final int BIRTHDAY_DAYS = 30;

    private static final Gson GSON = new Gson();

    private CustomerRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // The agent's customers matching the CustomerQuery given (none: all), in pinyin order.
        stub.route("/customer/queryCustomers", call -> {
            BackendState.Account account = call.account();
            JsonObject query = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
            JsonArray found = new JsonArray();
            for (JsonObject c : customers(state, account.jobNo)) {
                if (matches(c, query)) {
                    found.add(c);
                }
            }
            return StubServer.Reply.ok(found.toString());
        });

        stub.route("/customer/getDetail", call -> {
            BackendState.Account account = call.account();
            JsonObject customer = customer(state, account.jobNo, call.param("id"));
            return customer == null ? notFound() : StubServer.Reply.ok(customer.toString());
        });

        // The customers a WeChat user (openId) is.
        stub.route("/customer/getDetailByOpenId", call -> {
            BackendState.Account account = call.account();
            JsonArray found = new JsonArray();
            String openId = call.param("openId");
            for (JsonObject c : customers(state, account.jobNo)) {
                if (openId != null && openId.equals(text(c, "openId"))) {
                    found.add(c);
                }
            }
            return StubServer.Reply.ok(found.toString());
        });

        stub.route("/customer/add", call -> save(state, call, true, true));
        stub.route("/customer/addNoCheck", call -> save(state, call, true, false));
        stub.route("/customer/updateCustomer", call -> save(state, call, false, true));
        stub.route("/customer/updateNoCheck", call -> save(state, call, false, false));

        // Removes the customer and the relations it has.
        stub.route("/customer/delete", call -> {
            BackendState.Account account = call.account();
            JsonObject customer = customer(state, account.jobNo, call.param("id"));
            if (customer == null) {
                return notFound();
            }
            String id = text(customer, "id");
            customers(state, account.jobNo).remove(customer);
            relations(state, account.jobNo).removeIf(r -> r.masterId.equals(id) || r.slaveId.equals(id));
            return StubServer.Reply.ok("", "删除成功");
        });

        // Phone contacts {"customers":[{name, phone}]} become customers; one already there (same name and mobile) is kept as it is.
        stub.route("/customer/importCustomer", call -> {
            BackendState.Account account = call.account();
            JsonElement given = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject().get("customers") : null;
            if (given == null || !given.isJsonArray() || given.getAsJsonArray().size() == 0) {
                return StubServer.Reply.error("101", "请选择联系人");
            }
            int added = 0;
            for (JsonElement e : given.getAsJsonArray()) {
                JsonObject contact = e.getAsJsonObject();
                JsonObject customer = new JsonObject();
                customer.addProperty("name", text(contact, "name"));
                customer.addProperty("mobile", text(contact, "phone").replaceAll("[\\s-]", ""));
                if (customer.get("name").getAsString().isEmpty() || duplicateOf(state, account.jobNo, customer) != null) {
                    continue;
                }
                insert(state, account.jobNo, customer);
                added++;
            }
            return StubServer.Reply.ok("", "成功导入" + added + "位客户");
        });

        stub.route("/customer/countBirthCustomers", call -> {
            BackendState.Account account = call.account();
            return StubServer.Reply.ok(String.valueOf(comingBirthdays(state, account.jobNo).size()));
        });

        // The customers whose birthday comes within BIRTHDAY_DAYS, soonest first.
        stub.route("/customer/customerBirthdayList", call -> {
            BackendState.Account account = call.account();
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject c : comingBirthdays(state, account.jobNo)) {
                Map<String, Object> item = new HashMap<>();
                item.put("customerId", text(c, "id"));
                item.put("name", text(c, "name"));
                item.put("status", text(c, "status"));
                item.put("age", String.valueOf(age(c.get("birthday").getAsLong())));
                item.put("genderCode", text(c, "genderCode"));
                item.put("mobile", text(c, "mobile"));
                item.put("birthdayStr", new SimpleDateFormat("MM-dd").format(new Date(c.get("birthday").getAsLong())));
                item.put("leftDays", String.valueOf(daysToBirthday(c.get("birthday").getAsLong())));
                list.add(item);
            }
            list.sort((a, b) -> Integer.compare(Integer.parseInt((String) a.get("leftDays")), Integer.parseInt((String) b.get("leftDays"))));
            return StubServer.Reply.ok(list);
        });

        // How many guests the agent's campaigns have (one person counted once).
        stub.route("/user/customerCount", call -> {
            BackendState.Account account = call.account();
            Set<String> guests = new LinkedHashSet<>();
            for (BackendState.Campaign campaign : state.campaigns.getOrDefault(account.jobNo, new ArrayList<>())) {
                for (BackendState.Attendee a : campaign.attendees) {
                    guests.add(a.name + "/" + a.mobile);
                }
            }
            return StubServer.Reply.ok(String.valueOf(guests.size()));
        });

        // The campaigns one person ({name, mobile}) is a guest of.
        stub.route("/user/customerDetail", call -> {
            BackendState.Account account = call.account();
            List<Map<String, Object>> list = new ArrayList<>();
            for (BackendState.Campaign campaign : state.campaigns.getOrDefault(account.jobNo, new ArrayList<>())) {
                for (BackendState.Attendee a : campaign.attendees) {
                    if (a.name.equals(call.param("name")) && a.mobile.equals(call.param("mobile"))) {
                        Map<String, Object> item = new HashMap<>();
                        item.put("id", campaign.id + "-" + a.mobile);
                        item.put("name", campaign.name);
                        item.put("type", campaign.type);
                        item.put("attentionTime", a.attentionTime);
                        item.put("imgUrl", call.url(campaign.imgUrl));
                        list.add(item);
                    }
                }
            }
            return StubServer.Reply.ok(list);
        });

        // The agent's campaigns, each with its guests (joined to the customers by name and mobile).
        stub.route("/user/activityAndCustomerList", call -> {
            BackendState.Account account = call.account();
            List<Map<String, Object>> list = new ArrayList<>();
            for (BackendState.Campaign campaign : state.campaigns.getOrDefault(account.jobNo, new ArrayList<>())) {
                List<Map<String, Object>> guests = new ArrayList<>();
                for (BackendState.Attendee a : campaign.attendees) {
                    JsonObject known = null;
                    for (JsonObject c : customers(state, account.jobNo)) {
                        if (a.name.equals(text(c, "name")) && a.mobile.equals(text(c, "mobile"))) {
                            known = c;
                        }
                    }
                    Map<String, Object> guest = new HashMap<>();
                    guest.put("customerId", known == null ? "" : text(known, "id"));
                    guest.put("customerName", a.name);
                    guest.put("customerMobile", a.mobile);
                    guest.put("preStat", a.stage);
                    guest.put("enrollDate", a.enrollDate);
                    guest.put("registerDate", a.registerDate);
                    guest.put("signDate", a.signDate);
                    guest.put("attentionTime", a.attentionTime);
                    guests.add(guest);
                }
                Map<String, Object> item = new HashMap<>();
                item.put("id", campaign.id);
                item.put("type", campaign.type);
                item.put("name", campaign.name);
                item.put("description", campaign.description);
                item.put("imgUrl", call.url(campaign.imgUrl));
                item.put("customerList", guests);
                list.add(item);
            }
            return StubServer.Reply.ok(list);
        });

        // A campaign's figures, counted from its guests' stages: 出席 those enrolled on, 签到 those registered on, 签单 those signed.
        stub.route("/user/activityDetail", call -> {
            BackendState.Account account = call.account();
            for (BackendState.Campaign campaign : state.campaigns.getOrDefault(account.jobNo, new ArrayList<>())) {
                if (campaign.id.equals(call.param("businessId"))) {
                    int enrolled = 0;
                    int registered = 0;
                    int signed = 0;
                    double signedAmount = 0;
                    double expected = 0;
                    for (BackendState.Attendee a : campaign.attendees) {
                        enrolled += a.stage >= 3 ? 1 : 0;
                        registered += a.stage >= 4 ? 1 : 0;
                        signed += a.stage == 5 ? 1 : 0;
                        signedAmount += a.stage == 5 ? a.amount : 0;
                        expected += a.amount;
                    }
                    Map<String, Object> active = new HashMap<>();
                    active.put("actName", campaign.name);
                    active.put("visitorSum", campaign.attendees.size());
                    active.put("attendanceSum", enrolled);
                    active.put("signNum", registered);
                    active.put("startTime", campaign.startTime);
                    active.put("endTime", campaign.endTime);
                    active.put("signSum", signed);
                    active.put("signPre", campaign.attendees.isEmpty() ? "0" : Math.round(100.0 * signed / campaign.attendees.size()) + "%");
                    active.put("signAmount", signedAmount);
                    active.put("preAmount", expected);
                    return StubServer.Reply.ok(active);
                }
            }
            return StubServer.Reply.error("10014", "活动不存在");
        });

        // A new proposal for the customer (the CustomerDTO given): its plan and proposal ids.
        stub.route("/proposal/makeProposal", call -> {
            BackendState.Account account = call.account();
            String name = call.param("name");
            if (name == null || name.isEmpty()) {
                return StubServer.Reply.error("101", "缺少投保人");
            }
            int n = state.nextProposalId++;
            BackendState.Proposal proposal = new BackendState.Proposal("PL" + n, "AP" + n, account.jobNo, name, System.currentTimeMillis());
            state.proposals.add(proposal);
            Map<String, Object> value = new HashMap<>();
            value.put("planId", proposal.planId);
            value.put("proposalId", proposal.proposalId);
            return StubServer.Reply.ok(value);
        });

        stub.route("/customerRelation/type", call -> {
            call.account();
            return StubServer.Reply.ok(state.relationTypes);
        });

        // One page (pageNum from 1, pageSize) of the customer's relations, of one type when relationCode is given.
        stub.route("/customerRelation/query", call -> {
            BackendState.Account account = call.account();
            String code = call.param("relationCode");
            List<Map<String, Object>> all = new ArrayList<>();
            for (BackendState.Relation r : relations(state, account.jobNo)) {
                JsonObject slave = customer(state, account.jobNo, r.slaveId);
                if (r.masterId.equals(call.param("customerId")) && slave != null && (code == null || code.equals(r.relationCode))) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("customerRelationId", r.id);
                    item.put("customerId", r.slaveId);
                    item.put("mobile", text(slave, "mobile"));
                    item.put("customerImg", text(slave, "headerImg"));
                    item.put("customerName", text(slave, "name"));
                    item.put("relationCode", r.relationCode);
                    item.put("relationName", relationName(state, r.relationCode));
                    item.put("age", slave.has("birthday") && slave.get("birthday").getAsLong() != 0 ? age(slave.get("birthday").getAsLong()) : 0);
                    item.put("genderCode", text(slave, "genderCode"));
                    all.add(item);
                }
            }
            int size = number(call.param("pageSize"), 10);
            int page = number(call.param("pageNum"), 1);
            if (size < 1 || page < 1) {
                return StubServer.Reply.error("101", "分页参数错误");
            }
            int from = Math.min((page - 1) * size, all.size());
            return StubServer.Reply.ok(all.subList(from, Math.min(from + size, all.size())));
        });

        // What the slave is to the master: {"relationCode"}, "" when they have no relation.
        stub.route("/customerRelation/relation", call -> {
            BackendState.Account account = call.account();
            BackendState.Relation found = relation(state, account.jobNo, call.param("masterId"), call.param("slaveId"));
            Map<String, Object> value = new HashMap<>();
            value.put("relationCode", found == null ? "" : found.relationCode);
            return StubServer.Reply.ok(value);
        });

        // Sets what the slave is to the master (a relation type's child code).
        stub.route("/customerRelation/save", call -> {
            BackendState.Account account = call.account();
            String master = call.param("masterId");
            String slave = call.param("slaveId");
            String code = call.param("relationCode");
            if (customer(state, account.jobNo, master) == null || customer(state, account.jobNo, slave) == null) {
                return notFound();
            }
            if (master.equals(slave)) {
                return StubServer.Reply.error("10015", "不能与自己建立关系");
            }
            if (relationName(state, code) == null) {
                return StubServer.Reply.error("10016", "关系类型不存在");
            }
            BackendState.Relation found = relation(state, account.jobNo, master, slave);
            if (found == null) {
                relations(state, account.jobNo).add(new BackendState.Relation(String.valueOf(state.nextRelationId++), master, slave, code));
            } else {
                found.relationCode = code;
            }
            return StubServer.Reply.ok("", "添加成功");
        });

        stub.route("/customerRelation/delete", call -> {
            BackendState.Account account = call.account();
            String id = call.param("customerRelationId");
            return relations(state, account.jobNo).removeIf(r -> r.id.equals(id)) ? StubServer.Reply.ok("", "删除成功")
                    : StubServer.Reply.error("10017", "关系不存在");
        });
    }

    /** An add (new id) or update (the id given) of the CustomerInfo given; with the check, a second customer of the same person answers DUPLICATE. */
    private static StubServer.Reply save(BackendState state, StubServer.Call call, boolean add, boolean check) {
        BackendState.Account account = call.account();
        if (call.body == null || !call.body.isJsonObject() || text(call.body.getAsJsonObject(), "name").trim().isEmpty()) {
            return StubServer.Reply.error("101", "客户姓名不能为空");
        }
        JsonObject given = call.body.getAsJsonObject().deepCopy();
        JsonObject old = add ? null : customer(state, account.jobNo, text(given, "id"));
        if (!add && old == null) {
            return notFound();
        }
        if (check && duplicateOf(state, account.jobNo, given) != null) {
            return StubServer.Reply.error(DUPLICATE, "已存在相同客户，是否继续保存？");
        }
        if (add) {
            given.remove("id");
            insert(state, account.jobNo, given);
            return StubServer.Reply.ok("", "保存成功");
        }
        for (String kept : new String[]{"id", "status", "creator", "gmtCreated"}) {
            given.add(kept, old.get(kept));
        }
        given.addProperty("gmtModifed", String.valueOf(System.currentTimeMillis()));
        customers(state, account.jobNo).remove(old);
        place(state, account.jobNo, given);
        return StubServer.Reply.ok("", "保存成功");
    }

    /** Another customer of the agent with the same name and mobile, or the same ID number. */
    private static JsonObject duplicateOf(BackendState state, String jobNo, JsonObject customer) {
        for (JsonObject c : customers(state, jobNo)) {
            if (text(c, "id").equals(text(customer, "id"))) {
                continue;
            }
            boolean sameMobile = text(c, "name").equals(text(customer, "name")) && !text(c, "mobile").isEmpty()
                    && text(c, "mobile").equals(text(customer, "mobile"));
            boolean sameCert = !text(c, "certNo").isEmpty() && text(c, "certNo").equalsIgnoreCase(text(customer, "certNo"));
            if (sameMobile || sameCert) {
                return c;
            }
        }
        return null;
    }

    static void insert(BackendState state, String jobNo, JsonObject customer) {
        if (!customer.has("addr") || !customer.get("addr").isJsonObject()) {
            // every record has its address part, empty until the agent fills it
            JsonObject addr = new JsonObject();
            for (String field : new String[]{"province", "provinceDesc", "city", "cityDesc", "district", "districtDesc", "detail"}) {
                addr.addProperty(field, "");
            }
            customer.add("addr", addr);
        }
        customer.addProperty("id", "C" + state.nextCustomerId++);
        customer.addProperty("status", 0);
        customer.addProperty("creator", jobNo);
        customer.addProperty("gmtCreated", String.valueOf(System.currentTimeMillis()));
        place(state, jobNo, customer);
    }

    /** Puts the customer, with its name's pinyin, where the pinyin order has it; names not starting with a letter go last. */
    private static void place(BackendState state, String jobNo, JsonObject customer) {
        customer.addProperty("pinyin", pinyin(text(customer, "name")));
        List<JsonObject> list = customers(state, jobNo);
        int at = 0;
        while (at < list.size() && order(text(list.get(at), "pinyin")).compareTo(order(text(customer, "pinyin"))) <= 0) {
            at++;
        }
        list.add(at, customer);
    }

    private static String order(String pinyin) {
        return pinyin.matches("^[a-z].*") ? pinyin : "{" + pinyin;
    }

    static String pinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(Character.toLowerCase(c)));
        }
        return sb.toString();
    }

    /** Whether the customer meets each field the CustomerQuery gives (empty fields don't filter). */
    private static boolean matches(JsonObject c, JsonObject q) {
        String name = text(q, "name");
        String begin = text(q, "birthdayBegin");
        String end = text(q, "birthdayEnd");
        long birthday = c.has("birthday") && !c.get("birthday").isJsonNull() ? c.get("birthday").getAsLong() : 0;
        String day = birthday == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(birthday));
        if ((!begin.isEmpty() || !end.isEmpty()) && (day.isEmpty() || day.compareTo(begin) < 0 || !end.isEmpty() && day.compareTo(end) > 0)) {
            return false;
        }
        for (String exact : new String[]{"genderCode", "certType", "certNo", "customerSource"}) {
            if (!text(q, exact).isEmpty() && !text(q, exact).equalsIgnoreCase(text(c, exact))) {
                return false;
            }
        }
        return text(c, "name").contains(name) && text(c, "mobile").contains(text(q, "mobile"))
                && text(c, "email").contains(text(q, "email"));
    }

    private static List<JsonObject> comingBirthdays(BackendState state, String jobNo) {
        List<JsonObject> coming = new ArrayList<>();
        for (JsonObject c : customers(state, jobNo)) {
            if (c.has("birthday") && !c.get("birthday").isJsonNull() && c.get("birthday").getAsLong() != 0
                    && daysToBirthday(c.get("birthday").getAsLong()) < BIRTHDAY_DAYS) {
                coming.add(c);
            }
        }
        return coming;
    }

    /** Days from today to the next birthday; 0 when it is today. */
    static int daysToBirthday(long birthday) {
        Calendar today = today();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(birthday);
        next.set(Calendar.YEAR, today.get(Calendar.YEAR));
        if (next.before(today)) {
            next.add(Calendar.YEAR, 1);
        }
        return (int) Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }

    static int age(long birthday) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        Calendar today = today();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        born.set(Calendar.YEAR, today.get(Calendar.YEAR));
        return born.after(today) ? age - 1 : age;
    }

    private static Calendar today() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    private static String relationName(BackendState state, String code) {
        for (BackendState.RelationType top : state.relationTypes) {
            for (BackendState.RelationType type : top.children) {
                if (type.code.equals(code)) {
                    return type.name;
                }
            }
        }
        return null;
    }

    private static BackendState.Relation relation(BackendState state, String jobNo, String master, String slave) {
        for (BackendState.Relation r : relations(state, jobNo)) {
            if (r.masterId.equals(master) && r.slaveId.equals(slave)) {
                return r;
            }
        }
        return null;
    }

    private static List<BackendState.Relation> relations(BackendState state, String jobNo) {
        return state.relations.computeIfAbsent(jobNo, k -> new ArrayList<>());
    }

    static List<JsonObject> customers(BackendState state, String jobNo) {
        return state.customers.computeIfAbsent(jobNo, k -> new ArrayList<>());
    }

    private static JsonObject customer(BackendState state, String jobNo, String id) {
        for (JsonObject c : customers(state, jobNo)) {
            if (text(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static StubServer.Reply notFound() {
        return StubServer.Reply.error("10013", "客户不存在");
    }

    static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The demo agent's customers (birthdays today and in five days among them), a relation and a campaign. */
    static void seed(BackendState state, String jobNo) {
        Calendar c = today();
        c.add(Calendar.YEAR, -48);
        long today48 = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, 5);
        c.add(Calendar.YEAR, 7);
        long in5Days41 = c.getTimeInMillis();
        Object[][] seeds = {
                {"张伟", "M", "13811112222", in5Days41, "zhangwei@example.com"},
                {"李娜", "F", "13922223333", 636825600000L, ""},
                {"王芳", "F", "13733334444", today48, ""},
                {"陈静", "F", "13544445555", 804556800000L, ""},
                {"刘洋", "M", "13655556666", 0L, ""}};
        List<String> ids = new ArrayList<>();
        for (Object[] s : seeds) {
            JsonObject customer = new JsonObject();
            customer.addProperty("name", (String) s[0]);
            customer.addProperty("genderCode", (String) s[1]);
            customer.addProperty("mobile", (String) s[2]);
            customer.addProperty("birthday", (Long) s[3]);
            customer.addProperty("email", (String) s[4]);
            insert(state, jobNo, customer);
            ids.add(text(customer, "id"));
        }
        // 李娜 is 张伟's spouse
        relations(state, jobNo).add(new BackendState.Relation(String.valueOf(state.nextRelationId++), ids.get(0), ids.get(1), "11"));
        BackendState.Campaign campaign = new BackendState.Campaign("A1", "1", "新春客户答谢会", "年终答谢，邀约客户参加",
                "/img/act1.png", "2026-12-01", "2026-12-31");
        campaign.attendees.add(new BackendState.Attendee("张伟", "13811112222", 5, "2026-12-02", "2026-12-05", "2026-12-06", "2026-12-02 10:00", 12000));
        campaign.attendees.add(new BackendState.Attendee("李娜", "13922223333", 4, "2026-12-03", "2026-12-05", "", "2026-12-03 15:30", 8000));
        campaign.attendees.add(new BackendState.Attendee("赵强", "13600001111", 3, "2026-12-04", "", "", "2026-12-04 09:20", 5000));
        state.campaigns.computeIfAbsent(jobNo, k -> new ArrayList<>()).add(campaign);
    }
}
