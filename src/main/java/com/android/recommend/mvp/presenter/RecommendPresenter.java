/*
 * Loads the channel tabs. It first hands the view the channels cached in the database, then
 * requests the list from the server and converts it to Channel entities. On success it shows the
 * new list and replaces the whole cache. The view can therefore receive two lists, the cached one
 * first.
 */
package com.android.recommend.mvp.presenter;

import android.content.Context;

import com.android.recommend.base.BasePresenter;
import com.android.recommend.bean.ChannelResult;
import com.android.recommend.db.DbManager;
import com.android.recommend.db.bean.Channel;
import com.android.recommend.http.BaseObserver;
import com.android.recommend.http.BaseResponse;
import com.android.recommend.mvp.contract.RecommendContract;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RecommendPresenter extends BasePresenter<RecommendContract.View> implements RecommendContract.Presenter {

    private Context mContext;

    public RecommendPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void getChannelList() {

        // An empty table gives the view an empty list before the network answers.
        List<Channel> channelList = readCacheChannelList();

        if (isViewAttached()) {
            getView().appendChannelFragment(channelList);
        }

        addSubscribe(apiService.getChannelList()
                        .map(new Function<BaseResponse<ChannelResult>, BaseResponse<List<Channel>>>() {
                            @Override
                            public BaseResponse<List<Channel>> apply(BaseResponse<ChannelResult> channelResultBaseResponse) throws Exception {
                                ChannelResult channelResult = channelResultBaseResponse.getData();
                                if (channelResult == null) {
                                    // Without data, the server's errcode and errmsg are kept, so a
                                    // failure code still reaches onError.
                                    return new BaseResponse<List<Channel>>(channelResultBaseResponse.getErrcode(), channelResultBaseResponse.getErrmsg());
                                }
                                List<ChannelResult.ChannelListBean> channelList = channelResult.getChannelList();
                                List<Channel> newChannelList = new ArrayList<>();
                                for (ChannelResult.ChannelListBean channelListBean : channelList) {
                                    newChannelList.add(new Channel(channelListBean.getId(), channelListBean.getName()));
                                }
                                // A converted list is wrapped with errcode 0, which BaseObserver
                                // always treats as success.
                                return new BaseResponse<List<Channel>>(0, newChannelList);
                            }
                        })
                , new BaseObserver<List<Channel>>(mContext) {
                    @Override
                    protected void onSuccess(List<Channel> channelList) {
                        if (isViewAttached()) {
                            getView().appendChannelFragment(channelList);
                        }
                        // The old cache is cleared before inserting, so the table holds only the
                        // latest list. An empty list leaves the table empty, because
                        // insertChannelList skips it.
                        deleteChannelList();
                        insertChannelList(channelList);
                    }
                });
    }

    private void deleteChannelList() {
        DbManager.getInstance().getChannelDao().deleteAll();
    }

    private List<Channel> readCacheChannelList() {
        List<Channel> channelList = DbManager.getInstance().getChannelDao().loadAll();
        return channelList;
    }

    private void insertChannelList(List<Channel> channelList) {
        if (channelList == null || channelList.size() == 0) {
            return;
        }

        // insertInTx writes all channels in one transaction.
        DbManager.getInstance().getChannelDao().insertInTx(channelList);
    }
}
