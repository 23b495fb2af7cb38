package com.obnotro.bean3;

/**
 * 修改描述的返回
 */
public class DescriptionInfo implements BaseBean {
}
