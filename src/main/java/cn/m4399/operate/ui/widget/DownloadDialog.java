/*
 * Shows download progress for a game upgrade in a dialog. showDownload must run first, because it
 * builds the content and looks up the text and progress views. updateProgress is then called
 * repeatedly with byte counts. It refreshes the bar and size text on every 30th call and the speed
 * on every tenth refresh. Counters, the last sample time and the last byte count persist in fields
 * between calls. showRetry swaps the loading view for a retry button that calls back a
 * RetryListener.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.Locale;

/**
 * 更新进度显示框。
 */
public class DownloadDialog extends BaseDialog {
    private TextView sizeText;
    private ProgressBar progressBar;
    private TextView speedText;

    private String cancelText;
    /**
     * Starting at 0 makes the very first updateProgress call refresh the views.
     */
    private int sampleSkip = 0;
    /**
     * Zero marks that no speed sample has been taken yet.
     */
    private long lastSampleTime;
    private int lastDownloaded;

    public DownloadDialog(Context context) {
        super(context);
    }

    public void showDownload(GameUpgradeInfo upgradeInfo) {
        setupDownloadView(upgradeInfo);
    }

    private void setupDownloadView(GameUpgradeInfo i) {
        String title = FtnnRes.RStringStr("m4399_ope_dialog_update_title");
        String msg = FtnnRes.RStringStr("m4399_ope_dialog_downloding_msg");
        cancelText = FtnnRes.RStringStr("m4399_ope_cancel");

        DialogParams p = new DialogParams();
        p.buttons = new String[]{cancelText};
        // Only a compulsory upgrade (isCompel() == 1) makes the dialog non-cancelable.
        p.cancelable = i.isCompel() != 1;
        p.message = msg;
        p.title = String.format(title, i.getVersion());
        apply(p);

        LinearLayout c = (LinearLayout) dialogView.findViewById(FtnnRes.RId("dialog_content"));
        int layout = FtnnRes.RLayout("m4399_ope_dialog_downloading_item");
        View itemView = LayoutInflater.from(mContext).inflate(layout, null);

        c.addView(itemView);
        speedText = (TextView) itemView.findViewById(FtnnRes.RId("tv_download_status"));
        sizeText = (TextView) itemView.findViewById(FtnnRes.RId("tv_download_size"));
        progressBar = (ProgressBar) itemView.findViewById(FtnnRes.RId("dialog_progress_bar"));
        // Progress is set as a percentage, so the maximum is 100.
        progressBar.setMax(100);
        String sizeString = String.format("0M/%sM", i.getGameSize());
        sizeText.setText(sizeString);
    }

    private int updateTicks;

    public void updateProgress(int current, int total) {
        // After a refresh sampleSkip is 1 and grows by one per call, so refreshes happen on calls
        // 1, 31, 61 and so on.
        if (sampleSkip % 30 == 0) {
            // The long multiply keeps current * 100 from overflowing int above 21,474,836 bytes.
            // total must be non-zero or the division throws ArithmeticException.
            progressBar.setProgress((int) (current * 100L / total));

            // 1048576 is 1024 × 1024, so 5242880 bytes shows as 5.00M.
            String size = String.format(Locale.US,
                    "%.2fM/%.2fM", current / 1048576F, total / 1048576F);
            sizeText.setText(size);

            // updateTicks starts at 0, so the first refresh samples speed, and after that every
            // tenth refresh does (about every 300 calls). The bytes passed are those received
            // since the last sample.
            if (updateTicks % 10 == 0) {
                updateSpeed(current - lastDownloaded);
                lastDownloaded = current;
                updateTicks = 1;
            } else {
                ++updateTicks;
            }

            sampleSkip = 1;
        } else {
            sampleSkip++;
        }
    }

    private void updateSpeed(int bytes) {
        // The first sample only records a start time, so no speed is shown until the second one.
        if (lastSampleTime == 0L) {
            lastSampleTime = System.nanoTime();
            return;
        }
        long sample = System.nanoTime();

        // 字节/纳秒 换算为 KB/s
        double downloadSpeed = bytes * ( 1000000000D / 1024 ) / (sample - lastSampleTime + 1L);
        speedText.setText(String.format("%.0f KB/s", downloadSpeed));

        lastSampleTime = System.nanoTime();
    }


    public void showRetry(int type, final RetryListener listener) {
        loadingView.setVisibility(View.GONE);
        hintText = null;
        // The listener is attached only while the button is still hidden, so later calls keep the
        // first listener.
        if (retryButton.getVisibility() == View.GONE) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setText(FtnnRes.RStringStr("m4399_ope_retry"));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FtnnLog.d("DialogLoading", "onPositive btn click in Loading dialog");
                    listener.onRetry();
                }
            });
        }
    }

    public interface RetryListener {
        void onRetry();
    }
}
