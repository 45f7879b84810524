package com.za.monitor;

import com.google.gson.annotations.SerializedName;

// Simple wrapper class to hold the parsed JSON response data for a Visual Configuration result
public class Result<T> {
    /**
     * The payload arrives under the single-letter key "a".
     */
    @SerializedName("a")
    private T data;
    public T getData() {
        return data;
    }
}
