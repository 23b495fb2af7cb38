/*
 * Alternative upgrade check that fetches an XML version list from the same host and port and makes
 * the decision on the client. The parser picks the version entry with the highest versionName and
 * compares it with the versionName given to the constructor. It then fills a CheckUpgradeResult:
 * no upgrade by default, otherwise an optional or a forced upgrade depending on
 * lowestAvailableVersion.
 */
package com.jd.solroza.upgrade.check;

import android.content.Context;

import com.jd.solroza.AppConfig;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读取服务器上的版本列表 down/surclient/AppAndroidAllVersion.xml：
 * &lt;config&gt;&lt;version&gt;&lt;versionName/&gt;&lt;lowestAvailableVersion/&gt;&lt;updatefile/&gt;&lt;/version&gt;...&lt;/config&gt;，
 * 与当前版本比较得出是否升级
 */
public class CheckUpgradeXmlRequest extends HttpRequest {

	private static String REQUEST_URL = "down/surclient/AppAndroidAllVersion.xml";

	private Context context;

	private String versionName;

	public CheckUpgradeXmlRequest(String versionName, Context context) {
		this.versionName = versionName;
		this.context = context;
	}

	@Override
	public String getRequestURL() {
		String url = ServiceContainer.getInstance().getAppStateService().getHttp_business(context);
		String port = ServiceContainer.getInstance().getAppStateService().getHttp_port(context);
		StringBuilder builder;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			builder = new StringBuilder();
		} else {
			builder = new StringBuilder(AppConfig.HTTP_SCHEME);
		}
		// The same scheme, host and port rule as CheckUpgradeRequest, with the XML path appended.
		builder.append(url).append(":").append(port).append("/").append(REQUEST_URL);
		return builder.toString();
	}

	@Override
	protected void initParser() {
		parser = new CheckUpgradeXmlParser();
	}

	/** 按数字逐段比较版本名，如 2.10.1 &gt; 2.9 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Non-digit characters become 0 before parsing, so segment 1b reads as 10. Missing
			// segments count as 0, which makes 2.0 equal to 2.
			int m = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int n = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	private static String text(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		// Takes the first matching descendant's trimmed text, or null when the tag is absent.
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	class CheckUpgradeXmlParser extends HttpResultParser {
		@Override
		public HttpResult parseXMLResult(Document document) {
			NodeList versions = document.getElementsByTagName("version");
			Element latest = null;
			for (int i = 0; i < versions.getLength(); i++) {
				Element version = (Element) versions.item(i);
				// The comparison is strictly greater, so the first of two equal versions is kept.
				// With 2.9 and 2.10.1 listed, 2.10.1 wins because 10 is greater than 9.
				if (latest == null || compareVersion(text(version, "versionName"), text(latest, "versionName")) > 0) {
					latest = version;
				}
			}
			CheckUpgradeResult result = new CheckUpgradeResult();
			result.setCode(CheckUpgradeResult.CODE_NO_UPGRADE);
			// Worked case: running 2.5 against a latest 3.0 with lowestAvailableVersion 2.8 gives
			// 72. With lowest 2.0 it gives 71. Running 3.0 stays at 70, and file stays null.
			if (latest != null && compareVersion(versionName, text(latest, "versionName")) < 0) {
				String lowest = text(latest, "lowestAvailableVersion");
				// If lowestAvailableVersion is absent, the upgrade is always optional.
				result.setCode(lowest != null && compareVersion(versionName, lowest) < 0
						? CheckUpgradeResult.CODE_FORCE_UPGRADE : CheckUpgradeResult.CODE_UPGRADE);
				result.setFile(text(latest, "updatefile"));
			}
			return result;
		}
	}
}
