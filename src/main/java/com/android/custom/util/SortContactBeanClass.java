package com.android.custom.util;

import com.android.util.MapUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders contact maps. Only the second map's "topped" flag is read, so the order is not symmetric.
 */
public class SortContactBeanClass implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		int ret = 0;
		Map<String, Object> tempData1 = (HashMap<String, Object>) arg0;
		Map<String, Object> tempData2 = (HashMap<String, Object>) arg1;
		String sort1 = MapUtil.getString(tempData1, "sort");
		String sort2 = MapUtil.getString(tempData2, "sort");
		String userName1 = MapUtil.getString(tempData1, "pinyin");
		String userName2 = MapUtil.getString(tempData2, "pinyin");
		String isTop = MapUtil.getString(tempData2, "topped");
		// When arg1 is topped, arg0 always counts as greater, even if both are topped.
		if ("Y".equals(isTop)) {
			ret = 1;
		} else {
			if ("0".equals(sort1) || "0".equals(sort2)) {
				ret = sort1.compareTo(sort2);
				if (ret == 0) {
					ChineseSpelling cs = ChineseSpelling.getInstance();
					// In the "0" case, arg0's converted pinyin is compared against arg1's raw
					// pinyin.
					String react =cs.getHanYuPinYin(userName1);
					ret = react.compareTo(userName2);
				}
			} else {
				ret = sort1.compareTo(sort2);
				if (ret == 0) {
					ret = userName1.compareTo(userName2);
				}
			}
		}

		return ret;
	}

}
