/*
 * A static toolbox for an Android app that maps sticker keys to resource values, converts between
 * dp and pixels, reshapes bitmaps, looks up MediaStore paths, copies files, releases view
 * resources, hides the keyboard and checks the device's SMS, MMS and call support. Several members
 * share static state. mApps and the cached density are set by setGloblaApps, which must run before
 * scalePX, getContext, getString, dp2px, px2dp, getTypeDpi, scaleDeviceType and the MediaStore
 * helpers that read mApps. The sticker map is filled on first use. The device id and the last
 * toast are kept for reuse across calls.
 */
package com.zalleria.alozh.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalleria.alozh.AloApplication;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.CacheManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some common util methods.
 */
public class CommonUtil {
	public static final String TAG = "CommonUtil";

	public static final String SIGNUP_NOTI_ONRECEIVE = "com.zalleria.alozh.signup.onreceive";
	public static final String AUTH_NOTI_ONRECEIVE   = "com.zalleria.alozh.auth.onreceive";
	public static final String GCM_NOTI_ONRECEIVE   = "com.zalleria.alozh.gcm.onreceive";
	public static final String GCM_NOTI_MAINACTIVITY_ONRECEIVE   = "com.zalleria.alozh.gcm.mainactivity.onreceive";
	public static final String RESPONSE_NOTI_ONRECEIVE   = "com.zalleria.alozh.response.onreceive";
	public static final String SMS_SENT_ONRECEIVE   = "SMS_SENT";
	public static final String SMS_DELIVERED_ONRECEIVE   = "SMS_DELIVERED";
	public static final String FORGOT_PASSWORD_NOTI_ONRECEIVE   = "com.zalleria.alozh.forgot.password.onreceive";
	public static final String WEBVIEW_PROGRESS_ONRECEIVE   = "com.zalleria.alozh.webviewprogress.onreceive";
	
	public static final String aeskey = "YOUR_AES_KEY_16B";
	public static final String aesiv = "YOUR_AES_IV_16BY";
	
	public static int star=0;
	/**
	 * Sticker
	 */
	public static final int NO_OF_EMOTICONS = CacheManager.STICKER_END-CacheManager.STICKER_START+1; 
	
	/**
	 * Cached after the first non-empty read, so getDeviceId queries the telephony service only
	 * until it gets a value.
	 */
	private static String deviceId;
	
	// Activity에서의 변수값 공유를 위해 사용하는 변수.
	public static AloApplication mApps = null;
	/**
	 * Stays 0 until setGloblaApps runs, so scalePX returns 0 for any input before that call.
	 */
	private static float density = 0f;
	/**
	 * A LinkedHashMap keeps insertion order, so getStickerKey's scan visits sticker_001 first and
	 * then counts upward.
	 */
	private static HashMap<String, Integer> stickers = new LinkedHashMap<String, Integer>();
	
	/**
	 * Fills the map only when it is empty, so repeated calls are harmless; NO_OF_EMOTICONS spans
	 * STICKER_START to STICKER_END inclusive.
	 */
	public static void initSticker(){
		if(stickers!=null && stickers.size()==0){
			short i;
			for (i = 1; i <= NO_OF_EMOTICONS; i++) {
                // Zero-pads the index to three digits, so i = 1 gives key "sticker_001" mapped to
                // STICKER_START, and i = 12 gives "sticker_012" mapped to STICKER_START + 11.
                String index = String.format(Locale.US, "%03d", i);
				stickers.put("sticker_" + index, CacheManager.STICKER_START+i-1 );
            }
		}
	}
	
