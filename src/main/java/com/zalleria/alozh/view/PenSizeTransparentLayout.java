/*
 * A pen settings control where one drag changes either the pen's size or its alpha. initPaints
 * runs in each constructor: it loads the two background images, reads size, alpha and hue from the
 * CacheManager preferences, and builds the preview color. onSizeChanged then sets the center, the
 * touch area and the pixels-per-step scales from screenWidth. onTouchEvent records the down point
 * and picks a mode once the finger passes 30 px. It then maps the drag distance to a clamped size
 * or alpha, reports each value to UIRefreshManager.penSetting and invalidates. onDraw shows the
 * normal background while idle, and the gray one plus a circle preview while adjusting. The
 * backgrounds are recycled on detach and reloaded on attach.
 */
package com.zalleria.alozh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.R;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

/**
 * 펜의 크기와 투명도를 드래그로 조절하는 뷰.
 *
 */
public class PenSizeTransparentLayout extends View {

    /**
     * The adjustment mode of one drag. It is chosen once the finger passes the threshold and kept
     * until ACTION_UP or ACTION_CANCEL.
     */
    public enum TypePenConfig
    {
        TYPE_NOT_ASIGN,
        TYPE_PEN_SIZE,
        TYPE_PEN_TRANSPARENT,
    }

    /**
     * Set in onSizeChanged; it spans the whole view, so an ACTION_DOWN anywhere inside the view
     * starts a drag.
     */
    private RectF touchArea;
    private TypePenConfig touchMode = TypePenConfig.TYPE_NOT_ASIGN;
    /**
     * Point of the accepted ACTION_DOWN, truncated to int pixels; it is null when no drag is in
     * progress, and ACTION_MOVE events are ignored while it is null.
     */
    private Point touchOrigin = null;

    /// 최소 펜의 크기
    private int minPenSize = 1;
    /// 최대 펜의 크기
    private int maxPenSize = 10;
    /// 투명 기본값 설정
    private int defaultAlpha = 55;
    /// 드래그 시작 시점의 설정값
    private float dragStartValue = 0;

    /// 현재 펜의 크기와 투명도
    private float penSize;
    /**
     * Starts at defaultAlpha, but initPaints replaces it with the stored preference; drags keep it
     * between 30 and 255.
     */
    private int penAlpha = defaultAlpha;

    /// 배경 이미지
    private Bitmap normalBackground;
    private Bitmap grayBackground;
    private Paint bitmapPaint;

    /// 펜을 그려주는 페인트
    private Paint penPaint;
    private Paint whiteRingPaint;
    private Paint blackRingPaint;
    /**
     * Display width in pixels, read in initPaints only when MainActivity._instance exists; both
     * step scales are derived from it.
     */
    private float screenWidth;

    private float centerX;
    private float centerY;

    /**
     * Both stay -1 until onSizeChanged computes them from screenWidth.
     */
    private float pixelsPerSizeStep = -1f;
    private float pixelsPerAlphaStep = -1f;

    public PenSizeTransparentLayout(Context context) {
        super(context);
        initPaints();
    }

    public PenSizeTransparentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PenSizeTransparentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 초기화 작업
     */
    private void initPaints() {
        try {
            // 1. 이미지 추출
            if (MainActivity._instance != null) {
                // Resources come from MainActivity._instance; when it is null here, the bitmaps
                // stay null and onAttachedToWindow loads them instead.
                normalBackground = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.bg_colorpen_setting);
                grayBackground = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.bg_colorpen_setting_gray);

                bitmapPaint = new Paint();
                bitmapPaint.setAntiAlias(true);
            }

            // config 에 있는 값찾기.
            penSize = CacheManager.GetSharedPreference().getDrawPenSize();
            penAlpha = CacheManager.GetSharedPreference().getDrawPenAlpha();

            CustomLog.d("aloPenConfig", "initialize radious:" + penSize + "   transparent:" + penAlpha);

            // HSV (hue,saturation,value)
            float hsv[] = new float[3];
            int iHue = CacheManager.GetSharedPreference().getDrawPenHue();
            int retColor;

            /// 회색조 그라데이션 효과를 낸다. 나머지는 전부 휴 (색각) 에서 팔렛트 추출
            if ((float) iHue > 47) {
                hsv[0] = iHue - 47;
                hsv[1] = 1;
                hsv[2] = 1;
                retColor = Color.HSVToColor(penAlpha, hsv);
            } else {
                hsv[0] = 0;
                hsv[1] = 0;
                hsv[2] = ((float) (47 - iHue)) / (float) 47;
                retColor = Color.HSVToColor(penAlpha, hsv);
            }

