/*
 * Draws freehand pen strokes in one of two modes chosen at construction: a local mode that records
 * touch input, and a remote mode that replays strokes received from a peer. In local mode, touch
 * events build a smoothed live path. When the finger lifts, the stroke is serialized to JSON, sent
 * through MainActivity's webSocket and painted onto an off-screen bitmap. In remote mode, strokes
 * queue in pendingRemotePaths, and a Timer started in onSizeChanged moves each one through the
 * live remotePath into remotePaths and the remote bitmap. dispatchDraw paints the bitmap and then
 * the live path on top, and undo and clear erase and rebuild the bitmaps from the stored stroke
 * lists, with pendingRemotePaths doubling as the lock shared by the timer thread, drawing and
 * remoteClear.
 */
package com.zalleria.alozh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.model.DrawingPathInfo;
import com.zalleria.alozh.model.DrawingPointInfo;
import com.zalleria.alozh.model.DrawingPointInfo.TypeDrawingOperator;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the constructor taking a boolean can turn on local mode; the two attribute-set constructors
 * leave isLocal false, so a layout inflated that way replays remote strokes and ignores touches.
 * Each mode allocates only its own paint, bitmap, canvas and path, so the other mode's fields stay
 * null.
 */
public class PenDrawingLayout extends FrameLayout {

    /**
     * Strokes committed on this device, oldest first; localUndo drops the last one and
     * drawAllLocalDraw repaints the rest.
     */
    ArrayList<DrawingPathInfo> localPaths;
    /**
     * Remote strokes already fully replayed and painted onto remoteBitmap, in arrival order;
     * remoteUndo and drawAllRemoteDraw work from this list.
     */
    ArrayList<DrawingPathInfo> remotePaths;
    /**
     * Received strokes waiting for replay, consumed from index 0 by the timer task. The list
     * object is also the monitor that guards remotePath and remotePointIndex across the timer
     * thread, dispatchDraw and remoteClear.
     */
    ArrayList<DrawingPathInfo> pendingRemotePaths;
    /**
     * Stroke being recorded between ACTION_DOWN and ACTION_UP; null at other times.
     */
    private DrawingPathInfo currentPath;
    /**
     * Sender-side canvas size: display width, and display height reduced by 50 dp. It goes into
     * each drawstart message and is the target size when scaling remote strokes.
     */
    private int boardWidth;
    private int boardHeight;

    /**
     * Previous touch point, used as the control point of the next quadratic segment; set to -1
     * after the finger lifts.
     */
    private float lastX;
    private float lastY;

    /**
     * Previous replayed remote point in the sender's unscaled coordinates; scale is applied only
     * when building path segments.
     */
    private float remoteLastX;
    private float remoteLastY;

    /**
     * Live stroke drawn over the bitmap in dispatchDraw until it is committed and reset.
     */
    private Path localPath;
    private Path remotePath;

    private Paint localPaint;
    private Paint remotePaint;

    /**
     * Bitmaps hold committed strokes, sized to the full display rather than the reduced board
     * height, so dispatchDraw copies them at 0,0 instead of replaying every stroke each frame.
     */
    private Bitmap localBitmap = null;
    private Bitmap remoteBitmap = null;
    private Canvas localCanvas = null;
    private Canvas remoteCanvas = null;

    /**
     * Index the timer task resumes from in the head pending stroke; -1 means no stroke is in
     * progress.
     */
    private int remotePointIndex = -1;
    private boolean isLocal = false;

    private TimerTask remoteTask;
    private Timer remoteTimer;

    /**
     * Set while remoteClear runs so addReceivePacketDrawPath drops incoming strokes instead of
     * queueing them.
     */
    private boolean isClearing = false;
    /**
     * Sender-to-board scale factor, 0 until first computed. Once set it is never reset in this
     * class, so every later stroke uses the ratio derived from the first stroke's sender screen
     * size.
     */
    private float scale = 0;
    private Handler _handler = new Handler();
    
    private String sessionId = "";

    public PenDrawingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        localPaths = new ArrayList<DrawingPathInfo>();
        remotePaths = new ArrayList<DrawingPathInfo>();
        pendingRemotePaths = new ArrayList<DrawingPathInfo>();
        
