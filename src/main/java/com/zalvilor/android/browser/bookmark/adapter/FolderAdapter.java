/*
 * Lists folder names so the user can pick one. Every row uses the same layout, so the view type is
 * ignored. Tapping a row sets the hosting activity's result to RESULT_OK with the chosen name
 * under the "folder" extra, then finishes that activity.
 */
package com.zalvilor.android.browser.bookmark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserBookmarksAdapter;
import com.zalvilor.android.browser.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {

    private List<String> folders;
    private BrowserBookmarksAdapter.OnBookmarksClickListener clickListener;
    private Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The list is held, not copied, and getItemCount, binding and taps all read it directly, so
     * the caller must notify the adapter after changing it.
     */
    public FolderAdapter(Activity activity, List<String> folders) {
        this.folders = folders;
        this.activity = activity;
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        holder.nameView.setText(folders.get(position));
        holder.folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read from the list at tap time, using the position captured when the
                // row was bound.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("folder", folders.get(position)));
                activity.finish();
            }
        });
    }

    @NonNull
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        LinearLayout folderLayout;

        ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.folder_name);
            folderLayout = (LinearLayout) view.findViewById(R.id.ll_folder);
        }
    }

}
