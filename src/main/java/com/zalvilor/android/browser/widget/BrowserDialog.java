/*
 * Builds a dialog from the browser_dialog layout with an optional icon and title, a message, a
 * custom content view and up to three buttons. The chainable setters only store values; setupViews
 * reads them once in onCreate, so texts changed after creation do not reach the built views.
 * setCustomView and updateLayout act directly once the views exist. Button labels are measured to
 * choose a horizontal or vertical button layout, and each click dismisses the dialog before
 * calling the matching listener.
 */
package com.zalvilor.android.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.R;

public class BrowserDialog extends Dialog implements View.OnClickListener {

    /**
     * Null until onCreate runs; setCustomView checks it to decide whether to add its view now or
     * leave that to setupViews.
     */
    protected LinearLayout contentLayout;
    protected View rootView;
    private int iconRes;
    private String title;
    private String contentText;
    private String negativeText;
    private String positiveText;
    private String neutralText;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener neutralListener;
    private View customView;
    /**
     * Zero means "use the default": applyLayoutParams substitutes the dialog_width dimension for
     * the width and WRAP_CONTENT for the height.
     */
    private int dialogHeight = 0;
    private int dialogWidth = 0;

    public BrowserDialog(Context context) {
        this(context, R.style.BrowserDialog);
    }

