/*
 * Connects the Unity game to PJSDK. onCreate initializes the SDK with appid and appkey and
 * registers a logout listener that tells the game and starts login again. Login, Pay and
 * UpdatePlayerInfo override the base hooks to call the SDK, and only a successful login is
 * reported back to the game through U3DInterface.SendMessage. The floating view is shown after
 * login and on onStart, hidden on onStop, and the SDK is destroyed in onDestroy.
 */
package com.zalrilin.sstx.solnevio;

import android.os.Bundle;

import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.LogoutListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.UploadPlayInfoListener;
import com.unity3d.player.UnityPlayer;
import com.lanbevex.sstx.CommonActivityWithJPush;
import com.lanbevex.sstx.MessageType;
import com.lanbevex.sstx.U3DInterface;

public class MainActivity extends CommonActivityWithJPush {

    private int appid = 2014;
    private String appkey = "YOUR_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PJSDK.initialize(this, appid, appkey, true);

        PJSDK.setLogoutListener(new LogoutListener() {
            @Override
            public void onLogout() {
                // 注销后通知游戏并重新登录
                U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
                // Re-enters Login below, which runs super.Login and opens the SDK login again.
                Login();
            }
        });

    }

    @Override
    public void Login() {
        super.Login();
        // Posts the SDK call to the UI thread of the current Unity activity, so the method can be
        // called from any thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PJSDK.doLogin(new LoginListener() {
                    @Override
                    public void onSuccess(UserBean u) {
                        super.onSuccess(u);
                        // 进入游戏
                        String msg = "r=solnevio&token=" + u.getToken();
                        U3DInterface.SendMessage(MessageType.ON_LOGIN, msg);

                        PJSDK.showFloatingView();
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }
                });
            }
        });
    }

    @Override
    public void Pay(final String payInfo) {
        super.Pay(payInfo);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //payInfo 格式：“金额 游戏订单号”，以空格分隔
                String[] pinfo = payInfo.split(" ");
                String subject = "购买" + pinfo[0] + "0个元宝";
                float price = Float.valueOf(pinfo[0]);//金额
                String orderID = pinfo[1];//游戏订单号
                String desc = "游戏道具，充值可得" ;

                // All three callbacks are empty, so no payment result is sent to the game from
                // here.
                PJSDK.doPay(subject, price, desc, orderID, new PayListener() {
                    @Override
                    public void onPaySuccess() {
                    }

                    @Override
                    public void onPayFailure() {
                    }

                    @Override
                    public void onPayCancel() {
                    }

                });
            }
        });

    }

    @Override
    public void UpdatePlayerInfo(final String playerInfo) {
        super.UpdatePlayerInfo(playerInfo);

        // The role is built from the inherited roleName, roleLevel, zoneName and balance fields,
        // not from playerInfo. Level and balance are parsed with Integer.parseInt, so non-numeric
        // text throws NumberFormatException.
        RoleInfo role = new RoleInfo(roleName, Integer.parseInt(roleLevel), zoneName, Integer.parseInt(balance));//创建角色类
        PJSDK.uploadPlayInfo(role,new UploadPlayInfoListener() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
            }
        });//上传角色数据
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The floating view is hidden while the activity is stopped and shown again in onStart.
        PJSDK.hideFloatingView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PJSDK.showFloatingView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK after the activity's own teardown.
        PJSDK.destroy();
    }
}
