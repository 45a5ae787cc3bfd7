/*
 * Serves cached remote config values and refreshes them in the background. getConfig returns the
 * SharedPreferences value at once and then calls refreshConfig. At most once a day, only with a
 * network and only when no fetch is running, refreshConfig starts a thread. That thread builds
 * signed form parameters, POSTs them, keeps only entries for the requested keys and writes each
 * one back to SharedPreferences. A refreshed value is therefore seen only by a later getConfig
 * call.
 */
package com.calsario.sdk.service;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calsario.sdk.StatisticsSdk;
import com.calsario.sdk.tools.LogUtils;
import com.calsario.sdk.tools.SPUtils;
import com.calsario.sdk.tools.SignUtil;
import com.calsario.sdk.tools.SystemAttrTool;
import com.briteria.framework.network.HostNameResolver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudService {
    public static final String KEY_UPLOAD_SIZE_THRESHOLD = "statistics_upload_size_threshold";

    public static final String TEST_CONFIG_URL = "http://platform-test.statistics.example/api/v1/config/keys";
    public static final String CONFIG_URL = "http://platform.statistics.example/api/v1/config/keys";

    /**
     * 40 × 1024 = 40,960 bytes.
     */
    public static final long UPLOAD_SIZE_LIMIT = 1024*40; // 上报的最小包大小限制

    private static final long ONE_DAY_MILLIS = 1000 * 24 * 60 * 60; // 一天

    private static final ArrayList<String> CONFIG_KEYS = new ArrayList<String>() {{
        this.add(KEY_UPLOAD_SIZE_THRESHOLD);
    }};

    private static Thread fetchThread = null;
    /**
     * Set by compareAndSet in refreshConfig and cleared by the fetch thread after saving, so
     * callers arriving at the same moment start at most one thread.
     */
    public static AtomicBoolean isFetching = new AtomicBoolean(false);

    /**
     * 云服务取数据
     */
    public static String getConfig(Context context, String key, String def) {
        // Read before the refresh starts, so this call never sees values fetched by its own
        // refresh.
        String result = SPUtils.getValue(context, key, def);

        refreshConfig(context, CONFIG_KEYS);

        return result;
    }

    private static void refreshConfig(final Context context, final List<String> keys) {
        // 一天更新一次云服务配置

        if (System.currentTimeMillis() - SPUtils.getValue(context, SPUtils.lastAdConfigTimeKey, 0L) <= ONE_DAY_MILLIS) {
            // Any elapsed time of at most 86,400,000 ms since the stored stamp skips the refresh;
            // the default 0 makes the first call's elapsed time huge, so that call proceeds.
            return;
        }

        if (!isNetworkAvailable(context)) {
            return;
        }

        if (!isFetching.compareAndSet(false, true)) {
            return;
        }

        // Stamped before the fetch, so a fetch that fails or returns nothing still blocks the next
        // try for a day.
        SPUtils.putValue(context, SPUtils.lastAdConfigTimeKey, System.currentTimeMillis());

        fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Save entries.
                ArrayList<Entry> resultList = fetchConfig(context, keys);
                saveEntries(context, resultList);
                // Cleared only after saving, so the next refresh can't overlap this one's writes.
                isFetching.set(false);
            }
        });
        fetchThread.start();
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts any active network without checking whether it is connected.
        return manager != null && manager.getActiveNetworkInfo() != null;
    }



    private static void saveEntries(Context context, List<Entry> entries) {
        for (Entry entry : entries) {
            SPUtils.putValue(context, entry.key, entry.value);
        }
    }



    /**
     * 获取k-v对列表
     *
     * @param keys 要取的key
     */
    public static ArrayList<Entry> fetchConfig(Context context, List<String> keys) {
        ArrayList<Entry> resultList;
        // Keys become one pipe-joined string, e.g. [a, b] → "a|b"; it is both a request parameter
        // and the first sign input.
        String keysStr = joinKeys(keys);
        if (keysStr == null) {
            return null;
        }
        HashMap<String, String> requestParams = new HashMap<>();
        fillSignedParams(context, keysStr, requestParams);
        resultList = requestConfig(requestParams);
        // Drops entries the server sent for keys that were not requested, so only requested keys
        // reach SharedPreferences.
        Iterator<Entry> iterator = resultList.iterator();
        while (iterator.hasNext()) {
            if (!keys.contains(iterator.next().key)) {
                iterator.remove();
            }
        }
        return resultList;
    }



    private static ArrayList<Entry> requestConfig(HashMap<String, String> signedParams) {
        HttpURLConnection httpURLConnection = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        ArrayList<Entry> list = new ArrayList<>();
        try {
            URL url;
            if (StatisticsSdk.isDebug) {
                url = new URL(HostNameResolver.resolve(TEST_CONFIG_URL));
            } else {
                url = new URL(HostNameResolver.resolve(CONFIG_URL));
            }
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpURLConnection.setRequestMethod("POST");
            OutputStream out = httpURLConnection.getOutputStream();
            String paramsAll = buildQueryString(signedParams);
            out.write(paramsAll.getBytes());
            // Any 2xx code passes (e.g. 204 / 100 = 2); every other code leaves the list empty.
            if (httpURLConnection.getResponseCode() / 100 == 2) {
                in = httpURLConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                JSONObject jsonObject = new JSONObject(baos.toString("UTF-8"));

                String jsonString = "";
                if (jsonObject != null) {
                    jsonString = jsonObject.toString();
                }
                LogUtils.debug(jsonString);
                baos.close();
                // Entries are read only when "code" is the string "0"; each element of
                // data.configuration must have a string "key" and a string "value".
                if (jsonObject.getString("code").equals("0")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray configuration = data.getJSONArray("configuration");
                    int count = configuration.length();
                    for (int i = 0; i < count; ++i) {
                        JSONObject cConfig = configuration.getJSONObject(i);
                        String key = cConfig.getString("key");
                        String value = cConfig.getString("value");
                        list.add(new Entry(key, value));
                    }
                }

            }

        } catch (Exception e) {
            // Any failure ends here, including a bad element part-way through the array, and the
            // entries added before it are still returned.
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {

            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {

            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Never null: the list is empty when the request fails or the code isn't "0".
        return list;

    }

    private static String joinKeys(List<String> keys) {
        // Null or empty input returns null, which fetchConfig passes on as its own result.
        if (keys == null || keys.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<keys.size()-1; ++i) {
            sb.append(keys.get(i)).append("|");
        }
        sb.append(keys.get(keys.size()-1));
        return sb.toString();
    }

    public static String buildQueryString(HashMap<String, String> map) {
        String paramsAll = "";
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Each pair gets a leading "&" and substring(1) removes the first one, e.g. {keys=a,
            // pkg=p} → "keys=a&pkg=p"; pair order follows HashMap iteration, not insertion.
            paramsAll += ("&" + entry.getKey() + "=" + entry.getValue());
        }
        LogUtils.debug(paramsAll.substring(1));
        return paramsAll.substring(1);
    }

    public static void fillSignedParams(Context context, String keys, HashMap<String, String> requestParams) {
        String model = SystemAttrTool.getDeviceModel();
        String simIso2 = SystemAttrTool.getSimCountryIso(context);
        String pkg = context.getPackageName();

        // 生成sign
        List<String> signParams = new ArrayList<>();
        // SignUtil receives keys, country, model and package in this order, which is not the order
        // they are put into requestParams below.
        signParams.add(keys);
        signParams.add(simIso2);
        signParams.add(model);
        signParams.add(pkg);
        String sign = SignUtil.getSign(signParams);

        requestParams.put("keys", keys);
        requestParams.put("model", model);
        requestParams.put("country", simIso2);
        requestParams.put("pkg", pkg);
        requestParams.put("sign", sign);
    }


    /**
     * One config pair; its fields are package-private and are read by saveEntries and by the key
     * filter in fetchConfig.
     */
    public static class Entry {
        String key;
        String value;

        public Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

}
