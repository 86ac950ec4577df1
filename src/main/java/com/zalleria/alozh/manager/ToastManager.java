/*
 * Shows messages as toasts with an icon beside the text, plus one variant that adds its own view
 * straight to the window manager. ToastType1, ToastType2 and ToastType3 share the static
 * currentToast. Each cancels the previous toast before building a new one, so only the latest is
 * visible, and hideToast cancels it. These three take the platform's default toast view as a
 * LinearLayout whose first child is the message TextView, empty it, and lay out the icon and
 * content side by side. ToastType4 does not touch currentToast; it removes its own view after a
 * delay through a Handler created on the calling thread, which therefore needs a Looper.
 */
package com.zalleria.alozh.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleria.alozh.R;

public class ToastManager {
    /**
     * Last toast built by ToastType1, ToastType2 or ToastType3. hideToast cancels it but keeps the
     * reference, so a later call cancels it again harmlessly.
     */
    private static Toast currentToast;

    public static void hideToast() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    /**
     * Short-duration toast. A null context or a null or empty message does nothing. An iconId of 0
     * or less falls back to the default logo. Any exception, including a failed cast of the
     * default view, is printed and swallowed, so no toast appears in that case.
     */
    public static void ToastType1(Context context, int iconId, String messageString) {
        try {
            if (context == null || messageString == null || messageString.length() <= 0) {
                return;
            }
            if (currentToast != null) {
                currentToast.cancel();
            }

            currentToast = Toast.makeText(context, messageString.toString(), Toast.LENGTH_SHORT);
            if (currentToast != null) {
                // When the platform gives no view for the toast, the else branch shows the plain
                // text toast with no icon.
                LinearLayout toastContainer = (LinearLayout) currentToast.getView();
                if (toastContainer != null) {
                    toastContainer.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams toastParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margin is 20 raw pixels, not dp, and separates the text from the icon.
                    toastParam.setMargins(20, 0, 0, 0);
                    // The message TextView is read before removeAllViews so it can be re-added.
                    // Adding the icon first puts it to the left in the horizontal layout.
                    TextView toastTextView = (TextView) toastContainer.getChildAt(0);
                    if (toastTextView != null) {
                        toastContainer.removeAllViews();    //delete all childview
                    }

                    ImageView toastImageView = new ImageView(context);
                    if (toastImageView != null) {
                        if (iconId > 0) {
                            toastImageView.setImageResource(iconId);
                        } else {
                            toastImageView.setImageResource(R.drawable.img_alo_logo_small);
                        }
                    }
                    toastContainer.addView(toastImageView);
                    toastContainer.addView(toastTextView, toastParam);
                    // Places the toast at the vertical centre of the screen instead of its default
                    // position.
                    currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    currentToast.show();
                } else {
                    currentToast.show();
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-duration toast with a bold yellow title above a white subtitle; both strings must be
     * non-empty or nothing happens. Unlike ToastType1, exceptions from the view cast are not
     * caught here and reach the caller.
     */
    public static void ToastType2(Context context, int iconId, String titleString, String subTitleString) {
        if (context == null || titleString == null || titleString.length() <= 0 || subTitleString == null || subTitleString.length() <= 0) {
            return;
        }
        if (currentToast != null) {
            currentToast.cancel();
        }
        // The text is empty because the default message TextView is removed and replaced by the
        // title and subtitle stack.
        currentToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        if (currentToast != null) {
            LinearLayout toastContainer = (LinearLayout) currentToast.getView();
            if (toastContainer != null) {
                toastContainer.setOrientation(LinearLayout.HORIZONTAL);

                ImageView toastImageView = new ImageView(context);
                if (toastImageView != null) {
                    if (iconId > 0) {
                        toastImageView.setImageResource(iconId);
                    } else {
                        toastImageView.setImageResource(R.drawable.img_alo_logo_small);
                    }
                }
                // Vertical stack holding the title over the subtitle; it becomes the single child
                // to the right of the icon.
                LinearLayout innerLayout = new LinearLayout(context);
                innerLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams innerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Title TextView
                TextView toastTitle = new TextView(context);
                toastTitle.setText(titleString.toString());
                toastTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                toastTitle.setTextColor(Color.YELLOW);
                innerLayout.addView(toastTitle, innerLayoutParam);

                // SubTitle TextView
                TextView subTitle = new TextView(context);
                subTitle.setText(subTitleString.toString());
                subTitle.setTextColor(Color.WHITE);
                innerLayout.addView(subTitle, innerLayoutParam);

                LinearLayout.LayoutParams toastParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                toastParam.setMargins(20, 0, 0, 0);
                // The TextView is read only to check that the default layout has a child before
                // clearing it; its text is not reused.
                TextView toastTextView = (TextView) toastContainer.getChildAt(0);
                if (toastTextView != null) {
                    toastContainer.removeAllViews();    //delete all childview
                }
                toastContainer.addView(toastImageView);
                toastContainer.addView(innerLayout, toastParam);
                currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                currentToast.show();
            }
        }
    }

    /**
     * Same as ToastType1 but long-duration, with no gravity change, so the platform's default
     * position applies, and no exception handling.
     */
    public static void ToastType3(Context context, int iconId, String messageString) {
        if (context == null || messageString == null || messageString.length() <= 0) {
            return;
        }
        if (currentToast != null) {
            currentToast.cancel();
        }

        currentToast = Toast.makeText(context, messageString.toString(), Toast.LENGTH_LONG);
        if (currentToast != null) {
            LinearLayout toastContainer = (LinearLayout) currentToast.getView();
            if (toastContainer != null) {
                toastContainer.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams toastParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                toastParam.setMargins(20, 0, 0, 0);
                TextView toastTextView = (TextView) toastContainer.getChildAt(0);
                if (toastTextView != null) {
                    toastContainer.removeAllViews();    //delete all childview
                }

                ImageView toastImageView = new ImageView(context);
                if (toastImageView != null) {
                    if (iconId > 0) {
                        toastImageView.setImageResource(iconId);
                    } else {
                        toastImageView.setImageResource(R.drawable.img_alo_logo_small);
                    }
                }

                toastContainer.addView(toastImageView);
                toastContainer.addView(toastTextView, toastParam);
                currentToast.show();
            } else {
                currentToast.show();
            }
        }
    }

    /**
     * Adds an inflated view directly to the window manager as a toast-type window. The view shows
     * the title in bold blue, followed by " :", then the message in black. A null context or an
     * empty title or message does nothing.
     */
    public static void ToastType4(final Context context, String title, String msg) {

        if (context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(msg))
            return;

        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        int screenWidth = manager.getDefaultDisplay().getWidth();
        // Window width is the screen width minus 84dp. For example, 1080px at density 3 gives 1080
        // - 252 = 828px.
        int toastWidth = screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 84, context.getResources().getDisplayMetrics());

        params.width = toastWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable and not focusable, so taps and keys pass through to the windows below. The
        // screen is kept on while the view is up.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setTitle("Toast");

        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_customtoast, null);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.toast_textview);
            if (textView != null) {
                String toastTitle = title + " :";
                // For example, title "A" and message "hi" give "A : hi". Characters 0–3 ("A :")
                // are bold blue and 3–6 (" hi") are black.
                SpannableStringBuilder builder = new SpannableStringBuilder(toastTitle + " " + msg);

                builder.setSpan(new ForegroundColorSpan(Color.rgb(0, 0x5a, 0xbe)), 0, toastTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.BLACK), toastTitle.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, toastTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(builder);
            }
            try {
                // If adding the window fails, the method returns before scheduling removal, so
                // removeView is never called for a view that was never added.
                manager.addView(view, params);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // 10초 후에 자동 소멸
            Handler handler = new Handler();
            // Any exception from removeView, such as when the view is no longer attached, is
            // printed and ignored. Capturing the final manager and view is what lets the runnable
            // find them later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        manager.removeView(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10 * 1000);
        }
    }
}
