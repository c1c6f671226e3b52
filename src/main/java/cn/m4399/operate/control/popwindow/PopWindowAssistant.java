/*
 * Process-wide singleton that drives the floating game assistant for the current activity.
 * showPopWindow checks config and login, inflates the content view and shows it in an
 * AssistPopupWindow tied to the activity's window token. showExpandWindow places a reusable menu
 * PopupWindow beside the anchor. The menu launches the user center, the forums in the game-center
 * app with login extras, or hides the assistant. setActivity must come before showing anything,
 * and destroy dismisses both windows and drops the singleton.
 */
package cn.m4399.operate.control.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.InfoManager;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.BaseDialog;
import cn.m4399.operate.ui.widget.SDKPopContentView;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.List;

public class PopWindowAssistant {

    /**
     * Created lazily; destroy sets it back to null so the next getInstance builds a fresh
     * assistant.
     */
    private static PopWindowAssistant instance = null;

    /**
     * Supplies the window token, the dialog context and the parent for the menu; destroy clears
     * it.
     */
    private Activity activity;
    private AssistPopupWindow popWindow;
    private PopupWindow expandPopupWindow;
    /**
     * Inflated once and reused by every menu window built later.
     */
    private View expandView;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized PopWindowAssistant getInstance() {
        if (instance == null) {
            instance = new PopWindowAssistant();
        }

        return instance;
    }

    public void openForums() {
        int id = InfoManager.getInstance().getGameInfo().getForumsId();
        String action = "com.m4399.gamecenter.action.FORUMS_DETAILS";
        launchForums(action, id);
    }

    /**
     * Queries activities for the action, limited to the game-center package; an empty list means
     * nothing there handles it. A live activity then gets the install dialog, otherwise the store
     * page opens directly; the toast shows in both cases.
     */
    public void launchForums(String action, int forumsId) {
        Context context = OperateCenter.getInstance().getConfig()
                .getAppContext();
        Intent intent = new Intent(action);
        intent.setPackage("com.m4399.gamecenter");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        if (activities.size() == 0) {
            if (activity != null && !activity.isFinishing()) {
                showInstallWarning(context);
            } else {
                openWebPage(context);
            }
            Toast.makeText(context, "【DEBUG】您还没有安装最新版游戏盒", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        InfoManager info = InfoManager.getInstance();
        FtnnLog.d("PopWindowAssitant",
                "Forcums ID " + info.getGameInfo().getForumsId());
        FtnnLog.d("PopWindowAssitant",
                "uid " + info.getUserInfo().getUid());

        // The context is the application context, and starting an activity from a non-Activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 启动论坛所需的信息
        intent.putExtra("forums_id", forumsId);
        // Client id, uid and access token come from InfoManager at launch time, so they reflect
        // the current login.
        intent.putExtra("client_id", info.getGameInfo().getClientId());
        intent.putExtra("uid", info.getUserInfo().getUid());
        intent.putExtra("access_token", info.getUserInfo().getAccessToken());

        context.startActivity(intent);
    }

    private void showInstallWarning(final Context context) {
        // Built on the activity, since a dialog needs an activity context rather than the
        // application one.
        final BaseDialog dialog = new BaseDialog(activity);
        BaseDialog.DialogParams params = new BaseDialog.DialogParams();
        params.title = FtnnRes.RStringStr("m4399_ope_warnning");
        params.message = FtnnRes.RStringStr("m4399_ope_pop_circle_warnning_msg");
        params.buttons = new String[] {
                FtnnRes.RStringStr("m4399_ope_cancel"),
                FtnnRes.RStringStr("m4399_ope_to_download") };
        dialog.setup(params, new BaseDialog.OnDownloadListener() {
            @Override
            public void onDownload() {
                // Downloading opens the store web page and closes the dialog; cancelling only
                // closes it.
                openWebPage(context);
                dialog.hide();
            }
        }, new BaseDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                dialog.hide();
            }
        });
        dialog.show();
    }

