/*
 * Draws a 40 dp square swatch of the current pen color, shaped by a mask drawable. Each
 * constructor runs init, which decodes the mask. setColor stores the color and invalidates. onDraw
 * fills an offscreen bitmap with that color, scales it by the mask's alpha and copies it to the
 * view's top-left corner. onMeasure ignores the parent's specs and always reports 40 dp square.
 */
package com.zalleria.alozh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalleria.alozh.R;
import com.zalleria.alozh.util.CommonUtil;

/**
 * Pencolor를 보여주는 표식
 */
public class PenColorView extends View {

    /**
     * Packed ARGB; the default 0 is fully transparent, so nothing visible is drawn before setColor
     * is called.
     */
    private int color = 0;

    private Bitmap maskBitmap;

    public PenColorView(Context context) {
        super(context);
        init();
    }

    public PenColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PenColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PenColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 초기화 작업
     */
    public void init() {
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_colorpen_selectcolor);
    }

    /**
     * 호출시 화면 갱신
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap != null) {
            try {
                Canvas mem = new Canvas();

                // A new bitmap is created on every draw, sized to match the 40 dp that onMeasure
                // reports.
                Bitmap temp = Bitmap.createBitmap(CommonUtil.dp2px(40), CommonUtil.dp2px(40), Bitmap.Config.ARGB_8888);
                mem.setBitmap(temp);
                mem.drawColor(this.color);

                Paint paint = new Paint();
                paint.setFilterBitmap(false);
                // DST_IN multiplies the filled color's alpha by the mask's alpha, so the color
                // survives only where the mask is opaque; filtering is off so mask pixels are
                // sampled as they are.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mem.drawBitmap(maskBitmap, 0, 0, paint);
                paint.setXfermode(null);

                canvas.drawBitmap(temp, 0, 0, null);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("colorpicker", "onSizeChanged w:" + w + " h:" + h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("colorpicker", "onMeasure w:" + widthMeasureSpec + " h:" + heightMeasureSpec);
        setMeasuredDimension(CommonUtil.dp2px(40), CommonUtil.dp2px(40));
    }

}
