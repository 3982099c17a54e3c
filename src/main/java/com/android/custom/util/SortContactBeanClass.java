package com.android.custom.util;

import com.android.util.MapUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders contact maps. Topped contacts come first, then contacts are ordered by sort and pinyin.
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
		String isTop1 = MapUtil.getString(tempData1, "topped");
		String isTop2 = MapUtil.getString(tempData2, "topped");
		boolean top1 = "Y".equals(isTop1);
		boolean top2 = "Y".equals(isTop2);
		// A topped contact comes before one that is not topped; otherwise compare normally.
		if (top1 != top2) {
			ret = top1 ? -1 : 1;
		} else {
			if ("0".equals(sort1) || "0".equals(sort2)) {
				ret = sort1.compareTo(sort2);
				if (ret == 0) {
					ChineseSpelling cs = ChineseSpelling.getInstance();
					// In the "0" case both names are converted to pinyin before they are compared.
					ret = cs.getHanYuPinYin(userName1).compareTo(cs.getHanYuPinYin(userName2));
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
