/*
 * Keeps WebView navigation inside the view and hands mailto links to a chooser for sending mail.
 * It reports page progress by broadcasting an intent whose long "mode" extra is 0 when a page
 * starts, 1 when it finishes and 2 on any load error. After a page finishes it also sets the
 * initial zoom from the ratio of display width to view width.
 */
package com.zalleria.alozh.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.util.CustomLog;

public class CommonWebViewClient extends WebViewClient {
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.length() > 0 && url.startsWith("mailto:")) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// The address is everything after "mailto:", passed as a one-element recipient array.
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {url.substring("mailto:".length(), url.length())});
			sendIntent.setType("message/rfc822");
			try {
				MainActivity._instance.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}

			// The mailto URL itself is not loaded; the current page is reloaded instead.
			view.reload();
		} else {
			view.loadUrl(url);
		}
		// Returning true tells the WebView this client handled the URL, which is why every other
		// URL is loaded explicitly above.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		CustomLog.d("webview", "onPageStarted : " + url);
		Intent intent = new Intent("com.zalleria.alozh.webviewprogress.onreceive");
		
		if(intent != null) {
			intent.putExtra("mode", 0L);
			MainActivity._instance.sendBroadcast(intent);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		DisplayMetrics metrics = new DisplayMetrics();
		MainActivity._instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int realWidth = metrics.widthPixels;
        int screenWidth = view.getRight() - view.getLeft();
        // Example: a 1080px display and a 540px-wide view give 200, an initial scale of 200%.
        Double sizePercent = Double.valueOf(Double.valueOf(new Double(realWidth).doubleValue() / new Double(screenWidth).doubleValue()).doubleValue() * 100);
        view.setInitialScale(sizePercent.intValue());
		
		Intent intent = new Intent("com.zalleria.alozh.webviewprogress.onreceive");
		if(intent != null) {
			intent.putExtra("mode", 1L);
			MainActivity._instance.sendBroadcast(intent);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		CustomLog.d("webview", "onReceivedError : errorCode:" + errorCode);

		switch (errorCode) {
		// Every error code takes this branch.
		default:
			{
				Intent intent = new Intent("com.zalleria.alozh.webviewprogress.onreceive");
				if(intent != null) {
					intent.putExtra("mode", 2L);
					MainActivity._instance.sendBroadcast(intent);
				}
			}
			break;
		}
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

}
