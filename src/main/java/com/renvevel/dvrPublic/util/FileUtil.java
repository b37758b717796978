/*
 * Static helpers for the app's local files. refresh lists the downloaded video, photo, event and
 * parking folders and hands the lists to CameraManager. Other helpers delete single files or whole
 * folder trees, and getFile reads a text file from the app's external files directory. The path
 * lists are static state that each refresh replaces.
 */
package com.renvevel.dvrPublic.util;

import android.text.TextUtils;
import android.util.Log;

import com.renvevel.MyApplication;
import com.renvevel.dvrPublic.amba.AmbaCommand;
import com.renvevel.dvrPublic.manager.CameraManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtil {

    private static final String TAG = "FileUtil";
    /**
     * Absolute paths of each local folder's contents, replaced on each refresh and null when a
     * folder cannot be listed.
     */
    private static ArrayList<String> pathList_video = new ArrayList<>();
    private static ArrayList<String> pathList_photo = new ArrayList<>();
    private static ArrayList<String> pathList_event = new ArrayList<>();
    private static ArrayList<String> pathList_parking = new ArrayList<>();

    /**
     * Cleared on refresh but not otherwise filled in this class.
     */
    private static ArrayList<String> VideoPath = new ArrayList<String>();
    private static ArrayList<String> PhotoPath = new ArrayList<String>();
    private static ArrayList<String> EventPath = new ArrayList<String>();
    private static ArrayList<String> ParkingPath = new ArrayList<String>();

    private String SDPATH;


    //刷新本地文件路径列表
    public static void refresh() {
        pathList_video.clear();
        pathList_photo.clear();
        pathList_event.clear();
        pathList_parking.clear();

        VideoPath.clear();
        PhotoPath.clear();
        EventPath.clear();
        ParkingPath.clear();

        pathList_video = getFilesAllName(AmbaCommand.LOCAL_VIDEO_PATH);
        pathList_photo = getFilesAllName(AmbaCommand.LOCAL_PHOTO_PATH);
        pathList_event = getFilesAllName(AmbaCommand.LOCAL_EVENT_PATH);
        pathList_parking = getFilesAllName(AmbaCommand.LOCAL_PARKING_PATH);

        CameraManager.setVideoPath(pathList_video);
        CameraManager.setPhotoPath(pathList_photo);
        CameraManager.setEventPath(pathList_event);
        CameraManager.setParkingPath(pathList_parking);
    }

    /**
     * @Title: getFilesAllName
     * @Description: 获取文件夹下对象
     */
    public static ArrayList<String> getFilesAllName(String filePath) {
        //根据路劲创建文件类的对象
        File file = new File(filePath);
        //listFile 数组获取所有文件
        File[] files = file.listFiles();
        if (files == null) {
            Log.e(TAG, filePath + "是个空目录");
            return null;
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (File child : files) {
            paths.add(child.getAbsolutePath());
        }
        return paths;
    }


    /**
     * @return true if the path exists and is a file, false otherwise
     * @Title: deleteFile
     * @Description: 删除选中文件
     */
    public static boolean deleteFile(String path) {
        SecurityManager checker = new SecurityManager();
        File file = new File(path);
        if (file.exists()) {
            checker.checkDelete(file.toString());
            if (file.isFile()) {
                try {
                    file.delete();
                    return true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * @Description 递归遍历删除所有的文件
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                //如果是目录文件夹，则递归处理
                if (file.isDirectory()) {
                    //目录的所有文件对象数组
                    File files[] = file.listFiles();
                    Log.e("MYZ_files", "files = " + files);
                    for (File child : files) {
                        //文件的绝对路径
                        String childPath = child.getAbsolutePath();
                        deleteFolderFile(childPath, true);
                    }
                }

                if (deleteThisPath) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else {
                        if (file.listFiles().length == 0) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Reads the whole file from the cj1005/Update folder under getSDPATH into a String using the
     * platform default charset; returns null if the file cannot be read.
     */
    public static String getFile(String fileName) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            File file = new File(getSDPATH() + "cj1005/Update/", fileName);
            fis = new FileInputStream(file);
            byte[] b = new byte[1024];
            int n;
            bos = new ByteArrayOutputStream();
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            byte[] arrays = bos.toByteArray();
            bos.close();
            fis.close();
            return new String(arrays);
        } catch (Exception e) {
            e.printStackTrace();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * @Title: getSDPATH
     * @Description: 获取应用外部存储目录
     * @return: String
     */
    public static String getSDPATH() {
        return MyApplication.getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
    }

}
