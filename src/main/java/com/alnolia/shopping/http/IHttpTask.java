package com.alnolia.shopping.http;

import java.util.HashMap;
import java.util.Map;

public interface IHttpTask<T> {
    /**
     * <p>
     * 获取url
     * </p>
     */
    public String getHttpUrl();

    /**
     * <p>
     * 获取访问网络的链接请求参数
     * </p>
     */
    public Map<String, String> getParams();

    /**
     * <p>
     * 设置访问的URL的值
     * </p>
     *
     * @param url
     */
    public void setHttpUrl(String url);

    /**
     * <p>
     * 设置访问的参数
     * </p>
     *
     * @param params
     */
    public void setParams(HashMap<String, String> params);

    /**
     * <p>
     * 访问的结果类型对象
     * </p>
     *
     * @param tag
     */
    public T getResultJsonObject(String tag);
}
