package com.alnolia.shopping.task;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.PlayQualityBean;
import com.alnolia.shopping.bean.PlaySkipBean;
import com.alnolia.shopping.bean.PlayUrlBean;
import com.alnolia.shopping.bean.VideoLanguageBean;
import com.alnolia.shopping.bean.VideoSegmentListBean;
import com.alnolia.shopping.bean.VideoSegmentUrlBean;
import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.http.HttpTaskFactory;
import com.alnolia.shopping.http.IHttpTask;
import com.alnolia.shopping.util.BasePath;
import com.alnolia.shopping.util.InvertBinaryUtils;
import com.alnolia.shopping.util.Utils;
import com.verycd.videoparserplugin.VideoParser;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取播放url
 *
 */
public class PlayUrlGetTask implements IHttpTask<PlayUrlBean> {

	private String url;
	
	private HashMap<String, String> map=null;

	public PlayUrlGetTask() {
		url = HttpConfig.PLAY_URL_URL;
	}

	@SuppressLint("NewApi")
	@Override
	public PlayUrlBean getResultJsonObject(String json) {
		PlayUrlBean pub = parse(json);
		if(pub != null && pub.getLocalParseParams() != null){
			JSONObject localParseParams = pub.getLocalParseParams();
			String localPlatform="";
			if(!localParseParams.isNull("platform")){
				try {
					localPlatform = localParseParams.getString("platform");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(!TextUtils.isEmpty(localPlatform)){
				// 反射调用
				String mVideoParserClassName = "com.verycd.videoparserplugin." + localPlatform + ".VideoParser";
				// dex文件名取MD5值
				final String mVideoParserDexName = Utils.getMD5( "com.verycd.videoparserplugin."+localPlatform+".VideoParser.dex");
				File parserFile = new File(BasePath.DATA_CACHE_PARSER_DATA + mVideoParserDexName);
				if(!parserFile.exists()){
					return pub; 
				}
				String optimizedDirectory = BasePath.PACK_FILESDIR_PATH;// 解压目录
				String originDexLocalFile = parserFile.getAbsolutePath();// 原始parser的文件路径
				String dexFile =BasePath.DATA_CACHE_PARSER_DATA + mVideoParserDexName+".dex";// 重命名parser文件路径
				try {
					InvertBinaryUtils.inveryBinary(originDexLocalFile, dexFile);// 生成一个反转二进制dex文件
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					 DexClassLoader classloader = new DexClassLoader(dexFile,optimizedDirectory,null,BaseApplication.getContext().getClassLoader());
				     VideoParser mParser = (VideoParser) classloader.loadClass(mVideoParserClassName).newInstance();
				     if(pub.getLocalParseParams() != null){
						 JSONObject jo = mParser.parse(pub.getLocalParseParams());
						 if(jo != null){
							 PlayUrlBean bean = parse(jo.toString());
							 if(bean != null){
								 pub.mergeBean(bean);
							 }
						 }else{
							 sendErrorReport(mParser.getVersion());
						 }
					 }
					 
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try{
					// 删除反转生成的dex文件
					File f = new File(dexFile);
					if(f.exists()){
						f.delete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					// 删除已解压出来的dex文件
					File cmpFile = new File(optimizedDirectory + mVideoParserDexName+".dex");
					if(cmpFile.exists()){
						cmpFile.delete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			
			}
		}
		return pub;
	}
	

	private PlayUrlBean parse(String json) {
		PlayUrlBean pub = new PlayUrlBean();
		
		try {
			JSONObject jo = new JSONObject(json);
			pub.setPageUrl(jo.getString("page_url"));
			pub.setVideoUrl(jo.getString("video_url"));
			pub.setPlatform(jo.getString("platform"));
			
			if(!jo.isNull("caption_url")){
				pub.setCaptionUrl(jo.getString("caption_url"));
			}

			if(!jo.isNull("set_ua")){
				pub.setSpecialUA(jo.getString("set_ua"));
			}
			
			if(!jo.isNull("lang_list")){
				JSONArray jsonArray = jo.getJSONArray("lang_list");
				if(jsonArray.length() > 0){
					List<VideoLanguageBean> langList = new ArrayList<VideoLanguageBean>();
					for(int i=0; i<jsonArray.length(); i++){
						try {
							VideoLanguageBean vlb = new VideoLanguageBean();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if(!jsonObject.isNull("name")){
								vlb.setName(jsonObject.getString("name"));
							}
							if(!jsonObject.isNull("type")){
								vlb.setType(jsonObject.getInt("type"));
							}
							if(!jsonObject.isNull("current")){
								boolean current = jsonObject.getBoolean("current");
								vlb.setCurrent(current);
								if(current){
									pub.setCurrentLanguageIndex(langList.size());
								}
							}
							langList.add(vlb);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					pub.setLanguageList(langList);
				}
			}
			
			JSONArray typeJArray = null;
			
			if(!jo.isNull("type_list")){
				typeJArray = jo.getJSONArray("type_list");
				for(int i=0; i<typeJArray.length(); i++){
					try {
						PlayQualityBean pqb = new PlayQualityBean();
						JSONObject jsonObject = typeJArray.getJSONObject(i);
						pqb.setName(jsonObject.getString("name"));
						pqb.setType(jsonObject.getString("type"));
						String qualityUrl = jsonObject.getString("url");
						pqb.setUrl(qualityUrl);
						if(!jsonObject.isNull("quality")){
							pqb.setBelongType(jsonObject.getInt("quality"));
						}
						pub.addQualityBean(pqb);
						
						if(!TextUtils.isEmpty(pub.getVideoUrl()) && pub.getVideoUrl().equals(qualityUrl)){
							pub.setQualityIndex(pub.getQualityBeans().size() - 1);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			if(!jo.isNull("try_mapping")){
				JSONArray platformJArray = jo.getJSONArray("try_mapping");
				Map<String , Integer> playform_id_map = new LinkedHashMap<String, Integer>();
				for(int i=0; i<platformJArray.length(); i++){
					try {
						JSONObject jsonObject = platformJArray.getJSONObject(i);
						int seriesId = jsonObject.getInt("playlink_id");
						String platformName = jsonObject.getString("platform");
						
						if(seriesId >= 0 && !TextUtils.isEmpty(platformName) ){
							playform_id_map.put(platformName, seriesId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(playform_id_map.size() > 0){
					pub.setSwitchSeriesBeanMap(playform_id_map);
				}
			}
			
			try{
				if(!jo.isNull("extra")){
					JSONObject extraObj = jo.getJSONObject("extra");
					if(!extraObj.isNull("playlist")){
						VideoSegmentListBean listBean= new VideoSegmentListBean();
						listBean.setmListSegments(new ArrayList<VideoSegmentUrlBean>());
						JSONArray playlistArry = extraObj.getJSONArray("playlist");
						for(int i = 0; i < playlistArry.length(); i++){
							VideoSegmentUrlBean urlBean  = new VideoSegmentUrlBean();
							JSONObject urlBeanObj = playlistArry.getJSONObject(i);
							urlBean.setUrl(urlBeanObj.getString("url"));
							urlBean.setDru((int)(urlBeanObj.getDouble("dur") * 1000));
							listBean.add(urlBean);
						}
						
						if(!extraObj.isNull("duration")){
							listBean.setDruation((int)(extraObj.getDouble("duration") * 1000));
						}
						pub.setVideoSegmentList(listBean);
					}
					if(typeJArray == null || typeJArray.length() <= 0){
						String qualityCurrent = "";
						
						if(!extraObj.isNull("quality")){
							qualityCurrent = extraObj.getString("quality");
						}
						
						if(!extraObj.isNull("qualitylist")){
							JSONArray qualityArry =  extraObj.getJSONArray("qualitylist");
							for(int i = 0; i <qualityArry.length(); i++){
								PlayQualityBean pqb = new PlayQualityBean();
								JSONObject qualityObj = qualityArry.getJSONObject(i);
								if(!qualityObj.isNull("quality")){
									String quality = qualityObj.getString("quality");
									pqb.setType(quality);
									if(qualityCurrent.equals(quality)){
										pub.setQualityIndex(i);
									}
								}
								
								if(!qualityObj.isNull("bd_quality")){
									pqb.setBelongType(qualityObj.getInt("bd_quality"));
								}
								
								if(!qualityObj.isNull("name")){
									pqb.setName(qualityObj.getString("name"));
								}
								pqb.setUrl(null);//新的格式没有这个字段
								pub.addQualityBean(pqb);
							}
						}
					}
				
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(!jo.isNull("stat_url")){
				pub.setStatUrl(jo.getString("stat_url"));
			}
			if(!jo.isNull("parser_params")){
				pub.setLocalParseParams(jo.getJSONObject("parser_params"));
			}	
			if(!jo.isNull("skip")){
				JSONObject jsonObject = jo.getJSONObject("skip");
				PlaySkipBean sBean = new PlaySkipBean();
				sBean.setSkipHead(jsonObject.getInt("head"));
				sBean.setSkipTail(jsonObject.getInt("tail"));
				pub.setPlaySkipBean(sBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pub;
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
	public void setParams(HashMap<String, String> map) {
		this.map = map;
		if(this.map!=null && !this.map.containsKey("show_parser_params")){
			this.map.put("show_parser_params", "1");
		}
		if(this.map!=null && !this.map.containsKey("source")){
			this.map.put("source", "android_kankan_buy");
		}
		if(this.map!=null && !this.map.containsKey("version")){
			this.map.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
		}
	}

	@Override
	public HashMap<String, String> getParams() {
		return map;
	}
	
	
	/**
	 * 错误日志回报
	 */
	private void sendErrorReport(final int parserVersion){
		HttpTaskFactory.getFactory().sendJsonRequestPost(null, new IHttpTask<String>() {

			@Override
			public String getResultJsonObject(String json) {
				return json;
			}

			@Override
			public String getHttpUrl() {
				return HttpConfig.LOCAL_PARSE_ERROR_REPORT;
			}

			@Override
			public void setHttpUrl(String url) {
				
			}

			@Override
			public void setParams(HashMap<String, String> httpMaps) {
				
			}

			@Override
			public Map<String, String> getParams() {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("source", "android_kankan_buy");
				hashMap.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
				hashMap.put("parser_version", String.valueOf(parserVersion));
				if(map != null){
					if(map.containsKey("playlink_id")){
						hashMap.put("playlink_id", map.get("playlink_id"));
					}else if(map.containsKey("url")){
						hashMap.put("url", map.get("url"));
					}
				}
				return hashMap;
			}
		});
	}
	

}
