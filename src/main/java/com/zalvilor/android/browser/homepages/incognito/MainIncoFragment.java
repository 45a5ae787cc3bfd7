/*
 * Shows the incognito start page content and sets up its floating bubble button. On creation it
 * inflates the layout, swaps the activity's ll_inco_page background and wires the button. It then
 * requests the floating_button_img and floating_button_switch configuration from the platform
 * service. The reply decides, through handleData, whether the BubbleView gets a lottie animation,
 * and startAnimation then plays one of three start animations chosen by the stored app start
 * count. Once the static Browser.initialized flag is set, later calls skip the animation.
 */
package com.zalvilor.android.browser.homepages.incognito;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.app.Browser;
import com.zalvilor.android.browser.homepages.FloatingButtonFortune;
import com.zalvilor.android.browser.homepages.FloatingButtonService;
import com.zalvilor.android.browser.http.Connections;
import com.zalvilor.android.browser.http.ProxyProtocolCallback;
import com.zalvilor.android.browser.http.ResponseHandler;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.util.SignUtil;
import com.zalvilor.android.browser.widget.BubbleView;
import com.tcl.mibc.library.utils.ContextUtils;
import com.briteria.common.base.ActivityStackHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MainIncoFragment extends Fragment{
    private Listener clickListenerInterface;
    private BubbleView mBubbleView;

    public interface Listener{
        public void btnClick();
    }

    public void setClickListener(Listener listener){
        clickListenerInterface=listener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inco_main, container, false);
        if (getActivity() != null) {
            // The view is looked up in the host activity's view tree, and the background is only
            // set when that view is found there.
            View incoPage = getActivity().findViewById(R.id.ll_inco_page);
            if (incoPage != null){
                incoPage.setBackgroundResource(R.drawable.ic_browser_background);
            }
        }
        // initView must run first, because the network callbacks started in initData use
        // mBubbleView.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View rootView) {
        mBubbleView = (BubbleView) rootView.findViewById(R.id.bubble_view);

        rootView.findViewById(R.id.floating_button_bubble).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only acts when the top activity is a BrowserActivity; otherwise it does
                // nothing.
                Activity activity = ActivityStackHelper.getTopActivity();
                if (activity != null && activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).getUiController().getTabController().
                            getIncognitoController().setMode(2);
                    HashMap<String, String> map = new HashMap<>();
                    // une is reported as 2, the same number passed to setMode above.
                    map.put("une", String.valueOf(2));
                    OALogger.reportEvent("private_sitepage_entrance", map);
                    ContentIncoFragment contentIncoFragment = new ContentIncoFragment();
                    // commitAllowingStateLoss lets the swap go through even after the activity
                    // state has been saved, but the change may then be lost if that state is
                    // restored.
                    activity.getFragmentManager().beginTransaction().replace(R
                            .id.main_inco_fragment, contentIncoFragment).commitAllowingStateLoss();
                }
            }
        });
    }

    private void initData() {
        // Without an activity there is no package or version info, so no request is made and no
        // animation is scheduled.
        if (getActivity() == null) {
            return;
        }
        String packageName = getActivity().getPackageName();
        String brand = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        String versionCode = String.valueOf(ContextUtils.getVersionCode(getActivity()));
        String versionName = ContextUtils.getVersionName(getActivity());
        String countryCode = "" + Locale.getDefault().getCountry();
        // Signs the joined config keys together with country, model and package.
        String sign = SignUtil.sign("floating_button_img|floating_button_switch",
                countryCode, model, packageName);
        // The same joined key string is signed above and sent here, so the two literals must
        // change together.
        Connections.
                createPlatformService(FloatingButtonService.class).getFloatingButtonIcon("floating_button_img" +
                        "|floating_button_switch", packageName, sign, brand, model, countryCode, versionCode,
                versionName).enqueue(new ProxyProtocolCallback(new ResponseHandler() {
            @Override
            protected void success(Object t) {
                handleFortune((FloatingButtonFortune) t);
            }

            protected void handleFortune(FloatingButtonFortune t) {
                List<FloatingButtonFortune.ConfigurationBean> configuration = t.getConfiguration();
                // When the configuration list is null, nothing more happens: startAnimation is not
                // called and Browser.initialized keeps its value.
                if (configuration != null) {
                    handleData(configuration);
                }
            }

            @Override
            protected void fail(int code, String error) {
                // On failure the bubble gets no animation data and lottie is off, but the
                // start-count animation still runs.
                mBubbleView.setAnimationJson(null);
                mBubbleView.setIsLottieValid(false);
                startAnimation(false);
            }
        }));
    }

    /**
     * Combines the two config entries, and the animation is on only when both are valid. Unknown
     * keys are skipped, and a repeated key overwrites the earlier result. Example: an img value of
     * [{"img_json":"X"}] with a switch value of "1" gives 1 + 1 = 2, which calls
     * startAnimation(true); a switch value of "0" gives 1, which calls startAnimation(false).
     */
    private void handleData(List<FloatingButtonFortune.ConfigurationBean> configuration) {
        int imgIsValid = 0;
        int switchIsValid = 0;

        for (int i = 0; i < configuration.size(); i++) {
            String key = configuration.get(i).getKey();
            switch (key) {
                case "floating_button_img":
                    try {
                        String value = configuration.get(i).getValue();
                        // The value must be a JSON array whose first object has img_json. An empty
                        // array or a missing key throws JSONException, which clears the animation.
                        JSONArray array = new JSONArray(value);
                        String imgJson = array.getJSONObject(0).getString("img_json");
                        mBubbleView.setAnimationJson(imgJson);
                        if (!TextUtils.isEmpty(imgJson)) {
                            imgIsValid = 1;
                        } else {
                            imgIsValid = 0;
                        }
                    } catch (JSONException e) {
                        mBubbleView.setAnimationJson(null);
                        imgIsValid = 0;
                        e.printStackTrace();
                    }
                    break;
                case "floating_button_switch":
                    try {
                        // A null or non-numeric value throws and is treated as off, the same as
                        // zero or a negative number.
                        int switchValue = Integer.valueOf(configuration.get(i).getValue());
                        if (switchValue > 0) {
                            switchIsValid = 1;
                            mBubbleView.setIsLottieValid(true);
                        } else {
                            switchIsValid = 0;
                            mBubbleView.setIsLottieValid(false);
                        }
                    } catch (Exception e) {
                        switchIsValid = 0;
                        mBubbleView.setIsLottieValid(false);
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Each flag is only ever 0 or 1, so a sum of 2 means both entries were valid.
        if ((imgIsValid + switchIsValid) == 2) {
            startAnimation(true);
        } else {
            startAnimation(false);
        }
    }
    /**
     * Returns at once if Browser.initialized is already true. Otherwise it resets the lottie flag
     * to the combined result, overriding the per-key value handleData set. After 200 ms it picks
     * an animation from the start count read now: count 1 inflates the bubbles, 5 starts the
     * bubble loop, and any other value (0 when unset) animates the button.
     */
    private void startAnimation(final boolean hasAnimation) {
        if (Browser.initialized) {
            return;
        }
        mBubbleView.setIsLottieValid(hasAnimation);
        Handler handler = new Handler();
        final int startCount = SharedPreferencesUtils.getInt("app_start_count", 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set only when the delayed task runs, so calls made within those 200
                // ms each pass the guard and post their own task.
                Browser.initialized = true;
                switch (startCount) {
                    case 1:
                        mBubbleView.inflateBubbles();
                        break;
                    case 5:
                        mBubbleView.startBubbleLoop();
                        break;
                    default:
                        mBubbleView.animateFloatingButton();
                        break;
                }
            }
        }, 200);
    }
}
