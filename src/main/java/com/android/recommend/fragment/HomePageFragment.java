/*
 * Shows one news channel as a vertical list with pull-to-refresh and load-more. It asks
 * HomePagePresenter for pages and merges each returned list into dataList, which goes to
 * RecyclerAdapter after every merge. Pinned news is also kept in topNewsList, so a refresh can
 * take the old pinned items out and put the new ones back at the head. The channel id and name
 * come from the arguments that newInstance sets; onCreate reads them and registers for EventBus
 * events, and onDestroy unregisters. An item click opens the detail screen, and a child-view click
 * opens a dislike popup that reports a reason and removes the row.
 */
package com.android.recommend.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.util.DensityUtil;
import com.android.recommend.activity.NewsDetailActivity;
import com.android.recommend.adapter.RecyclerAdapter;
import com.android.recommend.bean.CmtBrowseResult;
import com.android.recommend.bean.NewsResult;
import com.android.recommend.bean.event.HomeCmtBrowseCountEvent;
import com.android.recommend.mvp.contract.HomePageContract;
import com.android.recommend.mvp.presenter.HomePagePresenter;
import com.android.recommend.utils.IntentUtils;
import com.android.recommend.utils.ScreenUtils;
import com.android.recommend.widget.LinearItemDecoration;
import com.android.recommend.widget.TopPopupWindow;
import com.jalravel.umsapp.aphone.appid213.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻首页，包括推荐、常用，以及自定义新闻分类页
 */
public class HomePageFragment extends BaseLazyFragment<HomePagePresenter> implements HomePageContract.View {

    private static final String TAG = "HomePageFragment";
    public static final String RECOMMEND = "recommend";
    /**
     * Request code used when NewsDetailActivity is started for a result.
     */
    public static final int REQUEST_NEWS_DETAIL = 16;

    //请求新闻方向
    public static final int DIRECTION_ORIGIN = 0;    //默认
    /**
     * These values go to presenter.getNews and come back in onRecommendNews and onBusinessNews,
     * which branch on them; in onRecommendNews any value other than -1 or 1 is treated as the
     * original load.
     */
    public static final int DIRECTION_REFRESH = -1;    //下拉刷新最新
    public static final int DIRECTION_LOAD_MORE = 1; //上拉加载更多

    //新闻类型
    public static final int TYPE_TOP = 0;    //置顶
    public static final int TYPE_NORMAL = 1;    //普通

    private RecyclerView recyclerView;      //首页Rv
    private RecyclerAdapter adapter;        //RecyclerView的Adapter
    /**
     * Handed to the adapter through setDataList after each merge; the item click handler reads
     * from it by adapter position.
     */
    private List<NewsResult> dataList = new ArrayList<>();  //Recycler的数据源
    /**
     * Kept apart so that a later refresh can remove exactly these objects from dataList before it
     * inserts the new pinned list.
     */
    private List<NewsResult> topNewsList = new ArrayList<>();  //置顶的新闻数据
    private RefreshLayout mRefreshLayout;   //刷新控件
    /**
     * Starts at 1 and only a non-null load-more result in onBusinessNews raises it; refresh and
     * load-more requests ask for curPage + 1.
     */
    private int curPage = 1;        //分页页码
    private int pageSize = 15;      //每页请求条目
    private String channelId;       //当前fragment的频道id
    private String channelName;
    private NewsResult clickNewsResult;     //点击的新闻对象

