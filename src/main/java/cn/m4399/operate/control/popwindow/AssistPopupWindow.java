/*
 * Shows a content view as a floating panel window by adding it directly to the WindowManager, with
 * its own flags, size and position bookkeeping. show builds LayoutParams from the requested size
 * and the flag booleans and adds the view. The update overloads rewrite those params in place and
 * call updateViewLayout only when something changed. dismiss removes the view and notifies the
 * content view. As a ProgressListener it lets the content view resize and move the window and
 * toggle focus on expand and collapse. A content view must be supplied before show, and updates
 * only act while showing.
 */
package cn.m4399.operate.control.popwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.m4399.operate.ui.widget.SDKPopContentView;
import cn.m4399.operate.ui.widget.ProgressListener;
import cn.m4399.recharge.utils.common.FtnnLog;

public class AssistPopupWindow implements ProgressListener {
    private Context mContext;
    private WindowManager windowManager;

    /**
     * Guards show, update and dismiss; it is set by show before the view is added and cleared by
     * dismiss.
     */
    private boolean showing;
    private View contentView;
    private View attachedView;
    private boolean focusable;
    private boolean touchable = true;
    private boolean outsideTouchable = false;
    private boolean clippingEnabled = true;
    private boolean layoutInScreen;
    private boolean layoutInsetDecor = false;
    private boolean animating;
    private boolean notTouchModal;

    private int fixedWidth;
    /**
     * Size given to the constructor; every show copies it into layoutWidth and the LayoutParams,
     * so each show starts from this size.
     */
    private int requestedWidth;
    /**
     * Width last applied to the window; update(x, y, width, height) changes it, with -1 meaning
     * keep the current value.
     */
    private int layoutWidth;

    private int fixedHeight;
    private int requestedHeight;
    private int layoutHeight;

    /**
     * Panel type, so the window manager attaches this window to the window whose token is passed
     * to show.
     */
    private int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    private boolean ignoreCheekPress = false;
    /**
     * -1 means no explicit style, and resolveAnimationStyle then chooses one.
     */
    private int animationStyle = -1;