	/**
	 * Returns the value stored for key, or -1 for a null or empty key; the map is filled lazily on
	 * the first lookup.
	 */
	public static int getSticker(String key){
		int result = -1;
		try{
			if(key==null || key.length()==0){
				return -1;
			}
			else if(stickers==null){
				return -1;
			}
			else if(stickers.isEmpty()){
				initSticker();
			}
			
			
			if(stickers.size()==0){
				return -1;
			}
			else if(StringUtils.isEmpty(key)){
				return 0;
			}
			// An unknown key makes get return null, and unboxing it into the int throws; the catch
			// below turns that into -1.
			result = stickers.get(key);
		}catch(Exception e){
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	
	/**
	 * Does a reverse lookup by a linear scan of the map; values outside STICKER_START..STICKER_END
	 * return "" at once, and each in-range value matches exactly one key.
	 */
	public static String getStickerKey(int value){
		if(value<CacheManager.STICKER_START || value>CacheManager.STICKER_END){
			return "";
		}
		else if(stickers.isEmpty()){
			initSticker();
		}
		
		String key = "";
		// containsValue already walks the map once, so a hit costs two scans; the loop compares
		// unboxed ints, not Integer references.
		if(stickers.containsValue(value) && !stickers.isEmpty()){
			Set<String> keys = stickers.keySet();
			for (String item : keys) {
				if(value==stickers.get(item)){
					key = item;
					break;
				}
			}
		}
		
		return key;
	}
	
	/**
	 * Wraps the text as a SpannableString without adding spans; a null input gives null.
	 */
	public static SpannableString changeToEmoticon(Context context, String str) {
		if(str==null){
			return null;
		}
		
		return new SpannableString(str);
	}
	
	/**
	 * Get the status bar height at the moment of activity onCreate. <br>
	 * Used to verify that status bar is visible in active in full-screen mode.
	 * @return
	 */
	public static int getStatusBarSizeOnCreate(Context context){
		// Returns a fixed pixel height per density bucket rather than measuring the window: low
		// gives 19, high gives 38, and medium or any other density (xhdpi included) gives 25.
		int dpi = 0;  
		int marginY = 0;  
		DisplayMetrics metrics = new DisplayMetrics();  
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);  
		dpi = metrics.densityDpi;  
		switch(dpi){  
			case DisplayMetrics.DENSITY_LOW:
				marginY = 19;  
				break;  
			case DisplayMetrics.DENSITY_HIGH:  
				marginY = 38;  
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
			default:  
				marginY = 25;  
				break;
		}
		return marginY;
	}

	/**
	 * Classifies the screen into an integer code from its density and exact pixel size; any
	 * combination not listed falls through to 0.
	 */
	public static int scaleDeviceType(){
		Display display = ((WindowManager) mApps.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int width = 0;
		int height = 0;

		width = display.getWidth(); //해상도의 너비
		height = display.getHeight(); //해상도의 높이
		
		
		// The branches test exact float equality, so a density such as 1.3312 or 3.0 matches none
		// of them and the method returns 0.
		float desity = mApps.getResources().getDisplayMetrics().density;
		
		// Checks run in order. At density 1.0, a 480x800 screen returns 0, and 800x1280 fails the
		// 600 and 480 tests before returning 2.
		if(desity == 1.0f){
			if( (width == 600 && height >= 1000) || (width >= 1000 && height == 600))
				return 5;
			else if( (width == 480 && height >= 800) || (width >= 800 && height == 480))
				return 0;
			else if( (width == 800 && height > 1200) || (width > 1200 && height == 800))
				return 2;
		}else if(desity == 1.5f){
			if( (width == 480 && height >= 800) || (width >= 800 && height == 480))
				return 1;
			else if( (width == 540 && height > 900) || (width > 900 && height == 540))
				return 4;
		}else if(desity == 2.0f){
			if( (width == 800 && height > 1200) || (width > 1200 && height == 800))
				return 3;
			else if( (width == 720 && height > 1200) || (width > 1200 && height == 720))
				return 6;
			else if( (width == 720 && height == 1184) || (width == 1184 && height == 720))
				return 7;
		}

        return 0;
	}
	
	/**
	 * Draws the source scaled into a fixed 50x50 ARGB bitmap clipped to a circle; pixels outside
	 * the circle stay transparent.
	 */
	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = 50;
		int targetHeight = 50;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, 
				targetHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		// The centre is (24.5, 24.5) and the radius is 25, half the smaller side.
		path.addCircle(((float) targetWidth - 1) / 2, 
				((float) targetHeight - 1) / 2, (Math.min(((float) targetWidth), 
						((float) targetHeight)) / 2), Path.Direction.CCW);
		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		canvas.drawBitmap(sourceBitmap, 
				new Rect(0, 0, sourceBitmap.getWidth(),
						sourceBitmap.getHeight()), 
						new Rect(0, 0, targetWidth,
								targetHeight), null);
		return targetBitmap;
	}

	/**
	 * Produces a copy with corners rounded by a 12 px radius. On OutOfMemoryError or any
	 * exception, the caller gets the original bitmap back.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;
		
		try{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
	
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, width, height);
			final RectF rectF = new RectF(rect);
			final float roundPx = 12;
	
			paint.setAntiAlias(true);
			paint.setColor(color);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	
			// SRC_IN keeps source pixels only where the grey rounded rectangle was painted, so the
			// rectangle acts as a mask and its colour does not show.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			return output;
		}catch(OutOfMemoryError o){
			o.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		// on failure the source bitmap is returned unchanged
		return bitmap;
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 10 dips at density 1.5 gives 15.5,
	 * which becomes 15, and 3 dips at 1.5 gives 5.
	 */
	public static int convertDipsToPixels(Context context, int dips) {
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Use telephony manager device ID. */
	public static String getDeviceId(Context context) {
		// A null or empty cached id is re-queried on every call; a non-empty id is returned
		// without touching the context.
		if (deviceId != null && deviceId.length() > 0) {
			return deviceId;
		}
		deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return deviceId;
	}

	/**
	 * Resolves a content Uri to its file path through the DATA column; it returns null for null
	 * arguments, when the query yields not exactly one row, or on any exception.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String res = null;
		Cursor cursor = null;
		try{
			if(context==null || contentUri==null){
				return null;
			}
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			// Requiring exactly one row means a query matching several items also yields null.
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The cursor is closed on every path, including the early null return inside the try.
			if (cursor != null) cursor.close();
		}
		return res;
	}

	/**
	 * Holds the last toast so the next call can cancel it.
	 */
	private static Toast toast;
	/**
	 * Cancelling the previous toast first makes rapid calls replace each other instead of
	 * queueing.
	 */
	public static void logAndToast(Context c, String msg) {
		if (toast != null) { toast.cancel(); }
		toast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Loads the right-slide menu animation with fill-after set, so the view stays at the end
	 * position once it finishes.
	 */
	public static Animation menuTranslateRight (Context c){
		Animation translateAnimation = AnimationUtils.loadAnimation(c, R.anim.menu_translate_right);

		if(translateAnimation != null) {
			// The same fill-after and reset steps are applied in menuTranslateLeft.
			translateAnimation.setFillAfter (true);
			translateAnimation.reset(); 
		}

		return translateAnimation;
	}

	public static Animation menuTranslateLeft(Context c){
		Animation translateAnimation = AnimationUtils.loadAnimation(c, R.anim.menu_translate_left);

		if(translateAnimation != null) {
			translateAnimation.setFillAfter (true);
			translateAnimation.reset(); 
		}

		return translateAnimation;
	}

	public static final boolean BOOLEAN_TRUE  = true;
	public static final boolean BOOLEAN_FALSE = false;

	// View 서로 이동 시 Animation to right
	public static void slideToRight(View view) {
		// Slides the view right by its own width over 300 ms; fill-after holds it at the end
		// position.
		TranslateAnimation tr = new TranslateAnimation(0, view.getWidth(),0,0);
		tr.setDuration(300);
		tr.setFillAfter(true);
		view.startAnimation(tr);
		// Visibility is set to GONE right after the animation starts, not when it ends.
		view.setVisibility(View.GONE);
	}

	// View 서로 이동 시 Animation to left
	public static void slideToLeft(View view) {
		TranslateAnimation tr = new TranslateAnimation(view.getWidth(), 0, 0, 0);
		tr.setDuration(300);
		tr.setFillAfter(true);
		view.startAnimation(tr);
		view.setVisibility(View.VISIBLE);
	}

	// View 서로 이동 시 Animation to bottom
	public static void slideToBottom(View view) {
		TranslateAnimation tr = new TranslateAnimation(0,0,0,view.getHeight());
		tr.setDuration(300);
		tr.setFillAfter(true);
		view.startAnimation(tr);
		view.setVisibility(View.GONE);
	}

	/**
	 * Moves the view up by its height, the mirror of slideToBottom, and it too ends GONE.
	 */
	public static void slideToTop(View view) {
		TranslateAnimation tr = new TranslateAnimation(0,0,0,-view.getHeight());
		tr.setDuration(300);
		tr.setFillAfter(true);
		view.startAnimation(tr);
		view.setVisibility(View.GONE);
	}
	
	public static final int  DISPLAYNAME_LIMIT_LINE 	= 1;
	public static final int  INTEREST_LIMIT_LINE 		= 1;
	public static final int  WHATSUP_LIMIT_LINE 		= 3;
	
	// カメラ：写真規格
	public static final int  CAMERA_PREVIEW_PHOTO_WIDTH		= 1024;
	public static final int  CAMERA_PREVIEW_PHOTO_HEIGHT	= 768;
	
	// format check 
	
	public static boolean emailValidator(String email) {
		// Accepts a local part of letters, digits, _, -, + with dot-separated groups, then @, a
		// domain, and a final dot segment of at least two letters. A null email throws from
		// matcher.
		Pattern pattern =Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}    
	
	// 다イレクト通話コードに使う　判断
	public static boolean isValidDirectCallPattern(String value) {
		// Passes any non-empty string without whitespace; an empty string fails because + needs at
		// least one character.
		Pattern pattern =Pattern.compile("^[\\S]+$"); // なかでチェックするアルファベッド
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}

	// IDのフォーマーチェック
	public static boolean isValidUserIdPattern(String value) {
		// Requires a local part of letters, digits, dot, underscore or hyphen, then @, a label,
		// and one or two dot-prefixed suffixes; three suffixes fail.
		return Pattern.matches("^([._0-9a-zA-Z-]+)@([0-9a-zA-Z-]+)(\\.[_0-9a-zA-Z-]+){1,2}$", value);
	}

	/**
	 * Encodes as UTF-8 form data, so a space becomes "+"; null or empty input returns "".
	 */
	public static String urlEncode(String str){
		String result = "";
		try {
			// This early return sits inside the try, so null never reaches URLEncoder.
			if(str==null || str.length()==0){
				return result;
			}
			
			// If the charset is unsupported, the raw string is returned; other exceptions leave
			// the result at "".
			result = URLEncoder.encode(str, "utf-8");
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = str;
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Decodes UTF-8 form data, so "+" becomes a space; any exception other than an unsupported
	 * charset leaves the result at "".
	 */
	public static String urlDecode(String str){
		String result = "";
		try {
			result = URLDecoder.decode(str, "utf-8");
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = str;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Masks a user id, keeping at most four leading characters and appending "****". With
	 * userIdFlag set, only the text before the first "@" is considered.
	 */
	public static String HideUserId( String userId, boolean userIdFlag ) {

		String resultStr = "";

		if( userIdFlag ) {
			// With the flag set and no "@", the whole id is masked as in the unflagged branch.
			int len = userId.indexOf("@");

			if( len == -1 ) {
				if( userId.length() > 4) {
					resultStr = userId.substring(0, 4) + "****";
				}else if( userId.length() > 2) {
					resultStr = userId.substring(0, 2)+ "****";
				}else {
					resultStr = "****";
				}
			}else {
				String strUserId = userId.substring(0, len);
				if( strUserId.length() > 4) {
					resultStr = strUserId.substring(0, 4) + "****";
				}else if( strUserId.length() >= 2) {
					resultStr = strUserId.substring(0, 2)+ "****";
				}else {
					resultStr = "****";
				}
			}
		}else {
			// Without the flag, "abcdefg" gives "abcd****" and "abc" gives "ab****". A null userId
			// throws in either branch.
			if( userId.length() > 4) {
				resultStr = userId.substring(0, 4) + "****";
			}else if( userId.length() > 2) {
				resultStr = userId.substring(0, 2)+ "****";
			}else {
				resultStr = "****";
			}
		}

		return resultStr;
	}

	/**
	 * Turns a failed condition into an unchecked RuntimeException carrying message.
	 */
	public static void abortUnless( boolean condition, String message ) {
		if( !condition ) {
			throw new RuntimeException( message );
		}
	}

	/**
	 * Rethrows JSONException unchecked so callers can put values without a try block.
	 */
	public static void jsonPut( JSONObject json, String key, Object value ) {
		try {
			json.put( key, value );
		}catch( JSONException e ) {
			throw new RuntimeException( e );
		}
	}

	/**
	 * Returns true only if the source opens and writeStreamToFile copies it in full; a missing
	 * source raises FileNotFoundException, an IOException, and gives false.
	 */
	public static boolean copyFile( File source, File target ) {

		try {
			InputStream inputStream = new FileInputStream( source );
			try {
				return writeStreamToFile( inputStream, target );
			}finally {
				// The input is closed even when the copy fails; writeStreamToFile closes only the
				// output.
				inputStream.close();
			}

		}catch( IOException e ) {
			e.printStackTrace();
		}

		return false;
	}	

	public static final String CACHEDIR = "Android/data/com.zalleria.alozh/cache";

	/**
	 * Overwrites file with the stream's contents in 4 KB chunks; any IOException, including one on
	 * close, gives false.
	 */
	private static boolean writeStreamToFile( InputStream input, File file ) {
		try {
			OutputStream output = new FileOutputStream( file );
			try {
				byte[] buffer = new byte[4 * 1024];
				int size;
				// read returns -1 at end of stream; a 0-byte read writes nothing and the loop
				// continues.
				while( (size = input.read( buffer )) >= 0 ) {
					output.write( buffer, 0, size );
				}
			}finally {
				output.close();
			}

		}catch( IOException e ) {
			e.printStackTrace();
			return false;
		}

		return true;
	}	

	/**
	 * Application 전역변수 세팅.
	 * @param mApps
	 */
	public static void setGloblaApps( AloApplication mApps ) {
		// Must run before any method that reads mApps or density. An exception here is only
		// logged, which can leave mApps set while density stays 0.
		try {
			CommonUtil.mApps = mApps;

			density = mApps.getResources().getDisplayMetrics().density;
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	public static int scalePX(int value) {

      // Uses the density cached by setGloblaApps and rounds: value 10 at density 2.0 gives 20.
      return (int) ((float) value * density + 0.5f);
	}

	/**
	 * Throws NullPointerException if setGloblaApps has not run.
	 */
	public static Context getContext() {
      return mApps.getApplicationContext();
	}

	public static String getString(int strId) {
      return mApps.getResources().getString(strId);
	}

	/**
	 * dp에 해당되는 px를 리턴한다.
	 * 
	 * @param dp
	 * @return px 값
	 */
	public static int dp2px(int dp) {
		// applyDimension multiplies by density, and the cast truncates: 10 dp at 1.5 gives 15, and
		// 3 dp at 1.5 gives 4 from 4.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mApps.getResources().getDisplayMetrics());
	}


	/**
	 * px 값에 해당되는 dp 값을 리턴한다.
	 * 
	 * @param px
	 * @return dp 값
	 */
	public static int px2dp(int px) {
		// Truncates toward zero: 16 px at density 1.5 is 10.67, which gives 10.
		return (int) (px / mApps.getResources().getDisplayMetrics().density);
	}	
	
	/**
	 * 갤러리에서 받아온 uri에서 이미지의 절대 패스를 얻는다.
	 * 
	 * 
	 * @param uri
	 * @return path 값
	 */
	public static String getPathFromUri(Uri uri) {		
		String path = "";
		// Reads the DATA column of the first row only; it returns "" when the query returns no
		// cursor or no rows.
		Cursor c = mApps.getContentResolver().query(uri, null, null, null, null);
		if(c == null) return path;
		try {
			if(c.moveToNext()) {
				path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
			}
		} finally {
			c.close();
		}
		return path;
	}
	
	/**
	 * 이미지의 절대 패스에서 uri를 얻는다.
	 * 
	 * 
	 * @param path
	 * @return uri 값
	 */
	public static Uri getUriFromPath(String path){
		Uri uri = null;
		// Looks up the external image whose _data column equals path and builds its content Uri
		// from _ID; it returns null when nothing matches.
		Cursor c = mApps.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { String.valueOf(path) }, null);
		if(c.moveToNext()){
			int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
			uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}
		c.close();
		return uri;
	}
	
	/**
	 * Returns the file for the first row of the query, ordered by modification date descending, or
	 * null when there are no rows.
	 */
	public static File getImageFile(Uri imageUri) {
		// A null Uri queries the whole external image collection, so the result is the most
		// recently modified image.
		if (imageUri == null) imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor imageCursor = mApps.getContentResolver().query(imageUri, projection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
		
		if (imageCursor == null || imageCursor.getCount() < 1) {
			if (imageCursor != null) imageCursor.close();
			return null;
		}
		
		int columnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		imageCursor.moveToFirst();
		String imagePath = imageCursor.getString(columnIndex);
		
		if (imageCursor != null) imageCursor.close();
		
		return new File(imagePath);
	}
	
	/**
	 * Captures the view's drawing cache as a JPEG at quality 100 into a fixed folder and file name
	 * on external storage, overwriting the previous capture each time.
	 */
	public static boolean saveScreenShotImage(View view) {
		try {
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(true);
			// The cache bitmap is copied because disabling the cache on the next line releases it.
			Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);
			String mPath = Environment.getExternalStorageDirectory() + "/testfolder/";
			File imageDirectory = new File(mPath);
			if (!imageDirectory.exists()) {
				imageDirectory.mkdirs();
			}
			File newFile = new File(mPath + "captured.jpg");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(newFile);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch(OutOfMemoryError o) {
			o.printStackTrace();
			// On OutOfMemoryError, MainActivity is told through setCheckMemory when an instance
			// exists, and the method returns false.
			if (MainActivity._instance != null) {
				MainActivity._instance.setCheckMemory();
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100; failures are only logged, so the caller gets no
	 * signal.
	 */
	public static void saveCropImage(Bitmap b, String strFilePath) {
		File croppedImage = new File(strFilePath);
		try {
			// createNewFile does nothing if the file exists, and FileOutputStream then truncates
			// it, so an existing file is overwritten.
			croppedImage.createNewFile();

			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(croppedImage));

			try {
				b.compress(Bitmap.CompressFormat.JPEG, 100 , bos);

				bos.flush();
			} finally {

				bos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the bitmap to the given file as a JPEG.
	 * @param b 			Bitmap
	 * @param file  target file
	 */
	public static void saveNewImage(Bitmap b, File file) {
		// Same JPEG write as saveCropImage, but it lets FileOutputStream create or truncate the
		// file directly.
		try {
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 100 , out);

				out.flush();
			} finally {
				out.close();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copy from one stream to another.
	 */
	public static void copyStream(final InputStream from, final OutputStream to) throws IOException {
	    // Copies until read returns -1 and closes neither stream, so the caller owns both.
	    final byte[] buffer = new byte[1024];
	    int bytes;
	    while (true) {
	        bytes = from.read(buffer);
	        if (bytes == -1) break;
	        to.write(buffer, 0 , bytes );
	    }
	}
	
	/**
	 * Detaches drawable callbacks and recycles the bitmap behind the view. That bitmap can no
	 * longer be drawn anywhere, including any other view that shares it.
	 */
	public static void recycleImageView(final View view) {
		if( view != null ) {
			final Drawable background = view.getBackground();

			if( background != null ) {
				try {
					background.setCallback( null );
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}

			Drawable drawable = background;
			// For an ImageView, the recycled bitmap comes from its image drawable, not its
			// background; for other views, the background's bitmap is recycled.
			if( view instanceof ImageView ) {
				drawable = ((ImageView) view).getDrawable();
				if( drawable != null ) {
					drawable.setCallback( null );
				}
			}

			if( drawable instanceof BitmapDrawable ) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if( bitmap != null && !bitmap.isRecycled() )
					bitmap.recycle();
			}
		}

	}

	/**
	 * Walks the view tree depth-first, children before their parent, detaching background
	 * callbacks and clearing content descriptions and tags.
	 */
	public static void recursiveRecycle(final View view) {
		if( view != null ) {
			if( view instanceof ViewGroup ) {
				final ViewGroup viewGroup = (ViewGroup) view;

				int count = viewGroup.getChildCount();
				for( int i = 0 ; i < count ; ++i ) {
					recursiveRecycle(viewGroup.getChildAt( i ));
				}

				// AdapterView throws UnsupportedOperationException from removeAllViews, so its
				// children are left attached.
				if( !(view instanceof AdapterView<?>) )
					viewGroup.removeAllViews();
			}

			// ImageViews are skipped entirely, even their background, so callers must pass them to
			// recycleImageView.
			if( view instanceof ImageView )
				return; // ImageViews should be handled by recycleImageView

			final Drawable drawable = view.getBackground();
			if( drawable != null ) {
				try {
					drawable.setCallback( null );
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}

			try {
				view.setContentDescription( null );
			} catch( Exception e ) {
				e.printStackTrace();
			}

			try {
				view.setTag(null);
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns a BitmapDrawable's own bitmap directly. Any other drawable is rendered into a new
	 * ARGB bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable; 
			return bitmapDrawable.getBitmap();
		}
		
		int width = drawable.getIntrinsicWidth();
        // Intrinsic sizes are -1 for drawables without one, such as a plain colour, so sizes are
        // clamped to 1 to keep createBitmap from throwing.
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
		Canvas canvas = new Canvas(); 
		canvas.setBitmap(bitmap); 
		// setBounds changes the drawable passed in, so its bounds stay at the bitmap size after
		// this call.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Sends an ACTION_MAIN intent with CATEGORY_HOME, which brings up the launcher.
	 */
	public static void goHomeScreen(Context context){
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity( intent );
	}
	
	/* 
	 *  キーボードHide  
	 */
	public static void keyboardHide(Activity context){
		// Hides the keyboard using the focused view's window token; it does nothing when no view
		// has focus.
		if(context != null && context.getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null){
				imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * Uses the given view's token, which works even when the activity has no current focus.
	 */
	public static void keyboardHide(Activity context,View v){
		if(context != null && v != null){
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * One constant for each exact density bucket that getTypeDpi recognises, plus UNKNOWN.
	 */
	public enum TYPEDPI{
		DPITYPE_UNKNOWN,
		DPITYPE_LDPI,
		DPITYPE_MDPI,
		DPITYPE_HDPI,
		DPITYPE_XHDPI,
		DPITYPE_XXHDPI,
		DPITYPE_XXXHDPI,
	}
	
	public static TYPEDPI getTypeDpi(){
		TYPEDPI type = TYPEDPI.DPITYPE_UNKNOWN;
		DisplayMetrics metrics = mApps.getResources().getDisplayMetrics();
		int dpi = metrics.densityDpi;
		// Only exact bucket values match, so intermediate densities such as 213 or 400 map to
		// DPITYPE_UNKNOWN.
		switch(dpi){  
			case 120: // DisplayMetrics.DENSITY_LOW 
				type = TYPEDPI.DPITYPE_LDPI;
				break;  
			case 160: // DisplayMetrics.DENSITY_MEDIUM
				type = TYPEDPI.DPITYPE_MDPI;
				break;  
			case 240: // DisplayMetrics.DENSITY_HIGH
				type = TYPEDPI.DPITYPE_HDPI;
				break;
			case 320: // DisplayMetrics.DENSITY_XHIGH
				type = TYPEDPI.DPITYPE_XHDPI;
				break;  
			case 480: // DisplayMetrics.DENSITY_XXHIGH 480
				type = TYPEDPI.DPITYPE_XXHDPI;
				break;  
			case 640: // DisplayMetrics.DENSITY_XXXHIGH
				type = TYPEDPI.DPITYPE_XXXHDPI;
				break;
			default:
				type = TYPEDPI.DPITYPE_UNKNOWN;
				break;
		}
		return type;
	}

	/**
	 * ImageView Animated
	 * 
	 */
	public static void ImageViewAnimatedChange(Context c, final ImageView v, final Drawable new_image) {
		// Chains two framework animations: the old image fades out, the drawable is swapped, then
		// the new one fades in.
		final Animation out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
		final Animation in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The swap happens in onAnimationEnd so the new image never appears before the
				// fade-out finishes.
				v.setImageDrawable(new_image);
				in.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationStart(Animation animation) {}
				});
				v.startAnimation(in);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
		v.startAnimation(out);
	}
	
	/**
    * check if the currently running device is a tablet
    * 
    * @param Context
    * @return tablet as true,else false
    */ 
    public static boolean isTablet(Context context) { 
     // Masks with the XLARGE value 4 rather than the full size mask. Size values run 1 to 4, so
     // only xlarge sets that bit: large (3) & 4 is 0, so large screens return false.
     return (context.getResources().getConfiguration().screenLayout  & Configuration.SCREENLAYOUT_SIZE_XLARGE)  == Configuration.SCREENLAYOUT_SIZE_XLARGE; 
    }

    
    /**
	 * check statusbar height
	 * 
	 * @return statusbar height
	 */
    public static int getStatusBarHeight() {
    	// Takes the top of MainActivity's visible display frame; it returns 0 when no MainActivity
    	// instance exists.
    	if (MainActivity._instance  == null)
    		return 0; 
    	
    	Rect rectgle = new Rect();
    	MainActivity._instance.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectgle);
    	
    	return rectgle.top;
    }
    
    public static int getTitleBarHeight() {
    	if (MainActivity._instance == null)
    		return 0;
    	
    	// Measures the distance from the status bar's bottom to the top of the content view.
    	return MainActivity._instance.getWindow().findViewById(android.R.id.content).getTop() - getStatusBarHeight();
    }
    
    /**
	 * SMS　可能　かどうかを確認する
	 * 
	 * @param context
	 * @return 
	 */
    public static boolean aviliableSMS(Context context){
    	    // Returns true when a SIM is not absent and at least one activity handles
    	    // ACTION_SENDTO on "sms:". Unknown or locked SIM states also pass the SIM check.
    	    TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	    int simState = telMgr.getSimState();
    	    
    	    telMgr.getNetworkType();
    	    telMgr.getPhoneType();
    	    
    	    telMgr.getCallState();
    	     
    	    boolean result = false;
    	    
    	    // The telephony feature check below only logs and does not change the result.
    	    if( simState != TelephonyManager.SIM_STATE_ABSENT)
    	    {
    			PackageManager pkgManager = context.getPackageManager();
    			if(pkgManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
    				CustomLog.d("alosms", "THIS PHONE HAS SMS FUNCTIONALITY");
    			else
    				CustomLog.d("alosms", "NO SMS HERE");
    	
    			//android SMS Uri
    			Uri uriSMSURI = Uri.parse("sms:");
    	
    			//Uri 정보를 이용한 Intent Query
    			List<ResolveInfo> activities = pkgManager.queryIntentActivities(
    														new Intent(Intent.ACTION_SENDTO, uriSMSURI), 0);
    			String packageName = "";
    	
    			ArrayList<ActivityInfo> activityinfo = new ArrayList<ActivityInfo>();
    	
    			// packageName ends as the last handler's package, so it is non-empty exactly when
    			// the query resolved at least one activity.
    			for (int size = activities.size(), i = 0; i < size; i++) {
    				packageName = activities.get(i).activityInfo.applicationInfo.packageName;
    				activityinfo.add(activities.get(i).activityInfo);
    				Log.d("packageName", "packageName = " + packageName);
    			}
    			
    			if(packageName != null && !packageName.equals( "" ))
    	        {
    				result = true;
    	        }
    	    }
    		
    		return result;
    }
    
    /**
	 * MMS　可能　かどうかを確認する
	 * 
	 * @param context
	 * @return 
	 */
    public static boolean aviliableMMS(Context context){
    	// Same shape as aviliableSMS, but it also needs a non-empty network operator name and
    	// resolves ACTION_VIEW on "mmsto:".
    	TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	    int simState = telMgr.getSimState();
    	    boolean result = false;
    	    if( simState != TelephonyManager.SIM_STATE_ABSENT)
    	    {
    	    	// An empty operator name, for example with no network registration, returns false
    	    	// before the package query.
    	    	String callerCountry = telMgr.getNetworkOperatorName();
    	        if(callerCountry == null || callerCountry.length() == 0)
    	            return false;
    	        
    	    	PackageManager pkgManager = context.getPackageManager();
    	    			
    	    	//android MMS Uri
    	    	Uri uriMMSURI = Uri.parse("mmsto:");
    	    			
    	    	//Uri 정보를 이용한 Intent Query
    	    	List<ResolveInfo> activities = pkgManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uriMMSURI), 0);
    	    	String packageName = "";

    	    	ArrayList<ActivityInfo> activityinfo = new ArrayList<ActivityInfo>();

    	    	for (int size = activities.size(), i = 0; i < size; i++)
    	    	{
    	    		packageName = activities.get(i).activityInfo.applicationInfo.packageName;
    	    		activityinfo.add(activities.get(i).activityInfo);
    	    		Log.d("packageName", "packageName = " + packageName);
    	    	}
    	    	if(packageName != null && !packageName.equals( "" ))
    	        {
    	            result = true;
    	        }
    	    }
    		return result;
    }
    
    /**
	 * CALL　可能　かどうかを確認する
	 * 
	 * @param context
	 * @return 
	 */
    public static boolean aviliableCALL(Context context){
    	// Needs a SIM that is not absent, a non-empty operator name, and at least one activity
    	// that resolves ACTION_CALL on "tel:".
    	TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	    int simState = telMgr.getSimState();
    	    boolean result = false;
    	    if( simState != TelephonyManager.SIM_STATE_ABSENT)
    	    {
    	    	String callerCountry = telMgr.getNetworkOperatorName();
    	        if(callerCountry == null || callerCountry.length() == 0)
    	            return false;

    	    	PackageManager pkgManager = context.getPackageManager();
    	    			
    	    	//android tel Uri
    	    	Uri uriCALLURI = Uri.parse("tel:");
    	    			
    	    	//Uri 정보를 이용한 Intent Query
    	    	List<ResolveInfo> activities = pkgManager.queryIntentActivities(new Intent(Intent.ACTION_CALL, uriCALLURI), 0);
    	    	String packageName = "";

    	    	ArrayList<ActivityInfo> activityinfo = new ArrayList<ActivityInfo>();

    	    	for (int size = activities.size(), i = 0; i < size; i++) {
    	    		packageName = activities.get(i).activityInfo.applicationInfo.packageName;
    	    		activityinfo.add(activities.get(i).activityInfo);
    	    		Log.d("packageName", "packageName = " + packageName);
    	    	}
    	    	if(packageName != null && !packageName.equals( "" ))
    	        {
    				result = true;
    	        }
    	    }
    	
    		return result;
    }
}
