/*
 * Lets the user pick an ECU data file found under /sdcard/ZyDiagSys/ECU and stages it at fixed
 * /sdcard paths for the host activity. onAttach binds the activity as the ShowFile callback before
 * onCreate scans the folder, deletes earlier staged copies, copies driver and Mrl files to fixed
 * names and builds rows headed by a prompt. A click copies the chosen file to tmp.txt and a
 * type-specific tmp file, then reports the position; an empty folder reports 9999 instead.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShowFileListFragment extends ListFragment {

    /**
     * Row 0 is the prompt, so row p shows listFile entry p-1.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private ArrayList<File> listFile = new ArrayList<File>();
    private ShowFileListAdapter adapter;
    private ShowFile showFileImpl;
    List<String> paths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getAllFiles("/sdcard/ZyDiagSys/ECU");//得到所有U盘中的文件


        //删除原有文件
        FileUtil.deleteFile("/sdcard/tmp.txt");
        // With the delete just above, removes every staged copy left by an earlier run before new
        // ones are made.
        FileUtil.deleteFile("/sdcard/tmp2.txt");
        FileUtil.deleteFile("/sdcard/tmp.s19");
        FileUtil.deleteFile("/sdcard/tmp.hex");
        FileUtil.deleteFile("/sdcard/tmp.fp");
        FileUtil.deleteFile("/sdcard/tmp.aff");

        FileUtil.deleteFile("/sdcard/ecufdrv.hex");
        FileUtil.deleteFile("/sdcard/ecufdrv.s19");

        if (listFile.size() == 0) {
            // The count appended to this message is always 0 here.
            Toast.makeText(getActivity(), "不存在任何文件,请确认U盘中是否存在所需文件" + Integer.valueOf(listFile.size()).toString(), Toast.LENGTH_LONG).show();

            // onAttach has already set showFileImpl, since it runs before onCreate.
            showFileImpl.onShowFileDo(9999);

        } else {
            list.add("请选择相应的文件:");

            for (int i = 0; i < listFile.size(); i++) {
                // Names are compared lowercased, so ECUFDRV.HEX also matches; each such file is
                // still listed, and a later match overwrites an earlier copy.
                if (listFile.get(i).getName().toLowerCase().equals("ecufdrv.hex")) {
                    //保存ecufdrv.hex文件
                    try {
                        FileUtil.copyFile(listFile.get(i), "/sdcard/ecufdrv.hex");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (listFile.get(i).getName().toLowerCase().equals("ecufdrv.s19")) {
                    //保存ecufdrv.s19文件
                    try {
                        FileUtil.copyFile(listFile.get(i), "/sdcard/ecufdrv.s19");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (listFile.get(i).getName().toLowerCase().contains("mrldata.")) {
                    //保存Mrl文本文件
                    try {
                        // Any name containing mrldata. goes to tmp2.txt; with several, the last
                        // one scanned wins.
                        FileUtil.copyFile(listFile.get(i), "/sdcard/tmp2.txt");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                list.add(listFile.get(i).getName());
            }
            adapter = new ShowFileListAdapter(getActivity(), list);
        }
    }

    /**
     * Recursively collects files whose lowercased name contains any of the five substrings
     * anywhere, so x.s19.bak qualifies; a null listFiles result is skipped.
     */
    private void getAllFiles(String dir) {

        File file = new File(dir);
        String name;
        //获取该目录文件列表
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    getAllFiles(f.toString());
                } else {
                    name = f.getName();

                    if (name.toLowerCase().contains("cut") ||
                            name.toLowerCase().contains("s19") ||
                            name.toLowerCase().contains("hex") ||
                            name.toLowerCase().contains(".fp") ||
                            name.toLowerCase().contains(".aff")) {
                        listFile.add(f);
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.showfilelist, null);
        // adapter is still null when no files were found, so the list shows no rows.
        setListAdapter(adapter);

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The prompt row copies nothing, but its position 0 is still reported.
        if (position != 0) {
            try {
                // Every pick lands in tmp.txt; the checks below add one typed copy by the first
                // match in the order .s19, .hex, .fp, .aff, so a name with only cut gets tmp.txt
                // alone. An IOException skips later copies but the click is still reported.
                FileUtil.copyFile(listFile.get(position - 1), "/sdcard/tmp.txt");  //各种类型的txt


                //按类型另存文件
                if (listFile.get(position - 1).getName().toLowerCase().contains(".s19")) {
                    FileUtil.copyFile(listFile.get(position - 1), "/sdcard/tmp.s19");
                } else if (listFile.get(position - 1).getName().toLowerCase().contains(".hex")) {
                    FileUtil.copyFile(listFile.get(position - 1), "/sdcard/tmp.hex");
                } else if (listFile.get(position - 1).getName().toLowerCase().contains(".fp")) {
                    FileUtil.copyFile(listFile.get(position - 1), "/sdcard/tmp.fp");
                } else if (listFile.get(position - 1).getName().toLowerCase().contains(".aff")) {
                    FileUtil.copyFile(listFile.get(position - 1), "/sdcard/tmp.aff");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (showFileImpl != null)
            showFileImpl.onShowFileDo(position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            showFileImpl = (ShowFile) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the interface the activity lacks.
            throw new ClassCastException(activity.toString() + " must implement ShowFileListFragment.ShowFile");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onListItemClick checks for null before reporting.
        showFileImpl = null;
    }

    public interface ShowFile {
        void onShowFileDo(int what);
    }
}
