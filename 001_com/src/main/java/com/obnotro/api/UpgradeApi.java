/*
 * Fetches the version list into UpgradeList; because the path has no leading slash, it resolves
 * beneath the base URL's own path.
 */
package com.obnotro.api;

import com.obnotro.bean.UpgradeList;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface UpgradeApi {
    @GET("down/surclient/AppAndroidAllVersion.xml")
    Observable<UpgradeList> getUpgradeList();
}
