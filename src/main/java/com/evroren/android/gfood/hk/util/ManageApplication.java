/*
 * Application subclass that stores itself as a static instance in onCreate and sets up the image
 * loader once per process there; getInstance returns null until onCreate has run. Activities
 * register through addActivity, and exit finishes each one still open and then kills the process.
 */
package com.evroren.android.gfood.hk.util;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the opened activities so exit() can close them all, and sets up
 * the image loader at start.
 */
public class ManageApplication extends Application {
    private static ManageApplication instance;
    private List<Activity> activityList = new ArrayList<Activity>();

    public static ManageApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Loader threads run below normal priority, memory keeps one size per image, disk cache
        // files are named by an MD5 hash of the image URI, and the newest queued request loads
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    /** 记录打开的Activity */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /** 关闭所有Activity并结束进程 */
    public void exit() {
        for (Activity activity : activityList) {
            // Activities already finishing are skipped so finish is not called twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
        // Killing the process comes after every listed activity has been asked to finish and the
        // list is cleared.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
