/*
 * Lists the files found under /sdcard/Movies/ in a RecyclerView. onCreate fills the item list
 * once, and onCreateView wraps that same list in a LocalVideoListAdapter. It also attaches a touch
 * listener that logs taps and long presses by position. The list, RecyclerView, adapter and
 * listener fields are protected, so subclasses can reach them.
 */
package com.renvevel.dvrPublic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevel.dvrPublic.Interface.RecyclerItemClickListener;
import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.adapter.LocalVideoListAdapter;
import com.renvevel.dvrPublic.bean.FileListItemBean;
import com.renvevel.dvrPublic.util.FileUtil;
import com.renvevel.dvrPublic.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalFileListFragment extends Fragment  {
    private final static String TAG = "LocalFileListFragment";

    /**
     * Filled once in onCreate, so a view recreated later shows the same entries without rescanning
     * the folder.
     */
    protected List<FileListItemBean> fileListItemBeanList =new ArrayList<>();

    protected RecyclerView recyclerView;
    protected RecyclerItemClickListener recyclerItemClickListener;
    protected LocalVideoListAdapter localVideoListAdapter;
    private CheckBox cb_select;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    private void initData(){
        List<String> FilesName = FileUtil.getFilesAllName("/sdcard/Movies/");

        for(String str :FilesName){
            // The display name is the path with the folder prefix removed, e.g.
            // /sdcard/Movies/a.mp4 becomes a.mp4, and the full path is kept as the second
            // argument.
            fileListItemBeanList.add(new FileListItemBean(str.replace("/sdcard/Movies/",""),str));
        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // 添加UI  并初始化数据
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        view.setTag("LocalFileListFragment");
         recyclerView = view.findViewById(R.id.recycleView_file_list);

         localVideoListAdapter  = new LocalVideoListAdapter(fileListItemBeanList);
         // The context is set right after construction and before the adapter is attached to the
         // RecyclerView.
         localVideoListAdapter.setContext(getContext());
        LogUtil.v(TAG,"加载布局");
        recyclerView.setAdapter(localVideoListAdapter);
        // cb_select is looked up in the activity layout, not in this fragment's view, so it is
        // null if the host activity has no view with that id.
        cb_select = getActivity().findViewById(R.id.cb_select);
        // Both callbacks only log the position of the touched row; neither changes the list or the
        // selection.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListenerInterface() {
                    @Override
                    public void onItemClick(View view, int position) {

                        LogUtil.d(TAG,position + "onItemClick");



            }
                    @Override
                    public void onItemLongClick(View view, int position) {
                        LogUtil.d(TAG,position + "onItemLongClick");

            }


                }));


        return view;
    }




}
