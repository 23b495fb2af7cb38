/*
 * Holds the user's last modify time string from the space update reply; it stays null when the
 * reply lacks it.
 */
package com.jd.solroza.sync.background;

import com.jd.solroza.services.http.HttpResult;

public class UpdateResult extends HttpResult
{

	private String userLastModifyTime;

	public String getUserLastModifyTime()
	{
		return userLastModifyTime;
	}

	public void setUserLastModifyTime(String userLastModifyTime)
	{
		this.userLastModifyTime = userLastModifyTime;
	}

}
