/*
 * Builds and places a popup menu of actions for a long-pressed web page element. show picks a menu
 * table from MenuConstants by the hit-test type. populateMenu turns each entry into a white
 * TextView with its own ContextMenuClickListener, separated by dividers. show then sizes the
 * window from the widest title and moves it so it stays on screen. The hit-test result lives in a
 * static field, so MenuConstants and every dialog instance read the one passed to the latest
 * constructor call, and dismiss drops the dialog so the next show builds a fresh one.
 */
package com.zalvilor.android.browser.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.ContextMenuClickListener;
import com.zalvilor.android.browser.Controller;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.util.DialogUtils;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.util.ViewUtils;

import java.util.HashMap;

public class ContextMenuDialog {
    private Context context;
    private Dialog dialog;
    private Controller controller;
    private Resources resources;
    /**
     * Two parallel rows from MenuConstants: row 0 holds view ids and row 1 the title string
     * resources of the same items in the same order; null when the hit type has no menu.
     */
    private int[][] menuItems;
    private View menuView;
    /**
     * Widest item title in pixels, raised by populateMenu and read by show to size the dialog.
     */
    private int maxTextWidth = 0;
    private int dialogHeight;
    private int menuType;
    private MenuConstants menuConstants;
    /**
     * Static so the static nested MenuConstants can read it in getMenu; each constructor call
     * replaces it for all instances.
     */
    private static HitTestResult hitTestResult;
    /**
     * Schemes for which links keep their open-in-new-tab and save items; each is compared exactly
     * against the scheme Uri parses out of the link.
     */
    private String[] allowedSchemes = new String[]{"data", "blob", "file", "filesystem", "http", "https", ""};

    public ContextMenuDialog(Context context, Controller controller, HitTestResult hit) {
        this.context = context;
        resources = this.context.getResources();
        this.controller = controller;
        hitTestResult = hit;
    }

