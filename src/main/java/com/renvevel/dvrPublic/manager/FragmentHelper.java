/*
 * Swaps fragments in the activity's R.id.frame_main container and tracks the current fragment's
 * name to set the title bar. initFragmentHelper must run first with an AppCompatActivity. After
 * that, addFirstFragment shows the preview screen without a back stack entry, switchFragment
 * replaces the screen and pushes its name onto the back stack, and popFragment undoes one switch.
 * mCurFragmentName follows the visible screen and is what checkCurFragment and getFragmentTitle
 * compare against.
 */
package com.renvevel.dvrPublic.manager;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvevel.dvrPublic.R;

public class FragmentHelper {
    /**
     * Must be an AppCompatActivity, because the switch methods cast it to get the support fragment
     * manager.
     */
    private static Activity mActivity;

    public static final int FADE = 0;
    public static final int Left_TO_Right = 1;
    public static final int Right_TO_Left = 2;
    /**
     * Any other value, including NO_ANIMTION, leaves the transaction without custom animations.
     */
    public static final int NO_ANIMTION = 3;


    public static String PREVIEW_FRAGMENT = "preview";
    public static String GALLERY_FRAGMENT = "gallery";
    public static String SETTING_FRAGMENT = "setting";
    public static String ALBUM_FRAGMENT = "album";
    public static String ADVANCED_SETTING_FRAGMENT = "advanced";

    private static FragmentManager fragmentManager;
    private static FragmentTransaction fragmentTransaction;
    private static String mCurFragmentName;

    public static void initFragmentHelper(Activity activity) {
        mActivity = activity;
    }

    public static FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public static void setFragmentManager(FragmentManager fragmentManager) {
        FragmentHelper.fragmentManager = fragmentManager;
    }

    public static FragmentTransaction getFragmentTransaction() {
        return fragmentTransaction;
    }

    public static void setFragmentTransaction(FragmentTransaction fragmentTransaction) {
        FragmentHelper.fragmentTransaction = fragmentTransaction;
    }

    private static void initFragmentTransaction() {
        fragmentTransaction = fragmentManager.beginTransaction();// 开始事务
    }

    public static void switchFragment(Fragment fragment, int animationType, String name) {
        setFragmentManager(((AppCompatActivity) mActivity).getSupportFragmentManager());
        initFragmentTransaction();
        fragmentManager.findFragmentById(R.id.frame_main);

        if (animationType == FADE) {
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        } else if (animationType == Left_TO_Right) {
            fragmentTransaction.setCustomAnimations(R.anim.from_left,  R.anim.out_right);
        } else if (animationType == Right_TO_Left) {
            fragmentTransaction.setCustomAnimations(R.anim.from_right, R.anim.out_left);
        }
        // The back stack entry takes name, which popFragment later reads back to restore
        // mCurFragmentName.
        fragmentTransaction.replace(R.id.frame_main, fragment).addToBackStack(name).commit();
        mCurFragmentName = name;
        TextView title = mActivity.findViewById(R.id.title);
        // getFragmentTitle compares mCurFragmentName, which is why the title is set only after the
        // assignment above.
        title.setText(getFragmentTitle());
    }

    /**
     * 添加第一张
     */
    public static void addFirstFragment(Fragment fragment) {
        setFragmentManager(((AppCompatActivity) mActivity).getSupportFragmentManager());
        initFragmentTransaction();
        // Adds with tag PREVIEW_FRAGMENT and no addToBackStack, so the back stack stays empty
        // while preview shows, and popFragment treats a count of 1 as a return to preview.
        fragmentManager.beginTransaction()
                .add(R.id.frame_main, fragment, PREVIEW_FRAGMENT).commit();
        mCurFragmentName = PREVIEW_FRAGMENT;
    }

    public static void popFragment() {
        // popBackStack is asynchronous, so the count read below still includes the entry being
        // popped: with entries gallery then setting, the count is 2, and index 0 gives gallery as
        // the new current name.
        fragmentManager.popBackStack();
        if (fragmentManager.getBackStackEntryCount() == 1) {
            mCurFragmentName = PREVIEW_FRAGMENT;
        } else {
            mCurFragmentName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
        }
    }

    public static int getBackStackEntryCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    public static boolean checkCurFragment(String fragmentName) {
        // Throws NullPointerException unless addFirstFragment or switchFragment has already set a
        // name.
        return mCurFragmentName.equals(fragmentName);
    }

    public static String getFragmentTitle() {
        // Only the setting and gallery screens hide the edit button and get a title; any other
        // name returns null and leaves the button as it was.
        if (checkCurFragment(SETTING_FRAGMENT) || checkCurFragment(GALLERY_FRAGMENT)) {
            mActivity.findViewById(R.id.edit_button).setVisibility(View.GONE);
            return checkCurFragment(SETTING_FRAGMENT) ? mActivity.getString(R.string.setting_fragment_title) : mActivity.getString(R.string.gallery_fragment_title);
        }
        return null;
    }
}
