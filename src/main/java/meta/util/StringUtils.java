/*
 * Substring search over a list: returns true at the first candidate containing key, false for an
 * empty list.
 */
package meta.util;

import java.util.List;

public class StringUtils {

	// true if any candidate contains key
	public static boolean find(List<String> candidates, String key) {
		boolean found = false;
		
		for (String candidate : candidates) {
			if (candidate.indexOf(key) > -1) {
				found = true;
				break;
			}
		}
		
		return found;
	}
}
