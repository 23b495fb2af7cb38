/*
 * Describes one upgrade entry read from XML with the Simple framework. It holds the lowest
 * available version, the update file, update info, update package and version name.
 */
package com.obnotro.bean;

import com.jd.solroza.services.http.HttpResult;

import org.simpleframework.xml.Element;

public class UpgradeInfo extends HttpResult {
	
	@Element(name = "lowestAvailableVersion")
	private String lowestAvailableVersion;
	
	@Element(name = "updatefile")
	private String updateFile;
	
	@Element(name = "updateinfo")
	private String updateInfo;
	
	@Element(name = "updatePackage")
	private String updatePackage;
	
	@Element(name = "versionName")
	private String versionName;

	public String getLowestAvailableVersion() {
		return lowestAvailableVersion;
	}

	public void setLowestAvailableVersion(String lowestAvailableVersion) {
		this.lowestAvailableVersion = lowestAvailableVersion;
	}

	public String getUpdateFile() {
		return updateFile;
	}

	public void setUpdateFile(String updateFile) {
		this.updateFile = updateFile;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getUpdatePackage() {
		return updatePackage;
	}

	public void setUpdatePackage(String updatePackage) {
		this.updatePackage = updatePackage;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
}
