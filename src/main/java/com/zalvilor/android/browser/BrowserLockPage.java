/*
 * Runs a lock screen that sets up a new pattern or PIN lock, unlocks with the stored one, or lets
 * an unlocked user change the credential or the birthday security answer. Finished patterns from
 * PatternView and finished PINs from PassView are routed by three mode flags and the shared
 * lockType. During setup each credential must be entered twice, and the first entry is held in
 * firstPattern or firstPin until the second one matches. After a match, the month and day pickers
 * collect a birthday, and the Done click stores the credential, its type and the birthday through
 * LockUtils. initViews must run before any handler because it binds every view field and resets
 * the mode flags.
 */
package com.zalvilor.android.browser;

import android.support.v4.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.app.GlobalContext;
import com.zalvilor.android.browser.util.LockUtils;
import com.zalvilor.android.browser.util.ToastUtil;
import com.zalvilor.android.browser.view.PassView;
import com.zalvilor.android.browser.view.date.DatePickerUtils;
import com.zalvilor.android.browser.view.date.DatePickerView;
import com.zalvilor.android.browser.view.patternlocker.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import com.briteria.framework.log.NLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class BrowserLockPage extends Fragment implements View.OnClickListener,
        PassView.OnPasswordInputFinish, DatePickerView.onSelectListener, PatternView.OnPatternListener {
    public static final String TAG = "BrowserLockPage";

    /**
     * How long a drawn pattern stays on screen before schedulePatternReset clears it.
     */
    private static final int PATTERN_RESET_DELAY_MS = 1000;

    private DatePickerView monthPicker;
    private DatePickerView dayPicker;
    /**
     * Maps each month label to its day labels; onSelect and resetDays look lists up by month text
     * and sort them in place.
     */
    private LinkedHashMap<String, ArrayList<String>> monthDays;
    private List<String> months;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout changeQuestionLayout;
    private LinearLayout dateLayout;
    private LinearLayout changeLayout;

    private PatternView patternView;
    private TextView doneText;
    private TextView pinSwitchText;
    private PassView passView;
    private TextView statusText;
    private TextView statusDescText;
    private View rootView;
    // 0 = pattern, 1 = PIN
    private int lockType = 0;
    /**
     * Set when a locked user takes the forgotten-password path and must answer the birthday
     * question; cleared once a new credential has been confirmed twice.
     */
    private boolean verifyingBirthday = false;
    /**
     * Set by the change-password click; cleared by handlePatternInput or handlePinInput after a
     * matching second entry, which is the signal callers use to save.
     */
    private boolean changingPassword = false;
    private boolean changingQuestion = false;
    /**
     * The first of the two setup entries; both null and "" mean no entry yet, because
     * TextUtils.isEmpty treats them alike.
     */
    private String firstPattern;
    private String firstPin;
    /**
     * Lets initViews choose between the change panel and lock entry; set by a correct check, by
     * saving, and at the start of change-password input.
     */
    private boolean unlocked;

    public boolean isUnlocked() {
        return this.unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browser_layout_lock, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Does nothing before onCreateView has set rootView; afterwards it rebuilds all state on the
     * existing view.
     */
    public void refresh() {
        if (rootView != null) {
            initViews(rootView);
        }
    }

    private void initViews(View view) {

        // Flags are reset here so an interrupted change or verify flow never carries over into a
        // refreshed view.
        lockType = LockUtils.getLockType();
        changingQuestion = false;
        verifyingBirthday = false;
        changingPassword = false;
        months = DatePickerUtils.getMonths();
        monthDays = DatePickerUtils.getMonthAndDays();
        NLog.log(TAG, "monthAndDays is : %s", monthDays.toString());
        monthPicker = view.findViewById(R.id.dpv_month);
        dayPicker = view.findViewById(R.id.dpv_day);
        changeLayout = view.findViewById(R.id.ll_change);
        dateLayout = view.findViewById(R.id.ll_date);
        changePasswordLayout = view.findViewById(R.id.rl_change_password);
        changeQuestionLayout = view.findViewById(R.id.rl_change_question);
        patternView = view.findViewById(R.id.pattern_lock_view);
        statusText = view.findViewById(R.id.tv_status);
        statusDescText = view.findViewById(R.id.tv_status_desc);
        doneText = view.findViewById(R.id.tv_done);
        pinSwitchText = view.findViewById(R.id.tv_pin);
        passView = view.findViewById(R.id.keyboard_view);

        Context context = GlobalContext.getInstance().getContext();
        monthPicker.setmMaxTextSize(context.getResources().getDimension(R.dimen.sp20));
        monthPicker.setmMinTextSize(context.getResources().getDimension(R.dimen.sp16));
        dayPicker.setmMaxTextSize(context.getResources().getDimension(R.dimen.sp20));
        dayPicker.setmMinTextSize(context.getResources().getDimension(R.dimen.sp16));
        // The month picker reports itself as the view and the day picker reports null, so onSelect
        // reloads the day list only when the month changes.
        monthPicker.bindSelectListener(monthPicker, this);
        dayPicker.bindSelectListener(null, this);
        changePasswordLayout.setOnClickListener(this);
        changeQuestionLayout.setOnClickListener(this);
        patternView.setOnPatternListener(this);
        doneText.setOnClickListener(this);
        pinSwitchText.setOnClickListener(this);
        passView.setOnPasswordInputFinish(this);
        monthPicker.setData(months);
        monthPicker.setSelected(0);
        // Unlike resetDays, this first fill uses the order DatePickerUtils returned, without
        // sorting.
        dayPicker.setData(monthDays.get(months.get(0)));
        dayPicker.setSelected(0);
        // Three states: enabled and unlocked shows the change panel; enabled but locked shows
        // entry with a forgot-password link; no lock yet starts creation.
        if(LockUtils.isLockEnabled()) {
            if(unlocked) {
                statusText.setVisibility(View.VISIBLE);
                statusDescText.setVisibility(View.VISIBLE);
                patternView.setVisibility(View.GONE);
                changeLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.GONE);
                passView.setVisibility(View.GONE);
                pinSwitchText.setVisibility(View.GONE);
            } else {
                lockType = LockUtils.getLockType();
                resetLockView();
                updateSwitchText();
                // Overrides the text updateSwitchText just set, because in the locked state this
                // link starts birthday verification instead of switching the lock type.
                pinSwitchText.setText(getString(R.string.forget_password));
            }
        } else {
            statusText.setText(getString(R.string.lock_create_pattern));
            statusDescText.setText(getString(R.string.lock_create_desc));
            resetLockView();
        }
        // Has an effect only when no lock is enabled, so the texts set for the locked states above
        // stay as they are.
        updateStatusText();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSelect(View view, String text) {
        NLog.log(TAG, "select text is : %s", text);
        if (view != null) {
            List<String> list = monthDays.get(text);
            // Sorts the list held inside monthDays, so later lookups for this month also see it
            // sorted.
            Collections.sort(list);
            dayPicker.setData(list);
            dayPicker.setSelected(0);
        }
    }

    /**
     * Sorts months in place by string order, selects the first, and loads its days sorted; for
     * example, labels "b","a" become "a","b" and "a" is selected.
     */
    private void resetDays() {
        Collections.sort(months);
        monthPicker.setSelected(0);
        List<String> list = monthDays.get(months.get(0));
        Collections.sort(list);
        dayPicker.setData(list);
        dayPicker.setSelected(0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both first entries are cleared so the next pattern or PIN starts a fresh two-step
        // confirmation.
        if (id == R.id.rl_change_password) {
            updateSwitchText();
            changingPassword = true;
            firstPattern = "";
            firstPin = "";
            resetLockView();
            OALogger.sendEvent("modify_password_click");
        } else if (id == R.id.rl_change_question) {
            dateLayout.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            statusText.setText(getString(R.string.lock_birthday));
            statusDescText.setText(getString(R.string.change_question));
            changingQuestion = true;
            OALogger.sendEvent("modify_privacy_click");
            resetDays();
        } else if (id == R.id.tv_done) {
            // The answer is the month text followed directly by the day text, with no separator;
            // month "A" and day "7" give "A7". Saving and comparing both use this same
            // concatenation.
            String birthday = monthPicker.getmSelectText() + dayPicker.getmSelectText();
            if (LockUtils.isLockEnabled()) {
                // While verifying, a matching answer restarts credential creation and a wrong one
                // hides the switch link. While changingQuestion, Done stores the birthday.
                // Otherwise Done finishes setup after a confirmed credential.
                if (verifyingBirthday) {
                    String storedBirthday = LockUtils.getLockBirthday();
                    if(storedBirthday.equals(birthday)) {
                        firstPattern = "";
                        firstPin = "";
                        resetLockView();
                        statusText.setText(getString(R.string.lock_create_pattern));
                        statusDescText.setText(getString(R.string.lock_create_desc));
                        pinSwitchText.setVisibility(View.VISIBLE);
                    } else {
                        NLog.log(TAG, "birthday is not right");
                        ToastUtil.showToast(getActivity(), R.string.birthday_error);
                        pinSwitchText.setVisibility(View.GONE);
                    }
                    updateSwitchText();
                    OALogger.sendEvent("privacy_question_input");
                } else if (changingQuestion) {
                    LockUtils.setLockBirthday(birthday);
                    ((ComboViewActivity) getActivity()).switchTab(0);
                } else {
                    saveCredentials(birthday);
                }
            } else {
                saveCredentials(birthday);
            }
        } else if (id == R.id.tv_pin) {
            if(LockUtils.isLockEnabled()) {
                if(!verifyingBirthday) {
                    if(changingPassword) {
                        firstPattern = "";
                        firstPin = "";
                        toggleLockType();
                        resetLockView();
                        updateSwitchText();
                    } else {
                        changeLayout.setVisibility(View.GONE);
                        patternView.setVisibility(View.GONE);
                        passView.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.VISIBLE);
                        pinSwitchText.setVisibility(View.GONE);
                        statusText.setText(R.string.lock_birthday);
                        verifyingBirthday = true;
                        resetDays();
                        OALogger.sendEvent("forget_code_click");
                    }
                } else {
                    firstPattern = "";
                    firstPin = "";
                    toggleLockType();
                    resetLockView();
                    updateSwitchText();
                    pinSwitchText.setVisibility(View.VISIBLE);
                    OALogger.sendEvent("forget_code_click");
                }
            } else {
                firstPattern = "";
                firstPin = "";
                toggleLockType();
                resetLockView();
                updateSwitchText();
                pinSwitchText.setVisibility(View.VISIBLE);
            }
            updateStatusText();
        }
    }

    /**
     * Stores the first-entry value of the current type. The two-step handlers advance only after a
     * matching second entry, so that value is the confirmed one. It then writes the type and
     * birthday, marks the page unlocked, and returns the view to entry mode.
     */
    private void saveCredentials(String birthday) {
        if(lockType == 0) {
            LockUtils.setLockPassword(firstPattern);
        } else {
            LockUtils.setLockPassword(firstPin);
        }
        LockUtils.setLockType(lockType);
        LockUtils.setLockBirthday(birthday);
        unlocked = true;
        ((ComboViewActivity) getActivity()).switchTab(0);
        resetLockView();
        pinSwitchText.setText(getString(R.string.forget_password));
        statusText.setText(getString(R.string.enter_password));
        statusDescText.setVisibility(View.INVISIBLE);
    }

    private void toggleLockType() {
        // Flips between 0 (pattern) and 1 (PIN).
        lockType = lockType == 0 ? 1 : 0;
        if(lockType == 0) {
            OALogger.sendEvent("create_pattern_times");
        } else {
            OALogger.sendEvent("create_pin_times");
        }
    }

    /**
     * Clears any drawn pattern and shows only the input widget for lockType, hiding the pickers
     * and the change panel; the status text and switch link stay visible in both cases.
     */
    private void resetLockView() {
        patternView.clearPattern();
        if(lockType == 0) {
            statusText.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            passView.setVisibility(View.GONE);
            pinSwitchText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            passView.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            pinSwitchText.setVisibility(View.VISIBLE);
        }
    }

    private void updateSwitchText() {
        if(lockType == 0) {
            pinSwitchText.setText(getString(R.string.change_to_pin));
        } else if (lockType == 1) {
            pinSwitchText.setText(getString(R.string.change_to_pattern));
        }
    }

    private void updateStatusText() {
        if (!LockUtils.isLockEnabled()) {
            if(lockType == 0) {
                statusText.setText(getString(R.string.lock_create_pattern));
            } else if (lockType == 1) {
                statusText.setText(getString(R.string.lock_create_pin));
            }
        }
    }

    @Override
    public void onPatternStart() {
        NLog.log(TAG, "onPatternStart");
        // Resets the Wrong mode left by a failed attempt as soon as a new stroke begins.
        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        NLog.log(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
        NLog.log(TAG, "pattern cell added");
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        NLog.log(TAG, "pattern cell Detected");
        // While verifying, the pattern is treated as new-credential setup. While changing the
        // password, it goes through setup and is saved with the stored birthday once confirmed.
        // Otherwise it is checked against the stored password.
        if(LockUtils.isLockEnabled()) {
            if(verifyingBirthday) {
                handlePatternInput(pattern);
            } else if (changingPassword) {
                unlocked = true;
                handlePatternInput(pattern);
                // changingPassword is false here only after the second drawing matched, so the
                // first drawing alone never saves.
                if(changingPassword == false) {
                    saveCredentials(LockUtils.getLockBirthday());
                    ((ComboViewActivity) getActivity()).switchTab(0);
                }
            } else {
                // The check uses the same encoded-string form that handlePatternInput stores as
                // firstPattern.
                unlocked = LockUtils.checkLockPassword(PatternUtils.toEncodedString(pattern));
                if(unlocked) {
                    ((ComboViewActivity) getActivity()).switchTab(0);
                } else {
                    NLog.log(TAG, "pattern cell is not right");
                    ToastUtil.showToast(getActivity(), R.string.password_error);
                    patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    OALogger.sendEvent("wrong_code_input_times");
                }
            }
        } else {
            handlePatternInput(pattern);
        }
        // Runs after every outcome, so any drawing is cleared after PATTERN_RESET_DELAY_MS.
        schedulePatternReset();
    }

    /**
     * Two-step confirmation: the first drawing is stored and a confirm prompt is shown. An
     * identical second drawing moves on to the birthday step. A different one shows an error but
     * keeps firstPattern, so the next drawing is compared with the first again.
     */
    private void handlePatternInput(List<PatternView.Cell> pattern) {
        if(TextUtils.isEmpty(firstPattern)) {
            firstPattern = PatternUtils.toEncodedString(pattern);
            statusText.setText(getString(R.string.lock_confirm));
        } else if (firstPattern.equals(PatternUtils.toEncodedString(pattern))) {
            NLog.log(TAG, "pattern  matched");
            statusText.setText(getString(R.string.lock_birthday));
            patternView.setVisibility(View.GONE);
            // A password change keeps the existing birthday, so the pickers stay hidden and the
            // caller saves right away.
            if(changingPassword) {
                dateLayout.setVisibility(View.GONE);
            } else {
                dateLayout.setVisibility(View.VISIBLE);
                resetDays();
            }
            pinSwitchText.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
            // Clearing both flags ends the current mode; onPatternDetected reads changingPassword
            // straight after this call to decide whether to save.
            verifyingBirthday = false;
            changingPassword = false;
        } else {
            NLog.log(TAG, "pattern error");
            ToastUtil.showToast(getActivity(), R.string.input_error);
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        }
    }

    /**
     * Kept in one field so cancelPatternReset removes exactly the callback that was posted.
     */
    private final Runnable hidePatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    protected void cancelPatternReset() {
        patternView.removeCallbacks(hidePatternRunnable);
    }

    protected void schedulePatternReset() {
        // Cancelling first leaves at most one pending reset, so a quick second pattern restarts
        // the full delay.
        cancelPatternReset();
        patternView.postDelayed(hidePatternRunnable, PATTERN_RESET_DELAY_MS);
    }

    @Override
    public void onPasswordInputFinish(String s) {
        NLog.log(TAG, "password input finished");

        if(LockUtils.isLockEnabled()) {
            if(verifyingBirthday) {
                handlePinInput(s);
            } else if (changingPassword) {
                unlocked = true;
                handlePinInput(s);
                if(changingPassword == false) {
                    saveCredentials(LockUtils.getLockBirthday());
                    ((ComboViewActivity) getActivity()).switchTab(0);
                }
            } else {
                unlocked = LockUtils.checkLockPassword(s);
                if(unlocked) {
                    ((ComboViewActivity) getActivity()).switchTab(0);
                } else {
                    NLog.log(TAG, "pattern cell is not right");
                    ToastUtil.showToast(getActivity(), R.string.password_error);
                }
            }
        } else {
            handlePinInput(s);
        }
        // Empties the keypad after every finished entry, whatever the result.
        passView.setPassword("");
    }

    /**
     * Same two-step confirmation as handlePatternInput; a mismatch keeps firstPin, so the next
     * entry is compared with the first again.
     */
    private void handlePinInput(String s) {
        if(TextUtils.isEmpty(firstPin)) {
            firstPin = s;
            passView.setPassword("");
        } else if (firstPin.equals(s)) {
            statusText.setText(getString(R.string.lock_birthday));
            patternView.setVisibility(View.GONE);
            if(changingPassword) {
                dateLayout.setVisibility(View.GONE);
            } else {
                dateLayout.setVisibility(View.VISIBLE);
                resetDays();
            }
            pinSwitchText.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
            passView.setVisibility(View.GONE);
            passView.setPassword("");
            verifyingBirthday = false;
            changingPassword = false;
        } else {
            NLog.log(TAG, "pin code  error");
            ToastUtil.showToast(getActivity(), R.string.input_error);
            passView.setPassword("");
        }
    }
}
