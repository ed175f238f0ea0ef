package com.zalsatia.framework.core.response;

/**
 * 统一响应体：code、msg、data
 */
public class R {
    private final int code;
    private final String msg;
    private final Object data;

    private R(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static R ok(int code, String msg) {
        return new R(code, msg, null);
    }

    public static R ok(int code, String msg, Object data) {
        return new R(code, msg, data);
    }

    public static R error(int code) {
        return new R(code, null, null);
    }

    public static R error(int code, String msg, Object data) {
        return new R(code, msg, data);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
