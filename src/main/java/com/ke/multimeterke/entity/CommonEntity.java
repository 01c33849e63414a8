/*
 * Holds one selectable option as a public id, display name and numeric value, set once through the
 * constructor.
 */
package com.ke.multimeterke.entity;

/**
 * 通用选项Entity类
 */

public class CommonEntity {
    // 编号
    public String id;
    // 名称
    public String name;
    // 数值
    public double value;

    public CommonEntity(String id, String name, double value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }
}
