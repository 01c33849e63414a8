package com.ke.multimeterke.entity;

/**
 * 微信授权码Entity类
 */

public class WxTokenEntity {
    // 接口调用凭证
    public String access_token;
    // access_token接口调用凭证超时时间 秒为单位
    public int expires_in;
    // 用户刷新access_token
    public String refresh_token;
    // 用户唯一标识 appid+平台唯一
    public String openid;
    // 用户授权的作用域，使用逗号分隔
    public String scope;
    // 相同个体
    public String unionid;
}
