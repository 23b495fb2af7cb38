/*
 * Base for table helpers that send every query, insert, bulk insert, update and delete through the
 * app's ContentResolver, against the URI that a subclass returns from getContentUri. The final
 * methods are thin pass-throughs, so a subclass chooses the table but not how it is reached.
 * Results and exceptions come straight from the resolver, except in applyBatch.
 */
package com.jd.solroza.services.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 通过ContentProvider读写各表，表由子类的getContentUri()指定
 */
public abstract class BaseDataHelper {

	private Context mContext;

	public BaseDataHelper(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Called afresh on every CRUD call rather than cached, so its value decides the table for each
	 * operation.
	 */
	protected abstract Uri getContentUri();

	protected final Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mContext.getContentResolver().query(getContentUri(), projection, selection, selectionArgs, sortOrder);
	}

	protected final Uri insert(ContentValues values) {
		return mContext.getContentResolver().insert(getContentUri(), values);
	}

	protected final int bulkInsert(ContentValues[] values) {
		return mContext.getContentResolver().bulkInsert(getContentUri(), values);
	}

	protected final int update(ContentValues values, String where, String[] whereArgs) {
		return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
	}

	protected final int delete(String selection, String[] selectionArgs) {
		return mContext.getContentResolver().delete(getContentUri(), selection, selectionArgs);
	}

	/**
	 * Any failure in the batch is printed and swallowed. The method returns nothing, so a caller
	 * cannot tell whether the operations were applied.
	 */
	protected final void applyBatch(String authority, ArrayList<ContentProviderOperation> operations) {
		try {
			mContext.getContentResolver().applyBatch(authority, operations);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
