/*
 * Shows no layout. onCreate loads a libDiag.so through loadSO, starts the next activity with
 * idCount and LAYERADDR passed through, and finishes itself. loadSO copies the library into the
 * app's private libs directory before System.load. If the requested library is missing, it falls
 * back to a fixed path under external storage.
 */
package com.quabetia.vpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Loads the engine of another system's folder for DiagMenu's "Enter/" jump (isJump) and opens
 * DiagSys there; without isJump it reloads bakPath's engine and goes back to DiagMenu.
 */
public class LoadSoLib extends Activity {

	private static final String TAG = "LoadSoLib";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String soPath = in.getStringExtra("soPath");
		String bakPath = in.getStringExtra("bakPath");
		Intent intent;
		if (in.getBooleanExtra("isJump", false)) {
			// substring(7) drops the first seven characters of soPath before the rest is appended
			// to the external storage root. A path shorter than seven characters throws.
			if (loadSO(soPath.substring(7) + "libDiag.so") != 0) {
				Toast.makeText(this, getString(R.string.loaderror), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			staticVal.isSysJump = true;
			intent = new Intent(this, DiagSys.class);
			intent.putExtra("sysID", in.getIntExtra("sysID", -1));
			intent.putExtra("soPath", soPath);
			intent.putExtra("bakPath", bakPath);
		} else {
			staticVal.dbPath = bakPath;
			loadSO(bakPath.substring(7) + "libDiag.so");
			staticVal.isJumpBack = true;
			intent = new Intent(this, DiagMenu.class);
		}
		intent.putExtra("idCount", in.getIntExtra("idCount", -1));
		intent.putExtra("LAYERADDR", in.getLongArrayExtra("LAYERADDR"));
		startActivity(intent);
		finish();
	}

	private int loadSO(String soName) {
		File soFile = new File(Environment.getExternalStorageDirectory() + soName);
		if (!soFile.exists()) {
			Log.v(TAG, soFile.getAbsolutePath() + " is not fond!");
			soFile = new File(Environment.getExternalStorageDirectory() + "/ZyDiagSys/libDiag.so");
			if (!soFile.exists()) {
				return 1;
			}
		}
		try {
			File dstfile = new File(getDir("libs", Context.MODE_PRIVATE), "libDiag.so");
			// Deleted first so the new copy replaces any library left from an earlier load.
			FileUtil.deleteFile(dstfile);
			FileUtil.copyFile(soFile, dstfile.getAbsolutePath());
			Log.v(TAG, "### System.load start");
			System.load(dstfile.getAbsolutePath());
			Log.v(TAG, "### System.load End");
		} catch (Exception | UnsatisfiedLinkError e) {
			Log.v(TAG, "Exception   " + e.getMessage());
			e.printStackTrace();
			// Returns -1 for copy or link failures and 1 when no library file exists, so a caller
			// can tell the two apart.
			return -1;
		}
		return 0;
	}
}
