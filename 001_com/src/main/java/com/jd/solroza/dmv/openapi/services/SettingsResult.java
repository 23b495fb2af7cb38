/*
 * Holds the user's state and byte counts as strings filled in by Gson. persistent writes the
 * formatted used and total space, plus a used percentage, to the app state service.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.jd.solroza.services.AppStateService;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpResult;
import com.jd.util.StringUtil;

/**
 * 用户信息：{"state"("3"为账号已停用),"usedSpace","allSpace"(字节)}
 */
public class SettingsResult extends HttpResult {

	private String state;
	private String usedSpace;
	private String allSpace;

	public String getState() {
		return state;
	}

	/** 空间信息写入本地设置 */
	public void persistent(Context context) {
		// Parsing comes before any write, so a null or non-numeric count throws
		// NumberFormatException and nothing is stored.
		long used = Long.parseLong(usedSpace);
		long all = Long.parseLong(allSpace);
		AppStateService appStateService = ServiceContainer.getInstance().getAppStateService();
		appStateService.setUsedSpace(context, StringUtil.toStringSize(used));
		appStateService.setAllSpace(context, StringUtil.toStringSize(all));
		// Both branches of the ternary become float, so a zero total stores "0.0" rather than
		// dividing by zero; used 512 of all 2048 stores "25.0".
		appStateService.setUsedSpacePercent(context, String.valueOf(all == 0 ? 0 : used * 100f / all));
	}
}
