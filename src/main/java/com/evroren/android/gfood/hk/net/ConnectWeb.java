/*
 * Handles the app's server traffic: it sends HTTP GET requests or UTF-8 form-encoded POST requests
 * and parses the JSON replies into bean objects such as News, Product, Order and Member. Most GET
 * list fetches go through connWeb, which turns any failure into an empty string; the callers retry
 * up to five times while the reply stays empty, and they return null when the reply is empty or
 * cannot be parsed. The POST calls read the body through NetTools.getTextContent and map
 * exceptions to a per-method sentinel code, text or null. Several parsers also write page counts
 * and help text into static fields on list activities, notification sync keeps its newest message
 * id in SharedPreferences, and getAD remembers queried channels in StaticUtils.adList. Relative
 * image paths become absolute through one repeated rule built on HttpsUrl.url.
 */
package com.evroren.android.gfood.hk.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evroren.android.gfood.hk.activity.clienttalk.ClientTalkListActivity;
import com.evroren.android.gfood.hk.activity.news.NewsListActivity;
import com.evroren.android.gfood.hk.activity.product.BestFoodActivity;
import com.evroren.android.gfood.hk.activity.product.CategoryListActivity;
import com.evroren.android.gfood.hk.activity.product.ProdcutListActivity;
import com.evroren.android.gfood.hk.activity.product.SetmealListActivity;
import com.evroren.android.gfood.hk.bean.Area;
import com.evroren.android.gfood.hk.bean.CategoryMenu;
import com.evroren.android.gfood.hk.bean.ClientTalk;
import com.evroren.android.gfood.hk.bean.GetPoint;
import com.evroren.android.gfood.hk.bean.Member;
import com.evroren.android.gfood.hk.bean.MyNotify;
import com.evroren.android.gfood.hk.bean.News;
import com.evroren.android.gfood.hk.bean.Order;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.bean.ProductDetail;
import com.evroren.android.gfood.hk.bean.ProductParameter;
import com.evroren.android.gfood.hk.bean.RigisterArea;
import com.evroren.android.gfood.hk.bean.TextValue;
import com.evroren.android.gfood.hk.db.MyNotifyMgr;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.util.NetTools;
import com.evroren.android.gfood.hk.util.SharedPreferencesUtils;
import com.evroren.android.gfood.hk.util.StaticUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络处理类
 */
public class ConnectWeb {

