/*
 * One drawer-list entry: an image resource ID and its text, both set by the constructor.
 */
package com.ke.multimeterke.entity;

/**
 * 主页抽屉布局列表Entity类
 *
 */

public class MainDrawerListEntity {
    public int imageId;
    public String textContent;

    public MainDrawerListEntity(int imageId, String textContent) {
        this.imageId = imageId;
        this.textContent = textContent;
    }
}
