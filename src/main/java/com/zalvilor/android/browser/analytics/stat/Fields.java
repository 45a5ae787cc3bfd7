/*
 * Groups the string and integer constants used for analytics reporting into nested interfaces.
 * fields holds the keys that OALogger puts into event bundles, such as AT, SID and RT. values
 * holds event names and parameter values as strings, followed by numeric codes arranged in groups.
 * Every member of an interface is implicitly public, static and final, so each one is a
 * compile-time constant.
 */
package com.zalvilor.android.browser.analytics.stat;

public class Fields {
    /**
     * Keys are sent exactly as written, so renaming a constant is harmless, but changing its
     * string changes the key that appears in reports.
     */
    public static interface fields {
        String BMK = "bmk";
        String TS = "ts";
        String AT = "at";
        String DP = "dp";
        String RA = "ra";
        String QS = "qs";
        String ZTP = "ztp";
        /**
         * The value is the single letter a rather than the constant's name; OALogger.reportClick
         * stores the click action number under it.
         */
        String ACTION = "a";
        String SD = "sd";
        String SI = "si";
        String SO = "so";
        /**
         * OALogger.reportActivity stores the result of SystemUtils.getCountry() under this key.
         */
        String COUNTRY = "c";
        String RT = "rt";
        String SB = "sb";
        String OM = "om";
        /**
         * OALogger fills this key with the sessionId loaded in init, which may be null.
         */
        String SID = "sid";//session_id
        String STT = "stt";
        String LE = "le";
        String TY = "ty";
        String TYL = "tyl";
        String UNE = "une";
        String MS = "ms";
        String SS = "ss";
        String CF = "cf";
        String DCL = "dcl";
    }

    public static interface events {

    }

