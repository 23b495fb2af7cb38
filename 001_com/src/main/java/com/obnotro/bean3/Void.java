package com.obnotro.bean3;

/**
 * 无实际对象返回
 */
public class Void implements BaseBean {
}
