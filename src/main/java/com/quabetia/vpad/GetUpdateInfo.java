/*
 * Reads the text body of an HTTP GET to path and returns it as one string, using Apache HttpClient
 * with a 3000 ms connect timeout and a 5000 ms read timeout. Network failures and timeouts reach
 * the caller as exceptions, and the call blocks until the whole body is read.
 */
package com.quabetia.vpad;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetUpdateInfo {

	public static String getUpdataVerJSON(String path) throws Exception {

		Log.e("version", "aaaaa");
		StringBuilder builder = new StringBuilder();

		Log.e("version", "aaabb");
		HttpClient client = new DefaultHttpClient();

		Log.e("version", "aaacc");
		HttpParams httpParameters = client.getParams();

		Log.e("version", "aaddd");
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);

		Log.e("version", "aaaeee");
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		Log.e("version", "aaafff");

		HttpGet myget = new HttpGet(path);
		Log.e("version", "aaaiii");

		HttpResponse response = client.execute(myget);
		Log.e("version", "aagggggg");
		int statusCode = response.getStatusLine().getStatusCode();
		Log.e("version", ""+statusCode);
		// Any status other than 200, even 204, returns the literal "Error" instead of throwing, so
		// callers must compare against it.
		if (statusCode != 200) {
			return "Error";
		}

		HttpEntity entity = response.getEntity();

		// A response with no entity gives an empty string.
		if (entity != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent(), "UTF-8"), 8192);
			String line = null;

			while ((line = br.readLine()) != null) {
				// readLine drops line ends and "\n" is added back, so a body "a\r\nb" comes back
				// as "a\nb\n".
				builder.append(line + "\n");
			}

			br.close();
		}

		return builder.toString();
	}

}
