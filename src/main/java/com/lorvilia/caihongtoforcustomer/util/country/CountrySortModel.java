/*
 * Plain holder for one country: name, dialling code such as "+81", pinyin for search, and a sort
 * letter that the constructor leaves null for callers to set.
 */
package com.lorvilia.caihongtoforcustomer.util.country;

/**
 * 国家/地区：名称、区号、名称的拼音及排序字母
 */
public class CountrySortModel {

    public String countryName;
    public String countryNumber;
    public String sortLetters;
    //名称的拼音，供搜索使用
    String pinyin;

    public CountrySortModel(String countryName, String countryNumber, String pinyin) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.pinyin = pinyin;
    }
}
