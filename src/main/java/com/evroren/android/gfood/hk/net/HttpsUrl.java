/*
 * Holds the absolute addresses of the app's web backend, one public static string per page or API,
 * each labelled by the comment above it.
 */
package com.evroren.android.gfood.hk.net;

/**
 * Each urlNN is built once, during class initialization, by appending a path to url, and static
 * initializers run in textual order, so url must stay declared first or the derived fields would
 * start with "null". The fields are not final, so assigning a new value to url afterwards leaves
 * every derived address on the old base unless each one is rebuilt.
 */
public class HttpsUrl {

    // 基本URL
    public static String url = "https://www.store.example";
    // 注册接口
    public static String url01 = url + "/addregister_app.aspx";
    // 登陆接口
    public static String url02 = url + "/login_app.html";
    // 忘记密码
    public static String url03 = url + "/forgotpass_app.html";
    // 訂單管理
    public static String url04 = url + "/orderlist_app.html";
    // 會員資料
    public static String url05 = url + "/memberinfo_app.html";
    // 修改會員資料
    public static String url06 = url + "/memberinfo_update.html";
    // 會員積分
    public static String url07 = url + "/integral_app.html";
    // 修改密碼
    public static String url08 = url + "/memberinfo_pwd.html";
    // 訂單詳情
    public static String url09 = url + "/orderinfo_app.html";
    // 业务反馈
    public static String url10 = url + "/feedback_app.html";
    // 留言反馈
    public static String url11 = url + "/addmessage_app.html";
    // 我要購買
    public static String url12 = url + "/getbuylist.html";
    // 安心問答
    public static String url13 = url + "/getquestion.html";
    // 首页商品分类
    public static String url14 = url + "/channel_app.html";
    // 五天菜單
    public static String url15 = url + "/menu_app.html";
    // 香港直送
    public static String url16 = url + "/gfood_app.html";
    // 购物车
    public static String url18 = url + "/paycart_app.html";
    // 注册页面
    public static String url21 = url + "/register_app.html";
    // 上传图片
    public static String url19 = url + "/upload_img.html";
    // 首页栏目
    public static String url20 = url + "/index_app.html";
    // 我要購買下的网页分享
    public static String url17 = url + "/gfood.html";


    // 抽奖活动
    public static String url22 = url + "/popup_app.html";
    // 现场互动
    public static String url23 = url + "/Meeting_app.html";

}
