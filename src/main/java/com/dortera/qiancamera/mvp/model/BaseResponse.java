package com.dortera.qiancamera.mvp.model;

/**
 * The server's reply: {status, message, data}. Status 200 is success.
 */
public class BaseResponse<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
