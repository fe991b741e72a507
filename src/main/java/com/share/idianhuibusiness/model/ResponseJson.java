/*
 * Holds the two fields of a request reply; Success is false and Msg null until set.
 */
package com.share.idianhuibusiness.model;

/**
 * FHttpRequest的返回：{"Success": bool, "Msg": text}
 */
public class ResponseJson {
    private boolean Success;
    private String Msg;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
