/*
 * Collects two lists of recommendation image URLs, one for topics and one for items, each starting
 * as an empty ArrayList that the add methods append to and the setters replace.
 */
package com.alnolia.shopping.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐信息bean
 */
public class FlagBeans implements Bean {

	/**
	 * 专题推荐图片
	 */
	private List<String> mTopicFlagUrlList = new ArrayList<String>();
	
	/**
	 * 商品推荐图片
	 */
	private List<String> mItemFlagUrlList = new ArrayList<String>();

	/**
	 * 加入专题推荐图到列表数据
	 */
	public void addTopicFlagUrlList(String url){
		// The check matters only after setTopicFlagUrlList has been given null, in which case the
		// add is skipped silently.
		if(mTopicFlagUrlList != null){
			mTopicFlagUrlList.add(url);
		}
	}
	
	public void setTopicFlagUrlList(List<String> list){
		mTopicFlagUrlList = list;
	}
	
	public List<String> getTopicFlagUrlList(){
		return mTopicFlagUrlList;
	}
	
	/**
	 * 加入商品推荐图到列表数据
	 */
	public void addItemFlagUrlList(String url){
		if(mItemFlagUrlList != null){
			mItemFlagUrlList.add(url);
		}
	}
	
	public void setItemFlagUrlList(List<String> list){
		mItemFlagUrlList = list;
	}
	
	public List<String> getItemFlagUrlList(){
		return mItemFlagUrlList;
	}
	
}
