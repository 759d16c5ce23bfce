/*
 * Builds the name list once in onCreate, so files added later appear only when the activity is
 * recreated. A tap hands the chosen file to DispPDF through staticVal.pdfpath, not through an
 * intent extra.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the PDF documents in /sdcard/ZyDiagSys/PDF; a tap opens DispPDF.
 */
public class PDFmenu extends Activity {

	private static final String PDFDIR = "/sdcard/ZyDiagSys/PDF/";
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pdf_menu);

		// listFiles returns null when the folder is missing or unreadable, which leaves the list
		// empty.
		File[] files = new File(PDFDIR).listFiles();
		if (files != null) {
			for (File f : files) {
				// Lower-casing the name first makes ".PDF" and ".Pdf" match too.
				if (f.getName().toLowerCase().endsWith(".pdf")) {
					list.add(f.getName());
				}
			}
		}
		// Uses plain String order, so upper-case names sort before lower-case ones. The row
		// positions then match the indices used by the click handler.
		Collections.sort(list);

		ListView listView = findViewById(R.id.pdf_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				staticVal.pdfpath = PDFDIR + list.get(position);
				startActivity(new Intent(PDFmenu.this, DispPDF.class));
			}
		});
	}
}
