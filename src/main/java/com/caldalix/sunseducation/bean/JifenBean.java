package com.caldalix.sunseducation.bean;

/**
 * 积分是否足够
 */
public class JifenBean extends BaseBean {
}
