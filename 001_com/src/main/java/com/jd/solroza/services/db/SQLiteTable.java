/*
 * Builds and runs a CREATE TABLE IF NOT EXISTS statement from a table name and the columns
 * collected by chained addColumn calls, in the order they were added.
 */
package com.jd.solroza.services.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * 建表：表名与各列，_id为自增主键
 */
public class SQLiteTable {

	private String tableName;

	private ArrayList<Column> columns = new ArrayList<Column>();

	public SQLiteTable(String tableName) {
		this.tableName = tableName;
	}

	public SQLiteTable addColumn(String columnName, Column.DataType dataType) {
		columns.add(new Column(columnName, dataType));
		return this;
	}

	public void create(SQLiteDatabase db) {
		// IF NOT EXISTS makes create do nothing on an existing table, so columns added later never
		// reach that table.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName).append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Column column : columns) {
			// Names are appended unquoted. For example, table files with a column path of type
			// VARCHAR gives files (_id INTEGER PRIMARY KEY AUTOINCREMENT, path VARCHAR).
			sql.append(", ").append(column.getColumnName()).append(" ").append(column.getDataType().name());
		}
		sql.append(")");
		db.execSQL(sql.toString());
	}
}
