/*
 * Shows a list of Folder objects as RecyclerView rows, each with a name, a file count and a
 * highlight when the folder is selected. onCreateViewHolder inflates a row, and the ViewHolder
 * looks up its child views once. onBindViewHolder then fills those views from the folder at the
 * given position. The adapter reads the caller's list directly, so changes to selection or
 * contents show only after the rows are bound again.
 */
package com.jaltaro.medicalrecords.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltaro.medicalrecords.R;
import com.jaltaro.medicalrecords.entity.Folder;

import java.util.List;

public class FoldersAdapter extends
        RecyclerView.Adapter<FoldersAdapter.ViewHolder> {

    Context ctx;
    List<Folder> foldersList;

    /**
     * Returns the folder at a row position from the same list used for binding, so a clicked
     * position maps to its Folder.
     */
    public Folder getItem(int position) {
        return foldersList.get(position);
    }

    public FoldersAdapter(Context ctx, List<Folder> foldersList) {
        super();
        this.foldersList = foldersList;
        this.ctx = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Folder folder = foldersList.get(position);
        holder.nameTv.setText(folder.getName());
        // The count and the label are joined with a space; for example, 3 files gives "3 "
        // followed by the medical_record string.
        holder.filesCountTv.setText(folder.getFilesCount() + " " + ctx.getString(R.string.medical_record));

        // Both branches set the icon and the background because rows are reused. Without the else
        // branch, a recycled row would keep an earlier folder's highlight.
        if(folder.isSelected()) {
            holder.selectedIv.setVisibility(View.VISIBLE);
            holder.folderBackground.setBackgroundColor(ContextCompat.getColor(ctx, R.color.light_gray));
        } else {
            holder.selectedIv.setVisibility(View.GONE);
            holder.folderBackground.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return foldersList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public TextView filesCountTv;
        public ImageView selectedIv;
        public View folderBackground;


        public ViewHolder(View view) {
            super(view);
            folderBackground = view.findViewById(R.id.folder_background);
            nameTv = view.findViewById(R.id.folder_name_tv);
            filesCountTv = view.findViewById(R.id.files_count_tv);
            selectedIv = view.findViewById(R.id.selected_iv);
        }
    }
}
