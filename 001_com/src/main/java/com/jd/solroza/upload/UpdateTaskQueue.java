/*
 * Holds one shared instance, created on the first getInstance call and returned on every later
 * call.
 */
package com.jd.solroza.upload;

import android.util.Log;

public class UpdateTaskQueue implements Cloneable
{	
	private static UpdateTaskQueue taskQueue;
    
	public static UpdateTaskQueue getInstance()
	{
		// Logs every call, including the calls that return the existing instance.
		Log.i("[UpdateTaskQueue]","[getInstance]");

		if(taskQueue == null)	
		{
			taskQueue = new UpdateTaskQueue();
		}	
		return taskQueue;
	}
	
}
