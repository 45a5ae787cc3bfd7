/*
 * Generates zero-padded month and day strings from a fixed day-count table. Every call builds new
 * lists, so one picker rotating its list leaves the lists other callers hold untouched.
 */
package com.zalvilor.android.browser.view.date;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The values of the birthday pickers: the months "01".."12" and, for each month, its days
 * "01".."31" (February has 29). The lists are mutable: the pickers rotate them in place.
 */
public class DatePickerUtils {

    /**
     * Index 0 is January; February is fixed at 29 days, so the 29th can be chosen in any year.
     */
    private static final int[] DAYS_IN_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static List<String> getMonths() {
        List<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(twoDigits(month));
        }
        return months;
    }

    public static LinkedHashMap<String, ArrayList<String>> getMonthAndDays() {
        LinkedHashMap<String, ArrayList<String>> monthDays = new LinkedHashMap<>();
        for (int month = 1; month <= 12; month++) {
            ArrayList<String> days = new ArrayList<>();
            for (int day = 1; day <= DAYS_IN_MONTH[month - 1]; day++) {
                days.add(twoDigits(day));
            }
            monthDays.put(twoDigits(month), days);
        }
        return monthDays;
    }

    private static String twoDigits(int value) {
        // Locale.US keeps the digits ASCII whatever the device language, e.g. 7 gives "07".
        return String.format(Locale.US, "%02d", value);
    }
}
