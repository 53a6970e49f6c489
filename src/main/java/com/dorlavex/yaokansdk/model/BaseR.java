package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
/**
 * The cloud's reply envelope: an error code (0 on success), a message and the data.
 */
public class BaseR<T> {
    /**
     * errorCode 0 means success. Otherwise data may be null, so check the code before reading
     * data.
     */
    @Expose
    private int errorCode;
    @Expose
    private String message;
    @Expose
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
