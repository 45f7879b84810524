/*
 * Part of the backend replacement (see StubServer.java): each agent's proposals with their
 * appointments (a page at a time, by name, copied, deleted, called), the dictionaries of the
 * dictionary picker and the poster share records.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ProposalRoutes {

    private ProposalRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // One page (pageNum from 1, pageSize) of the agent's proposals, newest first; a name matches the applicant or the insured.
        stub.route("/applyProgress/queryList", call -> {
            BackendState.Account account = call.account();
            String name = call.param("name");
            List<Map<String, Object>> found = new ArrayList<>();
            for (BackendState.Proposal p : proposals(state, account.jobNo)) {
                if (name == null || p.applicantName.contains(name) || p.insurantName.contains(name)) {
                    found.add(entry(p));
                }
            }
            int size = CustomerRoutes.number(call.param("pageSize"), 20);
            int page = CustomerRoutes.number(call.param("pageNum"), 1);
            if (size < 1 || page < 1) {
                return StubServer.Reply.error("101", "分页参数错误");
            }
            int from = Math.min((page - 1) * size, found.size());
            int pages = Math.max(1, (found.size() + size - 1) / size);
            return StubServer.Reply.ok(found.subList(from, Math.min(from + size, found.size()))).page(page, pages);
        });

        // A copy of the agent's proposal (same application, new plan, its appointments), the newest: {"planNewId"}.
        stub.route("/applyProgress/copyApply", call -> {
            BackendState.Account account = call.account();
            BackendState.Proposal original = proposal(state, account.jobNo, call.param("planId"), call.param("applyId"));
            if (original == null) {
                return notFound();
            }
            BackendState.Proposal copy = new BackendState.Proposal("PL" + state.nextProposalId++, original.proposalId,
                    account.jobNo, original.applicantName, System.currentTimeMillis());
            copy.title = original.title;
            copy.insurantName = original.insurantName;
            copy.totalPremium = original.totalPremium;
            for (BackendState.Appointment a : original.appointments) {
                BackendState.Appointment appointment = new BackendState.Appointment(a.name, a.phone);
                appointment.dialed = a.dialed;
                copy.appointments.add(appointment);
            }
            state.proposals.add(copy);
            Map<String, Object> value = new HashMap<>();
            value.put("planNewId", copy.planId);
            return StubServer.Reply.ok(value, "复制成功");
        });

        stub.route("/applyProgress/deleteApply", call -> {
            BackendState.Account account = call.account();
            BackendState.Proposal found = proposal(state, account.jobNo, call.param("planId"), call.param("applyId"));
            if (found == null) {
                return notFound();
            }
            state.proposals.remove(found);
            return StubServer.Reply.ok("", "删除成功");
        });

        // The appointment at dialedIndex (from 0) of the agent's proposal has been called.
        stub.route("/plan/saveDialedFlag", call -> {
            BackendState.Account account = call.account();
            BackendState.Proposal found = proposal(state, account.jobNo, call.param("planId"), null);
            if (found == null) {
                return notFound();
            }
            int index = CustomerRoutes.number(call.param("dialedIndex"), -1);
            if (index < 0 || index >= found.appointments.size()) {
                return StubServer.Reply.error("10022", "预约联系人不存在");
            }
            found.appointments.get(index).dialed = true;
            return StubServer.Reply.ok("");
        });

        // The dictionary of that key: its root, whose items (code, name, their own items) are the picker's first level.
        stub.route("/dict/getDictItem", call -> {
            call.account();
            String key = call.param("key");
            BackendState.DictItem root = key == null ? null : state.dictionaries.get(key);
            return root == null ? StubServer.Reply.error("10023", "字典不存在") : StubServer.Reply.ok(dictEntry(root, key));
        });

        // A poster the agent shared or saved; the staff number is the agent's own.
        stub.route("/beyond/ad/addShareRecord", call -> {
            BackendState.Account account = call.account();
            if (!account.jobNo.equals(call.param("staffNo"))) {
                return StubServer.Reply.error("10024", "员工号不符");
            }
            String type = call.param("type");
            if (!"1".equals(type) && !"3".equals(type) && !"4".equals(type)) {
                return StubServer.Reply.error("101", "分享方式错误");
            }
            state.shareRecords.add(new BackendState.ShareRecord(account.jobNo, type, call.param("subType"), call.param("adId")));
            return StubServer.Reply.ok("");
        });
    }

    /** The agent's proposals, newest first. */
    static List<BackendState.Proposal> proposals(BackendState state, String jobNo) {
        List<BackendState.Proposal> list = new ArrayList<>();
        for (BackendState.Proposal p : state.proposals) {
            if (p.jobNo.equals(jobNo)) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** The agent's proposal of that plan (and application, when given); null if none. */
    private static BackendState.Proposal proposal(BackendState state, String jobNo, String planId, String applyId) {
        for (BackendState.Proposal p : proposals(state, jobNo)) {
            if (p.planId.equals(planId) && (applyId == null || p.proposalId.equals(applyId))) {
                return p;
            }
        }
        return null;
    }

    /** A proposal as the app's ProposalEntry reads it. */
    private static Map<String, Object> entry(BackendState.Proposal p) {
        List<Map<String, Object>> appointments = new ArrayList<>();
        for (BackendState.Appointment a : p.appointments) {
            Map<String, Object> item = new HashMap<>();
            item.put("appointmentName", a.name);
            item.put("appointmentPhone", a.phone);
            item.put("dialedFlag", a.dialed ? 1 : 0);
            appointments.add(item);
        }
        Map<String, Object> entry = new HashMap<>();
        entry.put("title", p.title);
        entry.put("planId", p.planId);
        entry.put("applyId", p.proposalId);
        entry.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.time)));
        entry.put("applicantName", p.applicantName);
        entry.put("insurantName", p.insurantName);
        entry.put("totalPremium", p.totalPremium);
        entry.put("readFlag", p.read ? 1 : 0);
        entry.put("appointmentFlag", appointments.isEmpty() ? 0 : 1);
        entry.put("appointmentList", appointments);
        entry.put("btnCopy", true);
        entry.put("btnDelete", true);
        entry.put("btnEdit", true);
        return entry;
    }

    /** A dictionary item as the app's DictEntry reads it: code, name, the dictionary's key and the items under it. */
    private static Map<String, Object> dictEntry(BackendState.DictItem item, String key) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (BackendState.DictItem child : item.items) {
            items.add(dictEntry(child, key));
        }
        Map<String, Object> entry = new HashMap<>();
        entry.put("key", key);
        entry.put("type", key);
        entry.put("code", item.code);
        entry.put("name", item.name);
        entry.put("items", items);
        return entry;
    }

    private static StubServer.Reply notFound() {
        return StubServer.Reply.error("10021", "计划书不存在");
    }

    /** The demo proposals: 23 (a page of 20 and three more), an hour apart; the newest has two appointments, one read has none. */
    static void seed(BackendState state, String jobNo) {
        String[] applicants = {"张伟", "李娜", "王芳", "陈静", "刘洋"};
        String[] insured = {"张小明", "李思思", "王乐乐", "陈天天"};
        String[] titles = {"安心百万医疗", "少儿重疾", "意外综合"};
        long now = System.currentTimeMillis();
        for (int i = 0; i < 23; i++) {
            int n = state.nextProposalId++;
            BackendState.Proposal p = new BackendState.Proposal("PL" + n, "AP" + n, jobNo, applicants[i % applicants.length],
                    now - (i + 1) * 3600000L);
            p.title = titles[i % titles.length] + "计划书";
            p.insurantName = insured[i % insured.length];
            p.totalPremium = 1200 + 350.5 * i;
            p.read = i % 2 == 1;
            state.proposals.add(p);
            if (i == 0) {
                p.appointments.add(new BackendState.Appointment("张伟", "13811112222"));
                p.appointments.add(new BackendState.Appointment("李娜", "13922223333"));
            }
        }
    }
}
