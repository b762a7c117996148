/*
 * Vertical wheel picker that draws a list of strings, with the selected one centred and larger,
 * and the rest shrinking and fading with distance. A drag adds to the offset moveLen; each time
 * the offset passes half a row pitch (2.8 × minTextSize), the list is rotated by one item, so the
 * centred index never changes. On release, a Timer task fires every 10 ms and posts to the
 * main-thread handler, which eases moveLen back to 0. When it reaches 0, the listener gets the
 * centred string.
 */
package TimePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择器
 */
public class PickerView extends View {
    /**
     * 结果
     */
    private List<String> items;
    /**
     * 选中的位置
     */
    private int selectItem;
    private Paint paint;
    /**
     * These are filled in by onMeasure, and the text sizes are derived from them.
     */
    private int height, width;
    private float lastDownY;
    /**
     * 滑动监听
     */
    private OnSelectListener listener;
    private Timer timer;
    private ScrollTask scrollTask;
    /**
     * 最大颜色255 最小亮度120
     */
    private float maxTextSize = 80.0f, minTextSize = 40.0f, maxAlpha = 255.0f, minAlpha = 120.0f;
    /**
     * 正常文字颜色
     */
    private int drawColor = 0x333333;
    /**
     * 偏移值
     */
    private float moveLen = 0;
    /**
     * Set by onMeasure; until then onDraw draws nothing, because the sizes are still 0.
     */
    private boolean ready = false;
    /**
     * Runs on the thread that created the view, so the Timer thread never touches moveLen or
     * invalidate directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: a release at offset 35 falls to 1 after 17 ticks (about 170 ms). The next
            // tick sets it to 0, stops the task and reports the selection.
            if (Math.abs(moveLen) < 2.0f) {
                moveLen = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    performSelect();
                }
            } else {
                // 每次向中间回弹2个像素
                moveLen = moveLen - moveLen / Math.abs(moveLen) * 2.0f;
            }
            invalidate();
        }
    };

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 距离越大比例越小，最小为0
     */
    private float parabola(float zero, float x) {
        // Example: with zero 50, x 0 gives 1 and x 25 gives 0.75. Any x of 50 or more would go
        // negative and is clamped to 0.
        float scale = (float) (1 - Math.pow(x / zero, 2));
        return scale < 0 ? 0 : scale;
    }

    /**
     * 已经选择了
     */
    private void performSelect() {
        if (listener != null) {
            listener.onSelect(items.get(selectItem));
        }
    }

    private void drawOthers(Canvas canvas) {
        // Draws the items above the centre (type -1) and below it (type 1), walking outward until
        // the list ends in each direction.
        for (int i = 1; (selectItem - i) >= 0; i++) {
            drawOtherText(canvas, i, -1);
        }
        for (int i = 1; (selectItem + i) < items.size(); i++) {
            drawOtherText(canvas, i, 1);
        }
    }

    /**
     * 画其他的，下下等字
     */
    private void drawOtherText(Canvas canvas, int position, int type) {
        // d is the distance from the centre, with moveLen added for items below and subtracted for
        // items above. Example: height 200 gives minTextSize 25 and a pitch of 70, so the first
        // neighbour sits at 70 and scales to 0 (size 25, alpha 120).
        float d = 2.8f * minTextSize * position + type * moveLen;
        float scale = parabola(height / 4.0f, d);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
        float y = (float) (d * type + height / 2.0);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Moving the baseline down by half of top plus bottom centres the glyphs vertically on y.
        float baseLine = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectItem + type * position), (float) (width / 2.0), baseLine, paint);
    }

    private void doDown(MotionEvent event) {
        // Stops any rebound in progress, so the new drag continues from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastDownY = event.getY();
    }

    private void doMove(MotionEvent event) {
        moveLen += (event.getY() - lastDownY);
        // Example: with minTextSize 25 the threshold is 35. An offset of 40 rotates the list down
        // one item and leaves -30, so the text stays where it was on screen.
        if (moveLen > minTextSize * 2.8f / 2.0f) {
            doDown();
            moveLen -= minTextSize * 2.8f;
        } else if (moveLen < -2.8f * minTextSize / 2.0f) {
            doUp();
            moveLen += minTextSize * 2.8f;
        }
        lastDownY = event.getY();
        invalidate();
    }

    private void doDown() {
        // Moves the last item to the front, which shifts the item one above into the centred
        // index.
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    private void doUp() {
        // Moves the first item to the end, which shifts the item one below into the centred index.
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void doUp(MotionEvent event) {
        // A release with no offset ends here, so the listener is not called.
        if (Math.abs(moveLen) < 0.0001) {
            moveLen = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // Any earlier task is cancelled first, so only one task drives the handler.
        scrollTask = new ScrollTask(handler);
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * 初始化实例
     */
    private void init() {
        timer = new Timer();
        items = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(drawColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer is rebuilt only after a detach. An animation that was running when the view
        // was detached restarts only if scrollTask is still set.
        if (timer == null) {
            timer = new Timer();
            if (scrollTask != null) {
                scrollTask = new ScrollTask(handler);
                timer.schedule(scrollTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Cancelling the Timer discards its scheduled tasks and ends its thread.
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            drawSelectText(canvas);
            drawOthers(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // Example: a measured height of 200 gives text sizes of 50 at the centre and 25 at the
        // edges.
        maxTextSize = height / 4.0f;
        minTextSize = maxTextSize / 2f;
        ready = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                doDown(event);
                break;
            case MotionEvent.ACTION_UP:
                doUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                doMove(event);
                break;
        }
        // Returning true for ACTION_DOWN keeps the MOVE and UP events coming to this view.
        return true;
    }

    public void setData(List<String> items) {
        // The caller's list is kept itself, not copied, so the rotations in doDown and doUp
        // reorder that list.
        this.items = items;
        selectItem = items.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setSelected(int position) {
        selectItem = position;
        // p is how far the target is from the middle index. Example: with size 5, position 4 gives
        // p = -2, so two doUp calls move the target item to index 2, and selectItem ends at 2.
        int p = items.size() / 2 - selectItem;
        if (p < 0) {
            for (int i = 0; i < -p; i++) {
                doUp();
                selectItem--;
            }
        } else if (p > 0) {
            for (int i = 0; i < p; i++) {
                doDown();
                selectItem++;
            }
        }
        invalidate();
    }

    /**
     * 设置选择的
     */
    public void setSelected(String selectedString) {
        // Only the first match is used; if nothing matches, the selection stays as it is.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selectedString)) {
                setSelected(i);
                break;
            }
        }
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }

    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Only posts an empty message; all the work happens in handleMessage on the handler's
            // thread.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * 绘制选择的字
     */
    private void drawSelectText(Canvas canvas) {
        // The centred item is at full size and alpha at offset 0, and shrinks as it is dragged
        // away, by the same curve as the other items.
        float scale = parabola(height / 4.0f, moveLen);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
        float cX = (float) (width / 2.0);
        // The centred text follows the finger by the current offset.
        float cY = (float) (height / 2.0 + moveLen);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float bl = (float) (cY - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectItem), cX, bl, paint);
    }
}
