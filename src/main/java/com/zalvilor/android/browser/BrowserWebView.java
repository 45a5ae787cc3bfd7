/*
 * A WebView that adds browser behaviour on top of page display. On a long fling over a tall page,
 * a gesture detector shows a ScrollThumb for five seconds. A double tap, when BrowserSettings
 * allows it, starts a background task that posts save and quit notifications. The view keeps its
 * own references to its chrome and view clients so the getters return them, forwards scroll
 * changes to the TitleBar and an optional listener, draws the thumb over the page, and sends
 * touches to the detector first and the thumb second. Private mode switches to non-persistent
 * settings and clears history, and destroy unregisters the settings and dismisses the shared tips
 * dialog.
 */
package com.zalvilor.android.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.util.DialogUtils;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.briteria.framework.notification.NotificationCenter;

public class BrowserWebView extends WebView{
	
	/**
	 * Preference key; this class does not read it.
	 */
	public static final String DOUBLE_TAP_QUIT_TIPS_SHOWN_KEY = "is_double_tap_to_quit_tips_shown"; //双击退出的提示有没有显示过
	
    private TitleBar titleBar;
    /**
     * One-shot flag, so the root view's background is cleared only on the first draw that finds
     * one.
     */
    private boolean backgroundCleared = false;
    private WebChromeClient webChromeClient;
    private WebViewClient webViewClient;
    private OnScrollChangedListener scrollChangedListener;
    
    private GestureDetector gestureDetector;
    
    private ScrollThumb scrollThumb;
    
    /**
     * Static, so it is shared by every instance, and destroying any instance dismisses it.
     */
    private static AlertDialog tipsDialog;
    
    private boolean privateBrowsing = false;
    
