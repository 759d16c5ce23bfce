/*
 * Builds the list of trouble codes held by a DTC object, attaching to each code an HTML page path
 * under staticVal.dbPath plus DTC when one can be found. onCreateView runs getData once to fill
 * list before creating the DtcAdapter, so adapter positions match list indices. The fragment
 * passes itself to the adapter as its DtcImpl: onDtcDo opens a code's page in an HTML viewer, and
 * onDtcSearch shows the code in ZotDtcDetail or sends a web search to SearchDTCActivity.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowDtcFragment extends Fragment implements DtcAdapter.DtcImpl {

    private DTC dtc = new DTC();
    /**
     * Lines of DTC/index.txt, or null when that file is absent; null switches getData to the
     * branch that records undefined codes instead of searching an index.
     */
    private List<String> indexLines = null;

    List<MyDtc> list = new ArrayList<>();
    private DtcAdapter dtcAdapter;
    /**
     * Set, and undeStr appended, only when there is no index file and a code's text is exactly the
     * contact-the-manufacturer message; each code gets a trailing comma, so codes X and Y give
     * "X,Y,".
     */
    private boolean undefine = false;
    private String undeStr = "";  //未定义的故障码

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dtc_spec, container, false);

        ListView listView = v.findViewById(R.id.list);
        getData();

        dtcAdapter = new DtcAdapter(getActivity(), list, this);
        listView.setAdapter(dtcAdapter);

        return v;
    }

    private void getData() {
        // Any exception ends the loop early, leaving list with the rows added so far.
        try {
            if (FileUtil.isFileExist(staticVal.dbPath + "DTC/index.txt")) {
                indexLines = FileUtil.readFile(new File(staticVal.dbPath + "DTC/index.txt"), 1, 3000);
            }

            for (int i = 0; i < dtc.getSum(); i++) {
                // A page named after the code itself wins; the index is only searched for codes
                // without one.
                if (FileUtil.isFileExist(staticVal.dbPath + "DTC/" + dtc.getCode(i) + ".html")) {
                    list.add(new MyDtc(dtc.getCode(i), dtc.getStatus(i), dtc.getContent(i), staticVal.dbPath + "DTC/" + dtc.getCode(i) + ".html", true));
                } else {
                    if (indexLines != null) {

                        boolean found = false;
                        for (int j = 0; j < indexLines.size(); j++) {
                            // The first index line containing the code as a substring is used; the
                            // text after its last colon names the page, so "X:abc" maps to
                            // DTC/abc.html, and a line with no colon yields the whole line.
                            if (indexLines.get(j).contains(dtc.getCode(i))) {
                                String path = indexLines.get(j).substring(indexLines.get(j).lastIndexOf(":") + 1);
                                list.add(new MyDtc(dtc.getCode(i), dtc.getStatus(i), dtc.getContent(i), staticVal.dbPath + "DTC/" + path + ".html", true));
                                found = true;
                                break;
                            }
                        }
                        if (found == false) {
                            list.add(new MyDtc(dtc.getCode(i), dtc.getStatus(i), dtc.getContent(i), "/sdcard/", false));
                        }
                    } else {
                        if (dtc.getContent(i).trim().equals("请与厂家联系")) {
                            undefine = true;
                            undeStr += dtc.getCode(i);
                            undeStr += ",";
                        }

                        list.add(new MyDtc(dtc.getCode(i), dtc.getStatus(i), dtc.getContent(i), "/sdcard/", false));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDtcDo(String path) {
        //查看此故障码
        Uri uri = Uri.fromFile(new File(path));
        // startActivity throws ActivityNotFoundException if no installed app handles ACTION_VIEW
        // for text/html.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/html");
        startActivity(intent);
    }

    public interface ActImpl {
        void onItemDo(int index);
    }

    /**
     * Recurses up to the first existing ancestor, then creates each level on the way back down;
     * mkdir results are ignored.
     */
    public static void makeDir(File dir) {

        if (!dir.getParentFile().exists()) {

            makeDir(dir.getParentFile());

        }
        dir.mkdir();
    }

    public String getSDPath() {
        File sdDir = null;
        String sdcardstate = Environment.getExternalStorageState();
        if (sdcardstate.equals(Environment.MEDIA_MOUNTED)) {
            sdDir = Environment.getExternalStorageDirectory();
            return sdDir.toString();
        }
        return null;
    }

    @Override
    public void onDtcSearch(int num) {

        if (staticVal.isZot == true) {
            String url = "file:///mnt" + list.get(num).getPath();

            Intent intent = new Intent(getActivity(), ZotDtcDetail.class);
            intent.putExtra("URL", url);
            startActivity(intent);
        } else {

            if (staticVal.isDemo == true) {
                Util.selectCarName = "北京现代";
            }
            String head = "";
            // Four- or six-character ids are read as hex, the first digit choosing letter and
            // leading digit: 0-3 give P0-P3, 4-7 C0-C3, 8-B B0-B3, C-F U0-U3. Other lengths or
            // first characters leave head empty.
            if (list.get(num).getId().length() == 4 || list.get(num).getId().length() == 6) {
                String dtchead = list.get(num).getId().toUpperCase().substring(0, 1);

                if (dtchead.equals("0")) {
                    head = "P0";
                } else if (dtchead.equals("1")) {
                    head = "P1";
                } else if (dtchead.equals("2")) {
                    head = "P2";
                } else if (dtchead.equals("3")) {
                    head = "P3";
                } else if (dtchead.equals("4")) {
                    head = "C0";
                } else if (dtchead.equals("5")) {
                    head = "C1";
                } else if (dtchead.equals("6")) {
                    head = "C2";
                } else if (dtchead.equals("7")) {
                    head = "C3";
                } else if (dtchead.equals("8")) {
                    head = "B0";
                } else if (dtchead.equals("9")) {
                    head = "B1";
                } else if (dtchead.equals("A")) {
                    head = "B2";
                } else if (dtchead.equals("B")) {
                    head = "B3";
                } else if (dtchead.equals("C")) {
                    head = "U0";
                } else if (dtchead.equals("D")) {
                    head = "U1";
                } else if (dtchead.equals("E")) {
                    head = "U2";
                } else if (dtchead.equals("F")) {
                    head = "U3";
                }

            }

            String searchUrl;
            if (head.equals("") == false) {
                // Head plus id characters 1 to 3 forms the code, so 0301 gives P0301 and 9A1234
                // gives B1A12, dropping a six-character id's last two characters; %20 stands for
                // each space.
                searchUrl = "https://www.baidu.com/s?wd=" + Util.selectCarName + "%20故障码%20" + head + list.get(num).getId().substring(1, 4);
            } else {
                searchUrl = "https://www.baidu.com/s?wd=" + Util.selectCarName + "%20故障码%20" + list.get(num).getId();
            }
            Intent intent = new Intent(getActivity(), SearchDTCActivity.class);
            intent.putExtra("URL", searchUrl);
            startActivity(intent);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
