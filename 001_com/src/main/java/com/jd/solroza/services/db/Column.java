/*
 * Immutable pair of a column name and its SQL type. SQLiteTable writes the enum constant's name
 * verbatim into CREATE TABLE.
 */
package com.jd.solroza.services.db;

/**
 * 数据表的一列
 */
public class Column {

	public static enum DataType {
		INTEGER, BIGINT, VARCHAR, BLOB
	}

	private String columnName;

	private DataType dataType;

	public Column(String columnName, DataType dataType) {
		this.columnName = columnName;
		this.dataType = dataType;
	}

	public String getColumnName() {
		return columnName;
	}

	public DataType getDataType() {
		return dataType;
	}
}
