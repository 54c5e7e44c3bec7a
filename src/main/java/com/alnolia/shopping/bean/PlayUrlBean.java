/*
 * Holds what a player needs to open one video: page and stream addresses, platform, a language
 * list and a quality list each selected by an index, and extras such as stat, caption and
 * user-agent strings, a skip description and a segment list. The index-based getters turn an index
 * into an element, and return null (or type 0) when the index falls outside its list, so indices
 * may be set before or after the lists. mergeBean lays a newer result over this one. For most
 * fields it keeps the old value where the newer result leaves one unset.
 */
package com.alnolia.shopping.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlayUrlBean implements Bean
{
    private static final long serialVersionUID = 7811905379961225796L;
    private String pageUrl;
    private String videoUrl;
    private String platform;
    /**
     * -1 means no language chosen, so getCurrentLanguage returns null and getCurrentType returns 0
     * until a valid index is set; mergeBean also treats -1 as unset and does not copy it.
     */
    private int currentLanguageIndex = -1;
    private List<VideoLanguageBean> languageList;

    private int qualityIndex;
    /**
     * Starts as an empty list so addQualityBean, getCurrentQB and getLastQuality work before any
     * setter is called; setQualityBeans replaces the list itself rather than filling this one.
     */
    private List<PlayQualityBean> qualityBeans = new ArrayList<PlayQualityBean>();
    private String statUrl;
    private String captionUrl;
    private String specialUA;
    private PlaySkipBean skipBean;
    private VideoSegmentListBean videoSegmentList;
    /**
     * Marked transient, so default Java serialization skips it and it comes back null after
     * deserialization.
     */
    private transient JSONObject localParseParams;
    private Map<String, Integer> switchSeriesBeanMap;
    private boolean switchOtherPlatformFlag;

    public String getPageUrl()
    {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl)
    {
        this.pageUrl = pageUrl;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public void addQualityBean(PlayQualityBean pqb)
    {
        qualityBeans.add(pqb);
    }

    public void setQualityBeans(List<PlayQualityBean> qualityBeans)
    {
        this.qualityBeans = qualityBeans;
    }

    public List<PlayQualityBean> getQualityBeans()
    {
        return qualityBeans;
    }

    public List<VideoLanguageBean> getLanguageList()
    {
        return languageList;
    }

    public void setLanguageList(List<VideoLanguageBean> languageList)
    {
        this.languageList = languageList;
    }

    public void setCurrentLanguageIndex(int currentLanguageIndex)
    {
        this.currentLanguageIndex = currentLanguageIndex;
    }

    /**
     * Null when there is no list, the index is still -1, or the index is past the end; e.g. index
     * 2 with two languages gives null.
     */
    public VideoLanguageBean getCurrentLanguage()
    {
        return (null != languageList && currentLanguageIndex >= 0 && currentLanguageIndex < languageList.size()) ? languageList
            .get(currentLanguageIndex) : null;
    }

    /**
     * The outer bounds test repeats the one in getCurrentLanguage, so the null check on vlb only
     * matters when the list holds a null element; any miss leaves the default 0.
     */
    public int getCurrentType()
    {
        int type = 0;
        if (null != languageList && currentLanguageIndex >= 0 && currentLanguageIndex < languageList.size())
        {
            VideoLanguageBean vlb = getCurrentLanguage();
            if (null != vlb)
            {
                type = vlb.getType();
            }
        }
        return type;
    }

    public VideoSegmentListBean getVideoSegmentList()
    {
        return videoSegmentList;
    }

    public void setVideoSegmentList(VideoSegmentListBean videoSegmentList)
    {
        this.videoSegmentList = videoSegmentList;
    }

    public int getQualityIndex()
    {
        return qualityIndex;
    }

    public void setQualityIndex(int qualityIndex)
    {
        this.qualityIndex = qualityIndex;
    }

    /**
     * qualityIndex defaults to 0, so with a non-empty list the first quality counts as current
     * until another index is set; a negative or too-large index gives null.
     */
    public PlayQualityBean getCurrentQB()
    {
        return (qualityIndex >= 0 && qualityIndex < qualityBeans.size()) ? qualityBeans
            .get(qualityIndex) : null;
    }

    /**
     * Scans the whole list and keeps the last match, so if two entries share a belong type the
     * later one is returned; a quality of 0 or less returns null without scanning.
     */
    public PlayQualityBean getCurrentQBByQuality(int quality)
    {
        PlayQualityBean bean = null;
        if (quality > 0 && (null != qualityBeans && qualityBeans.size() > 0))
        {
            for (PlayQualityBean b : qualityBeans)
            {
                if (b.getBelongType() == quality)
                {
                    bean = b;
                }
            }
        }
        return bean;
    }

    public PlayQualityBean getLastQuality()
    {
        int index = qualityBeans.size() - 1;
        return index >= 0 ? qualityBeans.get(index) : null;
    }

    public String getStatUrl()
    {
        return statUrl;
    }

    public void setStatUrl(String statUrl)
    {
        this.statUrl = statUrl;
    }

    public String getCaptionUrl()
    {
        return captionUrl;
    }

    public void setCaptionUrl(String captionUrl)
    {
        this.captionUrl = captionUrl;
    }

    public String getSpecialUA()
    {
        return specialUA;
    }

    public void setSpecialUA(String UA)
    {
        specialUA = UA;
    }

    public JSONObject getLocalParseParams()
    {
        return localParseParams;
    }

    public void setLocalParseParams(JSONObject localParseParams)
    {
        this.localParseParams = localParseParams;
    }

    public PlaySkipBean getPlaySkipBean()
    {
        return skipBean;
    }

    public void setPlaySkipBean(PlaySkipBean skipBean)
    {
        this.skipBean = skipBean;
    }

    public Map<String, Integer> getSwitchSeriesBeanMap()
    {
        return switchSeriesBeanMap;
    }

    public void setSwitchSeriesBeanMap(Map<String, Integer> map)
    {
        this.switchSeriesBeanMap = map;
    }

    /**
     * pageUrl, videoUrl, platform and qualityIndex are always overwritten, even with null or 0.
     * The other copied fields change only when pub has a value: a non-null list, a non-empty
     * quality list, a language index other than -1. skipBean, localParseParams,
     * switchSeriesBeanMap and switchOtherPlatformFlag are left as they are. Lists are taken by
     * reference, and a null pub changes nothing.
     */
    public void mergeBean(PlayUrlBean pub)
    {
        if (null != pub)
        {
            pageUrl = pub.pageUrl;
            videoUrl = pub.videoUrl;
            platform = pub.platform;
            if (pub.languageList != null)
            {
                languageList = pub.languageList;
            }

            if (pub.currentLanguageIndex != -1)
            {
                currentLanguageIndex = pub.currentLanguageIndex;
            }

            if (pub.qualityBeans != null && pub.qualityBeans.size() > 0)
            {
                qualityBeans = pub.qualityBeans;
            }

            // Copied even when the quality list above was kept because pub's was empty, so the
            // index then applies to this bean's own list.
            qualityIndex = pub.qualityIndex;
            if (pub.statUrl != null)
            {
                statUrl = pub.statUrl;
            }

            if (pub.captionUrl != null)
            {
                captionUrl = pub.captionUrl;
            }

            if (pub.specialUA != null)
            {
                specialUA = pub.specialUA;
            }

            if (pub.videoSegmentList != null)
            {
                videoSegmentList = pub.videoSegmentList;
            }
        }
    }
}
