/*
 * Lets the user change the DVR's Wi-Fi name and password. When the view is created it registers
 * with EventBus and requests the current Wi-Fi info; the GetSettings reply fills both fields.
 * Confirm checks the lengths and sends the pair, and an OK reply to the SSID set reboots the
 * device and pops this fragment. The activity's title and back button are changed in onCreate, and
 * the back button is hidden again in onDestroyView.
 */
package com.renvevel.dvrPublic.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.manager.FragmentHelper;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.util.Message;
import com.renvevel.dvrPublic.util.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSettingFragment extends Fragment {
    private EditText mSsid;
    private EditText mPassword;
    private Button mConfirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.title)).setText(getString(R.string.wifi_setting_fragment_title));
        // The back button belongs to the activity, so it has to be hidden again in onDestroyView,
        // or it would stay visible after this fragment is gone.
        getActivity().findViewById(R.id.back_button).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_setting, container, false);
        mSsid = view.findViewById(R.id.ssid);
        mPassword = view.findViewById(R.id.password);
        mConfirmButton = view.findViewById(R.id.confirm);

        mConfirmButton.setOnClickListener(v -> {
            // SSID must be 1 to 14 characters and password 8 to 14; for example a 7-character
            // password or a 15-character SSID only shows the illegal-input toast.
            if(!TextUtils.isEmpty(mSsid.getText()) && !TextUtils.isEmpty(mPassword.getText()) && mSsid.getText().toString().length() >= 1 && mSsid.getText().toString().length() < 15 && mPassword.getText().toString().length() >= 8 && mPassword.getText().toString().length() < 15) {
                PlatformManager.getPlatformInstance().setSsidPwd(mSsid.getText().toString(), mPassword.getText().toString());
            } else {
                ToastUtil.showToast(getContext(), R.string.illegal_input);
            }
        });

        // Registration comes before the Wi-Fi info request so the reply can be received, and it
        // lasts until onDestroyView.
        EventBus.getDefault().register(this);
        PlatformManager.getPlatformInstance().getWifiInfo();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().findViewById(R.id.back_button).setVisibility(View.GONE);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resultDeal(Message msg) {

        if (msg.getArrayMsg() == null) return;
        ArrayList<String> list = msg.getArrayMsg();
        if (list.get(0).equals("SetSettings") ){
            if (list.get(1).contains("Net.WIFI_AP.SSID")){
                if (list.get(2).contains("OK")) {
                    ToastUtil.showToast(getContext(), getString(R.string.tip_wifi_change_succeed));
                    // After a confirmed change the device is told to reboot and this screen is
                    // closed.
                    PlatformManager.getPlatformInstance().reboot();//set后重启设备
                    FragmentHelper.popFragment();
                } else {
                    ToastUtil.showToast(getContext(), getString(R.string.fail));
                }
            }
        }else if (list.get(0).equals("GetSettings")){
            if (list.get(1).contains("Net.WIFI_AP.SSID")){
                //SSID 在 CryptoKey 字段之前，密码在其之后
                mSsid.setText(list.get(2).substring(0,list.get(2).indexOf("Net.WIFI_AP.CryptoKey=")-3));
                // 22 is the length of "Net.WIFI_AP.CryptoKey=", so with the marker at index 7 the
                // password starts at index 29.
                mPassword.setText(list.get(2).substring(list.get(2).indexOf("Net.WIFI_AP.CryptoKey=")+22));
            }
        }

    }
}
