/*
 * Posts a JSON body over HTTPS to a host, port and path taken from resources and the constructor,
 * then hands the JSON reply to subclass parsers, returning an integer status. doInBackground goes
 * through runInBackground and runRequest to execute. execute builds the URI, takes the body from
 * buildBody, sends it with postJson, and parseReply then uses parseArray to choose the
 * parseResponse overload. runRequest maps failures to negative codes. When showDialog is set, a
 * request dialog is shown before the work and dismissed after it.
 */
package com.peltadex.android.horizoncalllibrary.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.ChangeDeltaKey;
import com.peltadex.android.horizoncalllibrary.PreferenceReader;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.dialog.MessageDialog;
import com.peltadex.android.horizoncalllibrary.support.Speex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task that posts JSON over HTTPS and parses the JSON reply.
 */
public abstract class HttpsPostTask extends ActivityTask {

    /**
     * Static and shared by all instances; every constructor call overwrites them, and they are
     * separate from HttpRestTask's fields of the same names.
     */
    protected static String numberLabel, pinLabel,
    activationSuccessful, registrationComplete, autoRegistrationComplete, usersFound;

    public static String serverError, networkError, unknownError, httpError, uriError;

    private final String tag = HttpsPostTask.class.getName();
    protected Activity activity;
    private ProgressDialog requestProgressDialog;
    protected String host;
    protected String path;
    protected int port;
    /**
     * When false, only the first element of buildBody's array is sent, and that element must be a
     * JSONObject.
     */
    protected boolean sendWholeArray = false;
    protected boolean parseArray = false;
    protected boolean showDialog;

	public HttpsPostTask(Activity activity, String path, boolean showDialog) {
		super(activity, false);
		 
		this.activity = activity;
		this.path = path;
		
		this.showDialog = showDialog;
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
		
		host = getActivity().getResources().getString(R.string.restful_host);
		
	 	// For example, a resource value "8443" gives port 8443. A non-numeric value such as "abc"
	 	// throws NumberFormatException, and a missing resource also throws, so either falls back
	 	// to 443.
	 	String s = "";
        try {
        	s = getActivity().getResources().getString(R.string.activation_port);
            port = Integer.parseInt(s);
        } catch (Exception e) 
        {
        	Session.logError(tag, "Invalid actiavtion port number. Using default 443.", e);
        	port = 443;
        }  
	}
 
	private  String buildAuthHeader() {
        Speex se = new Speex();
        String credentials = se.getData() + ":" + se.getInfo();
        // NO_WRAP keeps the encoded value on one header line, and URL_SAFE uses '-' and '_' in
        // place of '+' and '/'. getBytes uses the platform default charset.
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    protected int runRequest() {
        // -1 means an I/O failure or an HTTP error status. -2 means an IOException with message
        // "No Peer Certificate", the same code parseReply gives for an empty reply. -4 means a bad
        // URI and -5 bad JSON in the body or the reply. -99 covers UnsupportedEncodingException,
        // which is caught before the IOException clause, and every other exception.
        int result = -99;
        try {
            result = execute();
        } catch (URISyntaxException e) {
            Session.logError(tag, "Bad URL", e);
            result = -4;
        } catch (UnsupportedEncodingException e) {
            Session.logError(tag, "UnsupportedEncodingException", e);
        } catch (IOException e) {
            Session.logError(tag, "IOException", e);
            result = "No Peer Certificate".equalsIgnoreCase(e.getMessage()) ? -2 : -1;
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

    public String postJson(String url, JSONArray body) throws IOException, JSONException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // The platform's SSLSocketFactory class and the library's meet in this build: without this
        // registration the https POST fails with IncompatibleClassChangeError.
        httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        HttpPost httpPost = new HttpPost(url);
        String lang = Locale.getDefault().toString();
       
        StringEntity entity;
        if(sendWholeArray) {
            entity = new StringEntity( body.toString());
        }
        else{
            // An empty array throws JSONException here, which becomes -5; a first element that is
            // not a JSONObject throws ClassCastException, which becomes -99.
            JSONObject json = (JSONObject) body.get(0);
            entity = new StringEntity(json.toString());
        }
        int deviceID = PreferenceReader.getInt(ChangeDeltaKey.DeviceID);
    	long oglExtension = PreferenceReader.getLong(ChangeDeltaKey.UserExt);
    	long oglPIN = PreferenceReader.getLong(ChangeDeltaKey.UserPIN);
    	String GECustomHeader = Session.geName+";"+deviceID+";"+oglExtension+";"+oglPIN;
        httpPost.setEntity(entity);
        httpPost.setHeader("Accept-Language", lang);
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("Authorization", buildAuthHeader());
        httpPost.setHeader("OHG-Custom", GECustomHeader);
        Session.logDebug(tag, url);
        // Logs the whole array even when only its first element is sent.
        Session.logDebug(tag, body.toString());

        try {
            // BasicResponseHandler throws HttpResponseException, an IOException, for status 300 or
            // above, which runRequest maps to -1. The finally block shuts down this per-call
            // client either way.
            return httpClient.execute(httpPost, new BasicResponseHandler());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    protected void handleResult(Integer result) {
        if (hasActivity() && !getActivity().isFinishing() && requestProgressDialog != null && showDialog)
            requestProgressDialog.dismiss();
        super.onPostExecute(result);
    }
 
    protected void showError(String error) {
        // Skipped when the activity is gone or finishing, since MessageDialog is built on the
        // activity.
        if (isActivityGone() || getActivity().isFinishing()) return;
        MessageDialog dialog = new MessageDialog(getActivity(), "", error);
         dialog.show();
    }
 
    protected int parseReply(String reply) throws JSONException {
        // -2 marks a null or empty reply. parseArray must match the reply's top-level JSON type,
        // or parsing throws JSONException, which becomes -5.
        int result= -2;

        if (reply != null && !reply.equalsIgnoreCase("")) {
            if(parseArray) result=parseResponse(new JSONArray(reply));
            else result=parseResponse(new JSONObject(reply));
        }

        return result;
    }

    protected abstract JSONArray buildBody() throws JSONException;

    protected int execute() throws URISyntaxException, JSONException, IOException  {
         // The multi-argument constructor quotes illegal characters in the path. It still throws
         // URISyntaxException for a relative path when a host is given, e.g. "login" instead of
         // "/login", which gives -4. Unlike the GET task, the port field is put into the URI.
         URI uri = new URI("https", "",host, port, path,"","");
        JSONArray body = buildBody();
        String json =postJson(uri.toASCIIString(), body);
        Session.logDebug(tag, "JSON reply" + json);
        return parseReply(json);
     }

	@Override
	protected Object doInBackground(Object[] arg0) {
	 
		// The cast requires a String[] params array at runtime.
		return runInBackground((String[])arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		 
		handleResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		 
		super.onPreExecute();
		
	    // Checks the strong activity field rather than the weak reference, and shows the dialog
	    // only when showDialog is set.
	    if (activity != null && !activity.isFinishing() && requestProgressDialog != null && showDialog)
	    	requestProgressDialog.show();
	}
}
