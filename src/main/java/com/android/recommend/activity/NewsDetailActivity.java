/*
 * Shows one news item and its comment thread, using the NewsResult passed in the intent extras. On
 * start it posts a browse-count event, asks the presenter for the article detail and the first
 * batch of comments, and wires up the listeners. The presenter answers through the View callbacks,
 * which fill the header (title, source, time, markdown body, tags, like and favorite state),
 * append or remove comments in dataList, and adjust the locally held comment and like counts.
 * While the soft keyboard is up, a popup input sits just above it, and its text is mirrored into
 * the bottom field. Leaving through exit() returns type, position and both counts to the caller.
 */
package com.android.recommend.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.manager.UserInfoManager;
import com.android.custom.util.DensityUtil;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.recommend.base.BaseMVPActivity;
import com.android.recommend.base.recycler.BaseRecyclerAdapter;
import com.android.recommend.base.recycler.BaseRecyclerViewHolder;
import com.android.recommend.bean.FavoriteAddResult;
import com.android.recommend.bean.NewsCommentResult;
import com.android.recommend.bean.NewsDetailResult;
import com.android.recommend.bean.NewsResult;
import com.android.recommend.bean.UserInfo;
import com.android.recommend.bean.event.HomeCmtBrowseCountEvent;
import com.android.recommend.db.DbManager;
import com.android.recommend.db.dao.UserInfoDao;
import com.android.recommend.imageloader.ImageLoader;
import com.android.recommend.mvp.contract.NewsDetailContract;
import com.android.recommend.mvp.presenter.NewsDetailPresenter;
import com.android.recommend.utils.ScreenUtils;
import com.android.recommend.utils.SoftKeyboardUtils;
import com.android.recommend.utils.TimeUtils;
import com.android.recommend.utils.ToastUtils;
import com.android.recommend.utils.keyboard.KeyboardHeightObserver;
import com.android.recommend.utils.keyboard.KeyboardHeightProvider;
import com.android.recommend.widget.DrawableCheckBox;
import com.android.recommend.widget.DrawableTextView;
import com.android.recommend.widget.LinearItemDecoration;
import com.android.recommend.widget.ShaderLoadingView;
import com.android.recommend.widget.flowlayout.FlowAdapter;
import com.android.recommend.widget.flowlayout.FlowLayout;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid213.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.RichType;
import com.zzhoujay.richtext.callback.Callback;
import com.zzhoujay.richtext.ig.DefaultImageDownloader;
import com.zzhoujay.richtext.ig.DefaultImageGetter;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's View, the click handler for the back, dislike and publish views, and the
 * observer that KeyboardHeightProvider reports keyboard height to.
 */
