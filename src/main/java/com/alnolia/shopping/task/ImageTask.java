/*
 * Carries the URL and parameters for an image request; its parser passes the response body to
 * Gson, asking it for a Bitmap.
 */
package com.alnolia.shopping.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnolia.shopping.http.IHttpTask;

import java.util.HashMap;

public class ImageTask implements IHttpTask<Bitmap> {

    private String httpUrl;

    /**
     * Null until setParams runs; getParams returns whatever was set, including null.
     */
    private HashMap<String, String> httpMap;

    @Override
    public Bitmap getResultJsonObject(String str) {
        Gson gson = new Gson();
        Bitmap bitmap = gson.fromJson(str, Bitmap.class);
        return bitmap;
    }

    @Override
    public String getHttpUrl() {
        // An unset or empty URL is reported as an empty string rather than null.
        return TextUtils.isEmpty(httpUrl) ? "" : httpUrl;
    }

    @Override
    public void setHttpUrl(String url) {
        httpUrl = url;
    }

    @Override
    public void setParams(HashMap<String, String> httpMaps) {
        httpMap = httpMaps;
    }

    @Override
    public HashMap<String, String> getParams() {
        return httpMap;
    }

}