    public BrowserWebView(Context context) {
        super(context);
        initGestureDetector();
    }
    
    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }
    
    public BrowserWebView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initGestureDetector();
    }
    
    /**
     * Called from every constructor, so the detector always exists once construction is done.
     */
    private void initGestureDetector() {
    	gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

    		@Override
    		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    				float velocityY) {
                // Two guards. First, the content height scaled by zoom must reach twice the screen
                // height: 1000 px of content at scale 1.5 gives 1500, below 1600 on an 800 px
                // screen, so no thumb appears. Second, ScrollThumb.canShowOnFling must accept the
                // fling velocity. Returning false leaves the fling unhandled here.
                if((getContentHeight()*getScale() < DisplayUtil.getScreenHeight(getContext())*2 )//限制页面内容的高度
                        || !ScrollThumb.canShowOnFling(BrowserWebView.this, BrowserWebView.this, velocityY)) {//限制滚动距离
                    return false;
                }
    			// The thumb is created lazily on the first qualifying fling and is then kept for
    			// the life of the view.
    			if(scrollThumb == null) {
    				scrollThumb = new ScrollThumb(BrowserWebView.this, getContext(), false);
                    scrollThumb.setEnabled(true);//强行显示
    			}
    			// An existing thumb that is disabled is re-enabled, and one that is enabled but
    			// hidden is made visible.
    			if(!scrollThumb.isEnabled()) {
    				scrollThumb.setEnabled(true);
    			} else if(!scrollThumb.isVisible()){
    				scrollThumb.setVisible(true);					
    			}
    			// Each qualifying fling reschedules the hide for 5000 ms later.
    			scrollThumb.scheduleHide(5000, true);//scrolltime
                return true;
    		}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				// The code acts only on the up event of the second tap, so the quit runs once per
				// double tap instead of also on the down and move events.
				if(e.getAction() == MotionEvent.ACTION_UP) {
					if(BrowserSettings.getInstance().isDoubleTapQuitEnabled()) {
						
						OALogger.logEvent("quick_quit_times");
						
						// The current URL is passed to the task, but saveIntelligentUrl does not
						// read its argument.
						addSearchUrlAndExit(getUrl());
						return true;
					}	
				}
				return super.onDoubleTapEvent(e);
			}
    	});
    }
    
    /**
     * 添加搜索链接以后，退出应用
     */
    private void addSearchUrlAndExit(String url) {
    	new AddSearchUrlAndExitTask().execute(url);
    }
    
    /**
     * doInBackground runs off the UI thread and onPostExecute runs on it. Because
     * saveIntelligentUrl always returns null, notifyDoubleTapQuit always receives null.
     */
    public static class AddSearchUrlAndExitTask extends AsyncTask<String, Integer, Uri> {
        @Override
        protected Uri doInBackground(String... str_url) {
           return saveIntelligentUrl(str_url);
        }
        
        @Override
        protected void onPostExecute(Uri uri) {
        	notifyDoubleTapQuit(uri);
		}

        protected Uri saveIntelligentUrl(String... str_url) {
        	// The save notification, with an empty payload, is posted unless settings say to skip
        	// it; the quit notification follows either way.
        	if (!BrowserSettings.getInstance().shouldSkipSavingUrl()) {
				NotificationCenter.getInstance().postNotification("save_intelligent_url", "");
			}
            return null;
        }
        
        protected void notifyDoubleTapQuit(Uri uri){
        	super.onPostExecute(uri);
        	//退出程序
        	NotificationCenter.getInstance().postNotification("double_tap_to_quit", "");
        }
    }
    
    @Override
    public void setWebChromeClient(WebChromeClient chrome) {
   		// Kept because getWebChromeClient returns this field, which is null until a client is set.
   		this.webChromeClient = chrome;
        super.setWebChromeClient(chrome);
    }
    
    @Override
    public WebChromeClient getWebChromeClient() {
    	return webChromeClient;
	}

    @Override
    public void setWebViewClient(WebViewClient client) {
    	this.webViewClient = client;
        super.setWebViewClient(client);
    }
    
    @Override
	public WebViewClient getWebViewClient() {
		return webViewClient;
	}
    
    public void setTitleBar(TitleBar titleBar) {
    	this.titleBar = titleBar;
    	}
    
    public int getTitleHeight() {
        // Zero when no title bar is attached, so callers can add it to offsets unconditionally.
        return titleBar != null ? titleBar.getEmbeddedHeight() : 0;
    }
    
    public boolean hasTitleBar() {
        return titleBar != null;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!backgroundCleared && getRootView().getBackground() != null) {
            backgroundCleared = true;
            // post defers clearing the background until after the current draw pass, so the view
            // is not changed while it is drawing.
            post(new Runnable() {
                @Override
                public void run() {
                    getRootView().setBackgroundDrawable(null);
                }
            });
        }
        
        // The thumb is drawn after the page content so that it sits on top.
        if(scrollThumb != null){
        	scrollThumb.draw(canvas);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(gestureDetector != null){
    		// The detector sees every event, including ones the thumb then consumes, so fling and
    		// double-tap detection keeps a complete event stream.
    		gestureDetector.onTouchEvent(ev);
    	}
    	// When the thumb consumes an event, WebView's own scrolling never receives it.
    	if(scrollThumb != null && scrollThumb.onTouchEvent(ev)){    		
    		return true;
    	}
    	return super.onTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if(scrollThumb != null && scrollThumb.onInterceptTouchEvent(ev)){
    		return true;
    	}
        return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * Draws the WebView in the given canvas.
     */
    public void drawToCanvas(Canvas c) {
        draw(c);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	// The title bar is notified before the external listener.
    	if(titleBar != null){
    		titleBar.onWebViewScrolled();
    	}
    	if(scrollChangedListener != null){
    		scrollChangedListener.onScrollChanged2(l, t, oldl, oldt);
    	}
	}
    
    public void setOnScrollChangedListener(OnScrollChangedListener lsn){
    	scrollChangedListener = lsn;
    }
    
    @Override
    public boolean showContextMenuForChild(View originalView) {
        // Returning false means no context menu is opened for child views.
        return false;
    }

    @Override
    public void destroy() {
    	// The settings are unregistered from BrowserSettings before the platform destroy runs.
    	BrowserSettings.getInstance().stopManagingSettings(getSettings());
    	//关闭Dialog
    	DialogUtils.dismissDialogSafely(tipsDialog);
        super.destroy();
    }
    
    @Override
    public boolean isPrivateBrowsingEnabled() {
    	return privateBrowsing;
    }
    
    public void setPrivateBrowsing(boolean isPrivate){
    		this.privateBrowsing = isPrivate;
    		// Turning private mode off only updates the flag, and the settings applied here stay
    		// in place. In private mode, caches, database, form data and passwords are turned off,
    		// while geolocation and DOM storage stay enabled.
    		if(isPrivate){
    				getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	
    			this.getSettings().setAppCacheEnabled(false);
    	        this.getSettings().setDatabaseEnabled(false);
    	        this.getSettings().setGeolocationEnabled(true);
    	        this.getSettings().setDomStorageEnabled(true);
    	        this.getSettings().setSaveFormData(false);
    	        this.getSettings().setSavePassword(false);
    	        this.getSettings().setSupportMultipleWindows(false);
                this.getSettings().setAppCacheMaxSize(0l);
    	        this.clearHistory();
    		} 
    }

	/**
	 * Receives the same arguments as onScrollChanged: the new horizontal and vertical offsets,
	 * then the old ones.
	 */
	public interface OnScrollChangedListener {
		public void onScrollChanged2(int l, int t, int oldl, int oldt);
	}

}
