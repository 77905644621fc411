/*
 * Holds process-wide static state and small helpers shared by the app: screen size filled by
 * getScreen, the shared image loader with its display options, and a list of IDs. The other
 * methods check phone and email strings, read raw resources as text through NetTools, format
 * numbers, vibrate and post toasts onto the main thread.
 */
package com.evroren.android.gfood.hk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 全局静态工具与数据
 */
public class StaticUtils {
    /** 屏幕宽高（像素），由getScreen填入 */
    public static int sysWidth;
    /**
     * Both stay 0 until some activity calls getScreen, so code reading them earlier gets zero.
     */
    public static int sysHeight;

    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;

    /** 已查询过广告的频道ID */
    public static List<String> adList = new ArrayList<String>();

    /** 获取屏幕尺寸 */
    public static void getScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sysWidth = dm.widthPixels;
        sysHeight = dm.heightPixels;
    }

    /** 共用的ImageLoader（ManageApplication启动时已初始化） */
    public static ImageLoader getImageLoader() {
        // Each call refreshes the static field from the loader's singleton.
        imageLoader = ImageLoader.getInstance();
        return imageLoader;
    }

    /** 图片显示参数：内存与磁盘缓存 */
    public static DisplayImageOptions getDisplayImageOptions() {
        // Each call builds a new options object and overwrites the static field, so callers never
        // share a stale instance.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        return options;
    }

    /** 电话号码：全为数字且至少8位 */
    public static boolean checkPhone(String phone) {
        // matches tests the whole string, so "12345678" passes while "1234567" or "1234-5678"
        // fails; there is no upper length limit.
        return phone != null && phone.matches("\\d{8,}");
    }

    /** 邮箱格式 */
    public static boolean checkEamil(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 读取raw资源为UTF-8文本，失败时返回"" */
    public static String getContent(int rawId, Context context) {
        try {
            return NetTools.getTextContent(context.getResources().openRawResource(rawId));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unknown resource ID, gives an empty string, so callers
            // cannot tell it apart from an empty resource.
            return "";
        }
    }

    /** 金额保留两位小数 */
    public static String getDoubleToFormatString(double d) {
        // Locale.US keeps the decimal point a dot on every device locale; 12.5 gives "12.50".
        return String.format(Locale.US, "%.2f", d);
    }

    /** 月、日补足两位 */
    public static String format(int i) {
        // 5 gives "05"; 12 gives "12".
        return i < 10 ? "0" + i : "" + i;
    }

    /** 短震动 */
    public static void virbate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    /** 在主线程以Toast显示GCM服务的消息（GCM回调运行在工作线程） */
    public static void displayMessage(final Context context, final String message) {
        // A Handler on the main looper runs the toast on the UI thread, whichever thread calls
        // this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
