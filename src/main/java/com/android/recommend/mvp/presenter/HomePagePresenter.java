/*
 * Presents a channel's news feed. On the first request it shows the feed cached in the local
 * database; it then always fetches from the server, passes the result to the view and rewrites the
 * cache. Cached rows are keyed by channel id, member id and a type (0 for top items, 1 for normal
 * items), and each row holds a whole list as Gson JSON. The first and last serial numbers from
 * each server response are stored in fields and sent with the next request, so paging depends on
 * calls going through this one instance. It also reports dislikes and comment browse counts.
 */
package com.android.recommend.mvp.presenter;

import android.content.Context;

import com.android.recommend.base.BasePresenter;
import com.android.recommend.bean.CmtBrowseResult;
import com.android.recommend.bean.NewsResult;
import com.android.recommend.bean.RecommendNewsResult;
import com.android.recommend.db.DbManager;
import com.android.recommend.db.PropertyCheck;
import com.android.recommend.db.bean.News;
import com.android.recommend.db.dao.NewsDao;
import com.android.recommend.http.BaseObserver;
import com.android.recommend.http.BaseResponse;
import com.android.recommend.mvp.contract.HomePageContract;
import com.android.recommend.utils.PostUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.greendao.query.QueryBuilder;

public class HomePagePresenter extends BasePresenter<HomePageContract.View> implements HomePageContract.Presenter {

    private Context mContext;
    /**
     * Cleared after the first getNews call, so the cache is shown only once per presenter.
     */
    private boolean isCacheNeed = true;
    /**
     * Paging cursors start at zero and are overwritten by every successful response, whichever
     * channel it came from.
     */
    private long lastSerialNumber = 0;
    private long firstSerialNumber = 0;
    private String memberId;

    public HomePagePresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void getNews(final String channelId, final int direction, final int curPage, final int pageSize) {
        if (isCacheNeed) {
            List<News> cacheTopNewsList = queryNews(channelId, 0);
            List<News> cacheNormalNewsList = queryNews(channelId, 1);
            List<NewsResult> cacheTopNewsResults = convertNews(cacheTopNewsList);
            List<NewsResult> cacheNormalNewsResults = convertNews(cacheNormalNewsList);
            if (isViewAttached()) {
                // Cached lists are passed with direction 0 and a final argument of true. Network
                // results pass the caller's direction and false.
                getView().onRecommendNews(cacheTopNewsResults, cacheNormalNewsResults, 0, true);
            }
            isCacheNeed = false;
        }

        // The network request runs even when the cache was just shown, so the view can receive two
        // updates in a row.
        getNewsFromNetwork(channelId, direction, curPage, pageSize);
    }

    @Override
    public void getNewsFromNetwork(final String channelId, final int direction, int curPage, final int pageSize) {
        Observable<BaseResponse<RecommendNewsResult>> pageContentObservable;
        // Only the channel id "hot" uses the hot-news endpoint, which takes no channel id. All
        // other channels use the recommend endpoint.
        if ("hot".equals(channelId)) {
            pageContentObservable = apiService.getHotNews(pageSize, direction,
                    firstSerialNumber, lastSerialNumber);
        } else {
            pageContentObservable = apiService.getRecommend(channelId, pageSize, direction,
                    firstSerialNumber, lastSerialNumber);
        }

        // The observer's data arrives typed as Object, so onSuccess casts it to
        // RecommendNewsResult before reading the cursors and lists.
        addSubscribe(pageContentObservable, new BaseObserver<Object>(mContext, getView()) {
            @Override
            protected void onSuccess(Object data) {
                lastSerialNumber = ((RecommendNewsResult) data).getLastSerialNumber();
                firstSerialNumber = ((RecommendNewsResult) data).getFirstSerialNumber();
                List<NewsResult> topNews = ((RecommendNewsResult) data).getTopItems();
                List<NewsResult> normalNews = ((RecommendNewsResult) data).getItems();
                if (isViewAttached()) {
                    getView().onRecommendNews(topNews, normalNews, direction, false);
                }

                // 插入数据库
                insertNews(channelId, topNews, normalNews);
            }
        });

    }

