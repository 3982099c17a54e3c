/*
 * Comparator over HashMaps with string "sort" and "pinyin" values. If either "sort" is "0", the
 * two sort values are compared in reverse, so the "0" entry goes after one with "1". Otherwise
 * they are compared ascending, and equal sorts fall back to ascending pinyin.
 */
package com.android.custom.util;

import com.android.util.MapUtil;

import java.util.Comparator;
import java.util.HashMap;

public class SortClass implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		int ret = 0;
		HashMap<String, Object> tempData1 = (HashMap<String, Object>) arg0;
		HashMap<String, Object> tempData2 = (HashMap<String, Object>) arg1;
		String sort1 = MapUtil.getString(tempData1, "sort");
		String sort2 = MapUtil.getString(tempData2, "sort");
       
		String userName1 = MapUtil.getString(tempData1, "pinyin");
		String userName2 = MapUtil.getString(tempData2, "pinyin");
		if("0".equals(sort1)||"0".equals(sort2)){
			// The operands are swapped here: with sort1 "0" and sort2 "3", "3".compareTo("0") is
			// positive, so arg0 is placed after arg1.
			ret = sort2.compareTo(sort1);
			 if (ret == 0)
			 {
				 ret = userName1.compareTo(userName2);
			 }
		}else{
			// The comparison is by string, not by number, so "10" comes before "9".
			ret = sort1.compareTo(sort2);
			if (ret == 0)
			{
				ret = userName1.compareTo(userName2);
			}
		}
		return ret;
	}

}
