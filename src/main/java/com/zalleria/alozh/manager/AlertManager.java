/*
 * Builds and shows the app's modal dialogs through static methods. Each one uses
 * MainActivity._instance as its context and stores the dialog it creates in the shared static
 * CacheManager.alertDialog, where text watchers and other code can reach its buttons. Most confirm
 * buttons show loadingLayout, fire a RestApiClient request tagged with a short string such as
 * "add" or "siren", then dismiss and set CacheManager.alertDialog to null. Cancel buttons only
 * dismiss and clear that field. Because a single static field holds the dialog, showing a new one
 * replaces the reference to whatever was stored before.
 */
package com.zalleria.alozh.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.adapter.SendGiftArrayAdapter;
import com.zalleria.alozh.model.GiftInfo;
import com.zalleria.alozh.network.RequestParameterInfo;
import com.zalleria.alozh.network.RestApiClient;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.util.ArrayList;
import java.util.Locale;

public class AlertManager {

	public static final String TAG = "AlertManager";
	/**
	 * Carries the reason picked in the report dialog from the single-choice click to the OK click.
	 * It is -1 while nothing is picked, and siren resets it on each call because the static value
	 * outlives earlier dialogs.
	 */
	private  static int selectedReportIndex = -1;

	/**
	 * Shows the gift dialog for a target user. With no activity instance or an empty key it
	 * returns without showing anything. The send button starts disabled and is switched on by the
	 * watcher below only while the typed amount is affordable. A send then posts a "giftstar"
	 * request.
	 */
	public static void sendGift(final String targetUserKey){
		if ( MainActivity._instance == null ){
			return;
		}
		if( targetUserKey == null || targetUserKey.length() == 0 )
			return ;

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		ViewGroup customTitleView = ( ViewGroup )MainActivity._instance.getLayoutInflater().inflate(R.layout.view_alert_custom_title, null);
		((TextView)customTitleView.findViewById(R.id.alerttitle)).setText(MainActivity._instance.getResources().getString(R.string.gift));
		// The title comes from a custom layout whose text view is filled with the gift string,
		// instead of a plain setTitle.
		builder.setCustomTitle(customTitleView);

		final ViewGroup sendgiftView = (ViewGroup)MainActivity._instance.getLayoutInflater().inflate(R.layout.view_sendgift_transparent_dialog, null );

		builder.setView(sendgiftView);

		final Button sendgiftcoinmenu = ((Button)sendgiftView.findViewById(R.id.sendgiftcoinmenu));
		// The menu button's label is the current star balance, read once when the dialog is built.
		sendgiftcoinmenu.setText(String.valueOf( CommonUtil.star));
		final ListView sendgiftListView = (ListView)sendgiftView.findViewById(R.id.listview);


		// Three fixed preset rows. Each label is an amount followed by " star", the same form the
		// text watcher builds from typed input.
		final ArrayList<GiftInfo> giftList = new ArrayList<>();
		giftList.add(new GiftInfo( "100 star", false ));
		giftList.add(new GiftInfo( "500 star", false ));
		giftList.add(new GiftInfo( "1000 star", false ));

		final SendGiftArrayAdapter adapter = new SendGiftArrayAdapter( MainActivity._instance, R.layout.view_sendgift_transparent_list_row, giftList );
		sendgiftListView.setAdapter(adapter);

		final EditText sendgiftCustomId = (EditText)sendgiftView.findViewById(R.id.star);
		// Exposes the amount field through the activity while this dialog is open; the send
		// handler sets it back to null.
		MainActivity._instance.tempEditText = sendgiftCustomId;

		sendgiftCustomId.addTextChangedListener( new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit passes the typed text plus " star" to the adapter, so typing 500
				// passes "500 star", the label of the second preset row.
				adapter.resetChecked(s.toString() + " star");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Touches the button only while a dialog is stored in the shared field, since
				// getButton would otherwise run on null.
				if( CacheManager.alertDialog != null){


					if( sendgiftCustomId.getEditableText().toString() != null && sendgiftCustomId.getEditableText().toString().length() > 0){

						// The typed amount is read as a long. An amount beyond the int range, or
						// too long to read, disables sending like 0 does.
						long giftStarValue;
						try {
							// The amount is parsed as a long so that values just past the int
							// range still parse and can be rejected below instead of throwing.
							giftStarValue = Long.parseLong( sendgiftCustomId.getEditableText().toString() );
						} catch ( NumberFormatException e ) {
							giftStarValue = Long.MAX_VALUE;
						}
						// Examples: "0" disables sending; "3000000000" parses but exceeds
						// Integer.MAX_VALUE and disables it; a twenty-digit entry fails to parse,
						// becomes Long.MAX_VALUE and also disables it.
						if ( giftStarValue == 0 || giftStarValue > Integer.MAX_VALUE ){
							CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
						else{
							// the sender must keep 50 stars beyond the gift amount
							if( CommonUtil.star  < ( giftStarValue + 50 ) ){
								CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
							}
							else if( CommonUtil.star < giftStarValue ){
								CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
							}else{
								// Reached only when the balance covers amount plus 50. With a
								// balance of 600, typing 550 needs 600 and enables the button,
								// while 551 needs 601 and disables it.
								CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							}
						}

					}else{
						// An empty field leaves nothing to send, so the button is disabled.
						CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
				}
			}
		});


		// Tapping a preset row writes its amount into the field and checks that row. The field
		// change runs the watcher, which updates the send button and calls the adapter's
		// resetChecked.
		sendgiftListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				switch(position){
					case 0 :{
						// All rows are unchecked first so that only one preset stays checked.
						for( GiftInfo row : giftList )
							row.setChecked(false);
						sendgiftCustomId.setText("100");
						// Runs after setText, so this check is applied after the watcher's
						// resetChecked call has already run.
						giftList.get(position).setChecked( true );
						break;
					}
					case 1 :{
						for( GiftInfo row : giftList )
							row.setChecked(false);
						sendgiftCustomId.setText("500");
						giftList.get(position).setChecked( true );
						break;

					}
					case 2 :{
						for( GiftInfo row : giftList )
							row.setChecked(false);
						sendgiftCustomId.setText("1000");
						giftList.get(position).setChecked( true );
						break;

					}
				}
				// Redraws the list so the new check states appear.
				adapter.notifyDataSetChanged();

			}

		});



		// Send handler. It rechecks the amount against the balance current at click time. It then
		// either shows a shortage notice or posts the gift request, and closes the gift dialog in
		// both cases.
		builder.setPositiveButton(MainActivity._instance.getResources().getString(R.string.sendgift), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String value = sendgiftCustomId.getEditableText().toString();
				// An empty field returns before the dialog is closed or the keyboard hidden.
				if(value==null||value.length()==0)
					return ;

				// The value is parsed as a long and narrowed to int. The button is only enabled
				// for amounts from 1 up to Integer.MAX_VALUE, so an enabled send keeps the typed
				// number.
				int giftValue = Long.valueOf(value).intValue();
				if (giftValue == 0)
					return;

				// Same 50-star reserve rule as the watcher: with 1000 stars, sending 960 fails
				// here because 1010 is more than 1000.
				if( CommonUtil.star < ( giftValue + 50 ) ){
					// 보유찬 별이 부족합니다.

					AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
					builder.setTitle( R.string.popup_notice ).setMessage(R.string.enoughstar_popup)
							.setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CacheManager.alertDialog = null;
						}
					});

					CacheManager.alertDialog = builder.create();
					CacheManager.alertDialog.show();
				}
				else{

					MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
					// Shows the loading overlay first, then posts the target key and amount to the
					// "gift_star" protocol address, with the response tag "giftstar".
					RestApiClient.requestHttpPostStringToJsonObject( CacheManager.getProtocol( "gift_star" ), RequestParameterInfo. getGiftStar( targetUserKey, giftValue ), "giftstar" );


				}

				CommonUtil.keyboardHide(MainActivity._instance, sendgiftCustomId);
				dialog.dismiss();
				// Clears the shared field only if it still holds this gift dialog, so a shortage
				// notice stored just above is not lost.
				if ( CacheManager.alertDialog == dialog )
					CacheManager.alertDialog = null;

				MainActivity._instance.tempEditText = null;

			}
		});

		// Cancel hides the keyboard for the amount field, closes the dialog and clears the shared
		// field.
		builder.setNegativeButton(MainActivity._instance.getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonUtil.keyboardHide(MainActivity._instance, sendgiftCustomId);
				dialog.dismiss();
				CacheManager.alertDialog = null;

			}
		});
		// Back and outside touches do not close this dialog; only its two buttons do.
		builder.setCancelable(false);

		CacheManager.alertDialog = builder.create();

		CacheManager.alertDialog.show();

		// Buttons exist only after show(), so the initial disable has to follow it. Sending stays
		// off until a valid amount is typed or picked.
		CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

	}

	/**
	 * Shows a notice for a received gift or reward, then claims it with a "receivegift" request
	 * when OK is tapped. A type other than "gift_star" or "reward" returns without a dialog. Any
	 * exception, such as equals called on a null giftType, is caught and printed.
	 */
	public static void receiveGift(final String giftType, String giftId, String giftFrom, int giftValue) {
		try {
			String noticeString;

			if (giftType.equals("gift_star")) {

				// check displayname is exist


				if ( giftFrom == null || giftFrom.length() == 0 ){

					// Arguments go in this order: the sender name first, then the amount.
					noticeString = String.format(
							Locale.US,
							CommonUtil.getString(R.string.login_usergift_popup),
							CacheManager.NotExistDisplayName,
							giftValue);//%d
				}
				else{

					noticeString = String.format(
							Locale.US,
							CommonUtil.getString(R.string.login_usergift_popup),
							giftFrom,
							giftValue);//%d

				}

			} else if (giftType.equals("reward")) {
				// The reward notice formats only the value, with no sender.
				noticeString = String.format( Locale.US, CommonUtil.getString(R.string.sent_popup), giftValue);
			} else {
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
			// Not cancelable, so the claim request is only sent through OK and the dialog cannot
			// be closed any other way.
			builder.setTitle( R.string.popup_notice ).setMessage( noticeString ).setCancelable(false)
					.setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);

							RestApiClient.requestHttpGetJSONObject( RequestParameterInfo. getReceiveGift( giftType, giftId ), "receivegift", 0);
							dialog.dismiss();
							CacheManager.alertDialog = null;
						}
					});

			CacheManager.alertDialog = builder.create();
			CacheManager.alertDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Shows a direct-call entry dialog when an activity instance exists. OK starts a direct call
	 * with the typed code after a short delay. Input is trimmed by the watchers to a valid
	 * pattern, and OK is enabled only while the field holds a valid, non-empty code.
	 */
	public static void sendDirectCall(){
		if( MainActivity._instance != null ) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity._instance, AlertDialog.THEME_HOLO_DARK);
			alertDialog.setTitle(MainActivity._instance.getResources().getString(R.string.notice)); // 타이틀설정
			ViewGroup alertDialogViewGroup = (ViewGroup) MainActivity._instance.getLayoutInflater().inflate(R.layout.view_directcall_alertdialog, null);
			alertDialog.setView(alertDialogViewGroup);
			((TextView) alertDialogViewGroup.findViewById(R.id.message)).setText("Input Direct call number");
			final EditText directCallInput = (EditText) alertDialogViewGroup.findViewById(R.id.directcallkey);
			// Exposes the code field through the activity. Both buttons set it back to null.
			MainActivity._instance.tempEditText = (EditText) directCallInput;

			alertDialog.setPositiveButton( MainActivity._instance.getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ( MainActivity._instance != null ) {
						// Records an analytics event for the direct call before anything else
						// runs.
						MainActivity._instance.sendEventAnalytics(MainActivity.class.getSimpleName(), "videoCall", "directCall");
					}


					// Read before the dialog is dismissed. It is final so the delayed runnable can
					// use it.
					final String callNumber = directCallInput.getText().toString();
					CommonUtil.keyboardHide( MainActivity._instance, directCallInput );
					dialog.dismiss();
					CacheManager.alertDialog = null;
					MainActivity._instance.tempEditText = null;

					//tab change

					MainActivity._instance.handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							// The call state is set to direct calling, with the code stored as the
							// user info, before the pager moves to page 1 without animation.
							CacheManager.callStateInfo.setCallStateInfo( CacheManager.TypeCall.CALLTYPE_DIRECTCALL, CacheManager.TypeCallMode.CALLMODE_CALLING);
							CacheManager.callStateInfo.setUserInfo( "Direct Call", "", callNumber, "" );

							MainActivity._instance.mEncounterPager.setCurrentItem( 1, false);
						}
					}, 100);

				}
			});

			alertDialog.setNegativeButton( MainActivity._instance.getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CommonUtil.keyboardHide( MainActivity._instance, directCallInput );

					dialog.dismiss();
					CacheManager.alertDialog = null;
					MainActivity._instance.tempEditText = null;

				}
			});

			alertDialog.setCancelable(true);

			directCallInput.addTextChangedListener( new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String version = s.toString();
					if( version != null && version.length() > 0 ){
						// The code is taken from just after the prefix, wherever the prefix
						// appears in the text. Writing the
						// stripped code back runs this watcher again. The second pass finds no
						// prefix and stops.
						if( version.contains("https://www.callcode.example/") ){
							// Example: a pasted text holding the prefix followed by " AB12 "
							// becomes "AB12" after trim. If nothing follows the prefix, the field
							// is left unchanged.
							String callCode = version.substring( version.indexOf("https://www.callcode.example/") + "https://www.callcode.example/".length() , version.length() );
							callCode = callCode.trim();
							if( callCode != null && callCode.length() > 0 )
								directCallInput.setText( callCode );
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Keeps the field matching CommonUtil.isValidDirectCallPattern by removing the
					// last character until it matches. Each setText runs this watcher again, so
					// "AB1!" is cut to "AB1" and checked again. A single invalid character becomes
					// empty, which takes the branch that disables OK.
					if( CacheManager.alertDialog != null){
						if( directCallInput.getText() != null && directCallInput.getText().length() > 0 ){
							// strip
							String code = directCallInput.getText().toString();


							if( !CommonUtil.isValidDirectCallPattern( directCallInput.getText().toString() ) ){
								if ( code.length() > 1 ){
									directCallInput.setText( code.substring(0, code.length() - 1 ) );
								}
								else
									directCallInput.setText( "" );
								// setText puts the cursor back at the start, so it is moved to the
								// end to keep typing natural.
								directCallInput.setSelection( directCallInput.length() );

							}
							else
								CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
						}
						else{
							// An empty field disables OK.
							CacheManager.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
					}
				}
			});

			CacheManager.alertDialog = alertDialog.create();
			CacheManager.alertDialog.show();

			// Runs after show() with the dialog already stored, so the watchers take the
			// empty-text branch and OK starts disabled.
			directCallInput.setText("");
		}

	}

	/**
	 * Asks for confirmation before adding a friend. OK shows the loading overlay and sends a GET
	 * request tagged "add"; an empty key shows nothing.
	 */
	public static void addFriend(final String targetUserKey) {

		if ( targetUserKey == null || targetUserKey.length() == 0 ){
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );

		builder.setTitle( R.string.popup_notice ).setMessage(R.string.addalert).setCancelable(true)
				.setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CacheManager.alertDialog = null;
					}
				})
				.setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
						RestApiClient.requestHttpGetJSONObject( RequestParameterInfo. getFriendAddInfo( targetUserKey ), "add", 0);


						dialog.dismiss();
						CacheManager.alertDialog = null;
					}
				});

		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();

	}

	/**
	 * Confirmation before accepting a friend request. OK sends a GET request tagged "accept".
	 */
	public static void acceptFriend(final String targetUserKey) {

		if ( targetUserKey == null || targetUserKey.length() == 0 ){
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );

		builder.setTitle( R.string.popup_notice ).setMessage(R.string.acceptalert).setCancelable(true)
				.setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CacheManager.alertDialog = null;
					}
				})
				.setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
						RestApiClient.requestHttpGetJSONObject( RequestParameterInfo. getFriendAcceptInfo( targetUserKey ), "accept", 0);

						dialog.dismiss();
						CacheManager.alertDialog = null;
					}
				});

		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();

	}

	/**
	 * Confirmation before removing a friend. OK sends the remove request under the tag "hide".
	 */
	public static void hideFriend(final String targetUserKey) {

		if ( targetUserKey == null || targetUserKey.length() == 0 ){
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );

		builder.setTitle( R.string.popup_notice ).setMessage(R.string.deletefriendalert).setCancelable(true)
				.setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CacheManager.alertDialog = null;
					}
				})
				.setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
						RestApiClient.requestHttpGetJSONObject( RequestParameterInfo. getFriendRemoveInfo( targetUserKey ), "hide", 0);

						dialog.dismiss();
						CacheManager.alertDialog = null;
					}
				});
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}

	/**
	 * Confirmation before refusing a friend request. OK sends a GET request tagged "reject".
	 */
	public static void rejectFriend(final String targetUserKey) {

		if ( targetUserKey == null || targetUserKey.length() == 0 ){
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );

		builder.setTitle( R.string.popup_notice ).setMessage(R.string.refusealert).setCancelable(true)
				.setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CacheManager.alertDialog = null;
					}
				})
				.setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
						RestApiClient.requestHttpGetJSONObject( RequestParameterInfo. getFriendRejectInfo( targetUserKey ), "reject", 0);

						dialog.dismiss();
						CacheManager.alertDialog = null;
					}
				});
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}


	/**
	 * The isBlocked flag picks both the message and the request. When true, the dialog asks to
	 * lift the block and OK sends "unblock". When false, it asks to block and OK sends "block".
	 */
	public static void block(final String targetUserKey, final boolean isBlocked ) {

		if ( targetUserKey == null || targetUserKey.length() == 0 ){
			return;
		}

		int alertStringId;

		if( isBlocked ){
			alertStringId = R.string.blockcancelalert;
		}
		else{
			alertStringId = R.string.blockalert;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );

			builder.setTitle( R.string.popup_notice ).setMessage( alertStringId  ).setCancelable(true)
					.setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CacheManager.alertDialog = null;
						}
					})
					.setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);

							if ( isBlocked ){

								RestApiClient.requestHttpGetJSONObject( RequestParameterInfo. getFriendUnBlockInfo( targetUserKey ), "unblock", 0);
							}
							else{
								RestApiClient.requestHttpGetJSONObject( RequestParameterInfo. getFriendBlockInfo( targetUserKey ), "block", 0);

							}

							dialog.dismiss();
							CacheManager.alertDialog = null;
						}
					});
			CacheManager.alertDialog = builder.create();
			CacheManager.alertDialog.show();



	}

	/**
	 * Sends a like for the user right away with no dialog, showing the loading overlay while the
	 * "like" request runs.
	 */
	public static void like( final String targetUserKey) {

		if ( targetUserKey == null || targetUserKey.length() == 0 ){
			return;
		}

		MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
		RestApiClient.requestHttpGetJSONObject( RequestParameterInfo. getSetLike( targetUserKey ), "like", 0);
	}

	/**
	 * Same as like but sends a "dislike" request, and also returns when there is no activity
	 * instance.
	 */
	public static void disLike(final String targetUserKey) {

		if ( targetUserKey == null || targetUserKey.length() == 0 ){
			return;
		}

		if( MainActivity._instance == null )
			return ;
		MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
		RestApiClient.requestHttpGetJSONObject( RequestParameterInfo. getSetDisLike( targetUserKey ), "dislike", 0);
	}

	/**
	 * Shows a report dialog with three reasons in a single-choice list. OK maps the picked label
	 * to "word", "behaviour" or "etc" and posts a "siren" request. With nothing picked, OK only
	 * closes the dialog. Exceptions while building it are caught and printed.
	 */
	public static void siren(final String targetUserKey) {

		if( MainActivity._instance == null ){
			return;
		}

		if ( targetUserKey == null || targetUserKey.length() == 0 ){
			return;
		}

		try{

			AlertManager.selectedReportIndex = -1;
			final CharSequence[] items = { CommonUtil.getString(R.string.report_say),  CommonUtil.getString(R.string.report_action), CommonUtil.getString(R.string.report_etc)};

			AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );

			// 제목셋팅
			builder.setTitle(  CommonUtil.getString(R.string.report_title) );
			// No row is preselected (-1), so OK does nothing but close until a reason is tapped.
			builder.setSingleChoiceItems( items, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// Stores the tapped row only when it is inside the list bounds.
							if( items != null && items.length  > item && item > -1 )
								AlertManager.selectedReportIndex =  item;

						}
					});
			builder.setPositiveButton( CommonUtil.getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if( items != null && items.length  > selectedReportIndex && selectedReportIndex > -1 ) {
						String requestInfo = null;

						// The reason is found by comparing the stored row's label with each
						// resource string, not by its position.
						if ( CommonUtil.getString(R.string.report_say).equals( items[ AlertManager.selectedReportIndex ] )  )
							requestInfo = RequestParameterInfo.getFriendSirenInfo( targetUserKey, "word" );
						else if( CommonUtil.getString(R.string.report_action).equals(items[ AlertManager.selectedReportIndex ]  ) )
							requestInfo = RequestParameterInfo.getFriendSirenInfo(targetUserKey, "behaviour");
						else if( CommonUtil.getString(R.string.report_etc).equals(items[ AlertManager.selectedReportIndex ]  ) )
							requestInfo = RequestParameterInfo.getFriendSirenInfo(targetUserKey, "etc");
						else {
							// A label that matches none of the three closes the dialog without
							// sending a request.
							dialog.dismiss();
							CacheManager.alertDialog = null;
							return;
						}

						MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
						RestApiClient.requestHttpPostStringToJsonObject( CacheManager.getProtocol("siren"), requestInfo, "siren" );
					}
					// Reached both after a request and when no reason was picked.
					dialog.dismiss();
					CacheManager.alertDialog = null;
				}
			});
			builder.setNegativeButton(CommonUtil.getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					CacheManager.alertDialog = null;
				}
			});

			CacheManager.alertDialog = builder.create();
			CacheManager.alertDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Photo menu with gallery, camera and delete, matched by label text. Any row that is neither
	 * gallery nor camera removes the profile photo. Before the camera action the activity's saved
	 * volume stream is restored.
	 */
	public static void profileChangePhoto() {

		final CharSequence[] items = {MainActivity._instance.getResources().getString(R.string.gallery) ,  MainActivity._instance.getResources().getString(R.string.camera), MainActivity._instance.getResources().getString(R.string.delete)};

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );

        // 제목셋팅
		builder.setTitle( MainActivity._instance.getResources().getString(R.string.selectphoto) );

		builder.setItems( items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].toString().equals( MainActivity._instance.getResources().getString( R.string.gallery )  )){
					MainActivity._instance.doTakeAlbumAction();
				}
				else if (items[item].toString().equals( MainActivity._instance.getResources().getString(R.string.camera) )  ){

					MainActivity._instance.setVolumeControlStream( MainActivity._instance.savedVolumnControlStream );

					MainActivity._instance.doTakePhotoAction();
				}
				else{
					MainActivity._instance.removeProfile();
				}
				dialog.dismiss();
				CacheManager.alertDialog = null;

			}

		});



		CacheManager.alertDialog = builder.create();
		// The window exists once the dialog is created, so the transparent background is set
		// between create() and show().
		CacheManager.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) );
		CacheManager.alertDialog.show();

	}

	/**
	 * Notice with a single OK button, shown when the interest registration count is over its
	 * limit.
	 */
	public static void overInterestRegisterCount() {

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		builder.setTitle( R.string.popup_notice ).setMessage(R.string.overinterest).setCancelable(true)
				.setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CacheManager.alertDialog = null;
					}
				});

		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}

	/**
	 * Stops the encounter on the UI thread, then 100 ms later shows a notice about the obsoleted
	 * login. runOnUiThread lets this be called from any thread.
	 */
	public static void obsoletedLogin(){
		if (MainActivity._instance != null) {

			MainActivity._instance.runOnUiThread(new Runnable() {

				public void run() {

					CustomLog.e( "stopencounter", "stopEncounter call 6");
					MainActivity._instance.stopEncounter();

					MainActivity._instance.handler.postDelayed(
							new Runnable(){
								
								@Override
					            public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
									// The only button is a neutral OK, which closes the dialog and
									// clears the shared field.
									builder.setTitle( 	R.string.popup_notice ).setMessage(R.string.loginlobsoletednoti)
											.setNeutralButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
													CacheManager.alertDialog = null;
												}
											});
									CacheManager.alertDialog = builder.create();
									CacheManager.alertDialog.show();
					            }
							}, 100);
				}
			});

		}

	}

    /**
     * Shortage notice for a video call. The title is the notice string with the current balance,
     * formatted by popup_currentlystar, in parentheses, and the message is formatted with
     * needStar. The star shop button leads to the not-supported notice.
     */
    public static void videoCallNotEnoughStar(int needStar) {

        String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star)+ ")";
		String alertMessage = String.format( Locale.US, CommonUtil.getString(R.string.friend_overvideocall), needStar );

        AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
        builder.setTitle(alertTitle.toString()).setMessage(alertMessage.toString()).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CacheManager.alertDialog = null;

            }
		}).setPositiveButton(R.string.popup_starshop, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The field is cleared before disableInAppPurchase stores its own dialog. In the
				// opposite order the new notice's reference would be wiped.
				CacheManager.alertDialog = null;
				AlertManager.disableInAppPurchase();
			}
		});;

        CacheManager.alertDialog = builder.create();
        CacheManager.alertDialog.show();
    }

	/**
	 * Notice with the current balance in the title and a fixed message. Its single button carries
	 * the OK label and only closes the dialog.
	 */
	public static void directCallNumberSetting(int needStar) {

		String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star)+ ")";

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		builder.setTitle(alertTitle.toString()).setMessage( CommonUtil.getString(R.string.directcall_make_popup ))

				.setCancelable(true)
				.setNegativeButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CacheManager.alertDialog = null;

					}
				});
		;
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}

	/**
	 * Shortage notice for the gender preference. It has the same title format as the other
	 * shortage notices, a message formatted with needStar, and only a cancel button.
	 */
	public static void genderNotEnoughStar(int needStar) {

		String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star)+ ")";
		String alertGenderMessage = String.format( Locale.US, CommonUtil.getString(R.string.preference_gender_popup), needStar );

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		builder.setTitle(alertTitle.toString()).setMessage(alertGenderMessage.toString()).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CacheManager.alertDialog = null;

			}
		});
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}

	/**
	 * Shortage notice for the region preference, built the same way as the gender one.
	 */
	public static void regionNotEnoughStar(int needStar) {

		String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star)+ ")";
		String alertRegionMessage = String.format( Locale.US, CommonUtil.getString(R.string.preference_region_popup), needStar );

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		builder.setTitle(alertTitle.toString()).setMessage(alertRegionMessage.toString()).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CacheManager.alertDialog = null;

			}
		});;
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}

	/**
	 * Shortage notice for the age preference, built the same way as the gender one.
	 */
	public static void ageNotEnoughStar(int needStar) {

		String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star)+ ")";
		String alertAgeMessage = String.format( Locale.US, CommonUtil.getString(R.string.preference_age_popup), needStar );

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		builder.setTitle(alertTitle.toString()).setMessage(alertAgeMessage.toString()).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CacheManager.alertDialog = null;

			}
		});;
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}

	/**
	 * Shortage notice for the language preference. Unlike its siblings, it does nothing when there
	 * is no activity instance.
	 */
	public static void languageNotEnoughStar(int needStar) {

        if ( MainActivity._instance != null ) {

            String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star)+ ")";
            String alertAgeMessage = String.format( Locale.US, CommonUtil.getString(R.string.preference_language_popup), needStar );

            AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
            builder.setTitle(alertTitle.toString()).setMessage(alertAgeMessage.toString()).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CacheManager.alertDialog = null;

                }
            });;

            CacheManager.alertDialog = builder.create();

            CacheManager.alertDialog.show();
        }
	}



	/**
	 * Shortage notice for the interest preference, built the same way as the gender one.
	 */
	public static void interestNotEnoughStar(int needStar) {

		String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star)+ ")";
		String alertAgeMessage = String.format( Locale.US, CommonUtil.getString(R.string.preference_interest_popup), needStar );

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		builder.setTitle(alertTitle.toString()).setMessage(alertAgeMessage.toString()).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CacheManager.alertDialog = null;

			}
		});;
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}

	/**
	 * Shortage notice for discover. Like the video-call one, it offers a star shop button that
	 * opens the not-supported notice. Exceptions while building it are caught and printed.
	 */
	public static void discoverNotEnoughStar(int needStar) {

        try{
            String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star)+ ")";
            String alertAgeMessage = String.format( Locale.US, CommonUtil.getString(R.string.preference_discover_popup), needStar );

            AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
            builder.setTitle(alertTitle.toString()).setMessage(alertAgeMessage.toString()).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CacheManager.alertDialog = null;

                }
            }).setPositiveButton(R.string.popup_starshop, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					CacheManager.alertDialog = null;
					AlertManager.disableInAppPurchase();
				}
			});;
            CacheManager.alertDialog = builder.create();
            CacheManager.alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
}

	/**
	 * Shows a message the caller has already built, under the usual title with the current
	 * balance. It has only a cancel button.
	 */
	public static void ticketNotEnoughStar(String needStarAlert) {

		String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star )+ ")";

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		builder.setTitle(alertTitle.toString()).setMessage(needStarAlert.toString()).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CacheManager.alertDialog = null;

			}
		});
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}

	/**
	 * Confirmation before buying a ticket. OK posts the product id to the "purchase_ticket"
	 * protocol address with the response tag "ticketstore".
	 */
	public static void ticketPurchase( String message, final String productId ) {

		String alertTitle = CommonUtil.getString(R.string.popup_notice) + " (" + String.format( Locale.US, CommonUtil.getString(R.string.popup_currentlystar), CommonUtil.star )+ ")";
		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		builder.setTitle(alertTitle).setMessage( message ).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CacheManager.alertDialog = null;
			}
		}).setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity._instance.loadingLayout.setVisibility(View.VISIBLE);
				RestApiClient.requestHttpPostStringToJsonObject(CacheManager.getProtocol("purchase_ticket"), RequestParameterInfo.getTicketInfo(productId), "ticketstore");

				dialog.dismiss();
				CacheManager.alertDialog = null;
			}
		});
		;
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();


	}


	/**
	 * Busy notice for a direct call. OK sits in the negative slot and, 100 ms after closing, puts
	 * the call state back to ready and stops the encounter. The "reDial" button only closes the
	 * dialog.
	 */
	public static void notReceiveCall( ) {

		String alertTitle = CommonUtil.getString(R.string.popup_notice);
		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
		builder.setTitle(alertTitle).setMessage( "call busy (direct call)" ).setCancelable(true).setNegativeButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CacheManager.alertDialog = null;


				MainActivity._instance.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The call state is reset before stopEncounter runs.
						CacheManager.callStateInfo.setCallStateInfo( CacheManager.TypeCall.CALLTYPE_READY, CacheManager.TypeCallMode.CALLMODE_READY);
						CustomLog.e( "stopencounter", "stopEncounter call 5");
						MainActivity._instance.stopEncounter();
					}
				}, 100);

			}
		}).setPositiveButton(	"reDial", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CacheManager.alertDialog = null;
			}
		});
		CacheManager.alertDialog = builder.create();
		CacheManager.alertDialog.show();
	}


    /**
     * Notice with only a cancel button, built from the not_supported string. The star shop buttons
     * above open it.
     */
    public static void disableInAppPurchase(){

        AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );
        builder.setTitle( R.string.popup_notice ).setMessage( CommonUtil.getString( R.string.not_supported ) ).setCancelable(true).setNegativeButton(R.string.popup_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CacheManager.alertDialog = null;
            }
        });

        CacheManager.alertDialog = builder.create();
        CacheManager.alertDialog.show();
    }



	/**
	 * Shows the given announcement text under the history notice title. It returns when there is
	 * no activity instance and prints any exception thrown while building the dialog.
	 */
	public static void announcement(String announcement) {

		if( MainActivity._instance == null )
			return;

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK);
			builder.setTitle( CommonUtil.getString(R.string.history_noti) ).setMessage(announcement).setCancelable(true).setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					CacheManager.alertDialog = null;

				}
			});;
			CacheManager.alertDialog = builder.create();
			CacheManager.alertDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Same as announcement but titled with the general notice string.
     */
    public static void notice(String announcement) {

        if ( MainActivity._instance == null )
            return;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity._instance, AlertDialog.THEME_HOLO_DARK);
            builder.setTitle( CommonUtil.getString(R.string.notice) ).setMessage(announcement).setCancelable(true).setPositiveButton(R.string.popup_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CacheManager.alertDialog = null;

                }
            });;
            CacheManager.alertDialog = builder.create();
            CacheManager.alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Photo menu with camera listed before gallery, matched by label text. It has no delete row,
	 * so a label matching neither option only closes the dialog.
	 */
	public static void changeMyProfile() {

		final CharSequence[] items = {CommonUtil.getString(R.string.camera) ,  CommonUtil.getString(R.string.gallery) };

		AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity._instance, AlertDialog.THEME_HOLO_DARK );

        // 제목셋팅
		builder.setTitle( CommonUtil.getString(R.string.selectphoto) );

		builder.setItems( items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].toString().equals(CommonUtil.getString(R.string.gallery))){
					MainActivity._instance.doTakeAlbumAction();
				}
				else if (items[item].toString().equals(CommonUtil.getString(R.string.camera))  ){

					// The saved volume stream is restored before the camera action, as in
					// profileChangePhoto.
					MainActivity._instance.setVolumeControlStream( MainActivity._instance.savedVolumnControlStream );

					MainActivity._instance.doTakePhotoAction();
				}


				dialog.dismiss();
				CacheManager.alertDialog = null;
			}

		});


		CacheManager.alertDialog = builder.create();
		// The transparent window background is set after create() and before show(), as in
		// profileChangePhoto.
		CacheManager.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) );
		CacheManager.alertDialog.show();

	}

}
