package com.ke.multimeterke.entity;

/**
 * 授权用户Entity类
 */

public class AuthorEntity {
    // 用户ID
    public String userId;
    // 用户昵称
    public String userName;
}
