/*
 * Bridges Cocos2d-x native game code to Android services through static methods. Init stores the
 * app key and base URL, and UrlGet uses them to start an LCHTTP request whose reply goes back to
 * native code through the native receiver methods at the end. When the flag is USER_ACTIVE, a
 * callback first saves the returned user fields and starts GCM registration. The remaining methods
 * pass work to Ad, Payment and Apps, launch browser, billing or web activities, or report device
 * identity and language.
 */
package com.norlerio.gamecenter.inter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.norlerio.gamecenter.funcs.Ad;
import com.norlerio.gamecenter.funcs.Apps;
import com.norlerio.gamecenter.funcs.Payment;
import com.norlerio.gamecenter.funcs.User;
import com.norlerio.gcmlib.RegisterTask;
import com.norlerio.utilities.BillingActivity;
import com.norlerio.utilities.Common;
import com.norlerio.utilities.DeviceUuidFactory;
import com.norlerio.utilities.LCHTTP;
import com.norlerio.utilities.WebActivity;

import java.util.Locale;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxNativeCenter{
	private static Timer timer = new Timer();
	
	/**
	 * Stores the key and base URL in Common's static fields. UrlGet sends no request and no native
	 * reply while either is null, and AppsMoreGame builds its address from both.
	 */
	public static void Init(String _app_Key,String _basic_url)
	{
				System.out.println("Init"+_app_Key+"============"+_basic_url);
				Common.APP_KEY = _app_Key;
				Common.BASIC_URL = _basic_url;
	}
	
	/**
	 * When online, the request runs on an LCHTTP task and the reply reaches native code from that
	 * task's onPostExecute. When offline, the error JSON goes to the native receiver at once, and
	 * flags other than the four named ones get no reply at all.
	 */
	public static void UrlGet(String flag,final String _url)
	{	
		final ConnectivityManager connectivityManager = (ConnectivityManager)Cocos2dxActivity.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			System.out.println("UrlGet---->"+flag+"==================="+_url);
						// Returning here leaves the native side with no reply for this request.
						if(Common.APP_KEY == null || Common.BASIC_URL == null)
							return;
						
						try {							
							// The callback runs before LCHTTP dispatches to native code, so the
							// User fields are already set when UserActiveReceived sees the reply;
							// every path returns the reply unchanged.
							LCHTTP.CallBack callback = new LCHTTP.CallBack(){
								@Override
								public String doCall(String flag,String result) {
									System.out.println("!result.isEmpty() --->"+!(result.isEmpty())+"flag.equals(USER_ACTIVE)---->"+flag.equals("USER_ACTIVE"));
									if(!(result.isEmpty()) && (flag.equals("USER_ACTIVE")))
									{
										try {
											// A reply missing muid, username or token throws
											// partway through, so fields assigned before the
											// missing key keep their new values and GCM
											// registration is skipped.
											JSONObject obj = new JSONObject(result);
											User.UserID = obj.getString("muid");
											User.UserName = obj.getString("username");
											User.Token = obj.getString("token");
										
											Log.i("User.Active", "UserID: " + User.UserID);
											Log.i("User.Active", "UserName: " + User.UserName);
											Log.i("User.Active", "Token received");
										} catch (JSONException e) {
											return result;
										}
										
										// Registration is tried only when the reply parsed.
										try {
											
											 // Make sure the device has the proper dependencies.
								            GCMRegistrar.checkDevice(Cocos2dxActivity.getContext());
	        
								            // Make sure the manifest was properly set.
								            GCMRegistrar.checkManifest(Cocos2dxActivity.getContext());							            
								           
								            final String regId = GCMRegistrar.getRegistrationId(Cocos2dxActivity.getContext());
								            if (regId.equals("")) {
								              // Not registered yet: register the device with GCM.
								              GCMRegistrar.register(Cocos2dxActivity.getContext(), "YOUR_GCM_SENDER_ID");
								            } else {
								              // Device is already registered on GCM, check server.
								              if (!GCMRegistrar.isRegisteredOnServer(Cocos2dxActivity.getContext())) {
								              	// Hands the existing registration ID to RegisterTask
								              	// when GCMRegistrar reports that it is not yet
								              	// recorded on the server.
								              	RegisterTask.do_register(Cocos2dxActivity.getContext(), regId);						              
								              }
								            }
							         } catch (Exception e) {
							         }
																			
									}
									return result;
								}
								
							};
							
							LCHTTP task = new LCHTTP(flag,callback);
							task.execute(_url);
							
						}catch (Exception e1) {
						}															
		}
		else
		{
			// This is the same body LCHTTP substitutes for an empty reply, so native code handles
			// the offline and empty cases alike.
			final String result = "{\"msg\": \"empty response\", \"status\":\"1\"}";
			if(flag.equals("USER_ACTIVE"))
			{
				UserActiveReceived(result);
			}
			else if(flag.equals("USER_SETUSERNAME"))
			{
				UserSetUserNameReceived(result);
			}
			else if(flag.equals("USER_LOG"))
			{
				UploadScoreReceived(result);
			}
			else if(flag.equals("RANK_GETLIST"))
			{
				RankGetListReceived(result);
			}
		}
		
	}
	
	
			public static void AdLoad(final String _url,final String _url_link)
			{
						System.out.println("AdLoad--------------------->>"+_url+"--------------"+_url_link);	
						Ad.Load(_url, _url_link);
			}
			
			public static void AdShow()
			{
						Ad.Show();
			}
			
			public static void AdRefresh()
			{
						Ad.Refresh();
			}
			
			public static void PaymentInit(final String _strJson)
			{
						Payment.OnInit(_strJson);
			}
			
			/**
			 * Starts BillingActivity with the product ID in the "product_id" extra; if the start
			 * fails, the failure is only traced and no native reply is made here.
			 */
			public static void PaymentInAPP(final String _product_id)
			{
				try{
					Intent intent = new Intent(Cocos2dxActivity.getContext(),BillingActivity.class);
					intent.putExtra("product_id", _product_id);
					
					Cocos2dxActivity.getContext().startActivity(intent);			
				}
				catch(Exception e)
				{
					Common.DebugTrace("PaymentInAPP ","Exception Start Activity: ",e.getMessage());
				}
				
			}
			
			public static void openUrl(final String _url){
				if(Cocos2dxActivity.getContext() != null){
					
					Intent intent = new Intent(Intent.ACTION_VIEW,
							 Uri.parse(_url)); 
					// Names the stock browser activity; where it isn't installed, the system
					// picks a handler.
					intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
					try {
						Cocos2dxActivity.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Cocos2dxActivity.getContext().startActivity(intent.setComponent(null));
					}
				}
			}
			
			public static void AppsGetDetail(final String _pkg_name)
			{
						Apps.GetDetail(_pkg_name);						
			}
			
			public static void AppsMoreGame()
			{
						String strLang = Locale.getDefault().getLanguage() +"_"+ Locale.getDefault().getCountry();						
						
						// For example, APP_KEY "k1" and locale en_US append
						// "/api-k1/shared.get_list?lang=en_US&device=android" to BASIC_URL; unlike
						// GetDeviceLanguage, the tag here keeps its case.
						String _url = String.format(Common.BASIC_URL + "/api-%s/shared.get_list?lang=%s&device=%s", Common.APP_KEY,strLang,"android");
						Intent intent = new Intent(Cocos2dxActivity.getContext(), WebActivity.class);
						intent.putExtra("webUrl", _url);
						Cocos2dxActivity.getContext().startActivity(intent);
			}
			public static String GetDeviceId()
			{
				// A new DeviceUuidFactory is built on each call from the current Cocos2dx context,
				// and its ID is returned as is.
				DeviceUuidFactory device = new DeviceUuidFactory(Cocos2dxActivity.getContext());
				String strID = device.getDeviceUuid();
				System.out.println("GetDeviceId---------->"+strID);
				return strID;
			}
			
			public static String GetDeviceLanguage()
			{	
				String strLang = Locale.getDefault().getLanguage() +"_"+ Locale.getDefault().getCountry();				
				System.out.println("GetDeviceLanguage --------------> "+strLang);
				// Lowercases the language_country tag, so en_US becomes "en_us"; a locale with no
				// country yields something like "en_".
				return strLang.toLowerCase();
			}
			
			
			
			/**
			 * Declared native, so their bodies come from the game's native library, and each
			 * receives a JSON reply string; the first four are called from UrlGet and LCHTTP.
			 */
			public static native void UserActiveReceived(String _result);
			public static native void UserSetUserNameReceived(String _result);
			public static native void UploadScoreReceived(String _result);
			public static native void RankGetListReceived(String _result);
			public static native void AdLoadReceived(String _result);
			public static native void PaymentReceived(String _result);
}
