/*
 * Fetches one URL by HTTP GET on a background thread and hands the reply to native game code on
 * the UI thread. doInBackground requests the first non-empty URL. onPostExecute lets the optional
 * CallBack rewrite the reply, replaces an empty reply with a fixed error JSON, then picks the
 * native receiver by the flag given at construction. call_count limits retries in do_request for
 * this task instance.
 */
package com.norlerio.utilities;

import android.os.AsyncTask;

import com.norlerio.gamecenter.inter.Cocos2dxNativeCenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LCHTTP extends AsyncTask<String, Void, String> {
	
	private String flag = "";
	private CallBack callback = null;
	private int call_count = 0;
	
	public LCHTTP(String _flag){
		flag = _flag;
	}
	
	public LCHTTP(String _flag,CallBack _callback){
		flag = _flag;
		setCallback(_callback);
		
	}
	@Override
	protected String doInBackground(String... params) {
		System.out.println("doInBackground");
		String result ="";
		// Only the first non-empty URL is requested.
		for(String url : params){
			if(url.isEmpty())
				continue;
			try {
				result = do_request(url);
			} catch (Exception e) {
		    }
			// The break sits after the try, so a failed first URL still ends the loop, and the
			// result stays empty.
			break;
		}	
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The callback runs on the UI thread before dispatch, and its return value replaces the
		// reply that native code receives.
		if(callback != null)
			result = callback.doCall(flag,result);
		
		if(result.isEmpty())
			result = "{\"msg\": \"empty response\", \"status\":\"1\"}";
		
		Common.DebugTrace(flag,"get response:",result);
		Common.DebugTrace(flag,"<------");
		
		// Flags outside these four still run the callback but reach no native receiver.
		if(flag.equals("USER_ACTIVE"))
		{
			Cocos2dxNativeCenter.UserActiveReceived(result);
		}
		else if(flag.equals("USER_SETUSERNAME"))
		{
			Cocos2dxNativeCenter.UserSetUserNameReceived(result);
		}
		else if(flag.equals("USER_LOG"))
		{
			Cocos2dxNativeCenter.UploadScoreReceived(result);
		}
		else if(flag.equals("RANK_GETLIST"))
		{
			Cocos2dxNativeCenter.RankGetListReceived(result);
		}
	}

	
	
	// Performs a GET request; on an IOException it retries, up to three attempts in total.
	private String do_request(String _url) {
		// If every attempt fails with IOException, calls one to three each recurse, and the fourth
		// call sees call_count at 3 and returns "".
		if(call_count >= 3)
			return "";
		call_count ++;
		Common.DebugTrace(flag,"url: " + _url);   
		StringBuffer strBuffer = new StringBuffer();
	    HttpURLConnection con = null;
	    try 
	    {
	        URL b_url = new URL(_url);
	        con = (HttpURLConnection) b_url.openConnection();
	        // Waits at most 3 s to connect and 5 s between reads; a timeout raises an IOException,
	        // which leads to a retry.
	        con.setConnectTimeout(3*1000);
	        con.setReadTimeout(5*1000);
	        InputStreamReader in = new InputStreamReader(con.getInputStream());
	        BufferedReader bufferedReader = new BufferedReader(in); 
	        String _line;
	        // Lines are appended without separators, so a multi-line reply arrives as a single
	        // line.
	        while ((_line = bufferedReader.readLine()) != null) { 
	            strBuffer.append(_line);
	        }   
	        in.close();
	    }catch (MalformedURLException e) { 
	    	Common.DebugTrace(flag,"IllegalArgumentException",e.getMessage());       
	    	return strBuffer.toString();
	    }catch (IOException e) { 
	    	Common.DebugTrace(flag,"IOException",e.getMessage());
	    	Common.DebugTrace(flag,"RETEST");
	    	
	    	return do_request(_url);	  
	    }catch (Exception e) { 
	    	Common.DebugTrace(flag,"Exception",e.getMessage());          
	    	return strBuffer.toString();
	    }finally {
	        if (con != null) 
	            con.disconnect();      
	    }
	    Common.DebugTrace(flag,"response: " + strBuffer.toString());
	    
	    return strBuffer.toString();
	}
	
	public interface CallBack {
		
		public String doCall(String flag,String msg);
	}
	
	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
	

}
