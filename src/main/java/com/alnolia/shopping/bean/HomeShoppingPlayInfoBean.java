/*
 * Carries the data for one playable home entry, including its text, price, image and link strings
 * and a tips type. Each field is stored and returned by a matching setter and getter without
 * checks, so strings may be null until set and the ints default to 0.
 */
package com.alnolia.shopping.bean;

/**
 * 首页播放信息bean类
 * 
 */
public class HomeShoppingPlayInfoBean implements Bean {

	private static final long serialVersionUID = -7801642628791347025L;

	private int id;

	private String title;

	private String contents;

	private String price;
	
	private String QRurl;

	private String thumbnail;

	private String video_url;

	private String stat_url;
	
	private int tips_type;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The setter and getter say Content while the field is named contents; both refer to the same
	 * field.
	 */
	public void setContent(String Content) {
		this.contents = Content;
	}

	public String getContent() {
		return contents;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
	
	public void setQRurl(String QRurl) {
		this.QRurl = QRurl;
	}
	
	public String getQRurl() {
		return QRurl;
	}
	

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setVideoUrl(String videoUrl) {
		this.video_url = videoUrl;
	}

	public String getVideoUrl() {
		return video_url;
	}

	public void setStatUrl(String statUrl) {
		this.stat_url = statUrl;
	}

	public String getStatUrl() {
		return stat_url;
	}
	
	public void setTipsType(int tips){
		tips_type = tips;
	}
	
	public int getTipsType(){
		return tips_type;
	}
}
