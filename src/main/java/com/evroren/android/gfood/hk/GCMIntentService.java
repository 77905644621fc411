/*
 * Handles the GCM callbacks for this app. On registration it posts the device's platform, model
 * and GCM token as a UTF-8 form to the push backend, reads a "devid" from the JSON reply, and
 * stores both devid and token in SharedPreferences. The devid field set there is the one
 * onUnregistered later puts in its own request. onMessage reads the user's notification setting,
 * and both error callbacks show the error id through StaticUtils.displayMessage.
 */
package com.evroren.android.gfood.hk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evroren.android.gfood.hk.util.NetTools;
import com.evroren.android.gfood.hk.util.SharedPreferencesUtils;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @ClassName: GCMIntentService
 * @Description: GoogleCloudMessaging框架
 * 
 */
public class GCMIntentService extends GCMBaseIntentService {

	String messMethod = "Ring";

	public GCMIntentService() {
		// Hands the sender id to GCMBaseIntentService, which uses it for GCM registration.
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * 服务器返回的设备编号
	 */
	String devid;
	
	/**
	 * GCM注册标识
	 */
	String registrationId;
	
	/**
	 * GCM服务器注册请求成功后，就会收到一个DeviceToken信息。
	 * 当应用程序成功实现注册，GCM服务器请求应用程序调用这种方法
	 * @registrationId 指定的设备上的GCM注册的身份标识
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		//设备上GCM注册的标识。
		this.registrationId = registrationId;
		// Everything below sits in one try block, so a network failure, a non-JSON reply or a
		// missing "devid" key ends the method quietly, with nothing saved and devid left as
		// before.
		try {
			//注册设备信息到服务器
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://push.backend.example/sync_3.aspx"); 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "RegClientAppUserDevice"));
			params.add(new BasicNameValuePair("clientappid", "YOUR_CLIENT_APP_ID"));
			params.add(new BasicNameValuePair("deviceplatform", "2"));
			//操作系统版本
			params.add(new BasicNameValuePair("deviceplatformver", ""+ android.os.Build.VERSION.SDK_INT));
			//设备名称
			params.add(new BasicNameValuePair("devicename", android.os.Build.DEVICE));
			//设备型号
			params.add(new BasicNameValuePair("devmodel", android.os.Build.MODEL));
			//GCM推送的token
			params.add(new BasicNameValuePair("devtoken", registrationId));
			//设备唯一标识码，此处留空
			params.add(new BasicNameValuePair("devuid", ""));
			//设备渠道号
			params.add(new BasicNameValuePair("channels", "100015"));
			// The form is encoded as UTF-8, so device and model names with non-ASCII characters
			// reach the server intact.
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpEntity);
			//发送HTTPs服务器连接请求
			HttpResponse response = httpclient.execute(httpPost);
			//HTTPS服务器响应信息流
			InputStream is = response.getEntity().getContent();
			//读取服务器响应流中内容字符串
			String responseData = NetTools.getTextContent(is);
			// JSONObject throws on a body that is not a JSON object, and getString throws when
			// "devid" is absent; both jump to the catch below.
			JSONObject result = new JSONObject(responseData);
			devid = result.getString("devid");		
			// Only a non-empty devid is written to preferences; an empty reply leaves the stored
			// values unchanged, though the field still holds "".
			if(!"".equals(devid)){
				saveSharePreferences(devid, registrationId);
			}

			//构建拉取消息的请求（未发送）
			HttpPost httpPostMessage = new HttpPost("https://push.backend.example/sync_3.aspx");
			List<NameValuePair> paramsMessage = new ArrayList<NameValuePair>();
			paramsMessage.add(new BasicNameValuePair("action", "GetMsg"));
			// Reuses the devid just returned by the server, so this request is only meaningful
			// after the registration reply was parsed.
			paramsMessage.add(new BasicNameValuePair("devid", devid));
			paramsMessage.add(new BasicNameValuePair("channel", ""+ android.os.Build.VERSION.SDK_INT));
			//GCM推送的token，同注册时一致
			paramsMessage.add(new BasicNameValuePair("devtoken", registrationId));
			//设备渠道号
			paramsMessage.add(new BasicNameValuePair("channels", "100015"));
			HttpEntity bringMessage = new UrlEncodedFormEntity(paramsMessage, "UTF-8");
			httpPostMessage.setEntity(bringMessage);
			
			
		} catch (Exception e) {			
		}
	}

	/**
	 * 取消用户注册
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try {
			String syncUrl = "https://push.backend.example/sync_3.aspx";
			HttpPost httpPost = new HttpPost(syncUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action",
					"RegClientAppUserDevice"));
			// devid comes from the field that onRegistered fills.
			params.add(new BasicNameValuePair("devid", devid));
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpEntity);
		} catch (Exception e) {}
	}

	/**
	 * 从GCM推广时在系统通知到达时。
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try{
			// The notification setting lives in its own preference file; when it has never been
			// set, it reads as the empty string.
			SharedPreferences shareNotify = getSharedPreferences(SharedPreferencesUtils.USER_NOTIFY_STATE_SHAREDPREFERENCES,Context.MODE_PRIVATE);
			String notificationStatus = shareNotify.getString(SharedPreferencesUtils.USER_NOTIFY_STATE, "");
			if ("1".equals(notificationStatus)) {
			} else if ("".equals(notificationStatus)) {
			}
		} catch (Exception e){
			// Failures are only logged to standard output and the stack trace, not shown to the
			// user.
			System.out.println("onMessage异常");
			e.printStackTrace();
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Shows the raw GCM error id to the user.
		StaticUtils.displayMessage(context, errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		StaticUtils.displayMessage(context, errorId);
		// Shows the error, then returns the base class's answer, which decides whether the library
		// retries.
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * @Title: saveSharePreferences
	 * @Description: 保存devid和registrationId
	 * @param devid
	 * @param registrationId
	 * @return void
	 */
	private void saveSharePreferences(String devid, String registrationId) {
		// Both values go into one preference file, using keys from SharedPreferencesUtils, so
		// other code can read devid and the token back from there.
		SharedPreferences share = getSharedPreferences(
				SharedPreferencesUtils.DEVID_TAG_MSG_SHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		// Each value gets its own edit and synchronous commit, so if the second commit fails the
		// devid is already stored without a matching token.
		share.edit()
				.putString(SharedPreferencesUtils.DEVID_VALUE, devid)
				.commit();
		share.edit()
				.putString(SharedPreferencesUtils.REGISTRATIONID_VALUE,
						registrationId).commit();
	}

}
