/*
 * Binds the recorder's remote file list: each row shows a thumbnail loaded from a device URL built
 * from the file name, and a name taken from the file path. A public check mode shows checkboxes
 * and records the chosen adapter positions in positionSet. Taps and long presses go first to the
 * listener set through setOnItemClickListener, which must be set before the first click.
 */
package com.renvevel.dvrPublic.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.bean.FileListItemBean;
import com.renvevel.dvrPublic.fragment.RemoteFileListFragment;
import com.renvevel.dvrPublic.mstar.MstarCommand;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RemoteVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<FileListItemBean> fileBeanList;
    private RemoteFileListFragment mFragment;
    private boolean mIsPhoto;
    /**
     * Set by the owner; after changing it the list must be rebound for checkbox visibility to
     * follow, since only onBindViewHolder applies it.
     */
    public boolean isCheckMode;
    /**
     * Holds adapter positions of checked rows, boxed as Integer; positions are those captured at
     * bind time.
     */
    public Set<Integer> positionSet = new HashSet<>();
    private OnItemClickListener mItemClickListener;

    public RemoteVideoListAdapter(Context context, List<FileListItemBean> list, Fragment fragment) {
        mContext = context;
        fileBeanList = list;
        // The fragment passed in must be a RemoteFileListFragment, or this cast throws
        // ClassCastException.
        mFragment = (RemoteFileListFragment)fragment;
        mIsPhoto = mFragment.getType().equals("photo") || mFragment.getType().equals("photoRear");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_list, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileListItemBean itemBean = fileBeanList.get(position);

        // thumbnail URL on the device, built from the file name without its first four characters
        String url = MstarCommand.FILE_THUMB + itemBean.getName().substring(4);
        // The same default icon stands in while loading and on failure, so a missing thumbnail
        // leaves a generic icon rather than an empty cell.
        Glide.with(mContext).load(Uri.parse(url))
                .placeholder(R.drawable.default_file_icon)
                .error(R.drawable.default_file_icon)
                .fitCenter()
                .into(((FileViewHolder)holder).mThumb);

        // Checkbox state is restored from positionSet on each bind, so recycled rows show the
        // right mark after scrolling.
        if (isCheckMode) {
            ((FileViewHolder)holder).mCheckBox.setVisibility(View.VISIBLE);
            ((FileViewHolder)holder).mCheckBox.setChecked(positionSet.contains(position));
        } else {
            ((FileViewHolder)holder).mCheckBox.setVisibility(View.GONE);
        }

        ((FileViewHolder)holder).mView.setOnClickListener(v -> {
            // The listener runs before the selection toggles, so during onItemClick positionSet
            // still holds the state from before this tap.
            mItemClickListener.onItemClick(v, position);
            if (isCheckMode) {
                if (positionSet.contains(position)) {
                    // remove gets an autoboxed Integer, so it removes the stored position value.
                    positionSet.remove(position);
                } else {
                    positionSet.add(position);
                }
                FileViewHolder viewHolder = (FileViewHolder)holder;
                // The checkbox is flipped in place instead of rebinding the row; it stays in step
                // with positionSet because the bind set it from the set.
                viewHolder.mCheckBox.setChecked(!viewHolder.mCheckBox.isChecked());
            }
        });
        ((FileViewHolder)holder).mView.setOnLongClickListener(v -> {
            mItemClickListener.onItemLongClick(v, position);
            return true;
        });

        ((FileViewHolder)holder).mName.setText(itemBean.getPath().substring(itemBean.getPath().lastIndexOf("/")+1));
    }

    @Override
    public int getItemCount() {
        return fileBeanList.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageView mThumb;
        TextView mName;
        CheckBox mCheckBox;

        public FileViewHolder(View view) {
            super(view);
            mView = view;
            mCheckBox = view.findViewById(R.id.checkbox);
            mThumb = view.findViewById(R.id.item_thumb);
            mName = view.findViewById(R.id.file_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private String sizeFormat(String sizeStr) {
        // Formats a byte count string with 1024-based units; a non-numeric string makes parseLong
        // throw NumberFormatException.
        long dataSize = Long.parseLong(sizeStr);
        if (dataSize <= 0) {
            return "0";
        }
        String fileType[] = {"B", "KB", "MB", "GB", "TB"};
        // The unit index is the integer part of log base 1024: 1536 gives 1.06, so index 1, and
        // 1536 / 1024 = 1.5 prints as 1.5KB; 500 gives index 0 and prints 500B.
        int typeIndex = (int)(Math.log10(dataSize) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(dataSize / Math.pow(1024, typeIndex)) + fileType[typeIndex];
    }
}
