package com.ke.multimeterke.entity;

import java.io.Serializable;

/**
 * 户号详情Entity类
 *
 */

public class ConsDetailEntity implements Serializable {
    // 统一编码
    public String orgNo;
    // 电表类型
    public String meterType;
    // 金额单位
    public String quantity;
    // 剩余余额
    public String remain;
    // 坐底数
    public String price;
    // 通断阀编号
    public String rtuId;
    // 商品单价
    public String priceDesc;
    // 测量点号
    public String mpId;
    // 户号描述
    public String consDesc;
    // 表计状态描述
    public String nowState;
    // 项目类型描述
    public String itemType;

}
