package com.minofen.appbasemodule.net;

/**
 * One request parameter or header. The type tells HttpClient how to send the value.
 */
public class RequestParam {

    /** a plain string value */
    public static final int TYPE_TEXT = 0;
    /** a plain string value, sent the same way as TYPE_TEXT */
    public static final int TYPE_STRING = 1;
    /** a JSON array held as a string: sent as the array itself */
    public static final int TYPE_JSON_ARRAY = 2;
    /** raw JSON: sent as the whole request body */
    public static final int TYPE_JSON = 3;
    /** a local file path: sent as a multipart file part */
    public static final int TYPE_FILE = 4;

    private final String name;
    private final String value;
    private final int type;

    public RequestParam(String name, String value) {
        this(name, value, TYPE_TEXT);
    }

    public RequestParam(String name, String value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
