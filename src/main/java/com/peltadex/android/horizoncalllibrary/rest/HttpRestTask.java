/*
 * Runs an HTTPS GET against a host read from resources and hands the JSON reply to subclass
 * parsers, returning an integer status. doInBackground goes through runInBackground and runRequest
 * to execute, which takes the path from buildUrlPath, fetches it with httpGet and passes the body
 * to parseReply. parseReply uses expectArray to pick the JSONArray or JSONObject overload of
 * parseResponse. runRequest maps failures to negative codes. A request dialog is shown before the
 * work and dismissed after it, but only when showProgress is set.
 */
package com.peltadex.android.horizoncalllibrary.rest;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.security.RequestSigner;
import com.peltadex.android.horizoncalllibrary.support.BooleanUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task that sends an HTTPS GET request and parses the JSON reply.
 */
public abstract class HttpRestTask extends ActivityTask {

    /**
     * Static, so every instance shares one copy; each constructor call rewrites these from the
     * resources of the activity it was given.
     */
    protected static String numberLabel, pinLabel,
    activationSuccessful, registrationComplete, autoRegistrationComplete, usersFound;

    public static String serverError, networkError, unknownError, httpError, uriError;
    private final String tag = HttpRestTask.class.getName();

    private ProgressDialog requestProgressDialog;

    protected int port;
    protected String host;
  
    /**
     * expectArray must match the reply's top-level JSON type, because parseReply uses it to choose
     * the parser.
     */
    protected boolean loaded = false, expectArray = false;
    protected boolean showProgress = false;
    public Activity activity;
    
	public HttpRestTask(Activity activity, boolean showProgress) {
		// Passing false keeps the base class from building its own dialog; this class manages
		// requestProgressDialog instead.
		super(activity, false);
		 
		this.activity = activity;
		this.showProgress = showProgress;
		
		requestProgressDialog = new ProgressDialog(activity);
		requestProgressDialog.setIndeterminate(true);
   
		requestProgressDialog.setMessage(activity.getResources().getString(
				R.string.Text_Please_Wait));
		
		serverError = activity.getString(R.string.Error_Server_Error); 
		networkError = activity.getString(R.string.Error_Network_Error); 
		unknownError = activity.getString(R.string.Error_Unknown_Error); 
		httpError = "HTTP Error";
		uriError = "URI Error";
		
		numberLabel = getActivity().getString(R.string.Text_Number);
		pinLabel = getActivity().getString(R.string.Text_PIN);
		activationSuccessful = getActivity().getString(R.string.Text_Activation_Successful);
		registrationComplete = getActivity().getString(R.string.Text_Registration_Complete);
		autoRegistrationComplete = getActivity().getString(R.string.Text_Auto_Registration_Complete);
		usersFound = getActivity().getString(R.string.Text_Users_Found);
		
		host = getActivity().getResources().getString(R.string.media_server);
		
        try {
        	getActivity().getResources().getString(R.string.activation_port);
        	 port = 80;
        } catch (Exception e) 
        {
        	Session.logError(tag, "Invalid actiavtion port number. Using default 443.", e);
        	port = 443;
        }  
	}

    protected int runRequest() {
        // Stays -99 for UnsupportedEncodingException and for every other exception, including
        // IOExceptions such as network failures or HTTP error statuses, since those reach only the
        // last catch. Otherwise -4 means a bad URI, -5 unparsable JSON, and any other value comes
        // from execute.
        int result = -99;
        try {
            result = execute();
        } catch (URISyntaxException e) {
            Session.logError(tag, "Bad URL", e);
            result = -4;
        } catch (UnsupportedEncodingException e) {
            Session.logError(tag, "UnsupportedEncodingException", e);
        } catch (JSONException e) {
            Session.logError(tag, "JSONExcpetion", e);
            result = -5;
        } catch (Exception e) {
            Session.logError(tag, "Exception", e);
        }
        return result;
    }

    protected abstract int parseResponse(JSONObject reply) throws JSONException;
    protected abstract int parseResponse(JSONArray reply) throws JSONException;

    protected Integer runInBackground(String... params) {
        Integer result;
        try{result = runRequest();}

        catch (Exception e)
        {
        	Session.logError(tag, "AbstractRESTfulTask", e);
        	result =  -99;
        }

        return result;
    }

