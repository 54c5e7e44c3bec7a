/*
 * Pairs a section's configuration with its list data for cached pages; the configuration can be
 * given at construction and the data set later.
 */
package com.alnolia.shopping.bean;

/**
 * 缓存页面使用的bean
 *
 */
public class ListCacheBean implements Bean {

	private static final long serialVersionUID = 2992390741216427144L;

	
	/**
	 * 版块配置信息
	 */
	private ListConfigBean configBean;
	
	/**
	 * 版块数据信息
	 */
	private ListBean listBean;
	
	public ListCacheBean(){
		super();
	}
	
	public ListCacheBean(ListConfigBean bean){
		super();
		configBean = bean;
	}

	public ListConfigBean getConfigBean() {
		return configBean;
	}

	public void setConfigBean(ListConfigBean configBean) {
		this.configBean = configBean;
	}
	
	public ListBean getListBean() {
		return listBean;
	}

	public void setListBean(ListBean listBean) {
		this.listBean = listBean;
	}

	/**
	 * 判断是否是当前Bean
	 * @param bean 比较bean
	 * @return 比较结果
	 */
	public boolean isCurrentBean(ListConfigBean bean){
		// Compares with ListConfigBean.equals, and returns false when either side is null,
		// including when both are.
		if( bean != null && configBean != null && bean.equals(configBean)){
			return true;
		}else{
			return false;
		}
	}
}
