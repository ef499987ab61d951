package com.ht.adsdk.core.api;

/**
 * The API's reply envelope: code 0 means success, data holds the payload (a JSON object or array
 * arrives as its JSON text).
 */
public class HTApiResult {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
