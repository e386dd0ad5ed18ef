// Stand-in for EasyPay (com.xgr.easypay.callback.IPayCallback): hears how a payment ends.
package com.xgr.easypay.callback;

public interface IPayCallback {
    void success();

    void failed(int code, String message);

    void cancel();
}
