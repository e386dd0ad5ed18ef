// Stand-in for EasyPay (com.xgr.easypay.base.IPayInfo): the order a payment channel is given.
package com.xgr.easypay.base;

public interface IPayInfo {
}
