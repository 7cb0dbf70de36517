/*
 * Runs a login dialog with five panels (login, registration, password recovery, password change
 * and a recommendation web page) and switches among them by setting one visible and the rest gone.
 * The constructor inflates the layout and calls initView, which binds views and listeners, applies
 * the cached configuration to the title and third-party icons, sets up the recommendation WebView
 * and loads the username history. The registration, one-key, password, token and third-party paths
 * each build a parameter map and start a LoginTask that receives the caller's LoginListener and
 * this dialog. The password, token and third-party paths also write the username to static Consts
 * fields before the task starts. show(boolean) registers the broadcast receiver that dismiss()
 * unregisters, so the dialog is opened through show(boolean).
 */
package com.solnevio.sdk.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.bean.ConfigurationBean;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.PJWebViewDownLoadListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.StringUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends BaseDialog, whose mContext field supplies the context for resource lookups, receiver
 * registration and every activity launch here.
 */
public class MainDialog extends BaseDialog implements Serializable {

    /**
     * Gets onCancel when the back key closes the dialog and is passed to every LoginTask; the
     * back-key handler checks it for null before calling it.
     */
    private LoginListener mLoginListener;

    private ImageView mTitleIcon;
    private TextView mTitleText;
    private ImageButton mTitleClose;
    private RadioButton mLoginButton;
    private RadioButton mRegistButton;
    private RadioButton mRecommendButton;

    private RelativeLayout mLoginLayout;
    private EditText mLoginUserName;
    private ImageView mLoginExpand;
    private EditText mLoginPassword;
    private TextView mLoginEntry;
    private TextView mLoginForget;
    private CheckBox mLoginRemember;
    private ListView mLoginHistory;
    private LinearLayout mThirdPartLogin;
    private TextView mThirdPartTips;

    private RelativeLayout mModifyLayout;
    private EditText mModifyPassword;
    private EditText mModifyRepassword;
    private Button mModifyEntry;

    private RelativeLayout mFindLayout;
    private EditText mFindPhone;
    private EditText mFindAuthcode;
    private Button mFindGetCode;
    private Button mFindCheckPhone;

    private RelativeLayout mRegistLayout;
    private EditText mRegistUserName;
    private EditText mRegistPassword;
    private EditText mRegistRePassword;
    private CheckBox mRegistAgreement;
    private TextView mRegistProtect;
    private Button mRegistOneKey;
    private Button mRegistEntry;

    private ImageLoader mImageLoader;

    /**
     * The adapter wraps the same list object that initData loads, so the dropdown shows exactly
     * the stored history in its stored order.
     */
    private ArrayAdapter<String> mHistoryUserNameAdapter;
    /**
     * Entry 0 is treated as the most recent login and prefilled by initData.
     */
    private List<String> mHistoryUserNameList;

