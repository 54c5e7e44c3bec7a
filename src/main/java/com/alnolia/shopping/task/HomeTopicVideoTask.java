/*
 * Describes the topic play-info request and parses its reply into a HomePlayTopicListBean. The
 * reply holds topic header fields, an items array turned into playable commodity beans, and an
 * event_list array turned into sub-topic beans. Malformed entries in either array are skipped one
 * by one. Only a body that is not a JSON object, or a header or array field of the wrong type,
 * yields null. setParams swaps in the caller's map and fills in source, version and channel when
 * they are absent.
 */
package com.alnolia.shopping.task;

import com.alnolia.shopping.R;
import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.HomePlayTopicListBean;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.bean.HomeSubCommodityBean;
import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.http.IHttpTask;
import com.alnolia.shopping.util.Utils;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTopicVideoTask implements IHttpTask<HomePlayTopicListBean> {

    /**
     * 返回主页定主题列表数据接口
     */
    private String url = HttpConfig.CALVATIX_SHOPPING_HOME_PLAY_INFO_URL;

    /**
     * Identity-keyed map seeded by the constructor; setParams replaces it with the caller's map.
     */
    private Map<String, String> map = new IdentityHashMap<String, String>();

    /**
     * These defaults hold only until setParams, which fills a missing source with a different
     * value, so a task given params by CalvatixShoppingMediaManager sends android_kankan_buy.
     */
    public HomeTopicVideoTask() {
        map.put("source", "kankan_shopping");
        map.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
    }

    @Override
    public HomePlayTopicListBean getResultJsonObject(String str) {
        HomePlayTopicListBean hptlb;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(str);
            hptlb = new HomePlayTopicListBean();
            // Header fields are tested with isNull, so JSON null values are skipped like missing
            // ones; a present id that is not a number throws and makes the result null.
            if (!jsonObject.isNull("id")) {
                hptlb.setId(jsonObject.getInt("id"));
            }
            if (!jsonObject.isNull("title")) {
                hptlb.setTitle(jsonObject.getString("title"));
            }
            if (!jsonObject.isNull("thumbnail")) {
                hptlb.setThumbnail(jsonObject.getString("thumbnail"));
            }
            if (!jsonObject.isNull("background_image")) {
                hptlb.setBackGroundImage(jsonObject.getString("background_image"));
            }
            if (!jsonObject.isNull("items")) {
                JSONArray ja = jsonObject.getJSONArray("items");
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        HomeShoppingPlayInfoBean hspib = new HomeShoppingPlayInfoBean();
                        JSONObject jo = ja.getJSONObject(i);
                        // has is true even for JSON null, unlike isNull above, so an id of JSON
                        // null throws and the catch below skips that item.
                        if (jo.has("id")) {
                            hspib.setId(jo.getInt("id"));
                        }
                        if (jo.has("title")) {
                            hspib.setTitle(jo.getString("title"));
                        }
                        if (jo.has("contents")) {
                            hspib.setContent(jo.getString("contents"));
                        }
                        if (jo.has("price")) {
                            hspib.setPrice(jo.getString("price"));
                        }
                        if (jo.has("url")) {
                            // The item's url field is stored as the QR url.
                            hspib.setQRurl(jo.getString("url"));
                        }
                        if (jo.has("thumbnail")) {
                            hspib.setThumbnail(jo.getString("thumbnail"));
                        }
                        if (jo.has("video_url")) {
                            hspib.setVideoUrl(jo.getString("video_url"));
                        }
                        if (jo.has("play_stat_url")) {
                            hspib.setStatUrl(jo.getString("play_stat_url"));
                        }
                        if (jo.has("tips_type")) {
                            hspib.setTipsType(jo.getInt("tips_type"));
                        }
                        hptlb.addPlayInfoBean(hspib);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            if (!jsonObject.isNull("event_list")) {
                JSONArray ja = jsonObject.getJSONArray("event_list");
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        // Unlike items, event_list entries never read tips_type.
                        HomeSubCommodityBean hscb = new HomeSubCommodityBean();
                        JSONObject jo = ja.getJSONObject(i);
                        if (jo.has("type")) {
                            hscb.setType(jo.getString("type"));
                        }
                        if (jo.has("id")) {
                            hscb.setId(jo.getInt("id"));
                        }
                        if (jo.has("title")) {
                            hscb.setTitle(jo.getString("title"));
                        }
                        if (jo.has("thumbnail")) {
                            hscb.setThumbnail(jo.getString("thumbnail"));
                        }
                        if (jo.has("background_image")) {
                            hscb.setBackGroundImage(jo.getString("background_image"));
                        }
                        hptlb.addSubCommodityBean(hscb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            hptlb = null;
        }
        return hptlb;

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
        // Each default is added only when the caller's map lacks that key, and it is written into
        // the caller's own map object; a null map stays null and gets nothing.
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
