/*
 * Holds the lowercase country codes used to decide locally whether the consent dialog must be
 * shown when the check request fails. The static block fills the set once, when the class loads.
 */
package app.model;

import java.util.HashSet;
import java.util.Set;

public class EuCountries {

	// 服务器请求失败时用于本地判定的国家地区编码（小写）
	public static final Set<String> euCountryCodes = new HashSet<String>();

	static {
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("ee");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
		euCountryCodes.add("");
	}
}
