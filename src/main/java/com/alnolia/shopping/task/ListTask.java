package com.alnolia.shopping.task;

import android.text.TextUtils;

import com.alnolia.shopping.R;
import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.ListBean;
import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.http.IHttpTask;
import com.alnolia.shopping.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListTask implements IHttpTask<ListBean>{

	private String url = HttpConfig.CALVATIX_SHOPPING_LIST_URL;
	private HashMap<String, String> map = new HashMap<String, String>();
	
	public ListTask(int pagesize, int page,HashMap<String, String> httpMap){
		map.put("source", "android_kankan_buy");
		map.put("channel", BaseApplication.getContext().getString(R.string.channel_name));
		map.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
		map.put("count", String.valueOf(pagesize));
		map.put("page", String.valueOf(page));
		for(String key : httpMap.keySet()){
			if(!TextUtils.isEmpty(key)){
				String value = httpMap.get(key);
				map.put(key, value);
			}
		}
		
	}

	@Override
	public ListBean getResultJsonObject(String json) {
		try{
			JSONObject jsonObject = new JSONObject(json);
			ListBean bean = new ListBean();
			if(!jsonObject.isNull("total")){
				bean.setTotal(jsonObject.getInt("total"));
			}
			//results 类型
			JSONArray jsonArray = jsonObject.getJSONArray("results");
			List<HomeShoppingPlayInfoBean> list = new ArrayList<HomeShoppingPlayInfoBean>();
			for(int i=0; i<jsonArray.length(); i++){
				try {
					JSONObject jo = jsonArray.getJSONObject(i);
					HomeShoppingPlayInfoBean hspib = new HomeShoppingPlayInfoBean();
					hspib.setId(jo.getInt("id"));
					hspib.setTitle(jo.getString("title"));
					hspib.setContent(jo.getString("contents"));
					hspib.setThumbnail(jo.getString("thumbnail"));
					hspib.setPrice(jo.getString("price"));
					hspib.setQRurl(jo.getString("url"));
					hspib.setVideoUrl(jo.getString("video_url"));
					if(jo.has("play_stat_url")){
						hspib.setStatUrl(jo.getString("play_stat_url"));
					}
					if(jo.has("tips_type")){
						hspib.setTipsType(jo.getInt("tips_type"));
					}
					list.add(hspib);	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			bean.setBeans(list);
			return bean;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getHttpUrl() {
		return url;
	}

	@Override
	public void setHttpUrl(String url) {
		this.url = url;
	}

	/**
	 * 设置参数
	 */
	@Override
	public void setParams(HashMap<String, String> httpMaps){
		this.map = httpMaps;
	}
	
	/**
	 * 获取参数
	 */
	@Override
	public Map<String, String> getParams(){
		return map;
	}
	
}