    public String httpGet(String url) throws IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // As in HttpsPostTask.postJson: without this registration https fails in this build.
        httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        HttpGet httpGet = new HttpGet(url);
        // Locale.toString joins language and country with an underscore, e.g. "en_US".
        String lang = Locale.getDefault().toString();
        int devID = PreferenceReader.getInt(ChangeDeltaKey.DeviceID);
    	long oglExtension = PreferenceReader.getLong(ChangeDeltaKey.UserExt);
    	long oglPIN = PreferenceReader.getLong(ChangeDeltaKey.UserPIN);
    	// Semicolon-joined values from session and preferences, e.g. geName "g", device 7,
    	// extension 1234 and PIN 5678 give "g;7;1234;5678".
    	String GECustomHeader = Session.geName+";"+devID+";"+oglExtension+";"+oglPIN;
        
        httpGet.setHeader("Accept-Language", lang);
        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("Content-Type", "application/json");
        httpGet.setHeader("OHG-Custom", GECustomHeader);
        Session.logDebug(tag, url);

        try {
            // BasicResponseHandler returns the body as a string and throws HttpResponseException,
            // an IOException, for any status of 300 or above. The finally block shuts down this
            // per-call client either way.
            return httpClient.execute(httpGet, new BasicResponseHandler());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    protected void handleResult(Integer result) {
        // The dialog is dismissed only while the activity is alive and not finishing.
        // super.onPostExecute then runs ActivityTask's completion, whose own dialog is null here.
        if (hasActivity() && !getActivity().isFinishing() && requestProgressDialog != null && showProgress)
            requestProgressDialog.dismiss();
        super.onPostExecute(result);
    }

    protected String buildPath(){

    	long oglExtension = PreferenceReader.getLong(ChangeDeltaKey.UserExt);
    	String lang= Locale.getDefault().toString();

    	String protocolVersion = String.valueOf(33690368);
    	String appversion = Session.appVersion;
    	String gename = Session.geName;
    	String terminalid = PreferenceReader.getString(ChangeDeltaKey.TerminalID);

    	// Values are concatenated without escaping, e.g. extension 1234 and locale en_US give
    	// "/userext/1234/language/en_US/protocolversion/…".
    	return "/userext/" + oglExtension  + "/language/" + lang + "/protocolversion/" + protocolVersion + "/appversion/" + appversion  + "/gename/" + gename+ "/terminalid/" + terminalid;
    }

    protected String signRequest(String path) {
        // Starts empty, so a NoSuchAlgorithmException during signing returns "" rather than null.
        String b64 = "";

        long t1 = PreferenceReader.getLong(ChangeDeltaKey.TerminalPin1);
        long t2 = PreferenceReader.getLong(ChangeDeltaKey.TerminalPin2);
        long t3 = PreferenceReader.getLong(ChangeDeltaKey.TerminalPin3);
        long up = PreferenceReader.getLong(ChangeDeltaKey.UserPIN);

        try {
            // Signs the path with the three terminal values and the user PIN from preferences,
            // then turns the bytes into text with BooleanUtils.encodeBase64.
            byte[] mb = RequestSigner.sign(path, t1, t2, t3, up);
            b64 = BooleanUtils.encodeBase64(mb);
        } catch (NoSuchAlgorithmException e) {
            Session.logError(tag, "Unable to sign request", e);
        }
        return b64;
    }

    protected int parseReply(String reply) throws JSONException {
        // -2 marks a null or empty reply; JSON syntax errors propagate to runRequest, which
        // returns -5.
        int result= -2;

        if (reply != null && !reply.equalsIgnoreCase("")) {
            if(expectArray) result=parseResponse(new JSONArray(reply));
            else result=parseResponse(new JSONObject(reply));
        }

        return result;
    }

    /**
     * Path of the request, appended to the host.
     */
    protected abstract String buildUrlPath();

    protected int execute() throws URISyntaxException, JSONException, IOException {
        String pathStr = buildUrlPath();
        // The single-string URI constructor rejects illegal characters, so a path such as "/a b"
        // throws URISyntaxException and gives -4. The URL has no explicit port, so the https
        // default of 443 applies.
        URI url = new URI("https://" + host + pathStr);
        String json = httpGet(url.toASCIIString());
        return parseReply(json);
    }

	@Override
	protected Object doInBackground(Object[] arg0) {
	 
		// The cast requires the params array's runtime type to be String[]; any other array type
		// throws ClassCastException here.
		return runInBackground((String[])arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		 
		handleResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		 
		// The base dialog is null, so only requestProgressDialog can appear here, and only when
		// showProgress is set.
		super.onPreExecute();
		
	    if (requestProgressDialog != null && showProgress)
	    	requestProgressDialog.show();
	}

}
