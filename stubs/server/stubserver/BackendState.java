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



    // --- info jobs (InfoRoutes) ---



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
