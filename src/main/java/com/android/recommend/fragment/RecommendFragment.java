/*
 * Hosts the news home screen: a TabLayout bound to a ViewPager whose pages are HomePageFragment
 * instances, one for each channel. initData first adds the two fixed channels, recommend and hot,
 * and then calls presenter.getChannelList; the channels it returns arrive in
 * appendChannelFragment. There, tabs already present are dropped and the rest are appended.
 * HomePageAdapter is built from allFragmentTabItemList, or refreshed with it, after each change.
 */
package com.android.recommend.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.custom.util.TitleNavigationColorUtil;
import com.android.recommend.adapter.HomePageAdapter;
import com.android.recommend.base.BaseMVPFragment;
import com.android.recommend.bean.FragmentTabItem;
import com.android.recommend.db.bean.Channel;
import com.android.recommend.mvp.contract.RecommendContract;
import com.android.recommend.mvp.presenter.RecommendPresenter;
import com.jalravel.umsapp.aphone.appid213.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendFragment extends BaseMVPFragment<RecommendPresenter> implements RecommendContract.View, View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HomePageAdapter adapter;
    /**
     * Tab order in the ViewPager follows this list; the shown code only ever appends to it.
     */
    private List<FragmentTabItem> allFragmentTabItemList = new ArrayList<>();
    private RelativeLayout topLayout; //浮于窗口顶部的搜索布局
    private TextView searchView;    //搜索
    private ImageView tabManagerImgView, moreImgView;   //Tab管理
    private boolean isRecommendAdded = false;    //记录推荐Fragment是否被添加

    @Override
    protected RecommendPresenter createPresenter() {
        return new RecommendPresenter(mContext);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View rootView) {
        topLayout = rootView.findViewById(R.id.rl_home_top);
        viewPager = rootView.findViewById(R.id.vp_home_viewpager);
        tabLayout =  rootView.findViewById(R.id.tl_home_tab);
        // Binding the tabs to the ViewPager makes them follow the pager adapter's pages, so they
        // change whenever the adapter data is set.
        tabLayout.setupWithViewPager(viewPager);

        TitleNavigationColorUtil.setTitleBackColor(mContext, topLayout, null);
    }

    @Override
    protected void initData() {
        //频道列表查询参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("isAll", true);//是否查询所有频道（包含已删除）
        Map<String, Object> params = new HashMap<>();
        params.put("isPage", false);//是否分页
        paramsMap.put("params", params);

        //初始化固定频道列表
        initFixChannelList();
        //请求动态的频道列表
        presenter.getChannelList();
    }

    /**
     * 初始化固定频道列表
     */
    private void initFixChannelList() {
        //添加"推荐"，"热点"固定频道
        allFragmentTabItemList.add(new FragmentTabItem(HomePageFragment.RECOMMEND, "推荐", HomePageFragment.newInstance(HomePageFragment.RECOMMEND, "推荐")));
        allFragmentTabItemList.add(new FragmentTabItem("hot", "热点", HomePageFragment.newInstance("hot", "热点")));

        // 添加fragment
        if (adapter == null) {
            // The adapter is created once and afterwards only given the updated list; it uses the
            // child fragment manager, so the pages belong to this fragment.
            adapter = new HomePageAdapter(allFragmentTabItemList, getChildFragmentManager());
            viewPager.setAdapter(adapter);
        } else {
            adapter.setData(allFragmentTabItemList);
        }
    }

    /**
     * 填充数据，为新闻分类页面加载数据
     *
     * @param channelList
     */
    @Override
    public void appendChannelFragment(List<Channel> channelList) {
        if (channelList == null) {
            return;
        }
        //获取频道FragmentTab列表
        List<FragmentTabItem> appendFragmentTabList = getFragmentTabItemList(channelList);
        //去重
        appendFragmentTabList.removeAll(allFragmentTabItemList);
        // removeAll runs before addAll and relies on FragmentTabItem equality, so a channel that
        // matches an existing tab is not added twice and the fixed tabs keep their place at the
        // front.
        allFragmentTabItemList.addAll(appendFragmentTabList);
        if (adapter == null) {
            adapter = new HomePageAdapter(allFragmentTabItemList, getChildFragmentManager());
            viewPager.setAdapter(adapter);
        } else {
            adapter.setData(allFragmentTabItemList);
        }
    }

    /**
     * 填充频道数据，获取频道FragmentTab列表
     *
     * @param channelList
     */
    private List<FragmentTabItem> getFragmentTabItemList(List<Channel> channelList) {
        List<FragmentTabItem> list = new ArrayList<>();
        // A null or empty channel list gives an empty list, so nothing is appended.
        if (channelList == null || channelList.size() == 0) {
            return list;
        }
        for (int i = 0; i < channelList.size(); i++) {
            Channel channel = channelList.get(i);
            String channelName = channel.getChannelName();
            String channelId = channel.getChannelId();
            // Each channel gets a new HomePageFragment built from its id and name, in the order
            // the channels arrive.
            list.add(new FragmentTabItem(channelId, channelName,
                    HomePageFragment.newInstance(channelId, channelName)));
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
