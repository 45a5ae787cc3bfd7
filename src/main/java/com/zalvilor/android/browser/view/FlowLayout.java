/*
 * Arranges children left to right in rows and wraps to a new row when the next child would not fit
 * the width. It also fills itself with clickable keyword, hot-word or category items. onMeasure
 * measures each child and groups the children into Line objects in the shared lines list. onLayout
 * then places each line below the previous one, so layout relies on the lines built by the
 * preceding measure. Items and rows are separated by 15 dp horizontally and vertically.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.search.SearchHotWordInfo;
import com.zalvilor.android.browser.search.SearchKeyWordsInfo;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends RelativeLayout{

    /**
     * Computed in field initializers, which run after the superclass constructor, so resources are
     * available; 15 dp at density 2 gives 30 px.
     */
    private int horizontalSpacing = dpToPx(15f);
    private int verticalSpacing = dpToPx(15f);
    private List<Line> lines = new ArrayList<>();
    private Line currentLine;
    /**
     * Width used on the current line so far, including one spacing after each placed child.
     */
    private int currentWidth = 0;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured against the space inside the padding.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        reset();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An exact parent size is turned into AT_MOST so each child wraps its content up to
            // the full inner width instead of filling it.
            child.measure(
                    MeasureSpec.makeMeasureSpec(parentWidth, modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth),
                    MeasureSpec.makeMeasureSpec(parentHeight, modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight)
            );
            if (currentLine == null) {
                currentLine = new Line();
            }
            int measuredWidth = child.getMeasuredWidth();
            // The child's width is added before the check. With a 300 px inner width, 20 px
            // spacing and three 120 px children, the first two check at 120 and 260 and fit. The
            // third checks at 400 and opens a new line, leaving 140 used.
            currentWidth += measuredWidth;
            if (currentWidth <= parentWidth) {
                currentLine.addView(child);
                currentWidth += horizontalSpacing;
            } else {
                // An empty current line is not stored, so a child wider than the inner width
                // always ends up alone on its own line.
                startNewLine();
                currentLine.addView(child);
                currentWidth += child.getMeasuredWidth();
                currentWidth += horizontalSpacing;
            }
        }
        // Stores the last line; with no children, this adds one empty line of height 0.
        if (currentLine != null && !lines.contains(currentLine)) {
            lines.add(currentLine);
        }

        int totalHeight = 0;
        for (int i = 0; i < lines.size(); i++) {
            totalHeight += lines.get(i).getHeight();
        }
        // Adds one vertical spacing between each pair of lines, plus the padding. resolveSize fits
        // the total to the height spec, while the width always takes the spec size.
        totalHeight += verticalSpacing * (lines.size() - 1) + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(totalHeight, heightMeasureSpec)
        );
    }

    /**
     * Called at the start of every measure, so lines are rebuilt from scratch.
     */
    private void reset() {
        lines.clear();
        currentLine = new Line();
        currentWidth = 0;
    }


    private void startNewLine() {
        if (currentLine != null && !currentLine.views.isEmpty()) {
            lines.add(currentLine);
        }
        currentLine = new Line();
        currentWidth = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout lays the children out first, and the loop then overrides each position.
        super.onLayout(changed, l, t, r, b);
        int top = getPaddingTop();
        int left = getPaddingLeft();
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            // Each line starts at the left padding and sits below the previous line's tallest
            // child plus the spacing.
            line.layoutViews(left, top);
            top += line.getHeight();
            top += verticalSpacing;
        }
    }

    /**
     * One row of children. Its height is that of the tallest measured child, and its children are
     * laid out top-aligned, each followed by the horizontal spacing.
     */
    class Line {
        private List<View> views = new ArrayList<>();
        int height;

        void addView(View v) {
            views.add(v);
            if (height < v.getMeasuredHeight()) {
                height = v.getMeasuredHeight();
            }
        }

        public int getHeight() {
            return height;
        }

        public void layoutViews(int left, int top) {
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                v.layout(
                        left,
                        top,
                        left + v.getMeasuredWidth(),
                        top + v.getMeasuredHeight()
                );
                left += v.getMeasuredWidth();
                left += horizontalSpacing;
            }
        }
    }

    public void setKeywords(List<SearchKeyWordsInfo> words, OnItemClickListener listener) {
        // Replaces all children, unlike the add methods, which append.
        removeAllViews();
        addKeywordViews(words, listener);
    }

    public void setHotWords(List<SearchHotWordInfo> words, OnItemClickListener listener) {
        removeAllViews();
        addHotWordViews(words, listener);
    }

    public void addKeywordViews(List<SearchKeyWordsInfo> words, final OnItemClickListener listener) {
        for (int i = 0; i < words.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_item_keywords, null);
            final TextView textView = (TextView) view.findViewById(R.id.keyword_txt);
            // A click reports the item's URL, not its text; with a null listener the items stay
            // clickable but do nothing.
            final String url = words.get(i).getUrl();
            textView.setText(words.get(i).getKeyWord());
            textView.setClickable(true);
            addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (listener != null) {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(url);
                    }
                });

            }
        }
    }

    public void addHotWordViews(List<SearchHotWordInfo> words, final OnItemClickListener listener) {
        for (int i = 0; i < words.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_item_keywords, null);
            final TextView textView = (TextView) view.findViewById(R.id.keyword_txt);
            final String url = words.get(i).getUrl();
            textView.setText(words.get(i).getKeyword());
            textView.setClickable(true);
            addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (listener != null) {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(url);
                    }
                });

            }
        }
    }

    public void addCategoryViews(List<String> words, final OnItemClickListener listener) {
        for (int i = 0; i < words.size(); i++) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_category, null);
            final TextView textView = (TextView) view.findViewById(R.id.keyword_txt);
            final String keyword = words.get(i);
            textView.setText(keyword);
            textView.setClickable(true);
            // Unlike the keyword methods, the whole inflated item is added, so its background can
            // be switched on selection.
            addView(view);
            if (listener != null) {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // Restores bg_category and grey text on the children the loop visits, then
                        // marks this item blue with white text and reports its keyword.
                        for (int cursor = 0; cursor < FlowLayout.this.getChildCount() - 1; cursor++) {
                            View rl_category = FlowLayout.this.getChildAt(cursor).findViewById(R.id.rl_category);
                            if (rl_category != null) {
                                rl_category.setBackgroundResource(R.drawable.bg_category);
                            }
                            TextView keyword_txt = (TextView) FlowLayout.this.getChildAt(cursor).findViewById(R.id.keyword_txt);
                            if (keyword_txt != null) {
                                keyword_txt.setTextColor(0xff666666);
                            }
                        }
                        view.setBackgroundResource(R.drawable.bg_category_blue);
                        textView.setTextColor(Color.WHITE);
                        listener.onItemClick(keyword);
                    }
                });
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(String word);
    }

    private int dpToPx(float dip) {
        // Converts density-independent pixels to pixels, truncated toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

}
