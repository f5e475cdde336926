/*
 * Binds a phone number to the logged-in user in two steps: request a verification code for the
 * number, then submit the code, the encoded username and password, and the phone. On status 1 the
 * new password is written into the shared user object and saved locally. The phone is returned to
 * the caller with RESULT_OK and the screen closes. The screen is opened with
 * startActivityForResult, so the caller's onActivityResult receives the "phone" extra.
 */
package com.telsario.huanreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.R;
import com.telsario.huanreader.bean.UserInfo;
import com.telsario.huanreader.dao.UserDao;
import com.telsario.huanreader.http.request.GetVcodeRequest;
import com.telsario.huanreader.http.request.RegisterRequest;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.huanreader.utils.XorValue;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

public class BandphoneActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhone;
	private EditText etPass;
	private EditText etVcode;
	/**
	 * These three fields are filled from the inputs only after validation, just before a request
	 * is sent.
	 */
	private String vCode;
	private String phone;
	private String pw;
	/**
	 * Points to the same object as ChatReaderApplication.userInfo, so changing it here changes the
	 * app-wide user.
	 */
	private UserInfo uinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bandphone, true);
		initView();
		// tvTitle exists only after setContentView with the title bar has run, so this line must
		// follow it.
		tvTitle.setText("绑定手机号");
		uinfo=ChatReaderApplication.userInfo;
	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPass = (EditText) findViewById(R.id.etPass);
		etVcode = (EditText) findViewById(R.id.etVcode);
		findViewById(R.id.btnSure).setOnClickListener(this);
		findViewById(R.id.tvGetcode).setOnClickListener(this);
	}

	/**
	 * 拉起Activity
	 * */
	public static void lancherActivity(Activity cxt, int requstcode) {
		Intent intent = new Intent(cxt, BandphoneActivity.class);
		cxt.startActivityForResult(intent, requstcode);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvGetcode:
			// Requesting a code needs only a non-blank phone; the password and code fields are not
			// checked here.
			if (StringUtil.isBlank(etPhone.getText().toString())) {
				ToolUtil.Toast(this, "请输入手机号！");
			} else {
				phone = etPhone.getText().toString();
				getVcode();
			}
			break;
		case R.id.btnSure:
			// Binding checks phone, password and code in that order and prompts only for the first
			// blank one.
			if (StringUtil.isBlank(etPhone.getText().toString())) {
				ToolUtil.Toast(this, "请输入手机号！");
			} else if (StringUtil.isBlank(etPass.getText().toString())) {
				ToolUtil.Toast(this, "请输入密码！");
			} else if (StringUtil.isBlank(etVcode.getText().toString())) {
				ToolUtil.Toast(this, "请输入验证码！");
			} else {
				phone = etPhone.getText().toString();
				pw = etPass.getText().toString();
				vCode = etVcode.getText().toString();
				register();
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVcode() {
		RequestParams params = new RequestParams();
		// The code type is looked up under the "register" key of CommonUtils.VCODE_TYPES.
		params.put("Type", CommonUtils.VCODE_TYPES.get("register"));
		params.put("Phone", phone);
		new GetVcodeRequest().post("https://api.reader.example/User/ValidateCode.aspx", params,
				new GetVcodeRequest.GetVcodeListener() {

					@Override
					public void success(int statusCode, String statusMsg) {
						// Status 1 means the code was sent; any other status shows the server's
						// message.
						if (statusCode == 1) {
							ToolUtil.Toast(BandphoneActivity.this,
									"请查收验证码〜");
						} else {
							ToolUtil.Toast(BandphoneActivity.this, statusMsg);
						}
					}

					@Override
					public void fail(int statusCode, String statusMsg) {
						ToolUtil.Toast(BandphoneActivity.this, statusMsg);
					}
				});
	}

	private void register() {
		RequestParams params = new RequestParams();
		params.put("ValidateCode", vCode);
		// The username comes from the current user and is not typed in; the username and password
		// are each encoded with XorValue.getEncode and their own key, while the phone and code are
		// sent as typed.
		params.put("UN", XorValue.getEncode(uinfo.username, "USER_LOGIN_KEY_PLACEHOLDER"));
		params.put("PWD", XorValue.getEncode(pw, "PASSWORD_KEY_PLACEHOLDER"));
		params.put("Phone", phone);
		new RegisterRequest().post("https://api.reader.example/User/I/BindPhone.aspx", params,
				new RegisterRequest.RegisterListener() {

					@Override
					public void success(int statusCode, String statusMsg) {
						if (statusCode == 1) {
							ToolUtil.Toast(BandphoneActivity.this,
									"绑定手机号成功");
							// The password is set before the save so the stored record matches the
							// new binding, and the result is set before finish so the caller
							// receives the phone.
							uinfo.pwd = pw;
							UserDao.getInstance(BandphoneActivity.this).insertOrUpdateUser(uinfo);
							Intent intent = new Intent();
							intent.putExtra("phone", phone);
							setResult(Activity.RESULT_OK, intent);
							BandphoneActivity.this.finish();
						} else {
							ToolUtil.Toast(BandphoneActivity.this, statusMsg);
						}
						
					}

					@Override
					public void fail(int statusCode, String statusMsg) {
						// Transport failures and server-side rejections both end in a toast with
						// the message, and the screen stays open for a retry.
						ToolUtil.Toast(BandphoneActivity.this, statusMsg);
					}
				});
	}

}
