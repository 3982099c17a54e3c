package com.android.recommend.http;

import com.android.recommend.bean.ChannelResult;
import com.android.recommend.bean.CmtBrowseResult;
import com.android.recommend.bean.FavoriteAddResult;
import com.android.recommend.bean.NewsCommentResult;
import com.android.recommend.bean.NewsDetailResult;
import com.android.recommend.bean.RecommendNewsResult;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The news API, relative to RecommendSDK.getBaseUrl(). Null arguments are left out of the request.
 */
public interface ApiService {

    @GET("news/channels")
    Observable<BaseResponse<ChannelResult>> getChannelList();

    @GET("news/recommend")
    Observable<BaseResponse<RecommendNewsResult>> getRecommend(@Query("channelId") String channelId,
                                                               @Query("pageSize") int pageSize,
                                                               @Query("direction") int direction,
                                                               @Query("firstSerialNumber") long firstSerialNumber,
                                                               @Query("lastSerialNumber") long lastSerialNumber);

    @GET("news/hot")
    Observable<BaseResponse<RecommendNewsResult>> getHotNews(@Query("pageSize") int pageSize,
                                                             @Query("direction") int direction,
                                                             @Query("firstSerialNumber") long firstSerialNumber,
                                                             @Query("lastSerialNumber") long lastSerialNumber);

    @FormUrlEncoded
    @POST("news/dislike")
    Observable<BaseResponse<Boolean>> dislikeNews(@Field("itemId") String itemId, @Field("reason") String reason);

    /** JSON body {itemId, itemType, appId, spId}. */
    @POST("news/browse")
    Observable<BaseResponse<CmtBrowseResult>> updateCmtBrowseCount(@Body RequestBody body);

    @GET("news/detail")
    Observable<BaseResponse<NewsDetailResult>> getNewsDetail(@Query("itemId") String itemId);

    @GET("news/comments")
    Observable<BaseResponse<List<NewsCommentResult>>> getNewsComment(@Query("itemId") String itemId,
                                                                     @Query("parentId") String parentId,
                                                                     @Query("startId") String startId,
                                                                     @Query("limit") int limit,
                                                                     @Query("spIdOfItem") String spIdOfItem,
                                                                     @Query("appIdOfItem") String appIdOfItem,
                                                                     @Query("itemType") int itemType);

    @FormUrlEncoded
    @POST("news/comment/add")
    Observable<BaseResponse<NewsCommentResult>> addNewsComment(@Field("itemId") String itemId,
                                                               @Field("parentId") String parentId,
                                                               @Field("content") String content,
                                                               @Field("spIdOfItem") String spIdOfItem,
                                                               @Field("appIdOfItem") String appIdOfItem,
                                                               @Field("itemType") int itemType);

    @FormUrlEncoded
    @POST("news/comment/delete")
    Observable<BaseResponse<Boolean>> deleteComment(@Field("id") String id);

    @FormUrlEncoded
    @POST("news/like")
    Observable<BaseResponse<Boolean>> likeNews(@Field("itemId") String itemId);

    @FormUrlEncoded
    @POST("news/like/cancel")
    Observable<BaseResponse<Boolean>> cancelLikeNews(@Field("itemId") String itemId);

    @FormUrlEncoded
    @POST("news/favorite/add")
    Observable<BaseResponse<FavoriteAddResult>> addFavorite(@Field("itemId") String itemId,
                                                            @Field("appId") String appId,
                                                            @Field("spId") String spId,
                                                            @Field("itemType") int itemType);

    @FormUrlEncoded
    @POST("news/favorite/cancel")
    Observable<BaseResponse<Boolean>> cancelFavorite(@Field("itemId") String itemId,
                                                     @Field("appId") String appId,
                                                     @Field("spId") String spId,
                                                     @Field("itemType") int itemType);
}
