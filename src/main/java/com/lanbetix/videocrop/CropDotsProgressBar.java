/*
 * Draws a row of small circles with one of them highlighted, and moves the highlight back and
 * forth on a timer. A Handler posts the DotAnimator runnable, which moves currentDot by direction,
 * bounces at either end, invalidates the view and posts itself again. onDraw then reads currentDot
 * to choose the bright or faint paint for each dot. The view's height is fixed by the dot diameter
 * plus vertical padding.
 */
package com.lanbetix.videocrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CropDotsProgressBar extends View {

    private int dotsCount = 4;
    private float dotRadius;
    /**
     * Created during construction, so it binds to the looper of the thread that builds the view,
     * and the ticks run on that thread.
     */
    private Handler handler = new Handler();
    private int currentDot = 0;
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Runnable animator = new DotAnimator();
    private int dotSpacing = 7;
    private int viewWidth, viewHeight;
    private int direction = 1;

    public CropDotsProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CropDotsProgressBar(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public CropDotsProgressBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        dotRadius = 5f;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(0xFFFFFFFF);        
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(0x33FFFFFF);
        startAnimation();
    }

    /**
     * Does not redraw or remeasure; the new count shows at the next tick, when run() invalidates
     * the view.
     */
    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
    }
    
    public void startAnimation() {
        // With direction 1 the first tick lands on 0. If direction is -1 after a bounce, -1 - 1 =
        // -2 falls below 0 and the run restarts at dot 1.
        currentDot = -1;
        // init and onAttachedToWindow both call this, and removing any pending post first keeps a
        // single chain of ticks running, so the dots don't move at double speed.
        handler.removeCallbacks(animator);
        handler.post(animator);        
    }    

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    // Stops the ticks, which would otherwise keep the detached view and its activity alive.
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animator);
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The spec's height is ignored: with radius 5 and padding 3 top and bottom the height is
        // 10 + 6 = 16. The cast applies to dotRadius before the doubling.
        viewHeight = ((int)dotRadius * 2) + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(viewWidth , viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);        
        // Centres the row. Its width is dotsCount diameters plus dotsCount-1 gaps. With 4 dots,
        // radius 5, spacing 7 and viewWidth 200 it starts at (200 - (40 + 21)) / 2 = 69.5, so the
        // first centre is 74.5.
        float startX = (float) ((viewWidth - (((dotsCount * dotRadius * 2)) + ((dotsCount-1)*dotSpacing )))/2) + dotRadius; 
        // viewHeight / 2 is integer division done before the cast, so a height of 17 gives a
        // centre of 8.
        float startY = (float) (viewHeight / 2);        
        for(int i = 0; i < dotsCount; i++){
            if(i == currentDot) {
                canvas.drawCircle(startX, startY, dotRadius, activePaint);
            } else {
                canvas.drawCircle(startX, startY, dotRadius, inactivePaint);
            }
            // Each step is one diameter plus the gap, so 10 + 7 = 17 pixels between centres.
            startX += dotRadius * 2 + dotSpacing;
        }
    }

    // Moves the highlighted dot back and forth across the row
    class DotAnimator implements Runnable {
        public void run(){           
            currentDot += direction;
            // With 4 dots the sequence is 0,1,2,3, then 4 bounces to 2 with direction -1, then
            // 1,0, then -1 bounces to 1: 0 1 2 3 2 1 0 1 2 ... A single dot goes out of range on
            // every tick and is reset to 0.
            if(currentDot < 0) {
            	currentDot = 1;
            	direction = 1;
            }else if(currentDot > dotsCount - 1) {
                if(dotsCount - 2 >= 0 ) {
                    currentDot = dotsCount - 2;
                    direction = -1;
                } else {
                    currentDot = 0;
                    direction = 1;
                }
            }
            invalidate();
            // Reschedules itself every 300 ms until the view is detached from its window.
            handler.postDelayed(animator, 300);
        }
    }

}
