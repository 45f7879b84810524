package com.dallelix.insurance.widget;

/**
 * Input and display mode of a password field; see each constant.
 */
public enum PasswordType {

    NUMBER, //数字密码
    TEXT, // 不显示但可明文
    TEXTVISIBLE,//可见明文
    TEXTWEB //web密码键盘
}
