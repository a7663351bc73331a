/*
 * Stand-in for the com.cjj material pull-to-refresh library, which no registry here serves:
 * what MaterialRefreshLayout tells its user.
 */
package com.cjj;

public interface MaterialRefreshListener {

	/** 下拉超过阈值后松手：开始刷新 */
	void onRefresh(MaterialRefreshLayout materialRefreshLayout);

	/** 内容到底（滑到底或在底部上拉）：开始加载更多 */
	void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);

	/** finishRefresh 结束了一次刷新 */
	void onfinish();
}