    public void show(int menuType, float x, float y) {
        this.menuType = menuType;

        // We only want to show a context menu if we are
        // able to load an appropriate menu
        loadMenuItems(this.menuType);
        if (null == menuItems) {
            return;
        }

        // The dialog is reused across shows and only rebuilt after dismiss has set it to null. It
        // must exist before populateMenu runs, because each click listener receives it.
        if (null == dialog) {
            dialog = new Dialog(context, R.style.dialog);
        }

        populateMenu();

        dialog.setContentView(menuView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        lp.x = (int) x;
        lp.y = (int) y;
        int maxWidth = resources.getDimensionPixelOffset(R.dimen.context_menu_dialog_maxwidth);
        // Width is the widest title plus left and right padding, capped at the maximum dimension;
        // for example, 200 px of text with 16 px margins gives 232, or 200 if the maximum is 200.
        int width = maxTextWidth + resources.getDimensionPixelOffset(R.dimen.context_menu_dialog_margin_left_right) * 2;
        lp.width = width <= maxWidth ? width : maxWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Measured from the filled view before showing, since the window height itself stays
        // WRAP_CONTENT.
        dialogHeight = ViewUtils.measureHeight(menuView);
        int height = DisplayUtil.getScreenHeight(context) - DisplayUtil.getStatusBarHeight(context);

        //Y位置限定0到屏幕高度减去菜单高度与状态栏高度，X位置第一个if表示X位置不能超出屏幕宽度，否则从左边进入
        if (y + dialogHeight > (height - resources.getDimension(R.dimen.toolbar_height) - DisplayUtil.getNavigationBarHeight(context))) {
            // Reached when the menu would run past the area above the toolbar and navigation bar.
            // Both branches move it up so its bottom sits one toolbar height above the usable
            // bottom; for example, usable height 1860, menu 300 and toolbar 48 give y = 1512.
            if (BrowserSettings.getInstance().isFullScreenEnabled()) {
                lp.y = (int) (height - dialogHeight - resources.getDimension(R.dimen.toolbar_height));
            } else {
                lp.y = (int) (height - dialogHeight - resources.getDimension(R.dimen.toolbar_height));
            }
        }
        // A menu taller than the usable area would get a negative y, so it is pinned to the top.
        lp.y = lp.y < 0 ? 0 : lp.y;

        int screenWidth = DisplayUtil.getScreenWidth(context);
        // An x past the screen width is wrapped back by one screen width; for example, 1200 on a
        // 1080 px screen becomes 120.
        if (lp.x > screenWidth) {
            lp.x = lp.x - screenWidth;
        }

        // A menu that would overflow the right edge opens to the left of the touch point instead,
        // never past 0; for example, x 900 and width 300 on a 1080 px screen move to 600.
        if (lp.x + lp.width > screenWidth) {
            lp.x -= lp.width;
            lp.x = lp.x >= 0 ? lp.x : 0;
        }

        if (DisplayUtil.isInMultiWindowMode(context)) {
            // In split screen a menu taller than the split-screen maximum is capped at it.
            float maxHeight = context.getResources().getDimension(R.dimen.context_menu_dialog_splitscreen_max_height);
            if (dialogHeight > maxHeight) {
                lp.height = (int) maxHeight;
            }
        }

        // Position and size take effect only once they are written back to the window.
        window.setAttributes(lp);

        DialogUtils.showDialogSafely(context, dialog);

    }

    /**
     * Returns true only when the parsed scheme equals an entry. The comparison is case-sensitive,
     * and a URL with no scheme yields a null scheme, which matches none.
     */
    private boolean isAllowedScheme(String url) {
        String scheme = Uri.parse(url).getScheme();
        for (String prefix : allowedSchemes) {
            if (prefix.equals(scheme)) {
                return true;
            }
        }
        return false;
    }

    private void populateMenu() {
        // A new view is inflated on every show, so items from an earlier show are not carried
        // over.
        menuView = null;
        menuView = ((Activity) context).getLayoutInflater()
                .inflate(R.layout.contextmenu_dialog_layout, null);

        LinearLayout menuItemsParentLayout = (LinearLayout) menuView.findViewById(R.id.menu_item_parent);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams lp2;
        int dividerHeight = resources.getDimensionPixelOffset(R.dimen.context_menu_dialog_divider_height);
        // Walks the ids in row 0 and reads the matching title from row 1 at the same index.
        for (int i = 0; i < menuItems[0].length; i++) {
            if (menuType == HitTestResult.SRC_ANCHOR_TYPE
                    || menuType == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                String url = "";
                // For a link hit the extra is its URL. Links whose scheme is not allowed lose only
                // the save-link and open-new-tab items; their other items stay.
                if (null != hitTestResult) {
                    url = hitTestResult.getExtra();
                }

                if (!isAllowedScheme(url)) {
                    if (menuItems[0][i] == R.id.save_link_context_menu_id ||
                            menuItems[0][i] == R.id.open_newtab_context_menu_id) {
                        continue;
                    }
                }
            }

            TextView textView = new TextView(context);
            textView.setId(menuItems[0][i]);
            textView.setText(menuItems[1][i]);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14.0f);
            textView.setGravity(Gravity.START);
            textView.setPadding(resources.getDimensionPixelOffset(R.dimen.context_menu_dialog_margin_left_right),
                    resources.getDimensionPixelOffset(R.dimen.context_menu_dialog_margin_top_btm),
                    resources.getDimensionPixelOffset(R.dimen.context_menu_dialog_margin_left_right),
                    resources.getDimensionPixelOffset(R.dimen.context_menu_dialog_margin_top_btm));
            menuItemsParentLayout.addView(textView, lp1);
            // Each item gets its own listener carrying its id, title, the hit result, the
            // controller and this dialog.
            textView.setOnClickListener(new ContextMenuClickListener(context,
                    menuItems[0][i], menuItems[1][i], hitTestResult,
                    controller, dialog));
            // Measured with the item's own paint, after text size 14 is set, so show can fit the
            // dialog to the longest title.
            float textWidth = textView.getPaint().measureText(resources.getString(menuItems[1][i]));
            if (maxTextWidth < textWidth) {
                maxTextWidth = (int) textWidth;
            }

            // A divider follows every index except the last one.
            if(i != menuItems[0].length - 1) {
                View divider = new View(context);
                lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dividerHeight);
                divider.setBackgroundColor(resources.getColor(R.color.longclick_menu_divider_bg));
                menuItemsParentLayout.addView(divider,lp2);
            }
        }
    }

    private void loadMenuItems(int menuType) {
        // The tables are built once per dialog object and reused on later shows.
        if (null  == menuConstants) {
            menuConstants = new MenuConstants();
        }

        menuItems = menuConstants.getMenu(menuType);
    }

    /**
     * Must follow a show that created the dialog, since it is dismissed without a null check;
     * afterwards the next show builds a new dialog.
     */
    public void dismiss() {
        menuView = null;
        dialog.dismiss();
        dialog = null;
    }

    /**
     * Holds the fixed menu tables, each a pair of rows with view ids and titles in matching order,
     * and maps a WebView hit type to one of them.
     */
    private static class MenuConstants {
        /**
         * The names corresponding to each of the following menu
         * definitions.
         */
        private final String[] menuNames = {
                "PHONE_MENU",
                "EMAIL_MENU",
                "GEO_MENU",
                "ANCHOR_MENU",
                "IMAGE_MENU",
                "SELECT_TEXT_MENU"
        };

        /**
         *  Menu item titles for different types of links.
         */
        private final  int[][] phoneMenu = new int[][] {
                {
                        R.id.dial_context_menu_id,
                        R.id.add_contact_context_menu_id,
                        R.id.copy_phone_context_menu_id
                },
                {
                        R.string.contextmenu_dial_dot,
                        R.string.contextmenu_add_contact,
                        R.string.contextmenu_copy
                }
        };

        private final  int[][] emailMenu = new int[][] {
                {
                        R.id.email_context_menu_id,
                        R.id.copy_mail_context_menu_id
                },
                {
                        R.string.contextmenu_send_mail,
                        R.string.contextmenu_copy
                }
        };

        private final  int[][] geoMenu = new int[][] {
                {
                        R.id.map_context_menu_id,
                        R.id.copy_geo_context_menu_id
                },
                {
                        R.string.contextmenu_map,
                        R.string.contextmenu_copy
                }
        };

        private final  int[][] anchorMenu = new int[][] {
                {
                        R.id.open_newtab_context_menu_id,
                        R.id.save_link_context_menu_id,
                        R.id.copy_link_context_menu_id,
                },
                {
                        R.string.contextmenu_openlink_newwindow,
                        R.string.contextmenu_savelink,
                        R.string.contextmenu_copylink
                }
        };
        private final  int[][] imageMenu = new int[][] {
                {
                        R.id.download_context_menu_id,
                        R.id.view_image_context_menu_id,
                        R.id.set_wallpaper_context_menu_id,
                        R.id.share_link_context_menu_id
                },
                {
                        R.string.contextmenu_download_image,
                        R.string.contextmenu_view_image,
                        R.string.contextmenu_set_wallpaper,
                        R.string.contextmenu_sharelink
                }
        };

        /**
         * Used for an image wrapped in a link: the link items followed by the image items.
         */
        private final  int[][] extendedImageMenu = new int[][] {
                {
                        R.id.open_newtab_context_menu_id,
                        R.id.save_link_context_menu_id,
                        R.id.copy_link_context_menu_id,
                        R.id.download_context_menu_id,
                        R.id.view_image_context_menu_id,
                        R.id.set_wallpaper_context_menu_id,
                        R.id.share_link_context_menu_id
                },
                {
                        R.string.contextmenu_openlink_newwindow,
                        R.string.contextmenu_savelink,
                        R.string.contextmenu_copylink,
                        R.string.contextmenu_download_image,
                        R.string.contextmenu_view_image,
                        R.string.contextmenu_set_wallpaper,
                        R.string.contextmenu_sharelink
                }
        };

        private final  int[][] selectTextMenu = new int[][] {
                {
                        R.id.select_text_menu_id
                },
                {
                        R.string.select_dot
                }
        };


        /**
         *  Map each of the menu arrays to its corresponding name.
         */
        private HashMap<String, int[][]> menuMap;

        /**
         * Fills menuMap by pairing each name in menuNames with the table at the same index.
         */
        public MenuConstants() {
            if (null == menuMap) {
                menuMap = new HashMap<>();
            }

            menuMap.clear();
            menuMap.put(menuNames[0], phoneMenu);
            menuMap.put(menuNames[1], emailMenu);
            menuMap.put(menuNames[2], geoMenu);
            menuMap.put(menuNames[3], anchorMenu);
            menuMap.put(menuNames[4], imageMenu);
            menuMap.put(menuNames[5], selectTextMenu);
        }

        /**
         * Returns the shared table itself, not a copy, so callers must not change it. Any other
         * hit type gets null, which makes show return without a dialog.
         */
        public int[][] getMenu(int menuType) {
            switch (menuType) {
                case WebView.HitTestResult.PHONE_TYPE:
                    return phoneMenu;
                case WebView.HitTestResult.GEO_TYPE:
                    return geoMenu;
                case WebView.HitTestResult.EMAIL_TYPE:
                    return emailMenu;
                case WebView.HitTestResult.IMAGE_TYPE:
                    return imageMenu;
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    return anchorMenu;
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    // From Android M on, the extra of an image link is parsed and tested with
                    // ContextMenuClickListener.isImageUri. An image gets the combined link and
                    // image items, and anything else gets only the link items; earlier versions
                    // get the image items.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String url =  hitTestResult.getExtra();
                        Uri uri = Uri.parse(url);
                        if (ContextMenuClickListener.isImageUri(uri)) {
                            return extendedImageMenu;
                        } else {
                            return anchorMenu;
                        }
                    } else {
                        return imageMenu;
                    }
                default:
                    return null;
            }
        }
    }
}
