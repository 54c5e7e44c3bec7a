package com.alnolia.shopping.bean;

/**
 * 单个平台so包信息
 * 
 */
public class PlatformLibBean implements Bean {

	/**
	 * 平台so存放的路径
	 */
	private String path;
	
	/**
	 * 获取平台so的地址
	 */
	private String uri;
	
	/**
	 * 平台so的MD5效验码
	 */
	private String strMD5;
	
	/**
	 * 获取平台so存放的路径
	 * @return 路径
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 设置平台so存放的路径
	 * @param path 路径
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 获得平台so的下载地址
	 * @return 下载地址
	 */
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * 获得平台so的MD5效验码
	 * @return String
	 */
	public String getMD5() {
		return strMD5;
	}

	/**
	 * Path, URI and MD5 are stored exactly as given. This class does no format or content checks
	 * on them.
	 */
	public void setMD5(String strMD5) {
		this.strMD5 = strMD5;
	}
	
}
