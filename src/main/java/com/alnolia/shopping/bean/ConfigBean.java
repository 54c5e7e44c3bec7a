/*
 * Holds the list of section configurations and the recommendation flag images; both start null and
 * are stored and returned as given by their setters.
 */
package com.alnolia.shopping.bean;

import java.util.List;

/**
 * 配置信息bean
 */
public class ConfigBean implements Bean {

	private List<ListConfigBean> mListConfigBean;
	
	private FlagBeans mFlagBean;

	/**
	 * 设置版块信息
	 * @param configBean 版块信息
	 */
	public void setListConfigBean(List<ListConfigBean> configBean){
		mListConfigBean = configBean;
	}

	public List<ListConfigBean> getListConfigBean(){
		return mListConfigBean;
	}
	
	/**
	 * 设置推荐信息
	 * @param flagBean 推荐信息
	 */
	public void setFlagBean(FlagBeans flagBean){
		mFlagBean = flagBean;
	}

	public FlagBeans getFlagBean(){
		return mFlagBean;
	}
}
