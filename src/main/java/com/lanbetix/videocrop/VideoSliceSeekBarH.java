/*
 * Draws a track, the selected range between two round thumbs and, while shown, a vertical line at
 * the playing position, mapping values in 0..maxValue to pixels with toX and back with toValue.
 * Every thumb move goes through changed(), which redraws and reports both values to the listener.
 * This holds for drags and for calls to setLeftProgress or setRightProgress. onTouchEvent picks a
 * thumb on ACTION_DOWN and keeps it in selectedThumb until ACTION_UP or ACTION_CANCEL. While
 * sliceBlocked is set, all touches are ignored; showPlayProgress sets it and setSliceBlocked can
 * clear it.
 */
package com.lanbetix.videocrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cutter's trim bar: two thumbs over 0..maxValue. A touch drags the nearer thumb, and the
 * listener hears of every move. While the playing position shows, the thumbs cannot be dragged.
 */
public class VideoSliceSeekBarH extends View {

	public interface SeekBarChangeListener {
		void onSeekBarValueChanged(int left, int right);
	}

	/**
	 * Values of selectedThumb; with NO_THUMB, ACTION_MOVE changes nothing.
	 */
	static final int NO_THUMB = 0, LEFT_THUMB = 1, RIGHT_THUMB = 2;

	/**
	 * Also the inset at both ends of the track, so a thumb at 0 or at maxValue is drawn whole
	 * inside the view.
	 */
	private final float thumbRadius;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The defaults give a full 0..100 range. progressMinDiff is applied only inside the two
	 * setters, so raising it does not move thumbs that are already closer than that.
	 */
	private int maxValue = 100, leftProgress = 0, rightProgress = 100, progressMinDiff = 0;
	private int selectedThumb = NO_THUMB, playProgress;
	private boolean playProgressShown, sliceBlocked;
	private SeekBarChangeListener listener;

	public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		thumbRadius = 10 * density;
		linePaint.setColor(0xFF9E9E9E);
		linePaint.setStrokeWidth(4 * density);
		rangePaint.setColor(0xFF2E7D32);
		rangePaint.setStrokeWidth(4 * density);
		thumbPaint.setColor(0xFFFFFFFF);
		progressPaint.setColor(0xFFEF6C00);
		progressPaint.setStrokeWidth(2 * density);
	}

	public void setSeekBarChangeListener(SeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setProgressMinDiff(int progressMinDiff) {
		this.progressMinDiff = progressMinDiff;
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	/** Moves the left thumb, kept at least progressMinDiff below the right one. */
	public void setLeftProgress(int progress) {
		// Clamped below by 0 and above by rightProgress minus the gap; e.g. right 80, gap 10 and a
		// request of 95 give 70.
		leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
		changed();
	}

	public int getRightProgress() {
		return rightProgress;
	}

	/** Moves the right thumb, kept at least progressMinDiff above the left one. */
	public void setRightProgress(int progress) {
		// e.g. left 20, gap 10 and max 100: a request of 25 gives 30, and a request of 150 gives
		// 100.
		rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
		changed();
	}

	/** LEFT_THUMB or RIGHT_THUMB while that thumb is dragged, else NO_THUMB. */
	public int getSelectedThumb() {
		return selectedThumb;
	}

	/** Shows the playing position; the thumbs stay put until it is hidden. */
	public void showPlayProgress(int progress) {
		playProgress = progress;
		playProgressShown = true;
		sliceBlocked = true;
		invalidate();
	}

	public void hidePlayProgress() {
		playProgressShown = false;
		invalidate();
	}

	public void setSliceBlocked(boolean blocked) {
		sliceBlocked = blocked;
	}

	/**
	 * Runs for programmatic sets as well as for drags, so a listener also hears its own calls to
	 * the setters.
	 */
	private void changed() {
		invalidate();
		if (listener != null) {
			listener.onSeekBarValueChanged(leftProgress, rightProgress);
		}
	}

	private float toX(int value) {
		// Maps a value onto the track between the insets: width 220 px, radius 10, max 100 and
		// value 50 give 10 + 200 × 50 / 100 = 110. Math.max(1, …) keeps a zero maxValue from
		// dividing by zero.
		return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(1, maxValue);
	}

	private int toValue(float x) {
		// Inverse of toX: x 110 on that track gives fraction 0.5 and value 50. Touches beyond
		// either end clamp to 0 or to maxValue.
		float fraction = (x - thumbRadius) / Math.max(1, getWidth() - 2 * thumbRadius);
		return Math.round(Math.max(0, Math.min(1, fraction)) * maxValue);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn back to front: the full track, the selected span over it, the thumbs over its
		// ends, then the play line on top of all.
		float y = getHeight() / 2f, left = toX(leftProgress), right = toX(rightProgress);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, linePaint);
		canvas.drawLine(left, y, right, y, rangePaint);
		canvas.drawCircle(left, y, thumbRadius, thumbPaint);
		canvas.drawCircle(right, y, thumbRadius, thumbPaint);
		if (playProgressShown) {
			float x = toX(playProgress);
			canvas.drawLine(x, 0, x, getHeight(), progressPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture unconsumed, so its later events do not come here.
		if (sliceBlocked) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			// The distances from the touch to each thumb's centre decide which thumb the gesture
			// drags.
			float toLeft = Math.abs(x - toX(leftProgress)), toRight = Math.abs(x - toX(rightProgress));
			// Where the thumbs meet, the touch's side picks one.
			selectedThumb = toLeft < toRight || (toLeft == toRight && x < toX(leftProgress))
			        ? LEFT_THUMB : RIGHT_THUMB;
			// Falls through: the thumb jumps to the touch at once.
		case MotionEvent.ACTION_MOVE:
			// Both DOWN and MOVE land here. The setters clamp the value, so a drag past the other
			// thumb stops progressMinDiff away from it.
			if (selectedThumb == LEFT_THUMB) {
				setLeftProgress(toValue(event.getX()));
			} else if (selectedThumb == RIGHT_THUMB) {
				setRightProgress(toValue(event.getX()));
			}
			// Consuming DOWN is what makes the later MOVE and UP events of the gesture reach this
			// view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the thumb makes getSelectedThumb report that no drag is under way.
			selectedThumb = NO_THUMB;
			return true;
		}
		return false;
	}
}
