/*
 * Lists locally stored videos by name, with a thumbnail that Glide loads from each item's
 * thumbnail file path. The context used for Glide comes from setContext, not the constructor, so
 * it has to be set before the list is bound.
 */
package com.renvevel.dvrPublic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevel.dvrPublic.Interface.RecyclerItemClickListener;
import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.bean.FileListItemBean;
import com.renvevel.dvrPublic.util.LogUtil;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListAdapter extends RecyclerView.Adapter<LocalVideoListAdapter.ViewHolder>{
    private static final String TAG = "LocalVideoListAdapter";

    /**
     * Null until setContext is called; onBindViewHolder passes it straight to Glide.with.
     */
    private Context context;

    private RecyclerItemClickListener mListener;

    private List<FileListItemBean> fileListItemBeanList = new ArrayList<>();


    /**
     * The given list is kept, not copied, so later changes to it show after a notify call.
     */
    public LocalVideoListAdapter(List<FileListItemBean> videos) {
        this.fileListItemBeanList = videos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video,parent,false);
        LogUtil.v(TAG,"加载item布局");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.getTextView().setText(fileListItemBeanList.get(position).getName());
        LogUtil.v(TAG,"设置名字");
        // getThumbPath is treated as a path on local storage; Glide loads that File and fills the
        // item image when ready.
        File thumbPath = new File(fileListItemBeanList.get(position).getThumbPath());
        Glide.with(context).load(thumbPath).into(holder.imageView);
        LogUtil.v(TAG,"设置图片");

    }

    @Override
    public int getItemCount() {
        LogUtil.v(TAG,"video.size=" + fileListItemBeanList.size());
        // A null list counts as zero items.
        return fileListItemBeanList != null ? fileListItemBeanList.size():0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        private final ImageView imageView;


        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View inflate) {
            super(inflate);
            textView = inflate.findViewById(R.id.tx_item_name);
            imageView = inflate.findViewById(R.id.iv_item_thumb);
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
    public void setItemClickListener(RecyclerItemClickListener listener) {
        mListener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
