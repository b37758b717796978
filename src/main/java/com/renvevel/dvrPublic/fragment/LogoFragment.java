/*
 * Shows a logo screen with the activity's title bar hidden. The bar is hidden when the view is
 * created and nothing here shows it again, so a later screen must restore it.
 */
package com.renvevel.dvrPublic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvevel.dvrPublic.R;

public class LogoFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        getActivity().findViewById(R.id.title_bar)
                .setVisibility(View.GONE);
        return inflater.inflate(R.layout.fragment_logo, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
