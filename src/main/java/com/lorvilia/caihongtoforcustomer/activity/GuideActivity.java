/*
 * Runs a first-launch walkthrough of three full-screen images in a ViewPager, then hands off to
 * ThirdLoginActivity. initView collects the three dot indicators and wires the start button. It
 * then calls initViewPager, which builds one ImageView per drawable for GuidePagerAdapter and
 * registers the activity as the page listener. onPageSelected takes imageIdArray's length as the
 * page count and uses it to index the dot list, so the drawable array and the dot list must stay
 * the same size.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.adapter.GuidePagerAdapter;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * A three-page guide. Dots follow the selected page, and the start button appears only on the
 * last page.
 */
public class GuideActivity extends BaseActivity implements  ViewPager.OnPageChangeListener  {
    private ViewPager vp;
    private List<View> viewList;

    private int[] imageIdArray; //图片资源的数组

    /**
     * Filled in page order in initView, so index i is the dot for page i.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>(); //装点点的ImageView数组

    private Button ib_start; //开始按钮
    @Override
    protected void initView(Bundle savedInstanceState) {
        //设置第一个启动时的点
       ImageView iv_point1 = (ImageView) findViewById(R.id.splash_point_a);
       // Marks the first dot as current by hand, since the first page is shown without any
       // selection change; dot_empty is the current-page drawable that onPageSelected also uses.
       iv_point1.setImageResource(R.drawable.dot_empty);
       imageViews.add(iv_point1);

        //设置第二个
        ImageView iv_point2 = (ImageView) findViewById(R.id.splash_point_b);
        imageViews.add(iv_point2);

        //三个
        ImageView iv_point3 = (ImageView) findViewById(R.id.splash_point_c);
        imageViews.add(iv_point3);

        ib_start = (Button) findViewById(R.id.guide_ib_start);

        ib_start.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent=new Intent(GuideActivity.this, ThirdLoginActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so pressing back on the login
                // screen does not reopen it.
                finish();
            }
        });

        initViewPager();

    }

    @Override
    protected void initData() {
    }
    private void initViewPager(){
        vp  = (ViewPager) findViewById(R.id.guide_vp);
        //每页显示的图片
        imageIdArray = new int[]{R.mipmap.start01, R.mipmap.start02, R.mipmap.start03};
        viewList = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //初始化引导页视图列表
        for (int i = 0; i < imageIdArray.length; i++) {
            // Set as background rather than image source, so each drawable is stretched to fill
            // the MATCH_PARENT view.
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setBackgroundResource(imageIdArray[i]);
            viewList.add(iv);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter(viewList);
        //设置适配器
        vp.setAdapter(adapter);
        //绑定回调
        vp.setOnPageChangeListener(this);
    }
    @Override
    public int setActivityLayout() {
        return R.layout.activity_guide;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Example: selecting page 2 grays dots 0 to 2, re-marks dot 2 and shows the start button;
        // swiping back to page 1 hides the button again.
        for(int j=0;j<imageIdArray.length;j++){
            imageViews.get(j).setImageResource(R.drawable.dot_gray);//重置所有的点
        }
        //标记当前页的点
        imageViews.get(i).setImageResource(R.drawable.dot_empty);

        //界面移动到最后一个界面时，显示开始按钮
        if(i==imageIdArray.length-1){
            ib_start.setVisibility(View.VISIBLE);
        }else{
            ib_start.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
