package com.obnotro.bean3;

import java.io.Serializable;

/**
 * 自定义标识接口，无实际方法。
 */
public interface BaseBean extends Serializable {
}
