/*
 * Holds one notification record, plus the table and column names for storing it. MySQLite builds
 * the notification table from these constants, and MyNotifyMgr reads rows back into these fields,
 * with the _id column mapped to myNotifyId.
 */
package com.evroren.android.gfood.hk.bean;

public class MyNotify {

	public int myNotifyId;// 消息id

	public String myNotifyImage;// 消息图片地址

	public String myNotifyTitle;// 消息标题

	public String myNotifyContent;// 消息内容

	public String sendTime;// 消息发送时间

	public String url;// 应该跳转的地址
	
	////////////////////// dbhelper 所用常量///////////////////////////////
	// 表名
	public static final String TABLE = "table_mynotify";

	/**
	 * Autoincrement primary key, so later inserts get larger values; MyNotifyMgr orders by it.
	 */
	public static final String ID = "_id";

	public static final String MYNOTIFY_IMAGE = "mynotify_image";

	public static final String MYNOTIFY_TITLE = "mynotify_title";

	public static final String MYNOTIFY_CONTENT = "mynotify_content";

	public static final String SENDTIME = "sendTime";

	public static final String URL = "url";
}
