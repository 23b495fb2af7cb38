/*
 * Takes no arguments and fills both SolrozaOpenAPIException constructor arguments from the
 * local_source_not_exist resources, turning the integer resource into a String by concatenation.
 */
package com.obnotro.exception;

import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.download.ResourceIds;
import com.obnotro.utils.FormatUtils;

/**
 * 
 * 本地文件不存在异常
 * 
 */
@SuppressWarnings("serial")
public class LocalFileNotExistException extends SolrozaOpenAPIException {

	public LocalFileNotExistException() {
		super("" + FormatUtils.getIntRes(ResourceIds.IntegerIds.local_source_not_exist),
				FormatUtils.getStringRes(ResourceIds.StringIds.local_source_not_exist));
	}
}
