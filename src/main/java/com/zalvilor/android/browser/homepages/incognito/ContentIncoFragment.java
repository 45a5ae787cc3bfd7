/*
 * Builds the incognito home page: a horizontal bookmark row, a horizontal hot-URL row, and a stack
 * of up to five discovery cards that can expand upward over both rows. onCreateView fills the
 * views first from JSON cache files, then from two network requests; a non-empty result rewrites
 * its cache file and rebinds its views. The field state moves between folded, animating and
 * expanded. discoveryAnimStart and discoveryAnimEnd move it through animators, and card clicks
 * read it to choose between expanding and opening a URL. Two notification subscriptions, made in
 * onCreateView and removed in onDestroy, reload the content on strict-mode changes and rebuild the
 * bookmark row.
 */
package com.zalvilor.android.browser.homepages.incognito;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvilor.android.browser.BookmarkUtils;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.app.GlobalContext;
import com.zalvilor.android.browser.http.Connections;
import com.zalvilor.android.browser.http.ProxyProtocolCallback;
import com.zalvilor.android.browser.http.ResponseHandler;
import com.zalvilor.android.browser.util.FileUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.briteria.common.util.PermissionHelper;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 隐私模式-内容Fragment
 */
public class ContentIncoFragment extends Fragment {
    /**
     * These views are assigned in init. The data setters, animators and listeners below assume
     * init has already run.
     */
    RecyclerView rvbookmak;
    RecyclerView rvHotUrl;
    LinearLayout llDiscovery;
    LinearLayout llMore;
    DiscoveryCardView discoveryCardView1;
    DiscoveryCardView discoveryCardView2;

    /**
     * Preference key that marks the strict-mode popup as shown. It is written as soon as the popup
     * is scheduled, so later creations skip the popup.
     */
    private static final String HAS_SHOW_STRICT_POP = "has_show_strict_pop";
    DiscoveryCardView discoveryCardView3;
    DiscoveryCardView discoveryCardView4;
    DiscoveryCardView discoveryCardView5;
    // 历史记录bookmark
    List<String> mBookmarklist = new ArrayList<>();
    /**
     * Hot-URL items bound to rvHotUrl, replaced as a whole by setHotUrlViewData. Whether it is
     * empty decides if the animators move llDiscovery and if a pull-down folds the cards.
     */
    List<HotUrlData> mHotUrlList = new ArrayList<>();
    /**
     * Discovery items currently shown. getDiscoveryState reads its size, so a one-item list is
     * never treated as foldable.
     */
    List<DiscoveryBean> mDiscoverylist = new ArrayList<>();
    /**
     * App-wide context from GlobalContext rather than the Activity. It is used for resources,
     * adapters, bookmarks and cache paths.
     */
    Context mContext;
    HotUrlAdapter hotUrlAdapter;
    HorizonBookmarkAdapter horizonBookmarkAdapter;
    DiscoveryScrollView scDiscovery;
    LinearLayout llBookAndHot;
    RelativeLayout rlHotDiscovery;
    /**
     * Distance covered by the expand animation. It is captured in discoveryAnimStart and reused by
     * discoveryAnimEnd, both as the fold's end value and as the divisor for progress, so the fold
     * runs back over the same range.
     */
    private int hotUrlHeight;
    int rvHeight;

    // 等待发现内容
    public static final int DISCOVERY_FLOD = 1;
    // 发现内容动画过程中
    public static final int DISCOVERY_ANIMING = 2;
    // 发现内容完全展开
    public static final int DISCOVERY_UPFLOD = 3;
    /**
     * Holds one of the three DISCOVERY_* values. initData resets it to folded, the animators move
     * it, and the card click handlers read it.
     */
    int state;
    /**
     * These flags are set once data of their kind is bound, from cache or network. The shown code
     * never clears them.
     */
    boolean discoveryHasData;
    boolean hotUrlHasData;
    /**
     * Topic string shared with whatever publishes strict-mode changes. subscribe and unsubscribe
     * must use the same value.
     */
    public static final String STRICT_MODE_CHANGED = "strict_mode_changed";
    // 当前时间戳
    public static long startTime;
    // 热门url缓存地址
    String hotUrlCachePath;
    // 发现缓存地址
    String discoveryCachePath;

