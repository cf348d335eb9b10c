/*
 * Performs one HTTP GET or POST on a background thread and reports the outcome to an
 * HttpAsyncTaskDelegate on the UI thread. Setters for headers, basic auth, tag, proxy and the
 * certificate flag are read only when doInBackground runs, so they must be called before execute.
 * doInBackground builds the request with a fresh DefaultHttpClient, records the URL actually
 * fetched after redirects, then reads the body, headers and status code, and returns null on any
 * failure. onPreExecute clears the success state. onPostExecute routes to the success or the fail
 * callback, then to the complete callback.
 */
package com.syrario.utilities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Asynchronously performs an http fetch then calls the delegate's
 * success/fail and complete callbacks.
 *
 */
public class HttpAsyncTask extends AsyncTask<Void, Integer, String> 
{
	public static final String LOGTAG = "HttpAsyncTask";

	// Debug Flags
	private static boolean mLogging = false;

	// State Data
	private HttpAsyncTaskDelegate mHttpAsyncTaskDelegate = null;
	/**
	 * Set to true only after the body, headers and status code were all read.
	 */
	private boolean mSuccess = false;
	private String mResponseText = null;
	private boolean mIgnoreNontrustedCert = false;
	private Exception mLastException = null;
	/**
	 * Any value other than "post", in any letter case, is sent as a GET.
	 */
	private String mHttpMethod = "GET";
	/**
	 * Holds the request URL until the response arrives, then the resolved URL of the last request
	 * sent.
	 */
	private String mFinalUrl = "";
	private String mHttpBody = null;
	private Object mTag = null;
    private Header [] mHeaders = null;
    private Header [] mResponseHeaders = null;
    private boolean mDebugProxy = false;
    /**
     * Stays at -1 until a response body has been read.
     */
    private int mResponseStatusCode = -1;
    private boolean mBasicAuthentication = false;
    private String mUsername = null;
    private String mPassword = null;
    
    private String mUrl = null;
    private List<NameValuePair> mPostData = null;

	/**
	 * No body or form data is set, so a POST built from this constructor sends no entity.
	 */
	public HttpAsyncTask(String url, String httpMethod)
	{
		mUrl = url;
		mHttpMethod = httpMethod;
		mPostData = null;
		mHttpBody = null;
	}

	/**
	 * The JSON string is attached as a UTF-8 entity only when the method is post.
	 */
	public HttpAsyncTask(String url, String httpMethod, String json)
	{
		mUrl = url;
		mHttpMethod = httpMethod;
		mPostData = null;
		mHttpBody = json;
	}

	/**
	 * Form pairs are URL-encoded as UTF-8 and take precedence over any string body.
	 */
	public HttpAsyncTask(String url, String httpMethod, List<NameValuePair> postData) 
	{
		mUrl = url;
		mHttpMethod = httpMethod;
		mPostData = postData;
		mHttpBody = null;
	}
	
	public Object getTag()
	{
		return mTag;
	}
	
	public void setTag(Object tag)
	{
		mTag = tag;
	}
    
	public void setHeaders(Header [] headers)
	{
		mHeaders = headers;
	}

	public void setDebugProxy(boolean debugProxy)
	{
		mDebugProxy = debugProxy;
	}
	
	@Override
	protected String doInBackground(Void...params) 
	{
		if (mLogging) Log.v(LOGTAG, String.format("HttpAsyncTask request: %s", mUrl));
		String response_text = null; 
		DefaultHttpClient c = null;
		mLastException = null;
		
        try {
        	c = new DefaultHttpClient();

        	// Routes the request through a fixed debug proxy host on port 8888.
        	if (mDebugProxy)
        	{
		        HttpHost proxy = new HttpHost("10.0.2.2", 8888);
		        c.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        	}
 
	        // The socket factory is installed only when the flag is set and the URL is https.
	        if (mIgnoreNontrustedCert && mUrl.startsWith("https://")) {
	        	installDefaultSocketFactory(c);
	        }
	        HttpContext localContext = new BasicHttpContext();
	        HttpUriRequest r;
	        mFinalUrl = mUrl;
	        if (mHttpMethod.equalsIgnoreCase("post")) {
	        	HttpPost post = new HttpPost(mUrl);
	        	if (mPostData != null)
	        	{
	        		post.setEntity(new UrlEncodedFormEntity(mPostData, HTTP.UTF_8));
	        	}
	        	else if (mHttpBody != null) {
	        		post.setEntity(new StringEntity(mHttpBody, HTTP.UTF_8));
	        	}
	        	r = post;
	        }
	        else
	        {
	        	r = new HttpGet(mUrl);
	        }
	        
	        // Basic auth convenience method
	        if (mBasicAuthentication)
	        {
	        	// The credentials are joined as username:password, encoded with the platform
	        	// default charset, and sent as a Basic Authorization header.
	        	String base64Username = Base64.encodeBytes(String.format("%s:%s", mUsername, mPassword).getBytes());
	        	Header auth_header = new BasicHeader("Authorization", String.format("Basic %s", base64Username));
	        	// The auth header is appended after any existing headers: with 2 set headers,
	        	// newOffset becomes 3, two are copied, and the auth header goes at index 2.
	        	int newOffset = 0;
	        	if (mHeaders != null) newOffset = mHeaders.length;
	        	newOffset++;
	        	Header [] attached_headers = new Header[newOffset];
	        	if (mHeaders != null) {
	        		System.arraycopy(mHeaders, 0, attached_headers, 0, newOffset-1);
	        	}
	        	attached_headers[newOffset-1] = auth_header;
	        	
	        	// Now, save attached_headers into headers so we don't have to keep track
	        	mHeaders = attached_headers;
	        }
	        
	        // Add headers
	        if (mHeaders != null) r.setHeaders(mHeaders);
	        
	        HttpResponse response = c.execute(r, localContext);
	        // The context holds the target host and the last request actually sent, so after a
	        // redirect these describe the final hop rather than mUrl.
	        HttpHost target_host = (HttpHost)localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
	        HttpUriRequest target_request = (HttpUriRequest)localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
	        try {
	        	URL host = new URI(target_host.toURI()).toURL();
	        	// The request URI may be relative, so it is resolved against the host URL to give
	        	// an absolute URL.
	        	mFinalUrl = new URL(host, target_request.getURI().toString()).toExternalForm();
	        }
	        catch (MalformedURLException mfe) {
	        	Log.w(LOGTAG, "Invalid host/uri specified in final fetch: " + target_host + target_request.getURI());
	        }
	        
	        // Headers and status code are set only if reading the body succeeds; a reply without a
	        // body, such as 204, gives "".
	        response_text = response.getEntity() == null ? "" : convertStreamToString(response.getEntity().getContent());
	        mResponseHeaders = response.getAllHeaders();
	        mResponseStatusCode = response.getStatusLine().getStatusCode();
	        // HTTP error statuses do not throw in this client, so a 404 with a body still counts
	        // as success; callers read getResponseStatusCode to tell them apart.
	        mSuccess = true;
        }
        catch (Exception e) {
        	// Any failure leaves response_text null, which onPostExecute treats as failure.
        	Log.e(LOGTAG, e.getMessage(), e);
        	mLastException = e;
        }
        finally {
	        // Releases the client's connections whether the fetch succeeded or failed.
	        if (c != null) c.getConnectionManager().shutdown();
        }
        return response_text;
	}
	
