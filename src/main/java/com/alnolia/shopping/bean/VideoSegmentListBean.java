/*
 * Keeps the ordered segments of one video and maps a playback position to a segment by summing
 * segment lengths in order; size and index lookups treat a null list as empty.
 */
package com.alnolia.shopping.bean;

import java.util.List;

public class VideoSegmentListBean implements Bean
{
    private static final long serialVersionUID = 1490067143192402940L;
    private int druation;
    private List<VideoSegmentUrlBean> mListSegments;

    public int getDruation()
    {
        return druation;
    }

    public void setDruation(int druation)
    {
        this.druation = druation;
    }

    public List<VideoSegmentUrlBean> getmListSegments()
    {
        return mListSegments;
    }

    public void setmListSegments(List<VideoSegmentUrlBean> mListSegments)
    {
        this.mListSegments = mListSegments;
    }

    public int size()
    {
        return mListSegments != null ? mListSegments.size() : 0;
    }

    /**
     * Does nothing while the list is null; a list must be supplied through setmListSegments first.
     */
    public void add(VideoSegmentUrlBean bean)
    {
        if (mListSegments != null)
        {
            mListSegments.add(bean);
        }
    }

    public VideoSegmentUrlBean getSegmentUrlBean(int index)
    {
        return (index >= 0 && index < size()) ? mListSegments.get(index) : null;
    }

    public String getSegmentUrl(int index)
    {
        return (index >= 0 && index < size()) ? mListSegments.get(index).getUrl() : null;
    }

    /**
     * Returns the first segment whose running end passes ms, or -1 when ms is at or beyond the
     * total. With lengths 1000 and 2000: ms 999 gives 0, ms 1000 gives 1 (3000 > 1000), and ms
     * 3000 gives -1.
     */
    public int getIndex(int ms)
    {
        int dru = 0;
        for (int i = 0; i < size(); i++)
        {
            dru += mListSegments.get(i).getDru();
            if (dru > ms)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Start offset of the segment at index, as the sum of the lengths before it; with 1000 and
     * 2000, index 1 gives 1000 and index 2 gives 3000, while 0 or an out-of-range index gives 0.
     */
    public int getDruationBeforeIndex(int index)
    {
        int dru = 0;
        if (index > 0 && index <= size())
        {
            for (int i = 0; i < index; i++)
            {
                dru += mListSegments.get(i).getDru();
            }
        }
        return dru;
    }
}
