package com.android.recommend.mvp.contract;

import com.android.recommend.base.IView;
import com.android.recommend.db.bean.Channel;

import java.util.List;

/**
 * The news home: one tab per channel.
 */
public interface RecommendContract {

    interface View extends IView {
        void appendChannelFragment(List<Channel> channelList);
    }

    interface Presenter {
        void getChannelList();
    }
}
