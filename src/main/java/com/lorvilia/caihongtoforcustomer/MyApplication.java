/*
 * Sets up process-wide state when the app starts. onCreate stores the application context in a
 * static field for getContext, builds a static list of country entries from a string resource, and
 * then sets up image loading, push, analytics, the location client and a network listener in that
 * order. getAllCountryList returns that same list object, so screens such as the password recovery
 * form read the entries built here. Those screens depend on onCreate having finished first.
 */
package com.lorvilia.caihongtoforcustomer;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.lorvilia.caihongtoforcustomer.util.ImageUtil;
import com.lorvilia.caihongtoforcustomer.util.NetworkUtils;
import com.lorvilia.caihongtoforcustomer.util.country.CharacterParserUtil;
import com.lorvilia.caihongtoforcustomer.util.country.CountrySortModel;
import com.lorvilia.caihongtoforcustomer.util.country.GetCountryNameSort;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MyApplication extends MultiDexApplication {
    public AMapLocationListener mLocationListener;
    static Context context;
    public static Context getContext() {
        return context;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Filled by initCountryList and handed out as the same list object by getAllCountryList, so
     * any caller sees, and could change, the shared contents.
     */
    static List<CountrySortModel> mAllCountryList=new ArrayList<>();

    public AMapLocationClient mLocationClient = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before every init call so that code using the static context, such as the tag call
        // in initJPush, gets a non-null value.
        context = getApplicationContext();

        //初始化
        initCountryList();

        //初始化图片工具类
        ImageUtil.initConfigdefult(getApplicationContext());

        //初始化极光推送
        initJPush();

        //初始化友盟统计,统计页面访问和点击,以及发生错误
        initUmeng();

        //初始化高德的定位器
        initGaoDe();

        //启动网络监听服务
        NetworkUtils.startNetService(this);

    }

    private void initGaoDe() {
        mLocationListener = new AMapLocationListener()
        {
            @Override
            public void onLocationChanged(AMapLocation location)
            {

            }
        };
        // The client and listener are kept in public fields so other code can reach this one
        // client. The listener ignores every update it receives.
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
    }

    /**
     * 初始化
     */
    private void initCountryList() {

        CharacterParserUtil characterParser=new CharacterParserUtil();
        GetCountryNameSort countryChangeUtil = new GetCountryNameSort();

        String[] countryList = this.getResources().getStringArray(R.array.country_code_list_ch);

        for(String country:countryList){

            // Each resource entry must contain an asterisk, which the regex has to escape. The
            // part before it becomes the country name and the part after it the dialling code, so
            // an entry "name*code" yields those two parts.
            String[] tempList=country.split("\\*");
            String countryName=tempList[0];
            String countryNumber=tempList[1];

            // The name's pinyin is stored on the model and also used to derive its index letter.
            String pinyin = characterParser.getSelling(countryName);
            CountrySortModel sortModel = new CountrySortModel(countryName,countryNumber,pinyin);

            String sortString = countryChangeUtil.getSortLetterBySortKey(pinyin);
            // When no letter can be derived from the pinyin, the raw country name is tried
            // instead.
            if(sortString==null){
                sortString=countryChangeUtil.getSortLetterBySortKey(countryName);
            }
            sortModel.sortLetters = sortString;

            mAllCountryList.add(sortModel);
        }
    }

    public static List<CountrySortModel> getAllCountryList(){
        return mAllCountryList;
    }

    public void initJPush() {
        JPushInterface.setDebugMode(true); 	// 设置开启日志
        JPushInterface.init(this);  		// 初始化 JPush
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add("open");
        // Tags the device with the single tag "open" using the static context set at the start of
        // onCreate. The callback only logs the result code and message.
        JPushInterface.setTags(context, tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.d("MMMM",s+"MYAPP标签设置成功否"+i);
            }
        });
    }

    private void initUmeng() {
        // SDK在统计Fragment时，需要关闭Activity自带的页面统计
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        System.exit(0);

    }

}
