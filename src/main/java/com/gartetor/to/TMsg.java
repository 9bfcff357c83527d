/*
 * Generic serializable envelope holding a result code, an mcode string, an error text and a typed
 * payload. generateErrorResult builds the failure form, with result 0.
 */
package com.gartetor.to;

import android.content.Context;

import com.gartetor.util.BitmapUtils;

import java.io.Serializable;

public class TMsg<T> implements Serializable {

    /**
     * Fixed so that serialized instances keep matching this class layout.
     */
    private static final long serialVersionUID = 1918671084948481006L;
    private int result;
    private String mcode;
    private String errorMsg;
    private T msg;

    public int getResult() {
        return this.result;
    }

    public T getMsg() {
        return this.msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    /**
     * The exception wins: when e is non-null, msg is ignored and the text comes from BitmapUtils.
     * msg is used only when e is null, and the payload and mcode stay null.
     */
    public static <T> TMsg<T> generateErrorResult(Context context, Exception e, String msg) {
        TMsg<T> msgObj = new TMsg<T>();
        msgObj.setResult(0);
        if (e != null) {
            msgObj.setErrorMsg(BitmapUtils.getErrorMessage(context, e));
        } else {
            msgObj.setErrorMsg(msg);
        }
        return msgObj;
    }
}
