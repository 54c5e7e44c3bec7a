package com.alnolia.shopping.task;

import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.ObtainPlatformLibsBean;
import com.alnolia.shopping.bean.PlatformLibBean;
import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.http.IHttpTask;
import com.alnolia.shopping.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取平台库
 */
public class PlatformLibTask implements IHttpTask<ObtainPlatformLibsBean> {

	
	private String url = HttpConfig.PLATFORM_PARSER_LIB_URL;
	private HashMap<String, String> map;
	
	public PlatformLibTask(){
		if(map == null){
			map = new HashMap<String, String>();
		}
		map.put("source", "android_kankan_buy");
		map.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
	}
	
	@Override
	public ObtainPlatformLibsBean getResultJsonObject(String json) {
		ObtainPlatformLibsBean mlibsBean = new ObtainPlatformLibsBean();
		try{
			JSONArray jsonArray = new JSONArray(json);
			for(int i=0; i<jsonArray.length(); i++){
				try {
					PlatformLibBean pb = new PlatformLibBean();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					pb.setMD5(jsonObject.getString("md5"));
					pb.setUri(jsonObject.getString("url"));
					pb.setPath(jsonObject.getString("name"));
					mlibsBean.addLibBean(pb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return mlibsBean;
		}catch(Exception e){
			e.printStackTrace();
		}
		return mlibsBean;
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

	
	/**
	 * 添加参数
	 */
	public void addParams(String key,String value){
		if(map == null){
			map = new HashMap<String, String>();
		}
		map.put(key, value);
	}
	
	
	
}