    /**
     * The strings here are passed as event names or as parameter values; the int codes at the end
     * cannot go into putString without first being converted.
     */
    public static interface values {
        String HOME_CLIK = "home_clik"; //首页的各项点击
        String SEARCH_PAGE_NUMS = "search_page_nums"; // 搜索的总次数
        String SEARCH_PAGE_NUMS_NETWORK = "search_page_nums_network"; //在有网的状态下搜索词的次数
        String SEARCH_PAGE_NUMS_NO_NETWORK = "search_page_nums_no_network";// 在没网的状态下搜索词的次数
        /**
         * VALUE_0, VALUE_1 and VALUE_2 are digit strings, so they can be passed to
         * Bundle.putString directly, unlike the int codes below.
         */
        String VALUE_0 = "0";
        String ADD_BOOKMARK_CLICK = "add_bookmark_click"; //添加书签次数的点击
        String OPEN_NOTIFICATION_TIMES = "open_notification_times"; //开启通知栏的次数
        String MORE_CLICK_TIMES = "more_click_times";
        String COLLECT_TIMES = "collect_times";
        String VALUE_1 = "1";
        String SHUTOFF_SEARCHBAR_TIMES = "shutoff_searchbar_times"; //地址栏收起的次数
        String OPEN_SEARCHBAR_TIMES = "open_searchbar_times"; //地址栏打开的次数
        String SHUTOFF_NOTIFICATION_TIMES = "shutoff_notification_times"; // 关闭通知栏的次数
        String DELETE_BOOKMARK_RECENTLY_CONFIRM = "delete_bookmark_recently_confirm"; //最近访问里有多少条被删除
        String DELETE_BOOKMARK_OTHER_CONFIRM = "delete_bookmark_other_confirm";
        String DELETE_BOOKMARK_FOLDER_CONFIRM = "delete_bookmark_folder_confirm"; //自建文件夹里有多少条被删除
        String DOWNLOADS_TIMES_TOTAL = "downloads_times_total"; //下载文件总次数
        String SEARCH_TOOLBAR_CLICK = "search_toolbar_click";
        String SEARCH_TOOLBAR_TIMES = "search_toolbar_times";
        String SEARCH_TOOLBAR_SITEPAGE = "search_toolbar_sitepage";
        String CLEANHISTORY_NOTIBAR_SHOWS = "cleanhistory_notibar_shows";
        String CLEANHISTORY_PAGE_VIEW = "cleanhistory_page_view"; //  清理界面的显示次数
        String CLEANHISTORY_PAGE_CLEAN = "cleanhistory_page_clean"; //  点击清理的次数
        String CLEANHISTORY_PAGE_RELUST = "cleanhistory_page_relust"; //  进入结果界面的次数
        String FORGET_CODE_CLICK = "forget_code_click"; //  密码遗忘
        String WRONG_CODE_INPUT_TIMES = "wrong_code_input_times"; //  密码错误次数
        String PRIVACY_QUESTION_INPUT = "privacy_question_input"; //  密保问题输入
        String CREATE_PIN_TIMES = "create_pin_times"; //  Pin设置次数
        String CREATE_PATTERN_TIMES = "create_pattern_times"; //  图案设置次数
        String ADD_OK_TIMES = "add_ok_times"; //  确定添加的次数
        String ADD_BOOKMARKPAGE_PV = "add_bookmarkpage_pv"; //  添加书签页面展示次数
        String MODIFY_PRIVACY_CLICK = "modify_privacy_click"; //  密保问题修改
        String MODIFY_PASSWORD_CLICK = "modify_password_click"; //  修改密码
        String ACCELERATE_OPEN = "accelerate_open"; //  加载状态时的加速加载是否打开状况
        String CREATE_ICON_SUCCESS = "create_icon_success"; //  添加桌面快捷图标成功
        String CREATE_ICON_FAIL = "create_icon_fail"; //  添加桌面快捷图标失败
        String QUICK_QUIT_TIMES = "quick_quit_times"; //  开启快速退出的次数
        String PRIVATE_SITEPAGE_ENTRANCE = "private_sitepage_entrance"; //  开启隐私的总次数
        /**
         * Unlike its neighbours, this value contains an uppercase W; names are matched exactly as
         * written, so changing the case would produce a different event name.
         */
        String SEARCH_WORD_TIMES = "search_Word_times";
        String SEARCH_HOTWORD_TIMES = "search_hotword_times"; // 点击热词的搜索次数
        String INCOGNITO_TIMES = "incognito_times"; // 秘密浏览页的弹出次数
        /**
         * The value begins with inco_ rather than the incognito_ of the constant's name, so any
         * search by value must use inco_.
         */
        String INCOGNITO_SEARCHBOX_CLICK = "inco_searchbox_click"; // 秘密浏览页搜索框点击次数
        String INCO_SEARCH_TIMES = "inco_search_times"; // 秘密浏览页搜索次数
        String SEARCH_CANCEL_TIMES = "search_cancel_times"; // 搜索页取消点击次数
        String TAB_CLICK_TIMES = "tab_click_times"; // tab切换次数
        String TAB_ADD_TIMES = "tab_add_times"; // tab新建次数
        String GOOGLE_CLICK = "google+_click"; // google+点击次数
        String TWITTER_CLICK = "twitter_click"; // twitter点击次数
        String FACEBOOK_CLICK = "facebook_click"; // facebook点击次数
        String FORHEAD_CLICK = "forhead_click";
        String REFRESH_TIMES = "refresh_times"; // 刷新按钮点击次数
        String HOME_TIMES = "home_times";
        String HOME_PV = "home_pv";
        String SETTING_PV = "setting_pv"; // 设置页显示次数
        String SAVE_RECORD_TIMES = "save_record_times"; // 开启保存浏览记录的次数
        String INTELLIGENT_SAVE_TIMES = "intelligent_save_times"; // 开启智能保存的次数
        String QUICK_QUIT_SET_TIMES = "quick_quit_set_times"; // 开启快速退出的次数
        String DEFAULT_BROWSER_SET = "default_browser_set"; // 开启默认浏览器的次数
        String CLEAN_CLOSE_SET = "clean_close_set"; // 开启关闭时清理浏览器数据的次数
        String SHORTCUT_CREAT_SET = "shortcut_creat_set"; // 为快捷方式创建图标的次数
        String BOOKMARK_PV = "bookmark_pv"; // 书签页显示次数
        String BOOKMARK_TIMES = "bookmark_times";
        String UNLOCK_CLICK = "unlock_click";
        String LOCK_CLICK = "lock_click";
        String VALUE_2 = "2";
        String PAGE_TIMES = "page_times";
        String PRIVATE_SITEPAGE_VIEWTIME = "private_sitepage_viewtime";
        String PRIVATE_SITEPAGE_THEME = "private_sitepage_theme";
        String PRIVATE_SITEPAGE_DISCOVERY_TIMES = "private_sitepage_discovery_times";
        String PRIVATE_SITEPAGE_DISCOVERY_CONTENT = "private_sitepage_discovery_content";
        String PRIVATE_SITEPAGE_DISCOVERY_EXPLORE = "private_sitepage_discovery_explore";
        String PRIVATE_SITEPAGE_DISCOVERY_STRICTMODE_OPEN = "private_sitepage_discovery_strictmode_open";
        String PRIVATE_START_ORIGN = "private_start_orign";

        String COPY_LINK_BOX = "copy_link_box";//复制链接弹窗展示
        String COPY_LINK_BOX_CLICK = "copy_link_box_click";//复制链接弹窗点击


        /**
         * The same numbers appear in several groups (1 and 2 occur repeatedly), so a code only has
         * meaning together with its group. Declaration order is not numeric order, as
         * GROUP1_VALUE3 comes before GROUP1_VALUE2, and only the values count.
         */
        int GROUP1_VALUE1 = 1;
        int GROUP1_VALUE3 = 3;
        int GROUP1_VALUE2 = 2;
        int GROUP1_VALUE4 = 4;
        int GROUP2_VALUE2 = 2;
        int GROUP2_VALUE1 = 1;
        int GROUP3_VALUE1 = 1;
        int GROUP3_VALUE2 = 2;
        int GROUP4_VALUE1 = 1;
        int GROUP4_VALUE2 = 2;
        int GROUP4_VALUE3 = 3;
        int GROUP5_VALUE44 = 44;
        int GROUP5_VALUE51 = 51;
        int GROUP6_VALUE1 = 1;
        int GROUP6_VALUE2 = 2;
        int GROUP6_VALUE3 = 3;
        int GROUP7_VALUE1 = 1;
        int GROUP7_VALUE2 = 2;

    }
}