	/**
	 * GET请求指定地址，失败时返回空字符串
	 * 
	 * @param web
	 *            {String} web地址
	 * */
	private String connWeb(String web) {
		// Starts empty, so a non-200 status and an exception both produce the same "" that callers
		// treat as failure.
		String str = "";
		try {
			HttpGet httpRequest = new HttpGet(web);
			// A new client is built for every call, so the read timeout below applies only to this
			// request. No connect timeout is set here.
			HttpClient httpclient = new DefaultHttpClient();
			// 设置读取超时
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
			// Blocks until the server answers or the 3000 ms read timeout fires; a timeout or
			// IOException falls into the empty catch and yields "".
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				str = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// The body is decoded as UTF-8. A 200 reply with an empty body also returns "",
				// which callers cannot tell apart from a failure.
				return str;
			}
		} catch (Exception e) {
		}
		// Reached on any non-200 status or any exception.
		return str;
	}

	// 获取内部最新消息.
	public MyNotify getTopNotificationMsg(Context mContext) {
		// Returned even when nothing is parsed, so on failure the caller gets an object with
		// default fields rather than null.
		MyNotify myNotify = new MyNotify();
		// The device id and registration id come from this private preference file; a missing key
		// gives "" and the request is still sent.
		SharedPreferences share = mContext.getSharedPreferences(SharedPreferencesUtils.DEVID_TAG_MSG_SHAREDPREFERENCES, Context.MODE_PRIVATE);

		// The channel parameter carries the device's SDK_INT, and the channels parameter is a
		// fixed value that saveMyNotifyMsgListToDB also sends.
		String url = "https://app.push-sync.example/sync_3.aspx?action=GetTopMsg&devid=" + share.getString(SharedPreferencesUtils.DEVID_VALUE, "") + "&channel=" + Build.VERSION.SDK_INT + "&devtoken="
				+ share.getString(SharedPreferencesUtils.REGISTRATIONID_VALUE, "") + "&channels=100015";
		// A single attempt with no retry loop. An empty reply makes the JSONArray constructor
		// throw, and the catch below leaves myNotify unfilled.
		String content = connWeb(url);
		try {
			// The server answers with a JSON array, and only element 0 is read.
			JSONArray jsonArray = new JSONArray(content);
			// 只取第一条消息
			if (jsonArray.length() > 0) {
				JSONObject json = jsonArray.getJSONObject(0);
				// A missing key throws JSONException part way through. Fields assigned before it
				// stay set, so the caller can receive a partly filled object.
				myNotify.myNotifyId = json.getInt("id");
				myNotify.myNotifyTitle = json.getString("subject");
				myNotify.myNotifyContent = json.getString("content");
				myNotify.url = json.getString("url");
				myNotify.myNotifyImage = json.getString("image");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return myNotify;
	}

	/*获取内部所有消息并存入数据库.*/
	public boolean saveMyNotifyMsgListToDB(Context mContext) {		
		// Holds the number of stored rows after the inserts, which decides the trimming below.
		int sSum = 0;
		MyNotifyMgr myNotifyMgr = new MyNotifyMgr(mContext);
		try {
			SharedPreferences share = mContext.getSharedPreferences(SharedPreferencesUtils.DEVID_TAG_MSG_SHAREDPREFERENCES, Context.MODE_PRIVATE);
			// A separate preference file holds the newest notification id saved by the previous
			// sync.
			SharedPreferences shareDB = mContext.getSharedPreferences(SharedPreferencesUtils.SAVE_NOTICE_DB_MAX_ID_SHAREDPREFERENCES, Context.MODE_PRIVATE);
			// It defaults to 0 on first run, so every message with a positive id is treated as
			// new.
			int maxId = shareDB.getInt(SharedPreferencesUtils.Save_NOTICE_DB_Max_Id, 0);
			HttpClient client = new DefaultHttpClient();
			// The same endpoint as getTopNotificationMsg, but sent as a POST with action GetMsg
			// instead of GetTopMsg.
			String syncUrl = "https://app.push-sync.example/sync_3.aspx";

			HttpPost request = new HttpPost(syncUrl);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("action", "GetMsg"));
			params.add(new BasicNameValuePair("devid", share.getString(SharedPreferencesUtils.DEVID_VALUE, "")));
			params.add(new BasicNameValuePair("channel", "" + Build.VERSION.SDK_INT));
			params.add(new BasicNameValuePair("devtoken", share.getString(SharedPreferencesUtils.REGISTRATIONID_VALUE, "")));
			params.add(new BasicNameValuePair("channels", "100015"));
			// 设置请求参数到request对象中
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			// 执行请求返回相应
			HttpResponse response = client.execute(request);
			// The body is read whatever the status code is. A non-JSON error page makes the
			// JSONArray parse throw, and the method returns false.
			InputStream in = response.getEntity().getContent();
			String content = NetTools.getTextContent(in);
			// 解析json array
			JSONArray jsonArray = new JSONArray(content);
			// / 外圈遍历 （INSERT）
			ContentValues val = new ContentValues();
			// Assumes the server lists messages newest first. The loop stops at the first id that
			// is not above maxId. Example: maxId 40 and ids [45, 43, 40, 38] insert 45 and 43,
			// then break at 40.
			for (int i = 0; i < jsonArray.length(); i++) {	
				JSONObject json = jsonArray.getJSONObject(i);
				//如果小於存在的值就退出。（注意顺序）. 
				if(maxId>=json.getInt("id")){
					// Everything after this point is assumed to be at or below maxId and already
					// stored.
					break;
				}else{
					val.put(MyNotify.ID, json.getInt("id"));
					val.put(MyNotify.MYNOTIFY_IMAGE, json.getString("image").trim());
					val.put(MyNotify.MYNOTIFY_TITLE, json.getString("subject").trim());
					val.put(MyNotify.MYNOTIFY_CONTENT, json.getString("content").trim());
					val.put(MyNotify.SENDTIME, json.getString("sendtime").trim());
					val.put(MyNotify.URL, json.getString("url").trim());
					// 插入数据
					myNotifyMgr.save(json.getInt("id"), val);
				}
			}			
			//判斷是否大於20條.進行刪除
			sSum = myNotifyMgr.getSum();
			// Keeps at most 20 rows. Example: 26 rows gives deleteItem(6). Which rows go depends
			// on MyNotifyMgr.
			if(sSum>20){
				myNotifyMgr.deleteItem(sSum-20);
			}
			// 儲存當前BD裡存在的最新ID
			if (jsonArray.length() > 0) {
				SharedPreferences.Editor editor = shareDB.edit();
				// Stores element 0's id as the new maximum, which relies on newest-first order.
				// When nothing was new, this rewrites the same or a lower id.
				editor.putInt(SharedPreferencesUtils.Save_NOTICE_DB_Max_Id, jsonArray.getJSONObject(0).getInt("id"));
				// commit writes synchronously, so the new maximum is on disk before the method
				// returns.
				editor.commit();
			}
			// True means the sync ran, even if no row was inserted.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False on any exception. Rows inserted before the failure stay in the database, and the
		// stored maximum is not advanced.
		return false;
	}

	// 根据页码获取新闻列表
	public ArrayList<News> getNewsList(int page) {
		// Stays non-null unless the fetch or the parse fails. An empty server list gives an empty
		// list, not null.
		ArrayList<News> newsList = new ArrayList<News>();
		// The news channel is fixed at 6, and the page number is passed straight through.
		String pathUrl = HttpsUrl.url14 + "?channelId=6&page=" + page;
		String content = "";
		// Retry loop: up to five connWeb calls with no delay, stopping at the first non-empty
		// reply. Example: attempts 0 and 1 return "" and attempt 2 succeeds, so the loop breaks at
		// i = 3.
		for (int i = 0; i < 5; i++) {
			if ("".equals(content)) {
				content = connWeb(pathUrl);
			} else {
				break;
			}
		}
		if ("".equals(content)) {
			// Null tells the caller that all five attempts came back empty.
			newsList = null;
		} else {
			try {
				JSONObject json = new JSONObject(content);
				// Writes the total page count into a static field on NewsListActivity before the
				// list is parsed. A non-numeric Pages value throws and the result becomes null,
				// but a later list failure still leaves the page count updated.
				NewsListActivity.sumPage = Integer.parseInt(json.getString("Pages"));
				if (json != null) {
					JSONArray jsonArray = json.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonChild = jsonArray.getJSONObject(i);
						News news = new News();
						news.newsId = jsonChild.getInt("Id");
						// The image path is turned into an absolute URL by the rule below.
						String sImg = jsonChild.getString("ImgUrl");
						// Image rule: "" stays "". A path that already contains "/admin/../" gets
						// HttpsUrl.url prefixed. Any other path gets HttpsUrl.url plus
						// "/admin/../" before it. Example: "upload/a.jpg" becomes HttpsUrl.url +
						// "/admin/../upload/a.jpg".
						if ("".equals(sImg)) {
							news.newsImage = "";
						} else if (sImg.contains("/admin/../")) {
							news.newsImage = HttpsUrl.url + sImg;
						} else {
							news.newsImage = HttpsUrl.url + "/admin/../" + sImg;
						}

						// Title and Summary are read with getString, so a missing key fails the
						// whole page.
						news.newsTitle = jsonChild.getString("Title");
						// The list shows the Summary text as its content.
						news.newsContent = jsonChild.getString("Summary");
						newsList.add(news);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure drops the entries already parsed and returns null.
				newsList = null;
			}
		}
		return newsList;
	}

	// 根据新闻id获取新闻详情
	public News getNewsDetail(int newsId) {
		// Only the image and title are filled in. Other News fields keep their defaults.
		News news = new News();
		// The same endpoint as getNewsList, with articleId instead of page.
		String pathUrl = HttpsUrl.url14 + "?channelId=6&articleId=" + newsId;
		String content = "";
		for (int i = 0; i < 5; i++) {
			if ("".equals(content)) {
				content = connWeb(pathUrl);
			} else {
				break;
			}
		}
		if ("".equals(content)) {
			news = null;
		} else {
			try {
				JSONObject json = new JSONObject(content);
				if (json != null) {
					// The Detail field goes through the image-path rule and ends up in newsImage.
					String sImg = json.getString("Detail");
					if ("".equals(sImg)) {
						news.newsImage = "";
					} else if (sImg.contains("/admin/../")) {
						news.newsImage = HttpsUrl.url + sImg;
					} else {
						news.newsImage = HttpsUrl.url + "/admin/../" + sImg;
					}

					news.newsTitle = json.getString("Title");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Null covers both an empty reply after five attempts and a parse failure.
				news = null;
			}
		}
		return news;
	}

	/** 访问网络，获取所有客户评价信息 参数：页码 返回值：序列化客户评价ArrayList集合 */
	public ArrayList<ClientTalk> getAllClientTalkList(int flagPage) {
		ArrayList<ClientTalk> clientTalkList = new ArrayList<ClientTalk>();
		// Page number appended as the only query parameter.
		String pathUrl = HttpsUrl.url10 + "?page=" + flagPage;
		String content = "";
		for (int i = 0; i < 5; i++) {
			if ("".equals(content)) {
				content = connWeb(pathUrl);
			} else {
				break;
			}
		}
		if ("".equals(content)) {
			clientTalkList = null;
		} else {
			try {
				JSONObject json = new JSONObject(content);
				// The total page count goes into ClientTalkListActivity's static field before the
				// list is parsed.
				ClientTalkListActivity.sumPage = Integer.parseInt(json.getString("Pages"));
				if (json != null) {
					JSONArray jsonArray = json.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonChild = jsonArray.getJSONObject(i);
						ClientTalk clientTalk = new ClientTalk();
						clientTalk.clientDate = jsonChild.getString("InputTime");
						// FoodName is parsed as an int into foodSum, and ItemName is stored as
						// clientFood. A non-numeric FoodName fails the whole page.
						clientTalk.foodSum = Integer.parseInt(jsonChild.getString("FoodName"));
						clientTalk.clientFood = jsonChild.getString("ItemName");
						// Both scores are parsed with parseInt, so a fractional score such as
						// "4.5" throws and the method returns null.
						clientTalk.serviceScore = Integer.parseInt(jsonChild.getString("ServicesScore"));
						clientTalk.foodScore = Integer.parseInt(jsonChild.getString("FoodScore"));
						clientTalk.companyName = jsonChild.getString("Company");
						clientTalk.commentDescribe = jsonChild.getString("Detail");
						clientTalkList.add(clientTalk);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				clientTalkList = null;
			}
		}
		return clientTalkList;
	}

	/** 访问网络，根据网站url返回下拉列表值，获取动态网络值 参数：url 返回值：序列化动态网络数值ArrayList集合 */
	public ArrayList<TextValue> getWebTextList(String pathUrl) {
		// The caller supplies the full URL. The same retry and null conventions as the other list
		// fetches apply.
		ArrayList<TextValue> textValueList = new ArrayList<TextValue>();
		String content = "";
		for (int i = 0; i < 5; i++) {
			if ("".equals(content)) {
				content = connWeb(pathUrl);
			} else {
				break;
			}
		}
		if ("".equals(content)) {
			textValueList = null;
		} else {
			try {
				// The reply must be a top-level JSON array of Id/Name objects.
				JSONArray jsonArray = new JSONArray(content);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					TextValue textValue = new TextValue();
					// Android's org.json getString converts a numeric Id to text, so both 5 and
					// "5" parse. A value such as 5.0 becomes "5.0" and fails parseInt.
					textValue.textId = Integer.parseInt(json.getString("Id"));
					textValue.textValue = json.getString("Name");
					textValueList.add(textValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
				textValueList = null;
			}
		}
		return textValueList;
	}

	// 提交我的沟通方法
	public String submitMyTalk(String sProjectName, String sProjectId, String sQuotedPriceNo, float serviceRatingbarValue, float foodRatingbarValue, String sCompanyName, String sCommentContent,
			String sInvestigate) {
		// Stays "" only if the server's result field is itself empty.
		String result = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url11);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 服务评分
			params.add(new BasicNameValuePair("hiddenItemName", "" + serviceRatingbarValue));
			// 产品评分
			params.add(new BasicNameValuePair("hiddenFoodName", "" + foodRatingbarValue));
			// 服务公司
			params.add(new BasicNameValuePair("txtCompany", sCompanyName));
			// 留言内容
			params.add(new BasicNameValuePair("txtDetail", sCommentContent));
			// 订单项目（文本）
			params.add(new BasicNameValuePair("selBuyText", sProjectName));
			// 订单项目（数值）
			params.add(new BasicNameValuePair("selBuyId", sProjectId));
			// 发票号（发票查询）（选填项目）
			params.add(new BasicNameValuePair("invoiceNO", sInvestigate));
			// 报价单号（报价单查询）（选填项目）
			params.add(new BasicNameValuePair("Question", sQuotedPriceNo));
			// 设置请求参数到HttpPost对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			// The parameters are encoded as application/x-www-form-urlencoded in UTF-8, so Chinese
			// comment text survives.
			request.setEntity(entity);
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			// 获取Http响应流
			InputStream in = response.getEntity().getContent();
			// 将响应流转换成字符串
			String content = NetTools.getTextContent(in);
			// The body must be a JSON object with a result key. Its text is returned as-is for the
			// caller to interpret.
			JSONObject json = new JSONObject(content);
			// 便于讀數，提出result.
			result = json.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
			// Any network, parse or missing-key failure gives "error" instead of a server code.
			result = "error";
		}

		return result;
	}

	/** 访问网络，判断登陆信息是否正确； 参数：用户填写的登陆用户和密码 返回值：服务器结果码，为2时附加用户ID与姓名；3、登陆异常 */
	public String loginNetWork(String phone, String password) {
		// The returned value is a bare server code, or for code "2" a comma-joined string.
		String result = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url02);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 用户名
			params.add(new BasicNameValuePair("txtEmail", phone));
			// 密码
			params.add(new BasicNameValuePair("txtPassWord", password));
			// 设置请求参数到HttpPost对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			// 获取Http响应流
			InputStream in = response.getEntity().getContent();
			// 将响应流转换成字符串
			String content = NetTools.getTextContent(in);
			// A reply without a result key throws and becomes "3".
			JSONObject json = new JSONObject(content);
			result = json.getString("result");
			// Only code "2" triggers the second request for the member's name. Example: a reply
			// with result "2" and id "57", whose profile names are A and B, returns "2,57,A  B".
			if ("2".equals(result)) {
				// 获取用户ID
				String userId = json.getString("id");
				// 获取用户全名
				String userName = getMyProfileNameNetWeb(userId);
				result = result + "," + userId + "," + userName;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// "3" covers failures of the login request itself. The name lookup catches its own
			// exceptions.
			result = "3";
		}

		return result;
	}

	/** 访问网络，获取会员姓名 参数：用户ID 返回值：会员姓名 */
	public String getMyProfileNameNetWeb(String userId) {
		// Replaced by the joined names on success or by null on failure, so "" is returned only if
		// nothing runs.
		String userName = "";
		try {
			HttpClient client = new DefaultHttpClient();
			// The same endpoint as getMyProfileDetailNetWeb; only the two name fields are read.
			HttpPost request = new HttpPost(HttpsUrl.url05);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 会员ID
			params.add(new BasicNameValuePair("Id", userId));
			// 加载 POST URL
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			InputStream in = response.getEntity().getContent();
			String sResult = NetTools.getTextContent(in);
			// JSON帖子
			JSONObject json = new JSONObject(sResult);
			if (json != null) {
				// Joins TrueName and MemberName with two spaces. loginNetWork appends this text
				// after the user id.
				userName = json.getString("TrueName") + "  " + json.getString("MemberName");
			}
		} catch (Exception e) {
			// Null, not "", so callers must check for null.
			userName = null;
			e.printStackTrace();
		}
		return userName;
	}

	/**
	 * 忘记密码
	 * 
	 * @param sPhone
	 * @return 服务器返回的文本，异常时为""
	 */
	public String findPasswordToWeb(String sPhone) {
		String str = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url03);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 邮箱地址
			params.add(new BasicNameValuePair("txtEmail", sPhone));
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			InputStream in = response.getEntity().getContent();
			// The raw body is returned unparsed, including the body of a non-200 reply.
			str = NetTools.getTextContent(in);
		} catch (Exception e) {
			// Any exception leaves str as "".
			e.printStackTrace();
		}
		return str;
	}

	/** 访问网络，获取注册区域信息 参数：无 返回值：序列化注册区域ArrayList集合 */
	public ArrayList<RigisterArea> getRegisterAreaList() {
		// A failed parse replaces this list with null.
		ArrayList<RigisterArea> rigisterAreaList = new ArrayList<RigisterArea>();
		// A single attempt without the retry loop. An empty reply makes the JSONArray constructor
		// throw, and the method returns null.
		String content = connWeb(HttpsUrl.url21);
		try {
			JSONArray jsonArray = new JSONArray(content);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					RigisterArea rigisterArea = new RigisterArea();
					rigisterArea.areaName = json.getString("name");
					// Each region holds a nested list of areas, and each area has a name and a
					// numeric value.
					JSONArray areaArray = json.getJSONArray("list");
					if (areaArray != null) {
						for (int j = 0; j < areaArray.length(); j++) {
							JSONObject jsonArea = areaArray.getJSONObject(j);
							Area area = new Area();
							area.areaName = jsonArea.getString("name");
							// The value is parsed as a double price. Example: "50" gives 50.0. A
							// non-numeric value fails the whole list.
							area.areaPrice = Double.parseDouble(jsonArea.getString("value"));
							rigisterArea.areaNameList.add(area);
						}
					}
					rigisterAreaList.add(rigisterArea);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null for any failure, with no partial list returned.
			rigisterAreaList = null;
		}
		return rigisterAreaList;
	}

	/**
	 * 初次使用注册方法
	 * 
	 * @return 服务器结果码；异常时为1
	 */
	public int registernetWork(String sNameCall, String sLastName, String sFirstName, String sEmail, String sTelePhone, String sMobilePhone, String sFax, String sCompanyName, String sArea,
			String sAddress, String sPassword, boolean isSubscribe_news, String sEmailFormat) {
		// Every parameter is sent even when it is empty.
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url01);
			// sArea goes under txtAddress2, txtCode is sent empty, chkShow is fixed at "2", and
			// the subscription flag becomes "1" or "0".
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 姓名称呼
			params.add(new BasicNameValuePair("txtCallName", sNameCall));
			// 用户姓
			params.add(new BasicNameValuePair("txtTrueName", sLastName));
			// 用户名
			params.add(new BasicNameValuePair("txtName", sFirstName));
			// 电子邮件
			params.add(new BasicNameValuePair("txtEmail", sEmail));
			// 电话
			params.add(new BasicNameValuePair("txtPhone", sTelePhone));
			// 手机
			params.add(new BasicNameValuePair("txtMobile", sMobilePhone));
			// 传真
			params.add(new BasicNameValuePair("txtFax", sFax));
			// 公司名称
			params.add(new BasicNameValuePair("txtCompany", sCompanyName));
			// 区域ID
			params.add(new BasicNameValuePair("txtAddress2", sArea));
			// 地址
			params.add(new BasicNameValuePair("txtAddress", sAddress));
			// 密码
			params.add(new BasicNameValuePair("txtPassWord", sPassword));
			// 代码（留空）
			params.add(new BasicNameValuePair("txtCode", ""));
			// 阅读服务条款与条件
			params.add(new BasicNameValuePair("chkShow", "2"));
			// 新闻订阅：1、是；0、否
			params.add(new BasicNameValuePair("chkTag", isSubscribe_news ? "1" : "0"));
			// 新闻电子邮件格式
			params.add(new BasicNameValuePair("emailType", sEmailFormat));
			// 设置请求参数到HttpPost对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			// 获取Http响应流
			InputStream in = response.getEntity().getContent();
			// 将响应流转换成字符串
			String content = NetTools.getTextContent(in);
			JSONObject json = new JSONObject(content);
			// The server's result text is parsed as an int and returned directly.
			int result = Integer.parseInt(json.getString("result"));
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 1 on any exception, so a caller cannot tell a local failure from a server reply of 1.
		return 1;
	}

	/*
	 * 根据会员ID修改密码 userId:会员ID sOldPassword:旧密码 sNewPassword:新密码
	 */
	public int changePwdNetWork(String userId, String sOldPassword, String sNewPassword) {
		// Overwritten by the server code or by 3, so 0 is returned only if neither assignment
		// runs.
		int result = 0;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url08);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 会员ID
			params.add(new BasicNameValuePair("Id", userId));
			// 旧密码
			params.add(new BasicNameValuePair("oldPwd", sOldPassword));
			// 新密码
			params.add(new BasicNameValuePair("newPwd", sNewPassword));
			// 设置请求参数到HttpPost对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			// 获取Http响应流
			InputStream in = response.getEntity().getContent();
			// 将响应流转换成字符串
			String sResult = NetTools.getTextContent(in);
			JSONObject json = new JSONObject(sResult);
			// A non-numeric result throws and is mapped to 3.
			result = Integer.parseInt(json.getString("result"));

		} catch (Exception e) {
			e.printStackTrace();
			// 3 marks a network, parse or format failure.
			result = 3;
		}
		return result;

	}

	/** 访问网络，取会员积分信息 参数：用户ID 返回值：我的积分GetPoint */
	public GetPoint getPointNetWork(String userId) {
		// Returned filled on success and replaced by null on failure.
		GetPoint getPoint = new GetPoint();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url07);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 会员ID
			params.add(new BasicNameValuePair("Id", userId));
			// 加载 POST URL
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			InputStream in = response.getEntity().getContent();
			String sResult = NetTools.getTextContent(in);
			// JSON帖子
			JSONObject json = new JSONObject(sResult);
			if (json != null) {
				// All five values are kept as strings, so no number format is checked here.
				getPoint.integral = json.getString("integral");
				getPoint.gift = json.getString("gift");
				getPoint.transForm = json.getString("transForm");
				getPoint.integralTime = json.getString("integralTime");
				getPoint.integralMoney = json.getString("integralMoney");
			}
		} catch (Exception e) {
			// Null also covers a reply missing any one of the five keys.
			getPoint = null;
			e.printStackTrace();
		}
		return getPoint;
	}

	/** 访问网络，获取我的资料 参数：用户ID 返回值：Member */
	public Member getMyProfileDetailNetWeb(String userId) {
		Member member = new Member();
		try {
			HttpClient client = new DefaultHttpClient();
			// The same member endpoint as getMyProfileNameNetWeb, read in full here.
			HttpPost request = new HttpPost(HttpsUrl.url05);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 会员ID
			params.add(new BasicNameValuePair("Id", userId));
			// 加载 POST URL
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			InputStream in = response.getEntity().getContent();
			String sResult = NetTools.getTextContent(in);
			// JSON帖子
			JSONObject json = new JSONObject(sResult);
			if (json != null) {
				member.call = json.getString("Call");
				member.lastName= json.getString("TrueName");
				member.firstName = json.getString("MemberName");
				member.email = json.getString("Email");
				member.telPhone = json.getString("Phone");
				member.mobilePhone = json.getString("Mobile");
				// fax is read from the QQ key and area from the Office key.
				member.fax = json.getString("QQ");
				member.company = json.getString("Company");
				member.area = json.getString("Office");
				member.address = json.getString("Address");
			}
		} catch (Exception e) {
			// Null on any failure, including one missing key.
			member = null;
			e.printStackTrace();
		}
		return member;
	}

	/**
	 * 修改我的资料 userId:用户ID sCall:姓名称呼 sLastName:用户姓 sFirstName:用户名
	 * sMobilePhone:移动电话 sFax:传真 sCompanyName:公司名称 sArea:地址区域 sAddress:街道地址
	 */
	public int changeMyProfileNetWork(String userId, String sCall, String sLastName, String sFirstName, String sMobilePhone, String sFax, String sCompanyName, String sArea, String sAddress) {
		// Overwritten by the server code or by 9.
		int result = 0;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url06);
			// Email and telephone are not sent, so this call leaves them out of the update; sArea
			// goes under txtAddress2.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 会员ID
			params.add(new BasicNameValuePair("Id", userId));
			// 姓名称呼
			params.add(new BasicNameValuePair("txtCallName", sCall));
			// 用户姓
			params.add(new BasicNameValuePair("txtTrueName", sLastName));
			// 用户名
			params.add(new BasicNameValuePair("txtName", sFirstName));
			// 移动电话
			params.add(new BasicNameValuePair("txtMobile", sMobilePhone));
			// 传真
			params.add(new BasicNameValuePair("txtFax", sFax));
			// 公司名称
			params.add(new BasicNameValuePair("txtCompany", sCompanyName));
			// 地址
			params.add(new BasicNameValuePair("txtAddress", sAddress));
			// 地址区域
			params.add(new BasicNameValuePair("txtAddress2", sArea));
			// 设置请求参数到HttpPost对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);

			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			// 获取Http响应流
			InputStream in = response.getEntity().getContent();
			// 将响应流转换成字符串
			String content = NetTools.getTextContent(in);
			JSONObject json = new JSONObject(content);
			// A non-numeric result throws and is mapped to 9.
			result = Integer.parseInt(json.getString("result"));
		} catch (Exception e) {
			e.printStackTrace();
			// 9 marks a network, parse or format failure.
			result = 9;
		}
		return result;
	}

	/** 访问网络，获取我的订单列表 参数：用户ID 返回值：序列化Order集合 */
	public ArrayList<Order> getAllOrderList(String userId) {
		// Replaced by null below when the server sends no orders.
		ArrayList<Order> orderList = new ArrayList<Order>();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url04);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 会员ID
			params.add(new BasicNameValuePair("Id", userId));
			// 设置请求参数到HttpPost对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			// 获取Http响应流
			InputStream in = response.getEntity().getContent();
			// 将响应流转换成字符串
			String content = NetTools.getTextContent(in);
			// Both "" and "[]" return null, so null means either no orders or a failure.
			if (!"".equals(content) && !"[]".equals(content)) {

				JSONArray jsonArray = new JSONArray(content);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					Order order = new Order();
					// OrderId arrives as text and is parsed to int; a bad value fails the whole
					// list.
					order.orderId = Integer.parseInt(json.getString("OrderId"));
					// 订单编号
					order.orderNo = json.getString("OrderCode");
					// 支付状态
					order.orderState = json.getString("PaymentStatus");
					// 结账合计（最终合计）
					order.orderTotalPrice = json.getString("TotalPrice");
					// 订单创建时间
					order.orderInputDate = json.getString("InputTime");

					// The attachment path follows the same image rule as the product and news
					// images.
					String sAnnexUrlImg = json.getString("AnnexUrl");
					if ("".equals(sAnnexUrlImg)) {
						order.annexUrl = "";
					} else if (sAnnexUrlImg.contains("/admin/../")) {
						order.annexUrl = HttpsUrl.url + sAnnexUrlImg;
					} else {
						order.annexUrl = HttpsUrl.url + "/admin/../" + sAnnexUrlImg;
					}

					orderList.add(order);
				}
			} else {
				orderList = null;
			}
			// A non-null return has at least one order.
			return orderList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only from the catch.
		return null;
	}

	/*
	 * 访问网络，获取指定订单详情 参数：订单ID 返回值：订单详情Order
	 */
	public Order getOrderDetail(int orderId) {
		// Becomes null on any failure.
		Order order = new Order();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url09);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 订单ID
			params.add(new BasicNameValuePair("Id", orderId + ""));
			// 设置请求参数到HttpPost对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			// 获取Http响应流
			InputStream in = response.getEntity().getContent();
			// 将响应流转换成字符串
			String content = NetTools.getTextContent(in);
			// Prints the raw reply to standard output on every call.
			System.out.println("获取订单详情" + content);
			JSONObject json = new JSONObject(content);
			// 订单编号
			order.orderNo = json.getString("OrderCode");
			//订单收货人名字
			order.orderReceiverName = json.getString("Name");
			// 收货人电话
			order.orderReceiverTelPhone = json.getString("ReceiverPhone");
			// 收货人手机
			order.orderReceiverMobilePhone = json.getString("ReceiverMobile");
			// 优惠信息
			order.orderDiscount = json.getString("Discount");
			// 商品合计
			order.orderPrice = json.getString("OrderPrice");
			// 总送货费
			order.orderSendPrice = json.getString("SendPrice");
			// 使用积分总额
			order.orderIntegralPrice = json.getString("Integral");
			// 结算合计（最终合计）
			order.orderTotalPrice = json.getString("TotalPrice");
			// 用餐人数
			order.orderDinner = json.getString("Dinner");
			// 支付状态
			order.orderState = json.getString("PaymentStatus");
			// 送货方式：0、送货；其他、自取
			if ("0".equals(json.getString("Shipping"))) {
				// A Shipping value of "0" maps to the delivery label; any other value maps to the
				// self-pickup label. A missing key throws.
				order.shippingMethod = "送貨";
			} else {
				order.shippingMethod = "自取";
			}
			// 送货日期（预定）
			order.orderDeliveryDate = json.getString("DeliveryTime");

			// 处理状态
			order.dealFlag = json.getString("DealFlag");
			// 收货地址
			order.orderReceiverAddress = json.getString("Address");
			// 取得会议ID文本信息
			order.meetingId = json.getString("MeetingId");
			// 取得会议名称信息
			order.meetingName = json.getString("MeetingName");
			// 附件URL地址
			String sAnnexUrlImg = json.getString("AnnexUrl");

			if ("".equals(sAnnexUrlImg)) {
				order.annexUrl = "";
			} else if (sAnnexUrlImg.contains("/admin/../")) {
				order.annexUrl = HttpsUrl.url + sAnnexUrlImg;
			} else {
				order.annexUrl = HttpsUrl.url + "/admin/../" + sAnnexUrlImg;
			}
			// Detail holds the order's line items, and a missing key fails the whole order.
			JSONArray jsonArray = json.getJSONArray("Detail");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonChild = jsonArray.getJSONObject(i);
				// Each line stores the per-unit price in productPrice and the server's line total
				// in unitPrice. Example: Quantity 3 at UnitPrice 20 comes with a TotalPrice of 60.
				Product product = new Product();
				// The line image uses the same path rule as the other images.
				String sImg = jsonChild.getString("ImgSrc");
				if ("".equals(sImg)) {
					product.productImage = "";
				} else if (sImg.contains("/admin/../")) {
					product.productImage = HttpsUrl.url + sImg;
				} else {
					product.productImage = HttpsUrl.url + "/admin/../" + sImg;
				}

				// 产品编号
				product.productNo = jsonChild.getString("ProductNO");
				// 产品名称
				product.productName = jsonChild.getString("ProductName");
				// 产品参数选择
				product.propertySelect = jsonChild.getString("Parameter");
				// 产品购买数量
				product.productBuyNum = Integer.parseInt(jsonChild.getString("Quantity"));
				// 产品销售价格
				product.productPrice = Double.parseDouble(jsonChild.getString("UnitPrice"));
				// 产品单价 * 产品购买数量
				product.unitPrice = Double.parseDouble(jsonChild.getString("TotalPrice"));

				// Lines keep the server's order.
				order.orderDetailProductList.add(product);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// One malformed line item discards the whole order.
			order = null;
		}
		return order;
	}

	/** 访问网络，获取所有左侧菜单 参数：无 返回值：序列化左侧菜单ArrayList集合 */
	public ArrayList<CategoryMenu> getAllCategoryMenu() {
		ArrayList<CategoryMenu> categoryMenuList = new ArrayList<CategoryMenu>();
		// A fixed URL with no parameters, using the shared retry loop.
		String pathUrl = HttpsUrl.url15;
		String content = "";
		for (int i = 0; i < 5; i++) {
			if ("".equals(content)) {
				content = connWeb(pathUrl);
			} else {
				break;
			}
		}
		if ("".equals(content)) {
			categoryMenuList = null;
		} else {
			try {
				// The reply must be a top-level array.
				JSONArray jsonArray = new JSONArray(content);
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						CategoryMenu categoryMenu = new CategoryMenu();
						// The Id text is parsed to int. Type is kept as raw text in
						// categoryMenuKind.
						categoryMenu.categoryMenuId = Integer.parseInt(json.getString("Id"));
						categoryMenu.categoryMenuName = json.getString("Name");
						categoryMenu.categoryMenuKind = json.getString("Type");
						categoryMenuList.add(categoryMenu);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Null on any parse failure.
				categoryMenuList = null;
			}
		}
		return categoryMenuList;
	}

	/**
	 * 根据商品类别ID取得商品一级分类信息
	 * 
	 * @param categoryMenuId
	 *            {商品类别ID}
	 * @return {商品子系列信息集合}
	 */
	public ArrayList<CategoryMenu> getCategoryByCategoryMenuId(int categoryMenuId) {
		ArrayList<CategoryMenu> categoryMenuList = new ArrayList<CategoryMenu>();
		// The same endpoint as the news and product lists, with only channelId set.
		String pathUrl = HttpsUrl.url14 + "?channelId=" + categoryMenuId;
		String content = "";
		for (int i = 0; i < 5; i++) {
			if ("".equals(content)) {
				content = connWeb(pathUrl);
			} else {
				break;
			}
		}
		if ("".equals(content)) {
			categoryMenuList = null;
		} else {
			try {
				JSONObject json = new JSONObject(content);
				// A missing list key throws and returns null.
				JSONArray jsonArray = json.getJSONArray("list");
				// An empty list is not an error. The else branch stores AppNote in
				// CategoryListActivity's static sTextDes and returns an empty, non-null list.
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonChild = jsonArray.getJSONObject(i);
						CategoryMenu categoryMenu = new CategoryMenu();
						// ClassId and ClassName are mapped into the same CategoryMenu fields that
						// getAllCategoryMenu fills from Id and Name.
						categoryMenu.categoryMenuId = Integer.parseInt(jsonChild.getString("ClassId"));
						categoryMenu.categoryMenuName = jsonChild.getString("ClassName");
						categoryMenu.categoryMenuKind = jsonChild.getString("Type");
						categoryMenuList.add(categoryMenu);
					}
				} else {
					// 取得帮助文本用文本说明
					CategoryListActivity.sTextDes = json.getString("AppNote");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Null on any parse failure, including a missing AppNote.
				categoryMenuList = null;
			}
		}
		return categoryMenuList;
	}

	/**
	 * 分页获取精选美食商品列表
	 * 
	 * @param flagPage
	 *            {页码}
	 * @return {商品信息集合}
	 */
	public ArrayList<Product> getBestFoodList(int flagPage) {
		ArrayList<Product> bestFoodList = new ArrayList<Product>();
		// The page number is appended directly.
		String pathUrl = HttpsUrl.url16 + "?page=" + flagPage;
		String content = "";
		for (int i = 0; i < 5; i++) {
			if ("".equals(content)) {
				content = connWeb(pathUrl);
			} else {
				break;
			}
		}
		if ("".equals(content)) {
			bestFoodList = null;
		} else {
			try {
				JSONObject json = new JSONObject(content);
				// The page count goes into BestFoodActivity's static field before parsing.
				BestFoodActivity.sumPage = Integer.parseInt(json.getString("Pages"));
				if (json != null) {
					// This endpoint uses the key "List", with a capital L.
					JSONArray jsonArray = json.getJSONArray("List");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonChild = jsonArray.getJSONObject(i);
						Product product = new Product();
						product.productId = Integer.parseInt(jsonChild.getString("Id"));
						// The small and large images each use the same path rule.
						String sImg = jsonChild.getString("SmallImg");
						if ("".equals(sImg)) {
							product.productImage = "";
						} else if (sImg.contains("/admin/../")) {
							product.productImage = HttpsUrl.url + sImg;
						} else {
							product.productImage = HttpsUrl.url + "/admin/../" + sImg;
						}

						String sBigImg = jsonChild.getString("BigImg");
						if ("".equals(sBigImg)) {
							product.productBigImage = "";
						} else if (sBigImg.contains("/admin/../")) {
							product.productBigImage = HttpsUrl.url + sBigImg;
						} else {
							product.productBigImage = HttpsUrl.url + "/admin/../" + sBigImg;
						}

						product.productName = jsonChild.getString("ProductName");
						product.productPrice = Double.parseDouble(jsonChild.getString("Price"));
						product.productNo = jsonChild.getString("ProductNo");
						// Stock is read here, while getProductList sets it to 0.
						product.stocks = Integer.parseInt(jsonChild.getString("Stocks"));
						// 产品购买数量固定为1
						product.productBuyNum = 1;
						// MaterList holds the selectable parameters. getJSONArray throws if the
						// key is missing, which fails the page.
						JSONArray partArray = jsonChild.getJSONArray("MaterList");
						if (partArray != null) {
							for (int j = 0; j < partArray.length(); j++) {
								JSONObject jsonPart = partArray.getJSONObject(j);
								ProductParameter productParameterItem = new ProductParameter();
								productParameterItem.productParameterId = jsonPart.getString("ParameterID");
								productParameterItem.productParameterName = jsonPart.getString("ParameterName");
								// The first parameter becomes the default choice. With an empty
								// MaterList, propertySelect keeps Product's default.
								if (j == 0) {
									// 产品参数默认选择第一项
									product.propertySelect = productParameterItem.productParameterName;
								}
								product.productParameterList.add(productParameterItem);
							}
						}
						bestFoodList.add(product);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Null on any failure, dropping items already parsed.
				bestFoodList = null;
			}
		}
		return bestFoodList;
	}

	/** 根据类别ID获取二级菜单对应的商品列表 参数：一级类别ID、二级菜单ID、页码 返回值：序列化商品ArrayList集合 */
	public ArrayList<Product> getProductList(int categoryMainId, int categoryMenuId, int flagPage) {
		ArrayList<Product> productList = new ArrayList<Product>();
		// Example: 3, 12 and 2 give "?channelId=3&ClassId=12&page=2" after url14.
		String pathUrl = HttpsUrl.url14 + "?channelId=" + categoryMainId + "&ClassId=" + categoryMenuId + "&page=" + flagPage;
		String content = "";
		for (int i = 0; i < 5; i++) {
			if ("".equals(content)) {
				content = connWeb(pathUrl);
			} else {
				break;
			}
		}
		if ("".equals(content)) {
			productList = null;
		} else {
			try {
				JSONObject json = new JSONObject(content);
				// The page count goes into ProdcutListActivity's static field before parsing.
				ProdcutListActivity.sumPage = Integer.parseInt(json.getString("Pages"));
				if (json != null) {
					// Products sit under ProductList here, not under list or List.
					JSONArray jsonArray = json.getJSONArray("ProductList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonChild = jsonArray.getJSONObject(i);
						Product product = new Product();
						product.productId = Integer.parseInt(jsonChild.getString("Id"));
						product.productName = jsonChild.getString("ProductName");
						product.productPrice = Double.parseDouble(jsonChild.getString("Price"));
						String sImg = jsonChild.getString("SmallImg");
						if ("".equals(sImg)) {
							product.productImage = "";
						} else if (sImg.contains("/admin/../")) {
							product.productImage = HttpsUrl.url + sImg;
						} else {
							product.productImage = HttpsUrl.url + "/admin/../" + sImg;
						}

						String sBigImg = jsonChild.getString("BigImg");
						if ("".equals(sBigImg)) {
							product.productBigImage = "";
						} else if (sBigImg.contains("/admin/../")) {
							product.productBigImage = HttpsUrl.url + sBigImg;
						} else {
							product.productBigImage = HttpsUrl.url + "/admin/../" + sBigImg;
						}

						product.productNo = jsonChild.getString("ProductNo");
						// Stock is not read from this payload; it is set to 0.
						product.stocks = 0;
						product.productBuyNum = 1;
						JSONArray partArray = jsonChild.getJSONArray("MaterList");
						if (partArray != null) {
							for (int j = 0; j < partArray.length(); j++) {
								JSONObject jsonPart = partArray.getJSONObject(j);
								ProductParameter productParameterItem = new ProductParameter();
								productParameterItem.productParameterId = jsonPart.getString("ParameterID");
								productParameterItem.productParameterName = jsonPart.getString("ParameterName");
								// The first parameter becomes the default selection, as in
								// getBestFoodList.
								if (j == 0) {
									// 产品参数默认选择第一项
									product.propertySelect = productParameterItem.productParameterName;
								}
								product.productParameterList.add(productParameterItem);
							}
						}
						productList.add(product);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Null on any failure.
				productList = null;
			}
		}
		return productList;
	}

	/** 根据类别ID获取二级菜单对应的套餐商品列表 参数：一级类别ID、二级菜单ID、页码 返回值：序列化商品ArrayList集合 */
	public ArrayList<Product> getSetMealList(int categoryMainId, int categoryMenuId, int flagPage) {
		ArrayList<Product> setMealList = new ArrayList<Product>();
		// The same URL shape as getProductList; only the parsing and the static page field differ.
		String pathUrl = HttpsUrl.url14 + "?channelId=" + categoryMainId + "&ClassId=" + categoryMenuId + "&page=" + flagPage;
		String content = "";
		for (int i = 0; i < 5; i++) {
			if ("".equals(content)) {
				content = connWeb(pathUrl);
			} else {
				break;
			}
		}
		if ("".equals(content)) {
			setMealList = null;
		} else {
			try {
				JSONObject json = new JSONObject(content);
				// The page count goes into SetmealListActivity's static field.
				SetmealListActivity.sumPage = Integer.parseInt(json.getString("Pages"));
				if (json != null) {
					JSONArray jsonArray = json.getJSONArray("ProductList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonChild = jsonArray.getJSONObject(i);
						Product product = new Product();
						product.productId = Integer.parseInt(jsonChild.getString("Id"));
						product.productName = jsonChild.getString("ProductName");
						product.productNo = jsonChild.getString("ProductNo");
						product.productPrice = Double.parseDouble(jsonChild.getString("Price"));
						// 套餐默认固定产品数量为1
						product.productBuyNum = 1;
						// 套餐对应的人数
						product.productPersonNum = Integer.parseInt(jsonChild.getString("Person"));
						// Set meals have no parameter choice, so submitOrder sends Para as "" for
						// them.
						product.propertySelect = "";
						String sImg = jsonChild.getString("SmallImg");
						if ("".equals(sImg)) {
							product.productImage = "";
						} else if (sImg.contains("/admin/../")) {
							product.productImage = HttpsUrl.url + sImg;
						} else {
							product.productImage = HttpsUrl.url + "/admin/../" + sImg;
						}

						String sBigImg = jsonChild.getString("BigImg");
						if ("".equals(sBigImg)) {
							product.productBigImage = "";
						} else if (sBigImg.contains("/admin/../")) {
							product.productBigImage = HttpsUrl.url + sBigImg;
						} else {
							product.productBigImage = HttpsUrl.url + "/admin/../" + sBigImg;
						}

						// PackageList holds the items in the set, and each is stored as a
						// ProductDetail.
						JSONArray partArray = jsonChild.getJSONArray("PackageList");
						if (partArray != null) {
							for (int j = 0; j < partArray.length(); j++) {
								JSONObject jsonPart = partArray.getJSONObject(j);
								ProductDetail productDetail = new ProductDetail();
								// 所含商品参数名称
								productDetail.productDetailParamterName = jsonPart.getString("ParamterName");
								// 所含商品名称
								productDetail.productDetailName = jsonPart.getString("ProductName");
								// 所含商品编号
								productDetail.productDetailNo = jsonPart.getString("ProductNO");
								// 所含商品数量
								productDetail.productDetailQuantity = jsonPart.getString("Quantity");
								// 所含商品小图
								String sProductDetailImg = jsonPart.getString("SmallImg");
								// The item's small and large images use the same path rule.
								if ("".equals(sProductDetailImg)) {
									productDetail.productDetailImage = "";
								} else if (sProductDetailImg.contains("/admin/../")) {
									productDetail.productDetailImage = HttpsUrl.url + sProductDetailImg;
								} else {
									productDetail.productDetailImage = HttpsUrl.url + "/admin/../" + sProductDetailImg;
								}

								// 所含商品大图
								String sProductDetailBigImg = jsonPart.getString("BigImg");
								if ("".equals(sProductDetailBigImg)) {
									productDetail.productDetailBigImage = "";
								} else if (sProductDetailBigImg.contains("/admin/../")) {
									productDetail.productDetailBigImage = HttpsUrl.url + sProductDetailBigImg;
								} else {
									productDetail.productDetailBigImage = HttpsUrl.url + "/admin/../" + sProductDetailBigImg;
								}
								// Items keep the server's order.
								product.productDetailList.add(productDetail);
							}
						}

						setMealList.add(product);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Null on any failure.
				setMealList = null;
			}
		}
		return setMealList;
	}

	/**
	 * 核对优惠号码
	 * 
	 * @param sPreferential
	 *            {优惠号码}
	 * @return {服务器提示文本，有效时附加折扣；异常时为""}
	 */
	public String checkPreferential(String sPreferential) {
		// Stays "" when the server sends an empty body or "{}".
		String result = "";
		try {
			HttpClient client = new DefaultHttpClient();
			// The coupon check posts to the same url05 endpoint as the member lookups, using a
			// txtCouponNum parameter.
			HttpPost request = new HttpPost(HttpsUrl.url05);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 优惠券号码填写
			params.add(new BasicNameValuePair("txtCouponNum", sPreferential));
			// 设置请求参数到HttpPost对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			// 获取Http响应流
			InputStream in = response.getEntity().getContent();
			// 将响应流转换成字符串
			String content = NetTools.getTextContent(in);
			// Both "" and "{}" skip parsing, so an unknown code yields "".
			if (!"".equals(content) && !"{}".equals(content)) {
				JSONObject json = new JSONObject(content);
				result = json.getString("couponTip");
				// Only an exact match on the valid-code tip appends the discount, with no
				// separator. Example: a discount of "10" returns the tip text followed by "10",
				// and the caller must strip the prefix.
				if ("優惠號碼有效".equals(result)) {
					// 折扣有效
					result = "優惠號碼有效" + json.getString("discount");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing discount key, gives "".
			result = "";
		}
		return result;
	}

	/**
	 * 提交购物车
	 * 
	 * @param userId
	 *            {用户ID}
	 * @param disPrice
	 *            {优惠}
	 * @param menuPrice
	 *            {菜单总金额（商品金额合计）}
	 * @param sendPrice
	 *            {送货费合计}
	 * @param totalPrice
	 *            {最终总金额合计}
	 * @param dinner
	 *            {用餐人数}
	 * @param area
	 *            {配送邮编}
	 * @param call
	 *            {称呼}
	 * @param lastName
	 *            {姓}
	 * @param firstName
	 *            {名}
	 * @param company
	 *            {公司名}
	 * @param address
	 *            {详细地址}
	 * @param telPhone
	 *            {用户电话}
	 * @param mobilePhone
	 *            {用户手机}
	 * @param shippingMethod
	 *            {自送or邮送}
	 * @param date
	 *            {配送日期}
	 * @param timeHour
	 *            {配送时间 小时}
	 * @param timeMinute
	 *            {配送时间 分}
	 * @param selectMettingId
	 *            {会议信息}
	 * @param ponitPrice
	 *            {使用积分}
	 * @param txtNote
	 *            {备注信息}
	 */
	public String submitOrder(Context mContext, String userId, double disPrice, double menuPrice, double sendPrice, double totalPrice, int dinner, String area, String call, String lastName,
			String firstName, String company, String address, String telPhone, String mobilePhone, String shippingMethod, String date, String timeHour, String timeMinute, int selectMettingId,
			int ponitPrice, String txtNote) {
		// The cart is built as hand-written JSON text rather than with JSONArray. An empty cart
		// leaves it "", and that is sent as-is.
		String cartString = "";
		ShopCartMgr shopCartMgr = new ShopCartMgr(mContext);
		// 获取购物车列表
		ArrayList<Product> cartList = shopCartMgr.getAllShopCart(userId);
		// The count is used below to choose the opening and closing brackets.
		int sum = cartList.size();
		if (cartList != null) {
			for (int i = 0; i < sum; i++) {
				// {"ProductId":"3427","Para":"HB73040","Price":"100","Quantity":"1"},
				Product product = cartList.get(i);
				// Values are inserted without escaping. Price is productPrice times productBuyNum
				// as double text. Example: 12.5 times 2 gives "25.0".
				String strTinyItem = "{"
						+ "\"ProductId\":" + "\"" + product.productId + "\"" 
						+ "," + "\"Para\":" + "\"" + product.propertySelect + "\"" 
						+ "," + "\"Price\":" + "\"" + product.productPrice * product.productBuyNum + "\"" 
						+ "," + "\"Quantity\":" +"\"" + product.productBuyNum + "\"" + 
						"}";
				// json string 开始结束
				if (sum == 1) {
					// Example with three items: i = 0 gives "[a,", i = 1 gives "[a,b,", and i = 2
					// closes it as "[a,b,c]". A single item is wrapped at once.
					cartString = "[" + strTinyItem + "]";
				} else if (i == 0) {
					cartString = "[" + strTinyItem + ",";
				} else if (i == sum - 1) {
					cartString = cartString + strTinyItem + "]";
				} else {
					cartString = cartString + strTinyItem + ",";
				}
			}
		}
		String str = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(HttpsUrl.url18);
			// Amounts are sent as Java double text, for example 100.0 becomes "100.0". Taxes are
			// fixed at "0.00", and hiddenApp is fixed at "Android".
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The cart JSON goes in a single form field.
			params.add(new BasicNameValuePair("json", cartString));
			// 用户代码
			params.add(new BasicNameValuePair("memberId", userId));
			// 优惠
			params.add(new BasicNameValuePair("hiddenDiscount", disPrice + ""));
			// 价格（产品总计）
			params.add(new BasicNameValuePair("hiddenCartprice", menuPrice + ""));
			// 税率
			params.add(new BasicNameValuePair("hiddenTaxes", "0.00"));
			// 送货费
			params.add(new BasicNameValuePair("hiddenBsendprice", sendPrice + ""));
			// 最终总金额合计
			params.add(new BasicNameValuePair("hiddenTotalprice", totalPrice + ""));
			// 用餐人数
			params.add(new BasicNameValuePair("hiddenDinner", dinner + ""));
			// 配送邮编
			params.add(new BasicNameValuePair("hiddenOffice", area));
			// 称呼
			params.add(new BasicNameValuePair("txtSubject", call));
			// 姓
			params.add(new BasicNameValuePair("txtName", lastName));
			// 名
			params.add(new BasicNameValuePair("txtName2", firstName));
			// 公司名
			params.add(new BasicNameValuePair("txtCompany", company));
			// 地址
			params.add(new BasicNameValuePair("txtAddress", address));
			// The telephone number goes under txtPhone.
			params.add(new BasicNameValuePair("txtPhone", telPhone));
			// 手机
			params.add(new BasicNameValuePair("txtMobile", mobilePhone));
			// 送货方式
			params.add(new BasicNameValuePair("Shipping", shippingMethod));
			// 送货日期
			params.add(new BasicNameValuePair("txtInDate", date));
			// 配送时间
			params.add(new BasicNameValuePair("seltime1", timeHour));
			// 配送时间
			params.add(new BasicNameValuePair("seltime2", timeMinute));
			// 设置会议代码
			params.add(new BasicNameValuePair("txtReceiverStatus", selectMettingId + ""));
			// 使用积分
			params.add(new BasicNameValuePair("Integral", ponitPrice + ""));
			// 备注
			params.add(new BasicNameValuePair("txtNote", txtNote));
			// 检查设备类型
			params.add(new BasicNameValuePair("hiddenApp", "Android"));
			// 设置请求参数到HttpPost对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			// Form-encoded as UTF-8, so Chinese names and notes survive.
			request.setEntity(entity);
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			// 获取Http响应流
			InputStream in = response.getEntity().getContent();
			// 将响应流转换成字符串
			str = NetTools.getTextContent(in);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, a user-facing error message replaces the server reply, so callers get
			// display text either way.
			str = "訂單提交異常，請稍後再試";
		}
		return str;
	}

	/**
	 * 根据频道ID查询广告，同一频道只查询一次
	 * 
	 * @param ADTag
	 *            {频道ID}
	 * @return {URL}
	 */
	public String getAD(int ADTag) {
		// 判断该频道是否已查询过
		boolean isLive = false;
		// A linear scan over the channel ids already requested in this process, which are stored
		// as strings.
		for (int i = 0; i < StaticUtils.adList.size(); i++) {
			if (("" + ADTag).equals(StaticUtils.adList.get(i))) {
				isLive = true;
				break;
			}
		}
		String str = "";
		if (!isLive) {
			// The channel is recorded before the request, so a failed fetch still marks it and
			// later calls return "" without retrying.
			StaticUtils.adList.add("" + ADTag);
			String pathUrl = HttpsUrl.url22 + "?channelId=" + ADTag;
			String content = "";
			for (int i = 0; i < 5; i++) {
				if ("".equals(content)) {
					content = connWeb(pathUrl);
				} else {
					break;
				}
			}
			// An empty reply after five attempts gives no ad.
			if (content == null || "".equals(content)) {
				str = "";
			} else {
				try {
					JSONObject json = new JSONObject(content);
					if (json != null) {
						// An IsPop of "0" means no popup. Any other value returns the Url field.
						if ("0".equals(json.getString("IsPop"))) {
							str = "";
						} else {
							str = json.getString("Url");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					str = "";
				}
			}
		} else {
			// A channel that was already queried gets "".
			str = "";
		}
		// "" means there is no ad to show. Otherwise the value is the URL from the server.
		return str;
	}
}
