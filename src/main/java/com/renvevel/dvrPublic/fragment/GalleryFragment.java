/*
 * Shows a two-column grid of six gallery categories: front and rear for normal recordings, for
 * event recordings and for photos. Each view creation rebuilds the item list through initList and
 * hands it to a new GalleryAdapter. onResume sets the activity's shared title to the gallery title
 * whenever the page becomes active.
 */
package com.renvevel.dvrPublic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.adapter.GalleryAdapter;
import com.renvevel.dvrPublic.bean.GalleryItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    private RecyclerView mGalleryView;
    private GalleryAdapter mAdapter;
    private List<GalleryItem> mGalleryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        mGalleryView = view.findViewById(R.id.gallery_list);

        // initList must run before the adapter is built, since it creates the list the adapter
        // receives.
        initList();
        mAdapter = new GalleryAdapter(mGalleryList, getActivity());
        // Two columns lay the six items out as three rows, with each front item on the left and
        // its rear item on the right.
        GridLayoutManager mgr =new GridLayoutManager(this.getContext(),2);
        mGalleryView.setLayoutManager(mgr);
        mGalleryView.setAdapter(mAdapter);


        return view;
    }

    /**
     * A new list is created on every call, so items from an earlier view are replaced rather than
     * added to; each item holds an icon, a localized title and a key string that GalleryAdapter
     * receives.
     */
    private void initList() {
        mGalleryList = new ArrayList<>();
        GalleryItem galleryItem = new GalleryItem(R.drawable.normal_gallery,
                getString(R.string.normal_front_fragment_title),
                "normal");
        mGalleryList.add(galleryItem);
        galleryItem = new GalleryItem(R.drawable.normal_gallery,
                getString(R.string.normal_rear_fragment_title),
                "normalRear");
        mGalleryList.add(galleryItem);
        galleryItem = new GalleryItem(R.drawable.event_gallery,
                getString(R.string.event_front_fragment_title),
                "event");
        mGalleryList.add(galleryItem);
        galleryItem = new GalleryItem(R.drawable.event_gallery,
                getString(R.string.event_rear_fragment_title),
                "eventRear");
        mGalleryList.add(galleryItem);
        galleryItem = new GalleryItem(R.drawable.photo_gallery ,
                getString(R.string.photo_front_fragment_title),
                "photo");
        mGalleryList.add(galleryItem);
        galleryItem = new GalleryItem(R.drawable.photo_gallery,
                getString(R.string.photo_rear_fragment_title),
                "photoRear");
        mGalleryList.add(galleryItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title view belongs to the activity, and other fragments also set it, so it is set
        // again each time this page resumes.
        TextView tv = getActivity().findViewById(R.id.title);
        tv.setText(getString(R.string.gallery_fragment_title));
    }

}
