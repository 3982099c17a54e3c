package com.android.recommend.mvp.contract;

import com.android.recommend.base.IView;
import com.android.recommend.bean.CmtBrowseResult;
import com.android.recommend.bean.NewsResult;

import java.util.List;

/**
 * A channel's news page. Direction: 0 first load, -1 refresh (newer), 1 load more (older).
 */
public interface HomePageContract {

    interface View extends IView {
        void onRecommendNews(List<NewsResult> topNews, List<NewsResult> normalNews, int direction, boolean isFromCache);

        void onBusinessNews(List<NewsResult> normalNews, int direction, boolean isFromCache, int itemCount);

        void onNewsDislike();

        void onCmtBrowseUpdate(CmtBrowseResult result);
    }

    interface Presenter {
        void getNews(String channelId, int direction, int curPage, int pageSize);

        void getNewsFromNetwork(String channelId, int direction, int curPage, int pageSize);

        void dislikeNews(String newsId, String reason);

        void updateCmtBrowseCount(String itemId, int itemType, String appId, String spId);
    }
}
