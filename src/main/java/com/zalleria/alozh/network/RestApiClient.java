/*
 * Sends HTTP GET and POST requests through the shared AsyncHttpClient default instance, and each
 * request that is built adds one to CacheManager.requestCount. The methods return at once, and the
 * callback runs later, after the caller has moved on. In the JSON-object methods and the multipart
 * upload, the string tag in the request argument decides what happens to the result. On HTTP 200
 * it is handed to a matching ResponseParser method. On an exception or any other status, a
 * broadcast Intent with success=false tells the app's receivers which request failed and why. The
 * string and JSON-array variants only log exceptions and drop their results.
 */
package com.zalleria.alozh.network;

import android.content.Intent;
import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.JSONArrayBody;
import com.koushikdutta.async.http.body.JSONObjectBody;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.StringBody;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApiClient 
{
	/**
	 * Log tag passed to CustomLog for every exception message in this class.
	 */
	public static final String TAG = "AloRestApiClient";
	
	/**
	 * Request timeout in milliseconds, so 10 seconds. The multipart upload overrides it with 60 *
	 * 1000 ms.
	 */
	public static final int TIMEOUT = 10000;
	
	public static void sslConfig() {}
	
	public static void sslConfigSecond() {}
	
	/**
	 * Restricts the broadcast to this app's own package, so only its own receivers get it. It
	 * takes the package name from CommonUtil.mApps first and falls back to MainActivity._instance.
	 * If both are null, the intent is left without a package.
	 */
	private static void setAppPackage(Intent intent)
	{
		if(CommonUtil.mApps != null)
			intent.setPackage(CommonUtil.mApps.getPackageName());
		else if(MainActivity._instance != null)
			intent.setPackage(MainActivity._instance.getPackageName());
	}
	
	/**
	 * Sends a GET and discards the string body. Only a failure leaves a trace, as a stack trace
	 * plus a log line. The request argument is not read.
	 */
	public static void requestHttpGetString(String url, final String request)
	{
		sslConfig();
		
		AsyncHttpRequest asyncRequest = new AsyncHttpRequest(Uri.parse(url), "GET");
		asyncRequest.setTimeout(TIMEOUT);
		
		// Counted before execution, so a request that later fails is still counted. Nothing in
		// this class ever lowers the count.
		CacheManager.requestCount++;
		
		AsyncHttpClient.getDefaultInstance().executeString(asyncRequest, new AsyncHttpClient.StringCallback()
		{			
			@Override
			public void onCompleted(Exception e, AsyncHttpResponse source, String result) 
			{
				if(e != null)
				{
					e.printStackTrace();
					
					CustomLog.d(TAG, "requestHttpGetString exception : " + e.getMessage());
				}
			}			
		});	
	}
	
	/**
	 * The request tag picks both the parser used on success and the broadcast action used on
	 * failure. retryConnect is not acted on here; it is only echoed back in the exception
	 * broadcasts.
	 */
	public static void requestHttpGetJSONObject(final String url, final String request, final int retryConnect)
	{
		sslConfig();
		
		AsyncHttpRequest asyncRequest = new AsyncHttpRequest(Uri.parse(url), "GET");
		asyncRequest.setTimeout(TIMEOUT);
		
		CacheManager.requestCount++;
		
		AsyncHttpClient.getDefaultInstance().executeJSONObject(asyncRequest, new AsyncHttpClient.JSONObjectCallback()
		{
			@Override
			public void onCompleted(final Exception e, final AsyncHttpResponse source, final JSONObject result) 
			{
				// Any exception reported by the client ends here, for example a timeout after
				// TIMEOUT ms. Only tags in the three groups below produce a broadcast. Any other
				// tag, and a null tag, is logged and dropped.
				if(e != null)
				{
					e.printStackTrace();
					
					CustomLog.d(TAG, "requestHttpGetJSONObject exception : " + e.getMessage());
					
					// handling exception
					if(request != null)
					{
						// Auth failures go to their own action. When a response object exists,
						// they also carry its status code and its toString() text under
						// "response".
						if(request.equals("auth") || request.equals("auth0") || request.equals("auth1") || request.equals("auth2"))
						{
							Intent intent = new Intent("com.zalleria.alozh.auth.onreceive");
							setAppPackage(intent);
							intent.putExtra("success", false);
							intent.putExtra("error", e.toString());
							intent.putExtra("request", request);
							intent.putExtra("url", url);
							intent.putExtra("retryconnect", retryConnect);
							if(source != null)
							{
								intent.putExtra("errorcode", source.code());
								intent.putExtra("response", source.toString());	
							}
							
							CommonUtil.mApps.sendBroadcast(intent);
						}
						else if(request.equals("forgot_password"))
						{
							Intent intent = new Intent("com.zalleria.alozh.forgot.password.onreceive");
							setAppPackage(intent);
							intent.putExtra("success", false);
							intent.putExtra("error", e.toString());
							intent.putExtra("request", request);
							intent.putExtra("url", url);
							intent.putExtra("retryconnect", retryConnect);
							if(source != null)
								intent.putExtra("errorcode", source.code());
							
							CommonUtil.mApps.sendBroadcast(intent);
						}
						else if(request.equals("params") || request.equals("shoplist_all") || request.equals("shoplist_store") || request.equals("shoplist_ticket") 
								|| request.equals("inventory_all") || request.equals("inventory_star") || request.equals("inventory_ticket") || request.equals("inventory_giftstar")	
								|| request.equals("namedisplay") || request.equals("whatsup") || request.equals("like") || request.equals("dislike")
								|| request.equals("block") || request.equals("unblock") || request.equals("developerpayload") || request.equals("add") 
								|| request.equals("accept") || request.equals("reject") || request.equals("hide") || request.equals("friendlist") 
								|| request.equals("receivegift") || request.equals("allowscreenshot") || request.equals("signout")
								|| request.equals("callreceivereject") || request.equals("get_user_direct_code") || request.equals("profile")
								|| request.equals("announcement") || request.equals("gethistorylist") || request.equals("gethistorylist_top") || request.equals("gethistorylist_bottom")
								|| request.equals("getrewardinfo"))
						{
							// A failed shop list request zeroes its stored request time in
							// CacheManager.shopListInfo. shoplist_all clears both the store time
							// and the ticket time, and the other two tags clear only their own.
							if(request.equals("shoplist_all"))
							{
								CacheManager.shopListInfo.reuqestTimeShopStore = 0;
								CacheManager.shopListInfo.reuqestTimeShopTicket = 0;
							}
							else if(request.equals("shoplist_store"))
							{
								CacheManager.shopListInfo.reuqestTimeShopStore = 0;
							}
							else if(request.equals("shoplist_ticket"))
							{
								CacheManager.shopListInfo.reuqestTimeShopTicket = 0;
							}
							
							Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
							setAppPackage(intent);
							intent.putExtra("success", false);
							intent.putExtra("error", e.toString());
							intent.putExtra("request", request);
							intent.putExtra("url", url);
							intent.putExtra("retryconnect", retryConnect);
							if(source != null)
								intent.putExtra("errorcode", source.code());
							
							CommonUtil.mApps.sendBroadcast(intent);
						}
					}
				}
				else
				{
					// parsing data
					if(request != null)
					{
						// Only status 200 reaches a parser. Any other code, for example 404, goes
						// to the failure branch instead.
						int responseCode = source.code();
						
						if(responseCode == 200)
						{
							// Dispatches on the exact tag string. Tags with several variants, such
							// as auth0 and gethistorylist_top, pass the tag on so the parser can
							// tell them apart. A 200 response whose tag matches none of these
							// branches is silently ignored.
							if(request.equals("auth") || request.equals("auth0") || request.equals("auth1") || request.equals("auth2"))
							{
								ResponseParser.parseAuth(result, request);
							}	
							else if(request.equals("params"))
							{
								ResponseParser.parseParams(result);
							}
							else if(request.equals("forgot_password"))
							{
								ResponseParser.parseForgotPassword(result);
							}
							else if(request.equals("shoplist_all") || request.equals("shoplist_store") || request.equals("shoplist_ticket"))
							{
								ResponseParser.parseShopList(result);
							}
							else if(request.equals("developerpayload"))
							{
								ResponseParser.parseDeveloperPayload(result);
							}	
							else if(request.equals("inventory_all") || request.equals("inventory_star") || request.equals("inventory_ticket") || request.equals("inventory_giftstar"))
							{
								ResponseParser.parseInventory(result);
							}
							else if(request.equals("namedisplay"))
							{
								ResponseParser.parserNameDisplay(result);
							}
							else if(request.equals("whatsup"))
							{
								ResponseParser.parserWhatsup(result);
							}
							else if(request.equals("like"))
							{
								ResponseParser.parserLike(result);
							}
							else if(request.equals("dislike"))
							{
								ResponseParser.parserDislike(result);
							}
							else if(request.equals("block"))
							{
								ResponseParser.parseBlock(result);
							}
							else if(request.equals("unblock"))
							{
								ResponseParser.parseUnBlock(result);
							}
							else if(request.equals("add"))
							{
								ResponseParser.parseFriendAdd(result);
							}	
							else if(request.equals("accept"))
							{
								ResponseParser.parseFriendAccept(result);
							}
							else if(request.equals("reject"))
							{
								ResponseParser.parseFriendReject(result);
							}
							else if(request.equals("hide"))
							{
								ResponseParser.parseFriendRemove(result);
							}
							else if(request.equals("friendlist"))
							{
								ResponseParser.parseFriendList(result);
							}
							else if(request.equals("receivegift"))
							{
								ResponseParser.parserReceiveGift(result);
							}
							else if(request.equals("allowscreenshot"))
							{
								ResponseParser.parserAllowScreenshot(result);
							}
							else if(request.equals("signout"))
							{
								ResponseParser.parserSignOut(result);
							}	
							else if(request.equals("callreceivereject"))
							{
								ResponseParser.parserCallReceiveReject(result);
							}	
							else if(request.equals("get_user_direct_code"))
							{
								ResponseParser.parserGetUserDirectCode(result);
							}
							else if(request.equals("profile"))
							{
								ResponseParser.parserProfile(result);
							}
							else if(request.equals("announcement"))
							{
								ResponseParser.parserAnnouncement(result);
							}
							else if(request.equals("gethistorylist") || request.equals("gethistorylist_top") || request.equals("gethistorylist_bottom"))
							{
								ResponseParser.parserGetHistoryList(result, request);
							}
							else if(request.equals("getrewardinfo"))
							{
								ResponseParser.parserGetRewardInfo(result);
							}
							else if(request.equals("historydelete"))
							{
								ResponseParser.parserHistoryDelete(result);
							}
						}
						else
						{
							// handling error
							Intent intent = new Intent();
							setAppPackage(intent);
							intent.putExtra("success", false);
							intent.putExtra("request", request);
							intent.putExtra("url", url);
							
							if(request.equals("auth") || request.equals("auth0") || request.equals("auth1") || request.equals("auth2"))
							{
								intent.setAction("com.zalleria.alozh.auth.onreceive");
								// The result can be null, for example when the body is empty. The
								// "error" field is copied only if present. A JSONException is
								// printed, and the broadcast still goes out without "error".
								if(result != null)
								{
									try 
									{
										if(result.has("error"))
											intent.putExtra("error", result.getString("error"));
									} 
									catch (JSONException e1) 
									{
										e1.printStackTrace();
									}
								}
							}	
							else if(request.equals("forgot_password"))
							{
								intent.setAction("com.zalleria.alozh.forgot.password.onreceive");
								if(result != null)
								{
									try 
									{
										if(result.has("error"))
											intent.putExtra("error", result.getString("error"));
									}
									catch (JSONException e1) 
									{
										e1.printStackTrace();
									}
								}
							}
							else
							{
								// Same shop-time reset as in the exception path, so an HTTP
								// failure and a transport failure leave the same cached state.
								if(request.equals("shoplist_all"))
								{
									CacheManager.shopListInfo.reuqestTimeShopStore = 0;
									CacheManager.shopListInfo.reuqestTimeShopTicket = 0;
								}
								else if(request.equals("shoplist_store"))
								{
									CacheManager.shopListInfo.reuqestTimeShopStore = 0;
								}
								else if(request.equals("shoplist_ticket"))
								{
									CacheManager.shopListInfo.reuqestTimeShopTicket = 0;
								}
								
								intent.setAction("com.zalleria.alozh.response.onreceive");
								if(result != null)
								{
									try 
									{
										if(result.has("error"))
											intent.putExtra("error", result.getString("error"));
									}
									catch (JSONException e1) 
									{
										e1.printStackTrace();
									}
								}
							}
							
							// Adds the status code and the reason phrase. A null message becomes
							// an empty string, so receivers always find "responsemessage" when
							// "errorcode" is set.
							if(source != null)
							{
								intent.putExtra("errorcode", source.code());
								
								String responsemessage = "";
								if(source.message() != null)
									responsemessage = source.message();
								
								intent.putExtra("responsemessage", responsemessage);
							}
							
							CommonUtil.mApps.sendBroadcast(intent);
						}
					}
				}
			}	
			
			@Override
			public void onConnect(AsyncHttpResponse response) 
			{
				super.onConnect(response);
				
				if(response.code() == 200)
				{
					
				}
			}			
		});	
	}
	
	/**
	 * GET expecting a JSON array. The array is discarded, and only exceptions are logged.
	 */
	public static void requestHttpGetJSONArray(String url, final String request)
	{
		sslConfig();
		
		AsyncHttpRequest asyncRequest = new AsyncHttpRequest(Uri.parse(url), "GET");
		asyncRequest.setTimeout(TIMEOUT);
		
		CacheManager.requestCount++;
		
		AsyncHttpClient.getDefaultInstance().executeJSONArray(asyncRequest, new AsyncHttpClient.JSONArrayCallback()
		{			
			@Override
			public void onCompleted(Exception e, AsyncHttpResponse source, JSONArray result) 
			{
				if(e != null)
				{
					e.printStackTrace();	
					
					CustomLog.d(TAG, "requestHttpGetJSONArray exception : " + e.getMessage());
				}
			}			
		});	
	}
	
	/**
	 * POSTs requestBody as a raw string and discards the reply. The outer catch only sees errors
	 * raised while building or starting the request. Failures during the exchange arrive in the
	 * callback's e.
	 */
	public static void requestHttpPostStringToString(String url, String requestBody, String request)
	{
		try
		{
			sslConfig();
			
			AsyncHttpPost post = new AsyncHttpPost(url);
			post.setTimeout(TIMEOUT);
			
			CacheManager.requestCount++;
			
			post.setBody(new StringBody(requestBody));	
			
			AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback()
			{				
				@Override
				public void onCompleted(Exception e, AsyncHttpResponse source, String result) 
				{
					if(e != null)
					{
						e.printStackTrace();	
						
						CustomLog.d(TAG, "requestHttpPostStringToString exception : " + e.getMessage());
					}
				}			
			});	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The body is sent unchanged under a form-urlencoded header, so the caller has to pass an
	 * already encoded string such as "a=1&b=2". The url and body are echoed in every failure
	 * broadcast.
	 */
	public static void requestHttpPostStringToJsonObject(final String url, final String requestBody, final String request)
	{
		try
		{
			sslConfig();
			
			AsyncHttpPost post = new AsyncHttpPost(url);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			post.setTimeout(TIMEOUT);
			
			CacheManager.requestCount++;
			
			post.setBody(new StringBody(requestBody));	
			
			AsyncHttpClient.getDefaultInstance().executeJSONObject(post, new AsyncHttpClient.JSONObjectCallback()
			{
				@Override
				public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) 
				{
					if(e != null)
					{
						e.printStackTrace();	
						
						CustomLog.d(TAG, "requestHttpPostStringToJsonObject exception : " + e.getMessage());
						
						// handling exception
						if(request != null)
						{
							// signup reports to its own action and carries no "request" extra. The
							// other listed tags use the generic action with the tag attached.
							// Unlisted tags are only logged.
							if(request.equals("signup"))
							{
								Intent intent = new Intent("com.zalleria.alozh.signup.onreceive");
								setAppPackage(intent);
								intent.putExtra("success", false);
								intent.putExtra("url", url);
								intent.putExtra("body", requestBody);
								intent.putExtra("error", e.toString());
								CommonUtil.mApps.sendBroadcast(intent);
							}
							else if(request.equals("verifyDeveloperPayload") || request.equals("ticketstore") || request.equals("giftstar") 
									|| request.equals("generate_user_direct_code") || request.equals("siren") || request.equals("request_reward"))
							{
								Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
								setAppPackage(intent);
								intent.putExtra("success", false);
								intent.putExtra("request", request);
								intent.putExtra("url", url);
								intent.putExtra("body", requestBody);
								intent.putExtra("error", e.toString());
								CommonUtil.mApps.sendBroadcast(intent);
							}
						}
					}
					else
					{
						// parsing data
						if(request != null)
						{
							int responseCode = source.code();
							
							// Only 200 is parsed. Other status codes are broadcast only for signup
							// and the tags listed again below. Any other tag gets no notice at
							// all.
							if(responseCode == 200)
							{
								if(request.equals("signup"))
								{
									ResponseParser.parseSignUp(result);
								}	
								else if(request.equals("verifyDeveloperPayload"))
								{
									ResponseParser.parseVerifyDeveloperPayload(result);
								}
								else if(request.equals("ticketstore"))
								{
									ResponseParser.parseTicketStore(result);
								}	
								else if(request.equals("giftstar"))
								{
									ResponseParser.parserGiftStar(result);
								}
								else if(request.equals("generate_user_direct_code"))
								{
									ResponseParser.parserGenerateUserDirectCode(result);
								}
								else if(request.equals("siren"))
								{
									ResponseParser.parserSiren(result);
								}
								else if(request.equals("request_reward"))
								{
									ResponseParser.parserRequestReward(result);
								}
							}
							else
							{
								// handling error
								if(request.equals("signup"))
								{
									Intent intent = new Intent("com.zalleria.alozh.signup.onreceive");
									setAppPackage(intent);
									intent.putExtra("success", false);
									if(source != null)
									{
										// Reason phrase is normalised to an empty string, so
										// receivers can read it without a null check.
										String responsemessage = "";
										if(source.message() != null)
											responsemessage = source.message();
										
										intent.putExtra("errorcode", source.code());
										intent.putExtra("responsemessage", responsemessage);
									}
									
									if(result != null)
									{
										try 
										{
											if(result.has("error"))
												intent.putExtra("error", result.getString("error"));
										} 
										catch (JSONException e1) 
										{
											e1.printStackTrace();
										}
									}
									
									intent.putExtra("url", url);
									intent.putExtra("body", requestBody);
									
									CommonUtil.mApps.sendBroadcast(intent);
								}	
								else if(request.equals("verifyDeveloperPayload") || request.equals("ticketstore") || request.equals("giftstar")
										|| request.equals("generate_user_direct_code") || request.equals("siren") || request.equals("request_reward"))
								{
									Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
									setAppPackage(intent);
									intent.putExtra("success", false);
									intent.putExtra("request", request);
									intent.putExtra("url", url);
									intent.putExtra("body", requestBody);
									if(source != null)
									{
										String responsemessage = "";
										if(source.message() != null)
											responsemessage = source.message();
										
										intent.putExtra("errorcode", source.code());
										intent.putExtra("responsemessage", responsemessage);
									}									
									if(result != null)
									{
										try 
										{
											if(result.has("error"))
												intent.putExtra("error", result.getString("error"));
										} 
										catch (JSONException e1) 
										{
											e1.printStackTrace();
										}
									}
									CommonUtil.mApps.sendBroadcast(intent);
								}
							}
						}
					}
				}						
			});	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void requestHttpPostStringToJsonArray(String url, String requestBody, String request)
	{
		sslConfig();
	}
	
	public static void requestHttpPostJsonObjectToString(String url, String requestBody, String request)
	{
		sslConfig();
	}
	
	/**
	 * POSTs a JSON object body. The JSON reply is discarded, and only exceptions are logged.
	 */
	public static void requestHttpPostJsonObjectToJsonObject(String url, JSONObject requestBody, String request)
	{
		try
		{
			sslConfig();
			
			AsyncHttpPost post = new AsyncHttpPost(url);
			post.setTimeout(TIMEOUT);
			
			CacheManager.requestCount++;
			
			post.setBody(new JSONObjectBody(requestBody));	
			
			AsyncHttpClient.getDefaultInstance().executeJSONObject(post, new AsyncHttpClient.JSONObjectCallback()
			{
				@Override
				public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) 
				{
					if(e != null)
					{
						e.printStackTrace();	
						
						CustomLog.d(TAG, "requestHttpPostJsonObjectToJsonObject exception : " + e.getMessage());
					}
				}						
			});	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void requestHttpPostJsonObjectToJsonArray(String url, String requestBody, String request)
	{
		sslConfig();
	}
	
	public static void requestHttpPostJsonArrayToString(String url, String requestBody, String request)
	{
		sslConfig();
	}
	
	public static void requestHttpPostJsonArrayToJsonObject(String url, String requestBody, String request)
	{
		sslConfig();
	}
	
	/**
	 * POSTs a JSON array body. The array reply is discarded, and only exceptions are logged.
	 */
	public static void requestHttpPostJsonArrayToJsonArray(String url, JSONArray requestBody, String request)
	{
		try 
		{
			sslConfig();
			
			AsyncHttpPost post = new AsyncHttpPost(url);
			post.setTimeout(TIMEOUT);
			
			CacheManager.requestCount++;
			
			post.setBody(new JSONArrayBody(requestBody));	
			
			AsyncHttpClient.getDefaultInstance().executeJSONArray(post, new AsyncHttpClient.JSONArrayCallback()
			{
				@Override
				public void onCompleted(Exception e, AsyncHttpResponse source, JSONArray result) 
				{
					if(e != null)
					{
						e.printStackTrace();	
						
						CustomLog.d(TAG, "requestHttpPostJsonArrayToJsonArray exception : " + e.getMessage());
					}
				}						
			});	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uploads one file as multipart form data with a longer 60-second timeout. The reply goes
	 * through the same 200-or-broadcast routing, but only the set_profile_main and set_profile_bg
	 * tags are acted on.
	 */
	public static void requestHttpMultipartform(String url, String id, String imgtype, String filePath, final String request)
	{
		sslConfig();
		
		AsyncHttpPost post = new AsyncHttpPost(url);
		
		// A random UUID with its dashes removed gives 32 hex characters. The same value is set in
		// the header and on the body, so the declared boundary matches the one that separates the
		// parts.
		String mBoundary = UUID.randomUUID().toString().replace("-", "");
		post.setHeader("Content-Type", "multipart/form-data; boundary=" + mBoundary);
		post.setTimeout(60 * 1000);
		
		MultipartFormDataBody body = new MultipartFormDataBody();
		body.setBoundary(mBoundary);
		// The form carries two parts named "file": the file read from filePath, and the
		// url-encoded imgtype string. A third part holds the url-encoded id under
		// "login_credential".
		body.addFilePart("file", new File(filePath));
		body.addStringPart("login_credential", CommonUtil.urlEncode(id));
		body.addStringPart("file", CommonUtil.urlEncode(imgtype));
		post.setBody(body);
		
		CacheManager.requestCount++;
		
		AsyncHttpClient.getDefaultInstance().executeJSONObject(post, new AsyncHttpClient.JSONObjectCallback()
		{
			@Override
			public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) 
			{
				if(e != null)
				{
					// Exceptions are broadcast only for the two profile tags. The broadcast goes
					// through mApps, or through MainActivity._instance when mApps is null. It is
					// dropped if both are null.
					if(request.equals("set_profile_main") || request.equals("set_profile_bg"))
					{
						Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
						setAppPackage(intent);
						intent.putExtra("success", false);
						intent.putExtra("request", request);
						intent.putExtra("error", e.toString());
						
						if(CommonUtil.mApps != null)
							CommonUtil.mApps.sendBroadcast(intent);
						else if(MainActivity._instance != null)
							MainActivity._instance.sendBroadcast(intent);
					}
				}
				else
				{
					// parsing data
					if(request != null && request.length() > 0)
					{
						// A 200 response is passed to parserProfileUpload along with the tag, so
						// the parser knows which image was set. Any other status becomes a failure
						// broadcast.
						int responseCode = source.code();
						
						if(responseCode == 200)
						{
							if(request.equals("set_profile_main") || request.equals("set_profile_bg"))
							{
								ResponseParser.parserProfileUpload(result, request);
							}
						}
						else
						{
							// handling error
							if(request.equals("set_profile_main") || request.equals("set_profile_bg"))
							{
								Intent intent = new Intent("com.zalleria.alozh.response.onreceive");
								setAppPackage(intent);
								intent.putExtra("success", false);
								intent.putExtra("request", request);
								if(source != null)
								{
									intent.putExtra("errorcode", source.code());
									
									// Unlike the other methods, the reason phrase goes into
									// "error" rather than "responsemessage". A null phrase becomes
									// an empty string.
									String errormessage = "";
									if(source.message() != null)
										errormessage = source.message();
									
									intent.putExtra("error", errormessage);
								}
								
								if(CommonUtil.mApps != null)
									CommonUtil.mApps.sendBroadcast(intent);
								else if(MainActivity._instance != null)
									MainActivity._instance.sendBroadcast(intent);
							}
						}
					}
				}
			}						
		});	
	}
}
