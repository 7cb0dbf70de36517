/*
 * Shows the username and password of a newly quick-registered account and lets the user have them
 * sent by SMS to a phone number. Tapping send checks the number with FormVerifyUtils, then posts
 * the username, password and mobile number to the SMS service. The close button only dismisses the
 * dialog.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuickRegisterSuccessDialog extends BaseDialog {
	private TextView mUserNameTv;
	private TextView mPasswordTv;
	private EditText mPhoneEt;
	private TextView mSendTv;
	private ImageButton mClose;

	private String userName;
	private String password;
	private String mobile;

	public QuickRegisterSuccessDialog(Context context, String username,
			String password) {
		super(context);
		setContentView(ResourceUtils.getLayoutId(context, "pj_dialog_quick_register_success"));

		this.userName = username;
		this.password = password;

		mUserNameTv = (TextView) findViewById(ResourceUtils.getId(mContext,
				"pj_quick_regist_username"));
		mPasswordTv = (TextView) findViewById(ResourceUtils.getId(mContext,
				"pj_quick_regist_password"));
		mPhoneEt = (EditText) findViewById(ResourceUtils.getId(mContext,
				"pj_quick_regist_phone"));
		mSendTv = (TextView) findViewById(ResourceUtils.getId(mContext,
				"pj_quick_regist_send"));
		mClose = (ImageButton) findViewById(ResourceUtils.getId(mContext,
				"pj_quick_regist_close"));

		mUserNameTv.setText(username);
		mPasswordTv.setText(password);

		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		mSendTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The trimmed input goes into the mobile field because sendUserInfo reads it from
				// there instead of taking a parameter.
				mobile = mPhoneEt.getText().toString().trim();
				// An invalid number only shows a toast and leaves the dialog open for another try.
				if (!FormVerifyUtils.checkMobile(mobile)) {
					Toast.makeText(mContext, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				sendUserInfo();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
	}

	/*
	 * 发送账号信息
	 */
	private void sendUserInfo() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("userName", userName);
		param.put("password", password);
		param.put("mobile", mobile);

		// Only success is handled here, with a toast saying the account details were sent to the
		// phone.
		HttpUtils.post("https://uc.sdk.example/sms/sendUserInfo.do", param, new HttpListener() {
			@Override
			public void onSuccess(JSONObject jso, String info) {
				Utils.showToast("账号信息已发送您的手机，请注意查收并保管！");
			}
		});
		// This runs right after the request starts, so the dialog closes without waiting for the
		// reply.
		dismiss();
	}
}
