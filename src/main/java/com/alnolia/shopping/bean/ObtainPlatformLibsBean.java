/*
 * Holds the list of platform library entries, starting with an empty ArrayList that addLibBean
 * appends to and setLibBeans replaces; the getter returns that same list object.
 */
package com.alnolia.shopping.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 平台so包bean
 */
public class ObtainPlatformLibsBean implements Bean {

	/**
	 * 获得平台so数据包列表
	 * @return 平台so数据包列表
	 */
	public List<PlatformLibBean> getPlatformLibBeans() {
		return mLibBeans;
	}

	private List<PlatformLibBean> mLibBeans = new ArrayList<PlatformLibBean>();

	/**
	 * 添加平台so数据
	 * @param libBean 平台so数据表
	 */
	public void addLibBean(PlatformLibBean libBean) {
		mLibBeans.add(libBean);
	}

	public void setLibBeans(List<PlatformLibBean> libBeans) {
		mLibBeans = libBeans;
	}
}
