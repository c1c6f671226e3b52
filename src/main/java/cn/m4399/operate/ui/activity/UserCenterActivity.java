/*
 * Shows the name, nickname and uid of the current account, with two buttons. Switch logs in again
 * through switchAccount, shows the user it gets back and notifies the game's switch listener only
 * on success. Logout notifies the init listener's onUserAccountLogout only on success, then closes
 * the screen either way. Both game listeners come from CallbackHolder and may be null.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.support.CallbackHolder;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 用户中心：显示当前账号，可切换账号或注销
 */
public class UserCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same orientation as the game's SDK config, so the screen does not rotate away
        // from the game.
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        setContentView(FtnnRes.RLayout("m4399_ope_user_center"));
        showAccount(OperateCenter.getInstance().getCurrentAccount());

        findViewById(FtnnRes.RId("user_center_switch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateCenter.getInstance().switchAccount(UserCenterActivity.this,
                        new OperateCenter.OnLoginFinishedListener() {
                            @Override
                            public void onLoginFinished(boolean isSuccess, int resultCode, User currentUser) {
                                // The fields are refreshed with whatever user the callback gives,
                                // on success and on failure alike.
                                showAccount(currentUser);
                                OperateCenter.OnSwitchUserAccountListener l = CallbackHolder.getInstance()
                                        .getSwitchAccountListener();
                                // The switch listener is read at callback time, so it can be set
                                // after this screen opened.
                                if (isSuccess && l != null) {
                                    l.onSwitchUserAccountFinished(currentUser);
                                }
                            }
                        });
            }
        });

        findViewById(FtnnRes.RId("user_center_logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateCenter.getInstance().logout(new OperateCenter.OnLogoutFinishedListener() {
                    @Override
                    public void onLogoutFinished(boolean isSuccess, int resultCode) {
                        OperateCenter.OnInitGloabListener l = CallbackHolder.getInstance().getInitListener();
                        if (isSuccess && l != null) {
                            l.onUserAccountLogout();
                        }
                        // The activity finishes even when logout fails, for example with 0x0022
                        // when nobody was logged in.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Fills the three text views of the m4399_ope_user_center layout from the given user.
     */
    private void showAccount(User user) {
        ((TextView) findViewById(FtnnRes.RId("user_center_name"))).setText(user.getName());
        ((TextView) findViewById(FtnnRes.RId("user_center_nick"))).setText(user.getNick());
        ((TextView) findViewById(FtnnRes.RId("user_center_uid"))).setText(user.getUid());
    }
}
