package com.alnolia.shopping.task;

import com.alnolia.shopping.R;
import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.http.IHttpTask;
import com.alnolia.shopping.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SimpleCommodityTask implements IHttpTask<HomeShoppingPlayInfoBean> {

	private String url = HttpConfig.CALVATIX_SHOPPING_SIMPLE_COMMODITY_URL;
	private HashMap<String, String> map = new HashMap<String, String>();
	
	
	public SimpleCommodityTask(){
		map.put("source", "android_kankan_buy");
		map.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
		map.put("channel", BaseApplication.getContext().getString(R.string.channel_name));
	}
	
	@Override
	public HomeShoppingPlayInfoBean getResultJsonObject(String json) {
		HomeShoppingPlayInfoBean bean;
		try {
			JSONObject jo = new JSONObject(json);
			bean = new HomeShoppingPlayInfoBean();
			if(jo.has("id")){
				bean.setId(jo.getInt("id"));
			}
			if(jo.has("title")){
				bean.setTitle(jo.getString("title"));
			}
			if(jo.has("contents")){
				bean.setContent(jo.getString("contents"));
			}
			if(jo.has("price")){
				bean.setPrice(jo.getString("price"));
			}
			if(jo.has("url")){
				bean.setQRurl(jo.getString("url"));
			}
			if(jo.has("thumbnail")){
				bean.setThumbnail(jo.getString("thumbnail"));
			}
			if(jo.has("video_url")){
				bean.setVideoUrl(jo.getString("video_url"));
			}
			if(jo.has("play_stat_url")){
				bean.setStatUrl(jo.getString("play_stat_url"));
			}
			if(jo.has("tips_type")){
				bean.setTipsType(jo.getInt("tips_type"));
			}
			
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	public String getHttpUrl() {
		return url;
	}

	@Override
	public void setHttpUrl(String url) {
		this.url = url;
	}

	@Override
	public void setParams(HashMap<String, String> httpMaps) {
		this.map = httpMaps;
		if(this.map!=null && !this.map.containsKey("source")){
			this.map.put("source", "android_kankan_buy");
		}
		if(this.map!=null && !this.map.containsKey("version")){
			this.map.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
		}
		if(this.map!=null && !this.map.containsKey("channel")){
			this.map.put("channel", BaseApplication.getContext().getString(R.string.channel_name));
		}
	}

	@Override
	public Map<String, String> getParams() {
		return map;
	}

}