    @Override
    protected HomePagePresenter createPresenter() {
        return new HomePagePresenter(mContext);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_home_recycler);
        mRefreshLayout = rootView.findViewById(R.id.srl_refresh_layout);        // 获取RefreshLayout对象
    }

    @Override
    protected void initData() {
        //Refresh刷新控件的配置
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // With this set to false, pulling up for more is not offered while the rows do not fill
        // the view.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        //创建一个线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        //设置布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);

        // Divider between rows with side margins, in the gray_dd color; the units of the numbers
        // are up to LinearItemDecoration's builder.
        LinearItemDecoration itemDecoration = new LinearItemDecoration.Builder(mContext).orientation(RecyclerView.VERTICAL)
                .margin(15, 15).dividerHeight(0.5f).dividerColor(mContext.getResources().
                        getColor(R.color.gray_dd)).build();
        recyclerView.addItemDecoration(itemDecoration);
        //初始化适配器
        adapter = new RecyclerAdapter(mContext);
        // The adapter must exist before setListener runs, because setListener registers its click
        // listeners on it.
        recyclerView.setAdapter(adapter);
        /*设置监听器*/
        setListener();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance; without them channelId and channelName stay null.
        Bundle bundle = getArguments();
        if (null != bundle) {
            channelId = bundle.getString("channelId");
            channelName = bundle.getString("channelName");
        }
        // Registered here and unregistered in onDestroy, so onCommentBrowseCountUpdate receives
        // events for the whole life of the fragment and not just while its view exists.
        EventBus.getDefault().register(this);
    }

    /**
     * 根据频道创建Fragment
     *
     * @param channelId       频道id
     * @param channelName     频道名称
     * @return
     */
    public static HomePageFragment newInstance(String channelId, String channelName) {
        // The channel id and name travel in the argument Bundle, so onCreate can read them back
        // even when the system recreates the fragment.
        HomePageFragment fragment = new HomePageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelId", channelId);
        bundle.putString("channelName", channelName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadData() {
        // The first request for the channel uses the original direction with curPage, which is 1
        // unless a load-more has already raised it.
        presenter.getNews(channelId, DIRECTION_ORIGIN, curPage, pageSize);
    }

    @Override
    public void onRecommendNews(List<NewsResult> topNews, List<NewsResult> normalNews, int direction, boolean isFromCache) {
        // The old pinned items are removed first (matched by NewsResult equality); when topNews is
        // null, the previous pinned list is put back at the top.
        if (DIRECTION_REFRESH == direction) {  //下拉刷新
            //先删除置顶数据
            dataList.removeAll(topNewsList);
            //先添加置顶新闻到顶部 ，再添加普通新闻到头部
            if (topNews != null) {
                //最新的置顶数据，有可能还是之前的那些
                topNewsList = topNews;
            }
            // Normal items are inserted at index 0 first and the pinned ones after them, so pinned
            // news lands above the new items. For example, [A,B] with normal [N] and top [T]
            // becomes [T,N,A,B].
            if (normalNews != null) {
                dataList.addAll(0, normalNews);
            }
            if (topNewsList != null) {
                dataList.addAll(0, topNewsList);
            }
        } else if (DIRECTION_LOAD_MORE == direction) {  //上拉加载更多
            // Load-more results are appended at the tail, and pinned news stays where it is.
            if (normalNews != null) {
                //将新闻数据添加到适配器的数据源中
                dataList.addAll(normalNews);
            }
        } else {
            if (topNews != null) {
                topNewsList = topNews;
            }
            // Original load: a cached result is added in front of what is already listed. A
            // network result first clears the list and has the presenter delete the channel's
            // stored news, so the fresh items replace the cached ones.
            if (normalNews != null) {
                if (!isFromCache){
                    //数据来自网络，清空列表及本地旧数据
                    dataList.clear();
                    presenter.removeAllNews(channelId);
                }
                dataList.addAll(0, normalNews);
            }
            //添加置顶新闻到顶部
            if (topNewsList != null) {
                // Pinned news is inserted last at index 0, so it sits above the normal news.
                dataList.addAll(0, topNewsList);
            }
        }
        // Reached on every branch, including when both incoming lists are null.
        adapter.setDataList(dataList);
    }

    @Override
    public void onBusinessNews(List<NewsResult> normalNews, int direction, boolean isFromCache, int itemCount) {
        // A null list changes nothing, and the adapter is not touched either.
        if (normalNews != null) {
            if (direction == DIRECTION_REFRESH) {  //下拉刷新
                //新的数据添加到集合的头部
                dataList.addAll(0, normalNews);
            } else if (direction == DIRECTION_LOAD_MORE) {  //上拉加载更多
                //将新闻数据添加到适配器的数据源中
                dataList.addAll(normalNews);
                // Only a non-null load-more result raises the page. For example, with curPage 1
                // the request asks for page 2; once it arrives curPage becomes 2 and the next pull
                // asks for page 3.
                curPage++;
            } else if (direction == DIRECTION_ORIGIN) {     //原始数据
                // Cached results are added in front without clearing; a later network result for
                // the same direction clears them and takes their place.
                if (isFromCache){
                    //是从缓存加载的数据，缓存中可能含有最新的那天的数据
                    dataList.addAll(0,normalNews);
                }else {
                    //是从网络下载的数据
                    dataList.clear();
                    dataList.addAll(0, normalNews);
                }
            }
            adapter.setDataList(dataList);
        }
    }

    @Override
    public void onNewsDislike() {

    }

    /**
     * 浏览量信息更新（阅读量、评论量等）
     *
     * @param result
     */
    @Override
    public void onCmtBrowseUpdate(CmtBrowseResult result) {
        if (result == null) {
            return;
        }
        // Only the item remembered from the last click gets the new view count, and then the whole
        // list is redrawn.
        if (null != clickNewsResult) {
            clickNewsResult.setViewCount(result.getViewCount());
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Stops both the load-more and the refresh indicators, whichever one is running.
        mRefreshLayout.finishLoadMore(true);
        mRefreshLayout.finishRefresh();
    }

    /**
     * 设置监听器
     * RecyclerView Item点击事件；
     * Item内部子View的点击；
     * SmartRefreshLayout刷新控件事件监听；
     * 上拉加载、下拉刷新事件监听；
     */
    private void setListener() {
        //RecyclerView Item点击事件
        adapter.setOnReceyclerItemClickListener(new RecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClick(NewsResult newsResult, int position, View view) {
                //记录点击的新闻
                clickNewsResult = dataList.get(position);
                gotoNewsDetailActivity(newsResult, position);
            }
        });
        //Item内部子View的点击
        adapter.setOnItemChildViewClickListener(new RecyclerAdapter.OnItemChildViewClickListener() {
            /**
             *
             * @param position  点击的条目索引
             * @param view  点击的对象
             */
            @Override
            public void onItemChildViewClick(int position, View view) {
                //显示不感兴趣popupWindow窗口
                showPopupWindow(position, view);
            }
        });

        setRefreshListener();
        setLoadMoreListener();
    }

    /**
     * 下拉刷新监听
     */
    private void setRefreshListener(){
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With an empty list, a pull acts as the original load for curPage; otherwise it
                // asks for curPage + 1 in the refresh direction, so the results are put in front.
                if (dataList == null || dataList.size() == 0) {
                    presenter.getNews(channelId, DIRECTION_ORIGIN, curPage, pageSize);
                } else {
                    int page = curPage + 1;
                    presenter.getNews(channelId, DIRECTION_REFRESH, page, pageSize);
                }
            }
        });
    }

    /**
     * 上拉加载更多监听
     */
    private void setLoadMoreListener(){
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Asks for the page after curPage; curPage itself only rises when onBusinessNews
                // receives that page.
                int page = curPage + 1;
                presenter.getNews(channelId, DIRECTION_LOAD_MORE, page, pageSize);
            }
        });
    }

    /**
     * 跳转到新闻详情（新闻正文）
     *
     * @param newsResult
     */
    private void gotoNewsDetailActivity(NewsResult newsResult, int position) {
        // The detail screen gets the clicked item, the channel id under "type" and the list
        // position.
        Bundle bundle = new Bundle();
        bundle.putSerializable("NewsResult", newsResult);
        bundle.putString("type", channelId);
        bundle.putInt("position", position);
        IntentUtils.startActivityForResult(this, NewsDetailActivity.class, REQUEST_NEWS_DETAIL, bundle);
    }

    /**
     * 点击查看更多显示不感兴趣PopupWindow菜单
     *
     * @param position 点击的新闻位置
     * @param view     点击的按钮View
     */
    private void showPopupWindow(final int position, View view) {
        // The item is read from the adapter's own list at the clicked position.
        final NewsResult newsResult = adapter.getDataList().get(position);
        String source;
        // Falls back to the default source text when the item is null or has no source.
        if (null!=newsResult&&!TextUtils.isEmpty(newsResult.getSource())){
            source = String.format(getResources().getString(R.string.source), newsResult.getSource());
        }else {
            source = mContext.getResources().getString(R.string.news_default_source);
        }
        TopPopupWindow window = new TopPopupWindow.Builder(mContext)//
                .layout(R.layout.layout_dislike_more)       //底部popupWindow布局
                .setTextView(R.id.tv_popup_news_source, source)    //顶部文本控件id，进行赋值文本
                .background(R.drawable.home_dislike_up_bg)    //window背景
                .setAlpha(1.0f)             //背景透明度
                .size(DensityUtil.dp2px(mContext, 155), ViewGroup.LayoutParams.WRAP_CONTENT)//宽度+高度
                .setOutsideTouchable(true)  //是否外部点击取消
                .setOnItemClickListener(new int[]{R.id.tv_popup_no_interest, R.id.tv_popup_content_poor},//点击事件监听（全部子控件id）
                        new TopPopupWindow.OnItemClickListener() {
                            @Override
                            public void onItemClick(int resId, View view) {
                                // If some other id reaches the listener, the reason stays empty,
                                // yet dislikeNews is still called and the row is still removed.
                                String reason = "";
                                if (resId == R.id.tv_popup_no_interest) {
                                    //不感兴趣
                                    reason = getResources().getString(R.string.no_interest);
                                } else if (resId == R.id.tv_popup_content_poor) {
                                    //内容质量差
                                    reason = getResources().getString(R.string.content_poor);
                                }
                                //点击不感兴趣后调用dislike接口
                                presenter.dislikeNews(newsResult == null ? null : newsResult.getItemId(), reason);
                                //从适配器中移除该新闻数据
                                if (adapter != null) {
                                    // Removes the row at the position captured when the popup was
                                    // opened.
                                    adapter.deleteItem(position);
                                }
                            }
                        }
                ).build();
        // This height decides below whether the popup fits above the anchor view.
        int popHeight = window.getContentView().getMeasuredHeight(); //获取布局的高度
        int[] location = new int[2];
        view.getLocationInWindow(location);//获得控件在窗口中位置（绝对坐标）
        // The top of the anchor in window coordinates, which is the room available above it.
        int shortAge = location[1];

        // Screen height minus status bar height; it is compared with the popup height no matter
        // where the anchor sits.
        int bottomAge = ScreenUtils.getScreenHeight(mContext) - ScreenUtils.getStatusBarHeight(mContext);

        // If the room above is greater than the popup height, the popup shows above with the up
        // background, shifted up by its own height plus 70% of the anchor. For example, a popup of
        // 300 and an anchor of 40 give a y offset of -328. Otherwise, if it fits on screen, it
        // opens below, raised by 30% of the anchor. If neither holds, it is not shown.
        if (shortAge > popHeight) {//popWindow View 的压底值
            window.setWindowBackground(R.drawable.home_dislike_up_bg);
            window.showAsDropDown(view, DensityUtil.dp2px(mContext, -125), (int) (-popHeight - view.getHeight() * 0.7));
        } else if (bottomAge > popHeight) {//popWindow View 负顶值
            window.setWindowBackground(R.drawable.home_dislike_down_bg);
            window.showAsDropDown(view, DensityUtil.dp2px(mContext, -125), (int) (-view.getHeight() * 0.3));
        }
    }

    /**
     * 对新闻条目的浏览量进行更新
     *
     * @param event 当前点击的新闻条目的信息
     */
    @Subscribe
    public void onCommentBrowseCountUpdate(HomeCmtBrowseCountEvent event) {
        if (event == null) {
            return;
        }
        String channelId = event.getChannelId();
        // Every channel fragment receives each event, and only the one whose channelId matches
        // asks the presenter to update the counts.
        if (TextUtils.equals(this.channelId, channelId)) {
            String itemId = event.getItemId();
            presenter.updateCmtBrowseCount(itemId, event.getItemType(), event.getAppId(), event.getSpId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
