/*
 * Shows the app version name at once and the firmware version once the device reports it. Creating
 * the view registers with EventBus and asks PlatformManager for the firmware version. The reply
 * arrives as an EventBus Message on the main thread. Destroying the view hides the back button and
 * ends the registration.
 */
package com.renvevel.dvrPublic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.util.APKVersionCodeUtils;
import com.renvevel.dvrPublic.util.Message;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutFragment extends Fragment {
    private TextView mAppVersion;
    private TextView mFwVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.title))
                .setText(getString(R.string.about_device));

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Registering before the firmware request below means a reply posted right away still
        // reaches SettingResultDeal; the unregister in onDestroyView pairs with it.
        EventBus.getDefault().register(this);
        getActivity().findViewById(R.id.back_button)
                .setVisibility(View.VISIBLE);

        mAppVersion = view.findViewById(R.id.tv_version);
        mFwVersion = view.findViewById(R.id.tv_FwVer);

        mAppVersion.setText(getString(R.string.about_message,
                APKVersionCodeUtils.getVerName(getContext())));
        // This only sends the request; the version is not returned here but arrives later through
        // SettingResultDeal.
        PlatformManager.getPlatformInstance().getFirmwareVersion();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the back button shown in onCreateView.
        getActivity().findViewById(R.id.back_button)
                .setVisibility(View.GONE);
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SettingResultDeal(Message message) {

        // Messages without an array payload are ignored.
        if (message.getArrayMsg() == null) {
            return;
        }
        ArrayList arry = message.getArrayMsg();

        // Index 0 is the command, index 1 the setting key and index 2 its value; for GetSettings
        // with Camera.Menu.FWversion the value is appended to the firmware label, and any other
        // command or key leaves the view unchanged.
        switch ((String) arry.get(0)) {
            case "GetSettings":
                switch ((String) arry.get(1)) {
                    case "Camera.Menu.FWversion":
                        mFwVersion.setText(getString(R.string.Firmware_version) + arry.get(2));
                        break;

                }
                break;

        }

    }

}
