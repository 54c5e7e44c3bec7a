/*
 * Groups one channel commodity with two lists of sub commodities, one for recommended positions
 * and one for big topics. The constructor gives both lists empty ArrayLists so the add methods can
 * be called at once, and the setters replace a list wholesale.
 */
package com.alnolia.shopping.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品推荐位列表
 * 
 */
public class HomeCommodityBeans implements Bean {

	private static final long serialVersionUID = 5733357951996161441L;

	private HomeSubCommodityBean channelCommodityBean;
	
	private List<HomeSubCommodityBean> subCommodityBeans;
	
	private List<HomeSubCommodityBean> bigTopicCommodityBean;

	public HomeCommodityBeans() {
		// Instance fields are still null when the constructor runs, so both lists are created here
		// on every construction.
		if (subCommodityBeans == null) {
			subCommodityBeans = new ArrayList<HomeSubCommodityBean>();
		}
		if (bigTopicCommodityBean == null) {
			bigTopicCommodityBean = new ArrayList<HomeSubCommodityBean>();
		}
	}
	
	public void setHomeChannelCommodityBean(HomeSubCommodityBean bean){
		channelCommodityBean = bean;
	}
	
	public HomeSubCommodityBean getHomeChannelCommodityBean(){
		return channelCommodityBean;
	}
	
	public void setBigTopicCommodityBean(List<HomeSubCommodityBean> bean){
		bigTopicCommodityBean = bean;
	}
	
	/**
	 * Requires the current list to be non-null, which holds unless a setter stored null.
	 */
	public void addBigTopicCommodityBean(HomeSubCommodityBean bean){
		bigTopicCommodityBean.add(bean);
	}
	
	public List<HomeSubCommodityBean> getBigTopicCommodityBean(){
		return bigTopicCommodityBean;
	}

	/**
	 * 设置商品推荐位列表
	 * @param beans
	 */
	public void setHomeSubCommodityBeans(List<HomeSubCommodityBean> beans){
		subCommodityBeans = beans;
	}

	public void addHomeSubCommodityBeans(HomeSubCommodityBean bean){
		subCommodityBeans.add(bean);
	}

	public List<HomeSubCommodityBean> getHomeSubCommodityBeans(){
		return subCommodityBeans;
	}
}
