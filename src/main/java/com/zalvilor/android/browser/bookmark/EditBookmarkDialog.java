/*
 * A bottom-anchored dialog that saves the current page as a bookmark and lets the user pick or
 * create a category. On creation it prefers the url of the controller's current WebView over the
 * one passed in, prefills the title, and lays out the existing folder names as chips in a
 * FlowLayout, with an add button as the last child. Confirm has two modes, switched by
 * addingCategory. In the first it creates a new category chip; in the second it saves the title
 * and chosen category through BrowserHelper.updateBookmark and posts "change_bookmark_noti".
 */
package com.zalvilor.android.browser.bookmark;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.browser.BookmarkUtils;
import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.Controller;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.UrlUtils;
import com.zalvilor.android.browser.app.GlobalContext;
import com.zalvilor.android.browser.util.ToastUtil;
import com.zalvilor.android.browser.util.WebAddress;
import com.zalvilor.android.browser.view.FlowLayout;
import com.briteria.framework.notification.NotificationCenter;

import java.util.List;

public class EditBookmarkDialog extends Dialog {

    private Context context;

    // 初始化编辑地址和标题
    private String url;
    private String title;

    /**
     * Used only to read the current WebView when the dialog builds its view.
     */
    private Controller controller;

    /**
     * When true, the confirm button reads "add" and creates a category instead of saving the
     * bookmark.
     */
    private boolean addingCategory = false;

    /**
     * Set by tapping a chip; it stays null until then, and is treated as "Favorite" on save.
     */
    private String selectedFolder;

    public EditBookmarkDialog(Context context, String url, String title, Controller controller) {
        super(context, R.style.dialog);
        this.context = context;
        this.url = url;
        this.title = title;
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * The url is re-read here, at show time, so an empty result from getCurrentPageUrl keeps the
     * url given to the constructor.
     */
    public void initView() {
        if (!TextUtils.isEmpty(getCurrentPageUrl())) {
            url = getCurrentPageUrl();
        }

        setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_edit_book_folder, null);
        setContentView(view);

        final TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        final EditText categoryNameEditText = (EditText) view.findViewById(R.id.et_cotegoty_name);
        final EditText nameEditText = (EditText) view.findViewById(R.id.et_name);
        if (!TextUtils.isEmpty(title)) {
            nameEditText.setText(title);
            // Puts the cursor at the end of the prefilled title.
            nameEditText.setSelection(title.length());
        }

        final FlowLayout categoryLayout = (FlowLayout) view.findViewById(R.id.fl_category);

        final List<String> categories = BookmarkUtils.getFolderNames(context);
        categoryLayout.addCategoryViews(categories, new FlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(String folderName) {
                selectedFolder = folderName;
            }
        });

        // Always added as the last child of the chip layout; the chip-reset loop below relies on
        // that position.
        final ImageView imgAddCategory = new ImageView(GlobalContext.getInstance().getContext());
        imgAddCategory.setBackgroundResource(R.drawable.ic_add_category);
        imgAddCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryNameEditText.setVisibility(View.VISIBLE);
                categoryNameEditText.requestFocus();
                confirm.setText(R.string.add);
                addingCategory = true;
            }
        });
        categoryLayout.addView(imgAddCategory);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category mode: an empty name keeps the dialog in this mode and shows a toast.
                if (addingCategory) {
                    final String categoryName = categoryNameEditText.getText().toString();
                    if (TextUtils.isEmpty(categoryName)) {
                        categoryNameEditText.requestFocus();
                        ToastUtil.showToast(context, R.string.input_title);
                        return;
                    }
                    // Records the new category through Bookmarks.addBookmark, with an empty url
                    // and title and the category name as the last argument.
                    Bookmarks.addBookmark(context, false, "", "", null, -1L,
                            categoryName);

                    categoryNameEditText.setText("");
                    // The add button is removed now and re-added after the new chip, so it stays
                    // the last child.
                    categoryLayout.removeView(imgAddCategory);
                    final View itemCategory = LayoutInflater.from(getContext())
                            .inflate(R.layout.item_category, null);
                    final TextView textView = (TextView) itemCategory
                            .findViewById(R.id.keyword_txt);
                    textView.setText(categoryName);
                    textView.setClickable(true);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedFolder = categoryName;
                            // Every chip before the add button (the last child) is reset
                            // before this chip is marked blue.
                            for (int i = 0; i < categoryLayout.getChildCount() - 1; i++) {
                                categoryLayout.getChildAt(i).setBackgroundResource(
                                        R.drawable.bg_category);
                                ((TextView) categoryLayout.getChildAt(i).findViewById(R
                                        .id.keyword_txt)).setTextColor(0xff666666);
                            }
                            itemCategory.setBackgroundResource(R.drawable.bg_category_blue);
                            textView.setTextColor(Color.WHITE);
                        }
                    });

                    // Switches back to save mode, so the next confirm tap saves the bookmark.
                    addingCategory = false;
                    confirm.setText(R.string.ok);
                    categoryNameEditText.setVisibility(View.INVISIBLE);

                    categoryLayout.addView(itemCategory);
                    categoryLayout.addView(imgAddCategory);

                } else {
                    String newTitle = nameEditText.getText().toString();
                    if (TextUtils.isEmpty(newTitle)) {
                        nameEditText.requestFocus();
                        ToastUtil.showToast(context, R.string.input_title);
                        return;
                    }
                    // For example, with no chip tapped and the title unchanged, category becomes
                    // "Favorite" and nothing is written. With "Work" tapped, the update runs even
                    // if the title is the same.
                    String category = selectedFolder;
                    if (TextUtils.isEmpty(category)) {
                        category = "Favorite";
                    }
                    // 默认分类下且标题未改时不更新
                    if (!"Favorite".equals(category)
                            || !newTitle.equals(title)) {
                        // Passes the fixed folder name "Favorite" followed by the chosen category,
                        // together with the edited title, keyed by url.
                        BrowserHelper.updateBookmark(context.getContentResolver(), url,
                                newTitle, "Favorite", category);
                        NotificationCenter.getInstance().postNotification("change_bookmark_noti", "bookmark");
                    }
                    dismiss();
                }
            }
        });

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Bottom gravity anchors the dialog at the foot of the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Returns "" when there is no WebView. Urls starting with "javascript:" (in any case) and urls
     * with a valid scheme come back trimmed. Anything else is rebuilt through WebAddress, falling
     * back to the trimmed text if parsing throws.
     */
    private String getCurrentPageUrl() {

        WebView web = controller.getCurrentWebView();
        if (null == web) {
            return "";
        }

        String urlString = UrlUtils.filterUrl(web.getUrl());
        web.getFavicon();

        String trimmedUrl = urlString.trim();
        if (!trimmedUrl.toLowerCase().startsWith("javascript:")) {
            if (Bookmarks.hasValidScheme(trimmedUrl)) {
                return trimmedUrl;
            } else {
                WebAddress address = null;
                try {
                    // WebAddress is given the untrimmed string; only the fallback uses the trimmed
                    // one.
                    address = new WebAddress(urlString);
                } catch (Exception e) {
                }
                return address != null ? address.toString() : trimmedUrl;
            }
        }
        return trimmedUrl;
    }
}
