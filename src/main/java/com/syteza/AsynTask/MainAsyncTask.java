/*
 * Runs one HTTP GET off the main thread and returns either the parsed JSON or an ErrorObj as the
 * task's single Object result. onPostExecute then picks the listener method by that result's type
 * on the main thread.
 */
package com.syteza.AsynTask;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// GETs a url; hands the JSONObject read to onRemoteCallComplete, or an ErrorObj
// saying what went wrong to onRemoteErrorOccur
public class MainAsyncTask extends AsyncTask<Void, Void, Object> {
	private final String url;
	private final CompleteListener listener;

	public MainAsyncTask(String url, CompleteListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				int code = connection.getResponseCode();
				// Any status other than 200 becomes an error, and the body is not read.
				if (code != HttpURLConnection.HTTP_OK) {
					return new ErrorObj("Server error: HTTP " + code);
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Buffers the whole body before parsing, since JSONObject needs the complete text.
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				// A body that isn't a JSON object, such as a bare number, throws JSONException and
				// becomes a "Bad answer" error.
				return new JSONObject(body.toString("UTF-8"));
			} finally {
				// Runs on every path, the early error return included.
				connection.disconnect();
			}
		} catch (IOException e) {
			// Also covers a refused connection, which getResponseCode reports as an IOException.
			return new ErrorObj("No answer from server: " + e.getMessage());
		} catch (JSONException e) {
			return new ErrorObj("Bad answer from server: " + e.getMessage());
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof ErrorObj) {
			listener.onRemoteErrorOccur(result);
		} else {
			listener.onRemoteCallComplete(result);
		}
	}
}
