/* Stand-in for SmartRefreshLayout 1.1's RefreshLayout interface (the members the app calls). */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
	RefreshLayout setEnableRefresh(boolean enabled);

	RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled);

	RefreshLayout setRefreshHeader(ClassicsHeader header);

	RefreshLayout setRefreshFooter(ClassicsFooter footer);

	RefreshLayout setOnRefreshListener(OnRefreshListener listener);

	RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

	RefreshLayout finishRefresh();

	RefreshLayout finishLoadMore();

	RefreshLayout finishLoadMore(boolean success);
}
