/*
 * Checks what app start leaves behind under Robolectric (the country list, image loader, push
 * tags, first log line and started services), and tests sort letters and country search against
 * that list.
 */
package com.lorvilia.caihongtoforcustomer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorvilia.caihongtoforcustomer.util.NetworkWatchService;
import com.lorvilia.caihongtoforcustomer.util.country.CharacterParserUtil;
import com.lorvilia.caihongtoforcustomer.util.country.CountrySortModel;
import com.lorvilia.caihongtoforcustomer.util.country.GetCountryNameSort;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final GetCountryNameSort sort = new GetCountryNameSort();

    /**
     * Searches the app's list after trimming duplicate copies, and returns the matches as name
     * plus code joined by spaces, or "" when nothing matches.
     */
    private String names(String key) {
        TestSupport.trimCountries();
        StringBuilder sb = new StringBuilder();
        for (CountrySortModel c : sort.search(key, MyApplication.getAllCountryList())) {
            sb.append(c.countryName).append(c.countryNumber).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void startRunsWhole() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.trimCountries();
        List<CountrySortModel> all = MyApplication.getAllCountryList();
        // Expects more than 190 entries, each with an A–Z sort letter and a code made of '+' and
        // digits.
        assertTrue(all.size() > 190);
        for (CountrySortModel c : all) {
            assertTrue(c.countryName, c.sortLetters.matches("[A-Z]") && c.countryNumber.matches("\\+\\d+"));
        }
        assertTrue(ImageLoader.getInstance().isInited());
        // Runs the work posted to the main thread during start, so its log line and services are
        // recorded.
        shadowOf(getMainLooper()).idle();
        assertEquals("nullMYAPP标签设置成功否0", ShadowLog.getLogsForTag("MMMM").get(0).msg);
        assertEquals(Collections.singleton("open"), JPushInterface.heldTags(app));
        String started = "";
        // getNextStartedService pops one intent per call and returns null when none remain.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started += i.getComponent().getClassName() + " ";
        }
        assertTrue(started, started.contains(NetworkWatchService.class.getName()));
    }

    @Test
    public void sortLetterFromPinyinElseNull() {
        CharacterParserUtil parser = new CharacterParserUtil();
        assertEquals("zhongguo", parser.getSelling("中国"));
        // Non-Chinese characters pass through getSelling unchanged.
        assertEquals("riben-A1", parser.getSelling("日本-A1"));
        assertEquals("Z", sort.getSortLetterBySortKey("zhongguo"));
        assertEquals("A", sort.getSortLetterBySortKey("a1"));
        assertNull(sort.getSortLetterBySortKey("1a"));
        assertNull(sort.getSortLetterBySortKey("中国"));
        assertNull(sort.getSortLetterBySortKey(""));
    }

    @Test
    public void searchByDiallingCode() {
        assertEquals("中国+86", names("+86"));
        // The code finds the same single country with or without '+'; "+86" does not match "+852",
        // since "852" does not start with "86".
        assertEquals("中国+86", names("86"));
        assertEquals("中国香港+852", names("+852"));
        assertEquals("牙买加+1876", names("+1876"));
        assertTrue(sort.search("+8", MyApplication.getAllCountryList()).size() > 5);
        assertEquals("", names("+999"));
    }

    @Test
    public void searchByNameOrPinyin() {
        assertEquals("日本+81", names("日本"));
        // "RiB" matches by pinyin prefix, whatever its case.
        assertEquals("日本+81", names("RiB"));
        assertEquals("中非共和国+236", names("zhongf"));
        // Name matching is by substring, so every name containing "中国" comes back, in list order.
        assertEquals("中国+86 中国香港+852 中国澳门+853 中国台湾+886", names("中国"));
        assertEquals("", names("xyz"));
    }
}
