/*
 * Shows a PDF with the PDFView library. It opens the file named in staticVal.pdfpath when that
 * string is non-empty, and otherwise a bundled asset. The activity is its own listener for page
 * changes, load completion and drawing, and shows the first two as toasts.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class DispPDF extends Activity implements OnPageChangeListener, OnLoadCompleteListener,
		OnDrawListener {
	private PDFView pdfView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disppdf);
		pdfView = findViewById(R.id.pdfView);
		// The file opens at default page 6 and the asset at page 1; both use horizontal swiping
		// and no minimap.
		if (staticVal.pdfpath.length() > 0)
			displayFromFile(new File(staticVal.pdfpath));
		else
			displayFromAssets("PDF/01-新能源汽车介绍.pdf");
	}
	private void displayFromAssets(String assetFileName) {
		pdfView.fromAsset(assetFileName).defaultPage(1).onPageChange(this).onLoad(this).onDraw(this)
				.showMinimap(false).swipeVertical(false).enableSwipe(true).load();
	}
	private void displayFromFile(File file) {
		pdfView.fromFile(file).defaultPage(6).onPageChange(this).onLoad(this).onDraw(this)
				.showMinimap(false).swipeVertical(false).enableSwipe(true).load();
	}
	@Override
	public void onPageChanged(int page, int pageCount) {
		Toast.makeText(this, "page= " + page + " pageCount= " + pageCount, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void loadComplete(int nbPages) {
		Toast.makeText(this, "加载完成"+nbPages, Toast.LENGTH_SHORT).show();
	}
	/**
	 * No extra drawing is done over the rendered pages.
	 */
	@Override
	public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
	}
}
