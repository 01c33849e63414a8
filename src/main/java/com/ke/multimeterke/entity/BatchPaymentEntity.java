/*
 * One row of the batch-payment list: a colour and an image resource ID, an item description and
 * the meter balance as text, all set by the constructor.
 */
package com.ke.multimeterke.entity;

/**
 * 批量缴费Entity类
 *
 */

public class BatchPaymentEntity {
    // 颜色ID
    public int colorId;
    // 项目图标ID
    public int imageId;
    // 项目类型描述
    public String itemDescribe;
    // 电表余额
    public String remain;

    public BatchPaymentEntity(int colorId, int imageId, String itemDescribe, String remain) {
        this.colorId = colorId;
        this.imageId = imageId;
        this.itemDescribe = itemDescribe;
        this.remain = remain;
    }
}
