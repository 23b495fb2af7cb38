package com.obnotro.bean3;

import java.util.ArrayList;

/**
 * 网络请求的返回的集合类型的bean
 */
public class ArrayHttpData<T extends BaseBean> extends ArrayList<T> implements BaseBean {

}
