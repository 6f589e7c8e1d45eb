/*
 * Reads cursor columns "a" to "d" into one MediaRow per row, keeping the cursor's row order.
 */
package com.baidu.androidstore.clean.media.query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaRow {
	public int id;
	public String title;
	public String data;
	public long size;
	public static List<MediaRow> fromCursor(Cursor c){
		// A null or empty cursor gives an immutable empty list, so callers must not add to the
		// result.
		if(c == null ||c.getCount() == 0) return Collections.emptyList();
		int IID = c.getColumnIndexOrThrow("a");
		int ITITLE = c.getColumnIndexOrThrow("b");
		int IDATA = c.getColumnIndexOrThrow("c");
		int ISIZE = c.getColumnIndexOrThrow("d");
		List<MediaRow> result = new ArrayList<MediaRow>(c.getCount());
		while(c.moveToNext()){
			MediaRow row = new MediaRow();
			row.id = c.getInt(IID);
			row.title = c.getString(ITITLE);
			row.data = c.getString(IDATA);
			row.size = c.getLong(ISIZE);
			result.add(row);
		}
		return result;
	}
}
