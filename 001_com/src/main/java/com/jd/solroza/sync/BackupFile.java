/*
 * A File for a backup item, built from another File's path.
 */
package com.jd.solroza.sync;

import java.io.File;

/**
 * 自动备份的本地文件
 */
public class BackupFile extends File {

	private static final long serialVersionUID = 1L;

	public BackupFile(File file) {
		super(file.getPath());
	}
}
