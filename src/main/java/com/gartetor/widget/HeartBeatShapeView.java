/*
 * Draws a pulsing circle centred horizontally near the bottom of the visible window, sized by a
 * level and surrounded by a ring that fades as it grows. Two background threads, started lazily by
 * startWave and setTargetLevel, post a message every 5 ms to the main-thread handler, which alone
 * changes the shared state (currentLevel, waveRadius, alpha) and invalidates. onDraw paints from
 * that state. reverseWave switches both loops to shrinking until the wave radius and the level
 * fall below baseRadius, then reports through OnBeatFinishListener and resets the levels; stop
 * ends both loops.
 */
package com.gartetor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 * 闪烁点View
 * 
 */
@SuppressLint("HandlerLeak")
public class HeartBeatShapeView extends View {
    private static final String TAG = HeartBeatShapeView.class.getSimpleName();

    private static final int MSG_WAVE_OUT = 1;
    private static final int MSG_MOVE_TO_TARGET = 0;
    private static final int MSG_WAVE_IN = 2;
    private static final int MAX_WAVE_RADIUS = 300;

    /**
     * Set only by updateScreenMetrics, which runs on outward-wave messages, so it stays 0 until
     * the wave has started.
     */
    private float baseRadius;
    private Paint paint;

    private int currentLevel; // 当前级别
    private int targetLevel; // 目标级别
    private Thread levelThread;
    private Thread waveThread;
    private float waveRadius;
    private boolean showSecondRing;
    private int alpha;
    private int screenWidth;
    private int visibleHeight;
    private float bottomOffset;
    /**
     * Once set, it is never cleared, and the thread fields stay non-null, so later startWave or
     * setTargetLevel calls start no new loop.
     */
    private boolean stopped = false;
    protected boolean reversing; // 是否反向扩散
    private OnBeatFinishListener finishListener;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MOVE_TO_TARGET:
                // Moves one step per message with a dead band of 3: from level 10 toward a target
                // of 20 it stops at 17, about 35 ms later.
                if (currentLevel < targetLevel - 3) {
                    currentLevel++;
                } else if (currentLevel > targetLevel + 3) {
                    currentLevel--;
                }

                invalidate();
                break;
            case MSG_WAVE_OUT: // 向外扩散
                updateScreenMetrics();
                // Past 300 px the ring restarts at baseRadius without its inner copy. alpha = (300
                // - r) * 255 / 300, so at r=150 it is 127 and it reaches 0 at 300.
                if (waveRadius > MAX_WAVE_RADIUS) {
                    waveRadius = baseRadius;
                    showSecondRing = false;
                }
                // 半径扩散
                waveRadius++;
                // 透明度渐变
                alpha = (int) ((MAX_WAVE_RADIUS - waveRadius) * 255 / (MAX_WAVE_RADIUS));
                 
