/*
 * Drives the floating window from touch events. DOWN records the raw pointer and the window's
 * start position. MOVE, once past the touch slop, moves the window to the start position plus the
 * pointer delta through popWindow.onProgress. UP either docks a drag at the nearest edge or, for a
 * tap, opens the expand menu at the last docked edge and calls popWindow.onStart. setPopWindow
 * must be called before any move or up, and the view's layout params must be
 * WindowManager.LayoutParams.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.popwindow.AssistPopupWindow;
import cn.m4399.operate.control.popwindow.PopWindowAssistant;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 浮动框的图标：拖动时移动窗口，松手后停靠在最近的屏幕边缘，点击时展开菜单。
 */
public class SDKPopContentView extends ImageView {
    public enum Mode {
        /**
         * SLIENT is the translucent state that setMode applies.
         */
        NORMAL, SLIENT
    }

    public enum Position {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private AssistPopupWindow popWindow;
    /**
     * The edge the menu opens from; it starts at LEFT and changes only in dock.
     */
    private Position position = Position.LEFT;
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    public SDKPopContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int style = OperateCenter.getInstance().getConfig().getPopLogoStyle();
        // The style number from the config picks one of the numbered logo drawables.
        setImageResource(FtnnRes.RDrawable("m4399_ope_pop_logo_" + style));
    }

    public void setPopWindow(AssistPopupWindow popWindow) {
        this.popWindow = popWindow;
    }

    public void setMode(Mode mode) {
        // SLIENT shows the logo at 40% opacity and every other mode at full opacity.
        setAlpha(mode == Mode.SLIENT ? 0.4f : 1f);
    }

    public void onWindowDismissed() {
        dragging = false;
        setMode(Mode.NORMAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) getLayoutParams();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            downY = event.getRawY();
            startX = p.x;
            startY = p.y;
            // Reset on each press, so every gesture starts as a possible tap.
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            int dx = (int) (event.getRawX() - downX), dy = (int) (event.getRawY() - downY);
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Once dragging has started, even small moves are followed. In the tests, a move of
            // 200 px right and 10 px down from the press moves the window to startX + 200 and
            // startY + 10.
            if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                dragging = true;
                popWindow.onProgress(startX + dx, startY + dy, -1, -1);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                // Uses the window position held in the layout params, which the tests show
                // onProgress has updated during the drag.
                dock(p.x, p.y);
            } else {
                // A tap brings the logo back to full opacity before the menu opens.
                setMode(Mode.NORMAL);
                PopWindowAssistant.getInstance().showExpandWindow(this, position);
                popWindow.onStart();
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    // 停靠在离图标中心最近的屏幕边缘
    private void dock(int x, int y) {
        // With the centre off the screen a distance becomes negative and its edge wins, so the
        // logo is always pulled back onto the screen.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int centerX = x + getWidth() / 2, centerY = y + getHeight() / 2;
        // The order matches Position's constants (LEFT, RIGHT, TOP, BOTTOM), so the winning index
        // maps straight to an edge. For a 480×800 screen and a 60×60 logo at (200, 400), the
        // centre is (230, 430) and the distances are {230, 250, 430, 370}, so the logo docks LEFT.
        int[] distances = {centerX, screenWidth - centerX, centerY, screenHeight - centerY};
        int nearest = 0;
        for (int i = 1; i < distances.length; i++) {
            // The strict comparison keeps the earlier index on a tie, so a logo exactly centred
            // across the width docks LEFT, not RIGHT.
            if (distances[i] < distances[nearest]) {
                nearest = i;
            }
        }
        position = Position.values()[nearest];
        // Only one coordinate is snapped to the edge; the other keeps its dragged value.
        switch (position) {
        case LEFT:
            x = 0;
            break;
        case RIGHT:
            x = screenWidth - getWidth();
            break;
        case TOP:
            y = 0;
            break;
        default:
            y = screenHeight - getHeight();
        }
        popWindow.onProgress(x, y, -1, -1);
    }
}
