/*
 * Shows a home page with a picture slider above three recommendation pictures, all filled from one
 * JSON answer that is fetched only while topList is still empty. onCreateView finds the views and
 * calls getAllRecommendationData, which either starts getWebJson or reuses lists that are already
 * filled. getWebJson runs a POST on a worker thread, and the main-thread handler parses the answer
 * with getData. setUiData then builds the slides and loads the three pictures, each with a
 * progress arc. Taps go through onClick for the pictures, and through onSliderClick, analyze and
 * then toActivity or toWeb for the slides, which open an app screen or a browser.
 */
package com.evroren.android.gfood.hk.activity.main.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.news.NewsDetailActivity;
import com.evroren.android.gfood.hk.activity.product.CategoryListActivity;
import com.evroren.android.gfood.hk.activity.product.ProdcutListActivity;
import com.evroren.android.gfood.hk.net.HttpUtil;
import com.evroren.android.gfood.hk.net.HttpsUrl;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.welledex.android.slider.library.Animations.DescriptionAnimation;
import com.welledex.android.slider.library.SliderLayout;
import com.welledex.android.slider.library.SliderTypes.BaseSliderView;
import com.welledex.android.slider.library.SliderTypes.TextSliderView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GfoodPagerMainFragment extends Fragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener{

    LayoutInflater inflater;
    private SliderLayout mDemoSlider;
    
    /**
     * The three recommendation places: img01 shows the first "Left" entry, img02 the first "Right"
     * entry and img03 the second "Right" entry.
     */
    private ImageView img01;
    private ImageView img02;
    private ImageView img03;
    
    /**
     * One arc per picture, shown while its picture loads and hidden when the load completes or
     * fails.
     */
    private CustomArc customArc01;//進度條
    private CustomArc customArc02;
    private CustomArc customArc03;
    
    //左右推薦list
    ArrayList<String> mainHeadGallaryImageList = new ArrayList<String>();
    /**
     * Filled by getData and kept as fields of the fragment, not its view, so a view made again
     * while the same instance lives reuses them without a new request.
     */
    private List<Map<String, Object>> leftList = new ArrayList<Map<String,Object>>();
    private List<Map<String, Object>> rightList = new ArrayList<Map<String,Object>>();
    private List<Map<String, Object>> topList = new ArrayList<Map<String,Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	this.inflater = inflater;
        View view = inflater.inflate(R.layout.layout_viewpager_fragment_main, container,false);
        initView(view);
        return view;
    }
    
    private void initView(View view){
		// Called before any picture loads, with the return values not kept; setUiData later reads
		// StaticUtils.imageLoader and StaticUtils.options.
		StaticUtils.getImageLoader();
        StaticUtils.getDisplayImageOptions();
    	
        img01 = (ImageView)view.findViewById(R.id.main_image01);
        img02 = (ImageView)view.findViewById(R.id.main_image02);
        img03 = (ImageView)view.findViewById(R.id.main_image03);
        
        img01.setOnClickListener(this);
        img02.setOnClickListener(this);
        img03.setOnClickListener(this);
        
        customArc01 = (CustomArc)view.findViewById(R.id.main_image01_progress);
        customArc02 = (CustomArc)view.findViewById(R.id.main_image02_progress);
        customArc03 = (CustomArc)view.findViewById(R.id.main_image03_progress);
        
        //設置背景圖片
        mDemoSlider = (SliderLayout)view.findViewById(R.id.main_slider);
        
        // Runs on every onCreateView, so a view made again gets its slides from the kept lists, or
        // a new request if nothing was parsed yet.
        getAllRecommendationData();
    }
    
    //http請求獲取圖片路徑ID
    private void getAllRecommendationData(){
    	//獲取網站資料
    	if (mainHeadGallaryImageList.size() == 0) {
			if (topList.size() == 0) {
				getWebJson();
			}else{
				// add(0, …) puts each entry in front, so the gallery holds topList reversed:
				// topList [A, B, C] gives [A], then [B, A], then [C, B, A].
				for (int i = 0; i < topList.size(); i++) {
					mainHeadGallaryImageList.add(0, topList.get(i).get("Img").toString());
				}
			}
		}
		// a view made again after the data came (the pager's page back) is filled at once
		if (mainHeadGallaryImageList.size() > 0) {
			setUiData();
		}
    }
    
	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that constructs
	 * the fragment, and handleMessage runs there. setUiData touches views, so that thread must be
	 * the main thread.
	 */
	final Handler getWebJsonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// the fragment left its activity (a rotation, say) before the answer came
			if (getActivity() == null) {
				return;
			}
			// what is 1 only when the worker got a body that is neither "0" nor "[]". Otherwise it
			// is 0, after an exception or after one of those two bodies.
			if (msg.what == 1) {
				// A body that is not the expected JSON makes getData return 0, and then neither
				// slides nor a toast appear.
				if (getData(msg.obj.toString()) == 1) {
					for (int i = 0; i < topList.size(); i++) {
						mainHeadGallaryImageList.add(0, topList.get(i).get("Img").toString());
					}
					setUiData();
				}
			} else {
				Toast.makeText(getActivity(), "獲取數據失敗", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// 獲取 JSon
	@SuppressLint("HandlerLeak")
	private void getWebJson() {
		// 獲取資料
		final ProgressDialog   myDialog=ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), false);
		myDialog.setCancelable(false);
		new Thread() {
			public void run() {
				// 向界面發送開始刷新命令
				Message m = new Message();
				// Starts as failure; only a usable body turns it into 1.
				m.what = 0;
				try {
					// 获取json数据
					Looper.prepare();
					String url = HttpsUrl.url20 ;
					// Left empty, so the POST carries no form fields.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					System.out.println(url + "  " + params.toString());
					HttpUtil.getHttpClient();
					String response = HttpUtil.doPost(url, params);
					
					// A null response makes equals throw inside the try, so what stays 0 and obj
					// stays null; the handler reads obj only when what is 1.
					if (!response.equals("0") && !response.equals("[]")) {
						m.what = 1;
					}
					m.obj = response;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The dialog is dismissed in finally, so it closes on success and on
					// exceptions alike, and before the handler receives the result; not once the
					// fragment has left its activity, whose window took the dialog with it.
					if (getActivity() != null) {
						myDialog.dismiss();
					}
				}
				getWebJsonHandler.sendMessage(m);
				// nothing is posted to this thread's looper: quit it, so loop returns and the thread ends
				Looper.myLooper().quit();
				Looper.loop();
			};
		}.start();
	}
	
	// 数据填充处理部分:简单的数据填充处理
	private int getData(String strTemp) {
		// The result is 1 only after all three arrays are read. Any JSONException, such as a
		// missing key, returns 0.
		int result = 0;
		try {
			JSONObject object 				  = new JSONObject(strTemp);
			// "Right" is read first, then "Left", then "Top". Each "Right" entry keeps its picture
			// as "Img" and its "ImgUrl" as the link "Url".
			JSONArray rightJSONArray 		  = (JSONArray) object.get("Right");
							
			for (int i = 0; i < rightJSONArray.length(); i++) {
				Map<String, Object> rightMap 		  = new HashMap<String, Object>();
				JSONObject rightJSONObject 			  = rightJSONArray.getJSONObject(i);
				
				//img
				String sAnnexUrlImg 				  = rightJSONObject.getString("Img");
				// Picture paths become full addresses: an empty path stays empty; a path already
				// holding "/admin/../" only gets HttpsUrl.url in front; any other, e.g.
				// "up/a.jpg", becomes HttpsUrl.url + "/admin/../up/a.jpg".
				if ("".equals(sAnnexUrlImg)) {
					rightMap.put("Img", "");
				}else {
					if (sAnnexUrlImg.contains("/admin/../")) {
						rightMap.put("Img", HttpsUrl.url + sAnnexUrlImg);
					}else{
						rightMap.put("Img", HttpsUrl.url + "/admin/../" + sAnnexUrlImg);
					}
				}
				
				// ImgUrl
				rightMap.put("Url", rightJSONObject.getString("ImgUrl"));
				
				rightList.add(rightMap);

			}
			
			// "Left" entries take their picture from "ImgUrl" instead, with the same prefix rule.
			// Only entry 0 is used, for img01 and its ArticleId.
			JSONArray leftJSONArray = (JSONArray) object.get("Left");
			for (int i = 0; i < leftJSONArray.length(); i++) {
				Map<String, Object> leftMap 		   = new HashMap<String, Object>();
				JSONObject leftJSONObject   	 	   = leftJSONArray.getJSONObject(i);
				
				//ChannelId
				leftMap.put("ChannelId",leftJSONObject.getString("ChannelId"));
				//ArticleId
				leftMap.put("ArticleId",leftJSONObject.getString("ArticleId"));
				
				//ImgUrl
				String sAnnexUrlImg 				   = leftJSONObject.getString("ImgUrl");
				if ("".equals(sAnnexUrlImg)) {
					leftMap.put("Img", "");
				}else {
					if (sAnnexUrlImg.contains("/admin/../")) {
						leftMap.put("Img", HttpsUrl.url + sAnnexUrlImg);
					}else{
						leftMap.put("Img", HttpsUrl.url + "/admin/../" + sAnnexUrlImg);
					}
				}
				
				//Title
				leftMap.put("Title", leftJSONObject.getString("Title"));
				
				//Summary
				leftMap.put("Summary", leftJSONObject.getString("Summary"));
				
				
				leftList.add(leftMap);
				

			}
			
			// "Top" entries become the slides; their "Url" is what a slide tap hands to analyze.
			JSONArray topJSONArray = (JSONArray) object.get("Top");
			for (int i = 0; i < topJSONArray.length(); i++) {
				Map<String, Object> topMap 		   = new HashMap<String, Object>();
				JSONObject topJSONObject   	 	   = topJSONArray.getJSONObject(i);
				
				//Tag
				topMap.put("Tag", topJSONObject.getString("Tag"));
				
				//Url
				topMap.put("Url", topJSONObject.getString("Url"));
				
				//ImgUrl
				String sAnnexUrlImg 				   = topJSONObject.getString("ImgUrl");
				if ("".equals(sAnnexUrlImg)) {
					topMap.put("Img", "");
				}else {
					if (sAnnexUrlImg.contains("/admin/../")) {
						topMap.put("Img", HttpsUrl.url + sAnnexUrlImg);
					}else{
						topMap.put("Img", HttpsUrl.url + "/admin/../" + sAnnexUrlImg);
					}
				}
				
				
				
				topList.add(topMap);
				

			}
			
			// Reached only when no key was missing in any of the three arrays.
			result = 1;
		} catch (JSONException e) {
			e.printStackTrace();
			result = 0;
		}


		return result;
	}
	
    /**
     * Needs the lists to be filled first. It adds one slide per gallery picture to the current
     * mDemoSlider and starts the three picture loads; a list with too few entries leaves its place
     * empty.
     */
    private void setUiData(){
    	//背景圖片
    	if (mainHeadGallaryImageList != null && mainHeadGallaryImageList.size() > 0 ) {
        	for (int i = 0; i < mainHeadGallaryImageList.size(); i++) {
				String mMenuImg = mainHeadGallaryImageList.get(i);
	            // Each slide gets an empty description and the fragment as its click listener.
	            TextSliderView textSliderView = new TextSliderView(getActivity());
	            
	            textSliderView
	                    .description("")
	                    .image(mMenuImg)
	                    .setScaleType(BaseSliderView.ScaleType.Fit)
	                    .setOnSliderClickListener(this);
	            
	            // the gallery holds topList reversed, so slide i shows topList's entry size-1-i
	            textSliderView.getBundle()
	                    .putInt("extra", mainHeadGallaryImageList.size() - 1 - i);
	            
	            // Slides are added to the slider of the current view, which is new after each
	            // onCreateView, so rebuilt pages do not stack slides twice.
	            mDemoSlider.addSlider(textSliderView);
			}
            
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            // 4000 ms is passed as the slider's duration.
            mDemoSlider.setDuration(4000L);
            // Set after Accordion, so "Tablet" is the last preset transformer given.
            mDemoSlider.setPresetTransformer("Tablet");
		}
    	
		//左右推薦 (the answer may hold fewer pictures than the three places)
		if (leftList.size() > 0) StaticUtils.imageLoader.displayImage(leftList.get(0).get("Img").toString(), img01, StaticUtils.options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Each load starts with its arc reset to 0 and made visible.
						customArc01.setProgress(0);
						customArc01.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// On failure the arc is hidden and the picture's layout is left as it was.
						customArc01.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						customArc01.setVisibility(View.GONE);

						int width = loadedImage.getWidth();
						int height = loadedImage.getHeight();
						// Scales the picture to the full width StaticUtils.sysWidth and keeps its
						// aspect in integer math, e.g. sysWidth 1080 and a 600×400 bitmap give
						// 1080*400/600 = 720.
						height = (StaticUtils.sysWidth * height) / width;
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(StaticUtils.sysWidth, height);
						// img01 sits below the slider, while img02 and img03 are centered
						// horizontally instead.
						param.addRule(RelativeLayout.BELOW, mDemoSlider.getId());
						img01.setLayoutParams(param);

					}

				},
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// The float division gives a percentage, e.g. 512 of 2048 bytes gives 25,
						// and a total of 0 does not throw ArithmeticException.
						customArc01.setProgress(Math.round(100.0f * current / total));
					}
				});
        
		
		if (rightList.size() > 0) StaticUtils.imageLoader.displayImage(rightList.get(0).get("Img").toString(), img02, StaticUtils.options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						customArc02.setProgress(0);
						customArc02.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						customArc02.setVisibility(View.GONE);
					}

					@SuppressLint("NewApi")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						customArc02.setVisibility(View.GONE);
						
						// Unlike img01, the size here comes from the drawable the ImageView now
						// holds, not from the loaded bitmap. The view is the one this load was
						// for: a page made again since has new views in the fields.
						Drawable drawable = ((ImageView) view).getDrawable();
						int width = drawable.getIntrinsicWidth();
						int height = drawable.getIntrinsicHeight();
						// Same width-fit scaling, but the size comes from the drawable's intrinsic
						// width and height.
						height = (StaticUtils.sysWidth * height) / width;
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(StaticUtils.sysWidth, height);
						param.addRule(RelativeLayout.CENTER_HORIZONTAL);
						view.setLayoutParams(param);

					}

				},
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						customArc02.setProgress(Math.round(100.0f * current / total));
					}
				});
    
		
		// img03 needs a second "Right" entry; with only one entry it stays empty.
		if (rightList.size() > 1) StaticUtils.imageLoader.displayImage(rightList.get(1).get("Img").toString(), img03, StaticUtils.options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						customArc03.setProgress(0);
						customArc03.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						customArc03.setVisibility(View.GONE);
					}

					@SuppressLint("NewApi")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						customArc03.setVisibility(View.GONE);
						
						Drawable drawable = ((ImageView) view).getDrawable();
						int width = drawable.getIntrinsicWidth();
						int height = drawable.getIntrinsicHeight();
						height = (StaticUtils.sysWidth * height) / width;
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(StaticUtils.sysWidth, height);
						param.addRule(RelativeLayout.CENTER_HORIZONTAL);
						view.setLayoutParams(param);

					}

				},
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						customArc03.setProgress(Math.round(100.0f * current / total));
					}
				});
    }

	@Override
	public void onClick(View v) {
		// Needs leftList to be filled, so a tap before a successful parse falls through every
		// branch and does nothing.
		if (R.id.main_image01 == v.getId() && leftList.size() > 0) {
			
			Intent intent = new Intent(getActivity(),NewsDetailActivity.class);
			// ArticleId must be a decimal integer string, or parseInt throws. A tap before the data
			// loads, or after it failed, does nothing.
			intent.putExtra("newsId", Integer.parseInt(leftList.get(0).get("ArticleId").toString()));
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.scale_big, R.anim.no_change);
			
		}else if (R.id.main_image02 == v.getId()) {
			
			// Opens the first "Right" link in whichever app handles ACTION_VIEW.
			if (rightList != null && rightList.size() > 0) {
				try {
					String s = rightList.get(0).get("Url").toString();
					if (!s.contains("http")) {
						s = "http://" + s;
					}
					
					Intent intent = new Intent();  
					intent.setAction(Intent.ACTION_VIEW);  
					Uri content_url = Uri.parse(s);
					intent.setData(content_url);  
					// Any exception, such as no app to handle the intent, is swallowed, so the tap
					// just does nothing.
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.no_change);
				} catch (Exception e) {
				}
			}
			
		}else if (R.id.main_image03 == v.getId()) {
			
			// Same as img02, but with the second "Right" link, which must exist.
			if (rightList != null && rightList.size() > 1) {
				try {
					String s = rightList.get(1).get("Url").toString();
					if (!s.contains("http")) {
						s = "http://" + s;
					}
					Intent intent = new Intent();  
					intent.setAction(Intent.ACTION_VIEW);  
					Uri content_url = Uri.parse(s);
					intent.setData(content_url);  
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.no_change);
				} catch (Exception e) {
				}
			}
		}
		
	}
	
	/**
	 * Turns a slide link into an in-app screen when it holds "channel-" followed by digits. For
	 * example, "…channel-12/class-5" gives 12 and 5 and goes to the two-level list, "…channel-12"
	 * gives 12 and -1 and goes to the one-level list, and a link with no channel number goes to
	 * toWeb unchanged.
	 */
	private void analyze(String str) {
		System.out.println("得到的url:" + str);
		int channelTemp = -1;//大菜單
		int classTemp = -1;//小菜單
		if (str.contains("channel-")) {
			// "class-" is looked at only when "channel-" is present, so a link with a class number
			// but no channel number still goes to the web.
			if (str.contains("class-")) {//包含class則有二級菜單
				// The loop keeps the last match, so with several "channel-" parts the last one
				// wins. A part with no digits after it is not matched.
				Pattern channelPattern = Pattern.compile("channel-([\\d]+)");
				Matcher channelMatcher = channelPattern.matcher(str);
				while (channelMatcher.find()) {
					System.out.println(channelMatcher.group(1));
					channelTemp = Integer.parseInt(channelMatcher.group(1));
				}

				Pattern classPattern = Pattern.compile("class-([\\d]+)");
				Matcher classMatcher = classPattern.matcher(str);
				while (classMatcher.find()) {
					System.out.println(classMatcher.group(1));
					classTemp = Integer.parseInt(classMatcher.group(1));
				}
			}else{
				//只取第一級
				Pattern channelPattern = Pattern.compile("channel-([\\d]+)");
				Matcher channelMatcher = channelPattern.matcher(str);
				while (channelMatcher.find()) {
					System.out.println(channelMatcher.group(1));
					channelTemp = Integer.parseInt(channelMatcher.group(1));
				}
			}
		}
		
		System.out.println("得到的id" + channelTemp + "+" + classTemp);
		
		// The channel number alone decides between the app and the browser; -1 means no "channel-"
		// with digits was found.
		if (channelTemp != -1) {
			toActivity(channelTemp,classTemp);
		}else{
			toWeb(str);
		}
	}
	
	/**
	 * With no class number, CategoryListActivity gets the channel number as categoryMenuId.
	 * Otherwise ProdcutListActivity gets the channel number as categoryMainId and the class number
	 * as categoryMenuId, so the same key carries different numbers in the two screens. Both
	 * screens get the same fixed categoryMenuName.
	 */
	private void toActivity(int categoryMenuId,int classMenuId){
		if (classMenuId == -1) {//one menu///categoryMenuId大menuId
			Intent intent = new Intent(getActivity(), CategoryListActivity.class);
			intent.putExtra("categoryMenuName", "熱銷");
			intent.putExtra("categoryMenuId", categoryMenuId);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
		}else{//two menu
			Intent intent = new Intent(getActivity(), ProdcutListActivity.class);
			intent.putExtra("categoryMenuName", "熱銷");
			intent.putExtra("categoryMainId", categoryMenuId);
			intent.putExtra("categoryMenuId", classMenuId);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
		}
	}
	
	private void toWeb(String s){
		try {
			Intent intent = new Intent();  
			intent.setAction(Intent.ACTION_VIEW);  
			Uri content_url = Uri.parse(s);
			intent.setData(content_url);  
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.no_change);
		} catch (Exception e) {
		}
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		// "extra" is the topList index of the slide's picture. The modulo only keeps p inside topList.
		int p = Integer.parseInt("" + slider.getBundle().get("extra"));

		if (topList != null && topList.size() > 0) {
			// With three slides, the slide showing topList's entry 2 carries extra 2 and so reads
			// topList.get(2) here.
			String s = topList.get(p % topList.size()).get("Url").toString();
			// A slide with an empty Url does nothing on tap.
			if (s != null && !"".equals(s)) {
				if (!s.contains("http")) {
					s = "http://" + s;
				}
				
				// analyze decides whether the link opens a category screen or the browser.
				analyze(s);
			}
		}

	}
}
