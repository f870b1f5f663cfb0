/*
 * Hosts local HTML pages and app web pages, and exposes a JavaScript bridge named ptsWebViewAction
 * that lets those pages cache images under the app's storage root, open or close screens, store
 * and read key/value settings, and forward other actions. The constructor loads config.json to
 * locate the storage root, copies bundled html assets there on first run, and installs the page
 * and dialog clients. Every navigation records pageUrl, and the bridge acts only while pageUrl is
 * a file: page or an http(s) page on appHosts. Bridge calls arrive off the UI thread, so UI work
 * is posted back to it.
 */
package brilavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.events.WebViewEvent;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//自定义webview
@SuppressLint("SetJavaScriptEnabled")
public class ptsWebView extends WebView {
	/**
	 * Optional hooks for page events; when it is null, shouldOverrideUrlLoading loads links
	 * itself.
	 */
	private MyHttpListener mHttpListener;
	private SharedPreferences sp;
	private String rootPath,appPath;
	//本应用网站的域名,只有本地文件页和这些域名的页面可调用ptsWebViewAction
	private static final List<String> appHosts=Arrays.asList("m.shop.example","m.eshop.example","m.carshop.example","m.limitshop.example","m.store.example");
	//当前页面地址(在主线程记录,供js调用时检查来源)
	private volatile String pageUrl;
	/**
	 * Receives bridge actions not handled here; win_open and win_close cast it to Activity, so
	 * those two need an Activity implementation.
	 */
	public ptsWebViewDelegate delegate;
	@SuppressLint("NewApi")
	public ptsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Backing store for setCookieInfo and getCookieInfo.
		sp = context.getSharedPreferences("ermalu", Context.MODE_PRIVATE);				
		// Any exception here is only printed, so a missing or malformed config.json leaves
		// rootPath null and skips the bridge registration below.
		try{
			final WebSettings webSettings = getSettings(); 
			//启用javascript
			webSettings.setJavaScriptEnabled(true);
			//启用H5 storage  
			webSettings.setDomStorageEnabled(true);
			//禁止 本地页面的脚本读取任意来源
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
				webSettings.setAllowUniversalAccessFromFileURLs(false);
			}
			//启用 弹窗 
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			//追加客户适配信息  
			webSettings.setUserAgentString(webSettings.getUserAgentString()+" ptsWebView Android 1.0");

			//设置WebChromeClient
			setWebChromeClient(new myChromeClient());
			
			//设置WebViewClient
			setWebViewClient(new myWebViewClient());
			
			//读取project目录
			InputStream input = getResources().getAssets().open("config.json");
			StringBuffer out = new StringBuffer();   
			byte[] b = new byte[4096];
	        for (int n; (n = input .read(b)) != -1;) {   
	            out.append(new String(b, 0, n));   
	        }   	
	        input.close();
	        JSONObject obj=new JSONObject(out.toString());
			// For example, rootFilePath "shop" gives appPath "shop/.nomedia" and rootPath
			// "<external storage>/shop/.nomedia".
			appPath=obj.getString("rootFilePath")+"/.nomedia";
			rootPath=Environment.getExternalStorageDirectory().getPath()+"/"+appPath;
			
			File htmlDir = new File(rootPath+"/html");
			// Assets are copied only when the html folder is absent, so existing files are not
			// overwritten.
			if(!htmlDir.exists()){
				ptsFile.copyAssets(context, "html", rootPath);
			}
			
