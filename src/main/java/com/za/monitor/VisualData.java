/*
 * Gson data object for the visual-configuration request and its reply. Each field is serialized
 * under the one-letter key in its annotation, wherever the field is declared in the class.
 */
package com.za.monitor;

import com.google.gson.annotations.SerializedName;

public class VisualData {
        /**
         * The reply's code. VisualDataRepository treats "-1" as invalid and any other value as
         * valid.
         */
        @SerializedName("a")
        private String code;

        public VisualData() {
        }

        /**
         * Leaves code, host, remark, value and description null and timestamp at 0. With Gson's
         * default of skipping nulls, this form, which queryVisualData sends, serializes to only
         * keys b, c, f and i plus g as 0.
         */
        public VisualData(String name, String type, String key, String extra) {
                this.name = name;
                this.type = type;
                this.key = key;
                this.extra = extra;
        }

        public String getCode() {
                return code;
        }

        public void setCode(String code) {
                this.code = code;
        }

        public void setName(String name) {
                this.name = name;
        }

        public void setType(String type) {
                this.type = type;
        }

        public void setHost(String host) {
                this.host = host;
        }

        public void setRemark(String remark) {
                this.remark = remark;
        }

        public void setKey(String key) {
                this.key = key;
        }

        public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
        }

        public String getValue() {
                return value;
        }

        public void setValue(String value) {
                this.value = value;
        }

        @SerializedName("b")
        private String name;
        @SerializedName("c")
        private String type;
        @SerializedName("d")
        private String host;
        @SerializedName("e")
        private String remark;
        @SerializedName("f")
        private String key;

        public String getDescription() {
                return description;
        }

        public void setExtra(String extra) {
                this.extra = extra;
        }

        public void setDescription(String description) {
                this.description = description;
        }

        @SerializedName("i")
        private String extra;
        @SerializedName("g")
        private long timestamp;
        @SerializedName("h")
        private String value;
        @SerializedName("j")
        private String description;
    }
