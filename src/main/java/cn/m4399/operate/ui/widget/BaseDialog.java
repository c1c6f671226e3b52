/*
 * Inflates one shared layout in the constructor and keeps the loading view, retry button and
 * message text for subclasses to use. apply fills in the title, message and buttons, while the
 * button clicks look up their listeners only when clicked, so listeners can be set before or after
 * apply. setup sets both listeners and then calls apply.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 对话框基类：标题、信息、内容区、加载视图、重试按钮和两个按钮（取消、操作）。
 * 没有设置监听的按钮点击后什么也不做。
 */
public class BaseDialog extends Dialog {
    /**
     * These views are protected so that subclasses can switch between loading, retry and message
     * states.
     */
    protected Context mContext;
    protected View dialogView;
    protected View loadingView;
    protected Button retryButton;
    protected TextView hintText;
    private OnDownloadListener downloadListener;
    private OnCancelListener cancelListener;

    public static class DialogParams {
        public String title;
        public String message;
        public String[] buttons;
        public boolean cancelable = true;
    }

    public interface OnDownloadListener {
        void onDownload();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView = LayoutInflater.from(context).inflate(FtnnRes.RLayout("m4399_ope_dialog_base"), null);
        loadingView = dialogView.findViewById(FtnnRes.RId("dialog_loading"));
        retryButton = (Button) dialogView.findViewById(FtnnRes.RId("dialog_retry"));
        hintText = (TextView) dialogView.findViewById(FtnnRes.RId("dialog_message"));
        setContentView(dialogView);
    }

    /**
     * buttons[0] is the cancel button; buttons[1], when given, the action button.
     */
    public void apply(DialogParams p) {
        ((TextView) dialogView.findViewById(FtnnRes.RId("dialog_title"))).setText(p.title);
        hintText.setText(p.message);
        Button cancel = (Button) dialogView.findViewById(FtnnRes.RId("dialog_cancel"));
        Button action = (Button) dialogView.findViewById(FtnnRes.RId("dialog_action"));
        // buttons must hold at least one label; a null or empty array fails here.
        cancel.setText(p.buttons[0]);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, not when apply runs.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        // For example {"Cancel", "Download"} shows both buttons, while {"OK"} hides the action
        // button with GONE so it takes no space; any labels after the second are ignored.
        if (p.buttons.length > 1) {
            action.setText(p.buttons[1]);
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadListener != null) {
                        downloadListener.onDownload();
                    }
                }
            });
        } else {
            action.setVisibility(View.GONE);
        }
        // DialogParams starts with cancelable true, so the back key closes the dialog unless the
        // params turn it off.
        setCancelable(p.cancelable);
    }

    public void setup(DialogParams p, OnDownloadListener onDownload, OnCancelListener onCancel) {
        setDownloadListener(onDownload);
        setCancelListener(onCancel);
        apply(p);
    }

    public void setDownloadListener(OnDownloadListener l) {
        downloadListener = l;
    }

    public void setCancelListener(OnCancelListener l) {
        cancelListener = l;
    }
}
