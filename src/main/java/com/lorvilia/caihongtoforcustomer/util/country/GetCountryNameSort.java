/*
 * Gives a country its A–Z sort letter and filters a country list by dialling code, name or pinyin
 * prefix, keeping the input list's order.
 */
package com.lorvilia.caihongtoforcustomer.util.country;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表的排序字母与搜索
 */
public class GetCountryNameSort {

    /**
     * 排序字母：首字符的大写，A-Z 以外返回 null
     */
    public String getSortLetterBySortKey(String sortKey) {
        if (sortKey == null || sortKey.length() == 0) {
            return null;
        }
        // Only the first character counts: "zhongguo" gives "Z" and "a1" gives "A", while "1a" or
        // a Chinese first character gives null.
        String letter = sortKey.substring(0, 1).toUpperCase();
        if (letter.matches("[A-Z]")) {
            return letter;
        }
        return null;
    }

    /**
     * 搜索国家：输入区号（"+86"或"86"）时按区号开头匹配，否则按名称包含或拼音开头匹配
     */
    public List<CountrySortModel> search(String str, List<CountrySortModel> list) {
        List<CountrySortModel> filterList = new ArrayList<CountrySortModel>();
        String key = str.trim();
        // A run of digits with an optional leading '+' counts as a code; '+' alone has no digit,
        // so it falls to the name branch.
        if (key.matches("\\+?[0-9]+")) {
            String digits = key.startsWith("+") ? key.substring(1) : key;
            for (CountrySortModel country : list) {
                String number = country.countryNumber.startsWith("+")
                        ? country.countryNumber.substring(1) : country.countryNumber;
                // Both sides drop their '+', so "86" and "+86" act alike, and "+8" matches every
                // code starting with 8, such as "+86" and "+852".
                if (number.startsWith(digits)) {
                    filterList.add(country);
                }
            }
        } else {
            String lower = key.toLowerCase();
            for (CountrySortModel country : list) {
                // Names match anywhere and case-sensitively; pinyin matches only as a case-free
                // prefix, so "RiB" finds "riben".
                if (country.countryName.contains(key)
                        || (country.pinyin != null && country.pinyin.toLowerCase().startsWith(lower))) {
                    filterList.add(country);
                }
            }
        }
        return filterList;
    }
}
