package com.ke.multimeterke.entity;

/**
 * 消息Entity
 *
 */

public class MessageListEntity {
    // 日期
    public String createYmd;
    // 时间
    public String createHms;
    // 消息内容描述
    public String content;
}
