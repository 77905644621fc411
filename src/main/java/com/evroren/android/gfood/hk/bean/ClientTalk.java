package com.evroren.android.gfood.hk.bean;

/**
 * One client review row with food and service scores and the review text.
 */
public class ClientTalk {

    public int clientId;//用户id
    public String clientFood;//食品名称
    public int foodScore;//食品评分
    public int serviceScore;//服务评分
    public String commentDescribe;//评论内容
    public String companyName;//评论用户名
    public String clientDate;//评论时间
    public int foodSum;//食品总评分

}
