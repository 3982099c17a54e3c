package com.android.recommend.mvp.contract;

import com.android.recommend.base.IView;
import com.android.recommend.bean.FavoriteAddResult;
import com.android.recommend.bean.NewsCommentResult;
import com.android.recommend.bean.NewsDetailResult;

import java.util.List;

/**
 * The news detail screen: body, comments, like and favourite.
 */
public interface NewsDetailContract {

    interface View extends IView {
        void onNewsDetail(NewsDetailResult newsDetailResult);

        void onCommentList(List<NewsCommentResult> commentResults);

        void onCommentAdded(NewsCommentResult newsCommentResult);

        void onCommentDeleted(int position);

        void onNewsLiked(boolean isLike);

        void onNewsDislike();

        void onFavoriteAdded(FavoriteAddResult favoriteAddResult);

        void onFavoriteCanceled(Boolean flag);
    }

    interface Presenter {
        void getNewsDetail(String newsId);

        void loadComments(String newsId, String startId, int limit, String spIdOfItem, String appIdOfItem, int itemType);

        void addComment(String itemId, String comment, String spIdOfItem, String appIdOfItem, int itemType);

        void deleteComment(String id, int position);

        void likeNews(String newsId);

        void cancelLikeNews(String newsId);

        void dislikeNews(String newsId, String reason);

        void addFavorite(String newsId, String appId, String spId, int itemType);

        void cancelFavorite(String newsId, String appId, String spId, int itemType);
    }
}
