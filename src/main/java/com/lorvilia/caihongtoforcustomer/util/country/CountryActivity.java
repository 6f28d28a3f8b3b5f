/*
 * Shows the country list sorted by sort letter, narrows it as the user types, and returns the
 * picked country's name and dialling code as the activity result. initView builds the adapter and
 * the listeners. initData copies and sorts the app's country list and fills the view, so it must
 * run after initView, because show writes into adapter. shownList always holds the rows in the
 * adapter's order, so a click position indexes straight into it.
 */
package com.lorvilia.caihongtoforcustomer.util.country;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvilia.caihongtoforcustomer.MyApplication;
import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择国家：按字母排序列出，输入时筛选，点击后返回国家名称和区号
 */
public class CountryActivity extends BaseActivity {
    /**
     * Private sorted copy of the app's country list; sorting this copy leaves the list held by
     * MyApplication in its own order.
     */
    private List<CountrySortModel> allList = new ArrayList<>();
    /**
     * Rows now on screen, in the same order as the adapter; rebuilt on each search.
     */
    private List<CountrySortModel> shownList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        EditText searchET = (EditText) findViewById(R.id.country_search_et);
        ListView countryLV = (ListView) findViewById(R.id.country_lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        countryLV.setAdapter(adapter);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit; trimming means blank or space-only input shows the full list
                // again.
                show(s.toString().trim());
            }
        });
        countryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches shownList because show adds the adapter rows in shownList
                // order.
                CountrySortModel country = shownList.get(position);
                Intent data = new Intent();
                data.putExtra("countryName", country.countryName);
                data.putExtra("countryNumber", country.countryNumber);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        allList.addAll(MyApplication.getAllCountryList());
        // 没有字母的排在最后
        Collections.sort(allList, new Comparator<CountrySortModel>() {
            @Override
            public int compare(CountrySortModel a, CountrySortModel b) {
                // A missing letter becomes '~', which sorts after 'A' to 'Z', so those countries
                // go last; Collections.sort is stable, so countries sharing a letter keep their
                // list order.
                String x = a.sortLetters == null ? "~" : a.sortLetters;
                String y = b.sortLetters == null ? "~" : b.sortLetters;
                return x.compareTo(y);
            }
        });
        show("");
    }

    private void show(String text) {
        shownList.clear();
        shownList.addAll(text.equals("") ? allList : new GetCountryNameSort().search(text, allList));
        adapter.clear();
        for (CountrySortModel country : shownList) {
            adapter.add(country.countryName + "  " + country.countryNumber);
        }
    }

    @Override
    public int setActivityLayout() {
        return R.layout.activity_country;
    }
}
