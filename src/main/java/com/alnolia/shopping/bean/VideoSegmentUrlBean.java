/*
 * One video segment: its address and its length, which VideoSegmentListBean adds up to place
 * playback positions.
 */
package com.alnolia.shopping.bean;

public class VideoSegmentUrlBean implements Bean
{
    private static final long serialVersionUID = -1115294989506125548L;
    private int dru;
    private String url;

    public int getDru()
    {
        return dru;
    }

    public void setDru(int druation)
    {
        this.dru = druation;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
