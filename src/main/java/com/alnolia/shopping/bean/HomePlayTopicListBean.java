/*
 * Describes one topic theme on the home list: its id, title, thumbnail and background image, plus
 * a list of play entries and a list of topic commodities. Both lists start empty and can be
 * appended to or replaced. mergeBeanByTopicID copies another bean's fields and play list over this
 * one while keeping the current topic list.
 */
package com.alnolia.shopping.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐位列表不同专题主题列表
 * 
 */
public class HomePlayTopicListBean implements Bean {

	private static final long serialVersionUID = 9062257099409543188L;

	private List<HomeShoppingPlayInfoBean> playList;

	private List<HomeSubCommodityBean> topicList;

	private int id;

	private String title;

	private String thumbnail;

	private String background_image;

	public HomePlayTopicListBean() {
		playList = new ArrayList<HomeShoppingPlayInfoBean>();
		topicList = new ArrayList<HomeSubCommodityBean>();
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setBackGroundImage(String backImage) {
		this.background_image = backImage;
	}

	public String getBackGroundImage() {
		return background_image;
	}

	/**
	 * The null check skips the add when setPlayInfoBeanList was given null.
	 */
	public void addPlayInfoBean(HomeShoppingPlayInfoBean pib) {
		if (playList != null) {
			playList.add(pib);
		}
	}

	public void setPlayInfoBeanList(List<HomeShoppingPlayInfoBean> playList) {
		this.playList = playList;
	}

	public List<HomeShoppingPlayInfoBean> getPlayInfoBeanList() {
		return playList;
	}

	public void addSubCommodityBean(HomeSubCommodityBean hscb) {
		if (topicList != null) {
			topicList.add(hscb);
		}
	}

	public void setSubCommodityBean(List<HomeSubCommodityBean> topicList) {
		this.topicList = topicList;
	}
	
	public List<HomeSubCommodityBean> getTopicList() {
		return topicList;
	}

	/**
	 * 用新bean的数据覆盖当前数据，专题列表保持不变
	 * @param bean 新的bean对象
	 */
	public void mergeBeanByTopicID(HomePlayTopicListBean bean) {
		// A null bean leaves every field unchanged.
		if (bean != null) {
			id = bean.getId();
			title = bean.getTitle();
			thumbnail = bean.getThumbnail();
			background_image = bean.getBackGroundImage();
			// The other bean's list object is shared, not copied, so later changes made through
			// either bean show in both.
			this.playList = bean.getPlayInfoBeanList();
		}
	}
}
