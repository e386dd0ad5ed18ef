// Stand-in for EasyPay (com.xgr.easypay.EasyPay): there is no payment service here, so every
// payment is answered unpaid through the failure callback. Only a test can make the next payment
// succeed, by setting nextResultPaid; no app code sets it.
package com.xgr.easypay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xgr.easypay.base.IPayInfo;
import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public final class EasyPay {
    /** The failure code of a payment that was not made. */
    public static final int CODE_UNPAID = -1;

    /** Test hook: the next payment succeeds (once). */
    public static volatile boolean nextResultPaid;

    private EasyPay() {
    }

    public static <T extends IPayInfo> void pay(IPayStrategy<T> payWay, Activity activity, T payInfo,
                                                IPayCallback callback) {
        boolean paid = nextResultPaid;
        nextResultPaid = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                callback.success();
            } else {
                callback.failed(CODE_UNPAID, "支付未完成");
            }
        });
    }
}
