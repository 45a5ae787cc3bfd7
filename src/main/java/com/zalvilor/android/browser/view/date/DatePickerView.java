/*
 * Draws a vertical list of strings with the selected one centered in large text and its neighbours
 * above and below in smaller half-transparent text, and lets the user drag to change the
 * selection. Drag moves accumulate in scrollOffset. Whenever the offset passes half a row, the
 * list is rotated (loop mode) or the index moves, and one row is taken off the offset. On release,
 * a Timer task posts to a main-thread Handler every 10 ms; it pulls the offset toward zero and
 * then reports the selected string. Drawing waits for onMeasure, and setData must supply items
 * before the view draws, since drawing reads items.get(selectedIndex).
 */
package com.zalvilor.android.browser.view.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.browser.R;
import com.briteria.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 竖直方向滚动的数值选择器
 */

public class DatePickerView extends View {
	private static final String TAG = "DatePickerView";

	// 中心选中字体最大、最小尺寸
	private float maxTextSize = 80;
	/**
	 * Also sets the row spacing: one row is minTextSize * ITEM_SPACING_RATIO pixels, which is 40 *
	 * 2.8 = 112 with the defaults.
	 */
	private float minTextSize = 40;
	// 选中字体、非选中字体的透明度
	private float maxAlpha = 255;
	private float minAlpha = 120;
	// 是否循环滚动
	private boolean loop = true;
	// 行间距与非选中字体大小的比例
	public static final float ITEM_SPACING_RATIO = 2.8f;

	// 控件高度、宽度
	private int viewHeight, viewWidth;

	private float lastTouchY;
	/**
	 * During a drag this stays within about half a row of zero (±56 px with the defaults), because
	 * crossing that bound changes the centered item and subtracts a whole row.
	 */
	private float scrollOffset = 0;// Y方向滚动的总量

	/**
	 * Until onMeasure sets this, viewWidth and viewHeight are still zero, so onDraw skips drawing.
	 */
	private boolean measured = false;

	// 回弹时每次滚动的距离
	public static final float SCROLL_STEP = 10;

	// 选中后回调的接口
	private onSelectListener selectListener;
	// 要绑定的文本框
	private View bindView;

	// 用来实现弹性滚动
	private Timer scrollTimer;

	/**
	 * Non-null only while a snap-back animation runs; handleMessage relies on this so
	 * notifySelected fires once per snap.
	 */
	private MyTimerTask scrollTask;
	private Paint selectedPaint, normalPaint;

	/**
	 * When false, dispatchTouchEvent returns false without dispatching, so onTouchEvent never sees
	 * the gesture.
	 */
	private boolean canScroll = true;

	// 数值数据
	private List<String> items;
	// 当前选中的位置
	private int selectedIndex;
	// 当前选中的text
	private String mSelectedText = "01";

