package com.zalvilor.android.browser.video;

/**
 * Bridge object the web page screen exposes to page scripts as window.__hawk__. The app names
 * none of its methods, so it offers none.
 */
public class JsInterfaceInject {
}
