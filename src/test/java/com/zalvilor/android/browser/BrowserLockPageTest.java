/*
 * Drives the bookmarks lock page inside a ComboViewActivity built by Robolectric, using simulated
 * touches and clicks, then checks what LockUtils and SharedPreferencesUtils hold and which pager
 * page is current. A test either starts with no lock or seeds one through storeLock before open,
 * since the page reads the stored lock when it is shown. open (which runs showLockTab) must come
 * before any helper that uses page, because page is only found once the lock tab is shown.
 * Passwords are compared as lowercase MD5 hex from md5; the pager sits on tab 1 while locked and
 * moves to tab 0 once the lock opens.
 */
package com.zalvilor.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.browser.util.LockUtils;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.view.date.DatePickerView;

import java.math.BigInteger;
import java.security.MessageDigest;

import me.zhanghai.android.patternlock.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The bookmarks lock page as ComboViewActivity hosts it: create, unlock, forgot, change.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserLockPageTest {

    // cells 0,1,2,5 (an "L" turned right) encode as the bytes {0,1,2,5} in Base64
    private static final int[] PATTERN = {0, 1, 2, 5};
    /**
     * The expected stored value for PATTERN, computed once at class load through md5 so the create
     * and unlock tests compare against the same string.
     */
    private static final String PATTERN_MD5 = md5("AAECBQ==");

    /**
     * Kept so a test can pause and resume the activity in the middle of a flow.
     */
    private ActivityController<ComboViewActivity> controller;
    private ComboViewActivity activity;
    /**
     * Set by open; stays null if no BrowserLockPage fragment is attached.
     */
    private BrowserLockPage page;

    @Test
    public void createPatternLockStoresMd5AndOpensBookmarks() {
        open();
        // The first draw only asks for confirmation; the second identical draw moves on to the
        // birthday question.
        draw(PATTERN);
        assertEquals(activity.getString(R.string.lock_confirm), text(R.id.tv_status));
        draw(PATTERN);
        assertShown(R.id.ll_date);
        // The month and day are stored joined, so "03" and "15" become "0315".
        pickBirthday("03", "15");
        click(R.id.tv_done);
        assertEquals(PATTERN_MD5, SharedPreferencesUtils.getString(LockUtils.KEY_LOCK_PASSWORD, ""));
        // Type 0 is a pattern lock and type 1 a PIN lock, as the PIN tests check.
        assertEquals(0, LockUtils.getLockType());
        assertEquals("0315", LockUtils.getLockBirthday());
        assertEquals(0, tab());
    }

    @Test
    public void createPinLockAfterSwitchingToPin() {
        open();
        // With no lock stored, tv_pin switches creation to the keyboard; the two type calls are
        // the entry and its confirmation.
        click(R.id.tv_pin);
        assertEquals(activity.getString(R.string.lock_create_pin), text(R.id.tv_status));
        type("1234");
        type("1234");
        pickBirthday("12", "31");
        click(R.id.tv_done);
        assertEquals(md5("1234"), SharedPreferencesUtils.getString(LockUtils.KEY_LOCK_PASSWORD, ""));
        assertEquals(1, LockUtils.getLockType());
        assertEquals("1231", LockUtils.getLockBirthday());
        assertEquals(0, tab());
    }

    @Test
    public void unlockWithPatternWrongThenRight() {
        // Seeding a pattern lock before open makes the page come up locked on tab 1.
        storeLock(PATTERN_MD5, 0);
        open();
        assertEquals(1, tab());
        // A path that differs from PATTERN gives the error toast and the Wrong display mode, and
        // the pager stays on tab 1.
        draw(0, 3, 6);
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(PatternView.DisplayMode.Wrong, patternView().getDisplayMode());
        assertEquals(1, tab());
        draw(PATTERN);
        assertTrue(page.isUnlocked());
        assertEquals(0, tab());
    }

    @Test
    public void unlockWithStoredPinType() {
        // With type 1 stored, the page must open on the keyboard and hide the pattern view.
        storeLock(md5("1234"), 1);
        open();
        assertShown(R.id.keyboard_view);
        assertEquals(View.GONE, page.getView().findViewById(R.id.pattern_lock_view).getVisibility());
        type("4321");
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        type("1234");
        assertEquals(0, tab());
    }

    @Test
    public void forgotPasswordChecksBirthdayThenSetsNewPin() {
        storeLock(PATTERN_MD5, 0);
        open();
        // On a locked page tv_pin leads to the forgotten-password flow, so the birthday question
        // appears.
        click(R.id.tv_pin);
        assertShown(R.id.ll_date);
        // "0401" differs from the seeded "0315", so the birthday error toast shows.
        pickBirthday("04", "01");
        click(R.id.tv_done);
        assertEquals(activity.getString(R.string.birthday_error), ShadowToast.getTextOfLatestToast());
        pickBirthday("03", "15");
        click(R.id.tv_done);
        // After the right birthday the page creates a new lock: tv_pin switches it to PIN, the PIN
        // is entered twice, and a birthday is picked again before saving.
        click(R.id.tv_pin);
        type("5678");
        type("5678");
        pickBirthday("03", "15");
        click(R.id.tv_done);
        assertEquals(md5("5678"), SharedPreferencesUtils.getString(LockUtils.KEY_LOCK_PASSWORD, ""));
        assertEquals(1, LockUtils.getLockType());
        assertEquals(0, tab());
    }

    @Test
    public void changePasswordSwitchingToPinStoresThePin() {
        storeLock(PATTERN_MD5, 0);
        open();
        // The lock is opened first, then the lock tab is shown again to reach rows such as
        // rl_change_password.
        draw(PATTERN);
        showLockTab();
        click(R.id.rl_change_password);
        click(R.id.tv_pin);
        assertShown(R.id.keyboard_view);
        type("2468");
        type("2468");
        // In change mode the save happens right after confirmation with no birthday step, so the
        // seeded "0315" stays.
        assertEquals(md5("2468"), SharedPreferencesUtils.getString(LockUtils.KEY_LOCK_PASSWORD, ""));
        assertEquals(1, LockUtils.getLockType());
        assertEquals("0315", LockUtils.getLockBirthday());
        assertEquals(0, tab());
    }

    @Test
    public void changeQuestionThenForgotStillSavesTheNewPassword() {
        storeLock(PATTERN_MD5, 0);
        open();
        draw(PATTERN);
        showLockTab();
        // Changing only the question saves the new birthday and returns to tab 0.
        click(R.id.rl_change_question);
        pickBirthday("07", "04");
        click(R.id.tv_done);
        assertEquals("0704", LockUtils.getLockBirthday());
        assertEquals(0, tab());

        // setUnlocked(false) locks the page again without a new activity, so the forgot flow below
        // must check against "0704", not the seeded "0315".
        page.setUnlocked(false);
        showLockTab();
        click(R.id.tv_pin);
        pickBirthday("07", "04");
        click(R.id.tv_done);
        draw(0, 4, 8);
        draw(0, 4, 8);
        pickBirthday("07", "04");
        click(R.id.tv_done);
        // The diagonal 0,4,8 is stored the same way as PATTERN, as the MD5 of its encoded cell
        // bytes.
        assertEquals(md5("AAQI"), SharedPreferencesUtils.getString(LockUtils.KEY_LOCK_PASSWORD, ""));
    }

    @Test
    public void forgotLeftMidwayStillAsksTheBirthdayOrOldPattern() {
        storeLock(PATTERN_MD5, 0);
        open();
        click(R.id.tv_pin);
        // A pause and resume in the middle of the forgot flow must keep the birthday check, and
        // the old pattern stays stored after a wrong answer.
        controller.pause().resume();
        pickBirthday("04", "01");
        click(R.id.tv_done);
        assertEquals(activity.getString(R.string.birthday_error), ShadowToast.getTextOfLatestToast());
        assertEquals(PATTERN_MD5, SharedPreferencesUtils.getString(LockUtils.KEY_LOCK_PASSWORD, ""));

        // After leaving through the bookmark tab, two draws must not act as a create-and-confirm:
        // no birthday step appears and the pager stays on tab 1.
        activity.findViewById(R.id.tv_tab_bookmark).performClick();
        draw(0, 4, 8);
        draw(0, 4, 8);
        assertEquals(View.GONE, page.getView().findViewById(R.id.ll_date).getVisibility());
        assertEquals(1, tab());
    }

    @Test
    public void changeLeftMidwayThenLockedAgainAsksTheOldPattern() {
        storeLock(PATTERN_MD5, 0);
        open();
        draw(PATTERN);
        showLockTab();
        click(R.id.rl_change_password);
        // Locking again in change mode returns the page to unlock mode, so the two draws below
        // neither replace the stored pattern nor open bookmarks.
        page.setUnlocked(false);
        showLockTab();
        draw(0, 4, 8);
        draw(0, 4, 8);
        assertEquals(PATTERN_MD5, SharedPreferencesUtils.getString(LockUtils.KEY_LOCK_PASSWORD, ""));
        assertEquals(1, tab());
    }

    /**
     * Writes the hash, the type and the fixed birthday "0315" directly through the preference
     * helpers, so a test can start locked without the create flow.
     */
    private void storeLock(String md5, int type) {
        SharedPreferencesUtils.putString(LockUtils.KEY_LOCK_PASSWORD, md5);
        LockUtils.setLockType(type);
        LockUtils.setLockBirthday("0315");
    }

    /**
     * setup() runs create, start and resume; the lock fragment is then found by scanning the
     * support fragments, and the last match wins.
     */
    private void open() {
        controller = Robolectric.buildActivity(ComboViewActivity.class).setup();
        activity = controller.get();
        showLockTab();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowserLockPage) {
                page = (BrowserLockPage) fragment;
            }
        }
    }

    /**
     * The tab click leaves work posted on the main looper; idling runs it so the pager and page
     * are settled before any assertion.
     */
    private void showLockTab() {
        activity.findViewById(R.id.tv_tab_lock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int tab() {
        return ((ViewPager) activity.findViewById(R.id.vp_combo)).getCurrentItem();
    }

    private PatternView patternView() {
        return page.getView().findViewById(R.id.pattern_lock_view);
    }

    /** Draws the cells (numbered 0-8 row by row) with one finger, as a user would. */
    private void draw(int... cells) {
        PatternView view = patternView();
        float width = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float height = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length; i++) {
            // Each cell is hit at the centre of its third of the padded area: in a 300-pixel
            // square with no padding, cell 5 lands at x = (2 + 0.5) * 100 = 250 and y = (1 + 0.5)
            // * 100 = 150.
            x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * width;
            y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * height;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
        }
        // The UP reuses the last cell's position so the gesture ends on it; with no cells given it
        // would be at 0,0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + cells.length, MotionEvent.ACTION_UP, x, y, 0));
        // The result of a finished pattern is handled through posted work, which this idle runs
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String pin) {
        // Each digit key is found by its tag, which is the digit as a one-character string.
        View passView = page.getView().findViewById(R.id.keyboard_view);
        for (char digit : pin.toCharArray()) {
            passView.findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    /**
     * The strings are passed in two-digit form, the same form the tests expect joined in the
     * stored birthday.
     */
    private void pickBirthday(String month, String day) {
        ((DatePickerView) page.getView().findViewById(R.id.dpv_month)).setSelected(month);
        ((DatePickerView) page.getView().findViewById(R.id.dpv_day)).setSelected(day);
    }

    private void click(int id) {
        page.getView().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void assertShown(int id) {
        assertEquals(View.VISIBLE, page.getView().findViewById(id).getVisibility());
    }

    private static String md5(String text) {
        try {
            // The digest is taken over the UTF-8 bytes of the text.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger(1, …) reads the digest as positive, and %032x pads with leading zeros, so
            // a digest whose first byte is 0x0a still gives 32 characters starting "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Checked exceptions become an AssertionError so the static initializer of PATTERN_MD5
            // can call this method.
            throw new AssertionError(e);
        }
    }
}