    //严格模式改变通知
    private TopicSubscriber<String> mStrictSubscriber = new TopicSubscriber<String>() {
        // Reloads the content for the new strict-mode setting. initData resets state to folded, so
        // the expanded block is first animated back to keep the card positions in step with that
        // state.
        @Override
        public void onNotify(String topic, String tag) {
            // A block expanded from several cards is folded back before reloading.
            if (getDiscoveryState()) {
                discoveryAnimEnd();
            }

            // The container is hidden around the reload only if something was already bound.
            // initData sets it visible again itself before its queued requests return.
            if (discoveryHasData || hotUrlHasData) {
                rlHotDiscovery.setVisibility(View.GONE);
            }
            // Both requests are queued again with the current strict-mode flag. Their results
            // arrive after this handler has returned.
            initData();
            if (discoveryHasData || hotUrlHasData) {
                rlHotDiscovery.setVisibility(View.VISIBLE);
            }
        }
    };
    //切换书签
    private TopicSubscriber<String> mBookChangeSubscriber = new TopicSubscriber<String>() {
        @Override
        public void onNotify(String topic, String tag) {
            // Only the "bookmark" tag rebuilds the list. Other tags and empty tags are
            // ignored.
            if (!TextUtils.isEmpty(tag)) {
                // Rebuilds the same shape as init: the history label first, then the stored
                // bookmarks, then the "add_item" sentinel, so the list always ends with that
                // sentinel.
                if (tag.equals("bookmark")) {
                    mBookmarklist.clear();
                    mBookmarklist.add(mContext.getResources().getString(R.string.history));
                    mBookmarklist.addAll(BookmarkUtils.getBookmarks(mContext));
                    mBookmarklist.add("add_item");
                    horizonBookmarkAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework attaches the returned view itself.
        View inflate = inflater.inflate(R.layout.fragment_inco_content, container, false);
        if (getActivity() != null) {
            // The page background belongs to a view of the hosting Activity, so it is looked up
            // there and skipped when that view is absent.
            View llIncoPage = getActivity().findViewById(R.id.ll_inco_page);
            if (llIncoPage != null) {
                llIncoPage.setBackgroundResource(R.drawable.bg_inco);
            }
        }

        // mContext must be assigned before initCacheFilePath, init and the data loaders, which all
        // read resources or storage through it.
        mContext = GlobalContext.getInstance().getContext();

        // The strict-mode hint popup is shown only while the preference flag is still false and
        // the Activity is not finishing.
        boolean hasShowStrictPop = SharedPreferencesUtils.getBoolean(HAS_SHOW_STRICT_POP, false);
        if (getActivity() != null && !getActivity().isFinishing() && !hasShowStrictPop) {
            View contentView = View.inflate(getActivity(), R.layout.view_pop_strict, null);
            final PopupWindow popupWindow = new PopupWindow
                    (contentView,
                            (int) mContext.getResources().getDimension(R.dimen.strict_pop_width),
                            (int) mContext.getResources().getDimension(R.dimen.strict_pop_height));
            popupWindow.setOutsideTouchable(true);
            // Showing the popup is deferred through post on the anchor view, so it runs on a later
            // turn of the UI thread rather than during view creation.
            getActivity().findViewById(R.id.iv_setting_searchcard).post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAsDropDown(getActivity().findViewById(R.id.iv_setting_searchcard),
                            (int) mContext.getResources().getDimension(R.dimen.strict_pop_margin_right), 0);
                }
            });

            // A tap on the popup's own content dismisses it.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            // The flag is written immediately, not on dismissal, so the popup is not scheduled
            // again even if it was never seen.
            SharedPreferencesUtils.putBoolean(HAS_SHOW_STRICT_POP, true);
        }

        // Order matters here. Cache paths are needed by both loaders, init binds the views the
        // loaders fill, and cached data is bound before the network requests so that fresh results
        // overwrite it.
        initCacheFilePath();
        init(inflate);
        getDataFromCache();
        initData();

        // Both subscriptions are paired with the unsubscribe calls in onDestroy.
        NotificationCenter.getInstance().subscribe(STRICT_MODE_CHANGED, mStrictSubscriber);
        NotificationCenter.getInstance().subscribe("change_bookmark_noti", mBookChangeSubscriber);
        return inflate;
    }

