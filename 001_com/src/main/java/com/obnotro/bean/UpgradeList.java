/*
 * Root of the upgrade XML, holding a count and the UpgradeInfo entries parsed from its version
 * elements.
 */
package com.obnotro.bean;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "config", strict = false)
public class UpgradeList {
	
	@Element(name = "count")
	private int count;
	
	/**
	 * With inline=true, each version element sits directly under config with no wrapping list
	 * element. The count field is read on its own and is not taken from this list's size.
	 */
	@ElementList(inline = true, entry = "version", required = true)
	private ArrayList<UpgradeInfo> versions;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<UpgradeInfo> getVersions() {
		return versions;
	}

	public void setVersions(ArrayList<UpgradeInfo> versions) {
		this.versions = versions;
	}
}
