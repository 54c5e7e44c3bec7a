/*
 * Describes the list configuration request and parses its reply into a ConfigBean holding list
 * groups and tip image URLs. Each group in list_groups becomes a ListConfigBean with its name,
 * optional icon URLs and a string-to-string params map. Any exception during parsing, including a
 * missing list_groups or cname, makes the method return null instead of a partial bean. setParams
 * uses the caller's map and fills in a missing source, version or channel.
 */
package com.alnolia.shopping.task;

import com.alnolia.shopping.R;
import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.ConfigBean;
import com.alnolia.shopping.bean.FlagBeans;
import com.alnolia.shopping.bean.ListConfigBean;
import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.http.IHttpTask;
import com.alnolia.shopping.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListConfigTask implements IHttpTask<ConfigBean> {

    /**
     * 列表网络配置接口
     */
    private String url = HttpConfig.CALVATIX_SHOPPING_CONFIG_URL;

    /**
     * A plain HashMap, so keys compare by equals, unlike the identity maps in the other tasks.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    public ListConfigTask() {
        map.put("source", "android_kankan_buy");
        map.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
        map.put("channel", BaseApplication.getContext().getString(R.string.channel_name));
    }

    @Override
    public ConfigBean getResultJsonObject(String str) {
        try {
            ConfigBean mConfigBean = new ConfigBean();
            List<ListConfigBean> list = new ArrayList<ListConfigBean>();
            JSONObject jsonObject = new JSONObject(str);
            // Required: getJSONArray throws when list_groups is missing or not an array, which
            // sends control to the catch and returns null.
            JSONArray jsonArray = jsonObject.getJSONArray("list_groups");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                ListConfigBean lcb = new ListConfigBean();
                // cname is required for each group, so a single group without it fails the whole
                // parse.
                lcb.setCname(jo.getString("cname"));
                if (!jo.isNull("icon")) {
                    JSONArray imageurls = jo.getJSONArray("icon");
                    String[] imageStr = new String[imageurls.length()];
                    for (int x = 0; x < imageurls.length(); x++) {
                        imageStr[x] = imageurls.getString(x);
                    }
                    lcb.setImageUrl(imageStr);
                }
                // A group without params still gets an empty map, never null.
                HashMap<String, String> params = new HashMap<String, String>();
                if (!jo.isNull("params")) {
                    JSONObject j = jo.getJSONObject("params");
                    Iterator<?> iterator = j.keys();
                    while (iterator.hasNext()) {
                        Object obj = iterator.next();
                        // The instanceof test guards the cast; each value is read with getString.
                        if (obj != null && obj instanceof String) {
                            String key = (String) obj;
                            String value = j.getString(key);
                            params.put(key, value);
                        }
                    }
                }
                lcb.setParams(params);
                list.add(lcb);
            }
            // An empty list_groups array leaves the config bean's list unset.
            if (list != null && list.size() > 0) {
                mConfigBean.setListConfigBean(list);
            }
            // Created only if at least one tips array is present, and shared by both; for example,
            // only index_event_tips yields a FlagBeans with topic URLs and no item URLs.
            FlagBeans mFlagBeans = null;
            JSONArray urls;
            if (!jsonObject.isNull("list_item_tips")) {
                urls = jsonObject.getJSONArray("list_item_tips");
                mFlagBeans = new FlagBeans();
                for (int i = 0; i < urls.length(); i++) {
                    mFlagBeans.addItemFlagUrlList(urls.getString(i));
                }
            }
            if (!jsonObject.isNull("index_event_tips")) {
                urls = jsonObject.getJSONArray("index_event_tips");
                if (mFlagBeans == null) {
                    mFlagBeans = new FlagBeans();
                }
                for (int i = 0; i < urls.length(); i++) {
                    mFlagBeans.addTopicFlagUrlList(urls.getString(i));
                }
            }
            if (mFlagBeans != null) {
                mConfigBean.setFlagBean(mFlagBeans);
            }
            return mConfigBean;
        } catch (Exception e) {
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

    @Override
    public void setParams(HashMap<String, String> httpMaps) {
        // Swaps in the caller's own map object and adds the defaults to it in place; a null
        // argument stays null.
        this.map = httpMaps;
        if (map != null && !map.containsKey("source")) {
            map.put("source", "android_kankan_buy");
        }
        if (map != null && !map.containsKey("version")) {
            map.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
        }
        if (map != null && !map.containsKey("channel")) {
            map.put("channel", BaseApplication.getContext().getString(R.string.channel_name));
        }
    }

    @Override
    public Map<String, String> getParams() {
        return map;
    }

}
