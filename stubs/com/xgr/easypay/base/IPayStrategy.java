// Stand-in for EasyPay (com.xgr.easypay.base.IPayStrategy): a payment channel.
package com.xgr.easypay.base;

public interface IPayStrategy<T extends IPayInfo> {
}
