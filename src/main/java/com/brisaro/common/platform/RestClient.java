/*
 * Runs one synchronous HTTP request through Apache HttpClient: the caller builds it with a URL,
 * parameters, headers and an optional JSON body, then calls Execute. Results are stored in fields
 * and read through the getters afterward. The response Content-Type chooses where the body goes:
 * images are decoded into a Bitmap, zip and ogg bodies stay as an open stream, and everything else
 * is read as text.
 */
package com.brisaro.common.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import unnamed.Logger;

public class RestClient {

	private static String TAG = RestClient.class.getSimpleName();

	/**
	 * @return the response
	 */
	public String getResponse() {
		return response;
	}

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the responseCode
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Pairs are kept in insertion order, and duplicate names are sent as separate pairs.
	 */
	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;
	private String url;

	private String json;

	private String response;

	private String errorMessage;


	private int responseCode;

	public enum RequestMethod {
		GET, POST, POST_JSON
	}


	public RestClient(String url) {
		this.url = url;
		this.params = new ArrayList<NameValuePair>();
		this.headers = new ArrayList<NameValuePair>();
	}

	/**
	 * A pair whose name or value is null is dropped silently.
	 */
	public void AddParam(String name, String value) {
		if (name != null && value != null) {
			params.add(new BasicNameValuePair(name, value));
		}
	}

	public void AddHeader(String name, String value) {
		if (name != null && value != null) {
			headers.add(new BasicNameValuePair(name, value));
		}
	}

	/**
	 * Used only by POST_JSON, where it becomes the request body.
	 */
	public void SetJson(String json) {
		this.json = json;
	}

	public void Execute(RequestMethod method) throws UnsupportedEncodingException {
		// 3000 ms is applied to both the connect timeout and the socket read timeout.
		Execute(method, 3000); // Default timeout 3 secs

	}

	public void Execute(RequestMethod method, int timeout) throws UnsupportedEncodingException {
		String combinedParams = "";
		switch (method) {
		case GET: {
			// Only values are URL-encoded, not names; for example, a=1 and b="x y" give
			// "?a=1&b=x+y". The first pair gets no '&' because at that point the string holds only
			// "?", of length 1.
			if (!params.isEmpty()) {
				combinedParams += "?";
				for (NameValuePair p : params) {
					String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					}
					else {
						combinedParams += paramString;
					}
				}
			}
			HttpGet getRequest = new HttpGet(this.url + combinedParams);

			// add headers
			for (NameValuePair h : headers) {
				getRequest.addHeader(h.getName(), h.getValue());
			}

			// The bare URL without the query is passed on, and it is used only for the debug log.
			executeRequest(getRequest, this.url, timeout);
			break;
		}
		case POST: {
			HttpPost postRequest = new HttpPost(this.url);

			// add headers
			for (NameValuePair h : headers) {
				postRequest.addHeader(h.getName(), h.getValue());
			}

			// For POST, parameters go form-encoded in the body, and the URL carries no query.
			if (!params.isEmpty()) {
				postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}

			executeRequest(postRequest, this.url, timeout);
			break;
		}
		case POST_JSON: {

			// For POST_JSON, parameters go in the query string just as for GET, leaving the body
			// for the JSON.
			if (!params.isEmpty()) {
				combinedParams += "?";
				for (NameValuePair p : params) {
					String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					}
					else {
						combinedParams += paramString;
					}
				}
			}
			HttpPost httpPostWithJson = new HttpPost(this.url + combinedParams);

			// add headers
			for (NameValuePair h : headers) {
				httpPostWithJson.addHeader(h.getName(), h.getValue());
			}

			httpPostWithJson.setEntity(new StringEntity(json));
			executeRequest(httpPostWithJson, this.url, timeout);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * A new client is built for every call. The status code and reason phrase are stored for any
	 * status, including errors. On a protocol or IO exception the fields keep their earlier
	 * values, so on a new instance responseCode stays 0.
	 */
	private void executeRequest(HttpUriRequest request, String url, int timeOut) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpResponse httpResponse;

		try {
			httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			errorMessage = httpResponse.getStatusLine().getReasonPhrase();

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {

				InputStream instream = entity.getContent();
				Header contentEncoding = httpResponse.getEntity().getContentType();
				// matches must match the whole header value, so a type carrying parameters, such
				// as "image/png; charset=x", falls through to the text branch.
				if (contentEncoding != null && contentEncoding.getValue().matches("image/jpeg|image/tiff|image/png|image/bmp|image/gif|image/jpg")) {
					bitmap = BitmapFactory.decodeStream(instream);
				}
				else if (contentEncoding != null && contentEncoding.getValue().matches("application/zip|audio/ogg")) {
					// The early return skips both closing the stream and shutting down the client,
					// so the caller must read the stream from getInputStream and close it. The
					// stored length is the entity's content length, which is negative when
					// unknown.
					inputStream = instream;
					length = httpResponse.getEntity().getContentLength();
					
					// Stream is left open so its bytes can be read later
					return;
				}
				else {
					response = readStream(instream);
					// The debug log rebuilds the query with raw, unencoded values; for example,
					// [a=1, b=2] logs "a=1&b=2".
					if (Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER) {

						String combinedParams = "";

						for (int i = 0; i < params.size(); i++) {
							if (i == 0 || i == params.size()) {

							}
							else {
								combinedParams += "&";
							}
							combinedParams += params.get(i).getName() + "=" + params.get(i).getValue();

						}

						Logger.log(TAG, "\n" + "--Url with params: " + url + "?" + combinedParams + "\n--Response: " + response);
					}

				}

				// readStream has already closed this stream on the text path; this close covers
				// the bitmap path.
				instream.close(); // Closing the input stream will trigger
							// connection
							// release
			}
			client.getConnectionManager().shutdown();

		}
		catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			Logger.log(TAG, "ClientProtocolException", e);
			e.printStackTrace();
		}
		catch (IOException e) {
			client.getConnectionManager().shutdown();
			Logger.log(TAG, "IOException", e);
			e.printStackTrace();
		}
	}

	/**
	 * Reads with the platform default charset and appends "\n" after each line, so "\r\n" endings
	 * come out as "\n" and non-empty text always ends in a newline. After an IOException, the
	 * lines read so far are returned.
	 */
	private String readStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public void setInputStream(InputStream is){
		this.inputStream = is;
	}

	
	private InputStream inputStream;

	/**
	 * @return the inputStream
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	private long length;

	

	public long getLength() {
		return length;
	}

}
