/*
 * Read-only holder: nothing in the class assigns its fields, so they are set only by whatever
 * deserializes the response.
 */
package com.zalvilor.android.browser.homepages;

import java.util.List;

/**
 * Floating button config: the key/value pairs the account host returns.
 */
public class FloatingButtonFortune {
    private List<ConfigurationBean> configuration;

    public List<ConfigurationBean> getConfiguration() {
        return configuration;
    }

    /**
     * One config entry; callers match key to pick out its value.
     */
    public static class ConfigurationBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
