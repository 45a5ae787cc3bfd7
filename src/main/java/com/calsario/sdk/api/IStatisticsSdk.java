/*
 * Contract for a statistics backend: foreground and background calls bracket sessions; recordEvent
 * stores named events with attributes.
 */
package com.calsario.sdk.api;

import android.content.Context;

import java.util.HashMap;

public interface IStatisticsSdk {

    public void onForeground(Context context);

    public void onBackground(Context context);

    public void recordEvent(String id, HashMap<String, String> param);
    
}