                invalidate();
                break;
            case MSG_WAVE_IN: // 向内收缩
                waveRadius--;
                currentLevel--;
                // The same alpha formula applies, so the shrinking ring grows more opaque: at
                // r=60, 240 * 255 / 300 = 204.
                alpha = (int) ((MAX_WAVE_RADIUS - waveRadius) * 255 / (MAX_WAVE_RADIUS));
                // The end is reached only while reversing and once both values drop below
                // baseRadius; the levels are then zeroed so that the next draw shows the base
                // circle.
                if (reversing && waveRadius < baseRadius && currentLevel < baseRadius) {
                    reversing = false;
                    finishListener.onBeatFinished();
                    targetLevel = 0;
                    currentLevel = 0;
                }
                invalidate();
                break;
            }
        }
    };

    public HeartBeatShapeView(Context context) {
        this(context, null);
    }

    public HeartBeatShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartBeatShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /** 更新屏幕尺寸参数 **/
    private void updateScreenMetrics() {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int scrrenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int statusBarHeight = frame.top;
        // The space below the visible frame is removed too. Example: height 1920, frame top 60 and
        // bottom 1800 give 120 here and a visibleHeight of 1740.
        int contentViewTop = metrics.heightPixels - frame.bottom;
        int visibleHeight = screenHeight - statusBarHeight - contentViewTop;

        this.visibleHeight = visibleHeight;
        this.screenWidth = scrrenWidth;

        float btnSpeakMarginBottom = (120 * metrics.density) + 0.5f;
        float btnSpeakHeight = 80 * metrics.density;
        Log.i(TAG, "screenHeight:" + screenHeight + ", btnSpeakHeight:" + btnSpeakHeight + ", btnSpeakMarginBottom : "
                + btnSpeakMarginBottom + ", statusBarHeight:" + frame);

        // At density 3 the margin is 360.5 and the height is 240, so the centre sits 480.5 px
        // above the visible bottom and baseRadius is 105.
        this.bottomOffset = (float) btnSpeakMarginBottom + btnSpeakHeight / 2;
        this.baseRadius = btnSpeakHeight / 2 - 15;
    }

    /** 开始向外扩散 **/
    public void startWave() {
        reversing = false;
        waveRadius = baseRadius;
        showSecondRing = true;

        // Only the first call creates the loop; later calls just restart the ring at baseRadius.
        if (waveThread == null) {
            waveThread = new Thread() {
                public void run() {
                    while (!stopped) {
                        if (reversing) {
                            handler.sendEmptyMessage(MSG_WAVE_IN);
                        } else {
                            handler.sendEmptyMessage(MSG_WAVE_OUT);
                        }
                        SystemClock.sleep(5);
                    }
                }
            };
            waveThread.start();
        }
    }

    public void setTargetLevel(int level) {
        this.targetLevel = level;
        invalidate();

        // This loop also sends shrink messages while reversing, so during a reverse both threads
        // drive the shrink.
        if (levelThread == null) {
            levelThread = new Thread() {
                public void run() {
                    while (!stopped) {
                        if (reversing) {
                            handler.sendEmptyMessage(MSG_WAVE_IN);
                        } else {
                            handler.sendEmptyMessage(MSG_MOVE_TO_TARGET);
                        }
                        SystemClock.sleep(5);
                    }
                }
            };
            levelThread.start();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        // Each level adds 3 px: level 10 on a base of 105 gives 135.
        int radius = (int) (baseRadius + (currentLevel * 3));

        // The order matters because the paint is shared: drawOuterRing sets no style and inherits
        // STROKE from drawStrokeCircle.
        drawFilledCircle(canvas, radius);
        drawStrokeCircle(canvas, radius);
        drawOuterRing(canvas);
    }

    // 外环
    private void drawOuterRing(Canvas canvas) {
        paint.setColor(Color.argb(alpha, 205, 205, 205));
        paint.setStrokeWidth(6f);

        canvas.drawCircle((int) (screenWidth / 2), visibleHeight - bottomOffset, (float) waveRadius + 1, paint);

        // The inner ring, 20 px inside the outer one, appears only once the wave is 20 px beyond
        // base, and only until the first reset.
        if (waveRadius > baseRadius + 20 && showSecondRing) {
            canvas.drawCircle((int) (screenWidth / 2), visibleHeight - bottomOffset, (float) waveRadius - 20,
                    paint);
        }
    }

    // 主圆环
    private void drawStrokeCircle(Canvas canvas, int radius) {
        // 边
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(195, 195, 195));
        canvas.drawCircle((int) (screenWidth / 2), visibleHeight - bottomOffset, radius + 1, paint);
    }

    // 内圆
    private void drawFilledCircle(Canvas canvas, int radius) {
        // 实心
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(221, 221, 221));
        canvas.drawCircle((int) (screenWidth / 2), visibleHeight - bottomOffset, radius, paint);
    }

    public void reverseWave(OnBeatFinishListener listener) {
        this.reversing = true;
        this.finishListener = listener;
        // Sends one shrink step at once instead of waiting for the next loop tick.
        handler.sendEmptyMessage(MSG_WAVE_IN);
    }

    public void stop() {
        stopped = true;
    }

    public interface OnBeatFinishListener {
        public void onBeatFinished();
    }
}