    /**
     * 这个参数影响Dialog的样式、大小参数
     */
    public BrowserDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BrowserDialog(Context context, String contentText) {
        this(context, R.style.BrowserDialog);
        setContentText(contentText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.browser_dialog, null);
        setContentView(rootView);

        // Must follow setContentView, because the root view only receives FrameLayout layout
        // params once it sits in the dialog's content frame. This call also resolves dialogWidth,
        // which the button width check below needs.
        applyLayoutParams();

        RelativeLayout titleLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_title);
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        TextView titleTv = (TextView) rootView.findViewById(R.id.title);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_dialog);
        TextView contentTv = (TextView) rootView.findViewById(R.id.content_text);
        LinearLayout btnLayout = (LinearLayout) rootView.findViewById(R.id.negative_positive);


        // The title row is hidden only when neither an icon nor a title was set.
        if (iconRes == 0 && TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
            titleTv.setText(title);

        }


        if (TextUtils.isEmpty(contentText)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(contentText);
        }

        // A custom view set before creation is added here; one set afterwards is added by
        // setCustomView itself.
        if (customView != null) {
            contentLayout.addView(customView);
        }


        // The whole button bar is hidden when all three button texts are empty.
        if (TextUtils.isEmpty(negativeText) &&
                TextUtils.isEmpty(positiveText) &&
                TextUtils.isEmpty(neutralText)) {
            btnLayout.setVisibility(View.GONE);
        } else {
            btnLayout.setVisibility(View.VISIBLE);

            float mTextFontSize = getContext().getResources().getDimension(R.dimen.dialog_button_size);
            float mTextHporizontalPadding = getContext().getResources().getDimension(R.dimen.dialog_button_horizontal_padding);
            float mTextRightPadding = getContext().getResources().getDimension(R.dimen.dialog_button_right_padding);

            // Approximates the width of each rendered label: upper-cased, monospace, fake bold, at
            // the button font size.
            TextPaint paint = new TextPaint();
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setFakeBoldText(true);
            paint.setTextSize(mTextFontSize);

            int mCount = 0;
            float mNegativeTextWidth = 0;
            float mPositiveTextWidth = 0;
            float mNeutralTextWidth = 0;

            if (!TextUtils.isEmpty(negativeText)) {
                mNegativeTextWidth = paint.measureText(negativeText.toUpperCase());
                mCount++;
            }

            if (!TextUtils.isEmpty(neutralText)) {
                mNeutralTextWidth = paint.measureText(neutralText.toUpperCase());
                mCount++;
            }

            if (!TextUtils.isEmpty(positiveText)) {
                mPositiveTextWidth = paint.measureText(positiveText.toUpperCase());
                mCount++;
            }

            // Width available to each button: the dialog width minus the gaps between buttons and
            // the right padding on both sides, split equally. mCount is at least 1 here. For
            // example, 900 wide with 24 gaps, 16 padding and three buttons gives (900 - 48 - 32) /
            // 3 = 273; any wider label switches to the vertical layout.
            int mMaxTextWidth = (int) ((dialogWidth - mTextHporizontalPadding * (mCount - 1) - mTextRightPadding * 2) / mCount);
            boolean isVertical = false;
            if (mNegativeTextWidth > mMaxTextWidth ||
                    mNeutralTextWidth > mMaxTextWidth ||
                    mPositiveTextWidth > mMaxTextWidth) {
                isVertical = true;
            }
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Both button layouts must contain the negative, neutral and positive ids looked up
            // below.
            View view = inflater.inflate(isVertical ? R.layout.dialog_vertical_btn : R.layout.dialog_horizontal_btn, null);

            btnLayout.addView(view);

            negativeButton = (Button) view.findViewById(R.id.negative);
            neutralButton = (Button) view.findViewById(R.id.neutral);
            positiveButton = (Button) view.findViewById(R.id.positive);

            // A button is shown and wired to onClick only when its text is set; the others stay
            // gone.
            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeText);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(this);
            }

            if (TextUtils.isEmpty(neutralText)) {
                neutralButton.setVisibility(View.GONE);
            } else {
                neutralButton.setText(neutralText);
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setOnClickListener(this);
            }

            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveText);
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Null is ignored; otherwise the view is kept for setupViews and added right away if the
     * content area already exists.
     */
    public BrowserDialog setCustomView(View view) {
        if (view != null) {
            customView = view;
            if (contentLayout != null) {
                contentLayout.addView(customView);
            }
        }
        return this;
    }

    public BrowserDialog setDialogHeight(int height) {
        dialogHeight = height;
        return this;
    }


    public BrowserDialog setDialogWidth(int width) {
        dialogWidth = width;
        return this;
    }

    public BrowserDialog setIconRes(int res) {
        iconRes = res;
        return this;
    }

    /**
     * Resolves the attribute in the dialog's theme and uses the resource id it refers to as the
     * icon.
     */
    public BrowserDialog setIconThemeAttr(int attr) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, typedValue, true);
        iconRes = typedValue.resourceId;
        return this;
    }

    public BrowserDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public BrowserDialog setTitleRes(int res) {

        title = getContext().getText(res).toString();
        return this;
    }

    public BrowserDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public BrowserDialog setContentTextRes(int contentTextRes) {
        try {
            // If the resource is missing, the previous text is kept and the stack trace is
            // printed.
            contentText = getContext().getText(contentTextRes).toString();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return this;
    }

    public BrowserDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public BrowserDialog setNegativeTextRes(int negativeTextRes) {
        try {
            negativeText = getContext().getText(negativeTextRes).toString();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return this;
    }

    public BrowserDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    public BrowserDialog setNeutralText(String neutralText) {
        this.neutralText = neutralText;
        return this;
    }

    public BrowserDialog setNeutralTextRes(int neutralTextRes) {
        try {
            neutralText = getContext().getText(neutralTextRes).toString();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return this;
    }

    public BrowserDialog setNeutralListener(DialogInterface.OnClickListener listener) {
        this.neutralListener = listener;
        return this;
    }

    public BrowserDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public BrowserDialog setPositiveTextRes(int positiveTextRes) {
        try {
            positiveText = getContext().getText(positiveTextRes).toString();

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return this;
    }

    public BrowserDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /**
     * Returns null until onCreate has built the button bar with a positive text set.
     */
    public Button getPositiveButton() {
        return positiveButton;
    }


    public Button getNegativeButton() {
        return negativeButton;
    }


    public Button getNeutralButton() {
        return neutralButton;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.positive: {
                onPositiveClick();
                break;
            }

            case R.id.neutral: {
                onNeutralClick();
                break;
            }

            case R.id.negative: {
                onNegativeClick();
                break;
            }


        }

    }

    public void onPositiveClick() {
        // Dismisses first, then calls the listener. The "which" argument is the button's view id,
        // not a DialogInterface.BUTTON_* constant.
        super.dismiss();
        if (positiveListener != null) {
            positiveListener.onClick(this, R.id.positive);
        }
    }

    public void onNegativeClick() {
        super.dismiss();
        if (negativeListener != null) {
            negativeListener.onClick(this, R.id.negative);
        }
    }

    public void onNeutralClick() {
        super.dismiss();
        if (neutralListener != null) {
            neutralListener.onClick(this, R.id.neutral);
        }

    }

    @Override
    public void show() {
        super.show();

    }

    private void applyLayoutParams() {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // Writes the resolved width back, so the per-button width check in setupViews works in
        // pixels.
        dialogWidth = dialogWidth > 0 ? dialogWidth : (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        params.width = dialogWidth;
        params.height = dialogHeight > 0 ? dialogHeight : FrameLayout.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(params);

    }

    public void updateLayout(){
        // Reapplies the width and height from the setters; rootView must exist, so call it only
        // after onCreate.
        applyLayoutParams();
    }

}