        // initDrawing reads isLocal, which is still false here, so this constructor always sets up
        // remote mode.
        initDrawing();
    }

    public PenDrawingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        localPaths = new ArrayList<DrawingPathInfo>();
        remotePaths = new ArrayList<DrawingPathInfo>();
        pendingRemotePaths = new ArrayList<DrawingPathInfo>();

        initDrawing();
    }

    public PenDrawingLayout(Context context, boolean isLocal) {
        super(context);
        this.isLocal = isLocal;
        localPaths = new ArrayList<DrawingPathInfo>();
        remotePaths = new ArrayList<DrawingPathInfo>();
        pendingRemotePaths = new ArrayList<DrawingPathInfo>();

        // isLocal must be assigned before initDrawing, since it decides which paint, bitmap and
        // path get created.
        initDrawing();
    }

    /**
     * Reads display metrics through the static MainActivity._instance, so that activity must exist
     * before this view is built; if it is null the exception is caught and nothing is set up. An
     * OutOfMemoryError from the bitmap allocation is caught too, leaving that mode's bitmap,
     * canvas and path null.
     */
    private void initDrawing() {
        try {
            DisplayMetrics des = new DisplayMetrics();
            MainActivity._instance.getWindowManager().getDefaultDisplay()
                    .getMetrics(des);
            boardWidth = des.widthPixels;
            boardHeight = des.heightPixels;
            // Board height is reduced by CommonUtil.dp2px(50), while the bitmaps below still use
            // the full display height.
            boardHeight -= CommonUtil.dp2px(50);

            if (isLocal) {
                localPaint = new Paint();
                localPaint.setAntiAlias(true);
                localPaint.setDither(true);
                // Initial pen width comes from the saved pen size via getStrokeWidth; the color
                // starts as opaque black.
                localPaint.setStrokeWidth(getStrokeWidth());
                localPaint.setStyle(Style.STROKE);
                localPaint.setStrokeCap(Cap.ROUND);
                localPaint.setStrokeJoin(Join.ROUND);
                localPaint.setColor(Color.argb(255, 0, 0, 0));

                localBitmap = Bitmap.createBitmap(des.widthPixels,
                        des.heightPixels, Bitmap.Config.ARGB_8888);
                localCanvas = new Canvas(localBitmap);

                localPath = new Path();
            } else {
                remotePaint = new Paint();
                remotePaint.setAntiAlias(true);
                remotePaint.setDither(true);
                // The remote paint gets no color here; the timer task sets color and width per
                // stroke from the received data.
                remotePaint.setStrokeWidth(getStrokeWidth());
                remotePaint.setStyle(Style.STROKE);
                remotePaint.setStrokeCap(Cap.ROUND);
                remotePaint.setStrokeJoin(Join.ROUND);

                remoteBitmap = Bitmap.createBitmap(des.widthPixels,
                        des.heightPixels, Bitmap.Config.ARGB_8888);
                remoteCanvas = new Canvas(remoteBitmap);

                remotePath = new Path();
            }

        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setColor, setTransparent and setStrokeWidth change only the local paint and do nothing in
     * remote mode, where localPaint is null. ACTION_DOWN copies the paint's color and width into
     * the new stroke record, so a change mid-stroke shows on the live path (drawn with localPaint)
     * but is not stored with that stroke.
     */
    public void setColor(int col) {
        if (localPaint != null)
            localPaint.setColor(col);
    }

    /**
     * Sets only the alpha channel; a later setColor call replaces it with the alpha of the new
     * color, so this must follow setColor to take effect.
     */
    public void setTransparent(int col) {

        if (localPaint != null)
            localPaint.setAlpha(col);
    }

    /**
     * Width is taken in dp and stored in pixels, which is the unit ACTION_DOWN records into the
     * stroke.
     */
    public void setStrokeWidth(int width) {

        if (localPaint != null)
            localPaint.setStrokeWidth(CommonUtil.dp2px(width));
    }

    /**
     * In remote mode touches go to FrameLayout unhandled. In local mode each event extends both
     * the live path, which is what the user sees now, and a parallel point list, which is sent to
     * the peer and later repainted onto the bitmap. Actions other than down, move and up return
     * false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLocal)
            return super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (localPath == null) {
                    localPath = new Path();
                }

                // Reset the reused path so the previous stroke, already committed in ACTION_UP,
                // does not reappear.
                localPath.reset();
                localPath.moveTo(x, y);

                // The stroke record snapshots board size, color and width (cast to int pixels) at
                // touch-down, so paint changes made mid-stroke are not recorded.
                currentPath = new DrawingPathInfo(boardWidth,
                        boardHeight,
                        localPaint.getColor(),
                        (int) localPaint.getStrokeWidth(),
                        0);

                // Recorded points are truncated to integers while the live path keeps float
                // coordinates, so the repainted stroke can differ from the live one by under a
                // pixel.
                currentPath.getPoints().add(
                        new DrawingPointInfo(new Point((int) x, (int) y),
                                TypeDrawingOperator.DrawingOperatorMoveTo));

                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);

                currentPath.getPoints().add(
                        new DrawingPointInfo(new Point((int) x, (int) y),
                                TypeDrawingOperator.DrawingOperatorLineTo));

                // Smoothing: the previous point is the control point and the midpoint to the new
                // point is the endpoint. E.g. last (10,20) and new (30,40) give quadTo(10,20,
                // 20,30), so each curve ends halfway toward the latest touch.
                localPath.quadTo(lastX, lastY, (x + lastX) / 2,
                        (y + lastY) / 2);

                // redraw only the stroke's bounds plus a small margin
                RectF _dirty = new RectF();
                localPath.computeBounds(_dirty, true);

                // Left and top are pushed out by 5 pixels but clamped at 0, e.g. a left bound of 3
                // becomes 0 and 40 becomes 35; right and bottom are only grown.
                if (_dirty.left <= 5) {
                    _dirty.left = 0;
                } else {
                    _dirty.left -= 5;
                }
                if (_dirty.top <= 5) {
                    _dirty.top = 0;
                } else {
                    _dirty.top -= 5;
                }
                _dirty.right += 5;
                _dirty.bottom += 5;

                this.invalidate((int) _dirty.left, (int) _dirty.top,
                        (int) _dirty.right, (int) _dirty.bottom);

                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_UP:
                // The final segment also ends at a midpoint, so the visible stroke stops halfway
                // between the last move point and the lift point.
                localPath.quadTo(lastX, lastY, (x + lastX) / 2,
                        (y + lastY) / 2);

                currentPath.getPoints().add(
                        new DrawingPointInfo(new Point((int) x, (int) y),
                                TypeDrawingOperator.DrawingOperatorLineTo));

                // Sent before committing, since currentPath is dropped right after and
                // addLocalDrawPath keeps the same object.
                sendPathToPeer(currentPath);

                lastX = -1;
                lastY = -1;

                // Paints the stroke into localBitmap and resets localPath, so the next
                // dispatchDraw shows it from the bitmap instead of the live path.
                addLocalDrawPath(currentPath);
                currentPath = null;

                invalidate();

                return true;
        }

        return false;
    }

    /**
     * Stops the replay timer and releases both bitmaps before clearing the stroke lists.
     * Cancelling the Timer first stops further ticks from drawing into a recycled bitmap; a tick
     * already running is not waited for.
     */
    @Override
    protected void onDetachedFromWindow() {

        if (remoteTimer != null) {
            remoteTimer.cancel();
        }

        if (localBitmap != null) {
            localBitmap.recycle();
        }

        localBitmap = null;

        if (remoteBitmap != null) {
            remoteBitmap.recycle();
        }

        remoteBitmap = null;

        // Point lists are cleared in place, so any other holder of the same DrawingPathInfo
        // objects sees them emptied.
        try {
            if (localPaths != null) {
                for (DrawingPathInfo dp : localPaths) {
                    dp.getPoints().clear();
                }

                localPaths.clear();
            }

            if (remotePaths != null) {
                for (DrawingPathInfo dp : remotePaths) {
                    dp.getPoints().clear();
                }

                remotePaths.clear();
            }

            if (pendingRemotePaths != null) {
                for (DrawingPathInfo dp : pendingRemotePaths) {
                    dp.getPoints().clear();
                }

                pendingRemotePaths.clear();
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Children are drawn first, then committed strokes from the bitmap, then the live stroke on
     * top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (isLocal) {
            if (localBitmap != null)
                canvas.drawBitmap(localBitmap, 0, 0, null);

            if (localPath != null && !localPath.isEmpty()) {
                canvas.drawPath(localPath, localPaint);
            }
        } else {
            // The remote branch holds the pendingRemotePaths lock so the timer thread cannot
            // change remotePath while it is being drawn.
            synchronized (pendingRemotePaths) {
            if (remoteBitmap != null) {
                CustomLog.d("alopen" , "dispatchDraw mRemoteBitmap");
                canvas.drawBitmap(remoteBitmap, 0, 0, null);
            }

            if (remotePath != null && !remotePath.isEmpty()) {
                CustomLog.d("alopen" , "dispatchDraw remotePath");

                canvas.drawPath(remotePath, remotePaint);
            }
            }
        }
    }

    /**
     * Remote mode starts its replay timer here, so replay begins only once the view has a size;
     * each size change cancels the old timer and schedules a new task on a new one.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isLocal) {
            // replays received remote strokes progressively, one point per tick
            remoteTask = new TimerTask() {

                @Override
                public void run() {

                    try {
                        synchronized (pendingRemotePaths) {
                        if (pendingRemotePaths.size() > 0) {
                            DrawingPathInfo dpUnit = pendingRemotePaths.get(0);

                            if (dpUnit != null) {

                                // -1 marks a fresh stroke; start at its first point.
                                if (remotePointIndex == -1) {
                                    remotePointIndex = 0;
                                }

                                // Scale is the smaller of the two axis ratios, keeping the
                                // sender's aspect. E.g. a 1080×1770 board receiving from a
                                // 720×1280 sender gives sw = 1.5 and sh ≈ 1.38, so scale ≈ 1.38.
                                if (scale == 0) {
                                    float sw = (float) boardWidth
                                            / dpUnit.getScreenWidth();
                                    float sh = (float) boardHeight
                                            / dpUnit.getScreenHeight();
                                    scale = sw < sh ? sw : sh;
                                }

                                // Only the finishing return leaves this loop early, so one tick
                                // walks every remaining point of the head stroke; the index where
                                // it stops is kept in remotePointIndex and processed again on the
                                // next tick.
                                for (int i = remotePointIndex; i < dpUnit
                                        .getPoints().size(); i++) {

                                    DrawingPointInfo pointUnit = dpUnit
                                            .getPoints().get(i);

                                    // A move-to starts the path only when remotePath is empty;
                                    // when the loop comes back to an index already applied, or
                                    // meets a move-to after segments exist, it just records the
                                    // index.
                                    if (pointUnit.getOp() == TypeDrawingOperator.DrawingOperatorMoveTo) {
                                        if (remotePath.isEmpty()) {
                                            remotePath.reset();
                                            // Width and color are taken from the stroke each time
                                            // a new one begins, so consecutive strokes can differ.
                                            remotePaint
                                                    .setStrokeWidth(CommonUtil
                                                            .dp2px((int) dpUnit
                                                                    .getLineWidth()));
                                            remotePaint.setColor(dpUnit
                                                    .getColor());

                                            remotePath.moveTo(pointUnit
                                                    .getPoint().x * scale,
                                                    pointUnit.getPoint().y
                                                            * scale);

                                            // Stored unscaled; every use multiplies by scale.
                                            remoteLastX = pointUnit.getPoint().x;
                                            remoteLastY = pointUnit.getPoint().y;

                                            remotePointIndex = i;

                                        } else {
                                            remotePointIndex = i;
                                        }

                                    } else {

                                        // Same midpoint smoothing as the touch handler, in scaled
                                        // coordinates.
                                        remotePath
                                                .quadTo(remoteLastX * scale,
                                                        remoteLastY * scale,
                                                        ((remoteLastX + pointUnit
                                                                .getPoint().x) / 2)
                                                                * scale,
                                                        ((remoteLastY + pointUnit
                                                                .getPoint().y) / 2)
                                                                * scale);

                                        // The check compares the index saved on the previous pass,
                                        // not i. For a 3-point stroke the first tick adds segments
                                        // for indexes 1 and 2 and leaves remotePointIndex at 2;
                                        // the next tick revisits index 2, adds a zero-length
                                        // curve, sees 2 == size-1 and commits.
                                        if (remotePointIndex == dpUnit
                                                .getPoints().size() - 1) {

                                            // Reset before committing so the next tick starts the
                                            // following stroke at its first point;
                                            // addRemoteDrawPath paints the stroke to remoteBitmap
                                            // and empties remotePath for the next move-to.
                                            remotePointIndex = -1;
                                            if (pendingRemotePaths.size() > 0) {
                                                pendingRemotePaths.remove(0);
                                            }

                                            addRemoteDrawPath(dpUnit);

                                            // invalidate must run on the UI thread, so the timer
                                            // thread posts it.
                                            MainActivity._instance
                                                    .runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            invalidate();

                                                        }
                                                    });

                                            return;
                                        }

                                        remoteLastX = pointUnit.getPoint().x;
                                        remoteLastY = pointUnit.getPoint().y;

                                        remotePointIndex = i;

                                        // One runnable is posted per point, so a single tick can
                                        // queue many; each reads remotePath's bounds under the
                                        // same lock because the timer thread may still be
                                        // extending it.
                                        MainActivity._instance
                                                .runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        RectF _dirty = new RectF();
                                                        synchronized (pendingRemotePaths) {
                                                        remotePath
                                                                .computeBounds(
                                                                        _dirty,
                                                                        true);
                                                        }

                                                        if (_dirty.left <= 5) {
                                                            _dirty.left = 0;
                                                        } else {
                                                            _dirty.left -= 5;
                                                        }
                                                        if (_dirty.top <= 5) {
                                                            _dirty.top = 0;
                                                        } else {
                                                            _dirty.top -= 5;
                                                        }
                                                        _dirty.right += 5;
                                                        _dirty.bottom += 5;

                                                        invalidate(
                                                                (int) _dirty.left,
                                                                (int) _dirty.top,
                                                                (int) _dirty.right,
                                                                (int) _dirty.bottom);

                                                    }
                                                });

                                    }

                                }
                            }

                        }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            // The first tick runs after 1 s and later ticks every 50 ms, on the Timer's own
            // thread.
            if (remoteTimer != null) {
                remoteTimer.cancel();
            }
            remoteTimer = new Timer();
            remoteTimer.schedule(remoteTask, 1000, 50);
        }

    }

    /**
     * ACTION_UP calls this. If bitmap allocation failed, localCanvas is null and drawLocalDraw
     * catches the resulting exception, so the stroke stays in the list without being painted, and
     * the live path is still reset.
     */
    public void addLocalDrawPath(DrawingPathInfo dpPath) {
        try {
            localPaths.add(dpPath);
            drawLocalDraw(dpPath);

            localPath.reset();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timer task calls this while holding the pendingRemotePaths lock, so here the locks are
     * taken in the order pendingRemotePaths, then remotePaths.
     */
    public void addRemoteDrawPath(DrawingPathInfo dpPath) {
        try {
            synchronized (remotePaths) {
                remotePaths.add(dpPath);
                drawRemoteDraw(dpPath);
                remotePath.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a stroke for replay by the timer task. While remoteClear runs the stroke is dropped,
     * not queued, so it never reaches the board.
     */
    public void addReceivePacketDrawPath(DrawingPathInfo dpPath) {
        if (!isClearing) {
            try {
                CustomLog.d("alopenclear", "addReceivePacketDrawPath packet receive");
                synchronized (pendingRemotePaths) {
                    pendingRemotePaths.add(dpPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds one stroke from its recorded points with the touch handler's midpoint smoothing and
     * paints it onto localCanvas. The width is used as stored in pixels, unlike the remote paths,
     * which go through dp2px. A null stroke paints nothing.
     */
    public void drawLocalDraw(DrawingPathInfo unit) {
        try {
            Path _path = new Path();

            Paint _paint = new Paint();
            _paint.setAntiAlias(true);
            _paint.setDither(true);
            _paint.setStyle(Style.STROKE);
            _paint.setStrokeCap(Cap.ROUND);
            _paint.setStrokeJoin(Join.ROUND);

            // Starting at -1 means a line-to that comes before any move-to curves from (-1,-1).
            // Midpoints use float division, e.g. previous x 10 and new x 31 give 20.5.
            int dx = -1;
            int dy = -1;
            if (unit != null)

            {
                _paint.setStrokeWidth(unit.getLineWidth());

                _paint.setColor(unit.getColor());

                for (DrawingPointInfo pointUnit : unit.getPoints()) {
                    if (pointUnit.getOp() == TypeDrawingOperator.DrawingOperatorMoveTo) {
                        _path.reset();
                        _path.moveTo(pointUnit.getPoint().x,
                                pointUnit.getPoint().y);

                        dx = pointUnit.getPoint().x;
                        dy = pointUnit.getPoint().y;

                    } else if (pointUnit.getOp() == TypeDrawingOperator.DrawingOperatorLineTo) {
                        _path.quadTo(dx, dy, (pointUnit.getPoint().x + dx) / 2.0F,
                                (pointUnit.getPoint().y + dy) / 2.0F);

                        dx = pointUnit.getPoint().x;
                        dy = pointUnit.getPoint().y;
                    }

                }

                localCanvas.drawPath(_path, _paint);
            }

        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remote counterpart of drawLocalDraw: width goes through dp2px and every coordinate is
     * multiplied by the shared scale field, which is computed from this stroke if it is still 0.
     */
    public void drawRemoteDraw(DrawingPathInfo unit) {
        try {

            Path _path = new Path();

            Paint _paint = new Paint();
            _paint.setAntiAlias(true);
            _paint.setDither(true);
            _paint.setStyle(Style.STROKE);
            _paint.setStrokeCap(Cap.ROUND);
            _paint.setStrokeJoin(Join.ROUND);

            int dx = -1;
            int dy = -1;
            if (unit != null) {
                _paint.setStrokeWidth(CommonUtil.dp2px((int) unit.getLineWidth()));

                _paint.setColor(unit.getColor());

                if (scale == 0) {
                    float sw = (float) boardWidth / unit.getScreenWidth();
                    float sh = (float) boardHeight / unit.getScreenHeight();

                    scale = sw < sh ? sw : sh;
                }

                for (DrawingPointInfo pointUnit : unit.getPoints()) {

                    if (pointUnit.getOp() == TypeDrawingOperator.DrawingOperatorMoveTo) {
                        _path.reset();
                        _path.moveTo(pointUnit.getPoint().x * scale,
                                pointUnit.getPoint().y * scale);

                        dx = pointUnit.getPoint().x;
                        dy = pointUnit.getPoint().y;

                    } else if (pointUnit.getOp() == TypeDrawingOperator.DrawingOperatorLineTo) {
                        _path.quadTo(dx * scale, dy * scale,
                                ((pointUnit.getPoint().x + dx) / 2.0F) * scale,
                                ((pointUnit.getPoint().y + dy) / 2.0F) * scale);

                        dx = pointUnit.getPoint().x;
                        dy = pointUnit.getPoint().y;
                    }

                }

                remoteCanvas.drawPath(_path, _paint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repaints every local stroke onto localCanvas without erasing it first; localUndo erases the
     * bitmap before calling this, otherwise strokes would be painted over themselves.
     */
    public void drawAllLocalDraw() {
        try {
            synchronized (localPaths) {
                if (localPaths.size() > 0) {

                    Path _path = new Path();

                    Paint _paint = new Paint();
                    _paint.setAntiAlias(true);
                    _paint.setDither(true);
                    _paint.setStyle(Style.STROKE);
                    _paint.setStrokeCap(Cap.ROUND);
                    _paint.setStrokeJoin(Join.ROUND);

                    int dx = -1;
                    int dy = -1;

                    // One Path and Paint are reused; each stroke's leading move-to resets the
                    // path, width and color are set per stroke, and dx, dy carry over from the
                    // previous stroke.
                    for (DrawingPathInfo unit : localPaths) {

                        _paint.setStrokeWidth(unit.getLineWidth());

                        _paint.setColor(unit.getColor());

                        for (DrawingPointInfo pointUnit : unit.getPoints()) {

                            if (pointUnit.getOp() == TypeDrawingOperator.DrawingOperatorMoveTo) {
                                _path.reset();
                                _path.moveTo(pointUnit.getPoint().x,
                                        pointUnit.getPoint().y
                                );

                                dx = pointUnit.getPoint().x;
                                dy = pointUnit.getPoint().y;

                            } else if (pointUnit.getOp() == TypeDrawingOperator.DrawingOperatorLineTo) {

                                _path.quadTo(dx,
                                        dy,
                                        ((pointUnit.getPoint().x + dx) / 2.0F),
                                        ((pointUnit.getPoint().y + dy) / 2.0F)

                                );

                                dx = pointUnit.getPoint().x;
                                dy = pointUnit.getPoint().y;
                            }

                        }

                        localCanvas.drawPath(_path, _paint);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Repaints every remote stroke onto remoteCanvas; remoteUndo erases remoteBitmap before
     * calling it.
     */
    public void drawAllRemoteDraw() {
        try {
            synchronized (remotePaths) {
                if (remotePaths.size() > 0) {

                    Path _path = new Path();

                    Paint _paint = new Paint();
                    _paint.setAntiAlias(true);
                    _paint.setDither(true);
                    _paint.setStyle(Style.STROKE);
                    _paint.setStrokeCap(Cap.ROUND);
                    _paint.setStrokeJoin(Join.ROUND);

                    float sw = 0;
                    float sh = 0;
                    // This local scale hides the field and is derived only from the first stroke
                    // in remotePaths, so every stroke is repainted with that one sender's ratio.
                    float scale = 0;

                    int dx = -1;
                    int dy = -1;

                    for (DrawingPathInfo unit : remotePaths) {

                        _paint.setStrokeWidth(CommonUtil.dp2px((int) unit.getLineWidth()));

                        _paint.setColor(unit.getColor());

                        if (scale == 0) {
                            sw = (float) boardWidth / unit.getScreenWidth();
                            sh = (float) boardHeight / unit.getScreenHeight();
                            scale = sw < sh ? sw : sh;
                        }

                        for (DrawingPointInfo pointUnit : unit.getPoints()) {

                            if (pointUnit.getOp() == TypeDrawingOperator.DrawingOperatorMoveTo) {
                                _path.reset();
                                _path.moveTo(pointUnit.getPoint().x * scale,
                                        pointUnit.getPoint().y * scale);

                                dx = pointUnit.getPoint().x;
                                dy = pointUnit.getPoint().y;

                            } else if (pointUnit.getOp() == TypeDrawingOperator.DrawingOperatorLineTo) {

                                _path.quadTo(
                                        dx * scale,
                                        dy * scale,
                                        ((pointUnit.getPoint().x + dx) / 2.0F) * scale,
                                        ((pointUnit.getPoint().y + dy) / 2.0F) * scale

                                );

                                dx = pointUnit.getPoint().x;
                                dy = pointUnit.getPoint().y;
                            }

                        }

                        remoteCanvas.drawPath(_path, _paint);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the newest local stroke and rebuilds localBitmap from the rest. Nothing is sent to the
     * peer and CacheManager.undoCount is unchanged; an empty list does nothing.
     */
    public void localUndo() {
        try {
            synchronized (localPaths) {
                if (localPaths.size() > 0) {
                    localPaths.remove(localPaths.size() - 1);
                    localBitmap.eraseColor(Color.TRANSPARENT);
                    drawAllLocalDraw();

                    invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the newest remote stroke according to how far replay has got: with two or more
     * strokes queued, the newest queued one is dropped before it is ever drawn; with exactly one
     * queued, it waits for that stroke to be committed and then removes it; with none queued, it
     * removes the last committed stroke.
     */
    public void remoteUndo() {
        try {

			int pwaitTime = 0;
			if (pendingRemotePaths.size() > 1) {

				pendingRemotePaths.remove(pendingRemotePaths.size() - 1);

				invalidate();
			} else if (pendingRemotePaths.size() == 1) {
				// wait (up to about 2 seconds) for the pending stroke to be replayed
				int beforeCount = remotePaths.size();
				int inCount = beforeCount;

				// Polls every 100 ms until remotePaths grows; pwaitTime passes 2000 after the 21st
				// sleep, so this blocks the calling thread for up to about 2.1 s. On timeout the
				// removal below takes the previously committed stroke while the queued one still
				// replays later; if none was committed, remove(-1) throws and the outer catch ends
				// the call.
				while (inCount == beforeCount) {
					try {
						Thread.sleep(100);

						inCount = remotePaths.size();
						pwaitTime += 100;
						if (pwaitTime > 2000)
							break;

						CustomLog.d("alopenclear", "remoteUndo while");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				remotePaths.remove(remotePaths.size() - 1);
				remoteBitmap.eraseColor(Color.TRANSPARENT);
				drawAllRemoteDraw();
				invalidate();

			} else if (remotePaths.size() > 0) {

				// No replay pending: rebuild the bitmap from the remaining committed strokes.
				remotePaths.remove(remotePaths.size() - 1);
				remoteBitmap.eraseColor(Color.TRANSPARENT);
				drawAllRemoteDraw();
				invalidate();
			}
        } catch (

        Exception e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Removes all local strokes and erases localBitmap; with an empty list the bitmap is left as
     * it is. Like localUndo, it does not notify the peer.
     */
    public void localClear() {
        try {
            if (localPaths.size() > 0) {

                for (int i = localPaths.size() - 1; i >= 0; i--) {
                    localPaths.remove(i);
                }
                localBitmap.eraseColor(Color.TRANSPARENT);
                invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocks new packets through isClearing and gives the timer up to about 2.2 s to drain the
     * queue, checking every 200 ms and breaking after the 11th sleep. It then, under the
     * pendingRemotePaths lock, discards anything still queued, abandons a half-replayed stroke,
     * empties remotePaths and erases remoteBitmap. The calling thread is blocked for the whole
     * wait.
     */
    public void remoteClear() {
    	CustomLog.d("alopenclear" , "remoteClear");
        isClearing = true;

        try {
            if (pendingRemotePaths != null && pendingRemotePaths.size() > 0) {
                int beforeCount = pendingRemotePaths.size();
                int inCount = beforeCount;
                int clearWaitTime = 0;
                
                // wait (up to about 2 seconds) for pending strokes to be replayed
                while (inCount != 0) {
                    try {
                        Thread.sleep(200);

                        inCount = pendingRemotePaths.size();
                        clearWaitTime += 200;
                        if (clearWaitTime > 2000)
                            break;

                        CustomLog.d("alopenclear" , "remoteClear while  remoteReceiveDrawCount:" + inCount);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            synchronized (pendingRemotePaths) {
            pendingRemotePaths.clear();
            // Resetting the index and the live path together stops the timer from resuming a
            // stroke that is no longer in the queue.
            remotePointIndex = -1;
            if (remotePath != null)
                remotePath.reset();
            if (remotePaths.size() > 0) {

                for (DrawingPathInfo dp : remotePaths) {
                    dp.getPoints().clear();
                }

                remotePaths.clear();
            }

            try {
                remoteBitmap.eraseColor(Color.TRANSPARENT);
            } catch (OutOfMemoryError oe) {
                oe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared only after the reset, so strokes received afterwards are queued onto the empty
        // board.
        isClearing = false;

    }

    /**
     * The pen size preference is read in dp and converted to pixels.
     */
    private int getStrokeWidth() {
        return CommonUtil.dp2px(CacheManager.GetSharedPreference().getDrawPenSize());
    }

    // Sends a finished stroke to the peer as drawstart, drawmiddle and drawend messages.
    private void sendPathToPeer(DrawingPathInfo path) {
        // A null stroke or one with no points sends nothing and leaves undoCount unchanged.
        if (path == null)
            return;

        if (path.getPoints() == null || path.getPoints().size() == 0)
            return;

        // Only the drawstart message carries board size, diameter and ARGB color; the drawmiddle
        // and drawend messages that follow carry just cmd and a line array of x/y points in this
        // board's pixels.
        JSONArray queueSendJsonLine = new JSONArray();
        int count = 0;

        // One point: the same point goes out in both drawstart and drawend.
        if (path.getPoints().size() == 1) {
            DrawingPointInfo blockOps = path.getPoints().get(0);

            try {
                JSONObject queueDrawPath = new JSONObject();

                JSONObject board = new JSONObject();
                board.put("width", boardWidth);
                board.put("height", boardHeight);
                JSONObject color = new JSONObject();
                color.put("a", Color.alpha(path.getColor()));
                color.put("r", Color.red(path.getColor()));
                color.put("g", Color.green(path.getColor()));
                color.put("b", Color.blue(path.getColor()));

                JSONObject pj = new JSONObject();
                pj.put("x", blockOps.getPoint().x);
                pj.put("y", blockOps.getPoint().y);

                queueSendJsonLine.put(pj);

                queueDrawPath.put("board", board);

                // Diameter is sent converted by px2dp from the stroke's stored pixel width.
                queueDrawPath.put("diameter",
                        CommonUtil.px2dp((int) path.getLineWidth()));// 직경
                queueDrawPath.put("cmd", "drawstart");
                queueDrawPath.put("color", color);
                queueDrawPath.put("line", queueSendJsonLine);

                MainActivity._instance.webSocket
                        .sendPenPeerMessage(queueDrawPath);

                JSONArray queueSendTailLine = new JSONArray();
                JSONObject queueDrawTailPath = new JSONObject();
                JSONObject pjt = new JSONObject();

                pjt.put("x", blockOps.getPoint().x);
                pjt.put("y", blockOps.getPoint().y);

                queueSendTailLine.put(pjt);

                queueDrawTailPath.put("cmd", "drawend");

                queueDrawTailPath.put("line", queueSendTailLine);

                MainActivity._instance.webSocket
                        .sendPenPeerMessage(queueDrawTailPath);

                
                // Incremented once per stroke after its drawend is sent, and held at 10 once it
                // gets there.
                if (CacheManager.undoCount < 10) {
                    CacheManager.undoCount++;
                }
                

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (path.getPoints().size() == 2) {
            // Two points: the touch-down point goes in drawstart and the lift point in drawend,
            // with no drawmiddle.
            DrawingPointInfo blockOps = path.getPoints().get(0);
            DrawingPointInfo blockOpsMiddle = path.getPoints().get(1);

            try {
                JSONObject queueDrawPath = new JSONObject();

                JSONObject board = new JSONObject();
                board.put("width", boardWidth);
                board.put("height", boardHeight);
                JSONObject color = new JSONObject();
                color.put("a", Color.alpha(path.getColor()));
                color.put("r", Color.red(path.getColor()));
                color.put("g", Color.green(path.getColor()));
                color.put("b", Color.blue(path.getColor()));

                JSONObject pj = new JSONObject();
                pj.put("x", blockOps.getPoint().x);
                pj.put("y", blockOps.getPoint().y);

                queueSendJsonLine.put(pj);

                queueDrawPath.put("board", board);
                queueDrawPath.put("diameter",
                        CommonUtil.px2dp((int) path.getLineWidth()));
                queueDrawPath.put("cmd", "drawstart");
                queueDrawPath.put("color", color);
                queueDrawPath.put("line", queueSendJsonLine);

                MainActivity._instance.webSocket
                        .sendPenPeerMessage(queueDrawPath);

                JSONArray queueSendTailLine = new JSONArray();
                JSONObject queueDrawTailPath = new JSONObject();


                JSONObject pjt = new JSONObject();

                pjt.put("x", blockOpsMiddle.getPoint().x);
                pjt.put("y", blockOpsMiddle.getPoint().y);

                queueSendTailLine.put(pjt);

                queueDrawTailPath.put("cmd", "drawend");

                queueDrawTailPath.put("line", queueSendTailLine);

                MainActivity._instance.webSocket.sendPenPeerMessage(queueDrawTailPath);

                
                if (CacheManager.undoCount < 10) {
                    CacheManager.undoCount++;
                }
                

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            // Three or more points: index 0 goes alone in drawstart, middle points are batched
            // into drawmiddle messages, and the last point goes alone in drawend. E.g. 5 points
            // send drawstart [p0], then drawmiddle [p1,p2,p3] when index 3 (size-2) is reached,
            // then drawend [p4].
            for (int i = 0; i < path.getPoints().size(); i++) {
                DrawingPointInfo blockOps = path.getPoints().get(i);

                if (i == 0) {
                    try {

                        JSONObject queueDrawPath = new JSONObject();

                        JSONObject board = new JSONObject();
                        board.put("width", boardWidth);
                        board.put("height", boardHeight);
                        JSONObject color = new JSONObject();
                        color.put("a", Color.alpha(path.getColor()));
                        color.put("r", Color.red(path.getColor()));
                        color.put("g", Color.green(path.getColor()));
                        color.put("b", Color.blue(path.getColor()));

                        JSONObject pj = new JSONObject();
                        pj.put("x", blockOps.getPoint().x);
                        pj.put("y", blockOps.getPoint().y);

                        queueSendJsonLine.put(pj);

                        queueDrawPath.put("board", board);
                        queueDrawPath.put("diameter",
                                CommonUtil.px2dp((int) path.getLineWidth()));// 직경
                        queueDrawPath.put("cmd", "drawstart");
                        queueDrawPath.put("color", color);
                        queueDrawPath.put("line", queueSendJsonLine);

                        MainActivity._instance.webSocket
                                .sendPenPeerMessage(queueDrawPath);

                        // A fresh array keeps the drawstart point out of the first batch.
                        queueSendJsonLine = null;
                        queueSendJsonLine = new JSONArray();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (i == path.getPoints().size() - 1) {
                    try {
                        JSONObject queueDrawPath = new JSONObject();
                        JSONObject pj = new JSONObject();
                        pj.put("x", blockOps.getPoint().x);
                        pj.put("y", blockOps.getPoint().y);

                        queueSendJsonLine.put(pj);

                        queueDrawPath.put("cmd", "drawend");

                        queueDrawPath.put("line", queueSendJsonLine);

                        MainActivity._instance.webSocket
                                .sendPenPeerMessage(queueDrawPath);

                        
                        if (CacheManager.undoCount < 10) {
                        	CacheManager.undoCount++;
                        }
                        

                        queueSendJsonLine = null;
                        queueSendJsonLine = new JSONArray();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (++count == 200) {
                    // count is incremented only on middle indexes and flushes a batch every 200 of
                    // them. For 203 points, index 200 sends drawmiddle [p1..p200], index 201
                    // (size-2) sends drawmiddle [p201], and index 202 sends drawend [p202].
                    try {
                        JSONObject queueDrawPath = new JSONObject();
                        JSONObject pj = new JSONObject();
                        pj.put("x", blockOps.getPoint().x);
                        pj.put("y", blockOps.getPoint().y);

                        queueSendJsonLine.put(pj);

                        queueDrawPath.put("cmd", "drawmiddle");
                        queueDrawPath.put("line", queueSendJsonLine);

                        MainActivity._instance.webSocket
                                .sendPenPeerMessage(queueDrawPath);

                        count = 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    queueSendJsonLine = new JSONArray();
                } else if (i == path.getPoints().size() - 2) {
                    // The second-to-last index flushes whatever is batched, so drawend always
                    // carries only the final point.
                    try {
                        JSONObject queueDrawPath = new JSONObject();
                        JSONObject pj = new JSONObject();
                        pj.put("x", blockOps.getPoint().x);
                        pj.put("y", blockOps.getPoint().y);

                        queueSendJsonLine.put(pj);

                        queueDrawPath.put("cmd", "drawmiddle");
                        queueDrawPath.put("line", queueSendJsonLine);

                        MainActivity._instance.webSocket
                                .sendPenPeerMessage(queueDrawPath);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    queueSendJsonLine = new JSONArray();
                } else {
                    // Middle points between flushes just accumulate in the current array.
                    try {
                        JSONObject pj = new JSONObject();
                        pj.put("x", blockOps.getPoint().x);
                        pj.put("y", blockOps.getPoint().y);

                        queueSendJsonLine.put(pj);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