	public int getResponseStatusCode()
	{
		return mResponseStatusCode;
	}
	
    public void setBasicAuthentication(String username, String password)
    {
    	mBasicAuthentication  = true;
    	mUsername = username;
    	mPassword = password;
    }

	
	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) 
	{
		// Only write response if success
		if (mSuccess) mResponseText = result;
		if (mHttpAsyncTaskDelegate != null) 
		{
			try 
			{
				// A null result or a recorded exception counts as failure. The delegate's fail
				// callback then receives the new "NULL response" exception, not the original
				// cause.
				if (result == null || mLastException != null)
				{
					if (mLastException == null)  mLastException = new Exception("Unknown error");
					throw new Exception("NULL response");
				}
				try
				{
					// Exceptions from the success callback are only logged, so they never also
					// trigger the fail callback.
					mHttpAsyncTaskDelegate.onHttpAsyncTaskSuccess(this, result);
				}
				catch (Exception e)
				{
					Log.e(LOGTAG, "Delegate threw exception", e);
				}
			}
			catch (Exception e)
			{
				Log.e(LOGTAG, e.getMessage());
				mHttpAsyncTaskDelegate.onHttpAsyncTaskFail(this, e);
			}
			// Runs after either the success or the fail path.
			mHttpAsyncTaskDelegate.onHttpAsyncTaskComplete(this);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() 
	{
		// Clears earlier results so getSuccess and getResponseText are false and null while the
		// request is pending.
		mSuccess = false;
		mResponseText = null;
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public void setDelegate(HttpAsyncTaskDelegate postComplete) 
	{
		this.mHttpAsyncTaskDelegate = postComplete;
	}

	public HttpAsyncTaskDelegate getDelegate() 
	{
		return this.mHttpAsyncTaskDelegate;
	}

	public boolean getSuccess() {
		return mSuccess;
	}

	public String getResponseText() {
		return this.mResponseText;
	}
	
	public Header [] getResponseHeaders()
	{
		return this.mResponseHeaders;
	}
	
	public String getFinalUrl()
	{
		return this.mFinalUrl;
	}
	
	public void setIgnoreNontrustedCert(boolean ignore)
	{
		mIgnoreNontrustedCert = ignore;
	}
	
	/**
	 * Installs the platform's default SSL socket factory, which validates
	 * certificates, and adds it onto the http client
	 */
    private void installDefaultSocketFactory(DefaultHttpClient c)
    {
    	if (mLogging) Log.v(LOGTAG, "Installing default SSL socket factory");
    	SSLSocketFactory sslsf = SSLSocketFactory.getSocketFactory();
        Scheme sch = new Scheme("https", sslsf, 443);
        c.getConnectionManager().getSchemeRegistry().register(sch);
    }
    
    /**
     * Reads line by line with the platform default charset and adds "\n" after each line, so
     * "a\r\nb" becomes "a\nb\n" and an empty stream gives "".
     */
    private static String convertStreamToString(InputStream is) throws Exception 
    {
    	BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = r.readLine()) != null) {
            sb.append(line + "\n");
        }
        is.close();
        return sb.toString();
    }

	/**
	 * mLogging is static, so this setting applies to every instance.
	 */
	public void setLogging(boolean logging) {
		this.mLogging = logging;
	}
}
