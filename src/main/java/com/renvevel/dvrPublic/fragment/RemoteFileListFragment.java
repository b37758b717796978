/*
 * Lists the files of one recording category on the dashcam, loads them in pages, opens one in
 * ReplayFragment, and downloads or deletes a multi-selection. Creating the view puts the DVR into
 * playback mode and asks for the first page 800 ms later. Each page arrives over EventBus as a
 * list; its "count" entry decides whether another page, 16 further on, is requested. The file
 * list, page index and playback flag are static, so they survive a trip into ReplayFragment and
 * are reused on return. When the view goes away for any other reason, they are cleared and
 * playback mode is left. Deletes run one file at a time, and each DelResult reply triggers the
 * next.
 */
package com.renvevel.dvrPublic.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.adapter.RemoteVideoListAdapter;
import com.renvevel.dvrPublic.bean.FileListItemBean;
import com.renvevel.dvrPublic.manager.FragmentHelper;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.mstar.MstarCommand;
import com.renvevel.dvrPublic.util.DownloadUtil;
import com.renvevel.dvrPublic.util.LogUtil;
import com.renvevel.dvrPublic.util.Message;
import com.renvevel.dvrPublic.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteFileListFragment extends Fragment implements
        View.OnClickListener {
    public static final String TYPE_EVENT_FRONT = "event";
    public static final String TYPE_EVENT_REAR = "eventRear";
    public static final String TYPE_NORMAL_FRONT = "normal";
    public static final String TYPE_NORMAL_REAR = "normalRear";
    public static final String TYPE_PHOTO_FRONT = "photo";
    public static final String TYPE_PHOTO_REAR = "photoRear";
    public static final String TYPE_PARKING_FRONT = "parking";

    /**
     * Shared by every instance and passed both to the adapter and to ReplayFragment. EventDeal
     * adds pages to it, and leavePlayback clears it.
     */
    public static List<FileListItemBean> list = new ArrayList<>();
    private RecyclerView mRecyclerView;

    /**
     * Offset of the next page to request. It is static so it stays in step with the static list.
     */
    private static int mIndex = 0;
    private final String mType;
    private String mLocalPath;
    /**
     * Stays true only while every DelResult reply of the current run contained OK. It is set back
     * to true once the run ends.
     */
    private boolean mIsDelResult = true;
    /**
     * Number of DelResult replies still expected. Each deleteFile call sets it from the current
     * selection size.
     */
    private int mDelCount;
    /**
     * Set when an item opens ReplayFragment. The next onCreateView then keeps the loaded list
     * instead of re-entering playback and reloading, and onDestroyView does not leave playback
     * mode.
     */
    private static boolean mIsPlayback = false;
    private ImageButton mDeleteButton;
    private ImageButton mDownloadButton;
    private ImageButton mShareButton;
    private LinearLayout mEmptyLayout; //view for there is no file
    private RemoteVideoListAdapter mAdapter;
    /**
     * multiple selection bar
     */
    private RelativeLayout mNavigationBar;
    private Button mEditButton, mSelectAll, mCancelSelectAll;

    private ProgressBar mLoadingProgress;

    private View mView;

    private ProgressDialog mDownloadDialog;
    private int mDownloadNumber;
    private int mCurrentDownloadNumber;
    private Map<String, Integer> mFileProgressMap;

    public RemoteFileListFragment(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered before the page request goes out, so the first page's reply can't be missed.
        EventBus.getDefault().register(this);
        if (!mIsPlayback) {
            PlatformManager.getPlatformInstance().enterPlayback();
            initData(); // init file list
        }

        setTitle();
        // Cleared right after it is read, so a later view creation reloads unless replay is opened
        // again.
        mIsPlayback = false;

        mView = inflater.inflate(R.layout.fragment_remote_file_list,
                container, false);
        mNavigationBar = mView.findViewById(R.id.navigation_bar);
        mDownloadButton = mView.findViewById(R.id.download);
        mDeleteButton = mView.findViewById(R.id.delete);
        mShareButton = mView.findViewById(R.id.share);
        mRecyclerView = mView.findViewById(R.id.remote_recycler_view);
        mEmptyLayout = mView.findViewById(R.id.empty_page);
        mSelectAll = mView.findViewById(R.id.select_all);
        mCancelSelectAll = mView.findViewById(R.id.cancel_select_all);
        mLoadingProgress = mView.findViewById(R.id.loading);
        // The edit button belongs to the activity and is shared with other screens, which is why
        // onDestroyView removes this listener and hides it.
        mEditButton = getActivity().findViewById(R.id.edit_button);

        mDownloadButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mCancelSelectAll.setOnClickListener(this);
        mEditButton.setOnClickListener(this);

        mAdapter = new RemoteVideoListAdapter(getContext(), list, this);
        mAdapter.setOnItemClickListener(new RemoteVideoListAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // In check mode a tap does nothing here.
                if (!mAdapter.isCheckMode) {
                    // Photo lists open replay as a photo; every other list opens it as a video.
                    int type = ReplayFragment.TYPE_VIDEO;
                    if (mType.equals(TYPE_PHOTO_FRONT) || mType.equals(TYPE_PHOTO_REAR)) {
                        type = ReplayFragment.TYPE_PHOTO;
                    }
                    mIsPlayback = true;

                    FragmentHelper.switchFragment(new ReplayFragment(list,
                            position, type, mLocalPath), FragmentHelper.FADE, "replay");
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                editModeChange();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // On return from replay the list is already filled, so the spinner is hidden and editing
        // is offered at once. Otherwise EventDeal does this when the first page arrives.
        if(list!=null && list.size() > 0){
            mLoadingProgress.setVisibility(View.GONE);
            mEditButton.setVisibility(View.VISIBLE);
        }
        return mView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventDeal(List<FileListItemBean> fileList) {
        mLoadingProgress.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        // A reply with a single entry is treated as holding no files. The empty page shows only if
        // nothing was loaded earlier; otherwise the existing rows stay.
        if (fileList.size() == 1){
            if (list.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEditButton.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
            }
            return;
        }
        mEditButton.setVisibility(View.VISIBLE);

        if (list != null) {
            Collections.reverse(list);
        }

        for (FileListItemBean bean : fileList) {
            if (!bean.getName().equals("count")) {
                LogUtil.d("FileListItem", bean.toString());
                list.add(bean);
            } else {
                // a non-zero count means more files remain; fetch the next page
                if (Integer.parseInt(bean.getSize()) != 0) {
                    // Pages are requested 16 entries apart. Because this handler runs on the main
                    // thread, the next page's reply is delivered only after this page has been
                    // added.
                    mIndex += 16;
                    getData();
                } else {
                    mIndex = 0;
                }
                break;
            }
        }

        // Example: list [A, B] with page C, D is reversed to [B, A], extended to [B, A, C, D],
        // then reversed to [D, C, A, B]. Each page therefore lands ahead of older entries, in
        // reverse of its own order.
        Collections.reverse(list);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Playback mode and the shared list are kept only when this view closes because replay was
        // opened.
        if (!mIsPlayback) {
            // hide back for photo menu.
            getActivity().findViewById(R.id.back_button).setVisibility(View.GONE);
            leavePlayback();
        }

        mEditButton.setOnClickListener(null);
        mEditButton.setVisibility(View.GONE);

        EventBus.getDefault().unregister(this);
        // Leaving check mode clears the adapter's selection and hides the selection bar, so
        // neither carries over to the next view.
        if (mAdapter.isCheckMode) {
            editModeChange();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed while replay still shows, as when the activity is made again: the kept list
        // and playback mode are of no more use.
        if (mIsPlayback) {
            mIsPlayback = false;
            leavePlayback();
        }
    }

    /**
     * Static because it touches only static state and the platform: it leaves playback, empties
     * the list and resets paging.
     */
    private static void leavePlayback() {
        PlatformManager.getPlatformInstance().exitPlayback();
        list.clear();
        mIndex = 0;
    }

    private void initData() {
        // getData runs 800 ms after enterPlayback was sent, on the looper of the calling thread.
        new Handler().postDelayed(() -> {
            getData();
        }, 800);
    }

    private void setTitle() {
        String type = "";
        // TYPE_PARKING_FRONT and unknown types fall to default and get no title text.
        switch (mType) {
            case TYPE_EVENT_FRONT:
                type = getString(R.string.event_front_fragment_title);
                break;
            case TYPE_EVENT_REAR:
                type = getString(R.string.event_rear_fragment_title);
                break;
            case TYPE_NORMAL_FRONT:
                type = getString(R.string.normal_front_fragment_title);
                break;
            case TYPE_NORMAL_REAR:
                type = getString(R.string.normal_rear_fragment_title);
                break;
            case TYPE_PHOTO_FRONT:
                type = getString(R.string.photo_front_fragment_title);
                break;
            case TYPE_PHOTO_REAR:
                type = getString(R.string.photo_rear_fragment_title);
                break;
            default:
                break;
        }
        TextView title = getActivity().findViewById(R.id.title);
        title.setText(type);
        getActivity().findViewById(R.id.back_button).setVisibility(View.VISIBLE);
    }

    private void getData() {
        // Sends the list request for mType at offset mIndex and records the local subfolder used
        // for downloads and replay. The parking request takes no offset.
        switch (mType) {
            case TYPE_EVENT_FRONT:
                PlatformManager.getPlatformInstance().getEventList(mIndex);
                mLocalPath = "/Event";
                break;
            case TYPE_EVENT_REAR:
                PlatformManager.getPlatformInstance().getRearEventList(mIndex);
                mLocalPath = "/Event";
                break;
            case TYPE_NORMAL_FRONT:
                PlatformManager.getPlatformInstance().getNormalList(mIndex);
                mLocalPath = "/Normal";
                break;
            case TYPE_NORMAL_REAR:
                PlatformManager.getPlatformInstance().getRearNormalList(mIndex);
                mLocalPath = "/Normal";
                break;
            case TYPE_PHOTO_FRONT:
                PlatformManager.getPlatformInstance().getPhotoList(mIndex);
                mLocalPath = "/Photo";
                break;
            case TYPE_PHOTO_REAR:
                PlatformManager.getPlatformInstance().getRearPhotoList(mIndex);
                mLocalPath = "/Photo";
                break;
            case TYPE_PARKING_FRONT:
                PlatformManager.getPlatformInstance().getParkingList();
                mLocalPath = "/Parking";
                break;
            default:
                break;
        }
    }

    private void editModeChange () {
        // Leaving check mode also empties the selection, so re-entering it starts with nothing
        // selected.
        if (!mAdapter.isCheckMode) {
            mAdapter.isCheckMode = true;
            mSelectAll.setVisibility(View.VISIBLE);
            mCancelSelectAll.setVisibility(View.VISIBLE);
            mNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mAdapter.isCheckMode = false;
            mAdapter.positionSet.clear();
            mNavigationBar.setVisibility(View.GONE);
            mSelectAll.setVisibility(View.GONE);
            mCancelSelectAll.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    // deletes one selected file per call; the rest follow after each DelResult
    private void deleteFile() {
        if (mAdapter.positionSet.size() == 0) {
            return;
        }
        // The count is reset from the remaining selection on each call. The loop runs from the end
        // so that removing the highest selected index doesn't shift lower selected positions.
        mDelCount = mAdapter.positionSet.size();
        for (int i = list.size()-1; i>=0; i--) {
            if (mAdapter.positionSet.contains(i)){
                // Each "/" in the file name is replaced with "$" before the name is sent.
                String name = list.get(i).getName().replace("/", "$");
                PlatformManager.getPlatformInstance().sendDeleteFile(name);

                list.remove(i);
                mAdapter.positionSet.remove(i);
                break;
            }
        }
    }

    /**
     * Needs a non-empty selection, because the message below reads pathList.get(0); onClick checks
     * this before calling.
     */
    private void downloadFile() {
        mDownloadDialog = new ProgressDialog(getContext());
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.setTitle(getString(R.string.download));
        mDownloadDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,getString(R.string.cancel),
                (dialog, which) -> {
                    DownloadUtil.get().cancel();
                    dialog.dismiss();
                });

        Iterator<Integer> iterator = mAdapter.positionSet.iterator();
        String path = null;

        mFileProgressMap = new HashMap<>();
        mDownloadNumber = mAdapter.positionSet.size();
        mCurrentDownloadNumber = 0;

        ArrayList<String> pathList = new ArrayList<>();
        ArrayList<String> urlList = new ArrayList<>();
        int fileType = 1;
        while (iterator.hasNext()) {
            int pos = iterator.next();
            // Dropping the first "/" lets the name append to MstarCommand.IP. For example,
            // /SD/Normal/a.mp4 gives the URL IP + SD/Normal/a.mp4 and the local name a.mp4.
            path = list.get(pos).getName().replaceFirst("/","");
            urlList.add(MstarCommand.IP + path);

            String[] pathParts =  path.split("/");
            pathList.add(pathParts[pathParts.length-1]);

            LogUtil.d("name", path);
            // Photo lists pass 0 and every other list passes 1.
            fileType = (mType.equals(TYPE_PHOTO_FRONT) || mType.equals(TYPE_PHOTO_REAR)) ? 0 : 1;
            // After the loop, path holds the local target folder; it is the same for every file
            // because mLocalPath is fixed per list.
            path = getContext().getExternalFilesDir(null).getAbsolutePath()  + mLocalPath;
        }

        DownloadUtil.get().download(urlList, path, pathList, new DownloadListener(), fileType);

        // The pre-increment makes the first message read "(1/N)" for the first file.
        mDownloadDialog.setMessage("\n" + pathList.get(0)
                + "  ("+ ++mCurrentDownloadNumber + "/"+ mDownloadNumber + ")");
        mDownloadDialog.show();

    }

    private class DownloadListener implements DownloadUtil.OnDownloadListener {
        /**
         * Last progress value reported, used to notice when a new file begins.
         */
        private int mPreProgress = 0;
        @Override
        public synchronized void onDownloadSuccess(File file) {
            mCurrentDownloadNumber += 1;
            // Closes the progress dialog and drops the field's reference to it.
            mDownloadDialog.dismiss();
            mDownloadDialog = null;
            // This runs on the download thread, so the toast goes to the main thread.
            new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showToast(getContext(), getString(R.string.success)));
        }

        @Override
        public void onDownloading(String filename, int progress) {
            // Progress is shown as a percentage out of 100.
            mDownloadDialog.setMax(100);
            mDownloadDialog.setProgress(progress);

            // progress dropping back means the next file has started
            if (progress - mPreProgress < 0) {
                // Example: progress 100 followed by 3 is a drop, so the counter moves on, say from
                // 1/3 to 2/3, and the new file name is shown.
                mDownloadDialog.setMessage("\n" + filename
                        + "  ("+ ++mCurrentDownloadNumber + "/"+ mDownloadNumber + ")");
            }

            mPreProgress = progress;
        }

        @Override
        public void onDownloadFailed(Exception e) {
            // A failure closes the dialog and tells the user on the main thread.
            mDownloadDialog.dismiss();
            new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showLToast(getContext(), R.string.download_fail));
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SettingResultDeal(Message msg) {
        if (msg.getArrayMsg() == null) {
            return;
        }

        ArrayList<String> msgs = msg.getArrayMsg();

        if (msgs.get(0).equals("DelResult")) {
            // Replies that arrive when no run is active leave the counters unchanged.
            if (mDelCount > 0) {
                boolean result = msgs.get(2).contains("OK");
                mIsDelResult = mIsDelResult && result;
                mDelCount--;
            }

            // With three files selected, deleteFile sets the count to 3 and sends one request.
            // That reply brings it to 2, so deleteFile runs again 100 ms later, resets the count
            // from the remaining selection and sends the next request. The run ends when a reply
            // brings the count to 0.
            if (mDelCount == 0) {
                if (mIsDelResult)
                    ToastUtil.showToast(getContext(), getString(R.string.success));
                else {
                    ToastUtil.showToast(getContext(), getString(R.string.fail));
                    list.clear(); // the reply lists every file again
                    // The list is fetched again from mIndex so it matches what the DVR still
                    // holds.
                    getData();
                }
                mIsDelResult = true;
                mAdapter.positionSet.clear();

                mAdapter.notifyDataSetChanged();

                // When the last file is gone, check mode is left and the empty page is shown.
                if (list.size() == 0) {
                    editModeChange();
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEditButton.setVisibility(View.GONE);
                }
            } else {
                // The next delete is sent 100 ms after this reply.
                new Handler().postDelayed(()-> {
                    deleteFile();
                }, 100);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_button:
                editModeChange();
                break;
            case R.id.select_all:
                // Selects every row by putting each index from 0 to size-1 into the selection.
                mAdapter.positionSet.clear();
                List<Integer> positionList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    positionList.add(i);
                }
                mAdapter.positionSet.addAll(positionList);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.cancel_select_all:
                mAdapter.positionSet.clear();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.delete:
                deleteFile();
                break;
            case R.id.download:
                // downloadFile has already copied the selection into its own lists, so leaving
                // check mode, which clears the selection, doesn't affect the running download.
                if (mAdapter.positionSet.size() != 0) {
                    downloadFile();
                    editModeChange();
                }
                break;
            case R.id.share:
                break;
            default:
                break;
        }
    }
}
