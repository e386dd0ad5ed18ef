/*
 * A plain holder of four string fields with getters and setters. Every field starts null, and the
 * caller fills and serialises it.
 */
package com.dortera.qiancamera.mvp.model;

/**
 * The envelope SignInterceptor sends: the channel, the two signatures and the encrypted body.
 */
public class AppRequest {
    private String channel;
    private String sign;
    private String check;
    private String data;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    /**
     * Returns the body as the caller set it; this class neither encrypts nor decrypts.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
