/*
 * Extends a ListView with pull-down refresh and scroll-to-end loading, each reported through
 * OnRefreshListener. A header row is hidden by a negative top padding equal to its measured
 * height, and touch moves pull it into view. It moves through three states, pull, release and
 * refreshing; releasing past its full height starts a refresh that lasts until onRefreshComplete.
 * A footer is added with the first adapter, and reaching it while the list is idle asks for more
 * data until onLoadMoreComplete. The list listens to its own scrolling and treats a list that fits
 * on one screen as having no more data.
 */
package com.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.custom.util.TimeUtil;
import com.jalravel.umsapp.aphone.appid213.R;

/**
 * 重写listview的加载刷新功能
 */
public class PullRefreshListView extends ListView implements
        AbsListView.OnScrollListener {

    private static final String TAG = "PullRefreshListView";

    /**
     * 下拉刷新
     */
    private final int STATE_PULL_REFRESH = 0;
    /**
     * 刷新中
     */
    private final int STATE_REFRESHING = 1;
    /**
     * 松开刷新
     */
    private final int STATE_RELEASE_REFRESH = 2;

    // 1、下拉刷新相关
    private int curState = STATE_PULL_REFRESH; // 头布局当前状态, 默认是下拉刷新
    private Context mContext;
    private View headerView; // 头布局
    /**
     * Zero means no start has been recorded; ACTION_UP resets it.
     */
    private int downY; // 按下的y坐标
    /**
     * Measured once in initHeaderView; it is both the hidden offset and the pull distance needed
     * to arm a refresh.
     */
    private int headerHeight; // 头布局的高度
    private RotateAnimation upAnimation; // 上拉的旋转动画
    private RotateAnimation downAnimation; // 下拉的旋转动画
    private ImageView headerArrow; // 头布局的箭头
    private ProgressBar headerBar; // 头布局的进度条
    private TextView headerStateView; // 头布局的状态
    private TextView headerTimeView; // 头布局的时间

    // 2、上拉加载相关
    private View footerView; // 脚布局
    private int footerHeight; // 脚布局的高度
    private LayoutInflater inflater; // 布局填充器
    private ProgressBar footerProgressBar; // 脚布局的进度条
    private TextView footerTxtView; // 脚布局的标题
    /**
     * Set by onLoadMoreComplete, or by onScroll when the list fits on one screen; while true, no
     * load is started.
     */
    private boolean isNoMore; // 是否显示没有更多, true代表没有更多了, false代表还有更多
    /**
     * Set when onLoadMore is fired and cleared only by onLoadMoreComplete.
     */
    private boolean isLoadingMore; // 是否正在加载更多, true正在加载, fasle没在加载
    private boolean isMoreScreen; // 屏幕是否可以滑动。true 可以滑动，false 不可以滑动
    /**
     * Lets onScroll undo a no-more state it created itself once the list overflows, without
     * overriding one reported by onLoadMoreComplete.
     */
    private boolean isNoMoreByScreen; // 没有更多是否由不满一屏导致

    OnRefreshListener listener; // 下拉刷新和加载更多的listener

    /**
     * Keeps the footer from being added twice when setAdapter is called more than once.
     */
    private boolean isFooterAdded = false; // 上拉刷新布局是否已添加到listview

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        inflater = LayoutInflater.from(mContext); // 初始化布局填充器
        // The list is its own scroll listener, so a caller's later setOnScrollListener replaces it
        // and stops load-more detection.
        setOnScrollListener(this); // 设置滚动的监听器
        //设置盒子没有摇晃效果，默认是两边有白色的荧光
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        //不绘制脚布局的分割线
        setFooterDividersEnabled(false);
        setDivider(getResources().getDrawable(R.drawable.inset_divider));
        // Half a dp truncated to an int: 1px at density 2.0, but 0px at density 1.0.
        setDividerHeight(dp2Px(0.5f));
        // 初始化头布局
        initHeaderView();
        // 初始化脚布局
        initFooterView();
        // 初始化箭头的旋转动画
        initAnimation();
    }

    private void initAnimation() {

        /** 头布局向上旋转动画效果 */
        upAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // The arrow turns from 0 to -180 degrees in 300ms and, with fill-after, stays there; the
        // down animation continues from -180 to -360, which ends looking like 0.
        upAnimation.setDuration(300);
        upAnimation.setFillAfter(true);

        /** 头布局向下旋转动画效果 */
        downAnimation = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        downAnimation.setDuration(300);
        downAnimation.setFillAfter(true);
    }

    /**
     * 初始化头布局
     */
    private void initHeaderView() {
        // 1、从布局文件中实例化出listview的头布局
        headerView = inflater.inflate(R.layout.layout_pull_header, null);

        // 2、获得头布局控件的引用
        headerArrow = (ImageView) headerView
                .findViewById(R.id.iv_header_arrow);
        headerBar = (ProgressBar) headerView.findViewById(R.id.iv_header_bar);
        headerStateView = (TextView) headerView
                .findViewById(R.id.tv_header_refresh_state);
        // The time text is set before measuring so the measured height includes it; a zero measure
        // spec gives the natural height needed to hide the header before any layout pass, and
        // adding it as unselectable keeps it out of item clicks.
        headerTimeView = (TextView) headerView
                .findViewById(R.id.tv_header_refresh_time);

        // 3、更新头布局刷新时间
        headerTimeView.setText(getContext().getString(R.string.current_time) + formatCurTime());

        // 手动测量headerView的宽高
        // View.MeasureSpec.UNSPECIFIED 测量模式不确定
        headerView.measure(0, 0);

        // 4、获得头布局的高度
        headerHeight = headerView.getMeasuredHeight();

        // 5、让该布局默认是隐藏的
        headerView.setPadding(0, -headerHeight, 0, 0);

        // 6、将头布局作为listview的子布局
        addHeaderView(headerView, null, false);
    }

    /**
     * 初始化尾布局
     */
    private void initFooterView() {

        // 1、填充尾部刷新的View（上拉刷新的脚布局）
        footerView = inflater.inflate(R.layout.layout_pull_footer, null);
        footerView.setOnClickListener(null);
        // 2、获取尾部刷新的View下的控件
        footerProgressBar = (ProgressBar) footerView
                .findViewById(R.id.iv_footer_progressbar);
        footerTxtView = (TextView) footerView.findViewById(R.id.tv_footer_text);

        // 3、测量footerView的宽高
        footerView.measure(0, 0);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter is set, so the list wraps the adapter
        // together with the header and footer.
        if (!isFooterAdded) {
            isFooterAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 触摸事件监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.i("debug", "curState = " + curState);
        // Reset on each event; only ACTION_MOVE computes it.
        int pullY = 0; //下拉的长度
        switch (ev.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                Log.i("debugbug", "downY = " + downY);
                break;
            //移动
            case MotionEvent.ACTION_MOVE:
                Log.d("debugbug", "onTouchEvent: downy = " + downY);
                // A move that arrives with no recorded start takes its own y as the start, so the
                // pull begins at zero.
                if (downY == 0) {
                    downY = (int) ev.getY();
                }
                Log.d("debugbug", "onTouchEvent: downy11= " + downY);
                // While a refresh is running, moves only scroll the list and the header stays
                // fully open.
                if (curState != STATE_REFRESHING) {
                    Log.i("debugbug", "curY = " + ev.getY());
                    // Finger travel is divided by 1.8 for resistance: with a 120px header, a 270px
                    // drag gives pullY 150 and top padding 30, which arms a refresh, while a 180px
                    // drag gives 100 and padding -20, which stays in the pull state.
                    pullY = (int) ((ev.getY() - downY) / 1.8f);
                    Log.i("debugbug", "deltaY = " + pullY);

                    // 要有下拉效果，展示头布局
                    // 下拉要在第一条才能展示，要判断当前显示的是不是第一条(大于0是因为当你下拉的距离可能小于头布局)
                    if (pullY > 0 && getFirstVisiblePosition() == 0) {
                        // 设置下拉展示头布局的距离
                        int paddingY = -headerHeight + pullY;
                        // The padding is recomputed from the total drag on each move; the state
                        // flips only when the padding is strictly above or below zero, so exactly
                        // 0 keeps the current state.
                        headerView.setPadding(0, paddingY, 0, 0);

                        // 判断当前头布局的状态，然后去刷新头布局
                        if (paddingY > 0 && curState == STATE_PULL_REFRESH) {
                            curState = STATE_RELEASE_REFRESH; // 松开刷新
                            // refreshHeaderView runs only on a state change, so each arrow
                            // animation starts once per crossing.
                            refreshHeaderView();
                        } else if (paddingY < 0 && curState == STATE_RELEASE_REFRESH) {
                            curState = STATE_PULL_REFRESH; // 下拉刷新
                            refreshHeaderView();
                        }
                    }

                }

                break;

            case MotionEvent.ACTION_UP:
                // Clears the start so the next gesture records its own; releasing during a refresh
                // changes nothing.
                downY = 0;
                // 当前状态没有刷新
                if (curState == STATE_PULL_REFRESH) {
                    // 设置头布局的值
                    headerView.setPadding(0, -headerHeight, 0, 0);
                } else if (curState == STATE_RELEASE_REFRESH) {
                    // 松开刷新
                    headerView.setPadding(0, 0, 0, 0);

                    // The header is pinned fully open and stays there; only onRefreshComplete
                    // hides it and leaves the refreshing state, and until then further pulls are
                    // ignored.
                    curState = STATE_REFRESHING; // 正在刷新
                    refreshHeaderView();
                    if (listener != null) { // 触发下拉刷新
                        listener.onPullRefresh();
                    }
                }

                break;
        }

        // 把事件交给当前的listview处理
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新头布局
     */
    private void refreshHeaderView() {

        switch (curState) {
            case STATE_PULL_REFRESH:
                // 当前状态是下拉刷新
                headerStateView.setText(R.string.state_pull_refresh);
                headerTimeView.setText(getContext().getString(R.string.current_time) + formatCurTime());
                // Turns the arrow back down from its up position.
                headerArrow.startAnimation(downAnimation);
                break;

            case STATE_REFRESHING:
                // 当前状态是正在刷新
                headerStateView.setText(R.string.state_refreshing);
                headerArrow.clearAnimation(); // 一定要先清除之前的动画
                headerArrow.setVisibility(View.INVISIBLE); // 隐藏箭头
                headerBar.setVisibility(View.VISIBLE); // 展示进度条
                // The time label switches to the last-refresh text, stamped with the current time.
                headerTimeView.setText(getContext().getString(R.string.last_refresh_time) + formatCurTime());
                break;

            case STATE_RELEASE_REFRESH:
                // 当前状态是可以释放刷新
                headerStateView.setText(R.string.state_release_refresh);
                headerArrow.startAnimation(upAnimation);
                break;

        }

    }

    /**
     * 刷新完成，恢复头布局
     */
    public void onRefreshComplete() {
        // Hides the header, returns to the pull state and swaps the progress bar back for the
        // arrow, which carries no rotation because refreshing cleared its animation.
        headerView.setPadding(0, -headerHeight, 0, 0);
        curState = STATE_PULL_REFRESH; // 默认下拉刷新
        headerStateView.setText(getContext().getString(R.string.state_pull_refresh));
        headerArrow.setVisibility(View.VISIBLE);
        headerBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 请求数据完成
     *
     * @param isNoMore true 不用加载更多 false有更多
     */
    public void onLoadMoreComplete(boolean isNoMore) {

        this.isNoMore = isNoMore;
        // An explicit result replaces any one-screen guess made by onScroll.
        isNoMoreByScreen = false;

        if (isNoMore) { // 代表已经加载完所有数据
            footerProgressBar.setVisibility(View.GONE);
        } else {
            footerProgressBar.setVisibility(View.VISIBLE);
        }
        // Cleared last; after this, onScrollStateChanged can start the next load.
        isLoadingMore = false; // 加载完成
    }

    /**
     * 格式化当前时间为此形态: yyyy-MM-dd HH:mm
     */
    private String formatCurTime() {
		return TimeUtil.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm");
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 滑动过程中的监听
     */
    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleCount, int totalCount) {
        // Both counts include the header and footer rows; fewer visible rows than total means the
        // list overflows and can scroll.
        if (visibleCount < totalCount) { // 可以滑动
            isMoreScreen = true;
            if (isNoMoreByScreen) { // 列表已超过一屏，恢复可加载更多
                isNoMoreByScreen = false;
                isNoMore = false;
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        } else { //不可以滑动
        	isMoreScreen = false;
            // Reached only after setAdapter has added the footer; subtracting 2 removes the header
            // and footer from the wrapped adapter's count, so 3 data rows give a count of 5 and
            // the label shows 3.
            if (isFooterAdded) {
                //当集合小于一屏时，显示没有更多。
                footerTxtView.setText("没有更多哦: " + (getAdapter().getCount() - 2));
                // Only a no-more state created here is marked, so a later overflow does not undo
                // one reported by onLoadMoreComplete.
                if (!isNoMore) {
                    isNoMoreByScreen = true;
                }
                isNoMore = true;
                footerProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 滚动状态改变的监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // 如果是处于待机状态，并且当前展示的是最后一条数据，并且当前没有在加载更多数据;
        // 并且有更多数据且存在可滑动
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && getLastVisiblePosition() == getCount() - 1
                && !isLoadingMore && !isNoMore && isMoreScreen) {
            // Reached when the list rests with its last position, the footer, visible; getCount
            // includes the header and footer, and loading also requires an overflowing list with
            // more data and no load in progress.
            footerTxtView.setText("加载更多");
            // 展示加载更多的布局
            showFooterView();

            // 展示最后一条底部可见，以便更新加载更多数据
            setSelection(getBottom());

            // 去加载更多
            if (listener != null) {
                // The flag is set only after this call returns, so onLoadMoreComplete must be
                // called later, not from inside onLoadMore, or loading stays blocked.
                listener.onLoadMore();
            }

            isLoadingMore = true; // 正在加载更多

        }
    }

    /**
     * 隐藏加载更多的布局
     */
    public void hideFooterView() {
        // Collapses the footer to zero height instead of removing it, so the list keeps the same
        // footer row; the cast assumes the layout params the list gives its rows.
        LayoutParams parms = (AbsListView.LayoutParams) footerView
                .getLayoutParams();

        parms.height = 0;
        footerView.setLayoutParams(parms);
    }

    /**
     * 展示加载更多的布局，并设置加载更多的布局参数
     */
    private void showFooterView() {

        LayoutParams parms = (AbsListView.LayoutParams) footerView
                .getLayoutParams();

        // WRAP_CONTENT restores the footer's natural height after hideFooterView.
        parms.height = LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(parms);
    }

    /**
     * dp转px
     */
    private int dp2Px(float dp){
        // Converts dp to pixels with the display density and truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * 刷新的接口
     */
    public interface OnRefreshListener {

        /**
         * Called once per release past the threshold; answer with onRefreshComplete.
         */
        void onPullRefresh(); // 下拉刷新

        /**
         * Called when the idle list shows its footer; answer with onLoadMoreComplete.
         */
        void onLoadMore(); // 加载更多

    }

}
