/*
 * Part of the backend replacement (see StubServer.java): the Mine tab: each agent's account with
 * its avatar, the wallet (balance ledger, HQ coins, bank card, transaction password, withdrawals
 * with their fees), commissions per policy, income per month with its detail, distribution and
 * rankings, the team's groups, the rankings and the occupation tree.
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MineRoutes {

    /** Withdrawals of a month that are free: the 1st to the FREE_UNTIL-th. */
    static final int FREE_UNTIL = 3;
    /** The 4th to the 6th cost CHARGE_FEE yuan, from the 7th on STABLE_FEE. */
    static final int CHARGE_UNTIL = 6;
    static final int CHARGE_FEE = 2;
    static final int STABLE_FEE = 5;
    /** HQ coins that pay one yuan of fee. */
    static final int COINS_PER_YUAN = 10;
    /** Limits of one withdrawal and of one day's, in 万元 (10 000 yuan). */
    static final int LIMIT_ONE = 5;
    static final int LIMIT_DAY = 10;
    /** Wrong transaction passwords after which it is locked, and for how long. */
    static final int PASSWORD_ATTEMPTS = 5;
    static final long LOCK_MILLIS = 2 * 3600 * 1000L;
    /** Share of a first-year commission that may be withdrawn once it takes effect. */
    static final BigDecimal WITHDRAWABLE = new BigDecimal("0.6");
    /** Monthly income up to this is not taxed; above it TAX_RATE. */
    static final double TAX_FREE = 800;
    static final double TAX_RATE = 0.2;
    static final String FIRST_YEAR = "初年度佣金";

    private MineRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // The logged-in agent's own details, with his avatar at this server's address.
        stub.route("/user/getAccountInfo", call -> {
            BackendState.Account account = call.account();
            BackendState.Profile p = profile(state, account.jobNo);
            Map<String, Object> info = new HashMap<>();
            info.put("staffNo", account.jobNo);
            info.put("userName", account.name);
            info.put("mobile", account.phone);
            info.put("sex", p.sex);
            info.put("jobLevel", p.jobLevel);
            info.put("right", p.right);
            info.put("imgHeader", p.avatar.isEmpty() ? "" : call.url(p.avatar));
            info.put("email", p.email);
            info.put("honor", p.honor);
            info.put("companyName", p.companyName);
            info.put("companyAddress", p.companyAddress);
            info.put("quafNo", p.quafNo);
            info.put("nameCard", call.url("/web/busscard?agent=" + account.jobNo));
            return StubServer.Reply.ok(info);
        });

        // The new avatar: a picture uploaded to this server.
        stub.route("/user/uploadUserHead", call -> {
            BackendState.Account account = call.account();
            String url = call.param("headUrl");
            String path = url == null ? "" : url.replaceFirst("^https?://" + java.util.regex.Pattern.quote(call.headers.get("host")), "");
            if (!state.uploads.containsKey(path)) {
                return StubServer.Reply.error("101", "头像图片不存在");
            }
            profile(state, account.jobNo).avatar = path;
            return StubServer.Reply.ok("", "头像修改成功");
        });

        stub.route("/wallet/initWallet", call -> {
            BackendState.Account account = call.account();
            BackendState.Wallet w = wallet(state, account.jobNo);
            Map<String, Object> info = new HashMap<>();
            info.put("sumAmount", money(balance(w)));
            info.put("thisAmount", money(credited(w, month(0))));
            info.put("lastAomunt", money(credited(w, month(-1))));
            info.put("hqbAmount", String.valueOf(coins(w)));
            info.put("isSetTransPwd", String.valueOf(w.transPwd != null));
            return StubServer.Reply.ok(info);
        });

        stub.route("/wallet/myBankCard", call -> {
            BackendState.Account account = call.account();
            BackendState.Wallet w = wallet(state, account.jobNo);
            if (w.bankCode == null) {
                return StubServer.Reply.error("20001", "您还未绑定银行卡");
            }
            Map<String, Object> card = new HashMap<>();
            card.put("bankCode", w.bankCode);
            card.put("bankAccount", w.bankAccount);
            card.put("isSetTransPwd", String.valueOf(w.transPwd != null));
            return StubServer.Reply.ok(card);
        });

        // The HQ coins and their movements month by month, newest first.
        stub.route("/wallet/myHQB", call -> {
            BackendState.Account account = call.account();
            BackendState.Wallet w = wallet(state, account.jobNo);
            Map<String, List<BackendState.CoinEntry>> byMonth = new TreeMap<>(java.util.Collections.reverseOrder());
            for (BackendState.CoinEntry c : w.coins) {
                byMonth.computeIfAbsent(format("yyyy-MM", c.time), k -> new ArrayList<>()).add(c);
            }
            List<Map<String, Object>> details = new ArrayList<>();
            for (Map.Entry<String, List<BackendState.CoinEntry>> e : byMonth.entrySet()) {
                int in = 0;
                int out = 0;
                List<Map<String, Object>> records = new ArrayList<>();
                e.getValue().sort((a, b) -> Long.compare(b.time, a.time));
                for (BackendState.CoinEntry c : e.getValue()) {
                    in += Math.max(c.amount, 0);
                    out -= Math.min(c.amount, 0);
                    Map<String, Object> r = new HashMap<>();
                    r.put("remark", c.remark);
                    r.put("amount", c.amount);
                    r.put("optsDateTime", c.time);
                    records.add(r);
                }
                Map<String, Object> d = new HashMap<>();
                d.put("yearMonth", e.getKey());
                d.put("turnInTotal", in);
                d.put("turnOutTotal", out);
                d.put("isCurrentYear", e.getKey().startsWith(format("yyyy", System.currentTimeMillis())) ? 1 : 0);
                d.put("record", records);
                details.add(d);
            }
            Map<String, Object> value = new HashMap<>();
            value.put("totalBalance", coins(w));
            value.put("hqbdetails", details);
            return StubServer.Reply.ok(value);
        });

        // The fee rules and what the next withdrawal of this month costs.
        stub.route("/wallet/initWithdraw", call -> {
            BackendState.Account account = call.account();
            BackendState.Wallet w = wallet(state, account.jobNo);
            int done = withdrawalsThisMonth(w);
            Map<String, Object> info = new HashMap<>();
            info.put("fee", String.valueOf(fee(done + 1)));
            info.put("feeRate", String.valueOf(COINS_PER_YUAN));
            info.put("freeStart", 1);
            info.put("freeEnd", FREE_UNTIL);
            info.put("chargeStart", FREE_UNTIL + 1);
            info.put("chargeEnd", CHARGE_UNTIL);
            info.put("chargeFee", CHARGE_FEE);
            info.put("stableStart", String.valueOf(CHARGE_UNTIL + 1));
            info.put("stableFee", String.valueOf(STABLE_FEE));
            info.put("intervalStart", FREE_UNTIL + 1);
            info.put("intervalEnd", CHARGE_UNTIL);
            info.put("bankCode", w.bankCode);
            info.put("bankAccount", w.bankAccount);
            info.put("currentCount", done);
            info.put("freeCount", Math.max(0, FREE_UNTIL - done));
            info.put("minAmount", "1");
            info.put("amountLimitOne", String.valueOf(LIMIT_ONE));
            info.put("amountLimitDate", String.valueOf(LIMIT_DAY));
            return StubServer.Reply.ok(info);
        });

        // An application for a withdrawal, checked against the balance, the limits and the fee rule.
        stub.route("/wallet/preWithdraw", call -> {
            BackendState.Account account = call.account();
            BackendState.Wallet w = wallet(state, account.jobNo);
            String problem = withdrawalProblem(w, call.param("amount"), call.param("fee"), call.param("feeType"));
            if (problem != null) {
                return StubServer.Reply.error("20002", problem);
            }
            if (w.bankCode == null || !w.bankCode.equals(call.param("bankCode")) || !w.bankAccount.equals(call.param("bankAccount"))) {
                return StubServer.Reply.error("20003", "提现银行卡与绑定的不一致");
            }
            BackendState.Withdrawal withdrawal = new BackendState.Withdrawal("W" + state.nextWithdrawalId++,
                    new BigDecimal(call.param("amount")), new BigDecimal(call.param("fee")), call.param("feeType"), System.currentTimeMillis());
            w.withdrawals.add(withdrawal);
            Map<String, Object> value = new HashMap<>();
            value.put("applicationId", withdrawal.id);
            return StubServer.Reply.ok(value);
        });

        // Checks the transaction password for the latest application; a wrong one answers how many were wrong.
        stub.route("/wallet/validTransPwd", call -> {
            BackendState.Account account = call.account();
            BackendState.Wallet w = wallet(state, account.jobNo);
            if (w.transPwd == null) {
                return StubServer.Reply.error("20004", "您还未设置交易密码");
            }
            Map<String, Object> attempts = new HashMap<>();
            if (System.currentTimeMillis() < w.lockedUntil) {
                attempts.put("attemptNums", PASSWORD_ATTEMPTS);
                return StubServer.Reply.error("20005", "交易密码已锁定，请2小时后重试", attempts);
            }
            if (!w.transPwd.equals(call.param("transPwd"))) {
                w.wrongPasswords++;
                if (w.wrongPasswords >= PASSWORD_ATTEMPTS) {
                    w.lockedUntil = System.currentTimeMillis() + LOCK_MILLIS;
                }
                attempts.put("attemptNums", w.wrongPasswords);
                w.wrongPasswords %= PASSWORD_ATTEMPTS;
                return StubServer.Reply.error("20006", "交易密码错误", attempts);
            }
            w.wrongPasswords = 0;
            BackendState.Withdrawal latest = w.withdrawals.isEmpty() ? null : w.withdrawals.get(w.withdrawals.size() - 1);
            if (latest != null && !latest.paid) {
                latest.passwordChecked = true;
            }
            return StubServer.Reply.ok("");
        });

        // Pays out an application whose password was checked: the balance (and the fee, from the
        // balance or in HQ coins) goes down and the withdrawal is listed.
        stub.route("/wallet/withdraw", call -> {
            BackendState.Account account = call.account();
            BackendState.Wallet w = wallet(state, account.jobNo);
            BackendState.Withdrawal withdrawal = null;
            for (BackendState.Withdrawal x : w.withdrawals) {
                withdrawal = x.id.equals(call.param("applicationId")) ? x : withdrawal;
            }
            if (withdrawal == null || withdrawal.paid) {
                return StubServer.Reply.error("20007", "提现申请不存在");
            }
            if (!withdrawal.passwordChecked) {
                return StubServer.Reply.error("20008", "请先输入交易密码");
            }
            String problem = withdrawalProblem(w, withdrawal.amount.toPlainString(), withdrawal.fee.toPlainString(), withdrawal.feeType);
            if (problem != null) {
                return StubServer.Reply.error("20002", problem);
            }
            long now = System.currentTimeMillis();
            withdrawal.paid = true;
            w.balance.add(new BackendState.BalanceEntry("3", "提现", withdrawal.amount, now, 5));
            if ("1".equals(withdrawal.feeType)) {
                w.balance.add(new BackendState.BalanceEntry("4", "提现手续费", withdrawal.fee, now, 5));
            } else if ("2".equals(withdrawal.feeType)) {
                w.coins.add(new BackendState.CoinEntry("提现手续费抵扣", -withdrawal.fee.intValue() * COINS_PER_YUAN, now));
            }
            Calendar arrive = Calendar.getInstance();
            do {
                arrive.add(Calendar.DAY_OF_MONTH, 1);
            } while (arrive.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || arrive.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            Map<String, Object> result = new HashMap<>();
            result.put("amount", money(withdrawal.amount));
            result.put("fee", money(withdrawal.fee));
            result.put("bankCode", w.bankCode);
            result.put("bankAccount", w.bankAccount);
            result.put("operationsTime", format("yyyy-MM-dd HH:mm", now));
            result.put("arriveTime", format("yyyy-MM-dd", arrive.getTimeInMillis()));
            return StubServer.Reply.ok(result, "提现申请已提交");
        });

        // A code to the agent's own phone for setting the transaction password.
        stub.route("/sms/send", call -> {
            BackendState.Account account = call.account();
            if (!account.phone.equals(call.param("phoneNo"))) {
                return StubServer.Reply.error("10009", "手机号与账号不匹配");
            }
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            state.smsCodes.put(account.phone, code);
            System.out.println("stub server: SMS code " + code + " to " + account.phone);
            return StubServer.Reply.ok("", "验证码已发送");
        });

        stub.route("/wallet/checkVerifyCode", call -> {
            BackendState.Account account = call.account();
            String sent = state.smsCodes.get(account.phone);
            if (!account.phone.equals(call.param("phone")) || sent == null || !sent.equals(call.param("content"))) {
                return StubServer.Reply.error("10004", "短信验证码错误");
            }
            state.smsCodes.remove(account.phone);
            wallet(state, account.jobNo).codeChecked = true;
            return StubServer.Reply.ok("");
        });

        // The new transaction password, once the SMS code was checked.
        stub.route("/wallet/setTransPwd", call -> {
            BackendState.Account account = call.account();
            BackendState.Wallet w = wallet(state, account.jobNo);
            if (!w.codeChecked || !account.phone.equals(call.param("phoneNo"))) {
                return StubServer.Reply.error("10004", "请先验证手机号");
            }
            String password = call.param("transPwd");
            if (password == null || !password.matches("\\d{6}")) {
                return StubServer.Reply.error("20009", "交易密码须为6位数字");
            }
            w.codeChecked = false;
            w.transPwd = password;
            w.wrongPasswords = 0;
            w.lockedUntil = 0;
            return StubServer.Reply.ok("", "设置成功");
        });

        // The balance ledger month by month (newest first), of one type ("0" all) and one month (yyyy-MM, "" all).
        stub.route("/wallet/getBalanceDetail", call -> {
            BackendState.Account account = call.account();
            String type = call.param("detailType");
            String month = call.param("detailMonth");
            Map<String, List<Map<String, Object>>> byMonth = new TreeMap<>(java.util.Collections.reverseOrder());
            List<BackendState.BalanceEntry> entries = new ArrayList<>(wallet(state, account.jobNo).balance);
            entries.sort((a, b) -> Long.compare(b.time, a.time));
            for (BackendState.BalanceEntry e : entries) {
                String m = format("yyyy-MM", e.time);
                if ((type == null || type.isEmpty() || "0".equals(type) || type.equals(e.type)) && (month == null || month.isEmpty() || month.equals(m))) {
                    Map<String, Object> dto = new HashMap<>();
                    dto.put("detailType", e.type);
                    dto.put("detailContent", e.content);
                    dto.put("amount", e.amount);
                    dto.put("detailTime", format("yyyy-MM-dd HH:mm:ss", e.time));
                    dto.put("balanceState", e.state);
                    byMonth.computeIfAbsent(m, k -> new ArrayList<>()).add(dto);
                }
            }
            List<Map<String, Object>> months = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : byMonth.entrySet()) {
                Map<String, Object> item = new HashMap<>();
                item.put("detailMonth", e.getKey());
                item.put("isCurrentYear", currentYear(e.getKey()));
                item.put("balanceDetailList", e.getValue());
                months.add(item);
            }
            return StubServer.Reply.ok(months);
        });

        // Commissions per policy by month: pending ones (state 0), or those that took effect on a day (state 1, yyyy-MM-dd).
        stub.route("/wallet/getCommiDetailForPolicy", call -> {
            BackendState.Account account = call.account();
            boolean pending = "0".equals(call.param("state"));
            String day = call.param("queryDate");
            Map<String, List<BackendState.PolicyCommission>> byMonth = new TreeMap<>(java.util.Collections.reverseOrder());
            for (BackendState.PolicyCommission p : wallet(state, account.jobNo).policies) {
                if (pending ? p.effective == null : p.effective != null && (day == null || day.isEmpty() || day.equals(p.effective))) {
                    byMonth.computeIfAbsent(p.cvaliDate.substring(0, 7), k -> new ArrayList<>()).add(p);
                }
            }
            List<Map<String, Object>> months = new ArrayList<>();
            for (Map.Entry<String, List<BackendState.PolicyCommission>> e : byMonth.entrySet()) {
                BigDecimal total = BigDecimal.ZERO;
                BigDecimal limit = BigDecimal.ZERO;
                List<Map<String, Object>> policies = new ArrayList<>();
                for (BackendState.PolicyCommission p : e.getValue()) {
                    total = total.add(p.fyc);
                    limit = limit.add(withdrawable(p.fyc));
                    Map<String, Object> item = new HashMap<>();
                    item.put("contNo", p.contNo);
                    item.put("riskCode", p.riskCode);
                    item.put("riskName", p.riskName);
                    item.put("appntName", p.appntName);
                    item.put("fyc", money(p.fyc));
                    item.put("withdrawLimit", money(withdrawable(p.fyc)));
                    item.put("prem", money(p.prem));
                    item.put("payIntv", p.payIntv);
                    item.put("cvaliDate", p.cvaliDate);
                    policies.add(item);
                }
                Map<String, Object> item = new HashMap<>();
                item.put("isCurrentYear", currentYear(e.getKey()));
                item.put("detailMonth", e.getKey());
                item.put("commiAmountTotal", total);
                item.put("withdrawLimitTotal", limit);
                item.put("policyInfoList", policies);
                months.add(item);
            }
            return StubServer.Reply.ok(months);
        });

        // Premium or HQ-coin ranking within the agent's city (1), province (2) or the nation (3).
        stub.route("/ranking/prepaidPrem", call -> ranking(state, call, true));
        stub.route("/ranking/hqPoints", call -> ranking(state, call, false));

        // One month's (yyyyMM) income: the Mine screen's strings and the income screens' Earnings.
        stub.route("/user/myEarnings", call -> {
            BackendState.Account account = call.account();
            String month = call.param("month");
            if (month == null || !month.matches("\\d{6}")) {
                return StubServer.Reply.error("101", "月份格式不正确");
            }
            Map<String, Double> parts = incomeOf(state, account.jobNo, month);
            double monthIncome = sum(parts);
            StringBuilder detail = new StringBuilder();
            List<Map<String, Object>> entries = new ArrayList<>();
            for (Map.Entry<String, Double> e : parts.entrySet()) {
                detail.append(detail.length() == 0 ? "" : ";").append(e.getKey()).append(':').append(money(e.getValue()));
                entries.add(entry(e.getKey(), e.getValue()));
            }
            Map<String, Object> earning = new HashMap<>();
            earning.put("staffNo", account.jobNo);
            earning.put("yearMon", month);
            earning.put("monthEarning", monthIncome);
            earning.put("actualEarning", net(monthIncome));
            earning.put("totalEarnings", totalUntil(state, account.jobNo, month));
            earning.put("firstYearCommi", parts.getOrDefault(FIRST_YEAR, 0.0));
            earning.put("alreadyWithdraw", withdrawnIn(wallet(state, account.jobNo), month));
            earning.put("map", entries);
            Map<String, Object> value = new HashMap<>();
            value.put("totalEarnings", money(totalUntil(state, account.jobNo, month)));
            value.put("monthEarning", money(monthIncome));
            value.put("actualEarning", money(net(monthIncome)));
            value.put("earningDetail", detail.toString());
            value.put("jobLevel", state.teams.containsKey(account.jobNo) ? 1 : 0);
            value.put("myEarning", earning);
            return StubServer.Reply.ok(value);
        });

        // Where a month's income came from, and the share of agents of the city and the nation it beats.
        stub.route("/user/rankingIncome/distribution", call -> {
            BackendState.Account account = call.account();
            String month = call.param("month");
            Map<String, Double> parts = incomeOf(state, account.jobNo, month == null ? "" : month);
            double mine = sum(parts);
            double personal = parts.getOrDefault(FIRST_YEAR, 0.0) + parts.getOrDefault("续年度佣金", 0.0);
            List<Map<String, Object>> distribution = new ArrayList<>();
            distribution.add(entry("个人业务", personal));
            distribution.add(entry("团队管理", mine - personal));
            BackendState.Profile p = profile(state, account.jobNo);
            Map<String, Object> value = new HashMap<>();
            value.put("map", distribution);
            value.put("monthEarning", mine);
            value.put("cityRanking", beaten(state, mine, p.city));
            value.put("countryRanking", beaten(state, mine, null));
            value.put("yearMon", month);
            return StubServer.Reply.ok(value);
        });

        // Each month's income of a year (yyyy) and their sum.
        stub.route("/user/yearAmountIncome", call -> {
            BackendState.Account account = call.account();
            String year = call.param("year");
            if (year == null || !year.matches("\\d{4}")) {
                return StubServer.Reply.error("101", "年份格式不正确");
            }
            List<Map<String, Object>> months = new ArrayList<>();
            double total = 0;
            for (String month : incomeMonths(state, account.jobNo)) {
                if (month.startsWith(year)) {
                    double income = sum(incomeOf(state, account.jobNo, month));
                    Map<String, Object> m = new HashMap<>();
                    m.put("yearMon", month);
                    m.put("monthEarning", income);
                    months.add(m);
                    total += income;
                }
            }
            Map<String, Object> value = new HashMap<>();
            value.put("map", months);
            value.put("totalEarnings", total);
            return StubServer.Reply.ok(value);
        });

        // One page of the policies that gave first-year commission in a month: id = {month, pageNum, pageSize}.
        stub.route("/user/yearCommission", call -> {
            BackendState.Account account = call.account();
            String month = call.param("month");
            int page = CustomerRoutes.number(call.param("pageNum"), 1);
            int size = CustomerRoutes.number(call.param("pageSize"), 20);
            if (month == null || !month.matches("\\d{6}") || page < 1 || size < 1) {
                return StubServer.Reply.error("101", "查询参数错误");
            }
            List<Map<String, Object>> all = new ArrayList<>();
            for (BackendState.PolicyCommission p : wallet(state, account.jobNo).policies) {
                if (p.cvaliDate.replace("-", "").startsWith(month)) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("appntName", p.appntName);
                    item.put("riskCode", p.riskCode);
                    item.put("riskName", p.riskName);
                    item.put("cvaliDate", p.cvaliDate);
                    item.put("contNo", p.contNo);
                    item.put("prem", money(p.prem));
                    item.put("fyc", money(p.fyc));
                    all.add(item);
                }
            }
            int from = Math.min((page - 1) * size, all.size());
            return StubServer.Reply.ok(all.subList(from, Math.min(from + size, all.size())));
        });

        // The income of last month of the agent's own group (no agentGroup) or of a group under it, with its sub and bred groups.
        stub.route("/user/myTeamInCome", call -> {
            BackendState.Account account = call.account();
            BackendState.Org own = state.teams.get(account.jobNo);
            String code = call.param("agentGroup");
            BackendState.Org org = own == null ? null : code == null || code.isEmpty() ? own : find(own, code);
            if (org == null) {
                return StubServer.Reply.error("20010", own == null ? "您没有团队" : "无权查看该团队");
            }
            String month = month(-1);
            List<Map<String, Object>> subs = new ArrayList<>();
            for (BackendState.Org sub : org.subs) {
                subs.add(groupInfo(state, sub, month, 0));
            }
            List<Map<String, Object>> bred = new ArrayList<>();
            for (Map.Entry<BackendState.Org, Integer> e : org.bred.entrySet()) {
                bred.add(groupInfo(state, e.getKey(), month, e.getValue()));
            }
            Map<String, Object> value = new HashMap<>();
            value.put("month", month);
            value.put("currentCode", org.code);
            value.put("currentLevel", org.level);
            value.put("preTaxIncome", orgIncome(state, org, month));
            value.put("annulPreTaxIncomeSum", orgYearIncome(state, org, month));
            value.put("subGroupList", subs);
            value.put("rearGroupList", bred);
            return StubServer.Reply.ok(value);
        });

        stub.route("/user/commonOccupationList.do", call -> {
            call.account();
            List<Map<String, Object>> list = new ArrayList<>();
            for (String code : state.commonOccupations) {
                for (BackendState.Occupation o : leaves(state)) {
                    if (o.code.equals(code)) {
                        list.add(occupation(o));
                    }
                }
            }
            return StubServer.Reply.ok(list);
        });

        // A level of the occupation tree (classifyType 1-3 under parentCode), the occupations of a
        // small class (4), or the occupations whose name holds occName / whose code starts with occCode.
        stub.route("/user/getclassify", call -> {
            call.account();
            String type = call.param("classifyType");
            String parent = call.param("parentCode");
            List<Map<String, Object>> list = new ArrayList<>();
            if (type != null) {
                int level = CustomerRoutes.number(type, 0);
                if (level < 1 || level > 4) {
                    return StubServer.Reply.error("101", "分类类型错误");
                }
                for (BackendState.Occupation o : level(state.occupations, level)) {
                    if (level == 1 || o.code.startsWith(parent == null ? "" : parent) && !o.code.equals(parent)) {
                        list.add(level == 4 ? occupation(o) : node(o));
                    }
                }
                return StubServer.Reply.ok(list);
            }
            String name = call.param("occName");
            String code = call.param("occCode");
            if ((name == null || name.isEmpty()) && (code == null || code.isEmpty())) {
                return StubServer.Reply.error("101", "职业名称或代码不能为空");
            }
            for (BackendState.Occupation o : leaves(state)) {
                if ((name == null || o.name.contains(name)) && (code == null || o.code.startsWith(code))) {
                    list.add(occupation(o));
                }
            }
            return StubServer.Reply.ok(list);
        });
    }

    /** Why a withdrawal of that amount, fee and fee type can't be made now; null if it can. */
    static String withdrawalProblem(BackendState.Wallet w, String amountText, String feeText, String feeType) {
        BigDecimal amount;
        BigDecimal fee;
        try {
            amount = new BigDecimal(amountText);
            fee = new BigDecimal(feeText);
        } catch (RuntimeException e) {
            return "提现金额不正确";
        }
        int next = withdrawalsThisMonth(w) + 1;
        BigDecimal due = new BigDecimal(fee(next));
        if (amount.compareTo(BigDecimal.ONE) < 0) {
            return "单次提现金额需≥1元";
        }
        if (amount.compareTo(new BigDecimal(LIMIT_ONE * 10000)) > 0) {
            return "单笔提现不能超过" + LIMIT_ONE + "万元";
        }
        BigDecimal today = amount;
        String day = format("yyyy-MM-dd", System.currentTimeMillis());
        for (BackendState.Withdrawal x : w.withdrawals) {
            today = today.add(x.paid && format("yyyy-MM-dd", x.time).equals(day) ? x.amount : BigDecimal.ZERO);
        }
        if (today.compareTo(new BigDecimal(LIMIT_DAY * 10000)) > 0) {
            return "当日提现不能超过" + LIMIT_DAY + "万元";
        }
        if (fee.compareTo(due) != 0 || (due.signum() == 0) != "3".equals(feeType)) {
            return "手续费有变化，请重新提现";
        }
        BigDecimal fromBalance = "1".equals(feeType) ? amount.add(fee) : amount;
        if (fromBalance.compareTo(balance(w)) > 0) {
            return "可提现余额不足";
        }
        if ("2".equals(feeType) && fee.intValue() * COINS_PER_YUAN > coins(w)) {
            return "HQ币不足以抵扣手续费";
        }
        if (!"1".equals(feeType) && !"2".equals(feeType) && !"3".equals(feeType)) {
            return "请选择手续费支付方式";
        }
        return null;
    }

    /** The fee of the n-th withdrawal of a month. */
    static int fee(int n) {
        return n <= FREE_UNTIL ? 0 : n <= CHARGE_UNTIL ? CHARGE_FEE : STABLE_FEE;
    }

    static int withdrawalsThisMonth(BackendState.Wallet w) {
        int n = 0;
        for (BackendState.Withdrawal x : w.withdrawals) {
            n += x.paid && format("yyyyMM", x.time).equals(month(0)) ? 1 : 0;
        }
        return n;
    }

    /** What came in (state 0) less what went out (settled, withdrawn or being withdrawn). */
    static BigDecimal balance(BackendState.Wallet w) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BackendState.BalanceEntry e : w.balance) {
            sum = e.state == 0 ? sum.add(e.amount) : e.state == 2 || e.state == 3 || e.state == 5 ? sum.subtract(e.amount) : sum;
        }
        return sum;
    }

    /** What came in during a month (yyyyMM). */
    private static BigDecimal credited(BackendState.Wallet w, String month) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BackendState.BalanceEntry e : w.balance) {
            sum = e.state == 0 && format("yyyyMM", e.time).equals(month) ? sum.add(e.amount) : sum;
        }
        return sum;
    }

    private static double withdrawnIn(BackendState.Wallet w, String month) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BackendState.BalanceEntry e : w.balance) {
            sum = "3".equals(e.type) && format("yyyyMM", e.time).equals(month) ? sum.add(e.amount) : sum;
        }
        return sum.doubleValue();
    }

    static int coins(BackendState.Wallet w) {
        int sum = 0;
        for (BackendState.CoinEntry c : w.coins) {
            sum += c.amount;
        }
        return sum;
    }

    private static BigDecimal withdrawable(BigDecimal fyc) {
        return fyc.multiply(WITHDRAWABLE).setScale(2, RoundingMode.HALF_UP);
    }

    private static StubServer.Reply ranking(BackendState state, StubServer.Call call, boolean premium) {
        BackendState.Account account = call.account();
        String range = call.param("range");
        if (!"1".equals(range) && !"2".equals(range) && !"3".equals(range)) {
            return StubServer.Reply.error("101", "排行范围错误");
        }
        BackendState.Profile p = profile(state, account.jobNo);
        BackendState.Wallet w = wallet(state, account.jobNo);
        double mine;
        if (premium) {
            BigDecimal sum = BigDecimal.ZERO;
            for (BackendState.PolicyCommission policy : w.policies) {
                sum = policy.cvaliDate.startsWith(format("yyyy", System.currentTimeMillis())) ? sum.add(policy.prem) : sum;
            }
            mine = sum.doubleValue();
        } else {
            mine = coins(w);
        }
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{account.name, p.city, mine, p.avatar.isEmpty() ? "" : call.url(p.avatar), true});
        for (BackendState.Ranker r : state.rankers) {
            if ("3".equals(range) || "2".equals(range) && r.province.equals(p.province) || r.city.equals(p.city)) {
                rows.add(new Object[]{r.name, r.city, premium ? r.premium : r.hqPoints, "", false});
            }
        }
        rows.sort((a, b) -> Double.compare((Double) b[2], (Double) a[2]));
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> personal = null;
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = rows.get(i);
            Map<String, Object> dto = new HashMap<>();
            dto.put("ranking", (Double) r[2] > 0 ? String.valueOf(i + 1) : "");
            dto.put("income", premium ? money((Double) r[2]) : String.valueOf(((Double) r[2]).intValue()));
            dto.put("name", r[0]);
            dto.put("location", r[1]);
            dto.put("imgHeader", r[3]);
            list.add(dto);
            personal = (Boolean) r[4] ? dto : personal;
        }
        Map<String, Object> value = new HashMap<>();
        value.put("personalRanking", personal);
        value.put("rankingList", list);
        return StubServer.Reply.ok(value);
    }

    /** The agent's income parts of a month (yyyyMM): his first-year commission from the policies of that month, then the rest. */
    static Map<String, Double> incomeOf(BackendState state, String jobNo, String month) {
        Map<String, Double> parts = new LinkedHashMap<>();
        BigDecimal fyc = BigDecimal.ZERO;
        for (BackendState.PolicyCommission p : wallet(state, jobNo).policies) {
            fyc = p.cvaliDate.replace("-", "").startsWith(month) ? fyc.add(p.fyc) : fyc;
        }
        if (fyc.signum() > 0) {
            parts.put(FIRST_YEAR, fyc.doubleValue());
        }
        parts.putAll(state.incomeParts.getOrDefault(jobNo, new HashMap<>()).getOrDefault(month, new HashMap<>()));
        return parts;
    }

    /** The months (yyyyMM, oldest first) the agent has income in. */
    private static List<String> incomeMonths(BackendState state, String jobNo) {
        java.util.TreeSet<String> months = new java.util.TreeSet<>(state.incomeParts.getOrDefault(jobNo, new HashMap<>()).keySet());
        for (BackendState.PolicyCommission p : wallet(state, jobNo).policies) {
            months.add(p.cvaliDate.replace("-", "").substring(0, 6));
        }
        return new ArrayList<>(months);
    }

    private static double totalUntil(BackendState state, String jobNo, String month) {
        double total = 0;
        for (String m : incomeMonths(state, jobNo)) {
            total += m.compareTo(month) <= 0 ? sum(incomeOf(state, jobNo, m)) : 0;
        }
        return total;
    }

    /** Income after tax: TAX_RATE on what exceeds TAX_FREE. */
    static double net(double income) {
        return Math.round((income - Math.max(0, income - TAX_FREE) * TAX_RATE) * 100) / 100.0;
    }

    /** The share (0..1) of ranked agents of the city (all with null) whose income is below this one. */
    private static double beaten(BackendState state, double income, String city) {
        int all = 0;
        int below = 0;
        for (BackendState.Ranker r : state.rankers) {
            if (city == null || city.equals(r.city)) {
                all++;
                below += r.monthIncome < income ? 1 : 0;
            }
        }
        return all == 0 ? 0 : Math.round(100.0 * below / all) / 100.0;
    }

    private static Map<String, Object> groupInfo(BackendState state, BackendState.Org org, String month, int generation) {
        Map<String, Object> info = new HashMap<>();
        info.put("orgCode", org.code);
        info.put("orgName", org.name);
        info.put("orgLevel", org.level);
        info.put("preTaxIncome", orgIncome(state, org, month));
        info.put("preTaxIncomeSum", orgYearIncome(state, org, month));
        info.put("rearedGens", generation);
        return info;
    }

    /** A group's income of a month: its agents' together. */
    private static double orgIncome(BackendState state, BackendState.Org org, String month) {
        if (org.jobNo != null) {
            return sum(incomeOf(state, org.jobNo, month));
        }
        double sum = org.income.getOrDefault(month, 0.0);
        for (BackendState.Org sub : org.subs) {
            sum += orgIncome(state, sub, month);
        }
        return Math.round(sum * 100) / 100.0;
    }

    /** A group's income of the year of that month up to it. */
    private static double orgYearIncome(BackendState state, BackendState.Org org, String month) {
        double sum = 0;
        for (int m = 1; m <= Integer.parseInt(month.substring(4)); m++) {
            sum += orgIncome(state, org, month.substring(0, 4) + String.format("%02d", m));
        }
        return Math.round(sum * 100) / 100.0;
    }

    private static BackendState.Org find(BackendState.Org org, String code) {
        if (org.code.equals(code)) {
            return org;
        }
        List<BackendState.Org> under = new ArrayList<>(org.subs);
        under.addAll(org.bred.keySet());
        for (BackendState.Org sub : under) {
            BackendState.Org found = find(sub, code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The nodes of a level (1 big classes ... 4 occupations) of the tree. */
    private static List<BackendState.Occupation> level(List<BackendState.Occupation> top, int level) {
        List<BackendState.Occupation> nodes = new ArrayList<>(top);
        for (int i = 1; i < level; i++) {
            List<BackendState.Occupation> next = new ArrayList<>();
            for (BackendState.Occupation o : nodes) {
                next.addAll(o.children);
            }
            nodes = next;
        }
        return nodes;
    }

    private static List<BackendState.Occupation> leaves(BackendState state) {
        return level(state.occupations, 4);
    }

    private static Map<String, Object> node(BackendState.Occupation o) {
        Map<String, Object> m = new HashMap<>();
        m.put("code", o.code);
        m.put("name", o.name);
        return m;
    }

    private static Map<String, Object> occupation(BackendState.Occupation o) {
        Map<String, Object> m = node(o);
        m.put("lifeRating", o.lifeRating);
        m.put("medicalRating", o.medicalRating);
        m.put("remark", "");
        m.put("paraphrase", o.paraphrase);
        return m;
    }

    private static Map<String, Object> entry(String key, double value) {
        Map<String, Object> m = new HashMap<>();
        m.put("key", key);
        m.put("value", money(value));
        return m;
    }

    static BackendState.Profile profile(BackendState state, String jobNo) {
        return state.profiles.computeIfAbsent(jobNo, k -> new BackendState.Profile());
    }

    static BackendState.Wallet wallet(BackendState state, String jobNo) {
        return state.wallets.computeIfAbsent(jobNo, k -> new BackendState.Wallet());
    }

    private static double sum(Map<String, Double> parts) {
        double sum = 0;
        for (double v : parts.values()) {
            sum += v;
        }
        return Math.round(sum * 100) / 100.0;
    }

    private static int currentYear(String yearMonth) {
        return yearMonth.startsWith(format("yyyy", System.currentTimeMillis())) ? 1 : 0;
    }

    /** This month (0), last month (-1) ... as yyyyMM. */
    static String month(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, offset);
        return format("yyyyMM", c.getTimeInMillis());
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String money(double amount) {
        return money(BigDecimal.valueOf(amount));
    }

    /** The demo agent's Mine data: profile, bank card, policies with their commissions, balance, coins, income, team; once the rankings and occupations. */
    static void seed(BackendState state, String jobNo) {
        BackendState.Profile p = profile(state, jobNo);
        p.jobLevel = "3";
        p.right = "03";
        p.email = jobNo.toLowerCase() + "@example.com";
        p.honor = "年度优秀营销员";
        p.companyName = "示例人寿珠海分公司";
        p.companyAddress = "珠海市香洲区示例路1号";
        p.quafNo = "0201440000" + jobNo.replaceAll("\\D", "");
        BackendState.Wallet w = wallet(state, jobNo);
        w.bankCode = "0104";
        w.bankAccount = "6217000010001234567";

        Calendar day = Calendar.getInstance();
        String[][] risks = {{"1101", "安心终身寿险"}, {"2201", "少儿重疾保险"}, {"3301", "意外综合保险"}};
        String[] names = {"张伟", "李娜", "王芳", "陈静", "刘洋", "赵强", "孙丽", "周杰", "吴敏", "郑华", "冯涛"};
        // last month: 22 policies whose commission took effect on the 20th of last month
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DAY_OF_MONTH, 1);
        last.add(Calendar.MONTH, -1);
        for (int i = 0; i < 22; i++) {
            String[] risk = risks[i % 3];
            BigDecimal prem = new BigDecimal(3000 + 500 * i);
            last.set(Calendar.DAY_OF_MONTH, 1 + i % 18);
            w.policies.add(new BackendState.PolicyCommission(String.format("P%s%03d", format("yyyyMM", last.getTimeInMillis()), i + 1), risk[0],
                    risk[1], names[i % names.length], prem, prem.multiply(new BigDecimal("0.2")), i % 3 == 2 ? 0 : 10,
                    format("yyyy-MM-dd", last.getTimeInMillis()), null));
        }
        last.set(Calendar.DAY_OF_MONTH, 20);
        effect(w, last, "1");
        // the month before: three policies, effective on its 25th
        Calendar before = (Calendar) last.clone();
        before.add(Calendar.MONTH, -1);
        for (int i = 0; i < 3; i++) {
            before.set(Calendar.DAY_OF_MONTH, 5 + i);
            BigDecimal prem = new BigDecimal(8000 + 2000 * i);
            w.policies.add(new BackendState.PolicyCommission(String.format("P%s%03d", format("yyyyMM", before.getTimeInMillis()), i + 1),
                    risks[i][0], risks[i][1], names[(i + 3) % names.length], prem, prem.multiply(new BigDecimal("0.25")), 20,
                    format("yyyy-MM-dd", before.getTimeInMillis()), null));
        }
        before.set(Calendar.DAY_OF_MONTH, 25);
        effect(w, before, "1");
        // this month: two policies still pending
        for (int i = 0; i < 2; i++) {
            day = Calendar.getInstance();
            day.set(Calendar.DAY_OF_MONTH, 1);
            BigDecimal prem = new BigDecimal(6000 + 1000 * i);
            w.policies.add(new BackendState.PolicyCommission(String.format("P%s%03d", format("yyyyMM", day.getTimeInMillis()), i + 1),
                    risks[i][0], risks[i][1], names[(i + 5) % names.length], prem, prem.multiply(new BigDecimal("0.3")), 10,
                    format("yyyy-MM-dd", day.getTimeInMillis()), null));
        }
        // last year: a financial-service income and a withdrawal paid out
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        lastYear.set(Calendar.MONTH, Calendar.OCTOBER);
        lastYear.set(Calendar.DAY_OF_MONTH, 12);
        w.balance.add(new BackendState.BalanceEntry("2", "金融服务收益", new BigDecimal("200.00"), lastYear.getTimeInMillis(), 0));
        lastYear.set(Calendar.DAY_OF_MONTH, 18);
        w.balance.add(new BackendState.BalanceEntry("3", "提现", new BigDecimal("150.00"), lastYear.getTimeInMillis(), 3));

        long dayMs = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        w.coins.add(new BackendState.CoinEntry("每日签到", 50, now - 40 * dayMs));
        w.coins.add(new BackendState.CoinEntry("任务奖励", 120, now - 35 * dayMs));
        w.coins.add(new BackendState.CoinEntry("积分商城兑换", -30, now - 5 * dayMs));
        w.coins.add(new BackendState.CoinEntry("每日签到", 60, now - 2 * dayMs));

        // income of the last twelve months besides the first-year commission
        Map<String, Map<String, Double>> months = state.incomeParts.computeIfAbsent(jobNo, k -> new HashMap<>());
        for (int i = 1; i <= 12; i++) {
            Map<String, Double> parts = new LinkedHashMap<>();
            parts.put("续年度佣金", 800.0 + 40 * i);
            parts.put("管理津贴", 1200.0);
            if (i % 2 == 0) {
                parts.put("育成奖", 300.0);
            }
            months.put(month(-i), parts);
        }

        // his department with two teams, and a department he bred
        String code = jobNo.replaceAll("\\W", "");
        BackendState.Org dept = new BackendState.Org("D" + code, "珠海一部", "02", null);
        BackendState.Org team1 = new BackendState.Org("T" + code + "1", "精英组", "01", null);
        BackendState.Org team2 = new BackendState.Org("T" + code + "2", "先锋组", "01", null);
        team1.subs.add(new BackendState.Org(jobNo, state.accounts.containsKey(jobNo) ? state.accounts.get(jobNo).name : jobNo, "00", jobNo));
        String[][] agents = {{"赵敏", "1"}, {"钱进", "2"}, {"孙悦", "2"}, {"李想", "1"}};
        for (int i = 0; i < agents.length; i++) {
            BackendState.Org agent = new BackendState.Org("G" + code + i, agents[i][0], "00", null);
            for (int m = 1; m <= 12; m++) {
                agent.income.put(month(-m), 2000.0 + 500 * i + 30 * m);
            }
            ("1".equals(agents[i][1]) ? team1 : team2).subs.add(agent);
        }
        dept.subs.add(team1);
        dept.subs.add(team2);
        BackendState.Org bred = new BackendState.Org("D" + code + "B", "珠海二部", "02", null);
        BackendState.Org bredAgent = new BackendState.Org("G" + code + "B", "周全", "00", null);
        for (int m = 1; m <= 12; m++) {
            bredAgent.income.put(month(-m), 4000.0 + 20 * m);
        }
        bred.subs.add(bredAgent);
        dept.bred.put(bred, 1);
        state.teams.put(jobNo, dept);

        if (state.rankers.isEmpty()) {
            Object[][] rankers = {
                    {"陈明", "珠海", "广东", 186000.0, 460, 9000.0}, {"黄丽", "珠海", "广东", 52000.0, 90, 3000.0},
                    {"林峰", "广州", "广东", 320000.0, 720, 15000.0}, {"何欣", "深圳", "广东", 98000.0, 300, 6000.0},
                    {"马骏", "上海", "上海", 450000.0, 880, 20000.0}, {"高洁", "北京", "北京", 75000.0, 150, 2500.0}};
            for (Object[] r : rankers) {
                state.rankers.add(new BackendState.Ranker((String) r[0], (String) r[1], (String) r[2], (Double) r[3], (Integer) r[4], (Double) r[5]));
            }
        }
        if (state.occupations.isEmpty()) {
            state.occupations.add(new BackendState.Occupation("00", "一般职业", "", "", "",
                    new BackendState.Occupation("0001", "机关团体公司", "", "", "",
                            new BackendState.Occupation("000100", "办公室人员", "", "", "",
                                    new BackendState.Occupation("0001001", "内勤人员", "1", "1", "机关、企事业单位内勤"),
                                    new BackendState.Occupation("0001002", "外勤人员", "2", "2", "机关、企事业单位外勤")))));
            state.occupations.add(new BackendState.Occupation("07", "交通运输业", "", "", "",
                    new BackendState.Occupation("0701", "陆运", "", "", "",
                            new BackendState.Occupation("070100", "驾驶人员", "", "", "",
                                    new BackendState.Occupation("0701001", "出租车司机", "4", "4", "营运出租车驾驶员"),
                                    new BackendState.Occupation("0701002", "客运车司机", "4", "3", "长途或城市客运车驾驶员")))));
            state.occupations.add(new BackendState.Occupation("09", "建筑工程", "", "", "",
                    new BackendState.Occupation("0901", "建筑施工", "", "", "",
                            new BackendState.Occupation("090100", "施工人员", "", "", "",
                                    new BackendState.Occupation("0901001", "建筑工人", "5", "5", "建筑施工现场作业人员"),
                                    new BackendState.Occupation("0901002", "建筑工程师", "2", "2", "工地现场技术管理人员")))));
            state.commonOccupations.addAll(java.util.Arrays.asList("0001001", "0001002", "0701001", "0901001"));
        }
    }

    /** The policies without commission yet whose term started before that day take effect on it: 60% of their commission comes in. */
    private static void effect(BackendState.Wallet w, Calendar day, String type) {
        BigDecimal sum = BigDecimal.ZERO;
        String effective = format("yyyy-MM-dd", day.getTimeInMillis());
        for (BackendState.PolicyCommission p : w.policies) {
            if (p.effective == null && p.cvaliDate.compareTo(effective) < 0) {
                p.effective = effective;
                sum = sum.add(withdrawable(p.fyc));
            }
        }
        day.set(Calendar.HOUR_OF_DAY, 9);
        w.balance.add(new BackendState.BalanceEntry(type, "佣金生效", sum, day.getTimeInMillis(), 0));
    }
}
