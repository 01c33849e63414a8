/*
 * Single callback through which KEPay delivers a payment outcome as a KEResult.
 */
package com.ke.multimeterke.pay;

/**
 * 支付结果回调，可能在子线程中调用
 */
public interface KECallBack {
    void done(KEResult result);
}
