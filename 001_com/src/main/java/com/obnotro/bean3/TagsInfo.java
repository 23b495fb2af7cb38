package com.obnotro.bean3;

/**
 * 修改标签的返回
 */
public class TagsInfo implements BaseBean {
}
