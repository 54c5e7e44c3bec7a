/*
 * Fetches a topic's play list and single commodity details over HTTP through HttpTaskFactory, and
 * passes the parsed results to callbacks. One lazily built shared instance holds the last topic
 * bean as a cache, a static copy-on-write list of topic listeners and one commodity listener. Each
 * request kind has its own counter: a request bumps it and records the new value, and its callback
 * delivers only if the counter is still unchanged. As a result, only the most recent request of
 * each kind reaches listeners. getInstance also creates the listener list that the add, remove and
 * clear methods use.
 */
package com.alnolia.shopping.media.manager;

import com.alnolia.shopping.bean.HomePlayTopicListBean;
import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;
import com.alnolia.shopping.http.HttpTaskFactory;
import com.alnolia.shopping.http.IHttpCallback;
import com.alnolia.shopping.task.HomeTopicVideoTask;
import com.alnolia.shopping.task.SimpleCommodityTask;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CalvatixShoppingMediaManager {

    /** 详情接口接口返回数据监听 **/
    public interface OnLoadTopicListOverListener {
        /**
         * Receives the topic bean, or null when the request failed, together with the two flags
         * that were passed to getTopicBeanByEvent.
         */
        public void onLoadTopicListOver(HomePlayTopicListBean listBean, boolean needShowList, boolean loadBitmap);
    }

    /** 单一商品详情接口返回数据监听 **/
    public interface OnLoadSimpleCommodityOverListener {
        /**
         * Receives the requested item id with its parsed bean, or with null when the request
         * failed.
         */
        public void onLoadSimpleCommodityOver(int id, HomeShoppingPlayInfoBean infoBean);
    }

    private static CalvatixShoppingMediaManager mCalvatixShoppingMediaManager;
    /**
     * Last topic bean delivered by a current reply; any later current reply replaces it whatever
     * its event id, and errors leave it unchanged.
     */
    private HomePlayTopicListBean mListBean;
    /**
     * Static and created by getInstance; being copy-on-write, each dispatch loop iterates over a
     * fixed snapshot.
     */
    private static List<OnLoadTopicListOverListener> mOnLoadTopicListOverListener;
    private OnLoadSimpleCommodityOverListener mOnLoadSimpleCommodityOverListener;
    /**
     * Generation counters, each compared by callbacks against the value they captured. For
     * example, requests for events 5 then 7 capture 1 and 2; if event 5's reply arrives last, 1 !=
     * 2 and it is dropped.
     */
    int requestTopicTime = 0;
    int requestSimpleCommodityTime = 0;

    /**
     * Creates the instance and the listener list on the first call and returns the same instance
     * after that.
     */
    public static CalvatixShoppingMediaManager getInstance() {
        if (mCalvatixShoppingMediaManager == null) {
            mCalvatixShoppingMediaManager = new CalvatixShoppingMediaManager();
        }
        if (mOnLoadTopicListOverListener == null) {
            mOnLoadTopicListOverListener = new CopyOnWriteArrayList<OnLoadTopicListOverListener>();
        }
        return mCalvatixShoppingMediaManager;
    }

    public void getTopicBeanByEvent(int event, final boolean needShowList, final boolean loadBitmap) {
        // Cache hit: same event id and no list requested, so the stored bean is replayed without a
        // network call. With no listeners registered, nothing is replayed. It bumps the counter,
        // so a request already in flight for another event no longer delivers.
        if (mListBean != null && mListBean.getId() == event && !needShowList) {
            requestTopicTime++;
            if (mOnLoadTopicListOverListener != null && mOnLoadTopicListOverListener.size() > 0) {
                // The list is copied on write, so a listener added or removed meanwhile, on this
                // thread or another, does not disturb the loop.
                for (OnLoadTopicListOverListener l : mOnLoadTopicListOverListener) {
                    l.onLoadTopicListOver(mListBean, needShowList, loadBitmap);
                }
                return;
            }
        } else {
            // Network path, taken when nothing is cached, the cached id differs, or a list is
            // requested, so needShowList true never reads the cache.
            requestTopicTime++;
            HomeTopicVideoTask task = new HomeTopicVideoTask();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("event_id", String.valueOf(event));
            if (needShowList) {
                map.put("show_list", "1");
            } else {
                map.put("show_list", "0");
            }
            task.setParams(map);
            HttpTaskFactory.getFactory().sendJsonRequest(new IHttpCallback() {
                // Initialized when the callback object is built, right after the increment above,
                // so it holds this request's generation.
                int time = requestTopicTime;

                @Override
                public void onGetData(Object resultObject) {
                    if (time == requestTopicTime) {
                        // The cache is refreshed only by a current reply; stale replies are
                        // discarded with no side effect.
                        mListBean = (HomePlayTopicListBean) resultObject;
                        if (mOnLoadTopicListOverListener != null && mOnLoadTopicListOverListener.size() > 0) {
                            for (OnLoadTopicListOverListener l : mOnLoadTopicListOverListener) {
                                l.onLoadTopicListOver(mListBean, needShowList, loadBitmap);
                            }
                            return;
                        }
                    }
                }

                @Override
                public void onError(String reason) {

                    if (time == requestTopicTime) {
                        if (mOnLoadTopicListOverListener != null && mOnLoadTopicListOverListener.size() > 0) {
                            for (OnLoadTopicListOverListener l : mOnLoadTopicListOverListener) {
                                // A failure reports a null bean and keeps the previously cached
                                // bean.
                                l.onLoadTopicListOver(null, needShowList, loadBitmap);
                            }
                            return;
                        }
                    }
                }
            }, task);
        }
    }

    public void getSimpleCommodityById(final int id) {
        // Negative ids are ignored: no request is sent, the counter stays the same and no callback
        // fires.
        if (id >= 0) {
            requestSimpleCommodityTime++;
            SimpleCommodityTask task = new SimpleCommodityTask();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("item_id", String.valueOf(id));
            task.setParams(map);
            HttpTaskFactory.getFactory().sendJsonRequest(new IHttpCallback() {
                int time = requestSimpleCommodityTime;

                @Override
                public void onGetData(Object resultObject) {
                    // Only the commodity listener set at the time the reply arrives is told; the
                    // id comes from the enclosing call, not from the reply.
                    if (time == requestSimpleCommodityTime && mOnLoadSimpleCommodityOverListener != null) {
                        HomeShoppingPlayInfoBean b = (HomeShoppingPlayInfoBean) resultObject;
                        mOnLoadSimpleCommodityOverListener.onLoadSimpleCommodityOver(id, b);
                    }

                }

                @Override
                public void onError(String reason) {
                    if (time == requestSimpleCommodityTime && mOnLoadSimpleCommodityOverListener != null) {
                        mOnLoadSimpleCommodityOverListener.onLoadSimpleCommodityOver(id, null);
                    }

                }
            }, task);
        }
    }

    public void addOnLoadTopicListOverListener(OnLoadTopicListOverListener l) {
        if (mOnLoadTopicListOverListener != null) {
            mOnLoadTopicListOverListener.add(l);
        }
    }

    public void removeOnLoadTopicListOverListener(OnLoadTopicListOverListener l) {
        if (mOnLoadTopicListOverListener.contains(l)) {
            mOnLoadTopicListOverListener.remove(l);
        }
    }

    public void clearOnLoadTopicListOverListener() {
        if (mOnLoadTopicListOverListener != null) {
            mOnLoadTopicListOverListener.clear();
        }
    }

    /**
     * Replaces any earlier commodity listener; passing null stops delivery of commodity results.
     */
    public void setOnLoadSimpleCommodityOverListener(OnLoadSimpleCommodityOverListener l) {
        mOnLoadSimpleCommodityOverListener = l;
    }
}
