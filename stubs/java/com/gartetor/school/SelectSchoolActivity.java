package com.gartetor.school;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in of the sign-in service (school choice and account check): lists the units (libraries) of
 * the area given in extra "areaId" (else of WebInterfaces.URL_SCHOOLLIST) from the server, takes user
 * name and password and lets the server check them. A user it accepts is kept (SaveLoginInfo,
 * AccountInfo), the LoginService listeners hear loginFinish and the answer is RESULT_OK.
 */
public class SelectSchoolActivity extends Activity implements View.OnClickListener {

	private static final String UNITS_URL = "http://api.service.example/apis/unit/schools4Area.jspx?areaId=";
	private static final String LOGIN_URL = "http://api.service.example/apis/unit/login.jspx";

	private final List<String> unitIds = new ArrayList<String>();
	private ArrayAdapter<String> units;
	private ListView lvUnits;
	private EditText etName;
	private EditText etPassword;
	private LoginService.LoginServiceBinder binder;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (LoginService.LoginServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		String city = getIntent().getStringExtra("cityName");
		title.setText(city == null ? "选择单位并登录" : city);
		lvUnits = new ListView(this);
		lvUnits.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		units = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		lvUnits.setAdapter(units);
		etName = new EditText(this);
		etName.setHint("用户名");
		etPassword = new EditText(this);
		etPassword.setHint("密码");
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button btnLogin = new Button(this);
		btnLogin.setText("登录");
		btnLogin.setOnClickListener(this);
		root.addView(title);
		root.addView(lvUnits, new LinearLayout.LayoutParams(-1, 0, 1));
		for (View v : Arrays.asList(etName, etPassword, btnLogin)) {
			root.addView(v);
		}
		setContentView(root);
		bindService(new Intent(this, LoginService.class), connection, Context.BIND_AUTO_CREATE);
		int areaId = getIntent().getIntExtra("areaId", -1);
		final String url = areaId < 0 ? WebInterfaces.URL_SCHOOLLIST : UNITS_URL + areaId;
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... params) {
				try {
					return new JSONObject(NetUtil.getString(url)).getJSONArray("msg");
				} catch (Exception e) {
					return new JSONArray();
				}
			}

			@Override
			protected void onPostExecute(JSONArray list) {
				for (int i = 0; i < list.length(); i++) {
					unitIds.add(list.optJSONObject(i).optString("id"));
					units.add(list.optJSONObject(i).optString("name"));
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int unit = lvUnits.getCheckedItemPosition();
		final String name = etName.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (unit < 0 || unit >= unitIds.size() || name.length() == 0 || password.length() == 0) {
			ToastManager.showTextToast(this, "请选择单位并输入用户名和密码");
			return;
		}
		final List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("unitId", unitIds.get(unit)),
				new BasicNameValuePair("uname", name), new BasicNameValuePair("pwd", password));
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					return new JSONObject(NetworkUtils.post(LOGIN_URL, form));
				} catch (Exception e) {
					return new JSONObject();
				}
			}

			@Override
			protected void onPostExecute(JSONObject answer) {
				if (answer.optInt("result") != 1) {
					ToastManager.showTextToast(SelectSchoolActivity.this, answer.optString("msg", "登录失败"));
					return;
				}
				SaveLoginInfo.save(SelectSchoolActivity.this, answer.optString("uid"), name, SaveLoginInfo.LOGIN_ONLINE);
				AccountInfo.getInstance().setUnitId(answer.optString("unitId"));
				if (binder != null) {
					// Signed in now: the service tells its listeners loginFinish.
					binder.checkNeedLogin(SelectSchoolActivity.this, false);
				}
				setResult(RESULT_OK);
				finish();
			}
		}.execute();
	}
}
