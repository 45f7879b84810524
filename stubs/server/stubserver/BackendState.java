/*
 * Part of the backend replacement (see StubServer.java): everything the server knows, in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendState {

    /** A released app version. */
    public static class Version {
        public final String version;
        public final String message;
        /** A path on this server, or a whole URL; answers carry a path under the server's address. */
        public final String downloadUrl;
        /** For the version history: release day (yyyy-MM-dd), heading, platform and detail images. */
        public String date = "";
        public String title = "";
        public String deviceType = "android";
        public final List<String> files = new ArrayList<>();

        public Version(String version, String message, String downloadUrl) {
            this.version = version;
            this.message = message;
            this.downloadUrl = downloadUrl;
        }
    }

    /** An agent who can log in. */
    public static class Account {
        public final String jobNo;
        public String password;
        public String name;
        public String phone;
        /** Permission codes: which parts of the app the agent may use. */
        public final List<String> powerCodes = new ArrayList<>();

        public Account(String jobNo, String password, String name, String phone, String... powerCodes) {
            this.jobNo = jobNo;
            this.password = password;
            this.name = name;
            this.phone = phone;
            this.powerCodes.addAll(java.util.Arrays.asList(powerCodes));
        }
    }

    /** Accounts by job number. */
    public final Map<String, Account> accounts = new HashMap<>();

    /** Logged-in sessions: token to job number. */
    public final Map<String, String> sessions = new HashMap<>();

    // --- user jobs (UserRoutes) ---

    /** A login channel a phone number can log in through, belonging to one agent. */
    public static class LoginChannel {
        public final String channelCode;
        public final String channelName;
        public final String jobNo;

        public LoginChannel(String channelCode, String channelName, String jobNo) {
            this.channelCode = channelCode;
            this.channelName = channelName;
            this.jobNo = jobNo;
        }
    }

    /** Wrong passwords in a row, per job number; from 3 on, login asks for the image captcha. */
    public final Map<String, Integer> failedLogins = new HashMap<>();

    /** The image captcha last issued to a device (deviceId header), until a login checks it. */
    public final Map<String, String> imageCaptchas = new HashMap<>();

    /** The SMS code last sent to a phone number, until a login or reset uses it. */
    public final Map<String, String> smsCodes = new HashMap<>();

    /** Job numbers that must change their password at the next login (answered with 109). */
    public final java.util.Set<String> mustChangePassword = new java.util.HashSet<>();

    /** After a 109, the device (deviceId header) and the job number whose password it may change without a token. */
    public final Map<String, String> pendingPasswordChanges = new HashMap<>();

    /** Login channels per phone number, for a phone shared by agents of several channels. */
    public final Map<String, List<LoginChannel>> channelsByPhone = new HashMap<>();

    {
        // user jobs: a 10-character job number (the length the reset screen looks up), one that must
        // change its password, and a phone shared by two agents of different channels
        addAccount(new Account("B200000001", "358024", "李四", "13912345678", "APP_ATTENDANCE", "APP_STUDY"));
        addAccount(new Account("C300000001", "135790", "王五", "13700137000", "APP_ATTENDANCE", "APP_STUDY"));
        mustChangePassword.add("C300000001");
        addAccount(new Account("E500000001", "864209", "孙七", "13600136000", "APP_ATTENDANCE", "APP_STUDY"));
        addAccount(new Account("F600000001", "975310", "周八", "13500135000", "APP_ATTENDANCE", "APP_STUDY"));
        addAccount(new Account("D400000001", "246801", "赵六", "15800158000", "APP_ATTENDANCE"));
        addAccount(new Account("D400000002", "246802", "赵六", "15800158000", "APP_STUDY"));
        channelsByPhone.put("15800158000", new ArrayList<>(java.util.Arrays.asList(
                new LoginChannel("GX", "个险渠道", "D400000001"),
                new LoginChannel("YB", "银保渠道", "D400000002"))));
    }



    // --- home jobs (HomeRoutes) ---

    /** A button of the home menu grid, under the module (menuDesc) it belongs to. */
    public static class Menu {
        public final String module;
        public final String id;
        public final String name;
        /** native, web or redirect */
        public final String targetType;
        public final String action;

        /** The target's params (JSON text): a native entry's intent extras. */
        public String params = "{}";

        public Menu(String module, String id, String name, String targetType, String action) {
            this.module = module;
            this.id = id;
            this.name = name;
            this.targetType = targetType;
            this.action = action;
        }
    }

    /** A product of the banner or of the recommended list. */
    public static class Product {
        public final String id;
        public final String name;
        public final String description;
        public final String label;
        /** A path on this server; answers carry it under the server's address. */
        public final String imgUrl;
        /** A banner's is a path on this server, a recommended product's a page under the web URL. */
        public final String detailUrl;

        public Product(String id, String name, String description, String label, String imgUrl, String detailUrl) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.label = label;
            this.imgUrl = imgUrl;
            this.detailUrl = detailUrl;
        }
    }

    /** The most buttons a user may put on the home grid. */
    public static final int MAX_HOME_MENUS = 7;

    /** Every menu button the server offers, module by module. */
    public final List<Menu> menus = new ArrayList<>();

    /** The buttons a user has not chosen any of his own yet sees, in order. */
    public final List<String> defaultMenuIds = new ArrayList<>();

    /** Each user's chosen home buttons, in order, by job number. */
    public final Map<String, List<String>> chosenMenuIds = new HashMap<>();

    public final List<Product> bannerProducts = new ArrayList<>();

    public final List<Product> recommendedProducts = new ArrayList<>();

    /** The notices of the home ticker. */
    public final List<String> notices = new ArrayList<>();

    /** The days (yyyy-MM-dd) each user signed in on, by job number. */
    public final Map<String, java.util.Set<String>> signInDays = new HashMap<>();

    /** Vitality points a daily sign-in earns. */
    public int signVitality = 5;

    /** Base of the points-mall page the server hands out, the job number is appended. */
    public String pointsPageUrl = "/web/points/mall?agent=";

    public Menu menu(String id) {
        for (Menu m : menus) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The user's home buttons: his own choice, else the default ones. */
    public List<String> homeMenuIds(String jobNo) {
        List<String> chosen = chosenMenuIds.get(jobNo);
        return chosen != null ? chosen : defaultMenuIds;
    }

    // --- info jobs (InfoRoutes) ---

    /** A message sent to an agent; the app shows unread ones with a dot. */
    public static class Message {
        public final String id;
        public final String type;
        public final String title;
        public final long time;
        public final String detailUrl;
        public boolean read;

        public Message(String id, String type, String title, long time, String detailUrl) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.time = time;
            this.detailUrl = detailUrl;
        }
    }

    /** Feedback an agent sent: the text and the URLs of the images uploaded for it. */
    public static class Feedback {
        public final String jobNo;
        public final String detail;
        public final List<String> images;

        public Feedback(String jobNo, String detail, List<String> images) {
            this.jobNo = jobNo;
            this.detail = detail;
            this.images = images;
        }
    }

    /** A crash report the app sent to /app/log. */
    public static class CrashLog {
        public final String jobNo;
        public final String deviceId;
        public final String text;

        public CrashLog(String jobNo, String deviceId, String text) {
            this.jobNo = jobNo;
            this.deviceId = deviceId;
            this.text = text;
        }
    }

    /** Messages per job number, newest first. */
    public final Map<String, List<Message>> messages = new HashMap<>();
    private int nextMessageId = 1;

    /** Uploaded files by the URL path they were given (/upload/...), with their bytes. */
    public final Map<String, byte[]> uploads = new java.util.LinkedHashMap<>();

    public final List<Feedback> feedbacks = new ArrayList<>();

    /** Push bindings: job number to the device id that told the server it is bound. */
    public final Map<String, String> pushBindings = new HashMap<>();

    public final List<CrashLog> crashLogs = new ArrayList<>();

    /** Sends a new, unread message to an agent; it goes on top of the list. */
    public Message addMessage(String jobNo, String type, String title, long time, String detailUrl) {
        Message message = new Message(String.valueOf(nextMessageId++), type, title, time, detailUrl);
        List<Message> list = messages.get(jobNo);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(jobNo, list);
        }
        list.add(0, message);
        return message;
    }

    /** How many of the agent's messages are unread (the appconfig's unreadMsg). */
    public int unreadCount(String jobNo) {
        int count = 0;
        List<Message> list = messages.get(jobNo);
        if (list != null) {
            for (Message message : list) {
                if (!message.read) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Released versions, oldest first. */
    public final List<Version> versions = new ArrayList<>();

    // --- customer jobs (CustomerRoutes) ---

    /** Each agent's customers, by job number, as the app sends them (CustomerInfo's JSON) with id, pinyin and status; kept in pinyin order. */
    public final Map<String, List<com.google.gson.JsonObject>> customers = new HashMap<>();
    public int nextCustomerId = 1;

    /** A relation: the slave customer is the master's relationCode (a child code of the type tree). */
    public static class Relation {
        public final String id;
        public final String masterId;
        public final String slaveId;
        public String relationCode;

        public Relation(String id, String masterId, String slaveId, String relationCode) {
            this.id = id;
            this.masterId = masterId;
            this.slaveId = slaveId;
            this.relationCode = relationCode;
        }
    }

    /** Each agent's relations, by job number. */
    public final Map<String, List<Relation>> relations = new HashMap<>();
    public int nextRelationId = 1;

    /** A relation type; the top level (1 relatives, 2 friends) holds the types a relation takes. */
    public static class RelationType {
        public final String code;
        public final String name;
        public final List<RelationType> children = new ArrayList<>();

        public RelationType(String code, String name, RelationType... children) {
            this.code = code;
            this.name = name;
            this.children.addAll(java.util.Arrays.asList(children));
        }
    }

    public final List<RelationType> relationTypes = new ArrayList<>();

    /** Someone a campaign invited: a stage (3 enrolled, 4 registered, 5 signed) with its days, and the premium signed or expected. */
    public static class Attendee {
        public final String name;
        public final String mobile;
        public final int stage;
        public final String enrollDate;
        public final String registerDate;
        public final String signDate;
        public final String attentionTime;
        public final double amount;

        public Attendee(String name, String mobile, int stage, String enrollDate, String registerDate, String signDate,
                String attentionTime, double amount) {
            this.name = name;
            this.mobile = mobile;
            this.stage = stage;
            this.enrollDate = enrollDate;
            this.registerDate = registerDate;
            this.signDate = signDate;
            this.attentionTime = attentionTime;
            this.amount = amount;
        }
    }

    /** An agent's campaign with its guests. */
    public static class Campaign {
        public final String id;
        public final String type;
        public final String name;
        public final String description;
        public final String imgUrl;
        public final String startTime;
        public final String endTime;
        public final List<Attendee> attendees = new ArrayList<>();

        public Campaign(String id, String type, String name, String description, String imgUrl, String startTime, String endTime) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.description = description;
            this.imgUrl = imgUrl;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /** Each agent's campaigns, by job number. */
    public final Map<String, List<Campaign>> campaigns = new HashMap<>();

    /** A proposal made for a customer (/proposal/makeProposal), as the agent's proposal list shows it (ProposalRoutes). */
    public static class Proposal {
        public final String planId;
        public final String proposalId;
        public final String jobNo;
        public final String applicantName;
        public final long time;
        public String title = "计划书";
        public String insurantName = "";
        public double totalPremium;
        public boolean read;
        /** Who to call about it; an empty list shows none. */
        public final List<Appointment> appointments = new ArrayList<>();

        public Proposal(String planId, String proposalId, String jobNo, String applicantName, long time) {
            this.planId = planId;
            this.proposalId = proposalId;
            this.jobNo = jobNo;
            this.applicantName = applicantName;
            this.time = time;
        }
    }

    public final List<Proposal> proposals = new ArrayList<>();
    public int nextProposalId = 1;

    public BackendState() {
        addAccount(new Account("A1001", "abc12345", "张三", "13800138000", "APP_ATTENDANCE", "APP_STUDY", "MYWALLET",
                "APP_MY_EARING", "MY_BASE", "APP_MY_RECOMMEND", "APP_MY_AUDIT", "PREMIUMS_RECEIVED"));
        versions.add(new Version("1.0.0", "首个版本", "/download/app-1.0.0.apk"));
        menus.add(new Menu("展业工具", "M_PROPOSAL", "计划书", "web", "/proposal/index"));
        menus.add(new Menu("展业工具", "M_PRODUCT", "产品库", "web", "/product/list"));
        menus.add(new Menu("展业工具", "M_POSTER", "海报", "web", "/poster/list"));
        menus.add(new Menu("展业工具", "M_CARD", "名片", "web", "/card/mine"));
        menus.add(new Menu("客户经营", "M_CUSTOMER", "客户", "redirect", "task.ibaotianxia.woyoumingdan"));
        menus.add(new Menu("客户经营", "M_POLICY", "保单", "web", "/policy/list"));
        menus.add(new Menu("客户经营", "M_RENEWAL", "续期", "web", "/renewal/list"));
        menus.add(new Menu("我的成长", "M_SIGN", "签到", "redirect", "task.ibaotianxia.tiantianyouwo"));
        menus.add(new Menu("我的成长", "M_INCOME", "收入", "web", "/income/index"));
        menus.add(new Menu("我的成长", "M_TASK", "任务", "web", "/task/index"));
        defaultMenuIds.addAll(java.util.Arrays.asList("M_PROPOSAL", "M_PRODUCT", "M_CUSTOMER", "M_POLICY"));
        bannerProducts.add(new Product("B1", "安心百万医疗", "住院医疗最高百万", "热销", "/img/banner1.png", "/web/product/detail?id=B1"));
        bannerProducts.add(new Product("B2", "少儿重疾", "守护孩子成长", "新品", "/img/banner2.png", "/web/product/detail?id=B2"));
        recommendedProducts.add(new Product("P1", "安心百万医疗", "住院医疗最高百万", "热销", "/img/p1.png", "product/detail"));
        recommendedProducts.add(new Product("P2", "少儿重疾", "守护孩子成长", "新品", "/img/p2.png", "product/detail"));
        recommendedProducts.add(new Product("P3", "意外综合", "出行无忧", "推荐", "/img/p3.png", "product/detail"));
        notices.add("本月业绩冲刺活动开始啦");
        notices.add("新产品「少儿重疾」已上线");
        relationTypes.add(new RelationType("1", "亲属", new RelationType("11", "配偶"), new RelationType("12", "父亲"),
                new RelationType("13", "母亲"), new RelationType("14", "子女"), new RelationType("15", "兄弟姐妹")));
        relationTypes.add(new RelationType("2", "朋友", new RelationType("21", "朋友"), new RelationType("22", "同事"),
                new RelationType("23", "同学")));
        seedCustomers("A1001");
        menus.add(new Menu("展业工具", "M_PROPOSAL_LIST", "我的计划书", "native", "com.dallelix.insurance.proposal.list"));
        menus.add(new Menu("客户经营", "M_AREA", "地区", "native", "com.dallelix.insurance.dict.select"));
        menu("M_AREA").params = "{\"title\":\"选择地区\",\"type\":\"AREA\"}";
        seedProposals("A1001");
        seedMine("A1001");
        seedAttendance("A1001");
    }

    /** Gives the agent the demo customers, a relation between two of them and a campaign with guests. */
    public void seedCustomers(String jobNo) {
        CustomerRoutes.seed(this, jobNo);
    }

    /** Whether an image path (menu icon, product picture, version detail image, campaign picture, poster, study picture) is one the state names. */
    public boolean namesImage(String path) {
        if (posters.contains(path) || AttendanceRoutes.isAvatar(this, path) || StudyRoutes.namesImage(this, path)) {
            return true;
        }
        for (Menu m : menus) {
            if (path.equals(iconPath(m))) {
                return true;
            }
        }
        List<Product> products = new ArrayList<>(bannerProducts);
        products.addAll(recommendedProducts);
        for (Product p : products) {
            if (path.equals(p.imgUrl)) {
                return true;
            }
        }
        for (Version v : versions) {
            if (v.files.contains(path)) {
                return true;
            }
        }
        for (List<Campaign> list : campaigns.values()) {
            for (Campaign campaign : list) {
                if (path.equals(campaign.imgUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String iconPath(Menu menu) {
        return "/icon/" + menu.id + ".png";
    }

    public void addAccount(Account account) {
        accounts.put(account.jobNo, account);
    }

    /** The account a token was issued to, or null. */
    public Account accountOf(String token) {
        String jobNo = token == null ? null : sessions.get(token);
        return jobNo == null ? null : accounts.get(jobNo);
    }

    public Version latestVersion() {
        Version latest = null;
        for (Version v : versions) {
            if (latest == null || compareVersions(v.version, latest.version) > 0) {
                latest = v;
            }
        }
        return latest;
    }

    /** Compares dotted versions number by number: "1.10.0" is newer than "1.9.3". */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? number(pa[i]) : 0;
            int nb = i < pb.length ? number(pb[i]) : 0;
            if (na != nb) {
                return Integer.compare(na, nb);
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // --- proposal jobs (ProposalRoutes) ---

    /** Someone to call about a proposal, and whether the agent called (/plan/saveDialedFlag). */
    public static class Appointment {
        public final String name;
        public final String phone;
        public boolean dialed;

        public Appointment(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }
    }

    /** A dictionary item (its code and the name shown) with the items under it, the picker's next level. */
    public static class DictItem {
        public final String code;
        public final String name;
        public final List<DictItem> items = new ArrayList<>();

        public DictItem(String code, String name, DictItem... items) {
            this.code = code;
            this.name = name;
            this.items.addAll(java.util.Arrays.asList(items));
        }
    }

    /** The dictionaries by key (the app's DictType keys), each a root whose items are the first level. */
    public final Map<String, DictItem> dictionaries = new HashMap<>();

    /** A poster share the app reported: how (1 WeChat chat, 3 WeChat moments, 4 saved to the pictures), which ad, by whom. */
    public static class ShareRecord {
        public final String jobNo;
        public final String type;
        public final String subType;
        public final String adId;

        public ShareRecord(String jobNo, String type, String subType, String adId) {
            this.jobNo = jobNo;
            this.type = type;
            this.subType = subType;
            this.adId = adId;
        }
    }

    public final List<ShareRecord> shareRecords = new ArrayList<>();

    /** The pictures the poster pages show (paths on this server). */
    public final List<String> posters = new ArrayList<>(java.util.Arrays.asList("/img/poster1.png", "/img/poster2.png", "/img/poster3.png"));

    {
        dictionaries.put("area", new DictItem("area", "地区",
                new DictItem("44", "广东省",
                        new DictItem("4401", "广州市", new DictItem("440106", "天河区"), new DictItem("440104", "越秀区")),
                        new DictItem("4403", "深圳市", new DictItem("440305", "南山区"), new DictItem("440304", "福田区"))),
                new DictItem("45", "广西壮族自治区", new DictItem("4501", "南宁市", new DictItem("450103", "青秀区"))),
                new DictItem("11", "北京市", new DictItem("1101", "北京市", new DictItem("110101", "东城区"), new DictItem("110108", "海淀区")))));
        dictionaries.put("degree", new DictItem("degree", "学历", new DictItem("1", "博士研究生"), new DictItem("2", "硕士研究生"),
                new DictItem("3", "大学本科"), new DictItem("4", "大学专科"), new DictItem("5", "高中及以下")));
        dictionaries.put("agent_job_level", new DictItem("agent_job_level", "职级", new DictItem("1", "业务员"), new DictItem("2", "主任"),
                new DictItem("3", "经理"), new DictItem("4", "总监")));
    }

    /** Gives the agent the demo proposals: a page of 20 and three more, the newest with two appointments. */
    public void seedProposals(String jobNo) {
        ProposalRoutes.seed(this, jobNo);
    }

    // --- Mine-tab jobs (MineRoutes): profile, wallet, commissions, income, team, rankings, occupations ---

    /** What the Mine tab and its screens show of an agent beyond the login account. */
    public static class Profile {
        /** M or F. */
        public String sex = "M";
        /** A key of the agent_job_level dictionary. */
        public String jobLevel = "1";
        /** Which entry-approval page the agent may open: 00 none, 01 primary audit, 02 review, 03 approval. */
        public String right = "00";
        /** The avatar: a path on this server (or a whole URL); "" for none. */
        public String avatar = "";
        public String email = "";
        public String honor = "";
        public String companyName = "";
        public String companyAddress = "";
        public String quafNo = "";
        public String city = "珠海";
        public String province = "广东";
    }

    /** One movement of a balance: a commission or service income that took effect (state 0), a withdrawal or its fee being paid out (state 5). */
    public static class BalanceEntry {
        /** 1 commission, 2 financial service, 3 withdrawal, 4 withdrawal fee. */
        public final String type;
        public final String content;
        /** Positive; the state tells whether it came in or went out. */
        public final java.math.BigDecimal amount;
        public final long time;
        public int state;

        public BalanceEntry(String type, String content, java.math.BigDecimal amount, long time, int state) {
            this.type = type;
            this.content = content;
            this.amount = amount;
            this.time = time;
            this.state = state;
        }
    }

    /** One movement of HQ coins: positive in, negative out. */
    public static class CoinEntry {
        public final String remark;
        public final int amount;
        public final long time;

        public CoinEntry(String remark, int amount, long time) {
            this.remark = remark;
            this.amount = amount;
            this.time = time;
        }
    }

    /** A policy the agent sold with its first-year commission (fyc); its commission took effect on the day effective (yyyy-MM-dd), null while pending. */
    public static class PolicyCommission {
        public final String contNo;
        public final String riskCode;
        public final String riskName;
        public final String appntName;
        public final java.math.BigDecimal prem;
        public final java.math.BigDecimal fyc;
        /** Years of payment; 0 for a single premium. */
        public final int payIntv;
        /** yyyy-MM-dd */
        public final String cvaliDate;
        public String effective;

        public PolicyCommission(String contNo, String riskCode, String riskName, String appntName, java.math.BigDecimal prem,
                java.math.BigDecimal fyc, int payIntv, String cvaliDate, String effective) {
            this.contNo = contNo;
            this.riskCode = riskCode;
            this.riskName = riskName;
            this.appntName = appntName;
            this.prem = prem;
            this.fyc = fyc;
            this.payIntv = payIntv;
            this.cvaliDate = cvaliDate;
            this.effective = effective;
        }
    }

    /** A withdrawal applied for (/wallet/preWithdraw) and, once the password was checked, paid out (/wallet/withdraw). */
    public static class Withdrawal {
        public final String id;
        public final java.math.BigDecimal amount;
        public final java.math.BigDecimal fee;
        /** 1 fee from the balance, 2 fee in HQ coins, 3 free. */
        public final String feeType;
        public final long time;
        public boolean passwordChecked;
        public boolean paid;

        public Withdrawal(String id, java.math.BigDecimal amount, java.math.BigDecimal fee, String feeType, long time) {
            this.id = id;
            this.amount = amount;
            this.fee = fee;
            this.feeType = feeType;
            this.time = time;
        }
    }

    /** An agent's wallet: the balance ledger, HQ coins, policies and their commissions, the bank card and the transaction password. */
    public static class Wallet {
        public final List<BalanceEntry> balance = new ArrayList<>();
        public final List<CoinEntry> coins = new ArrayList<>();
        public final List<PolicyCommission> policies = new ArrayList<>();
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        /** A key of the bankcode dictionary; null when no card is bound. */
        public String bankCode;
        public String bankAccount;
        /** Six digits; null until set. */
        public String transPwd;
        /** Wrong transaction passwords in a row. */
        public int wrongPasswords;
        /** Until when (ms) the password is locked after too many wrong ones. */
        public long lockedUntil;
        /** Whether the SMS code was checked, allowing one password to be set. */
        public boolean codeChecked;
    }

    /** A group of the sales organisation (03 area, 02 department, 01 team) or an agent (00) with his income per month (yyyyMM). */
    public static class Org {
        public final String code;
        public final String name;
        public final String level;
        /** The account of an agent who has one; his income then comes from his own months. */
        public final String jobNo;
        public final List<Org> subs = new ArrayList<>();
        /** Groups this one bred, with their generation (1 or 2). */
        public final Map<Org, Integer> bred = new java.util.LinkedHashMap<>();
        public final Map<String, Double> income = new HashMap<>();

        public Org(String code, String name, String level, String jobNo) {
            this.code = code;
            this.name = name;
            this.level = level;
            this.jobNo = jobNo;
        }
    }

    /** Another agent on the rankings. */
    public static class Ranker {
        public final String name;
        public final String city;
        public final String province;
        public final double premium;
        public final int hqPoints;
        /** His income of a month, for the share of agents one beats. */
        public final double monthIncome;

        public Ranker(String name, String city, String province, double premium, int hqPoints, double monthIncome) {
            this.name = name;
            this.city = city;
            this.province = province;
            this.premium = premium;
            this.hqPoints = hqPoints;
            this.monthIncome = monthIncome;
        }
    }

    /** A node of the occupation tree: three levels of classes, then the occupations with their risk ratings. */
    public static class Occupation {
        public final String code;
        public final String name;
        public final String lifeRating;
        public final String medicalRating;
        public final String paraphrase;
        public final List<Occupation> children = new ArrayList<>();

        public Occupation(String code, String name, String lifeRating, String medicalRating, String paraphrase, Occupation... children) {
            this.code = code;
            this.name = name;
            this.lifeRating = lifeRating;
            this.medicalRating = medicalRating;
            this.paraphrase = paraphrase;
            this.children.addAll(java.util.Arrays.asList(children));
        }
    }

    public final Map<String, Profile> profiles = new HashMap<>();
    public final Map<String, Wallet> wallets = new HashMap<>();
    /** Each agent's income parts per month (yyyyMM), besides the first-year commission his policies give. */
    public final Map<String, Map<String, Map<String, Double>>> incomeParts = new HashMap<>();
    /** The group each agent leads, by job number. */
    public final Map<String, Org> teams = new HashMap<>();
    public final List<Ranker> rankers = new ArrayList<>();
    /** The top classes of the occupation tree. */
    public final List<Occupation> occupations = new ArrayList<>();
    /** Codes of the occupations the common list shows. */
    public final List<String> commonOccupations = new ArrayList<>();
    public int nextWithdrawalId = 1;

    /** Gives the agent the demo profile, wallet, policies, income and team (and, once, the rankings and occupations). */
    public void seedMine(String jobNo) {
        MineRoutes.seed(this, jobNo);
    }

    // --- attendance and work-log jobs (AttendanceRoutes) ---

    /** The clock the attendance answers go by (today, the time of a sign-in); a test may fix it. */
    public java.time.Clock clock = java.time.Clock.systemDefaultZone();

    /**
     * Where an agent signs in: the office (its address and its AMap longitude and latitude), how
     * near a sign-in must be, the hours (minutes of the day) a sign-in strictly within counts as
     * normal, and the days off: weekdays (Calendar.SUNDAY...) and other days (yyyy-MM-dd).
     */
    public static class Office {
        public final String address;
        public final double longitude;
        public final double latitude;
        public int radius;
        public int startMinute;
        public int endMinute;
        public final java.util.Set<Integer> restWeekdays = new java.util.HashSet<>();
        public final java.util.Set<String> holidays = new java.util.HashSet<>();

        public Office(String address, double longitude, double latitude, int radius, int startMinute, int endMinute) {
            this.address = address;
            this.longitude = longitude;
            this.latitude = latitude;
            this.radius = radius;
            this.startMinute = startMinute;
            this.endMinute = endMinute;
        }
    }

    /** A sign-in: when, where (the position sent and the address shown), the remark, and whether it was late. */
    public static class SignIn {
        public final String jobNo;
        public final long time;
        public final double longitude;
        public final double latitude;
        public final String address;
        public final String comments;
        public final boolean late;

        public SignIn(String jobNo, long time, double longitude, double latitude, String address, String comments, boolean late) {
            this.jobNo = jobNo;
            this.time = time;
            this.longitude = longitude;
            this.latitude = latitude;
            this.address = address;
            this.comments = comments;
            this.late = late;
        }
    }

    /** A request to sign in for a day missed: the time asked for, when it was asked, why, the photos (URLs of uploads) and the result (0 approved, 1 pending, 2 rejected). */
    public static class Remedy {
        public final String jobNo;
        public final long time;
        public final long requested;
        public final String comments;
        public final List<String> images;
        public int result = 1;

        public Remedy(String jobNo, long time, long requested, String comments, List<String> images) {
            this.jobNo = jobNo;
            this.time = time;
            this.requested = requested;
            this.comments = comments;
            this.images = images;
        }
    }

    /** Each agent's office, by job number. */
    public final Map<String, Office> offices = new HashMap<>();

    public final List<SignIn> signIns = new ArrayList<>();

    public final List<Remedy> remedies = new ArrayList<>();

    /** Each leader's direct team members (job numbers); their teams in turn are the leader's juniors. */
    public final Map<String, List<String>> directMembers = new HashMap<>();

    /** Each agent's work-log notes, by job number, as the app sends them (WorkLog's JSON) with their id. */
    public final Map<String, List<com.google.gson.JsonObject>> notes = new HashMap<>();
    public int nextNoteId = 1;

    /** Gives the agent the demo office and, for this month and the last, sign-ins of the days passed (a few late, a few missed) and work-log notes. */
    public void seedAttendance(String jobNo) {
        AttendanceRoutes.seed(this, jobNo);
    }

    // ---- the web view's services (WebRoutes) ----

    /** What the cloud OCR reads from each picture, by the picture's file name: the card's fields (OCRBankCardData's or OCRIDCardData's). */
    public final Map<String, Map<String, Object>> ocrCards = new HashMap<>();

    /** The page-tracking batches received, as the app sends them. */
    public final List<com.google.gson.JsonObject> trackingBatches = new ArrayList<>();
    // --- study and task-center jobs (StudyRoutes, TaskRoutes) ---

    /** A study menu: a top tab (type 1 recommend, 2 lecture hall, 3 courses, 4 exam), a section of a tab or a channel of a section. */
    public static class StudyMenu {
        public final String key;
        public final String title;
        public final String type;
        /** The menu it sits under; "" for the top tabs. */
        public final String parent;

        public StudyMenu(String key, String title, String type, String parent) {
            this.key = key;
            this.title = title;
            this.type = type;
            this.parent = parent;
        }
    }

    /** A study item of a menu: an article (type 1, a PDF), an audio lesson (2) or a video (3), with its file on this server. */
    public static class StudyContent {
        public final String id;
        public final String menu;
        public final String title;
        public final String type;
        /** A path on this server. */
        public final String file;
        public final String trainer;
        public final long created;
        public String label = "";
        public String profile = "";
        public String trainerIntro = "";
        /** Reads or plays so far. */
        public int reading;

        public StudyContent(String id, String menu, String title, String type, String file, String trainer, long created) {
            this.id = id;
            this.menu = menu;
            this.title = title;
            this.type = type;
            this.file = file;
            this.trainer = trainer;
            this.created = created;
        }
    }

    /** A banner of a study menu: its picture and where a tap leads (a path on this server or a whole URL). */
    public static class StudyBanner {
        public final String menu;
        public final String image;
        public final String link;

        public StudyBanner(String menu, String image, String link) {
            this.menu = menu;
            this.image = image;
            this.link = link;
        }
    }

    /** A task-center mission of an agent: finished by the action it names, then its award drawn once. */
    public static class Mission {
        public final String code;
        public final String name;
        public final String parentCode;
        /** The route key of the screen that does it. */
        public final String entrySchema;
        /** What finishes it: SIGN_IN, STUDY, SHARE_CARD or a code the app invokes (NEW_ACTION). */
        public String action = "";
        public int award;
        public String awardType = "HQ币";
        public boolean finished;
        public boolean drawn;

        public Mission(String code, String name, String parentCode, String entrySchema, int award) {
            this.code = code;
            this.name = name;
            this.parentCode = parentCode;
            this.entrySchema = entrySchema;
            this.award = award;
        }
    }

    public final List<StudyMenu> studyMenus = new ArrayList<>();
    public final List<StudyContent> studyContents = new ArrayList<>();
    public final List<StudyBanner> studyBanners = new ArrayList<>();
    /** The menu whose items the recommend tab's new-agent courses (asked for with no menu) are. */
    public String newcomerMenu = "";
    /** Each agent's collected items and the items he read or played, by job number: item id to when (ms), in that order. */
    public final Map<String, Map<String, Long>> studyCollections = new HashMap<>();
    public final Map<String, Map<String, Long>> studyHistory = new HashMap<>();
    /** Each agent's missions, by job number. */
    public final Map<String, List<Mission>> agentMissions = new HashMap<>();
    /** Name-card shares the app reported, by job number. */
    public final Map<String, Integer> cardShares = new HashMap<>();
    /** The levels of the growth award each agent took on the task-center page, by job number. */
    public final Map<String, java.util.Set<Long>> levelAwardsTaken = new HashMap<>();

    {
        StudyRoutes.seed(this);
        seedStudy("A1001");
        seedMissions("A1001");
    }

    /** Gives the agent the demo collections (this week, two months ago, half a year ago) and history. */
    public void seedStudy(String jobNo) {
        StudyRoutes.seedAgent(this, jobNo);
    }

    /** Gives the agent the demo missions: the daily sign-in, a study, a name-card share and the new-user guide. */
    public void seedMissions(String jobNo) {
        TaskRoutes.seed(this, jobNo);
    }
}
