/*
 * Mutable holder for a server reply: an int status, an int info, a message and an untyped payload.
 * Nothing here parses JSON, so data holds whatever object the caller sets. msg starts empty, the
 * ints start at 0 and data starts null.
 */
package com.obvanix.utils.network;

/**
 * 服务器返回的数据结构: status, info, msg, data
 */
public class HttpMoudleBase {

    private int status;
    private int info;
    private String msg = "";
    private Object data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
