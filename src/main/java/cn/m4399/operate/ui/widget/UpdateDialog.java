/*
 * Shows an upgrade prompt built from a GameUpgradeInfo. showUpgrade fills in the title, message,
 * buttons and a date and size block, and then showForced or showOptional displays it. The wording
 * depends on whether the APK is already downloaded, and the size shown depends on whether a patch
 * exists. For compulsory upgrades, each back press shows a hint and schedules exitTask two seconds
 * later. The shared backPressCount and the task's own tick counter then decide whether the process
 * exits.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 更新提示框.
 */
public class UpdateDialog extends BaseDialog {

    private GameUpgradeInfo upgradeInfo;
    private int backPressCount = 0;
    /**
     * The Handler binds to the constructing thread's Looper, so the dialog must be built on a
     * thread that has one.
     */
    Handler mHandler = new Handler();
    /**
     * Each run matches one back press: tick counts runs and backPressCount counts presses. Two
     * presses 0.5 s apart leave backPressCount at 2 while the first run's tick is 1, so the
     * process exits. A single press gives 1 == 1, and nothing happens.
     */
    private Runnable exitTask = new Runnable() {
        private int tick = 0;
        @Override
        public void run() {
            tick++;
            if (backPressCount != tick) {
                System.exit(0);
            }
        }
    };

    public UpdateDialog(Context context) {
        super(context);
    }

    private void setupUpdateView(GameUpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;

        DialogParams t = new DialogParams();
        String title, actionText;
        // A downloaded APK switches to install wording. These are resource names, resolved to text
        // below.
        if (upgradeInfo.isHaveDownApk()) {
            title = "m4399_ope_dialog_install_title";
            actionText = "m4399_ope_install_now";
        } else {
            title = "m4399_ope_dialog_update_title";
            actionText = "m4399_ope_update_now";
        }
        t.title = String.format(FtnnRes.RStringStr(title), upgradeInfo.getVersion());
        t.message = upgradeInfo.getUpdateMsg();
        String install = FtnnRes.RStringStr(actionText);
        String cancel = FtnnRes.RStringStr("m4399_ope_action_next_time");
        // The cancel label comes first and the action label second.
        t.buttons = new String[]{cancel, install};
        apply(t);

        LinearLayout c = (LinearLayout) dialogView.findViewById(FtnnRes.RId("dialog_content"));
        int content = FtnnRes.RLayout("m4399_ope_dialog_update_content");
        View contentView = LayoutInflater.from(mContext).inflate(content, null);
        c.addView(contentView);

        fillUpdateInfo(contentView, upgradeInfo);
    }

    // 配置更新信息
    private void fillUpdateInfo(View contentView, GameUpgradeInfo upgradeInfo) {
        TextView date = (TextView) contentView.findViewById(FtnnRes.RId("m4399_ope_dialog_update_time"));
        TextView sizeText = (TextView) contentView.findViewById(FtnnRes.RId("dialog_content_size"));
        TextView oldsizeText = (TextView) contentView.findViewById(FtnnRes.RId("dialog_content_size_original"));

        date.setText(String.format(FtnnRes.RStringStr("m4399_ope_dialog_update_time"), upgradeInfo.getDate()));

        boolean isHavePatch = upgradeInfo.checkHavePatch();
        // When a patch exists, its size is what will be downloaded, so it replaces the full game
        // size.
        Float sizeValue = Float.valueOf(isHavePatch ? upgradeInfo.getPatchSize() : upgradeInfo.getGameSize());
        Log.v("DialogUpdate~~~~~~~~~~~~~~~~~~", "~~~~~~" + isHavePatch);
        Log.v("DialogUpdate~~~~~~~~~~~~~~~~~~", "~~~~~~getPatchSize() : " + upgradeInfo.getPatchSize());
        Log.v("DialogUpdate~~~~~~~~~~~~~~~~~~", "~~~~~~getGameSize() : " + upgradeInfo.getGameSize());

        if (isHavePatch) {
            Float oldSize = Float.valueOf(upgradeInfo.getGameSize());
            String oldSizeStr = String.format("(%.1fM)", oldSize);
            SpannableString spanStr = new SpannableString(oldSizeStr);
            // The span runs from index 1 to length - 1, so the parentheses stay unstruck. In
            // "(52.3M)" it covers "52.3M".
            spanStr.setSpan(new StrikethroughSpan(), 1, oldSizeStr.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            oldsizeText.setText(spanStr);
        }

        // A downloaded APK gets a completion suffix after its size.
        String format = upgradeInfo.isHaveDownApk() ? "%.1fM(下载完成)" : "%.1fM";
        sizeText.setText(String.format(format, sizeValue));
    }

    // =============================================================================================
    // 外部接口
    // =============================================================================================

    /**
     * 配置更新提示对话框的内容。
     *
     * @param upgradeInfo 更新信息
     */
    public void showUpgrade(GameUpgradeInfo upgradeInfo) {
        setupUpdateView(upgradeInfo);
    }

    /**
     * 隐藏加载视图，设为不可取消后显示
     */
    public void showForced() {
        loadingView.setVisibility(View.GONE);
        setCancelable(false);
        show();
    }

    /**
     * 显示加载视图后显示
     */
    public void showOptional() {
        loadingView.setVisibility(View.VISIBLE);
        show();
    }

    @Override
    public void onBackPressed() {
        // 只有强制更新时,在两秒时间内点击两次才可以退出游戏
        if (upgradeInfo != null && upgradeInfo.isCompel() == 1) {
            Toast.makeText(mContext, FtnnRes.RStringStr("m4399_ope_update_force_hint"), Toast.LENGTH_SHORT).show();
            // Presses before showUpgrade are skipped by the null check. Each counted press is
            // paired with exactly one delayed exitTask run.
            backPressCount++;
            mHandler.postDelayed(exitTask, 2000);
        }
        super.onBackPressed();
    }
}
