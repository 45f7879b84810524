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



    // --- home jobs (HomeRoutes) ---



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

    /** Tasks of the task center, per user token. */
    public final Map<String, List<Map<String, Object>>> missions = new HashMap<>();

    public BackendState() {
        addAccount(new Account("A1001", "abc12345", "张三", "13800138000", "APP_ATTENDANCE", "APP_STUDY"));
        versions.add(new Version("1.0.0", "首个版本", "http://127.0.0.1/download/app-1.0.0.apk"));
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
}