    // 初始化缓存文件地址
    private void initCacheFilePath() {
        // With storage permission, the cache files go in a privacy_browser folder under the shared
        // external storage root. Otherwise they go in the app's own external files directory. If
        // that directory is null, both paths remain null.
        if (PermissionHelper.hasStoragePermission(mContext)) {//有权限读写SDCARD
            String folerPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + "privacy_browser" + File.separator;
            hotUrlCachePath = folerPath + "hoturl";
            discoveryCachePath = folerPath + "discovery";
        } else {
            File cacheDir = mContext.getExternalFilesDir("privacy_browser");
            if (cacheDir != null) {
                hotUrlCachePath = cacheDir.getAbsolutePath() + File.separator + "hoturl";
                discoveryCachePath = cacheDir.getAbsolutePath() + File.separator + "discovery";
            }
        }
    }

    @Override
    public void onResume() {
        // startTime is static, so all instances share it. It marks when the page became visible,
        // is passed to openUrl and to each HotUrlAdapter when it is created, and is subtracted in
        // onPause.
        startTime = System.currentTimeMillis();
        super.onResume();
        // Refreshes the bookmark row each time the page resumes.
        horizonBookmarkAdapter.notifyDataSetChanged();
    }

    // 从缓存文件读取数据
    private void getDataFromCache() {
        // 从缓存文件读取HotUrl数据
        String hotUrlStr = FileUtils.readFile(hotUrlCachePath);
        // The cache files hold the JSON that the network handlers wrote. An empty file or an empty
        // parsed list leaves the views as init set them.
        if (!TextUtils.isEmpty(hotUrlStr)) {
            Gson gson = new Gson();
            // The TypeToken carries the generic element type, so Gson builds HotUrlData objects
            // rather than maps.
            List<HotUrlData> hotUrlData = gson.fromJson(hotUrlStr, new TypeToken<List<HotUrlData>>() {
            }.getType());
            if (hotUrlData != null && hotUrlData.size() > 0) {
                setHotUrlViewData(hotUrlData);
            }
        }
        // 从缓存文件读取Discovery数据
        String discoveryStr = FileUtils.readFile(discoveryCachePath);
        if (!TextUtils.isEmpty(discoveryStr)) {
            Gson gson = new Gson();
            List<DiscoveryBean> discoveryList = gson.fromJson(discoveryStr, new TypeToken<List<DiscoveryBean>>() {
            }.getType());
            if (discoveryList != null && discoveryList.size() > 0) {
                setDiscoveryViewData(discoveryList);
            }
        }
    }

