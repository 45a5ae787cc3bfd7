/*
 * Base Activity giving subclasses empty click and item-click handlers, a back(View) method that
 * forwards to onBackPressed, and a generic findView that casts the found view to the caller's
 * target type. The lifecycle overrides only call super, and this class never reads TAG, REASON_KEY
 * or HOME_KEY_VALUE.
 */
package com.zalvilor.android.browser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public class BaseActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private static final String TAG = "BaseActivity";
    private final String REASON_KEY = "reason";
    private final String HOME_KEY_VALUE = "homekey";
    
    public BaseActivity()
    {
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onClick(View v)
    {
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        
    }
    
    /**
     * The signature fits an android:onClick layout attribute, and the view argument is ignored.
     */
    public void back(View view)
    {
        onBackPressed();
    }
    
    protected  <T> T findView(int resId)
    {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // caller assigns the result, and an id that isn't found yields null.
        return (T) findViewById( resId);
    }
    
}
