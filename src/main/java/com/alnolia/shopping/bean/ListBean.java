/*
 * Holds the list state of one section so more pages can be appended: the total, the page loaded so
 * far, a flag while a further page is loading, and the items.
 */
package com.alnolia.shopping.bean;

import java.util.List;

/**
 * 版块列表数据bean: 总数、已加载的页和商品列表
 */
public class ListBean implements Bean {

	private static final long serialVersionUID = 1L;

	private int total;

	private int currentPage;

	private boolean loadingMore;

	/**
	 * Null until setBeans is called; the list passed in is stored as given.
	 */
	private List<HomeShoppingPlayInfoBean> beans;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	public List<HomeShoppingPlayInfoBean> getBeans() {
		return beans;
	}

	public void setBeans(List<HomeShoppingPlayInfoBean> beans) {
		this.beans = beans;
	}
}
