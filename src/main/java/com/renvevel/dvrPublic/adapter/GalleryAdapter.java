/*
 * Binds gallery categories, each with an icon and title. A tap opens the remote file list for that
 * category's fragment type, tagged as the album fragment, but only when NetUtils reports a DVR
 * connection; otherwise a toast is shown and the screen stays put.
 */
package com.renvevel.dvrPublic.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.bean.GalleryItem;
import com.renvevel.dvrPublic.fragment.RemoteFileListFragment;
import com.renvevel.dvrPublic.manager.FragmentHelper;
import com.renvevel.dvrPublic.util.NetUtils;
import com.renvevel.dvrPublic.util.ToastUtil;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private List<GalleryItem> mGalleryList;
    private Activity mActivity;

    /**
     * The raw List is taken as is; each element must be a GalleryItem, since onBindViewHolder
     * reads items as that type.
     */
    public GalleryAdapter(List list, Activity activity) {
        mGalleryList = list;
        mActivity = activity;
    }

    @NonNull
    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryAdapter.ViewHolder holder, int position) {
        GalleryItem item = mGalleryList.get(position);
        holder.mIcon.setImageResource(item.getIconId());
        holder.mTitle.setText(item.getTitle());

        // The click listener is set anew on each bind and reads the item at the bound position
        // when clicked, so a recycled holder opens the category it currently shows.
        holder.mView.setOnClickListener(v -> {
            if (isConnectedDVR()) {
                RemoteFileListFragment fragment = new RemoteFileListFragment(mGalleryList.get(position).getFragmentType());
                FragmentHelper.switchFragment(fragment, FragmentHelper.FADE, FragmentHelper.ALBUM_FRAGMENT);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGalleryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView mIcon;
        private TextView mTitle;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIcon = view.findViewById(R.id.icon);
            mTitle = view.findViewById(R.id.title);
        }
    }

    /**
     * Returns false and shows the not-connected toast when no DVR link exists, so callers only
     * need to check the result.
     */
    private boolean isConnectedDVR() {
        if (!NetUtils.isConnectedDVR(mActivity)) {
            ToastUtil.showToast(mActivity, mActivity.getString(R.string.tip_dvr_not_connect));
            return false;
        }
        return true;
    }

}