    /**
     * Opens the in-app web view on the game store URL that SdkConfigProvider stores from the
     * online config.
     */
    private void openWebPage(Context context) {
        Intent intent = new Intent(context, CustomWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("custom.web.url", InfoManager.getInstance()
                .getGameStoreUrl());
        context.startActivity(intent);
    }

    /**
     * Static and NEW_TASK because the caller passes the expand view's context, which is the
     * application context it was inflated with.
     */
    private static void openUserCenter(Context context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows nothing unless the online config enabled the assistant.
     */
    public void showPopWindow() {
        boolean showPopWindow = InfoManager.getInstance().getGameInfo()
                .isShowPopWindow();
        FtnnLog.d("PopWindowAssitant",
                "Is game assistant enabled?: " + showPopWindow);
        if (!showPopWindow) {
            FtnnLog.d("PopWindowAssitant",
                    "createPopWindow fail , beacuse of you have not setShowPopWindow to true");
            return;
        }

        // Skips when a window is already showing, when the forums id is -1 (the value applyConfig
        // stores when forums_id is missing) or when no user is logged in.
        if ((popWindow != null && popWindow.isShowing())
                || InfoManager.getInstance().getGameInfo()
                        .getForumsId() == -1
                || !OperateCenter.getInstance().isLogin()) {
            FtnnLog.d("PopWindowAssitant", "createPopWindow params error login "
                    + OperateCenter.getInstance().isLogin()
                    + " , "
                    + "forcumsID "
                    + InfoManager.getInstance().getGameInfo()
                            .getForumsId());
            return;
        }

        if (activity != null && !activity.isFinishing()) {
            // Inflated with no parent because the window manager becomes its parent; the layout
            // root must be an SDKPopContentView for the cast.
            SDKPopContentView contentView = (SDKPopContentView) LayoutInflater
                    .from(OperateCenter.getInstance().getConfig()
                            .getAppContext())
                    .inflate(FtnnRes.RLayout("m4399_ope_assist_left"),
                            null);
            popWindow = new AssistPopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Links the view back to its window so it can report progress and collapse or expand
            // it.
            contentView.setPopWindow(popWindow);
            // Device height, halved below: 1920 gives y = 960, so the top edge sits at mid-screen
            // on the left.
            int defaultY = InfoManager.getInstance().getDeviceInfo()
                    .getHeight();
            // The decor view's token ties the panel window to the activity's window.
            IBinder token = activity.getWindow().getDecorView()
                    .getWindowToken();
            // default left middle
            popWindow.show(token, Gravity.NO_GRAVITY, 0, defaultY >> 1);
            FtnnLog.i("PopWindowAssitant",
                    "show assitant popwindow " + defaultY / 2);
            FtnnLog.i("PopWindowAssitant",
                    "show assitant popwindow contentView "
                            + contentView.getParent());
        } else {
            FtnnLog.d("PopWindowAssitant", "show pop window fail beacuse of activity is "
                    + activity);
        }
    }

    public void setActivity(Activity activity) {
        FtnnLog.d("PopWindowAssitant", "setPopActivity " + activity);
        this.activity = activity;
    }

    /**
     * Acts only while showing; nulling the field makes the next showPopWindow build a new window,
     * and the menu is closed with it.
     */
    public void dismissPopWindow() {
        FtnnLog.i("PopWindowAssitant", "dispose window object " + popWindow);
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
            dismissExpandWindow();
        }
    }

    /**
     * Closes any earlier menu, then measures the view so its size is known before any window
     * exists.
     */
    public PopupWindow showExpandWindow(View anchor, SDKPopContentView.Position position) {
        dismissExpandWindow();
        FtnnLog.d("PopWindowAssitant", "createExpandWindow");
        initExpandView();
        int screenWidth = InfoManager.getInstance().getDeviceInfo()
                .getWidth();
        int screenHeight = InfoManager.getInstance().getDeviceInfo()
                .getHeight();
        expandView.measure(screenWidth, screenHeight);

        int[] location = new int[2];
        // Screen coordinates of the anchor's top-left corner, in the same space as showAtLocation
        // with NO_GRAVITY.
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        int expandViewHeight = expandView.getMeasuredHeight();
        int expandViewWidth = expandView.getMeasuredWidth();
        // Half of this is the split point: screen 1080 and anchor 100 give 490, so an anchor at x
        // 0 gets the menu to its right at x 100, and one at x 980 gets it to the left at 980 minus
        // the menu width.
        int widthBesideAnchor = screenWidth - anchor.getWidth();

        switch (position) {
        case TOP:
        case BOTTOM:
            return showAligned(x, y, widthBesideAnchor / 2, anchorWidth,
                    expandViewWidth);

        // Anchor docked right: the menu goes to its left, centred vertically; anchor y 800, height
        // 100 and menu height 60 give y 800 + 50 - 30 = 820.
        case RIGHT:
            x -= expandViewWidth;
            y += anchorHeight / 2 - expandViewHeight / 2;
            return showRight(x, y);

        // Anchor docked left: the menu starts at the anchor's right edge with the same vertical
        // centring.
        case LEFT:
            y += anchorHeight / 2 - expandViewHeight / 2;
            x += anchorWidth;

            FtnnLog.v("PopWindowAssitant",
                    "PopupWindow : expandViewHeight : "
                            + expandViewHeight + "  anchorWidth  : "
                            + anchorWidth);
            FtnnLog.v("PopWindowAssitant", "PopupWindow : x : " + x + "  y  : "
                    + y);

            return showLeft(x, y);

        }

        // Null only for a position no case handles.
        return null;
    }

    /**
     * Inflates and wires the menu on the first call only; the forums visibility is decided then
     * and is not re-checked when the view is reused.
     */
    private void initExpandView() {
        if (expandView == null) {
            expandView = LayoutInflater
                    .from(OperateCenter.getInstance().getConfig()
                            .getAppContext())
                    .inflate(FtnnRes.RLayout("m4399_ope_assist_expand"), null);

            expandView.findViewById(FtnnRes.RId("pop_window_list_user"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            openUserCenter(expandView.getContext());

                        }
                    });

            // if gameforums is on show circle button
            if (!InfoManager.getInstance().getGameInfo().isForumsEnabled()) {
                expandView.findViewById(FtnnRes.RId("pop_window_list_circle"))
                        .setVisibility(View.GONE);
                expandView.findViewById(FtnnRes.RId("pop_window_line"))
                        .setVisibility(View.GONE);
            }

            expandView.findViewById(FtnnRes.RId("pop_window_list_circle"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            PopWindowAssistant.getInstance().openForums();

                        }
                    });

            // Hide switches the content view to SLIENT mode, closes the menu, then collapses the
            // main window so it drops focus and outside touches.
            expandView.findViewById(FtnnRes.RId("pop_window_list_hide"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FtnnLog.d("PopWindowAssitant", "onClick at pop window hide btn");
                            ((SDKPopContentView) popWindow.getContentView())
                                    .setMode(
                                            SDKPopContentView.Mode.SLIENT);
                            dismissExpandWindow();
                            popWindow.onFinish();
                        }
                    });
        }
    }

    /**
     * An anchor at or left of the split point gets the menu to its right with the left-docked
     * background; otherwise the menu goes to its left.
     */
    private PopupWindow showAligned(int x, int y, int centeredX, int anchorWidth,
            int expandViewWidth) {
        if (x <= centeredX) {
            x += anchorWidth;
            return showLeft(x, y);
        } else if (x > centeredX) {
            x -= expandViewWidth;
            return showRight(x, y);
        }

        return null;
    }

    /**
     * Each call wraps the shared expandView in a new non-focusable PopupWindow, so the previous
     * one must be dismissed first, as a view has only one parent; showExpandWindow does this.
     */
    private PopupWindow showLeft(int x, int y) {
        expandView.setBackgroundResource(FtnnRes
                .RDrawable("m4399_ope_pop_bg"));

        expandPopupWindow = new PopupWindow(expandView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        expandPopupWindow.showAtLocation(activity
                .getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
        return expandPopupWindow;
    }

    /**
     * Mirrors showLeft with the background for a menu opening to the anchor's left.
     */
    private PopupWindow showRight(int x, int y) {
        expandView.setBackgroundResource(FtnnRes
                .RDrawable("m4399_ope_pop_bg_right"));

        expandPopupWindow = new PopupWindow(expandView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        expandPopupWindow.showAtLocation(activity
                .getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
        return expandPopupWindow;

    }

    /**
     * Drops the reference after dismissing, so a later check sees no menu.
     */
    public void dismissExpandWindow() {
        if (expandPopupWindow != null && expandPopupWindow.isShowing()) {
            expandPopupWindow.dismiss();
            expandPopupWindow = null;
        }
    }

    /**
     * Dismisses the windows, then releases the activity and the singleton; the cached menu view
     * goes with the instance.
     */
    public void destroy() {
        FtnnLog.i("PopWindowAssitant", "release all popWindows  ");
        dismissPopWindow();
        activity = null;
        instance = null;
    }
}
