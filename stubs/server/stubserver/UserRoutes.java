/*
 * Part of the backend replacement (see StubServer.java): accounts, login and passwords.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class UserRoutes {

    /** Wrong passwords in a row after which a login must carry the image captcha. */
    static final int CAPTCHA_AFTER_FAILURES = 3;

    private static final SecureRandom RANDOM = new SecureRandom();

    private UserRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;

        // A token for the right job number and password; the image captcha once too many passwords
        // were wrong; 109 for an account that must change its password first.
        stub.route("/user/login", call -> {
            String jobNo = call.param("loginName");
            BackendState.Account account = jobNo == null ? null : state.accounts.get(jobNo);
            if (account == null) {
                return StubServer.Reply.error("10001", "工号或密码错误");
            }
            int failures = state.failedLogins.getOrDefault(jobNo, 0);
            if (failures >= CAPTCHA_AFTER_FAILURES) {
                String given = call.param("imgCode");
                if (given == null || given.isEmpty()) {
                    return StubServer.Reply.error("10007", "请输入图片验证码");
                }
                String issued = state.imageCaptchas.remove(device(call));
                if (issued == null || !issued.equalsIgnoreCase(given)) {
                    return StubServer.Reply.error("10007", "图片验证码错误");
                }
            }
            if (!account.password.equals(call.param("passWord"))) {
                state.failedLogins.put(jobNo, failures + 1);
                if (failures + 1 >= CAPTCHA_AFTER_FAILURES) {
                    return StubServer.Reply.error("10007", "密码错误次数过多，请输入图片验证码");
                }
                return StubServer.Reply.error("10001", "工号或密码错误，还可尝试" + (CAPTCHA_AFTER_FAILURES - failures - 1) + "次");
            }
            state.failedLogins.remove(jobNo);
            if (state.mustChangePassword.contains(jobNo)) {
                state.pendingPasswordChanges.put(device(call), jobNo);
                return StubServer.Reply.error("109", "首次登录请修改密码");
            }
            return StubServer.Reply.ok(newSession(state, jobNo));
        });

        // A fresh image captcha for this device, as base64 PNG; the next login checks it.
        stub.route("/user/getImageCaptcha", call -> {
            String code = digits(4);
            state.imageCaptchas.put(device(call), code);
            return StubServer.Reply.ok(Base64.getEncoder().encodeToString(captchaPng(code)));
        });

        // The login channels a phone number can log in through (empty when it has a single agent).
        stub.route("/user/channelsByMobile", call -> {
            List<Map<String, Object>> channels = new ArrayList<>();
            List<BackendState.LoginChannel> known = state.channelsByPhone.get(call.param("mobile"));
            if (known != null) {
                for (BackendState.LoginChannel c : known) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("channelCode", c.channelCode);
                    item.put("channelName", c.channelName);
                    channels.add(item);
                }
            }
            return StubServer.Reply.ok(channels);
        });

        // An SMS login code for a phone number some agent holds.
        stub.route("/user/getCaptcha", call -> {
            String phone = call.param("phoneNo");
            if (!validMobile(phone)) {
                return StubServer.Reply.error("10002", "手机号格式不正确");
            }
            if (accountsByPhone(state, phone).isEmpty()) {
                return StubServer.Reply.error("10003", "该手机号未注册");
            }
            state.smsCodes.put(phone, digits(6));
            return StubServer.Reply.ok("", "验证码已发送");
        });

        // A token for the phone's agent (in the chosen channel when the phone has several) when
        // the SMS code is the one sent to it.
        stub.route("/user/loginByMobile", call -> {
            String phone = call.param("mobile");
            String sent = phone == null ? null : state.smsCodes.get(phone);
            if (sent == null || !sent.equals(call.param("verifyCode"))) {
                return StubServer.Reply.error("10004", "短信验证码错误");
            }
            String jobNo = null;
            List<BackendState.LoginChannel> channels = state.channelsByPhone.get(phone);
            if (channels != null && !channels.isEmpty()) {
                for (BackendState.LoginChannel c : channels) {
                    if (c.channelCode.equals(call.param("channel"))) {
                        jobNo = c.jobNo;
                    }
                }
                if (jobNo == null) {
                    return StubServer.Reply.error("10005", "请选择登录渠道");
                }
            } else {
                List<BackendState.Account> holders = accountsByPhone(state, phone);
                if (holders.isEmpty()) {
                    return StubServer.Reply.error("10003", "该手机号未注册");
                }
                jobNo = holders.get(0).jobNo;
            }
            state.smsCodes.remove(phone);
            Map<String, Object> value = new HashMap<>();
            value.put("agentCode", jobNo);
            value.put("token", newSession(state, jobNo));
            return StubServer.Reply.ok(value);
        });

        // Ends the session of the token; without a token there is none to end.
        stub.route("/user/logout", call -> {
            String token = call.token();
            if (token == null || token.isEmpty()) {
                return StubServer.Reply.ok("");
            }
            if (state.sessions.remove(token) == null) {
                return StubServer.Reply.sessionExpired();
            }
            return StubServer.Reply.ok("");
        });

        // The phone number of a job number, for the password reset.
        stub.route("/user/getMobile", call -> {
            BackendState.Account account = accountOrNull(state, call.param("staffNo"));
            if (account == null) {
                return StubServer.Reply.error("10006", "工号不存在");
            }
            if (account.phone == null || account.phone.isEmpty()) {
                return StubServer.Reply.error("10008", "该工号未绑定手机号");
            }
            return StubServer.Reply.ok(account.phone);
        });

        // A reset SMS code to the phone of the job number.
        stub.route("/user/sendSms", call -> {
            BackendState.Account account = accountOrNull(state, call.param("staffNo"));
            if (account == null) {
                return StubServer.Reply.error("10006", "工号不存在");
            }
            if (!account.phone.equals(call.param("phoneNo"))) {
                return StubServer.Reply.error("10009", "手机号与工号不匹配");
            }
            state.smsCodes.put(account.phone, digits(6));
            return StubServer.Reply.ok("", "验证码已发送");
        });

        // The new password, when the SMS code is the one sent to the job number's phone.
        stub.route("/user/resetPwd", call -> {
            BackendState.Account account = accountOrNull(state, call.param("staffNo"));
            if (account == null) {
                return StubServer.Reply.error("10006", "工号不存在");
            }
            if (!account.phone.equals(call.param("phoneNo"))) {
                return StubServer.Reply.error("10009", "手机号与工号不匹配");
            }
            String sent = state.smsCodes.get(account.phone);
            if (sent == null || !sent.equals(call.param("captcha"))) {
                return StubServer.Reply.error("10004", "短信验证码错误");
            }
            String password = call.param("passWord");
            if (!validPassword(password)) {
                return StubServer.Reply.error("10010", "密码须为6至12位数字");
            }
            state.smsCodes.remove(account.phone);
            account.password = password;
            state.failedLogins.remove(account.jobNo);
            return StubServer.Reply.ok("", "密码重置成功");
        });

        // A new password for the token's agent, or after a 109 for the agent this device logged in
        // as; the old one must match unless the agent logged in by SMS.
        stub.route("/user/modifyPwd", call -> {
            BackendState.Account account = state.accountOf(call.token());
            boolean pending = false;
            if (account == null && (call.token() == null || call.token().isEmpty())) {
                account = accountOrNull(state, state.pendingPasswordChanges.get(device(call)));
                pending = account != null;
            }
            if (account == null) {
                return StubServer.Reply.sessionExpired();
            }
            boolean byMobile = "true".equals(call.param("loginByMobile"));
            if (!byMobile && !account.password.equals(call.param("oldPwd"))) {
                return StubServer.Reply.error("10011", "原密码错误");
            }
            String password = call.param("newPwd");
            if (!validPassword(password)) {
                return StubServer.Reply.error("10010", "密码须为6至12位数字");
            }
            if (password.equals(account.password)) {
                return StubServer.Reply.error("10012", "新旧密码不能一致");
            }
            account.password = password;
            state.mustChangePassword.remove(account.jobNo);
            if (pending) {
                state.pendingPasswordChanges.remove(device(call));
            }
            return StubServer.Reply.ok("", "密码修改成功");
        });

        // The permission codes of the logged-in agent.
        stub.route("/role/getPowerByCode", call -> {
            BackendState.Account account = call.account();
            List<Map<String, Object>> powers = new ArrayList<>();
            for (String code : account.powerCodes) {
                Map<String, Object> power = new HashMap<>();
                power.put("powerCode", code);
                power.put("child", new ArrayList<>());
                powers.add(power);
            }
            Map<String, Object> value = new HashMap<>();
            value.put("menuPower", powers);
            return StubServer.Reply.ok(value);
        });
    }

    private static String newSession(BackendState state, String jobNo) {
        String token = java.util.UUID.randomUUID().toString();
        state.sessions.put(token, jobNo);
        return token;
    }

    private static BackendState.Account accountOrNull(BackendState state, String jobNo) {
        return jobNo == null ? null : state.accounts.get(jobNo);
    }

    private static List<BackendState.Account> accountsByPhone(BackendState state, String phone) {
        List<BackendState.Account> holders = new ArrayList<>();
        for (BackendState.Account a : state.accounts.values()) {
            if (a.phone != null && a.phone.equals(phone)) {
                holders.add(a);
            }
        }
        return holders;
    }

    /** The device a request comes from (its deviceId header; "" when the device has none). */
    private static String device(StubServer.Call call) {
        String id = call.headers.get("deviceid");
        return id == null ? "" : id;
    }

    static boolean validMobile(String phone) {
        return phone != null && phone.matches("1[34578]\\d{9}");
    }

    /** The app's rule for new passwords: 6 to 12 digits. */
    static boolean validPassword(String password) {
        return password != null && password.matches("\\d{6,12}");
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** 3x5 dot patterns of the digits 0-9, one row per 3 bits. */
    private static final int[][] FONT = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** The code drawn as dark digits on a light ground, as an RGB PNG. */
    static byte[] captchaPng(String code) {
        int scale = 4;
        int width = (code.length() * 4 + 1) * scale;
        int height = 7 * scale;
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                int cx = x / scale - 1;
                int cy = y / scale - 1;
                boolean ink = false;
                if (cx >= 0 && cy >= 0 && cy < 5 && cx % 4 < 3 && cx / 4 < code.length()) {
                    int[] glyph = FONT[code.charAt(cx / 4) - '0'];
                    ink = (glyph[cy] >> (2 - cx % 4) & 1) == 1;
                }
                raw[i++] = (byte) (ink ? 0x20 : 0xE8);
                raw[i++] = (byte) (ink ? 0x40 : 0xF0);
                raw[i++] = (byte) (ink ? 0x90 : 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
