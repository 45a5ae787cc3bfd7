package com.meltavia.android.browser.web.stat;

/**
 * define the fields to use
 *
 */
public class Fields {
    /**
     * Parameter keys put into the event Bundles. The short string values are what gets reported,
     * not the Java names, so edit the values with care.
     */
    public interface fields{
        /**
         * Install type
         */
        String installType="at";
        /**
         * Install count
         */
        String installCount="ztp";
        /**
         * Display screen density level
         */
        String displayDensity="dp";

        /**
         * RAM size
         */
        String ramSize = "ra";

        /**
         * SD card available
         */
        String sdCardAvailable = "sd";

        /**
         * System information
         */
        String systemInfo = "si";

        /**
         * OS version
         */
        String osVersion = "so";

        /**
         * CPU information
         */
        String cpuInfo = "c";

        /**
         * CPU cores
         */
        String cpuCores = "cp";

        /**
         * ROOT status
         */
        String rootStatus = "rt";

        /**
         * SDK build number
         */
        String sdkBuild = "sb";
        
        //Start
        /**
         * Start mode
         */
        String startMode = "om";
        
        /**
         * Session ID
         */
        String sessionId = "sid";
        
        /**
         * App launch time
         */
        String startTime = "stt";
        
        /**
         * Count
         */
        String count = "n";
        
        /**
         * Launch event type
         */
        String launchEventType = "le";
        
        /**
         * pkg
         */
        String packageName = "pn";

        //Click
        /**
         * Tab type
         */
        String tabType = "tp";

        /**
         * Click action
         */
        String clickAction = "a";

        /**
         * Bookmark count
         */
        String bookmarkCount = "bmk";

        /* quick search */
        String quickSearch = "qs";
    }

    public interface events{

    }

    /**
     * Values shared by the stat helpers. OALogger swaps statP1 and statQ2 between installState and
     * sessionState and sends them as decimal strings.
     */
    public interface values{
        //install type
        int statP1=1;
        int statQ2=2;

        //start type
        int statA21=21;
        int statB22=22;
        int statC23=23;
        int statD24=24;
        int statE31=31;

        //Click
        int statF41=41;
        int statG42=42;
        int statH43=43;
        int statI44=44;
        int statJ45=45;
        int statK46=46;
        int statL47=47;
        
        //search type
        int statM51=51;
        
        //timing
        int statN61=61;
        int statO62=62;
        /**
         * From here on, most entries are event names or parameter values sent as text. The string
         * itself is what is reported, so spelling changes such as to "home_clik" split the data.
         */
        String search="search";
        String voiceSearch="voice_search";
        String homeClick="home_clik";//home
        String homeTime="home_time";//home
        String homeQuickLinkClick="home_quick_link_click";//home
        String weatherClick="weather_click";//back
        String constellationClick="constellation_click";//back
        String rateClick="rate_click";
        String searchClick="search_click";
        /**
         * State values are strings ("0", "1", "2") because Bundle parameters are put with
         * putString.
         */
        String stateOne="1";
        String forheadClick="forhead_click";
        String refreshTimes="refresh_times";//back
        String homeTimes ="home_times";//back
        String homePv ="home_pv";//back
        String settingPv ="setting_pv";//modify
        String saveRecordTimes ="save_record_times";//modify
        String intelligentSaveTimes ="intelligent_save_times";//recover
        String quickQuitSetTimes ="quick_quit_set_times";//modify
        String defaultBrowserSet ="default_browser_set";//modify
        String cleanCloseSet ="clean_close_set";//modify
        String shortcutCreatSet ="shortcut_creat_set";//modify
        String bookmarkPv ="bookmark_pv";//bookmark
        String bookmarkTimes ="bookmark_times";//bookmark
        String unlockClick ="unlock_click";//Lock
        String lockClick ="lock_click";//Lock
        String forgetCodeClick ="forget_code_click";//Lock
        String wrongCodeInputTimes ="wrong_code_input_times";//Lock
        String privacyQuestionInput ="privacy_question_input";//Lock
        String createPinTimes ="create_pin_times";//Lock
        String createPatternTimes ="create_pattern_times";//Lock
        String addOkTimes ="add_ok_times";//online search2
        String addBookmarkPagePv ="add_bookmarkpage_pv";//bookmark
        String modifyPrivacyClick ="modify_privacy_click";//Lock
        String modifyPasswordClick ="modify_password_click";//Lock
        String accelerateOpen ="accelerate_open";//Lock
        String accelerateClose ="accelerate_close";//Lock

        String searchPageNums = "search_page_nums"; //search2 返回的页面数
        String searchPageNumsNetwork = "search_page_nums_network";
        String searchPageNumsNoNetwork = "search_page_nums_no_network";
        String addBookmarkClick ="add_bookmark_click";//online search2
        String bookHistClick ="book_hist_click";//online search2
        String noImageClickOpen ="no_image_click_open";//online search2
        String noImageClickClose ="no_image_click_close";//online search2
        String shareClick ="share_click";//online search2
        String savedPageClick ="saved_page_click";//online search2
        String downloadTimes ="download_times";//online search2
        String pcClick ="pc_click";//online search2
        String feedbackTimes ="feedback_times";//online search2
        String incognitoTimes ="incognito_times";//online search2
        String gamesPagePv ="games_page_pv";//games
        String gamesPlayTimes ="games_play_times";//games
        String tabClick ="tab_click";//menu
        String incoSearchboxClick ="inco_searchbox_click";//Recover
        String incoSearchTimes ="inco_search_times";//Recover
        String searchCancelTimes ="search_cancel_times";//Recover
        String tabClickTimes ="tab_click_times";//Recover
        String tabAddTimes ="tab_add_times";//Recover
        String moreClickTimes ="more_click_times";//Recover
        String collectTimes ="collect_times";//Recover
        String googlePlusClick ="google+_click";//Recover
        String twitterClick ="twitter_click";//Recover
        String facebookClick ="facebook_click";//Recover
        String stateZero ="0";

        String createIconSuccess = "create_icon_success";
        String createIconFail = "create_icon_fail";

        String quickQuitTimes = "quick_quit_times";
        String quickQuitTimesOk = "quick_quit_times_ok";

        String stateTwo = "2";
        
        //search type
        int optionD1 = 1;
        int optionE2 = 2;
        int optionF3 = 3;
        
        //Tab Type
        int optionG1 = 1;
        int optionH3 = 3;
        
        //Start mode
        int optionI2 = 2;
        int optionJ4 = 4;
        
        //System mode
        int optionK2 = 2;
        int optionL1 = 1;
        
        //Install type
        int optionM1 = 1;
        int optionN2 = 2;
        
        //os mode
        int optionO1 = 1;
        int optionP2 = 2;
        
        //clean mode
        int optionQ1 = 1;
        int optionR3 = 3;
        
        //cpu 
        int optionS2 = 2;
        int optionT4 = 4;
        
        //frame
        int optionU1 = 1;
        int optionV2 = 2;
        int optionW3 = 3;
        
        //icon
        int optionX1 = 1;
        int optionY2 = 2;
        int optionZ3 = 3;
    }
}
