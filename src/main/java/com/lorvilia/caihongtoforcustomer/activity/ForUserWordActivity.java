/*
 * Shows the membership-terms screen: it inflates activity_for_user_word, sets the shared title
 * bar's middle text to 会员条款 and makes the back view finish the activity, with no data loaded.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;

/**
 * 会员条款
 */
public class ForUserWordActivity extends BaseActivity{
    TextView userText;
    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
    }

    @Override
    protected void initData() {

    }

    private void initTitleBar(){
        View back = findViewById(R.id.title_bar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Finishing returns to whichever screen started this one, such as the registration
                // page's terms link.
                finish();
            }
        });
        TextView middleTV = (TextView) findViewById(R.id.middle_bar_text);
        middleTV.setText("会员条款");
    }
    @Override
    public int setActivityLayout() {
        return R.layout.activity_for_user_word;
    }
}
