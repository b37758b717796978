/*
 * Hosts the app's fragments in one frame: it starts on a logo screen, switches to the live preview
 * after a delay, checks permissions at start and passes their results to the permission manager.
 * Back goes to the current fragment when the screen is landscape on preview or replay. Otherwise
 * it goes to the fragment back stack, closing the activity when the stack holds one entry or none.
 */
package com.renvevel.dvrPublic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renvevel.dvrPublic.fragment.DvrMainFragment;
import com.renvevel.dvrPublic.fragment.LogoFragment;
import com.renvevel.dvrPublic.fragment.ReplayFragment;
import com.renvevel.dvrPublic.manager.FragmentHelper;
import com.renvevel.dvrPublic.manager.PermissionManager;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mBackButton;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app always starts over at the logo, so no saved fragment is restored. Replay and the
        // file lists take their data in the constructor and cannot be made again by the system.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // The fragment helper has to be bound to this activity before initView adds the first
        // fragment through it.
        FragmentHelper.initFragmentHelper(this);
        initView();
        PermissionManager.getInstance(MainActivity.this).CheckPermission();
    }

    private void initView() {
        mBackButton = findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);
        FragmentHelper.addFirstFragment(new LogoFragment());
        // The logo fragment stays for 3000 ms. Then the preview fragment replaces it and the title
        // bar becomes visible, unless the activity is destroyed first.
        mHandler.postDelayed(() -> {
            FragmentHelper.switchFragment(new DvrMainFragment(), FragmentHelper.FADE, FragmentHelper.PREVIEW_FRAGMENT);
            findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        }, 3000);
    }


    @Override
    public void onBackPressed() {
        int orientation = getResources().getConfiguration().orientation;
        // In landscape, back first leaves the landscape-specific state of the preview or replay
        // screen instead of popping the stack; in portrait, or on any other fragment, it goes to
        // backClick.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (FragmentHelper.checkCurFragment(FragmentHelper.PREVIEW_FRAGMENT)) {
                // The cast relies on the preview tag check: the fragment in frame_main must be a
                // DvrMainFragment at this point.
                DvrMainFragment dvrMainFragment = (DvrMainFragment) getSupportFragmentManager().findFragmentById(R.id.frame_main);
                dvrMainFragment.backDeal();
                return;
            } else if (FragmentHelper.checkCurFragment("replay")) {
                ReplayFragment replayFragment= (ReplayFragment) getSupportFragmentManager().findFragmentById(R.id.frame_main);
                replayFragment.toggleFullScreen();
                return;
            }
        }
        backClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending callback on this handler, not only the logo switch.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void backClick() {
        // The bottom stack entry is never popped; with one or none left, back finishes the
        // activity.
        if (FragmentHelper.getBackStackEntryCount() > 1) {
            FragmentHelper.popFragment();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_button) {
            backClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //deal with the ungranted permission
        PermissionManager.getInstance(this).dealPermissionResult(requestCode, permissions, grantResults);
    }

}