    /**
     * The content view is set first because every findViewById in initView depends on it, and
     * mImageLoader is assigned before initView because configurationView uses it to load icons.
     */
    public MainDialog(Context context, LoginListener listener) {
        super(context);
        this.setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_main"));
        mLoginListener = listener;
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key is consumed: it closes the dialog and reports a cancel, and
                // any other key returns false so default handling still applies.
                boolean res = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (mLoginListener != null) {
                        mLoginListener.onCancel();
                    }
                    res = true;
                }
                return res;
            }

        });
        mImageLoader = ImageLoaderFactory.getImageLoader(getContext());
        initView();
    }

    /**
     * Resolves every view id by name at runtime through ResourceUtils and attaches the listeners
     * declared below as fields; the listener fields are initialized before the constructor body
     * runs, so they are non-null here.
     */
    private void initView() {
        mTitleIcon = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
        mTitleText = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
        mTitleClose = (ImageButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_close"));

        mLoginButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_login"));
        mRegistButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_regist"));
        mRecommendButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_recommend"));

        mTitleClose.setOnClickListener(mTitleCloseListener);
        mLoginButton.setOnClickListener(mLoginButtonListener);
        mRegistButton.setOnClickListener(mRegistButtonListener);
        mRecommendButton.setOnClickListener(mRecommendButtonListener);

        mLoginLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_login_layout"));
        mLoginUserName = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_login_username"));
        mLoginExpand = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_expand"));
        mLoginPassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_login_password"));
        mLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_entry"));
        mLoginForget = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_forget"));
        mLoginRemember = (CheckBox) findViewById(ResourceUtils.getId(mContext, "pj_main_login_remember"));
        mLoginHistory = (ListView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_userlist"));
        mThirdPartLogin = (LinearLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_login_third"));
        mThirdPartTips = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_third_tips"));

        mLoginEntry.setOnClickListener(mLoginEntryListener);
        mLoginForget.setOnClickListener(mLoginForgetListener);
        mLoginExpand.setOnClickListener(mLoginExpandListener);
        mLoginHistory.setOnItemClickListener(mLoginItemListener);

        mModifyLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_motify_layout"));
        mModifyPassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_motify_password"));
        mModifyRepassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_motify_repassword"));
        mModifyEntry = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_motify_entry"));
        mModifyEntry.setOnClickListener(mModifyEntryListener);

        mFindLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_find_layout"));
        mFindPhone = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_find_phone"));
        mFindAuthcode = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_find_authcode"));
        mFindGetCode = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_find_getcode"));
        mFindCheckPhone = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_find_check"));
        mFindCheckPhone.setOnClickListener(mFindCheckPhoneListener);
        mFindGetCode.setOnClickListener(mFindGetCodeListener);

        mRegistLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_layout"));
        mRegistUserName = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_username"));
        mRegistPassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_password"));
        mRegistRePassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_repassword"));
        mRegistAgreement = (CheckBox) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_agreement"));
        mRegistProtect = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_protect"));
        mRegistOneKey = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_onekey"));
        mRegistEntry = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_entry"));
        mRegistOneKey.setOnClickListener(mRegistOneKeyListener);
        mRegistEntry.setOnClickListener(mRegistEntryListener);
        mRegistProtect.setOnClickListener(mRegistProtectListener);
        // performClick on the radio button both checks it and runs mLoginButtonListener, so the
        // login panel opens by default; the 50 ms post runs it on a later main-thread pass, after
        // the constructor has finished binding all panels.
        mLoginButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                mLoginButton.performClick();
            }

        }, 50);

        // These fields are declared lower in the class but must be bound here, before
        // configWebview and before any tab click, because the tab listeners hide or show
        // mRecommendLayout.
        mRecommendLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_recommend_layout"));
        mRecommendWebView = (WebView) findViewById(ResourceUtils.getId(mContext, "pj_main_recommend_webview"));
        mRecommendProgressBar = (ProgressBar) findViewById(ResourceUtils.getId(mContext, "pj_main_recommend_load"));
        configurationView();
        configWebview();
        initData();
    }

    /**
     * Reads the JSON cached under the key "configuration" and parses it into a
     * ConfigurationResponse; with no cached string nothing changes and the layout's own defaults
     * stay.
     */
    private void configurationView() {
        // These options apply only to the title icon: the image is cached in memory and on disk,
        // and the default icon drawable is shown if loading fails. The third-party icons use the
        // loader's default options.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(ResourceUtils.getDrawableId(mContext, "pj_icon_default")).build();
        String configurationStr = AppCacheUtils.get(mContext).getString("configuration");
        if (!TextUtils.isEmpty(configurationStr)) {
            Gson gson = new Gson();
            ConfigurationResponse response = gson.fromJson(configurationStr, ConfigurationResponse.class);
            if (response != null) {
                if (response.getData().title != null) {
                    String titleLogo = response.getData().title.img;
                    String titleName = response.getData().title.text;
                    // A title image takes precedence over title text, and only one of the two
                    // views stays visible; if both are empty, both views keep their layout
                    // visibility.
                    if (!TextUtils.isEmpty(titleLogo)) {
                        mTitleIcon.setVisibility(View.VISIBLE);
                        mTitleText.setVisibility(View.GONE);
                        mImageLoader.displayImage(titleLogo, mTitleIcon, options);
                    } else if (!TextUtils.isEmpty(titleName)) {
                        mTitleText.setVisibility(View.VISIBLE);
                        mTitleIcon.setVisibility(View.GONE);
                        mTitleText.setText(titleName);
                    }
                }
                ArrayList<ConfigurationBean.ThridPartInfo> thirdPartInfos = response.getData().thirdPartyLogin;
                // One LayoutParams object is reused for every icon, giving each a 20dp margin on
                // the left and right, which Utils.dip2px converts to pixels for the screen
                // density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = Utils.dip2px(mContext, 20);
                params.leftMargin = Utils.dip2px(mContext, 20);
                // A null or empty list hides both the icon row and its tips text; otherwise one
                // ImageView is added per entry, in list order.
                if (thirdPartInfos != null && thirdPartInfos.size() > 0) {
                    mThirdPartLogin.setVisibility(View.VISIBLE);
                    mThirdPartTips.setVisibility(View.VISIBLE);
                    int count = thirdPartInfos.size();
                    for (int i = 0; i < count; i++) {
                        // info is final so each click listener captures its own entry: the icon
                        // opens that entry's url in H5WebViewActivity with URL_TYPE_THIRD_LOGIN
                        // and the entry name as the title.
                        final ConfigurationBean.ThridPartInfo info = thirdPartInfos.get(i);
                        ImageView v = new ImageView(mContext);
                        v.setLayoutParams(params);
                        mImageLoader.displayImage(info.logo, v);
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, H5WebViewActivity.class);
                                intent.putExtra("url", info.url);
                                intent.putExtra("params", "?");
                                intent.putExtra("url_type", H5WebViewActivity.URL_TYPE_THIRD_LOGIN);
                                intent.putExtra("title", info.name);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is
                                // not an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }

                        });
                        mThirdPartLogin.addView(v);
                    }
                } else {
                    mThirdPartLogin.setVisibility(View.GONE);
                    mThirdPartTips.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Prefills the username with the most recent history entry; if a token is stored for that
     * name, the password field gets the fixed marker "PJSDKPWD" so that pressing login verifies
     * the token instead of sending a password. An empty history hides the dropdown arrow.
     */
    private void initData() {
        mHistoryUserNameList = Utils.getUserNameList();
        if (mHistoryUserNameList.size() > 0) {
            String lastlogin = mHistoryUserNameList.get(0);
            mLoginExpand.setVisibility(View.VISIBLE);
            mLoginUserName.setText(lastlogin);
            String token = Utils.getTokenByUserName(lastlogin);
            if (!TextUtils.isEmpty(token)) {
                mLoginPassword.setText("PJSDKPWD");
            }
            mLoginExpand.setVisibility(View.VISIBLE);
        } else {
            mLoginExpand.setVisibility(View.GONE);
        }
        mHistoryUserNameAdapter = new ArrayAdapter<String>(mContext, ResourceUtils.getLayoutId(mContext,
                "pj_adapter_account_choose_item"), mHistoryUserNameList);
        // Clearing the username also clears the password, so neither the marker nor a typed
        // password stays behind for whatever name is entered next.
        mLoginUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(s.toString())) {
                    mLoginPassword.setText("");
                }
            }

        });
        mLoginHistory.setAdapter(mHistoryUserNameAdapter);
    }

    /**
     * The tab and panel listeners below each set exactly one of the five panels visible and the
     * other four gone.
     */
    private View.OnClickListener mLoginButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mLoginLayout.setVisibility(View.VISIBLE);
            mFindLayout.setVisibility(View.GONE);
            mModifyLayout.setVisibility(View.GONE);
            mRegistLayout.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.GONE);
        }

    };

    private View.OnClickListener mRegistButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mLoginLayout.setVisibility(View.GONE);
            mFindLayout.setVisibility(View.GONE);
            mModifyLayout.setVisibility(View.GONE);
            mRegistLayout.setVisibility(View.VISIBLE);
            mRecommendLayout.setVisibility(View.GONE);
        }

    };

    /**
     * The recommendation page loads only on the first selection of the tab; later selections show
     * the page already in the WebView without reloading it.
     */
    private View.OnClickListener mRecommendButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mLoginLayout.setVisibility(View.GONE);
            mFindLayout.setVisibility(View.GONE);
            mModifyLayout.setVisibility(View.GONE);
            mRegistLayout.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.VISIBLE);
            if (isFirstShowRecommend) {
                String url = "http://ng.sdk.example/wap/sdk4/recomand.do?" + Utils.getPublicParams();
                // The signature is computed over the URL built so far and then appended as the
                // last parameter, so the public parameters are signed but the sign value itself is
                // not.
                url += "sign=" + Utils.getSignByParams(url);
                mRecommendWebView.loadUrl(url);
            }
            isFirstShowRecommend = false;
        }

    };

    /**
     * Validates the username and then the password with FormVerifyUtils, stopping at the first
     * failure with a toast (the messages ask for a 6-15 character username and a 6-30 character
     * password). Neither field is trimmed here.
     */
    private View.OnClickListener mLoginEntryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String username = mLoginUserName.getText().toString();
            String password = mLoginPassword.getText().toString();

            if (!FormVerifyUtils.checkUserName(username)) {
                Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
            } else if (!FormVerifyUtils.checkPassword(password)) {
                Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
            } else {
                String token = Utils.getTokenByUserName(username);
                // The Remember checkbox is saved to Consts before either request starts, so the
                // LoginTask can read it.
                Consts.IS_REMEMBER_PASSWORD = mLoginRemember.isChecked();
                // The token path needs all three conditions: the name is in the history, the
                // password field holds the marker, and a token is stored. For example, a prefilled
                // history name with its marker goes to doTokenVerify, but if the user replaces the
                // marker with a typed password, doLogin sends those credentials.
                if (mHistoryUserNameList.contains(username) && TextUtils.equals(password, "PJSDKPWD")
                        && !StringUtils.isEmpty(token)) {
                    Consts.LOGIN_USERNAME = username;
                    doTokenVerify(token);
                } else {
                    doLogin(false, username, password);
                }
            }
        }

    };

    /**
     * Opens the password-recovery page in H5WebViewActivity with url_type 4; unlike the other
     * launches here, it adds no FLAG_ACTIVITY_NEW_TASK.
     */
    private View.OnClickListener mLoginForgetListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url_type", 4);
            intent.putExtra("url", "http://uc.sdk.example/wap/user/findPassword.do");
            intent.putExtra("title", "忘记密码");
            intent.putExtra("params", "?");
            mContext.startActivity(intent);
        }

    };

    /**
     * Toggles the history dropdown and swaps the arrow between the expand and collapse drawables
     * to match its new visibility.
     */
    private View.OnClickListener mLoginExpandListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mLoginHistory.getVisibility() == View.VISIBLE) {
                mLoginHistory.setVisibility(View.GONE);
                mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
            } else {
                mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_collapse_large_holo_light"));
                mLoginHistory.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * Choosing a history entry fills the username, sets the password to the marker when a token is
     * stored for it (or clears it otherwise), then closes the dropdown and resets the arrow.
     */
    private AdapterView.OnItemClickListener mLoginItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemChoose = (String) parent.getItemAtPosition(position);
            mLoginUserName.setText(itemChoose);
            String token = Utils.getTokenByUserName(itemChoose);
            if (!TextUtils.isEmpty(token)) {
                mLoginPassword.setText("PJSDKPWD");
            } else {
                mLoginPassword.setText("");
            }
            mLoginHistory.setVisibility(View.GONE);
            mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
        }

    };

    private View.OnClickListener mModifyEntryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }

    };

    /**
     * Switches straight to the password-change panel; no phone or code check runs in this handler.
     */
    private View.OnClickListener mFindCheckPhoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mLoginLayout.setVisibility(View.GONE);
            mFindLayout.setVisibility(View.GONE);
            mModifyLayout.setVisibility(View.VISIBLE);
            mRegistLayout.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.GONE);
        }

    };

    private View.OnClickListener mFindGetCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The number is trimmed before checkMobile, and an invalid number shows a toast and
            // returns early.
            String phone = mFindPhone.getText().toString().trim();
            if (!FormVerifyUtils.checkMobile(phone)) {
                Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
        }

    };

    /**
     * The agreement checkbox must be ticked; quick login then runs with null credentials, so
     * doLogin takes its quick branch and sends an empty parameter map.
     */
    private View.OnClickListener mRegistOneKeyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!mRegistAgreement.isChecked()) {
                Toast.makeText(mContext, "必须接受用户协议", Toast.LENGTH_SHORT).show();
            } else {
                doLogin(true, null, null);
            }
        }

    };

    /**
     * Trims all three fields and checks them in order: username length, username characters,
     * password length, password characters, password confirmation, then the agreement box. The
     * first failure shows its toast and returns, and only input that passes every check reaches
     * doReg.
     */
    private View.OnClickListener mRegistEntryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String username = mRegistUserName.getText().toString().trim();
            String password = mRegistPassword.getText().toString().trim();
            String cfmPwd = mRegistRePassword.getText().toString().trim();
            if (!FormVerifyUtils.checkUserName(username)) {
                Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // matches() tests the whole string, so each character must be a letter, digit,
                // comma, underscore, at sign, dot or hyphen; for example "ab cd12" fails because
                // trimming leaves the inner space.
                Pattern userNamePattern = Pattern.compile("[A-Za-z0-9,_@\\.-]+");
                Matcher userNameMatcher = userNamePattern.matcher(username);
                if (!userNameMatcher.matches()) {
                    Toast.makeText(mContext, "账号包含不合法字符", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (!FormVerifyUtils.checkPassword(password)) {
                Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Passwords are limited to ASCII letters and digits, so "abc123" passes and
                // "abc_123" fails.
                Pattern pattern = Pattern.compile("[A-Za-z0-9]+");
                Matcher matcher = pattern.matcher(password);
                if (!matcher.matches()) {
                    Toast.makeText(mContext, "密码不能包含特殊字符", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // TextUtils.equals compares the trimmed password and confirmation, so surrounding
            // spaces do not cause a mismatch.
            if (!TextUtils.equals(cfmPwd, password)) {
                Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!mRegistAgreement.isChecked()) {
                Toast.makeText(mContext, "必须接受用户协议", Toast.LENGTH_SHORT).show();
                return;
            }
            doReg(username, password);
        }

    };

    private View.OnClickListener mRegistProtectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url", "http://ng.sdk.example/pages/agreement.htm");
            intent.putExtra("params", "?");
            intent.putExtra("url_type", 5);
            intent.putExtra("title", "用户协议");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

    };

    /**
     * The close button dismisses without calling onCancel, unlike the back key.
     */
    private View.OnClickListener mTitleCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }

    };

    /**
     * Sends the chosen username and password to Api.REG through the LoginTask constructor that has
     * no quick-login flag.
     */
    private void doReg(String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", username);
        params.put("password", password);
        LoginTask task = new LoginTask(mContext, Api.REG, params, mLoginListener, this);
        task.start();
    }

    /**
     * 实现登陆接口的调用
     * 
     * @param isQuickLogin
     *            true表示快速登录
     */
    private void doLogin(boolean isQuickLogin, String username, String password) {
        // Quick login posts to Api.QUICK_LOGIN with no credentials and records the fixed guest
        // label "游客" (guest) as the username. A normal login records the username and sends both
        // fields to Api.LOGIN.
        Map<String, String> params = new HashMap<String, String>();
        String apiUrl = Api.LOGIN;
        if (isQuickLogin) {
            apiUrl = Api.QUICK_LOGIN;
            Consts.LOGIN_USERNAME = "游客";
        } else {
            Consts.LOGIN_USERNAME = username;
            params.put("userName", username);
            params.put("password", password);
        }
        LoginTask task = new LoginTask(mContext, isQuickLogin, apiUrl, params, mLoginListener, this);
        task.start();
    }

    /**
     * Sends only the stored token to Api.TOKEN_VERIFY; callers set Consts.LOGIN_USERNAME first, so
     * the LoginTask sees the name that the token belongs to.
     */
    private void doTokenVerify(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        LoginTask task = new LoginTask(mContext, Api.TOKEN_VERIFY, params, mLoginListener, this);
        task.start();
    }

    /**
     * Emptying the field also removes the marker, so the next login press sends typed credentials
     * instead of verifying a token.
     */
    public void cleanPassword() {
        if (mLoginPassword != null) {
            mLoginPassword.setText("");
        }
    }

    /**
     * Unregisters the receiver before the dialog closes. show(boolean) must have run first,
     * because unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered.
     */
    @Override
    public void dismiss() {
        mContext.unregisterReceiver(mReceiver);
        super.dismiss();
    }

    /**
     * Creates a new receiver on each show so that dismiss always unregisters the one registered
     * here. RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from the
     * app itself; older versions use the two-argument overload.
     */
    public void show(boolean autoLogin) {
        mReceiver = new DoThirdLoginReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, new IntentFilter(Consts.DO_THIRD_LOGIN),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, new IntentFilter(Consts.DO_THIRD_LOGIN));
        }
        super.show();
    }

    private WebView mRecommendWebView;
    private ProgressBar mRecommendProgressBar;
    private RelativeLayout mRecommendLayout;
    /**
     * Gates the one-time load in mRecommendButtonListener and is cleared after the first selection
     * of the tab.
     */
    private boolean isFirstShowRecommend = true;

    /**
     * Enables JavaScript for the page and its bridge, fits wide pages to the view width, and uses
     * LOAD_NO_CACHE so that each load fetches from the network.
     */
    private void configWebview() {
        mRecommendWebView.getSettings().setJavaScriptEnabled(true);
        mRecommendWebView.getSettings().setUseWideViewPort(true);
        mRecommendWebView.getSettings().setLoadWithOverviewMode(true);
        mRecommendWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mRecommendWebView.setVerticalScrollBarEnabled(false);
        mRecommendWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mRecommendProgressBar.setVisibility(View.GONE);
            }

        });
        mRecommendWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress == 100) {
                    mRecommendProgressBar.setVisibility(View.GONE);
                } else {
                    mRecommendProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Exposes MyJavascriptInterface to page scripts as the global object pjsdk; only methods
        // annotated with @JavascriptInterface can be called from the page.
        mRecommendWebView.addJavascriptInterface(new MyJavascriptInterface(), "pjsdk");
        mRecommendWebView.setDownloadListener(new PJWebViewDownLoadListener(mContext));
    }

    /**
     * Handles the DO_THIRD_LOGIN broadcast: it stores the username extra, marks the session as
     * third-party in Consts, and verifies the token extra through the same token path used for
     * remembered logins.
     */
    public class DoThirdLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Consts.LOGIN_USERNAME = intent.getStringExtra("username");
            Consts.IS_THIRD_PART = true;
            doTokenVerify(intent.getStringExtra("token"));
        }
    }

    private DoThirdLoginReceiver mReceiver;

    /**
     * Page scripts call openDetail on a WebView worker thread, not on the main thread; the method
     * only starts H5WebViewActivity with the given URL, url_type 5 and the title "推荐详情"
     * (recommendation detail).
     */
    public class MyJavascriptInterface {

        @JavascriptInterface
        public void openDetail(String url) {
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("params", "?");
            intent.putExtra("url_type", 5);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("title", "推荐详情");
            mContext.startActivity(intent);
        }
    }
}