    // 给DiscoveryView赋值
    private void setDiscoveryViewData(final List<DiscoveryBean> discoveryBeanList) {
        // The list is kept so that getDiscoveryState can read its size. The flag is set before the
        // null and size check.
        mDiscoverylist = discoveryBeanList;
        discoveryHasData = true;
        // All five cards are hidden first, so a list shorter than the previous one leaves no stale
        // cards visible.
        discoveryCardView5.setVisibility(View.GONE);
        discoveryCardView4.setVisibility(View.GONE);
        discoveryCardView3.setVisibility(View.GONE);
        discoveryCardView2.setVisibility(View.GONE);
        discoveryCardView1.setVisibility(View.GONE);
        if (discoveryBeanList != null && discoveryBeanList.size() > 0) {
            llDiscovery.setVisibility(View.VISIBLE);
            // Lists longer than five are cut to the five card views. For example, eight items show
            // cards 1 to 5.
            int size = discoveryBeanList.size();
            if (discoveryBeanList.size() > 5) {
                size = 5;
            }
            // A single card has nothing to expand. It starts in the expanded state with the more
            // button shown, so its click opens the URL directly.
            if (size == 1) {
                llMore.setVisibility(View.VISIBLE);
                state = DISCOVERY_UPFLOD;
            } else {
                llMore.setVisibility(View.GONE);
            }

            // 5,4,3 依次向下穿透，不要break
            switch (size) {
                // For size 1 only card 1 below the switch is set up. For size 3, execution enters
                // case 3, falls into case 2 and stops at its break, showing cards 3 and 2 and then
                // card 1.
                case 1:
                    break;
                case 5:
                    // Each card binds list index card number minus one, and its click logs that
                    // 1-based position as dcl. While state is animating, the click only logs and
                    // opens nothing.
                    final DiscoveryBean bean5 = discoveryBeanList.get(4);
                    discoveryCardView5.setVisibility(View.VISIBLE);
                    discoveryCardView5.setImageUrl(bean5.thumbnail);
                    discoveryCardView5.setContentText(bean5.content);
                    discoveryCardView5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("dcl", String.valueOf(4 + 1));
                            OALogger.logEvent("private_sitepage_discovery_content", map);
                            Activity activity = getActivity();
                            if (state != DISCOVERY_ANIMING) {
                                if (activity != null && activity instanceof BrowserActivity) {
                                    ((BrowserActivity) activity).getController().getUi()
                                            .openUrl(bean5.url, false, startTime);
                                }
                            }
                        }
                    });
                case 4:
                    discoveryCardView4.setVisibility(View.VISIBLE);
                    discoveryCardView4.setImageUrl(discoveryBeanList.get(3).thumbnail);
                    discoveryCardView4.setContentText(discoveryBeanList.get(3).content);
                    discoveryCardView4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("dcl", String.valueOf(3 + 1));
                            OALogger.logEvent("private_sitepage_discovery_content", map);
                            Activity activity = getActivity();
                            if (state != DISCOVERY_ANIMING) {
                                if (activity != null && activity instanceof BrowserActivity) {
                                    ((BrowserActivity) activity).getController().getUi()
                                            .openUrl(discoveryBeanList.get(3).url, false, startTime);
                                }
                            }
                        }
                    });
                case 3:
                    discoveryCardView3.setVisibility(View.VISIBLE);
                    discoveryCardView3.setImageUrl(discoveryBeanList.get(2).thumbnail);
                    discoveryCardView3.setContentText(discoveryBeanList.get(2).content);
                    discoveryCardView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("dcl", String.valueOf(2 + 1));
                            OALogger.logEvent("private_sitepage_discovery_content", map);
                            Activity activity = getActivity();
                            if (state != DISCOVERY_ANIMING) {
                                if (activity != null && activity instanceof BrowserActivity) {
                                    ((BrowserActivity) activity).getController().getUi()
                                            .openUrl(discoveryBeanList.get(2).url, false, startTime);
                                }
                            }
                        }
                    });
                case 2:
                    discoveryCardView2.setVisibility(View.VISIBLE);
                    discoveryCardView2.setImageUrl(discoveryBeanList.get(1).thumbnail);
                    discoveryCardView2.setContentText(discoveryBeanList.get(1).content);
                    discoveryCardView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("dcl", String.valueOf(1 + 1));
                            OALogger.logEvent("private_sitepage_discovery_content", map);
                            Activity activity = getActivity();
                            if (state != DISCOVERY_ANIMING) {
                                if (activity != null && activity instanceof BrowserActivity) {
                                    ((BrowserActivity) activity).getController().getUi()
                                            .openUrl(discoveryBeanList.get(1).url, false, startTime);
                                }
                            }
                        }
                    });
                    break;
                // Taken only for a size outside 1 to 5, which the checks above rule out.
                default:
                    return;
            }

            // Card 1 is set up whenever the list is non-empty, and it is the only card whose click
            // can start the expansion.
            discoveryCardView1.setVisibility(View.VISIBLE);
            discoveryCardView1.setImageUrl(discoveryBeanList.get(0).thumbnail);
            discoveryCardView1.setContentText(discoveryBeanList.get(0).content);
            discoveryCardView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("dcl", String.valueOf(0 + 1));
                    OALogger.logEvent("private_sitepage_discovery_content", map);
                    // In the expanded state the click opens the first URL, in the folded state it
                    // starts the expand animation, and while animating it only logs.
                    if (state == DISCOVERY_UPFLOD) {
                        Activity activity = getActivity();
                        if (activity != null && activity instanceof BrowserActivity) {
                            ((BrowserActivity) activity).getController().getUi()
                                    .openUrl(discoveryBeanList.get(0).url, false, startTime);
                        }
                    } else if (state == DISCOVERY_FLOD) {
                        discoveryAnimStart();
                    }
                }
            });
        }
    }

    // 给HotUrlView赋值
    private void setHotUrlViewData(List<HotUrlData> list) {
        // The discovery block's top margin is set to the combined bookmark and hot-URL row
        // heights, which places it below both rows.
        rvHotUrl.setVisibility(View.VISIBLE);
        hotUrlHasData = true;
        RelativeLayout.LayoutParams discoveryParams = (RelativeLayout.LayoutParams) llDiscovery.getLayoutParams();
        discoveryParams.setMargins(0, (int) (mContext.getResources().getDimension(R.dimen.rv_hoturl_height)
                + mContext.getResources().getDimension(R.dimen.ll_bookmark_height)), 0, 0);
        llDiscovery.requestLayout();
        mHotUrlList = list;
        // A new adapter replaces the one from init because mHotUrlList now refers to a different
        // list.
        hotUrlAdapter = new HotUrlAdapter(mContext, mHotUrlList, startTime);
        rvHotUrl.setAdapter(hotUrlAdapter);
    }

    // 初始化数据
    private void initData() {
        // state is reset to folded before loading, so after a reload card 1 expands again.
        rlHotDiscovery.setVisibility(View.VISIBLE);
        state = DISCOVERY_FLOD;
        // The strict-mode flag is read once and sent with both requests.
        boolean strictMode = BrowserSettings.getInstance().isStrictMode();
        IncoContentService incoContentService = Connections.create(IncoContentService.class);
        // 从网络获取HotUrl数据
        incoContentService.loadHotList(strictMode,
                new SimpleDateFormat("HH", Locale.getDefault()).format(new Date()))
                .enqueue(new ProxyProtocolCallback(new ResponseHandler() {

            @Override
            protected void success(Object body) {
                List<HotUrlData> hotUrlData = (List<HotUrlData>) body;
                onHotUrlList(hotUrlData);
            }

            // Failures are ignored, so whatever the cache put on screen stays there.
            @Override
            protected void fail(int code, String msg) {
            }

            protected void onHotUrlList(List<HotUrlData> hotUrlData) {
                // A null or empty result leaves both the cache file and the views unchanged.
                // Otherwise the cache is rewritten first, so the next creation starts from this
                // data.
                if (hotUrlData != null && hotUrlData.size() > 0) {
                    // 将data转换成文本保存在缓存文件
                    Gson gson = new Gson();
                    String toJson = gson.toJson(hotUrlData);
                    FileUtils.writeFile(hotUrlCachePath, toJson);
                    setHotUrlViewData(hotUrlData);
                }
            }
        }));
        // 从网络获取Discovery数据
        incoContentService.loadDiscoveryList(strictMode)
                .enqueue(new ProxyProtocolCallback(new ResponseHandler() {

            @Override
            protected void success(Object body) {
                List<DiscoveryBean> discoveryBeanlist = (List<DiscoveryBean>) body;
                onDiscoveryList(discoveryBeanlist);
            }

            @Override
            protected void fail(int code, String msg) {
            }

            protected void onDiscoveryList(List<DiscoveryBean> discoveryBeanlist) {
                // Same rule as the hot-URL handler: only a non-empty list rewrites the discovery
                // cache and rebinds the cards.
                if (discoveryBeanlist != null && !discoveryBeanlist.isEmpty()) {
                    // 将data转换成文本保存在缓存文件
                    Gson gson = new Gson();
                    String toJson = gson.toJson(discoveryBeanlist);
                    FileUtils.writeFile(discoveryCachePath, toJson);
                    setDiscoveryViewData(discoveryBeanlist);
                }
            }
        }));
    }

    /**
     * Looks up the views and places the discovery block below the two rows. It then sets
     * horizontal layout managers, binds the first adapters, and wires the more button and the
     * pull-down listener.
     */
    private void init(View view) {
        llBookAndHot = (LinearLayout) view.findViewById(R.id.ll_bookmark_hoturl);
        llBookAndHot.setVisibility(View.VISIBLE);
        rlHotDiscovery = (RelativeLayout) view.findViewById(R.id.rl_hot_discovery);

        discoveryCardView1 = (DiscoveryCardView) view.findViewById(R.id.dcv_1);
        discoveryCardView2 = (DiscoveryCardView) view.findViewById(R.id.dcv_2);
        discoveryCardView3 = (DiscoveryCardView) view.findViewById(R.id.dcv_3);
        discoveryCardView4 = (DiscoveryCardView) view.findViewById(R.id.dcv_4);
        discoveryCardView5 = (DiscoveryCardView) view.findViewById(R.id.dcv_5);

        llMore = (LinearLayout) view.findViewById(R.id.ll_more);
        // The more button asks the browser UI to show the discovery page, passing an empty string.
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "发现更多"按钮埋点
                OALogger.logEvent("private_sitepage_discovery_explore");
                Activity activity = getActivity();
                if (activity != null && activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).getController().getUi()
                            .showDiscovery("");
                }
            }
        });

        llDiscovery = (LinearLayout) view.findViewById(R.id.ll_module_discovery);
        // No requestLayout is needed here: the inflated view has not been laid out yet, so its
        // first layout already uses this margin.
        RelativeLayout.LayoutParams discoveryParams = (RelativeLayout.LayoutParams) llDiscovery.getLayoutParams();
        discoveryParams.setMargins(0, (int) (mContext.getResources().getDimension(R.dimen.rv_hoturl_height)
                + mContext.getResources().getDimension(R.dimen.ll_bookmark_height)), 0, 0);

        rvHotUrl = (RecyclerView) view.findViewById(R.id.rv_hoturl);
        rvbookmak = (RecyclerView) view.findViewById(R.id.rv_inco_bookmark);
        LinearLayoutManager bookmarkManager = new LinearLayoutManager(mContext);
        LinearLayoutManager hoturlManager = new LinearLayoutManager(mContext);
        bookmarkManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hoturlManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvHotUrl.setLayoutManager(hoturlManager);
        rvbookmak.setLayoutManager(bookmarkManager);
        // The bookmark list is the history label, then the stored bookmarks, then the "add_item"
        // sentinel. The bookmark subscriber rebuilds it in the same shape.
        mBookmarklist.clear();
        mBookmarklist.add(mContext.getResources().getString(R.string.history));
        mBookmarklist.addAll(BookmarkUtils.getBookmarks(mContext));
        mBookmarklist.add("add_item");

        horizonBookmarkAdapter = new HorizonBookmarkAdapter(mContext, mBookmarklist);
        rvbookmak.setAdapter(horizonBookmarkAdapter);
        // This adapter is bound to the still-empty mHotUrlList. setHotUrlViewData swaps in a new
        // adapter when data arrives.
        hotUrlAdapter = new HotUrlAdapter(mContext, mHotUrlList, startTime);
        rvHotUrl.setAdapter(hotUrlAdapter);
        scDiscovery = (DiscoveryScrollView) view.findViewById(R.id.sc_discovery);
        scDiscovery.setListener(new DiscoveryScrollView.PullDownListener() {
            @Override
            public void onPullDown(float scrollY) {
                // Pulling down folds the block only from the expanded state of several cards, and
                // only when hot URLs exist.
                if (getDiscoveryState()) {
                    if (mHotUrlList != null && mHotUrlList.size() > 0) {
                        discoveryAnimEnd();
                    }
                }
            }
        });
    }

    /**
     * Expands the cards upward over 500 ms. llDiscovery's top margin shrinks from the two rows'
     * height to 0 while cards 2 to 5 move from their stacked offsets into a vertical list. When it
     * finishes, the rows are hidden and state becomes expanded.
     */
    private void discoveryAnimStart() {
        OALogger.logEvent("private_sitepage_discovery_times");

        // This is the same sum used as the block's resting top margin, so the animation starts
        // from where the block already sits.
        rvHeight = (int) (mContext.getResources().getDimension(R.dimen.rv_hoturl_height)
                + mContext.getResources().getDimension(R.dimen.ll_bookmark_height));
        ValueAnimator valueAnimator = ValueAnimator.ofInt(rvHeight, 0);
        hotUrlHeight = rvHeight;
        valueAnimator.setDuration(500);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                llMore.setVisibility(View.VISIBLE);
                state = DISCOVERY_UPFLOD;
                llBookAndHot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                llMore.setVisibility(View.GONE);
                super.onAnimationStart(animation);
                // state becomes animating at the start, so card clicks are ignored until the end
                // listener sets expanded.
                state = DISCOVERY_ANIMING;
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                // The block slides up only when hot URLs exist. Otherwise only the cards spread
                // out.
                if (mHotUrlList != null && !mHotUrlList.isEmpty()) {
                    RelativeLayout.LayoutParams discoveryParams = (RelativeLayout.LayoutParams) llDiscovery.getLayoutParams();
                    discoveryParams.setMargins(0, margin, 0, 0);
                    llDiscovery.requestLayout();
                }
                // Progress runs from 0 to 1 as the margin shrinks. For example, with hotUrlHeight
                // 300 and margin 75, time is (300 - 75) / 300 = 0.75.
                float time = (float) (hotUrlHeight - margin) / (float) hotUrlHeight;
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) discoveryCardView2.getLayoutParams();
                float discovery2MarginTop = mContext.getResources().getDimension(R.dimen.discovery2_margin_top);
                float discovery2MarginLeft = mContext.getResources().getDimension(R.dimen.discovery2_margin_left);
                float discoveryMarginLeft = mContext.getResources().getDimension(R.dimen.discovery_margin_left);
                float discoveryViewHeight = mContext.getResources().getDimension(R.dimen.discovery_view_height) +
                        mContext.getResources().getDimension(R.dimen.discovery_view_margin);
                // Card 2 moves from the discovery2 margins to one row step (card height plus gap)
                // below card 1 and to discovery_margin_left. For example, with a start top of 20,
                // a step of 100 and time 0.5, top2 = 20 + 80 * 0.5 = 60.
                float top2 = discovery2MarginTop + (discoveryViewHeight - discovery2MarginTop) * time;
                int left2 = (int) (discovery2MarginLeft + (discoveryMarginLeft - discovery2MarginLeft) * time);
                params2.setMargins(left2, (int) top2, left2, 0);
                discoveryCardView2.requestLayout();

                float discovery3MarginTop = mContext.getResources().getDimension(R.dimen.discovery3_margin_top);
                float discovery3MarginLeft = mContext.getResources().getDimension(R.dimen.discovery3_margin_left);
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) discoveryCardView3.getLayoutParams();
                float left3 = discovery3MarginLeft + (discoveryMarginLeft - discovery3MarginLeft) * time;
                // Cards 3 to 5 share the discovery3 starting margins and end at two, three and
                // four row steps. At time 1 the cards therefore sit one step apart.
                float top3 = discovery3MarginTop + (discoveryViewHeight * 2 - discovery3MarginTop) * time;
                params3.setMargins((int) left3, (int) top3, (int) left3, 0);
                discoveryCardView3.requestLayout();

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) discoveryCardView4.getLayoutParams();
                float top4 = discovery3MarginTop + (discoveryViewHeight * 3 - discovery3MarginTop) * time;
                params4.setMargins((int) left3, (int) top4, (int) left3, 0);
                discoveryCardView4.requestLayout();

                RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) discoveryCardView5.getLayoutParams();
                float top5 = discovery3MarginTop + (discoveryViewHeight * 4 - discovery3MarginTop) * time;
                params5.setMargins((int) left3, (int) top5, (int) left3, 0);
                discoveryCardView5.requestLayout();
            }
        });
        valueAnimator.start();
    }

    /**
     * Reverses the expansion. The margin goes from 0 back to hotUrlHeight, so time runs from 1 to
     * 0 and the cards return to their stacked offsets. It uses the hotUrlHeight captured by
     * discoveryAnimStart, and the callers in this class check getDiscoveryState before calling it.
     */
    public void discoveryAnimEnd() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, hotUrlHeight);
        valueAnimator.setDuration(500);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = DISCOVERY_FLOD;
                // At the end the block is folded again and the more button stays hidden.
                llMore.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                llMore.setVisibility(View.GONE);
                state = DISCOVERY_ANIMING;
                // The rows are shown at the start so they are uncovered as the block slides down
                // over the animation.
                llBookAndHot.setVisibility(View.VISIBLE);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                if (mHotUrlList != null && !mHotUrlList.isEmpty()) {
                    RelativeLayout.LayoutParams discoveryParams = (RelativeLayout.LayoutParams) llDiscovery.getLayoutParams();
                    discoveryParams.setMargins(0, margin, 0, 0);
                    llDiscovery.requestLayout();
                }
                float time = (float) (hotUrlHeight - margin) / (float) hotUrlHeight;
                float discovery2MarginTop = mContext.getResources().getDimension(R.dimen.discovery2_margin_top);
                float discovery2MarginLeft = mContext.getResources().getDimension(R.dimen.discovery2_margin_left);
                float discoveryMarginLeft = mContext.getResources().getDimension(R.dimen.discovery_margin_left);
                float discoveryViewHeight = mContext.getResources().getDimension(R.dimen.discovery_view_height) +
                        mContext.getResources().getDimension(R.dimen.discovery_view_margin);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) discoveryCardView2.getLayoutParams();
                float top2 = discovery2MarginTop + (discoveryViewHeight - discovery2MarginTop) * time;
                int left2 = (int) (discovery2MarginLeft + (discoveryMarginLeft - discovery2MarginLeft) * time);
                params2.setMargins(left2, (int) top2, left2, 0);
                discoveryCardView2.requestLayout();

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) discoveryCardView3.getLayoutParams();
                float discovery3MarginTop = mContext.getResources().getDimension(R.dimen.discovery3_margin_top);
                float discovery3MarginLeft = mContext.getResources().getDimension(R.dimen.discovery3_margin_left);
                float left3 = discovery3MarginLeft + (discoveryMarginLeft - discovery3MarginLeft) * time;
                float top3 = discovery3MarginTop + (discoveryViewHeight * 2 - discovery3MarginTop) * time;
                params3.setMargins((int) left3, (int) top3, (int) left3, 0);
                discoveryCardView3.requestLayout();

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) discoveryCardView4.getLayoutParams();
                float top4 = discovery3MarginTop + (discoveryViewHeight * 3 - discovery3MarginTop) * time;
                params4.setMargins((int) left3, (int) top4, (int) left3, 0);
                discoveryCardView4.requestLayout();

                RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) discoveryCardView5.getLayoutParams();
                float top5 = discovery3MarginTop + (discoveryViewHeight * 4 - discovery3MarginTop) * time;
                params5.setMargins((int) left3, (int) top5, (int) left3, 0);
                discoveryCardView5.requestLayout();
            }
        });
        valueAnimator.start();

    }

    /**
     * 优质内容是否可以通过向上滑动展开
     */
    public boolean getDiscoveryState() {
        // Reports true only when the block is expanded and holds more than one item. A single card
        // is shown expanded but has nothing to fold.
        return state == DISCOVERY_UPFLOD && mDiscoverylist != null && mDiscoverylist.size() > 1;
    }

    @Override
    public void onPause() {
        // Stay time is the time since onResume. For example, a resume at 1000 ms and a pause at
        // 4500 ms log "3500".
        long stayTime = System.currentTimeMillis() - startTime;
        HashMap<String, String> viewTimeMap = new HashMap<>();
        viewTimeMap.put("ms", String.valueOf(stayTime));
        OALogger.logEvent("private_sitepage_viewtime", viewTimeMap);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both subscriptions so that later notifications no longer reach this destroyed
        // fragment's views.
        NotificationCenter.getInstance().unsubscribe(STRICT_MODE_CHANGED, mStrictSubscriber);
        NotificationCenter.getInstance().unsubscribe("change_bookmark_noti", mBookChangeSubscriber);
    }
}
