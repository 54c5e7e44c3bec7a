/*
 * Describes the home topic list request for the HTTP layer and parses its JSON reply into a
 * HomeCommodityBeans. Each task holds its own URL and parameter map. getResultJsonObject fills an
 * optional channel entry, a list of sub beans and a big list, each built from objects with the
 * same optional fields. A parse failure outside the per-item guard of the list array discards the
 * whole result and returns null.
 */
package com.alnolia.shopping.task;

import com.alnolia.shopping.R;
import com.alnolia.shopping.app.BaseApplication;
import com.alnolia.shopping.bean.HomeCommodityBeans;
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

public class HomeTopicListTask implements IHttpTask<HomeCommodityBeans> {

    /**
     * 返回主页topic列表数据
     */
    private String url = HttpConfig.CALVATIX_SHOPPING_HOME_TOPIC_URL;

    /**
     * Identity-keyed, so keys match by reference; setParams swaps in the caller's map entirely,
     * dropping these constructor defaults.
     */
    private Map<String, String> map = new IdentityHashMap<String, String>();

    /**
     * Seeds source, channel and app version; reading the channel string and version needs
     * BaseApplication.getContext() to return a context.
     */
    public HomeTopicListTask() {
        map.put("source", "android_kankan_buy");
        map.put("channel", BaseApplication.getContext().getString(R.string.channel_name));
        map.put("version", String.valueOf(Utils.getAppVersionCode(BaseApplication.getContext())));
    }

    @Override
    public HomeCommodityBeans getResultJsonObject(String str) {
        HomeCommodityBeans hcbs;
        JSONObject jsonObject;
        try {
            // A body that is not a JSON object throws JSONException here, which the outer catch
            // turns into a null result.
            jsonObject = new JSONObject(str);
            hcbs = new HomeCommodityBeans();
            // isNull is true both for a missing key and for JSON null, so either case leaves the
            // channel bean unset.
            if (!jsonObject.isNull("channel")) {
                JSONObject jo = jsonObject.getJSONObject("channel");
                HomeSubCommodityBean hscBean = new HomeSubCommodityBean();
                // Each field is set only when its key is present; an absent field keeps whatever
                // default the bean has.
                if (jo.has("type")) {
                    hscBean.setType(jo.getString("type"));
                }
                if (jo.has("id")) {
                    hscBean.setId(jo.getInt("id"));
                }
                if (jo.has("title")) {
                    hscBean.setTitle(jo.getString("title"));
                }
                if (jo.has("thumbnail")) {
                    hscBean.setThumbnail(jo.getString("thumbnail"));
                }
                if (jo.has("background_image")) {
                    hscBean.setBackGroundImage(jo.getString("background_image"));
                }
                hcbs.setHomeChannelCommodityBean(hscBean);

            }
            if (!jsonObject.isNull("list")) {
                JSONArray typeJArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < typeJArray.length(); i++) {
                    // Per-item guard: a malformed entry, such as a non-numeric id, is logged and
                    // skipped while the rest of the list is kept.
                    try {
                        HomeSubCommodityBean hscBean = new HomeSubCommodityBean();
                        JSONObject jo = typeJArray.getJSONObject(i);
                        if (jo.has("type")) {
                            hscBean.setType(jo.getString("type"));
                        }
                        if (jo.has("id")) {
                            hscBean.setId(jo.getInt("id"));
                        }
                        if (jo.has("title")) {
                            hscBean.setTitle(jo.getString("title"));
                        }
                        if (jo.has("thumbnail")) {
                            hscBean.setThumbnail(jo.getString("thumbnail"));
                        }
                        if (jo.has("background_image")) {
                            hscBean.setBackGroundImage(jo.getString("background_image"));
                        }
                        if (jo.has("tips_type")) {
                            hscBean.setTipsType(jo.getInt("tips_type"));
                        }
                        hcbs.addHomeSubCommodityBeans(hscBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!jsonObject.isNull("big_list")) {
                JSONArray typeJArray = jsonObject.getJSONArray("big_list");
                // No per-item guard here: one malformed entry throws JSONException to the outer
                // catch, and the whole result, including entries already parsed, becomes null.
                for (int i = 0; i < typeJArray.length(); i++) {
                    HomeSubCommodityBean hscBean = new HomeSubCommodityBean();
                    JSONObject jo = typeJArray.getJSONObject(i);
                    if (jo.has("type")) {
                        hscBean.setType(jo.getString("type"));
                    }
                    if (jo.has("id")) {
                        hscBean.setId(jo.getInt("id"));
                    }
                    if (jo.has("title")) {
                        hscBean.setTitle(jo.getString("title"));
                    }
                    if (jo.has("thumbnail")) {
                        hscBean.setThumbnail(jo.getString("thumbnail"));
                    }
                    if (jo.has("background_image")) {
                        hscBean.setBackGroundImage(jo.getString("background_image"));
                    }
                    if (jo.has("tips_type")) {
                        hscBean.setTipsType(jo.getInt("tips_type"));
                    }
                    hcbs.addBigTopicCommodityBean(hscBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hcbs = null;
        }
        return hcbs;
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
        // Replaces the map wholesale without adding back source, channel or version; a null
        // argument makes getParams return null.
        this.map = httpMaps;

    }

    @Override
    public Map<String, String> getParams() {
        return map;
    }

}
