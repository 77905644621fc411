/*
 * Keeps one process-wide HttpClient on a thread-safe connection manager, created on first use
 * under the class lock, and a form-POST helper that uses it. doPost blocks the calling thread and
 * returns the body text only for status 200 with a body; any other status or any exception gives
 * null, so callers cannot tell a network failure from a server error.
 */
package com.evroren.android.gfood.hk.net;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 共用的HttpClient（线程安全连接池）
 */
public class HttpUtil {
    private static HttpClient httpClient;

    /** 取共用的HttpClient，首次调用时创建 */
    public static synchronized HttpClient getHttpClient() {
        // The method is synchronized, so concurrent first calls still create only one client.
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // 10 second connect and read timeouts; when either runs out, execute throws and doPost
            // returns null.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            SchemeRegistry registry = new SchemeRegistry();
            // Plain HTTP on port 80 and HTTPS on port 443 with the default SSL socket factory.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return httpClient;
    }

    /** POST表单（UTF-8），返回响应文本；非200或异常时返回null */
    public static String doPost(String url, List<NameValuePair> params) {
        try {
            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = getHttpClient().execute(request);
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && entity != null) {
                // Reading the whole body into a string consumes the entity, which lets the pooled
                // connection be reused.
                return EntityUtils.toString(entity, HTTP.UTF_8);
            }
            // 释放连接
            if (entity != null) {
                entity.consumeContent();
            }
        } catch (Exception e) {
            // Failures from building the request, encoding, network or timeouts all end here and
            // fall through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
