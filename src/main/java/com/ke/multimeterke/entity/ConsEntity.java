package com.ke.multimeterke.entity;

/***
 * 首页户号列表请求Entity类
 *
 */

public class ConsEntity {
    // 用户户号ID
    public String id;
    // 户号
    public String gloResno;
    // 户号名称(姓名)
    public String consDesc;
    // 所属单位
    public String orgDesc;
    // 地址
    public String address;
    // 房屋面积
    public String houseArea;
    // 是否欠费
    public String isInDebt;
    // 所属线路
    public String lineDesc;
    // 弹出框所需要的标志
    public int flag;
}
