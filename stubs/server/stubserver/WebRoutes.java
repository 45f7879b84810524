/*
 * Part of the backend replacement (see StubServer.java): the services the in-app web view's jobs
 * reach besides the app's API. The OCR of bank and ID cards is a cloud service: a plain stand-in
 * that answers, in the service's own body (no envelope), with the card BackendState holds for the
 * uploaded picture and refuses a picture it does not know. The page-tracking endpoint keeps the
 * batches it is sent.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebRoutes {

    private static final Pattern UPFILE = Pattern.compile("name=\"upfile\"; filename=\"([^\"]*)\"");

    private WebRoutes() {
    }

    static void register(StubServer stub) {
        BackendState state = stub.state;
        stub.route("/data/ocr/bankCard.json", call -> ocr(state, call));
        stub.route("/data/ocr/idCard.json", call -> ocr(state, call));

        // EventManager's batches (manager/uploadEvent under the tracking address the app is set to)
        stub.route("/manager/uploadEvent", call -> {
            if (call.body == null || !call.body.isJsonObject() || !call.body.getAsJsonObject().has("events")) {
                return StubServer.Reply.error("101", "没有事件");
            }
            state.trackingBatches.add(call.body.getAsJsonObject());
            return StubServer.Reply.ok("");
        });
    }

    /** The card read from the multipart part "upfile", by its file name; rsp_code 0000 with its fields, else a refusal. */
    private static StubServer.Reply ocr(BackendState state, StubServer.Call call) {
        Matcher m = UPFILE.matcher(new String(call.raw, StandardCharsets.ISO_8859_1));
        Map<String, Object> card = m.find() ? state.ocrCards.get(new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)) : null;
        Map<String, Object> answer = new HashMap<>();
        if (card == null) {
            answer.put("rsp_code", "0002");
            answer.put("rsp_msg", "未识别到证件");
        } else {
            answer.putAll(card);
            answer.put("rsp_code", "0000");
            answer.put("rsp_msg", "识别成功");
        }
        return StubServer.Reply.bare(answer);
    }
}
