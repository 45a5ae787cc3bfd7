package com.zalvilor.android.browser.bean;

/**
 * What the user typed and searched on the search page. Its rows live in the table named after this
 * class (columns _id, url, inputword, time); see DatabaseManager and SqlBuild.
 */
public class InputUrlEntity {
}