    public AssistPopupWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    /**
     * Context and WindowManager come from the content view; with a null view both stay null until
     * setContentView gets a non-null one.
     */
    public AssistPopupWindow(View contentView, int width, int height,
                             boolean focusable) {
        if (contentView != null) {
            mContext = contentView.getContext();
            windowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        setContentView(contentView);
        requestedWidth = width;
        requestedHeight = height;
        setFocusable(focusable);
    }

    /**
     * Ignored while showing so the view held by the window manager is never swapped; context and
     * WindowManager are filled only if still null, so the first non-null view decides them.
     */
    public void setContentView(View contentView) {
        if (isShowing()) {
            return;
        }

        this.contentView = contentView;

        if (mContext == null && this.contentView != null) {
            mContext = this.contentView.getContext();
        }

        if (windowManager == null && this.contentView != null) {
            windowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setOutsideTouchable(boolean touchable) {
        this.outsideTouchable = touchable;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Returns quietly when already showing or without content; otherwise builds params, picks the
     * animation, positions the window and adds it.
     */
    public void show(IBinder token, int gravity, int x, int y) {
        if (isShowing() || contentView == null) {
            return;
        }

        showing = true;
        animating = false;

        WindowManager.LayoutParams p = createLayoutParams(token);

        // The animation goes on the params before addView so it applies to the window's entry.
        p.windowAnimations = resolveAnimationStyle();

        attachContent(p);

        // NO_GRAVITY becomes TOP|LEFT, so x and y are offsets of the top-left corner; show(token,
        // NO_GRAVITY, 0, 960) puts it at the left edge, 960 px down.
        if (gravity == Gravity.NO_GRAVITY) {
            gravity = Gravity.TOP | Gravity.LEFT;
        }

        p.gravity = gravity;
        p.x = x;
        p.y = y;

        if (fixedHeight < 0) {
            layoutHeight = fixedHeight;
            p.height = layoutHeight;
        }

        if (fixedWidth < 0) {
            layoutWidth = fixedWidth;
            p.width = fixedWidth;
        }

        addToWindow(p);
    }

    /**
     * Throws IllegalStateException unless content view, context and WindowManager are all present;
     * the attached view is the content view itself, so dismiss skips its ViewGroup branch.
     */
    private void attachContent(WindowManager.LayoutParams p) {
        if (contentView == null || mContext == null || windowManager == null) {
            throw new IllegalStateException("You must specify a valid content view by calling "
                    + "setContentView() before attempting to show the popup.");
        }

        attachedView = contentView;

    }

    private void addToWindow(WindowManager.LayoutParams p) {
        windowManager.addView(attachedView, p);
    }

    /**
     * Resets layoutWidth and layoutHeight to the requested size, so sizes from an earlier update
     * are not carried into a new show.
     */
    private WindowManager.LayoutParams createLayoutParams(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.gravity = Gravity.LEFT | Gravity.TOP;
        p.width = layoutWidth = requestedWidth;
        p.height = layoutHeight = requestedHeight;
        // TRANSLUCENT lets transparent parts of the content show the app beneath.
        p.format = PixelFormat.TRANSLUCENT;
        p.flags = adjustFlags(p.flags);
        p.type = windowType;
        p.token = token;
        // The hex hash code gives each instance a distinct window title.
        p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));

        return p;
    }

    /**
     * Clears the managed flags first and then re-sets them from the booleans, so turning a boolean
     * off drops its bit on the next update; focusable false with outsideTouchable true yields
     * NOT_FOCUSABLE | WATCH_OUTSIDE_TOUCH. The last four flags are not in the cleared mask, so
     * once set they stay in p.flags.
     */
    private int adjustFlags(int flags) {
        final int flagsToUpdate = WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        flags = flags & ~flagsToUpdate;

        if (ignoreCheekPress) {
            flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        if (!focusable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        if (!touchable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        if (outsideTouchable) {
            flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }

        if (!clippingEnabled) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        if (layoutInScreen) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        if (layoutInsetDecor) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }

        if (notTouchModal) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        return flags;
    }

    /**
     * With no explicit style it returns fade_in only while animating, and otherwise 0.
     */
    private int resolveAnimationStyle() {
        if (animationStyle == -1) {
            if (animating) {
                return android.R.anim.fade_in;
            }
            return 0;
        }

        return animationStyle;
    }

    /**
     * Does nothing unless showing with an attached view; the finally block clears attachedView and
     * calls onWindowDismissed even if removal throws, which requires the content view to be an
     * SDKPopContentView.
     */
    public void dismiss() {
        if (!isShowing() || attachedView == null) {
            return;
        }

        showing = false;

        try {
            // removeViewImmediate removes the window synchronously, before dismiss returns.
            windowManager.removeViewImmediate(attachedView);
        } finally {
            if (attachedView != contentView
                    && attachedView instanceof ViewGroup) {
                ((ViewGroup) attachedView).removeView(contentView);
            }
            attachedView = null;
            ((SDKPopContentView) contentView).onWindowDismissed();
        }
    }

    /**
     * Re-applies flags and animation to the live params, for example after setFocusable, and calls
     * updateViewLayout only if one of them differs.
     */
    public void update() {
        if (!isShowing() || contentView == null) {
            return;
        }

        // These are the params the window manager holds from addView, edited in place.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) attachedView
                .getLayoutParams();

        boolean update = false;

        final int animationStyle = resolveAnimationStyle();
        if (animationStyle != p.windowAnimations) {
            p.windowAnimations = animationStyle;
            update = true;
        }

        final int newFlags = adjustFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }

        if (update) {
            windowManager.updateViewLayout(attachedView, p);
        }
    }

    public void update(int x, int y, int width, int height) {
        update(x, y, width, height, false);
    }

    /**
     * A width or height of -1 leaves that dimension alone. Values stored while hidden are replaced
     * by the requested size at the next show.
     */
    public void update(int x, int y, int width, int height, boolean force) {
        if (width != -1) {
            layoutWidth = width;
        }

        if (height != -1) {
            layoutHeight = height;
        }

        if (!isShowing() || contentView == null) {
            return;
        }

        WindowManager.LayoutParams p = (WindowManager.LayoutParams) attachedView
                .getLayoutParams();

        // force makes updateViewLayout run even when nothing below changes.
        boolean update = force;

        // With fixedWidth at 0 this is layoutWidth. Example: update(0, 500, 300, -1) on a window
        // 200 wide at y 400 sets width 300, keeps the height, moves y to 500 and relays out once.
        int finalWidth = fixedWidth < 0 ? fixedWidth : this.layoutWidth;
        if (width != -1 && p.width != finalWidth) {
            this.layoutWidth = finalWidth;
            p.width = finalWidth;
            update = true;
        }

        int finalHeight = fixedHeight < 0 ? fixedHeight : this.layoutHeight;
        if (height != -1 && p.height != finalHeight) {
            this.layoutHeight = finalHeight;
            p.height = finalHeight;
            update = true;
        }

        if (p.x != x) {
            p.x = x;
            update = true;
        }

        if (p.y != y) {
            p.y = y;
            update = true;
        }

        final int animationStyle = resolveAnimationStyle();

        if (animationStyle != p.windowAnimations) {
            p.windowAnimations = animationStyle;
            update = true;
        }

        final int newFlags = adjustFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }

        if (update) {
            windowManager.updateViewLayout(attachedView, p);
        }
    }

    /**
     * Forwards the size and position reported by the content view straight to the window.
     */
    @Override
    public void onProgress(int x, int y, int width, int height) {
        update(x, y, width, height);
    }

    @Override
    public void onStart() {
        // expanded: take focus and watch outside touches
        setOutsideTouchable(true);
        setFocusable(true);
        // Applies the new flags immediately, so the expanded window can take focus and receive
        // outside-touch events.
        update();
        FtnnLog.d("FTPopWindow", "onExtendView");
    }

    @Override
    public void onFinish() {
        // collapsed: no focus and no outside touches
        setOutsideTouchable(false);
        setFocusable(false);
        // Applies the cleared flags immediately, so input goes back to the app window.
        update();
        FtnnLog.d("FTPopWindow", "onCollapseView");
    }

}