public class NewsDetailActivity extends BaseMVPActivity<NewsDetailPresenter> implements
        NewsDetailContract.View, View.OnClickListener, KeyboardHeightObserver {

    private static final String TAG = "NewsDetailActivity";

    private TextView titleTxtView;
    private TextView sourceTxtView;
    private TextView newsTimeTxtView;
    private TextView newsContentTxtView;

    private DrawableCheckBox likeCheckBox;
    private DrawableTextView dislikeTxtView;
    private CheckBox favoriteCheckBox;

    /**
     * Backing list shared with the adapter: onCommentList appends to it, and item and child clicks
     * index it directly with the position the adapter reports.
     */
    private List<NewsCommentResult> dataList = new ArrayList<>();
    private BaseRecyclerAdapter adapter;
    /**
     * Inflated without a parent and added to the adapter as its header, so comment rows start at
     * adapter.getHeaderCount().
     */
    private View headerView;
    private LinearLayoutManager layoutManager;

    private RefreshLayout refreshLayout;


    private ShaderLoadingView loadingView;
    private FrameLayout loadingLayout;

    /**
     * Request code that onActivityResult matches to pick up a changed reply count for one comment.
     */
    public static final int REQUEST_CODE_COMMENT = 0x10;


    private RecyclerView recyclerView;

    private NewsResult newsResult;

    private View backView;
    private TextView publishTxtView;
    private EditText cmtEditText;

    private RelativeLayout titleLayout;

    /**
     * Taken from the detail response, then moved by one for each comment added or deleted, and
     * handed back to the caller in exit().
     */
    private int commentCount;
    /**
     * Taken from the detail response, moved by onNewsLiked and never allowed below zero; also
     * returned in exit().
     */
    private int likeCount;

    private TextView cmtCountTxtView;
    /**
     * Both read from the launching intent and echoed back unchanged in the result bundle, so the
     * caller can find the row this item came from.
     */
    private String type;
    private int position;
    private RelativeLayout writeCommentLayout;
    private LinearLayout tagLikeLayout;
    private LinearLayout cmtLikeLayout;
    /**
     * Inflated on its own and shown only as the content of popupWindow, which floats above the
     * keyboard.
     */
    private View commentInputLayout;
    private EditText bottomEditText;

    private View tagsLayout;
    private FlowLayout flowLayout;

    /**
     * Created on the first report of a keyboard height, then shown or dismissed as the keyboard
     * height moves between positive and zero.
     */
    private PopupWindow popupWindow;
    private View rootView;
    private TextView marksTxtView;
    private KeyboardHeightProvider mKeyboardHeightProvider;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected NewsDetailPresenter createPresenter() {
        return new NewsDetailPresenter(this);
    }

    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.rl_title_layout);
        TitleNavigationColorUtil.setTitleBackColor(mContext, titleLayout, null);
        backView = findViewById(R.id.layout_webview_back);
        refreshLayout = findViewById(R.id.srl_refresh_layout);
        recyclerView = findViewById(R.id.rv_news_comment);
        bottomEditText = findViewById(R.id.et_comment_input);
        writeCommentLayout = findViewById(R.id.rl_comment_write);
        favoriteCheckBox = findViewById(R.id.cb_news_detail_favorite);

        loadingLayout = findViewById(R.id.fl_loading_layout);
        // The header's views are looked up on headerView rather than on the activity, because the
        // header lives inside the RecyclerView, not the activity layout.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_news_header, null);
        titleTxtView = headerView.findViewById(R.id.tv_news_title);
        sourceTxtView = headerView.findViewById(R.id.tv_news_source);
        newsTimeTxtView = headerView.findViewById(R.id.tv_news_time);
        newsContentTxtView = headerView.findViewById(R.id.tv_news_content);

        likeCheckBox = headerView.findViewById(R.id.cb_like_check);
        dislikeTxtView = headerView.findViewById(R.id.tv_dislike);
        tagLikeLayout = headerView.findViewById(R.id.ll_tag_like);
        tagsLayout = headerView.findViewById(R.id.ll_tags_layout);

        flowLayout = headerView.findViewById(R.id.fl_flow);
        cmtLikeLayout = headerView.findViewById(R.id.ll_cmt_like_layout);
        cmtCountTxtView = headerView.findViewById(R.id.tv_cmt_count);
        loadingView = findViewById(R.id.slv_loading);

        rootView = findViewById(R.id.ll_root);
        // Same id as the bottom field, but looked up in this separate inflated layout, so
        // cmtEditText and bottomEditText are two different views.
        commentInputLayout = LayoutInflater.from(this).inflate(R.layout.layout_comment_write, null);
        publishTxtView = commentInputLayout.findViewById(R.id.tv_comment_publish);
        cmtEditText = commentInputLayout.findViewById(R.id.et_comment_input);
    }

    @Override
    protected void initData() {
        // A missing extras bundle or NewsResult falls back to an empty NewsResult, so later
        // getItemId and getSpId calls have an object to read.
        super.initData();
        UserInfoDao userInfoDao =
                DbManager.getInstance().getUserInfoDao();
        // The single user row from the local database, or null when the table is empty.
        userInfo = userInfoDao.queryBuilder().unique();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            newsResult = (NewsResult) bundle.getSerializable("NewsResult");
            type = bundle.getString("type");
            position = bundle.getInt("position");
        }
        if (newsResult == null)
            newsResult = new NewsResult();
        // The channel page that opened this item asks for its new browse count.
        EventBus.getDefault().post(new HomeCmtBrowseCountEvent(type, newsResult.getItemId(),
                newsResult.getItemType(), newsResult.getAppId(), newsResult.getSpId()));

        mKeyboardHeightProvider = new KeyboardHeightProvider(this);

        // Start the keyboard height provider and set it to
        // listen for callbacks
        rootView.post(new Runnable() {
            @Override
            public void run() {

                mKeyboardHeightProvider.start();
            }
        });

        // The adapter is created before the detail and comment requests go out, so results have a
        // list to land in; the callbacks still check the adapter for null.
        initRecyclerAdapter();

        presenter.getNewsDetail(newsResult.getItemId());
        loadComments();
        initRecyclerView();
        setListener();

    }

    /**
     * Only the footer is active: pull-to-refresh is off, and load-more does not fire while the
     * list is shorter than the screen.
     */
    private void initRecyclerView() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Draws thin gray dividers between rows, skipping position 0, which is the header.
        LinearItemDecoration itemDecoration = new LinearItemDecoration.Builder(mContext)
                .orientation(LinearLayoutManager.VERTICAL)
                .dividerHeight(0.5f)
                .dividerColor(mContext.getResources().getColor(R.color.gray_dd))
                .dontDrawPositions(new int[]{0}).build();
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Filled in initData from the local user table; the delete rule in onBind reads the member id
     * from UserInfoManager instead.
     */
    private UserInfo userInfo;

    private void initRecyclerAdapter() {
        adapter = new BaseRecyclerAdapter<NewsCommentResult>(mContext,
                dataList,
                R.layout.item_news_detail_comment) {
            @Override
            protected void onBind(BaseRecyclerViewHolder holder, final NewsCommentResult newsCommentResult, int position) {
                holder.setText(R.id.tv_comment_name, newsCommentResult.getMemberName())
                        .setText(R.id.tv_comment_content, newsCommentResult.getContent())
                        .setText(R.id.tv_comment_time,
                                TimeUtils.getTimeGap(newsCommentResult.getCreateTime()))
                        .setText(R.id.tv_comment_count,
                                String.format(NewsDetailActivity.this.getString(R.string.count_reply),
                                        newsCommentResult.getCommentCount()))
                        .setVisiblity(R.id.tv_comment_delete,
                                newsCommentResult.getMemberId().equals(MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId")))
                        .addOnClickListener(R.id.tv_comment_delete);

                ImageLoader.getInstance().with(mContext)
                        .load(newsCommentResult.getMemberIcon())
                        .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.gray_f5)))
                        .skipMemoryCache(false)
                        .into((ImageView) holder.getView(R.id.iv_comment_avatar));
            }
        };

        adapter.addHeaderView(headerView);
        // The position given here is used straight as an index into dataList, so it counts
        // comments and not the header.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onRecyclerItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("NewsCommentResult", (Serializable) dataList.get(position));
                bundle.putString("itemId", newsResult.getItemId());
                bundle.putInt("position", position);
                bundle.putString("spIdOfItem", newsResult.getSpId());
                bundle.putString("appIdOfItem", newsResult.getAppId());
            }
        });
        adapter.setOnChildViewClickListener(new BaseRecyclerAdapter.OnChildViewClickListener() {
            @Override
            public void onRecyclerChildItemClick(View view, int position) {
                // Delete sends the comment id and its list position to the presenter; the row is
                // removed only later, when onCommentDeleted comes back with that position.
                switch (view.getId()) {
                    case R.id.tv_comment_delete:
                        presenter.deleteComment(dataList.get(position).getId(), position);
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * First page: start id null, so the presenter loads from the beginning of the thread.
     */
    private void loadComments() {
        presenter.loadComments(newsResult.getItemId(), null, 16,
                newsResult.getSpId(), newsResult.getAppId(), 0);
    }

    private void setListener() {
        backView.setOnClickListener(this);
        publishTxtView.setOnClickListener(this);

        dislikeTxtView.setOnClickListener(this);
        // Only onTextChanged does work. It trims the popup text, enables publish only when
        // something is left, and copies the trimmed text into the bottom field with the cursor at
        // its end. For example, "  hi " gives length 2, publish enabled, selection 2.
        cmtEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().trim().length();
                publishTxtView.setEnabled(length > 0);
                bottomEditText.setText(s.toString().trim());
                bottomEditText.setSelection(length);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page is keyed by the id of the last comment already shown; with an
                // empty list the start id stays null, just as on the first load.
                String startId = null;
                if (dataList.size() > 0) {
                    NewsCommentResult lastNewsCommentResult
                            = dataList.get(dataList.size() - 1);
                    startId = lastNewsCommentResult.getId();
                }
                presenter.loadComments(newsResult.getItemId(), startId, 15,
                        newsResult.getSpId(), newsResult.getAppId(), 0);
            }
        });

        likeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out changes that did not come from a touch, such as setChecked
                // in onNewsDetail, so restoring state from the server sends no like or unlike
                // request.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    presenter.likeNews(newsResult.getItemId());
                } else {
                    presenter.cancelLikeNews(newsResult.getItemId());
                }
            }
        });

        favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same touch-only guard as the like box: the setChecked call in onNewsDetail must
                // not add or remove a favorite.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    addFavorite();
                } else {
                    cancelFavorite();
                }
            }
        });
    }

    /**
     * Builds a new ARGB_8888 bitmap the same size as the input, with each pixel laid over opaque
     * white, so all output pixels are fully opaque. Pixels are read row by row into a flat array
     * at index y * width + x. Returns null for a null input.
     */
    public static Bitmap changeColor(Bitmap oldBitmap) {
        if (oldBitmap == null) {
            return null;
        }
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        int[] newPx = new int[width * height];
        int position = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int color = oldBitmap.getPixel(j, i);
                int mixtureWhite = getMixtureWhite(color);
                newPx[position++] = mixtureWhite;
            }
        }
        return Bitmap.createBitmap(newPx, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Ignores the source alpha in the result: each color channel is blended toward white by that
     * alpha, and the pixel is rebuilt with Color.rgb, which is opaque.
     */
    private static int getMixtureWhite(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.rgb(getSingleMixtureWhite(red, alpha),
                getSingleMixtureWhite(green, alpha),
                getSingleMixtureWhite(blue, alpha));
    }

    /**
     * Standard over-white blend using integer math: channel * alpha / 255 + (255 - alpha). For
     * example, channel 100 with alpha 128 gives 12800 / 255 = 50, plus 127, for 177. Fully
     * transparent gives 255 (white), and fully opaque keeps the channel.
     */
    private static int getSingleMixtureWhite(int color, int alpha) {
        int newColor = (color * alpha / 255) + 255 - alpha;
        return newColor <= 255 ? newColor : 255;
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        String or = orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
        // The popup is this tall and sits directly on top of the keyboard.
        int writeCommentLayoutHeight = DensityUtil.dp2px(mContext, 45) ;
        Log.e("debugdebug", "onKeyboardHeightChanged in pixels: " + height + " " + or);

        if (height > 0) {
            // keyboard probably just became visible
            if (popupWindow == null) {
                popupWindow = new PopupWindow(mContext);
                popupWindow.setContentView(commentInputLayout);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(writeCommentLayoutHeight);
                popupWindow.setTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            }
            if (!popupWindow.isShowing()) {
                // The popup's top edge is the screen height minus the keyboard height minus the
                // popup height. For example, a 1920 px screen, an 800 px keyboard and 45dp
                // converted to 135 px give y = 985.
                int y = ScreenUtils.getScreenHeight(mContext) - height - writeCommentLayoutHeight;
                popupWindow.showAtLocation(rootView, Gravity.TOP, 0, y);
            }

            // Moves focus into the popup's field so the typed text goes there, where the
            // TextWatcher can mirror it.
            cmtEditText.requestFocus();
        } else {
            // keyboard probably just became hidden
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // The only loading state this screen reflects: it ends the load-more footer animation
        // after a comment page request.
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_webview_back:
                exit();
                break;
            // Dislike closes the screen with plain finish, so no result bundle is set, unlike the
            // back view, which goes through exit().
            case R.id.tv_dislike:
                finish();
                break;

            case R.id.tv_comment_publish:
                addComment();
                break;
        }
    }

    private void addFavorite() {
        presenter.addFavorite(newsResult.getItemId(),
                newsResult.getAppId(),
                newsResult.getSpId(),
                newsResult.getItemType());
    }

    private void cancelFavorite() {
        presenter.cancelFavorite(newsResult.getItemId(),
                newsResult.getAppId(),
                newsResult.getSpId(),
                newsResult.getItemType());
    }

    /**
     * Blank or whitespace-only input is dropped. Otherwise the field is cleared and the keyboard
     * hidden right after the request goes out, without waiting for onCommentAdded.
     */
    private void addComment() {
        String content = cmtEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content))
            return;
        presenter.addComment(newsResult.getItemId(),
                content,
                newsResult.getSpId(),
                newsResult.getAppId(),
                0);
        cmtEditText.setText("");
        SoftKeyboardUtils.hideSoftKeyboard(cmtEditText);
    }


    @Override
    public void onNewsDetail(NewsDetailResult newsDetailResult) {
        // The comment and like bar becomes visible even when the detail is null; the rest of the
        // header is filled only when a detail arrived.
        cmtLikeLayout.setVisibility(View.VISIBLE);
        if (newsDetailResult != null) {
            titleTxtView.setText(newsDetailResult.getTitle());
            sourceTxtView.setText(String.format(getResources().getString(R.string.source),
                    newsDetailResult.getSource()));
            newsTimeTxtView.setText(newsDetailResult.getReleaseTime());

            if (newsDetailResult.getDetail() != null) {
                // The body is rendered as markdown into the header TextView. The loading overlay
                // is removed only when RichText reports done, so an article with no detail keeps
                // the overlay up.
                RichText.from(newsDetailResult.getDetail())
                        .type(RichType.markdown)
                        .bind(this)
                        .scaleType(ImageHolder.ScaleType.center_crop)
                        .imageGetter(new DefaultImageGetter())
                        .imageDownloader(new DefaultImageDownloader())
                        .done(new Callback() {
                            @Override
                            public void done(boolean imageLoadDone) {
                                // UI changes are posted to the main thread. Nulling loadingView
                                // afterwards keeps onDestroy from stopping the animator a second
                                // time.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                        if (loadingView != null) {
                                            loadingView.stopAnimator();
                                            loadingView = null;
                                        }
                                    }
                                });
                            }
                        })
                        .into(newsContentTxtView);
            }

            List<String> tags = newsDetailResult.getTag();

            if (tags != null && tags.size() > 0) {
                tagsLayout.setVisibility(View.VISIBLE);
                // Each tag becomes a TextView inflated from tv_tags. The tag section is hidden
                // when the list is null or empty.
                flowLayout.setAdapter(new FlowAdapter<String>(tags) {
                    @Override
                    public View getView(int position, ViewGroup parent) {
                        TextView textView = (TextView) LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.tv_tags, parent, false);
                        textView.setText(tags.get(position));
                        return textView;
                    }
                });
            } else {
                tagsLayout.setVisibility(View.GONE);
            }
            commentCount = newsDetailResult.getCommentCount();
            likeCount = newsDetailResult.getLikeCount();
            likeCheckBox.setText(String.valueOf(likeCount));
            // These setChecked calls run while neither box is pressed, so the touch-only guards in
            // setListener skip them.
            likeCheckBox.setChecked(newsDetailResult.isIsPraise());
            favoriteCheckBox.setChecked(newsDetailResult.isIsCollect());
            cmtCountTxtView.setText(String.format(getString(R.string.comment_count),
                    commentCount));
        }
    }

    @Override
    public void onCommentList(List<NewsCommentResult> commentResults) {
        // Results are appended, never replaced, so each load-more page extends the list; a null
        // result still refreshes the adapter with the current data.
        if (commentResults != null) {
            dataList.addAll(commentResults);
        }
        if (adapter != null)
            adapter.setData(dataList);
    }

    @Override
    public void onCommentAdded(NewsCommentResult newsCommentResult) {
        if (newsCommentResult != null) {
            if (adapter != null) {
                // The creation time is set to the current time on the device, so the new row shows
                // a fresh relative time.
                newsCommentResult.setCreateTime(System.currentTimeMillis());
                adapter.addItem(0, newsCommentResult);
                // Scrolls so the new comment at index 0, the first row after the header, is at the
                // top.
                layoutManager.scrollToPositionWithOffset(adapter.getHeaderCount(), 0);

            }
            commentCount++;
            cmtCountTxtView.setText(String.format(getString(R.string.comment_count),
                    commentCount));
        }
    }

    @Override
    public void onCommentDeleted(int position) {
        if (adapter != null)
            adapter.deleteItem(position);
        // The count drops even when the adapter is null, keeping it in step with the server-side
        // delete this callback reports.
        commentCount--;
        cmtCountTxtView.setText(String.format(getString(R.string.comment_count),
                commentCount));
    }

    @Override
    public void onNewsLiked(boolean isLike) {
        // Moves the local like count by one for each confirmed like or unlike; the floor at zero
        // keeps repeated unlikes from showing a negative number.
        if (isLike) {
            likeCount++;
            likeCheckBox.setText(String.valueOf(likeCount));
        } else {
            likeCount--;
            if (likeCount < 0)
                likeCount = 0;
            likeCheckBox.setText(String.valueOf(likeCount));
        }
    }

    @Override
    public void onNewsDislike() {

    }

    @Override
    public void onFavoriteAdded(FavoriteAddResult favoriteAddResult) {
        ToastUtils.show(R.string.favorite_success);

    }

    @Override
    public void onFavoriteCanceled(Boolean flag) {
        // The flag from the presenter chooses between the cancel success toast and the cancel
        // failure toast; the checkbox state is not rolled back either way.
        if (flag) {
            ToastUtils.show(R.string.favorite_cancel_success);
        } else {
            ToastUtils.show(R.string.favorite_cancel_failed);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with REQUEST_CODE_COMMENT are used; their extras give the
        // comment's list position and its new reply count.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COMMENT:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            int position = bundle.getInt("position");
                            int cmtReplyCount = bundle.getInt("CmtReplyCount");
                            updateCommentCount(position, cmtReplyCount);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Updates the model first, so an off-screen row shows the new count when it is bound again.
     * The visible row is found by adding the header count to the list position; for example, list
     * position 2 with one header is adapter row 3.
     */
    private void updateCommentCount(int position, int commentCount) {
        if (adapter == null) {
            return;
        }
        TextView textView = (TextView) adapter.getViewByPosition(recyclerView,
                position + adapter.getHeaderCount(),
                R.id.tv_comment_count);
        NewsCommentResult newsCommentResult = (NewsCommentResult) adapter.getData().get(position);
        newsCommentResult.setCommentCount(commentCount);
        if (textView != null) {
            textView.setText(String.format(getResources().getString(R.string.count_reply),
                    commentCount));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onDestroy() {
        // Releases RichText work bound to this activity, and stops the loading animation if the
        // content never finished rendering.
        RichText.clear(this);
        if (loadingView != null) {
            loadingView.stopAnimator();
            loadingView = null;
        }
        super.onDestroy();
        mKeyboardHeightProvider.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and sent through exit(), so the caller always receives the
        // counts; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the launch type and position back with the current comment and like counts as
     * RESULT_OK, so the opening list can refresh that one row.
     */
    private void exit() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("position", position);
        bundle.putInt("commentCount", commentCount);
        bundle.putInt("likeCount", likeCount);

        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is attached only while the activity is in the foreground, so no keyboard
        // callbacks arrive while it is paused.
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Detaches from keyboard reports and dismisses any open popup, so it does not stay on
        // screen over another window while this one is paused.
        mKeyboardHeightProvider.setKeyboardHeightObserver(null);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