	private Context context;

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be assigned before initPaints, which reads context to resolve the paint colors.
		this.context = context;
		initPaints();
	}
	public float getmMaxTextSize() {
		return maxTextSize;
	}

	public float getmMinTextSize() {
		return minTextSize;
	}

	public void setmMaxTextSize(float maxFontSize) {
		this.maxTextSize = maxFontSize;
	}

	public void setmMinTextSize(float minFontSize) {
		this.minTextSize = minFontSize;
	}

	public String getmSelectText() {
		return mSelectedText;
	}

	/**
	 * The callback fires only when both arguments are non-null; bindView is handed back as the
	 * first argument of onSelect.
	 */
	public void bindSelectListener(View bindView, onSelectListener listener) {
		this.selectListener = listener;
		this.bindView = bindView;
	}

	/**
	 * 通知已经选中的元素
	 */
	private void notifySelected() {
		// Only the callback is guarded; mSelectedText below is updated even without a listener.
		if (null != selectListener && null != bindView) {
			selectListener.onSelect(bindView, items.get(selectedIndex));
		}
		mSelectedText = items.get(selectedIndex);
	}
	public void setData(List<String> data) {
		NLog.debug(TAG, "data is: %s" , data.toString());
		items = data;
		// The initial selection is a quarter of the way down: with 12 items it is index 3.
		selectedIndex = data.size() / 4;
		invalidate();
	}

	public void setSelected(int selected) {
		selectedIndex = selected;
		// 如果允许循环滚动，则需要进行复位操作
		if (loop) {
			// In loop mode the list is rotated so the chosen item sits at the middle index,
			// leaving equal items above and below for wrap-around. Example: 12 items, selected 9:
			// distance = 6 - 9 = -3, so three items move from the front to the back and the index
			// becomes 6.
			int distance = items.size() / 2 - selectedIndex;
			if (distance < 0) {
				for (int i = 0; i < -distance; i++) {
					shiftFirstToEnd();
					selectedIndex--;
				}
			} else if (distance > 0) {
				for (int i = 0; i < distance; i++) {
					shiftLastToStart();
					selectedIndex++;
				}
			}
		}
		// Read after the rotation, so this is still the string the caller chose.
		mSelectedText = items.get(selectedIndex);
		invalidate();
	}
	public void setSelected(String selectedItem) {
		// Picks the first equal entry; with no match the selection is left unchanged.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(selectedItem)) {
				setSelected(i);
				break;
			}
		}
	}
	/**
	 * 把 item 列表的第一个元素移动到尾部
	 */
	private void shiftFirstToEnd() {
		// A no-op when loop is false; in that mode onTouchEvent moves selectedIndex instead of
		// rotating the list.
		if (loop) {
			String first = items.get(0);
			items.remove(0);
			items.add(first);
		}
	}
	/**
	 * 把 item 列表的最后一个元素移动到头部
	 */
	private void shiftLastToStart() {
		if (loop) {
			String lastItem = items.get(items.size() - 1);
			items.remove(items.size() - 1);
			items.add(0, lastItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// These sizes center the text horizontally and vertically in drawItems and drawItem.
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		measured = true;
		invalidate();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Recreates the timer that onDetachedFromWindow dropped, so startFling has a timer after
		// re-attachment.
		if (scrollTimer == null) {
			scrollTimer = new Timer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling also discards any scheduled snap-back task.
		scrollTimer.cancel();
		scrollTimer = null;
	}

	private void initPaints() {
		scrollTimer = new Timer();
		items = new ArrayList<String>();
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setColor(ContextCompat.getColor(context,R.color.white));
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setStyle(Paint.Style.FILL);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint.setColor(ContextCompat.getColor(context,R.color.white));
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (measured) {
			drawItems(canvas);
		}
	}
	private void drawItems(Canvas canvas) {
		// 中心选中item的字体大小与位置
		selectedPaint.setTextSize(maxTextSize);
		float x = (float) (viewWidth / 2.0);
		float y = (float) (viewHeight / 2.0 + scrollOffset);
		Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
		// fmi.top is negative and fmi.bottom positive, so subtracting their average puts the
		// glyphs' vertical middle on y. For example, top -74 and bottom 20 give baseline = y + 27.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

		// The centered item moves with scrollOffset, so it follows the finger during a drag.
		canvas.drawText(items.get(selectedIndex), x, baseline, selectedPaint);
		Rect rect = canvas.getClipBounds();
		NLog.debug(TAG,"rect top is x %d , left is %d ", rect.top, rect.left);
		NLog.debug(TAG,"y is %f, baseline is %f ",  y , baseline);
		// 向上边排列
		for (int j = 1; (selectedIndex - j) >= 0; j++)
			drawItem(canvas, j, -1);

		// 向下边排列
		for (int j = 1; (selectedIndex + j) < items.size(); j++)
			drawItem(canvas, j, +1);
	}
	/**
	 * Draws the item rowNumber rows above (type -1) or below (type +1) the center; the loops in
	 * drawItems keep selectedIndex + type * rowNumber inside the list.
	 */
	private void drawItem(Canvas canvas, int rowNumber, int type) {
		// Multiplying scrollOffset by type makes rows on both sides shift the same way as the
		// finger. With the defaults and offset 30, row 2 below sits 224 + 30 = 254 px under the
		// center, and row 2 above sits 224 - 30 = 194 px over it.
		float offset = minTextSize * ITEM_SPACING_RATIO * rowNumber + (type * scrollOffset);

		// 以固定透明度绘制非选中行
		normalPaint.setTextSize(minTextSize);
		// 非选中行的起始位置
		float y = (float) (viewHeight / 2.0 + type * offset);
		Paint.FontMetricsInt fmi = normalPaint.getFontMetricsInt();
		// Every non-selected row uses the same fixed alpha, whatever its distance from the center.
		normalPaint.setAlpha(127);
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

		canvas.drawText(items.get(selectedIndex + type * rowNumber), (float) (viewWidth / 2.0), baseline, normalPaint);
	}
	@SuppressWarnings("unused")
	private float computeAlpha(float max, float value) {
		// Returns 1 - (value/max)², floored at 0; for example, value = max/2 gives 0.75.
		float a = (float) (1.0 - Math.pow((value / max), 2));
		return a < 0 ? 0 : a;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_UP:
				startFling();
				break;
			case MotionEvent.ACTION_MOVE:
				// Adds the finger's movement since the previous event; lastTouchY is refreshed on
				// every path below.
				scrollOffset += (event.getY() - lastTouchY);
				// Dragging down past half a row (56 px with the defaults) brings the previous item
				// to the center. One row is then subtracted, so 57 becomes -55 and the drawing
				// does not jump.
				if (scrollOffset > minTextSize * ITEM_SPACING_RATIO / 2.0f) {
					// At the first item in non-loop mode the offset keeps growing but the item
					// stays, and the method returns early.
					if (!loop && selectedIndex == 0) {
						lastTouchY = event.getY();
						invalidate();
						return true;
					}
					if (!loop) {
						selectedIndex--;
					}
					shiftLastToStart();
					scrollOffset -= (minTextSize * ITEM_SPACING_RATIO);
				} else if (scrollOffset < minTextSize * -ITEM_SPACING_RATIO / 2.0f) {
					// When the selected index is the last one, the offset keeps accumulating and
					// the item does not change.
					if (selectedIndex == items.size() - 1) {
						lastTouchY = event.getY();
						invalidate();
						return true;
					}
					if (!loop) {
						selectedIndex++;
					}
					// In loop mode the rotation brings the next item to selectedIndex, so the
					// index itself stays put.
					shiftFirstToEnd();
					scrollOffset += (minTextSize * ITEM_SPACING_RATIO);
				}
				lastTouchY = event.getY();
				invalidate();
				break;
			default:
				break;
		}

		// Consuming every event, including DOWN, keeps the MOVE and UP events coming to this view.
		return true;
	}
	private void onTouchDown(MotionEvent event) {
		// Touching down stops a running snap-back, so the finger takes over from the current
		// offset.
		if (null != scrollTask) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	private void startFling() {
		// 如果剩余距离太小，则直接不滚动了
		if (Math.abs(scrollOffset) < 0.0001) {
			// Already aligned: no animation starts and notifySelected is not called.
			scrollOffset = 0;
			return;
		}

		// 取消之前动画
		if (null != scrollTask) {
			scrollTask.cancel();
			scrollTask = null;
		}

		scrollTask = new MyTimerTask(handler);
		// The first tick runs at once, then every 10 ms on the timer's thread. The task only posts
		// a message, so scrollOffset is changed on the Handler's thread.
		scrollTimer.schedule(scrollTask, 0, 10);
	}

	/**
	 * 选中位置发生了变化
	 */
	public interface onSelectListener {
		void onSelect(View view, String selected);
	}

	class MyTimerTask extends TimerTask {
		Handler handler;
		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}
		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Created without a Looper, this Handler is bound to the thread that constructs the view, so
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// scrollOffset小于一步的距离，那么直接定位已经选中的item
			if (Math.abs(scrollOffset) < SCROLL_STEP) {
				// Within one step, the offset snaps to zero. The null check makes sure only the
				// first such message notifies, even if more were already queued before the cancel.
				scrollOffset = 0;
				if (null != scrollTask) {
					scrollTask.cancel();
					scrollTask = null;
					notifySelected();
				}
			} else {
				// 还有一定的距离，滚动逐渐接近0
				scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * SCROLL_STEP;
			}

			// Each tick moves the offset 10 px toward zero. From -55 it reaches -5 after five
			// ticks and snaps on the sixth, about 50 ms after release.
			invalidate();
		}

	};
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false unconditionally here keeps super from handling any touch while scrolling
		// is disabled.
		return canScroll && super.dispatchTouchEvent(event);
	}

	public void setIsLoop(boolean isLoop) {
		// Takes effect for later drags and setSelected calls; a list that has already been rotated
		// stays as it is.
		this.loop = isLoop;
	}
}
