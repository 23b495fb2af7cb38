package com.obnotro.bean3;

/**
 * 上传头像的返回
 */
public class PicInfo implements BaseBean {
}
