/*
 * Supplies rows for a single-choice dialog list from a fixed string array. The row whose index
 * equals the shared DialogUtils.currentItem gets a selected icon and blue text, and the rest are
 * drawn grey. Row count comes from that array rather than from ArrayAdapter's own item list, which
 * stays empty because the super constructor gets no items.
 */
package com.renvevel.dvrPublic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.util.DialogUtils;

import java.util.HashSet;
import java.util.Set;

public class DialogChoiceAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] mItems;
    private int mResId;
    private boolean mIsCheckbox = false;
    public Set<Integer> mCheckedSet = new HashSet<>();

    public DialogChoiceAdapter(@NonNull Context context, int resource, String[] items) {
        super(context, resource);
        this.mContext = context;
        this.mItems = items;
        this.mResId = resource;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = View.inflate(mContext, mResId, null);
        TextView title = view.findViewById(R.id.item_content);
        ImageView imgView = view.findViewById(R.id.select_icon);
        title.setText(mItems[position]);
        // The selection is read at bind time, so after DialogUtils.currentItem changes the list
        // must redraw for the marker to move.
        if (position == DialogUtils.currentItem) {
            imgView.setBackgroundResource(R.drawable.select_icon_sel);
            title.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            imgView.setBackgroundResource(R.drawable.select_icon);
            title.setTextColor(Color.GRAY);
        }

        int width = (int) mContext.getResources().getDimension(R.dimen.dialog_width);
        int height = (int) mContext.getResources().getDimension(R.dimen.dialog_select_item_height);
        // Every row gets the same fixed size from dimension resources; getDimension returns pixels
        // as a float and the cast drops the fraction.
        view.setLayoutParams(new AbsListView.LayoutParams(width, height));
        return view;
    }

    public void setCheckbox(boolean isCheckbox) {
        mIsCheckbox = isCheckbox;
    }
}