    /**
     * 删除栏目下的全部缓存数据
     */
    public void removeAllNews(String programaId) {
        // Deletes every cached row of the channel, for all members and both types. Matched
        // entities are deleted without being detached from the DAO's identity scope.
        NewsDao newsDao = DbManager.getInstance().getNewsDao();
        QueryBuilder<News> where = newsDao.queryBuilder().where(PropertyCheck.eq(NewsDao.Properties.ProgramaId, programaId));
        where.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 保存新闻数据
     */
    private void insertNews(String programaId, List<NewsResult> topNewsList, List<NewsResult> normalNewsList) {
        NewsDao newsDao = DbManager.getInstance().getNewsDao();
        // A null or empty list leaves the existing cache of that type untouched.
        if (topNewsList != null && topNewsList.size() > 0) {
            // 删除旧的头条数据
            List<News> cacheTopNews = newsDao.queryBuilder()
                    .where(PropertyCheck.eq(NewsDao.Properties.ProgramaId, programaId),
                            PropertyCheck.eq(NewsDao.Properties.MemberId, memberId),
                            PropertyCheck.eq(NewsDao.Properties.Type, 0)).list();
            // Top items keep a single row: all old rows for this channel and member are deleted
            // before the new row is inserted.
            newsDao.deleteInTx(cacheTopNews);
            // 插入新数据
            String cacheContent = new Gson().toJson(topNewsList);
            // The id is passed as null so the database assigns it. The current time is what
            // queryNews and the trimming below sort on.
            News topNews = new News(null, System.currentTimeMillis(), cacheContent, programaId, memberId, 0);
            newsDao.insert(topNews);
        }

        if (normalNewsList != null && normalNewsList.size() > 0) {
            // 只保留最近三条缓存
            Integer integer = 1;
            long count = newsDao.queryBuilder()
                    .where(PropertyCheck.eq(NewsDao.Properties.ProgramaId, programaId),
                            PropertyCheck.eq(NewsDao.Properties.MemberId, memberId),
                            PropertyCheck.eq(NewsDao.Properties.Type, integer)).count();
            // With rows sorted newest first, indexes 3 and up are deleted, leaving three old rows
            // before the new one is added. For example, 5 rows become 3, then 4 after the insert.
            // With 3 rows nothing is deleted, and the insert makes 4.
            if (count >= 4) {
                List<News> news = newsDao.queryBuilder()
                        .where(PropertyCheck.eq(NewsDao.Properties.ProgramaId, programaId),
                                PropertyCheck.eq(NewsDao.Properties.MemberId, memberId),
                                PropertyCheck.eq(NewsDao.Properties.Type, integer))
                        .orderDesc(NewsDao.Properties.Time)
                        .list();
                if (news != null && news.size() >= 4) {
                    for (int i = 3; i < news.size(); i++) {
                        newsDao.delete(news.get(i));
                    }
                }
            }
            // 插入新数据
            String cacheContent = new Gson().toJson(normalNewsList);
            News normalNews = new News(null, System.currentTimeMillis(), cacheContent, programaId, memberId, 1);
            newsDao.insert(normalNews);
        }
    }

    /**
     * Returns the rows of one type for a channel and member, newest first. greenDAO returns an
     * empty list when nothing matches.
     */
    private List<News> queryNews(String programaId, int type) {
        NewsDao newsDao = DbManager.getInstance().getNewsDao();
        List<News> newsList = newsDao.queryBuilder()
                .where(PropertyCheck.eq(NewsDao.Properties.ProgramaId, programaId),
                        PropertyCheck.eq(NewsDao.Properties.MemberId, memberId),
                        PropertyCheck.eq(NewsDao.Properties.Type, type))
                .orderDesc(NewsDao.Properties.Time)
                .list();
        return newsList;

    }

    /**
     * Returns a new empty list for null or empty input; otherwise the returned list comes from
     * decoding the records' JSON content with Gson.
     */
    private List<NewsResult> convertNews(List<News> newsList) {
        List<NewsResult> list = new ArrayList<>();
        Gson gson = new Gson();
        if (newsList != null && newsList.size() > 0) {
            for (News news : newsList) {
                list = gson.fromJson(news.getContent(), new TypeToken<List<NewsResult>>() {
                }.getType());
            }
        }
        return list;
    }

    @Override
    public void dislikeNews(String newsId, String reason) {
        // The server's Boolean is not read; any success code triggers onNewsDislike.
        addSubscribe(apiService.dislikeNews(newsId, reason), new BaseObserver<Boolean>(mContext, getView()) {
            @Override
            protected void onSuccess(Boolean flag) {
                if (isViewAttached()) {
                    getView().onNewsDislike();
                }
            }
        });
    }

    @Override
    public void updateCmtBrowseCount(String itemId, int itemType, String appId, String spId) {
        // Parameters go into a map that PostUtils turns into the request body; itemType stays an
        // Integer in that map.
        Map<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("itemType", itemType);
        params.put("appId", appId);
        params.put("spId", spId);
        RequestBody requestBody = PostUtils.toRequestBody(params);
        addSubscribe(apiService.updateCmtBrowseCount(requestBody), new BaseObserver<CmtBrowseResult>(mContext, getView()) {
            @Override
            protected void onSuccess(CmtBrowseResult result) {
                if (isViewAttached()) {
                    getView().onCmtBrowseUpdate(result);
                }
            }
        });
    }
}