            int alpha = Color.alpha(retColor);
            int r = Color.red(retColor);
            int g = Color.green(retColor);
            int b = Color.blue(retColor);

            penPaint = new Paint();
            {
                penPaint.setAntiAlias(true);
                penPaint.setStrokeWidth(1);
                penPaint.setColor(Color.argb(alpha, r, g, b));
            }

            // 외곽선 - 2차(안쪽선)
            whiteRingPaint = new Paint();
            {
                whiteRingPaint.setAntiAlias(true);
                whiteRingPaint.setStrokeWidth(1);
                whiteRingPaint.setStyle(Paint.Style.STROKE);
                whiteRingPaint.setColor(Color.argb(255, 255, 255, 255));
            }

            // 외곽선 - 1차(바깥선)
            blackRingPaint = new Paint();
            {
                blackRingPaint.setAntiAlias(true);
                blackRingPaint.setStrokeWidth(1);
                blackRingPaint.setStyle(Paint.Style.STROKE);
                blackRingPaint.setColor(Color.argb(255, 0, 0, 0));
            }

            if (MainActivity._instance != null) {
                // 화면 너비
                DisplayMetrics dm = new DisplayMetrics();
                MainActivity._instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the preview color, including its alpha, and creates penPaint if initPaints did not.
     * penAlpha is not updated, and the next vertical drag overwrites only the paint's alpha.
     */
    public void setColor(int color)
    {
        int alpha = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        if( penPaint == null )
        {
            penPaint = new Paint();
            penPaint.setAntiAlias(true);
        }
        penPaint.setColor(Color.argb(alpha, r, g, b));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Loads only when both bitmaps are null, as after onDetachedFromWindow has recycled
            // them, so a reattached view gets fresh copies.
            if (normalBackground == null && grayBackground == null && MainActivity._instance != null) {
                normalBackground = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.bg_colorpen_setting);
                grayBackground = BitmapFactory.decodeResource(MainActivity._instance.getResources(), R.drawable.bg_colorpen_setting_gray);
                if (bitmapPaint == null) {
                    bitmapPaint = new Paint();
                    bitmapPaint.setAntiAlias(true);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Backgrounds are recycled here and loaded again in onAttachedToWindow.
        try {
            if (normalBackground != null) {
                normalBackground.recycle();
            }
            // Nulling after recycle lets onAttachedToWindow see that a reload is needed and keeps
            // onDraw's null checks from drawing a recycled bitmap.
            normalBackground = null;

            if (grayBackground != null) {
                grayBackground.recycle();
            }
            grayBackground = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean canBeHandled = false;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Returning true claims the gesture so that later MOVE, UP and CANCEL events reach
                // this view; a down outside touchArea falls through to View.onTouchEvent.
                if (touchArea.contains(event.getX(), event.getY())) {
                    touchOrigin = new Point((int) event.getX(), (int) event.getY());
                    return true;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished or cancelled drag returns to idle so onDraw shows the normal
                // background again; penSize and penAlpha keep their last values.
                touchOrigin = null;
                dragStartValue = 0;

                //그리고 모드도 초기화 해 준다.
                touchMode = TypePenConfig.TYPE_NOT_ASIGN;

                this.invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                if (touchOrigin == null) {
                    break;
                }

                // 터치 시작점으로부터의 이동량
                float dx = event.getX() - touchOrigin.x;
                float dy = event.getY() - touchOrigin.y;

                if (touchMode == TypePenConfig.TYPE_NOT_ASIGN) {
                    // 30픽셀 넘게 움직인 방향으로 조절 모드를 정한다.
                    if (Math.abs(dx) > 30 || Math.abs(dy) > 30) {
                        // Ties go to size, so dx 40 with dy 40 selects TYPE_PEN_SIZE. The current
                        // value is captured as the base for later moves. The event returns without
                        // invalidate, so the gray background first appears on the next move.
                        if (Math.abs(dx) >= Math.abs(dy)) {
                            touchMode = TypePenConfig.TYPE_PEN_SIZE;
                            dragStartValue = penSize;
                        } else if (Math.abs(dx) < Math.abs(dy)) {
                            touchMode = TypePenConfig.TYPE_PEN_TRANSPARENT;
                            dragStartValue = penAlpha;
                        }
                    }
                    return true;
                } else if (touchMode == TypePenConfig.TYPE_PEN_SIZE) {
                    // dx is measured from the down point, threshold included, and the cast
                    // truncates toward zero. With screenWidth 1080 a step is 54 px, so dx 120
                    // gives 2 steps and a start size of 3 becomes 5, while dx -53 gives 0 steps.
                    float sizeSteps = (int) (dx / pixelsPerSizeStep);

                    penSize = (int) (dragStartValue + sizeSteps);

                    if (penSize < minPenSize) {
                        penSize = minPenSize;
                    }
                    if (penSize > maxPenSize) {
                        penSize = maxPenSize;
                    }

                    // Reports the clamped size with first argument 0; the alpha branch below uses
                    // 1.
                    UIRefreshManager.penSetting(0, (int) penSize);
                } else if (touchMode == TypePenConfig.TYPE_PEN_TRANSPARENT) {
                    // Moving up raises alpha by 2 per step. With screenWidth 1080 a step is 4.8
                    // px, so dy -50 gives -10 steps and a start of 55 becomes 75.
                    float alphaSteps = (int) (dy / pixelsPerAlphaStep);
                    penAlpha = (int) (dragStartValue + (alphaSteps * (-2)));
                    if (penAlpha < 30) {
                        penAlpha = 30;
                    }
                    if (penAlpha > 255) {
                        penAlpha = 255;
                    }

                    // 투명도 적용
                    this.penPaint.setAlpha(penAlpha);
                    UIRefreshManager.penSetting(1, (int) penAlpha);
                }

                canBeHandled = isAdjusting(event);
                break;

            default:
                break;
        }

        // Unhandled events, including UP and CANCEL after their reset, go to View.onTouchEvent,
        // and its result is returned.
        if (canBeHandled) {
            this.invalidate();
        } else {
            return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * True only while a drag has an accepted origin and a chosen mode.
     */
    private boolean isAdjusting(MotionEvent event) {
        if (touchOrigin == null) {
            return false;
        }
        if (touchMode == TypePenConfig.TYPE_NOT_ASIGN) {
            return false;
        }
        if (touchMode == TypePenConfig.TYPE_PEN_SIZE) {
            return true;
        } else if (touchMode == TypePenConfig.TYPE_PEN_TRANSPARENT) {
            return true;
        }
        return false;
    }

    /**
     * 화면 갱신
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /// 1. 일반적인 배경을 그린다
        if (touchMode == TypePenConfig.TYPE_NOT_ASIGN) {
            if (normalBackground != null && bitmapPaint != null) {
                canvas.drawBitmap(normalBackground, centerX - (normalBackground.getWidth() / 2.0f), centerY - (normalBackground.getHeight() / 2.0f), bitmapPaint);
            }
        }
        /// 2. 펜을 조절하는 중일경우 배경만 변경한다.
        else {
            if (grayBackground != null && bitmapPaint != null) {
                canvas.drawBitmap(grayBackground, centerX - (normalBackground.getWidth() / 2.0f), centerY - (normalBackground.getHeight() / 2.0f), bitmapPaint);
            }
            // The preview circle is drawn only while adjusting, on top of the gray background.
            drawPenPreview(penPaint, canvas);
        }
    }

    /**
     * 펜 사이즈를 그려준다.
     */
    private void drawPenPreview(final Paint paint, Canvas canvas) {
        // Equals penSize; it is passed to dp2px as the circle radius, so size 4 draws a filled
        // radius of 4 dp.
        float dia = penSize - 1 + 1;
        canvas.drawCircle(centerX, centerY, CommonUtil.dp2px((int) dia), paint);

        // 외곽선 안쪽 - 하얀색
        canvas.drawCircle(centerX, centerY, CommonUtil.dp2px((int) dia) + 2, whiteRingPaint);
        // 외곽선 바깥쪽 - 검은색
        canvas.drawCircle(centerX, centerY, CommonUtil.dp2px((int) dia) + 6, blackRingPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2.0f;
        centerY = h / 2.0f;
        // touchArea works out to 0, 0, w, h, the whole view; for example, w 300 and h 200 give a
        // center of 150, 100.
        float touchFrameLeft = centerX - (w / 2.0f);
        float touchFrameTop = centerY - (h / 2.0f);
        float touchFrameBottom = centerY + (h / 2.0f);
        float touchFrameRight = centerX + (w / 2.0f);

        touchArea = new RectF(touchFrameLeft, touchFrameTop, touchFrameRight, touchFrameBottom);

        // 펜 크기 한 단계에 해당하는 픽셀 수 (화면 너비의 1/20)
        pixelsPerSizeStep = (screenWidth / (float) 10) / 2;
        // 투명도 한 단계에 해당하는 픽셀 수 (화면 너비의 1/225)
        pixelsPerAlphaStep = (screenWidth / (float) 225);
    }
}
