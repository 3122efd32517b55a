/*
 * Gson fills success and msg; a body without success reads as false.
 */
package com.caldalix.sunseducation.bean;

/**
 * 接口返回公共字段
 */
public class BaseBean {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
