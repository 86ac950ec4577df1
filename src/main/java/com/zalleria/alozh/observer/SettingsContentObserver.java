/*
 * Keeps the speaker-volume button of meeting views in step with the voice-call stream volume. Each
 * change notification reads the current STREAM_VOICE_CALL volume through MainActivity._instance
 * and stores it in that activity's previousVolume field. It then walks the children of
 * mEncounterPager and sets a background on the volumesetting button of every child tagged
 * "view_meeting" that also holds a color picker. Nothing happens while MainActivity._instance is
 * null, and notifications arrive on the Handler passed to the constructor.
 */
package com.zalleria.alozh.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.common.ColorPickerView;
import com.zalleria.alozh.util.CustomLog;

public class SettingsContentObserver extends ContentObserver {

	Context context;
	public SettingsContentObserver(Context c, Handler handler) {
		super(handler);
		context=c;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}


	@Override
	public void onChange(boolean selfChange) {

		super.onChange(selfChange);
		if(MainActivity._instance == null)
			return;


		MainActivity service = MainActivity._instance;
		AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		if(audio == null)
			return;
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		// A positive delta means the volume went down since the last recorded value and a negative
		// one means it went up. When the delta is zero the stored value already equals the current
		// one, so only the nonzero branches write it.
		int delta=MainActivity._instance.previousVolume-currentVolume;

		if(delta>0) {
			CustomLog.d("alo", "Decreased:"+currentVolume);
			 MainActivity._instance.previousVolume=currentVolume;
		} else if(delta<0)
		{
			CustomLog.d("alo", "Increased:"+currentVolume);
			 MainActivity._instance.previousVolume=currentVolume;
		}


		if(MainActivity._instance.mEncounterPager != null)
		{
			// Only children currently attached to the pager are visited; pages created later are
			// not updated by this call.
			for(int i=0; MainActivity._instance.mEncounterPager.getChildCount() > i; i++)
			{
				final View fv = MainActivity._instance.mEncounterPager.getChildAt(i);
				if(fv != null)
				{
					if(fv != null && fv.getTag() != null
						&& fv.getTag().toString().equals("view_meeting"))
					{
						LinearLayout pencolorpickerlayout = (LinearLayout) fv.findViewById(R.id.pencolorpickerlayout);
						if(pencolorpickerlayout != null)
						{
							ColorPickerView mColorPicker = (ColorPickerView) pencolorpickerlayout.findViewById(R.id.color_picker_view);
							if (mColorPicker != null) {
								ImageButton volumesetting = (ImageButton) fv.findViewById(R.id.volumesetting);
								if (volumesetting != null) {
									// Volume steps map to four icons: 0 is off, 1 is level one, 2
									// and 3 are level two, and 4 or more is level three. Each has
									// a "_dis" variant that is chosen while the color picker is
									// shown; for example, volume 3 with the picker visible gives
									// btn_chat_spk_v02_dis.
									switch (currentVolume) {
										case 0:
											if (mColorPicker.isShown())
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_off_dis);
											else
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_off);
											break;

										case 1:
											if (mColorPicker.isShown())
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v01_dis);
											else
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v01);
											break;
										case 2:
										case 3:
											if (mColorPicker.isShown())
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v02_dis);
											else
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v02);
											break;
										case 4:
										case 5:
											if (mColorPicker.isShown())
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v03_dis);
											else
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v03);
											break;
										default:
											if (mColorPicker.isShown())
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v03_dis);
											else
												volumesetting.setBackgroundResource(R.drawable.btn_chat_spk_v03);
											break;
									}
								}
							}
						}
					}
				}
			}
		}

	}

}