			//为webview注册别名ptsWebViewAction,供js调用
			addJavascriptInterface(this, "ptsWebViewAction");
			
		}catch(Exception ex){
			System.out.println("error: ptsWebView");
		}
		System.out.println(this);
	}
	@SuppressLint("SdCardPath")
	public void loadHtmlString(String htm){
		try{
			if(htm.indexOf("<head>")==-1 ){
				FileInputStream ins = new FileInputStream(rootPath+"/body.html");
				ByteArrayOutputStream out = new ByteArrayOutputStream();   
				byte[] b = new byte[4096];
		        for (int n; (n = ins .read(b)) != -1;) {   
		            out.write(b, 0, n);   
		        }   //读取完成
		        ins.close();
		        String body=out.toString();
		        // The fragment replaces the homeContent marker in the template.
		        htm=body.replace("<!--homeContent-->",htm);
			}
			loadDataWithBaseURL("file:///sdcard/"+appPath+"/",htm, "text/html", "utf-8",null);
		}catch(Exception ex){
			System.out.println("找不到body文件");
		}
	}
	@Override
	public void loadUrl(String url) {
		if(url.indexOf("http")==-1 && url.indexOf("javascript")==-1 && !url.startsWith("file:")){
			url="file:///"+rootPath+"/"+url;
		}
		// Injected javascript: URLs run inside the current page, so they must not replace the
		// recorded origin.
		if(!url.startsWith("javascript:")){
			pageUrl=url;
		}
		super.loadUrl(url);
	}
	/**
	* js调用android的方法
	* @param FunName js调用,并传递json数据
	*/		
	@JavascriptInterface
    public void ptsWebViewAction(String FunName,String data) { 
		try{
			if(!isAppPage(pageUrl)){
				return;
			}
			//处理图片缓存
			if("bcImageCache".equals(FunName)){
				String newData = new String(Base64.decode(data, Base64.DEFAULT));  
				JSONObject json = new JSONObject(newData);
				String path=json.getString("path");
				// Drops the first 22 characters of baseData and Base64-decodes the rest as the
				// file bytes.
				String imgData=json.getString("baseData").substring(22);
				if(!path.isEmpty() && !imgData.isEmpty()){
					StringBuffer newPath=new StringBuffer(rootPath);
					// Every segment but the last becomes a folder under rootPath and the last is
					// the file name, e.g. "img/a/b.png" writes rootPath/img/a/b.png.
					String[] pathParts =path.split("/");
					int count=pathParts.length-1;
					for(int i=0;i<count;i++){
						newPath.append("/"+pathParts[i]);
					}
					File file = new File(newPath.toString());
					// Checked before mkdirs so a path that resolves outside rootPath creates
					// nothing.
					if(!isInsideRoot(new File(newPath.toString()+"/"+pathParts[count]))){
						return;
					}
			    	file.mkdirs();
			    	newPath.append("/"+pathParts[count]);
			    
					FileOutputStream fput = new FileOutputStream(newPath.toString());
					byte[] imageBytes = Base64.decode(imgData, Base64.DEFAULT);
			    	
			    	fput.write(imageBytes);
			    	fput.close();
				}
				
			}else if("win_open".equals(FunName)){
				String newData = new String(Base64.decode(data, Base64.DEFAULT));  
				JSONObject json = new JSONObject(newData);
				String url=json.optString("url");
				if(url!=null){
					Activity activity = (Activity)delegate;
					activity.startActivity(new Intent(activity, CommonWebViewActivity.class).putExtra("url", url));
				}
			}else if("win_close".equals(FunName)){
				Activity activity = (Activity)delegate;
				activity.finish();
			} else if ("setCookieInfo".equals(FunName)) {
				String cookieInfo = new String(Base64.decode(data, Base64.DEFAULT));
				Log.e("SetCookieInfo", cookieInfo);
				// Each top-level key of the decoded JSON object is saved as a string preference.
				setConfig(cookieInfo);
			} else if ("getCookieInfo".equals(FunName)) {
				Map<String,String> map = getConfig();
				Gson gson = new Gson();
				String json = gson.toJson(map);
				Log.e("GetCookieInfo", json);
				// loadUrl must run on the UI thread, so the JSON is assigned to the page global
				// ptsInfoData from a posted task.
				post(new Runnable() {
					public void run() {
						try {
							loadUrl("javascript:ptsInfoData=" + json);
						} catch (Exception e) {
							Log.e("getCookieInfo", "不知道为啥崩了。。。");
							e.printStackTrace();
						}
					}
				});
			}else{
				
				// Unrecognised actions go to the delegate on the UI thread, or to the app event
				// bus when no delegate is set; both get funName and the decoded data.
				if(delegate!=null){
					Map<String,String> map=new HashMap<String,String>();
					map.put("funName", FunName);
					map.put("data", new String(Base64.decode(data, Base64.DEFAULT)));
					post(new Runnable() {
						public void run() {
							delegate.ptsWebViewAction(map);
						}
					});
				}else{
					Map<String,String> params=new HashMap<String,String>();
					params.put("funName", FunName);
					params.put("data", new String(Base64.decode(data, Base64.DEFAULT)));
					AppApplication.bus.post(new WebViewEvent(params));
				}
				
				
				
			}
		}catch(Exception ex){
		}
	}
	public void setMyHttpListener(MyHttpListener listener) {
		this.mHttpListener = listener;
	}

	private class myWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Also records navigations that did not pass through loadUrl, such as link clicks and
			// redirects.
			pageUrl=url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(mHttpListener!=null){
				mHttpListener.onPageFinished(view, url);
			}
			
			// Runs after the listener so the page's ptsWebViewLoad hook sees a finished page.
			view.loadUrl("javascript:ptsWebViewLoad();");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// With a listener, its return value is ignored: non-http URLs are reported handled and
			// http URLs load in this view. Without one, the URL goes through the overridden
			// loadUrl so relative paths are resolved.
			if(mHttpListener!=null){
				mHttpListener.shouldOverrideUrlLoading(view, url);
			}else{
				view.loadUrl(url);
				return true;
			}
			return url.indexOf("http")==-1;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			if(mHttpListener!=null){
				mHttpListener.onReceivedError(view, request, error);
			}
			super.onReceivedError(view, request, error);
		}
	}
	
	
	/**
	 * Replaces JavaScript confirm and alert with native dialogs; the script stays blocked until
	 * result.confirm or result.cancel is called.
	 */
	private class myChromeClient extends WebChromeClient {  
		
        @Override  
        public boolean onJsConfirm(WebView view, String url, String message,  
                final JsResult result) {  
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());  
            builder.setTitle("提示");  
            builder.setMessage(message);  
            builder.setPositiveButton(android.R.string.ok,  
            new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                    result.confirm();  
                }  
            });  
            builder.setNegativeButton(android.R.string.cancel,  
                    new DialogInterface.OnClickListener() {  
                        public void onClick(DialogInterface dialog, int which) {  
                            result.cancel();  
                        }  
                    });  
            // Not cancelable, so the dialog can only close through a button that resolves the
            // JsResult.
            builder.setCancelable(false);  
            builder.create();  
            builder.show();  
            // Returning true tells the WebView that this code shows the dialog and resolves the
            // result.
            return true;  
        };  
        @Override  
        public boolean onJsAlert(WebView view, String url, String message,  
                final JsResult result) {  
        	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());  
            builder.setTitle("提示");  
            builder.setMessage(message);  
            builder.setPositiveButton(android.R.string.ok,  
        	new DialogInterface.OnClickListener() {  
        		public void onClick(DialogInterface dialog, int which) {  
        			result.confirm();  
        		}  
        	});
        	builder.setCancelable(false);  
            builder.create();  
            builder.show();  
        	return true;
        }
	}

	//供监听函数使用
	public static interface MyHttpListener {
		public abstract void onPageFinished(WebView view, String url);

		public abstract boolean shouldOverrideUrlLoading(WebView view,String url);
		
		public abstract void onReceivedError(WebView view,WebResourceRequest request,WebResourceError error);
	}
	//供js使用
	public static interface ptsWebViewDelegate {
		public abstract void ptsWebViewAction(Map<String,String> params);
	}
	/**
	 * Saves each key of a JSON object with one commit per key; invalid JSON is printed and nothing
	 * is saved.
	 */
	private void setConfig(String json){
		try {
			JSONObject jo = new JSONObject(json);
			Iterator<String> iterator = jo.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
                String value = jo.getString(key);
				sp.edit().putString(key, value).commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only for file: URLs, or http/https URLs whose host is exactly one of appHosts; null
	 * gives false.
	 */
	private boolean isAppPage(String url) {
		if(url==null){
			return false;
		}
		Uri uri=Uri.parse(url);
		String scheme=uri.getScheme();
		return "file".equals(scheme) || (("http".equals(scheme) || "https".equals(scheme)) && appHosts.contains(uri.getHost()));
	}

	private boolean isInsideRoot(File target) throws IOException {
		String base = new File(rootPath).getCanonicalPath();
		String path = target.getCanonicalPath();
		// The trailing separator makes a sibling such as rootPath + "2" fail, and rootPath itself
		// also fails.
		return path.startsWith(base + File.separator);
	}

	private Map<String,String> getConfig() {
		// Cast to String values, which holds while every entry comes from setConfig.
		return (Map<String,String>)sp.getAll();
	}
	/**
	 * Reports whether content can still scroll left (direction < 0) or right. For example, range
	 * 1000 and extent 400 give 600, so rightward scrolling is possible while offset is below 599.
	 */
	public boolean canScrollHorizontally(int direction) {  
	    final int offset = computeHorizontalScrollOffset();  
	    final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();  
	    if (range == 0) return false;  
	    if (direction < 0) {  
	        return offset > 0;  
	    } else {  
	        return offset < range - 1;  
	    }  
	}  
}
