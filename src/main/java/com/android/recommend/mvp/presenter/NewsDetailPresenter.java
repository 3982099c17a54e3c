/*
 * Backs the news detail screen. Each method starts one inherited apiService call through
 * addSubscribe, using a BaseObserver tied to the view. That observer shows and hides loading and
 * sends failure codes to ExceptionHandler. On success, each method forwards the outcome to the
 * matching view callback, but only if a view is still attached. Apart from the Context, the
 * presenter keeps no state, so the calls do not depend on each other or on their order.
 */
package com.android.recommend.mvp.presenter;

import android.content.Context;

import com.android.recommend.base.BasePresenter;
import com.android.recommend.bean.FavoriteAddResult;
import com.android.recommend.bean.NewsCommentResult;
import com.android.recommend.bean.NewsDetailResult;
import com.android.recommend.http.BaseObserver;
import com.android.recommend.mvp.contract.NewsDetailContract;

import java.util.List;

public class NewsDetailPresenter extends BasePresenter<NewsDetailContract.View> implements NewsDetailContract.Presenter {

    private Context mContext;

    public NewsDetailPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void getNewsDetail(String newsId) {
        // The detail data reaches the view exactly as returned, including null if the response
        // carried no data.
        addSubscribe(apiService.getNewsDetail(newsId), new BaseObserver<NewsDetailResult>(mContext, getView()) {
            @Override
            protected void onSuccess(NewsDetailResult data) {
                if (isViewAttached()) {
                    getView().onNewsDetail(data);
                }
            }
        });
    }

    @Override
    public void loadComments(String newsId, String startId, int limit, String spIdOfItem, String appIdOfItem, int itemType) {
        // The second argument is passed as null here.
        addSubscribe(apiService.getNewsComment(newsId, null, startId, limit, spIdOfItem, appIdOfItem, itemType),
                new BaseObserver<List<NewsCommentResult>>(mContext, getView()) {
                    @Override
                    protected void onSuccess(List<NewsCommentResult> data) {
                        if (isViewAttached()) {
                            getView().onCommentList(data);
                        }
                    }
                });
    }

    @Override
    public void addComment(String itemId, String comment, String spIdOfItem, String appIdOfItem, int itemType) {
        // As with loading comments, the second argument is passed as null.
        addSubscribe(apiService.addNewsComment(itemId, null, comment, spIdOfItem, appIdOfItem, itemType),
                new BaseObserver<NewsCommentResult>(mContext, getView()) {
                    @Override
                    protected void onSuccess(NewsCommentResult newsCommentResult) {
                        if (isViewAttached()) {
                            getView().onCommentAdded(newsCommentResult);
                        }
                    }
                });
    }

    @Override
    public void deleteComment(String id, final int position) {
        // The position is captured so the view can act on that row once the server confirms. The
        // returned flag is not read.
        addSubscribe(apiService.deleteComment(id), new BaseObserver<Boolean>(mContext, getView()) {
            @Override
            protected void onSuccess(Boolean flag) {
                if (isViewAttached()) {
                    getView().onCommentDeleted(position);
                }
            }
        });
    }

    @Override
    public void likeNews(String newsId) {
        // Any success code reports liked, and the Boolean from the server is ignored.
        // cancelLikeNews mirrors this by reporting false.
        addSubscribe(apiService.likeNews(newsId), new BaseObserver<Boolean>(mContext, getView()) {
            @Override
            protected void onSuccess(Boolean flag) {
                if (isViewAttached()) {
                    getView().onNewsLiked(true);
                }
            }
        });
    }

    @Override
    public void cancelLikeNews(String newsId) {
        addSubscribe(apiService.cancelLikeNews(newsId), new BaseObserver<Boolean>(mContext, getView()) {
            @Override
            protected void onSuccess(Boolean flag) {
                if (isViewAttached()) {
                    getView().onNewsLiked(false);
                }
            }
        });
    }

    @Override
    public void dislikeNews(String newsId, String reason) {
        // Same request and callback as the dislike in HomePagePresenter.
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
    public void addFavorite(String newsId, String appId, String spId, int itemType) {
        // The server's FavoriteAddResult is handed to the view unchanged.
        addSubscribe(apiService.addFavorite(newsId, appId, spId, itemType), new BaseObserver<FavoriteAddResult>(mContext, getView()) {
            @Override
            protected void onSuccess(FavoriteAddResult data) {
                if (isViewAttached()) {
                    getView().onFavoriteAdded(data);
                }
            }
        });
    }

    @Override
    public void cancelFavorite(String newsId, String appId, String spId, int itemType) {
        // Unlike the like calls, the server's Boolean is passed through to onFavoriteCanceled.
        addSubscribe(apiService.cancelFavorite(newsId, appId, spId, itemType), new BaseObserver<Boolean>(mContext, getView()) {
            @Override
            protected void onSuccess(Boolean data) {
                if (isViewAttached()) {
                    getView().onFavoriteCanceled(data);
                }
            }
        });
    }

}
