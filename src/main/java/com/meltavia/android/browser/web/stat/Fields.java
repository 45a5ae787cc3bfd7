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
     * Values shared by the stat helpers. OALogger swaps statInstallType1 and statInstallType2
     * between installState and sessionState and sends them as decimal strings.
     */
    public interface values{
        //install type
        int statInstallType1=1;
        int statInstallType2=2;

        //start type
        int statStartType21=21;
        int statStartType22=22;
        int statStartType23=23;
        int statStartType24=24;
        int statStartType31=31;

        //Click
        int statClick41=41;
        int statClick42=42;
        int statClick43=43;
        int statClick44=44;
        int statClick45=45;
        int statClick46=46;
        int statClick47=47;
        
        //search type
        int statSearchType51=51;
        
        //timing
        int statTiming61=61;
        int statTiming62=62;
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
        int optionSearchType1 = 1;
        int optionSearchType2 = 2;
        int optionSearchType3 = 3;
        
        //Tab Type
        int optionTabType1 = 1;
        int optionTabType3 = 3;
        
        //Start mode
        int optionStartMode2 = 2;
        int optionStartMode4 = 4;
        
        //System mode
        int optionSystemMode2 = 2;
        int optionSystemMode1 = 1;
        
        //Install type
        int optionInstallType1 = 1;
        int optionInstallType2 = 2;
        
        //os mode
        int optionOsMode1 = 1;
        int optionOsMode2 = 2;
        
        //clean mode
        int optionCleanMode1 = 1;
        int optionCleanMode3 = 3;
        
        //cpu 
        int optionCpu2 = 2;
        int optionCpu4 = 4;
        
        //frame
        int optionFrame1 = 1;
        int optionFrame2 = 2;
        int optionFrame3 = 3;
        
        //icon
        int optionIcon1 = 1;
        int optionIcon2 = 2;
        int optionIcon3 = 3;
    }
}
