/*
 * Reads a cloud folder listing's JSON into CommonFileInfo entries, one for each element of the
 * "list" array, in order.
 */
package com.mm.android.clouddisk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a cloud folder listing: {"list":[{"Path","IsDir","Length"}]}.
 */
public class CommonFileInfo {
	public String path;
	public boolean isDir;
	public long length;

	/**
	 * An empty or unreadable answer gives an empty list.
	 */
	public static List<CommonFileInfo> praseJson(String json) {
		List<CommonFileInfo> list = new ArrayList<CommonFileInfo>();
		if (json == null || json.length() == 0) {
			return list;
		}
		try {
			JSONArray arr = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				CommonFileInfo info = new CommonFileInfo();
				info.path = item.getString("Path");
				info.isDir = item.getBoolean("IsDir");
				// optLong gives 0 when Length is missing, whereas a missing Path or IsDir throws
				// and ends the loop.
				info.length = item.optLong("Length");
				list.add(info);
			}
		} catch (JSONException e) {
			// Entries read before the failing element stay in the list, so a listing that breaks
			// part way through returns a partial list.
			e.printStackTrace();
		}
		return list;
	}
}
