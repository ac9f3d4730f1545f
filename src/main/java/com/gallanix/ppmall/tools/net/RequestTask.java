/*
 * Performs one HTTP request in the background and turns the response into a RequestTaskResult. The
 * caller first configures the task through a constructor and setters (parser, JSON body, extra
 * object, type). doInBackground then reads the URL and method from the first TaskParams and sends
 * a form POST, a file-upload POST, a JSON POST or a GET through HttpUtil. It hands the response
 * body to the IParser. The result carries the task itself, so a listener can read back its URL,
 * params and extra object.
 */
package com.gallanix.ppmall.tools.net;

import android.content.Context;

import com.gallanix.ppmall.tools.parser.IParser;
import com.gallanix.ppmall.tools.utils.HttpUtil;
import com.gallanix.ppmall.tools.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.json.JSONObject;

public class RequestTask extends GenericTask {
	private static final String TAG = "RequestTask";
	private List<NameValuePair> mPostParams;
	private JSONObject mJSONParams;
	private TaskParams mParams;
	private IParser mParser;
	private String mUrl;
	private Object mExtra;
	private Context mContext;
	public static final String PARAM_HTTP_PARAM = "param";
	public static final String PARAM_HTTP_WHAT = "what";
	public static final String PARAM_URL = "url";
	public static final String PARAM_HTTP_METHOD = "httpmethod";
	public static final String HTTP_POST = "POST";
	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST_JSON = "POST_JSON";
	private String mType;
	private Boolean isEncryption=true;
	/**
	 * A non-null image switches form POSTs to HttpUtil.doFilePostRequest.
	 */
	private String mImage;

	public RequestTask(Context context, IParser parser) {
		mContext = context;
		mParser = parser;
	}
	public RequestTask(Context context, IParser parser, Boolean isEncryption) {
		mContext = context;
		mParser = parser;
		this.isEncryption = isEncryption;
	}
	public RequestTask(Context context, IParser parser, String image) {
		mContext = context;
		mParser = parser;
		this.mImage = image;
	}
	public void setPostParams(List<NameValuePair> params) {
		mPostParams = params;
	}

	/**
	 * Stays null until doInBackground has run, because mParams is filled only there.
	 */
	public TaskParams getParams() {
		return mParams;
	}
	public JSONObject getmJSONParams() {
		return mJSONParams;
	}
	public void setmJSONParams(JSONObject mJSONParams) {
		this.mJSONParams = mJSONParams;
	}


	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getRequestUrl() {
		return this.mUrl;
	}

	public Object getExtra() {
		return mExtra;
	}

	public void setExtra(Object relativeObj) {
		this.mExtra = relativeObj;
	}

	/**
	 * A result that arrives after cancellation is not passed on to the superclass handler.
	 */
	@Override
	protected void onPostExecute(RequestTaskResult result) {
		if (!isCancelled()) {
			super.onPostExecute(result);
		}
	}

	public void cancel() {
		cancel(true);
	}

	@Override
	protected RequestTaskResult doInBackground(TaskParams... params) {
		// Starts with stateCode NOT_ERROR (-1) and a null retObj. The caller gets this if the
		// params are missing or if an exception occurs before a status line is read.
		RequestTaskResult result = new RequestTaskResult(
				RequestTaskResult.NOT_ERROR, this, null, false);

		// Only the first TaskParams is used.
		mParams = params[0];
		if (mParams == null) {
			LogUtils.e(LogUtils.LogAuthor.AUTHOR, "params is null");
			return result;
		}

		mUrl = mParams.getString(PARAM_URL);
		final String url = mUrl;
		result.what = mUrl;
		LogUtils.i(LogUtils.LogAuthor.AUTHOR, "request url: " + url);

		HttpClient httpClient = null;
		try {
			httpClient = HttpUtil.getHttpClient(mContext);
			HttpResponse response = null;

			// Any method other than POST or POST_JSON, including a missing one, falls through to
			// GET.
			if (HTTP_POST.equals(mParams.getString(PARAM_HTTP_METHOD))) {
				// Form parameters found in the params replace any list set earlier through
				// setPostParams.
				if (mParams.get(PARAM_HTTP_PARAM) != null)
					setPostParams((List<NameValuePair>) mParams
							.get(PARAM_HTTP_PARAM));
				if (mImage != null) {
					response = HttpUtil.doFilePostRequest(httpClient, url,
							mPostParams, mImage);
				}else{
					response = HttpUtil.doPostRequest(httpClient, url,
						mPostParams);
				}
			} else if(HTTP_POST_JSON.equals(mParams.getString(PARAM_HTTP_METHOD))){
				// The JSON body must be set with setmJSONParams before the task runs.
				response = HttpUtil.doPostRequest(httpClient, url,
						mJSONParams);
			}else {
				response = HttpUtil.doGetRequest(httpClient, url);
			}

			int stateCode = response.getStatusLine().getStatusCode();
			result.stateCode = stateCode;

			// For 200 and 206 with a readable body, stateCode is reported as 200, so callers see a
			// partial response the same way as a full one. Without a parser, the raw body text
			// becomes retObj.
			if (stateCode == HttpStatus.SC_OK
					|| stateCode == HttpStatus.SC_PARTIAL_CONTENT) {
				HttpEntity httpEntity = response.getEntity();
				InputStream inputStream = httpEntity.getContent();
				if (inputStream != null && mParser != null) {
					result.stateCode = HttpStatus.SC_OK;
					result.retObj = mParser.parse(inputStream);
				}else if(inputStream != null){
					String jsonString = HttpUtil.inputStream2String(inputStream);
					LogUtils.e(LogUtils.LogAuthor.AUTHOR, jsonString);
					result.stateCode = HttpStatus.SC_OK;
					result.retObj = jsonString;
				}
			}else if(stateCode == HttpStatus.SC_BAD_REQUEST){
				HttpEntity httpEntity = response.getEntity();
				InputStream inputStream = httpEntity.getContent();
				if (inputStream != null && mParser != null) {
					result.retObj = mParser.parse(inputStream);
				}
			}
			LogUtils.d(LogUtils.LogAuthor.AUTHOR, "result.stateCode:" + stateCode);
			return result;
		} catch (IOException e) {
			// stateCode keeps the value it had before the failure, which is -1 if no response was
			// read.
			result.onNetWorkError = true;
			LogUtils.e(LogUtils.LogAuthor.AUTHOR, e.toString());
		} catch (Exception e) {
			result.onNetWorkError = true;
			LogUtils.e(LogUtils.LogAuthor.AUTHOR, e.toString());
		} finally {
			// The body has already been read and parsed above, which matters because shutting down
			// the connection manager releases the connection the stream reads from.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
}
