/*
 * Builds its whole UI in code: a dots line followed by four rows of three keys, all routing clicks
 * to onClick. The typed digits live in one StringBuilder that onClick and setPassword change, and
 * showDots redraws the dots from it after every change. The listener fires whenever a tap leaves
 * exactly PIN_LENGTH digits, so at full length further digit taps are ignored but fire it again
 * with the same PIN until a deletion or setPassword shortens the input.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.R;

/**
 * The PIN entry of the lock page: a row of dots for the digits typed and a numeric keypad.
 * Once {@link #PIN_LENGTH} digits are typed it hands the PIN to its listener.
 */
public class PassView extends LinearLayout implements View.OnClickListener {

    public static final int PIN_LENGTH = 4;
    private static final String DELETE_KEY = "delete";

    private final StringBuilder password = new StringBuilder();
    private final TextView dotsText;
    private OnPasswordInputFinish onPasswordInputFinish;

    public interface OnPasswordInputFinish {
        void onPasswordInputFinish(String password);
    }

    public PassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dotsText = newText(context, 28);
        addView(dotsText);
        // Twelve keys, three per row, read as keys[row * 3 + column], so row 3 column 0 is the
        // blank key and row 3 column 2 is delete.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE_KEY};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                String key = keys[row * 3 + column];
                TextView keyText = newText(context, 24);
                keyText.setText(DELETE_KEY.equals(key) ? context.getString(R.string.pass_delete) : key);
                keyText.setTag(key);
                // The blank key gets no listener, so its empty tag never reaches onClick.
                keyText.setOnClickListener(key.isEmpty() ? null : this);
                // Width 0 with weight 1 splits each row into three equal columns.
                line.addView(keyText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
        showDots();
    }

    private static TextView newText(Context context, int sizeSp) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(sizeSp);
        text.setTextColor(ContextCompat.getColor(context, R.color.white));
        // 12 dp converted by hand and truncated; at density 3 this is 36 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(0, padding, 0, padding);
        return text;
    }

    public void setOnPasswordInputFinish(OnPasswordInputFinish onPasswordInputFinish) {
        this.onPasswordInputFinish = onPasswordInputFinish;
    }

    /**
     * Accepts any text without checking length or digits and never calls the listener; showDots
     * then marks at most PIN_LENGTH positions as typed.
     */
    public void setPassword(String text) {
        password.setLength(0);
        password.append(text);
        showDots();
    }

    @Override
    public void onClick(View view) {
        String key = (String) view.getTag();
        if (DELETE_KEY.equals(key)) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (password.length() < PIN_LENGTH) {
            password.append(key);
        }
        showDots();
        if (password.length() == PIN_LENGTH && onPasswordInputFinish != null) {
            onPasswordInputFinish.onPasswordInputFinish(password.toString());
        }
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots.append(i < password.length() ? '\u25CF' : '\u25CB');
        }
        dotsText.setText(dots);
    }
}
