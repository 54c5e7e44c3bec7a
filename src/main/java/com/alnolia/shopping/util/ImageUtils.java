/*
 * Builds thumbnail image URLs from a logo string of the form code/id, optionally with a size
 * suffix, rewrites the size inside an existing thumbnail URL, and builds a platform logo URL from
 * a name.
 */
package com.alnolia.shopping.util;

import android.text.TextUtils;

public class ImageUtils {

	/**
	 * 将视差的数据拼成获取图片的url
	 * @param logo  和data-plat数据对应的方块图标，是"106/800008409"，其中'/'前的数据应该是code!!!!
	 * @return 方块图标url
	 */
	public static String convertToImageUrl(String logo)
	{
		String url = null;
		// Only strings containing "/" are converted; anything else, including null, yields null.
		// For "106/800008409" the first segment 106 goes into the host name and 800008409 into the
		// crop path, and any segments after the second are dropped.
		if(logo != null && (!TextUtils.isEmpty(logo)) && logo.contains("/"))
		{
			String[] split = logo.split("/");
			url = "http://i-"+split[0]+".vcimg.com/crop/"+split[1]+"/thumb.jpg";
		}
		return url;
	}
	
    /**
     * 将原始的logo的url,生成指定长宽的缩略图
     * @param logo 和data-plat数据对应的方块图标，是"106/800008409"，其中'/'前的数据应该是code!!!!
     * @param width 宽
     * @param height 高
     * @return 方块图标url
     */
    public static String convertToImageUrl(String logo, int width, int height) {
        String url = null;
        // The size checks run only after the logo is accepted, so an unusable logo returns null
        // even with a non-positive size. With width 200 and height 100 the id segment becomes
        // 800008409(200x100).
        if (logo != null && (!TextUtils.isEmpty(logo)) && logo.contains("/")) {
            if (width <= 0)
                throw new IllegalArgumentException("convertToImageUrl width <= 0");
            if (height <= 0)
                throw new IllegalArgumentException("convertToImageUrl height <= 0");
            String[] logoInfos = logo.split("/");
            url = "http://i-" + logoInfos[0] + ".vcimg.com/crop/" + logoInfos[1] + "(" + width
                    + "x" + height + ")/thumb.jpg";
        }
        return url;
    }

    
    /**
     * 将原始的logo的url,生成指定宽度的缩略图
     * @param logo 和data-plat数据对应的方块图标，是"106/800008409"，其中'/'前的数据应该是code!!!!
     * @param width 宽
     * @return 方块图标url
     */
    public static String convertToImageUrl(String logo, int width) {
        String url = null;
        if (logo != null && (!TextUtils.isEmpty(logo)) && logo.contains("/")) {
            if (width <= 0)
                throw new IllegalArgumentException("convertToImageUrl width <= 0");
            String[] logoInfos = logo.split("/");
            // The height is left empty, so width 200 gives 800008409(200x).
            url = "http://i-" + logoInfos[0] + ".vcimg.com/crop/" + logoInfos[1] + "(" + width
                    + "x)/thumb.jpg";
        }
        return url;
    }
	
    /**
     * 将已有图片url中的尺寸替换为指定长宽
     * @param imageUrl 已生成的方块图标url
     * @param width 宽
     * @param height 高
     * @return 方块图标url
     */
    public static String replaceImageUrlSize(String imageUrl, int width, int height) {
        if (imageUrl == null) {
            return null;
        }
        
        
        if (width <= 0) {
            throw new IllegalArgumentException("convertToImageUrl width <= 0");
        }
        if (height <= 0) {
            throw new IllegalArgumentException("convertToImageUrl height <= 0");
        }
        
        String imgUrl = "";
        // The URL is cut before its last "(" to drop an old size or, when there is none, before
        // its last "/" to drop the trailing thumb.jpg; either way the new size and /thumb.jpg are
        // appended. For .../crop/800008409(200x)/thumb.jpg and 80 by 80 the result is
        // .../crop/800008409(80x80)/thumb.jpg.
        if (imageUrl.contains("(")) {
            imgUrl =  imageUrl.substring(0, imageUrl.lastIndexOf("("));
        } else {
            imgUrl =  imageUrl.substring(0, imageUrl.lastIndexOf("/"));
        }
        
        StringBuilder sb = new StringBuilder(imgUrl);
        sb.append("(").append(width).append("x").append(height).append(")");
        sb.append("/thumb.jpg");
        return sb.toString();
    }
    
	/**
	 * 将视差的中的表示平台名字的字符串，生成url
	 * @param platName  平台名字
	 */
	public static String convertToPlatformLogoUrl(String platName) {
		return "http://v4.vcimg.com/logo/normal/" + platName + ".png";
	}
}
