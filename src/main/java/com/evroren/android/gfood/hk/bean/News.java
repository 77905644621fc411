package com.evroren.android.gfood.hk.bean;

/**
 * Plain holder for one news item: id, image address, title and content.
 */
public class News {

	public int newsId;//消息

	public String newsImage;//图片地址

	public String newsContent;//消息内容
	
	public String newsTitle;//消息标题
	
}
