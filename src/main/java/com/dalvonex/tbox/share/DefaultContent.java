/*
 * Holds mutable static share defaults; ShareManager uses logoResId and thumbResId as packaged
 * images and fallback thumbnails, and reads none of the other fields.
 */
package com.dalvonex.tbox.share;

import org.telegram.messenger.R;

/**
 * 分享的默认内容
 */
public class DefaultContent {
    public static String text = "嗨，我在使用 电报圈 聊天。加入我们吧！下载地址：http://chat-app.example/";// 分享内容
    public static int logoResId = R.drawable.ic_launcher;// 分享图片
    public static int thumbResId = R.drawable.ic_launcher;// 分享缩略图
    public static String title = "【电报圈】";// 分享标题
    public static String url = "http://chat-app.example/";  // 跳转链接

    public static String imageUrl = ""; // http图片链接
    public static String musicUrl = "";
    public static String videoUrl = "";

}
