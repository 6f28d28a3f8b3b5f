/*
 * Shows the users that the current user has invited, as a paged list with a follow/unfollow button
 * on each row. initData reads the app id and token, requests page 1 and shows a blocking loading
 * dialog. callMyInventor appends each page to responseList, which backs the CommonAdapter, and
 * records the server's total count. onLoadingMore uses that total and the list size to pick the
 * next page, while onDownPullRefresh only redraws the current rows. A follow click flips the row's
 * bean and calls callAttention, and its callback confirms or reverts the flag.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.adapter.CommonAdapter;
import com.lorvilia.caihongtoforcustomer.adapter.ViewHolder;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;
import com.lorvilia.caihongtoforcustomer.listener.OnRefreshListener;
import com.lorvilia.caihongtoforcustomer.model.FocusResponse;
import com.lorvilia.caihongtoforcustomer.model.UserInventorResponse;
import com.lorvilia.caihongtoforcustomer.util.ImageUtil;
import com.lorvilia.caihongtoforcustomer.util.RetrofitUtil;
import com.lorvilia.caihongtoforcustomer.util.TokenUtil;
import com.lorvilia.caihongtoforcustomer.view.CommonDialog;
import com.lorvilia.caihongtoforcustomer.view.RefreshListView;
import com.lorvilia.caihongtoforcustomer.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInventorActivity extends BaseActivity implements OnRefreshListener {
    private RefreshListView userInventorList;
    /**
     * Grows by one page per successful reply and is never cleared, so pages pile up in the order
     * their replies arrive.
     */
    private List<UserInventorResponse.DataBean> responseList = new ArrayList<>();
    private CommonAdapter<UserInventorResponse.DataBean> adapter;
    private String appId;
    private String token;
    /**
     * Set from the latest successful reply; it stays 0 until then, and onLoadingMore then treats
     * the list as complete.
     */
    private int total;//我的邀请数据的总数
    /**
     * Items per page sent to the server, and the divisor onLoadingMore uses to find the next page.
     */
    private static final int pageSize = 10;//每次请求数据的条目数
    /**
     * Created in initLoading; dismissLoading returns early while it is still null.
     */
    private CommonDialog loadingDialog;

    @Override
    protected void initView(Bundle savedInstanceState) {
        userInventorList = (RefreshListView) findViewById(R.id.invitor_list);
        userInventorList.setItemsCanFocus(true);
        userInventorList.setOnRefreshListener(UserInventorActivity.this);
        initTitleBar();
    }

    private void initTitleBar() {
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleBar = (TextView) findViewById(R.id.middle_bar_text);
        titleBar.setText("我邀请的");
    }

    @Override
    protected void initData() {
        appId = TokenUtil.getAppId(UserInventorActivity.this);
        token = TokenUtil.getToken(UserInventorActivity.this);
        // Enqueued before the dialog and adapter exist. Retrofit on Android delivers callbacks on
        // the main thread, which is still busy in initData, so both are set by the time onResponse
        // uses them.
        callMyInventor(1);
        initLoading();
        loadingDialog.show();
        setListAdapter();
    }

    private void setListAdapter() {
        // Built on responseList; callMyInventor adds to that list and then calls
        // notifyDataSetChanged.
        adapter = new CommonAdapter<UserInventorResponse.DataBean>(responseList, UserInventorActivity.this, R.layout.item_invitor) {
            @Override
            public void convert(ViewHolder holder, final UserInventorResponse.DataBean dataBean) {
                RoundImageView userIcon = (RoundImageView) holder.getView(R.id.user_icon);
                ImageUtil.setImgwithOptions(dataBean.getAvatar(), userIcon);
                final String userId = dataBean.getUser_id();
                // A null or empty nickname falls back to showing the user id.
                if (dataBean.getNick_name() == null || dataBean.getNick_name().equals("")) {
                    holder.setText(R.id.user_ni_name, userId);
                } else
                    holder.setText(R.id.user_ni_name, (String) dataBean.getNick_name());//设置用户昵称
                holder.setText(R.id.user_info, dataBean.getAge() + "/" + dataBean.getWeight() + "/" + dataBean.getHeight());//设置用户的详细信息
                holder.setText(R.id.user_location, dataBean.getCountry() + "/" + dataBean.getProvince() + "/" + dataBean.getCity());//设置用户的位置信息
                final ImageButton attentionIV = (ImageButton) holder.getView(R.id.user_attention_ib);//关注按钮
                final TextView attentionTV = (TextView) holder.getView(R.id.user_attention_text);//关注的文本
                // The one-element array lets the anonymous listener read the focus value captured
                // when convert ran. Any value other than 0 or 1 leaves the bean alone and only
                // shows a toast with that value.
                final int[] isAttention = {dataBean.getFocus()};//设置是否关注状态
                setAttentionShow(attentionIV, attentionTV, isAttention[0]);
                attentionIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAttention[0] == 1) {
                            // The bean is switched before the request goes out and back if it fails.
                            // The button only redraws when the success callback calls
                            // notifyDataSetChanged.
                            dataBean.setFocus(0);
                            callAttention(userId, "cancel", dataBean, attentionIV, attentionTV);
                        } else if (isAttention[0] == 0) {
                            dataBean.setFocus(1);
                            callAttention(userId, "def", dataBean, attentionIV, attentionTV);
                        } else {
                            Toast.makeText(UserInventorActivity.this, "被点击了" + isAttention[0], Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        userInventorList.setAdapter(adapter);//设置listview的数据源
    }

    /**
     * Only 0 and 1 change the button; any other value leaves the image and text as they were.
     */
    private void setAttentionShow(ImageButton attentionIV, TextView attentionTV, int isAttention) {
        if (isAttention == 1) {//已经关注
            attentionIV.setBackgroundResource(R.drawable.unattention);
            attentionTV.setText("取消关注");
        } else if (isAttention == 0) {//未关注
            attentionIV.setBackgroundResource(R.drawable.attention);
            attentionTV.setText("添加关注");
        }

    }

    /**
     * 调用我的邀请的数据
     *
     * @param page 页数
     */
    public void callMyInventor(int page) {
        // Asks for one page of pageSize items, with page numbers starting at 1.
        Call<UserInventorResponse> call = RetrofitUtil.initRetrofit().getMyInventor(appId, token, page, pageSize);
        call.enqueue(new Callback<UserInventorResponse>() {
            @Override
            public void onResponse(Call<UserInventorResponse> call, Response<UserInventorResponse> response) {
                if (response.body() != null) {
                    if (response.body().getStatus() == 1) {
                        // Integer.parseInt throws NumberFormatException if the total is not a
                        // decimal integer, and that exception is not caught in this callback.
                        total = Integer.parseInt(response.body().getTotal());//获取总条目数
                        List<UserInventorResponse.DataBean> data = response.body().getData();
                        responseList.addAll(data);
                        adapter.notifyDataSetChanged();
                    } else if (response.body().getStatus() == -1) {
                        Toast.makeText(UserInventorActivity.this, "操作太频繁,请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserInventorActivity.this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UserInventorActivity.this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                }

                // The dialog and footer are closed after every reply, with or without a body, and
                // also in onFailure.
                dismissLoading();//关闭加载对话框
                //关闭footerView
                userInventorList.hideFooterView();
            }

            @Override
            public void onFailure(Call<UserInventorResponse> call, Throwable t) {
                dismissLoading();//关闭加载对话框
                //关闭footerView
                userInventorList.hideFooterView();
                Toast.makeText(UserInventorActivity.this, "网络不给力,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 调用用户关注的接口
     *
     * @param userId   被关注的用户id
     * @param opt      "def"为关注，"cancel"为取消关注
     * @param dataBean 对应的列表数据
     */
    public void callAttention(String userId, final String opt, final UserInventorResponse.DataBean dataBean, final ImageButton attentionIV, final TextView attentionTV) {
        // On a failed status or a network failure the callback sets the bean back to the opposite
        // of opt; a reply with no body changes nothing.
        RetrofitUtil.initRetrofit().setAttention(appId, token, userId, opt)
                .enqueue(new Callback<FocusResponse>() {
                    @Override
                    public void onResponse(Call<FocusResponse> call, Response<FocusResponse> response) {
                        if (response.body() != null) {
                            if (response.body().getStatus() == 1) {
                                // On success the bean is set again to the value that matches opt,
                                // and notifyDataSetChanged then redraws every row.
                                if (opt == ("def") || opt.equals("def")) {
                                    dataBean.setFocus(1);
                                    Toast.makeText(UserInventorActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                                } else if (opt == "cancel" || opt.equals("cancel")) {
                                    dataBean.setFocus(0);
                                    Toast.makeText(UserInventorActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // A failed def goes back to 0 (not followed) and a failed cancel
                                // back to 1; the adapter is not notified in this branch.
                                dataBean.setFocus(opt.equals("def") ? 0 : 1);
                                Toast.makeText(UserInventorActivity.this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FocusResponse> call, Throwable t) {
                        dataBean.setFocus(opt.equals("def") ? 0 : 1);
                        Toast.makeText(UserInventorActivity.this, "网络不给力,请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 初始化应用的LoadingDialog
     */
    private void initLoading() {
        loadingDialog = new CommonDialog(this, R.layout.dialog_loading);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so Back does not close it; only dismissLoading closes
        // it.
        loadingDialog.setCancelable(false);
    }

    /**
     * 关闭加载的对话框
     */
    private void dismissLoading() {
        // Returns early when the dialog was never created and dismisses it only while it is
        // showing, so repeated calls do nothing.
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDownPullRefresh() {
        // Pull-to-refresh fetches nothing new; it only redraws the current rows and hides the
        // header after 2000 ms.
        adapter.notifyDataSetChanged();
        //刷新listview，延迟隐藏头部局
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread, so this runs on the UI thread where
                // the header can be hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userInventorList.hideHeaderView();
                    }
                });
            }
        }, 2000);
    }

    @Override
    public void onLoadingMore() {
        // Example: with total 35 and 20 items loaded, 20 / 10 is 2 in integer division, 2 + 0.9 is
        // cut back to 2, and page 3 is requested.
        int currentSize = responseList.size();
        // Once the list size reaches total, or while total is still 0, no request is made, the
        // footer is hidden and a no-more-data toast is shown.
        if (currentSize < total) {
            int currentPage = (int) (currentSize / pageSize + 0.9) + 1;
            callMyInventor(currentPage);
        } else {
            userInventorList.hideFooterView();
            Toast.makeText(UserInventorActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int setActivityLayout() {
        return R.layout.activity_invitor;
    }
}
