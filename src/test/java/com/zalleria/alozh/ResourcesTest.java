/*
 * Checks resource properties that app code depends on, reading them through the Robolectric
 * application's Resources. Titles within each menu group must differ, and format strings must
 * accept the arguments the code passes and show them. The sign-up buttons must start with their
 * hint text, listed drawables must decode as bitmaps and two dimensions must be in range.
 * Styleable arrays must hold their attributes at fixed indexes. Each test reads resources only and
 * shares no state with the others.
 */
package com.zalleria.alozh;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules that the code puts on its strings, dimensions, art and styleables. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /** Menus dispatch a tapped row by comparing its title with these strings. */
    @Test
    public void titlesThatAMenuComparesDiffer() {
        // Each row is one menu, checked on its own: a repeat inside a row fails, while a title may
        // appear in several rows, as sharealo, starshop and allow_screenshot do.
        int[][] menus = {
            {R.string.setting, R.string.chat_setting_title, R.string.profile, R.string.directcall_head, R.string.notification,
                R.string.sharealo, R.string.reviews, R.string.support, R.string.signout, R.string.starshop, R.string.allow_screenshot},
            {R.string.gender, R.string.region, R.string.age, R.string.preference_language_title, R.string.interest,
                R.string.ticket, R.string.sharealo, R.string.starshop},
            {R.string.discover_setting, R.string.video_discover, R.string.photo_discover, R.string.Video_Setting,
                R.string.Photo_Video_View, R.string.Video_View, R.string.Photo_View, R.string.slide_setting,
                R.string.auto_discover, R.string.capture_setting, R.string.allow_screenshot},
            {R.string.camera, R.string.gallery, R.string.delete},
            {R.string.report_say, R.string.report_action, R.string.report_etc},
        };
        for (int[] menu : menus) {
            Set<String> titles = new HashSet<>();
            for (int id : menu) {
                // Set.add returns false for a title already seen, and that title becomes the
                // failure message.
                assertTrue(res.getString(id), titles.add(res.getString(id)));
            }
        }
    }

    /** Each string takes the arguments that the code formats into it. */
    @Test
    public void formatStringsTakeTheArgumentsTheCodePasses() {
        String name = "Mina";
        // String.format throws when a conversion does not fit its argument, for example %d given a
        // String, or when an argument is missing, so a broken string fails here; unused extra
        // arguments are ignored, which the contains checks below catch.
        String[] formatted = {
            String.format(res.getString(R.string.login_usergift_popup), name, 500),
            String.format(Locale.US, res.getString(R.string.preference_ticket_popup), "Gender 1 day", "$0.99"),
            String.format(Locale.US, res.getString(R.string.invite_button) + " (%d/20)", 3),
            String.format(Locale.US, res.getString(R.string.popup_currentlystar), 12),
            String.format(Locale.US, res.getString(R.string.preference_genderweekticketenoughstar_popup), 30),
            String.format(res.getString(R.string.videocall_notice), name),
            String.format(res.getString(R.string.sharealocontent), "http://store.example/alozh"),
        };
        assertTrue(formatted[0], formatted[0].contains(name) && formatted[0].contains("500"));
        assertTrue(formatted[1], formatted[1].contains("Gender 1 day") && formatted[1].contains("$0.99"));
        // With 3 passed, the line must end in " (3/20)", so the appended counter has to be what
        // consumes the number.
        assertTrue(formatted[2], formatted[2].endsWith(" (3/20)"));
        assertTrue(formatted[3], formatted[3].contains("12"));
        assertTrue(formatted[4], formatted[4].contains("30"));
        assertTrue(formatted[5], formatted[5].contains(name));
        assertTrue(formatted[6], formatted[6].contains("http://store.example/alozh"));
    }

    /** Sign-up tells "not chosen" by comparing the age and gender buttons with their hints. */
    @Test
    public void signUpButtonsStartWithTheHintsTheCodeComparesWith() {
        // Inflated without a parent inside a platform theme wrapper; only the signup_main subtree
        // is searched.
        View sign = LayoutInflater.from(new ContextThemeWrapper(context, android.R.style.Theme_NoTitleBar))
                .inflate(R.layout.activity_sign, null).findViewById(R.id.signup_main);
        assertEquals(res.getString(R.string.signagehint), ((Button) sign.findViewById(R.id.age)).getText().toString());
        assertEquals(res.getString(R.string.signgenderhint), ((Button) sign.findViewById(R.id.gender)).getText().toString());
    }

    @Test
    public void artAndSizesSuitTheirUse() {
        int[] decodedAsBitmaps = {R.drawable.bg_colorpen_setting, R.drawable.bg_colorpen_setting_gray, R.drawable.filter07,
            R.drawable.filter_drama, R.drawable.filter_georgia, R.drawable.filter_gray, R.drawable.filter_mosaic,
            R.drawable.filter_mystery, R.drawable.filter_original, R.drawable.filter_pearly, R.drawable.filter_rainbow,
            R.drawable.filter_sepia, R.drawable.filter_sketch, R.drawable.filter_sunshine, R.drawable.filter_winter,
            R.drawable.ic_stat_notify_list, R.drawable.icon_startguide_on, R.drawable.icon_startguide_off,
            R.drawable.img_default_profile_man, R.drawable.img_default_profile_man_gray, R.drawable.img_noprofile_man2,
            R.drawable.img_profile_alo, R.drawable.img_startguide01, R.drawable.img_startguide02, R.drawable.img_startguide04,
            R.drawable.mask_colorpen_selectcolor};
        for (int id : decodedAsBitmaps) {
            // decodeResource returns null when a resource is not a decodable bitmap, such as an
            // XML drawable; the entry name is the failure message.
            assertNotNull(res.getResourceEntryName(id), BitmapFactory.decodeResource(res, id));
        }
        // The list divider is drawn with its intrinsic height.
        assertTrue(res.getDrawable(R.drawable.bg_list_bottom_line, null).getIntrinsicHeight() > 0);
        // MainActivity ignores a keyboard height of 100 px or less; the filter grid has width / item width columns.
        assertTrue(res.getDimension(R.dimen.keyboard_height) > 100);
        int itemWidth = res.getDimensionPixelSize(R.dimen.video_item_width);
        // With 1080 pixels and a 300-pixel item the grid gets 1080 / 300 = 3 columns; an item
        // wider than the screen would give 0.
        assertTrue(itemWidth > 0 && itemWidth <= res.getDisplayMetrics().widthPixels);
    }

    /** CircleButton, CircularImageView and ColorPickerView read their attributes by index. */
    @Test
    public void styleablesHoldTheirAttributesAtTheIndexesTheViewsRead() {
        // Each styleable index below is pinned to the attribute the view reads at that position,
        // so a change to the declared attribute set that shifts an index fails here.
        assertEquals(R.attr.cb_pressedRingWidth, R.styleable.CircleButton[1]);
        assertEquals(R.attr.borderWidth, R.styleable.CircularImageView[1]);
        assertEquals(R.attr.border_color, R.styleable.CircularImageView[2]);
        assertEquals(R.attr.shadow, R.styleable.CircularImageView[3]);
        assertEquals(R.attr.colorTracker, R.styleable.ColorPickerView[2]);
        assertEquals(R.attr.colorViewBorder, R.styleable.ColorPickerView[3]);
    }
}
