/*
 * Shows recent history and bookmark folders in one fragment, reading both from content providers
 * into UrlData lists. History appears in a RecyclerView whose adapter wraps historyShown, a subset
 * of historyList. That subset holds the first three entries when collapsed and up to ten when
 * expanded. Bookmarks are grouped by folder and handed to an ExpandLayoutHelper built around
 * bookmarkRecycler. Notifications on CHANGE_BOOKMARK_TOPIC, tagged "bookmark" or "recently",
 * reload the matching section while the view exists. Taps go through
 * CombinedBookmarksCallbackWrapper to the host activity, which must implement
 * CombinedBookmarksCallbacks.
 */
package com.zalvilor.android.browser.bookmark;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvilor.android.browser.BookmarkUtils;
import com.zalvilor.android.browser.BrowserBookmarksAdapter;
import com.zalvilor.android.browser.BrowserBookmarksItem;
import com.zalvilor.android.browser.CombinedBookmarksCallbacks;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bookmark.adapter.ExpandLayoutHelper;
import com.zalvilor.android.browser.image.ImageLoader;
import com.zalvilor.android.browser.provider.BrowserContract;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserBookmarksPage extends Fragment implements BrowserBookmarksAdapter.OnBookmarksClickListener {

    LinearLayout emptyInfoLayout;

    RecyclerView bookmarkRecycler;

    List<UrlData> bookmarkList;

    List<UrlData> historyList;

    /**
     * historyAdapter stays null when the page opens with no history. The change listener creates
     * it on the first history reload.
     */
    BookmarkAdapter historyAdapter, bookmarkAdapter;

    ExpandLayoutHelper expandHelper;

    /**
     * Maps a folder name to its bookmarks that have a URL. A folder known only from a URL-less row
     * gets no entry.
     */
    Map<String, List<UrlData>> folderMap;

    /**
     * Folder names in the order first seen in the cursor, with "Favorite" moved to the front when
     * present.
     */
    List<String> folderNames;

    /**
     * True while at most the first three history entries are shown. It decides what the arrow tap
     * does next.
     */
    boolean historyCollapsed;

    ImageView historyArrow;

    /**
     * Backs historyAdapter and is refilled in place, so adapter and field must refer to the same
     * list.
     */
    List<UrlData> historyShown;

    private LinearLayout emptyBookmarkLayout;
    private BookmarksPageCallbacks callbacks;
    public static final String DISABLE_NEW_WINDOW_TOPIC = "disable_new_window";
    /**
     * Topic the bookmark editor posts to. The tag passed with it picks which section to reload.
     */
    public static final String CHANGE_BOOKMARK_TOPIC = "change_bookmark_noti";
    public static final String BOOKMARK_FOLDER_TAG = "bookmark";
    public static final String RECENTLY_FOLDER_TAG = "recently";


    private TopicSubscriber<String> changeListener = new TopicSubscriber<String>() {
        @Override
        public void onNotify(String topic, String tag) {
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            switch (tag) {
                // loadBookmarks replaces expandHelper with a new one, so refresh must be called
                // after the reload and on the new instance.
                case BOOKMARK_FOLDER_TAG:
                    loadBookmarks();
                    bookmarkTitleLayout.setVisibility(folderNames.isEmpty() ? View.GONE : View.VISIBLE);
                    updateEmptyState();
                    expandHelper.refresh();
                    break;
                case RECENTLY_FOLDER_TAG:
                    loadHistory();
                    // Resets history to its collapsed form. For example, five entries show three
                    // and make the arrow visible, while three or fewer are shown in full with the
                    // arrow hidden.
                    if (historyList != null && historyShown != null) {
                        historyShown.clear();
                        if (historyList.size() <= 3) {
                            historyArrow.setVisibility(View.GONE);
                            historyShown.addAll(historyList);
                        } else {
                            historyShown.addAll(historyList.subList(0, 3));
                            historyArrow.setVisibility(View.VISIBLE);
                        }
                    }
                    if (historyAdapter == null) {
                        // A page opened without history has no adapter on its list yet.
                        historyAdapter = new BookmarkAdapter(getActivity(), historyShown, BrowserBookmarksPage.this);
                        ((RecyclerView) getView().findViewById(R.id.rv_history)).setAdapter(historyAdapter);
                    }
                    historyAdapter.notifyDataSetChanged();
                    // After a reload the list is back to three entries, so the flag and the down
                    // arrow are reset to match.
                    historyCollapsed = true;
                    ImageLoader.getInstance().loadResource(getActivity(), R.drawable.ic_browser_arrow_down, historyArrow);
                    // The title row is hidden when the reload finds no history, and
                    // updateEmptyState then decides whether the empty hint appears.
                    getView().findViewById(R.id.ll_history_title).setVisibility(historyList.isEmpty() ? View.GONE : View.VISIBLE);
                    updateEmptyState();
                    break;
                default:
                    break;
            }
        }
    };
    private LinearLayout bookmarkTitleLayout;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        bookmarkRecycler = (RecyclerView) view.findViewById(R.id.rv_bookmark);
        // Both lists must be loaded before initViews, which reads historyList, folderNames and
        // expandHelper. bookmarkRecycler is assigned first because loadBookmarks builds the helper
        // around it.
        loadHistory();
        loadBookmarks();
        initViews(view);
        // The matching unsubscribe happens in onDestroy.
        NotificationCenter.getInstance().subscribe(CHANGE_BOOKMARK_TOPIC, changeListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View rootView) {
        emptyBookmarkLayout = (LinearLayout) rootView.findViewById(R.id.empty_info_bookmark);
        // Needs emptyBookmarkLayout assigned just above. The lists were already loaded by
        // onCreateView.
        updateEmptyState();
        final LinearLayout historyTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_history_title);
        bookmarkTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_bookmark_title);
        historyCollapsed = true;
        // The host activity is cast here, so it must implement CombinedBookmarksCallbacks, or a
        // ClassCastException is thrown.
        callbacks = new CombinedBookmarksCallbackWrapper((CombinedBookmarksCallbacks) getActivity());
        historyArrow = (ImageView) rootView.findViewById(R.id.iv_history_arrow);
        emptyInfoLayout = (LinearLayout) rootView.findViewById(R.id.empty_info_bookmark);

        final RecyclerView historyRecycler = (RecyclerView) rootView.findViewById(R.id.rv_history);
        historyShown = new ArrayList<>();

        historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if (historyList != null && !historyList.isEmpty()) {
            historyTitleLayout.setVisibility(View.VISIBLE);

            // Collapsed display shows the first three entries. The arrow appears only when there
            // are more, for example when there are four.
            if (historyList.size() <= 3) {
                historyArrow.setVisibility(View.GONE);
                historyShown.addAll(historyList);
            } else {
                historyShown.addAll(historyList.subList(0, 3));
                historyArrow.setVisibility(View.VISIBLE);
            }
            historyAdapter = new BookmarkAdapter(getActivity(), historyShown, this);
            historyRecycler.setItemAnimator(new DefaultItemAnimator());
            historyRecycler.setAdapter(historyAdapter);
        } else {
            historyTitleLayout.setVisibility(View.GONE);
        }

        bookmarkRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        if (folderNames != null && !folderNames.isEmpty()) {
            bookmarkTitleLayout.setVisibility(View.VISIBLE);
            /**
             * If have default folder or other has content,priority show bookMarks
             */
            emptyBookmarkLayout.setVisibility(View.GONE);
            bookmarkRecycler.setItemAnimator(new DefaultItemAnimator());
            // The sections were already added by loadBookmarks, so this only renders them into
            // bookmarkRecycler.
            expandHelper.refresh();
        } else {
            bookmarkTitleLayout.setVisibility(View.GONE);
        }


        historyArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyShown.clear();
                if (historyCollapsed) {
                    // Expanding caps the list at ten entries. For example, 25 history entries show
                    // 10 and 6 show all 6.
                    if (historyList.size() >= 10) {
                        historyShown.addAll(historyList.subList(0, 10));
                    } else {
                        historyShown.addAll(historyList);
                    }
                    // Each toggle installs a new adapter over the refilled historyShown instead of
                    // notifying the old one, and historyAdapter is replaced to match.
                    historyAdapter = new BookmarkAdapter(getActivity(), historyShown, BrowserBookmarksPage.this);
                    historyRecycler.setAdapter(historyAdapter);
                    historyCollapsed = false;
                    ImageLoader.getInstance().loadResource(getActivity(), R.drawable.ic_browser_arrow_up, historyArrow);
                } else {
                    // Collapsing goes back to the first three entries of historyList.
                    historyShown.addAll(historyList.subList(0, 3));
                    historyAdapter = new BookmarkAdapter(getActivity(), historyShown
                            , BrowserBookmarksPage.this);
                    historyRecycler.setAdapter(historyAdapter);
                    historyCollapsed = true;
                    ImageLoader.getInstance().loadResource(getActivity(), R.drawable.ic_browser_arrow_down, historyArrow);
                }
            }
        });
    }


    private void updateEmptyState() {
        // The empty hint shows only when there is neither history nor any bookmark folder. A
        // folder with no bookmarks is enough to hide it.
        if ((historyList != null && !historyList.isEmpty())
                || (folderNames != null && !folderNames.isEmpty())) {
            /**
             * Hide the empty hint when there is history or bookmark content
             */
            emptyBookmarkLayout.setVisibility(View.GONE);
        } else {
            emptyBookmarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces historyList with a fresh list on every call. Rows with an empty URL are skipped,
     * and each kept row becomes a UrlData carrying its title, URL and thumbnail bytes.
     */
    public void loadHistory() {
        historyList = new ArrayList<>();
        Cursor c = getActivity().getContentResolver().query(BrowserContract.History.CONTENT_URI, null, null, null, null);
        // A null or empty cursor leaves historyList empty, not null, so callers can call isEmpty
        // on it safely.
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return;
        }
        while (c.moveToNext()) {
            String url = c.getString(c.getColumnIndex("url"));
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            String title = c.getString(c.getColumnIndex("title"));
            byte[] thumb= c.getBlob(c.getColumnIndex("thumbnail"));
            UrlData item = new UrlData(title, "", url);
            item.thumbnail = thumb;
            historyList.add(item);
        }
        c.close();
    }

    /**
     * Rebuilds folderMap, folderNames and a new expandHelper from the bookmarks provider. A null
     * or empty cursor returns early with a helper that has no sections.
     */
    public void loadBookmarks() {
        folderMap = new HashMap<>();
        folderNames =new ArrayList<>();
        expandHelper=new ExpandLayoutHelper(getActivity(),bookmarkRecycler,this);
        ContentResolver cr = getActivity().getContentResolver();
        bookmarkList = new ArrayList<>();
        Cursor cursor = cr.query(BookmarkUtils.getBookmarksUri(getActivity()),null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        while (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String folderName = cursor.getString(cursor.getColumnIndex("sync1"));
            // A row with a folder name but no URL still registers the folder.
            // ChooseBMFolderActivity creates new folders this way, so an empty folder still
            // appears.
            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(folderName)) {
                continue;
            }
            // A bookmark without a "sync1" value belongs to "Favorite", the same default
            // AddBookMarkActivity uses.
            if (TextUtils.isEmpty(folderName)) {
                folderName = "Favorite";
            }
            byte[] data = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
            UrlData item = new UrlData(title, "", url);
            // The folder name becomes the entry's displayTitle, which BookmarkAdapter passes to
            // DeleteBookMarkPop.
            item.setDisplayTitle(folderName);
            item.thumbnail = data;
            if (!folderNames.contains(folderName)) {
                folderNames.add(folderName);
            }
            if (!TextUtils.isEmpty(url)) {
                if (folderMap.get(folderName) != null) {
                    folderMap.get(folderName).add(item);
                } else {
                    List<UrlData> list = new ArrayList<>();
                    list.add(item);
                    folderMap.put(folderName, list);
                }
            }
        }
        // Moves "Favorite" to the front when present. For example, Work, Favorite, News becomes
        // Favorite, Work, News.
        if (folderNames.remove("Favorite")) {
            folderNames.add(0, "Favorite");
        }
        // Folders with bookmarks are added as sections first, then empty folders in their relative
        // order. Continuing the example, an empty Work folder ends up last: Favorite, News, Work.
        List<String> emptyFolders = new ArrayList<>();
        for (String name : folderNames) {
            if (folderMap.get(name) != null && !folderMap.get(name).isEmpty()) {
                expandHelper.addSection(name, folderMap.get(name));
            } else {
                emptyFolders.add(name);
            }
        }
        for (String name : emptyFolders) {
            expandHelper.addSection(name, new ArrayList<UrlData>());
        }
        cursor.close();
    }

    /**
     * Each thread gets its own Options object. decodeThumbnail sets every field it uses on every
     * call, so reuse between calls carries no stale settings.
     */
    static ThreadLocal<BitmapFactory.Options> bitmapOptions = new ThreadLocal<BitmapFactory.Options>() {
        @Override
        protected BitmapFactory.Options initialValue() {
            return createOptions();
        }

        protected BitmapFactory.Options createOptions() {
            return new BitmapFactory.Options();
        }
    };

    /**
     * Decodes the blob at columnIndex, returning null when the column holds null. inBitmap may be
     * null, in which case a new bitmap is allocated.
     */
    public static Bitmap decodeThumbnail(Cursor cursor, int columnIndex, Bitmap inBitmap) {
        byte[] data = cursor.getBlob(columnIndex);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = bitmapOptions.get();
        // inBitmap asks the decoder to reuse that bitmap's memory, and inScaled false keeps the
        // image at its stored pixel size.
        options.inBitmap = inBitmap;
        options.inSampleSize = 1;
        options.inScaled = false;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IllegalArgumentException exception) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }


    @Override
    public void onBookmarkClick(BrowserBookmarksItem item) {
        // History rows and bookmark sections both route taps here, and the host activity opens the
        // URL.
        callbacks.onItemClick(item);
    }

    @Override
    public void onBookmarkLongClick(BrowserBookmarksItem item) {

    }

    @Override
    public void onBookmarkAction(BrowserBookmarksItem item) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, NotificationCenter would keep calling a listener that reaches into this
        // fragment's views after it is gone.
        NotificationCenter.getInstance().unsubscribe(CHANGE_BOOKMARK_TOPIC, changeListener);
    }

    /**
     * Narrow click contract between this page and its host. CombinedBookmarksCallbackWrapper
     * adapts CombinedBookmarksCallbacks to it.
     */
    interface BookmarksPageCallbacks {
        boolean onItemClick(BrowserBookmarksItem item);
    }

    private static class CombinedBookmarksCallbackWrapper implements BookmarksPageCallbacks {
        private CombinedBookmarksCallbacks callbacks;

        private CombinedBookmarksCallbackWrapper(CombinedBookmarksCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public boolean onItemClick(BrowserBookmarksItem item) {
            // Only the URL is passed on, and the result is false on every call.
            callbacks.openUrl(item.url);
            return false;
        }

    }
}
