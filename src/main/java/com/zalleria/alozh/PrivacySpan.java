/*
 * Clickable span in the signup support text; act.super() attaches its inner parent class to the
 * activity, and a tap opens a fixed privacy web page in a browser.
 */
package com.zalleria.alozh;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalleria.alozh.util.CustomLog;

class PrivacySpan extends SignActivity.NonUnderlinedClickableSpan {

	final SignActivity activity;

	PrivacySpan(SignActivity act) {
		act.super();
		activity = act;
	}
	
	@Override
	public void onClick(View tv) {
		CustomLog.d("alo", "Privacy Policy. clicked!");
		
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse("http://support.app.example/guide/privacy.do"));
		activity.startActivity(webIntent);
	}
	
}
