/*
 * Collects a page range, an optional email address and a verification code for a document transfer
 * of a book. It checks them on the main thread, then builds and submits the request on a
 * background thread. The transfer URL comes from the launching intent; when that is absent, a URL
 * is fetched from the book's detail URL instead. Either way resolveTransferUrl rewrites it to the
 * transfer base plus the tail that starts at the book-name key. Results reach TransferHandler,
 * which shows the returned message in a dialog. On leaving, finishWithResult hands a fetched URL
 * back to the caller.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.core.util.PopupWindowHelper;
import com.chaoxing.core.util.StringHelper;
import com.chaoxing.core.widget.DialogBuilder;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.EmailValidator;
import com.gartetor.util.ToastHelper;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.gartetor.scholarship.document.IdNamePair;
import com.gartetor.widget.Switch;

public class BookDocumentTransfer extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		TextView.OnEditorActionListener {
	private TextView titleView;// 顶部标题
	private LinearLayout startPageLayout;
	private EditText startPageInput;
	private LinearLayout endPageLayout;
	private EditText endPageInput;
	private TextView startPageLabel; // 传递起始页
	private TextView endPageLabel;// 传递结束页
	private TextView pageNumNotice; // 此书共有
	private Switch switchView; // 发送至自己邮箱
	private LinearLayout emailGroup; // 邮箱输入区域
	private EditText emailInput;// 邮箱地址
	private Button backButton; // 返回上一页
	private Button submitButton; // 提交传递请求
	
	protected ProgressDialog progressDialog;

	private InputMethodManager inputMethodManager;
	private String transferUrl; // 传递地址
	private GestureDetector gestureDetector;// 左右滑动返回
	/**
	 * Filled in order with the start page, the end page, the switch as 1 or 0, and the
	 * verification code when the request URL is built.
	 */
	protected String transferFormat = ApiUrls.transferUrlFormat;
	/**
	 * Total page count, passed as a string extra; submit parses it and refuses any range that goes
	 * past it.
	 */
	protected String pageNum; // 图书页码
	/**
	 * Kept in step with the switch by onCheckedChanged and sent as 1 or 0 in the request.
	 */
	protected boolean switchOn = false;
	/**
	 * True when the launch transfer URL already carries an email parameter; the field is then
	 * locked and no email is appended to the request.
	 */
	private boolean emailFixed;
	private VerifyCodeHelper verifyCodeHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_transfer);
		initViews();
		initGestureDetector();
		resultHandler = new TransferHandler();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		// Every dismissal of the progress dialog refreshes the verification code before the next
		// attempt, whether it comes from the handler, the back button or the user cancelling.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				verifyCodeHelper.refresh();
			}
		});
		pageNum = getIntent().getStringExtra("pageNum");
		transferUrl = getIntent().getStringExtra("transferUrl");

		String email = "";
		// The email is read from the URL's emailKey parameter. An empty result leaves emailFixed
		// false, so the account's stored email is offered and stays editable.
		if (!StringHelper.isEmpty(transferUrl)) {
			// 设置邮箱
			email = emailFromTransferUrl(transferUrl);
			emailFixed = !TextUtils.isEmpty(email);
		}
		if (emailFixed) {
			emailInput.setText(email);
			emailInput.setEnabled(false);
		} else {
			emailInput.setText(AccountInfo.getInstance().getEmail());
		}

		pageNumNotice.setText(getString(R.string.transmit_pagenum_notice,
				pageNum));
		// 打开软键盘
		startPageInput.requestFocus();
		inputMethodManager.showSoftInput(startPageInput, 0);

		// The helper was created and bound in initViews, so the first code can be loaded here.
		verifyCodeHelper.refresh();
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new GestureBackListener(
				this) {
			@Override
			public void onSwipeBack() {
				finishWithResult();
			}
		});
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("文献传递");
		startPageLayout = (LinearLayout) findViewById(R.id.startPage);
		endPageLayout = (LinearLayout) findViewById(R.id.endPage);
		startPageLabel = (TextView) startPageLayout
				.findViewById(R.id.labelInfo);
		startPageLabel.setText("起始页");
		startPageInput = (EditText) startPageLayout.findViewById(R.id.editInfo);
		endPageLabel = (TextView) endPageLayout.findViewById(R.id.labelInfo);
		endPageLabel.setText("结束页");
		endPageInput = (EditText) endPageLayout.findViewById(R.id.editInfo);
		switchView = (Switch) findViewById(R.id.swh_select);
		switchView.setChecked(false); // 默认关闭
		switchView.setOnCheckedChangeListener(this);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setVisibility(View.VISIBLE);
		backButton = (Button) findViewById(R.id.btnBack);
		pageNumNotice = (TextView) findViewById(R.id.tvPageNumNotice);

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// The end-page field shows a search key, and onEditorAction turns that key into a submit.
		endPageInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		endPageInput.setOnEditorActionListener(this);

		emailGroup = (LinearLayout) findViewById(R.id.vEmailGroup);
		emailInput = (EditText) findViewById(R.id.etEmail);
		verifyCodeHelper = new VerifyCodeHelper();
		verifyCodeHelper.bind(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSubmit) {
			submit();
		} else if (id == R.id.btnBack) {
			// Closes any open progress dialog before the screen finishes.
			progressDialog.dismiss();
			finishWithResult();
		}
	}

	private void submit() {
		String startPage = startPageInput.getText().toString();
		String endPage = endPageInput.getText().toString();
		String code = verifyCodeHelper.getCode();
		String emailAddr = null;
		// Only an editable address is validated; with emailFixed it stays null and no email
		// parameter is added later.
		if (!emailFixed) {
			emailAddr = String.valueOf(emailInput.getText());
			if (!EmailValidator.isValid(emailAddr)) {
				ToastHelper.showToast(this, R.string.please_input_your_email_correctly);
				return;
			}
		}

		// 检查起始页和结束页正确性
		if (startPage.equals("") || endPage.equals("")) {
			ToastHelper.showToast(this, "请输入起始页和结束页");
		} else {
			int start = Integer.parseInt(startPage);
			int end = Integer.parseInt(endPage);
			// The page count is end minus start plus one: start 5 and end 5 is one page.
			if ((end - start + 1) > 50) {
				// For start 10 and end 60 the count is 51, over the limit; end 59 gives exactly 50
				// and passes.
				ToastHelper.showToast(this, "传递页数不能大于50");
			} else if ((end - start + 1) < 1) {
				// Reached when end is before start, for example start 8 and end 5 gives -2.
				ToastHelper.showToast(this, "传递页数不能小于1");
			} else {
				if (pageNum == null || pageNum.equals("")) {
					ToastHelper.showToast(this, "图书页码初始化失败");
				} else {
					int num = Integer.parseInt(pageNum);
					// Both ends are compared with the book's total: with 300 pages, the range 290
					// to 301 is refused although it spans only 12 pages.
					if (start > num || end > num) {
						ToastHelper.showToast(this,
								String.format("页码无效，本书共有%d页", num));
					} else {
						// The code is checked last, after every page check has passed.
						if (TextUtils.isEmpty(code)) {
							ToastHelper.showToast(this, "请输入验证码");
							return;
						}
						Log.i("Book", "switchOn ：" + switchOn);
						// emailAddr is null here when the email came fixed in the URL.
						sendTransferRequest(startPage, endPage, emailAddr, code);
					}
				}
			}
		}
	}

	private String emailFromTransferUrl(String transferUrl) {
		return NetworkUtils.getUrlParameter(transferUrl, emailKey);
	}

	public void sendTransferRequest(final String startPage,
			final String endPage, final String email, final String code) {
		progressDialog.setMessage("正在进行文献传递…");
		progressDialog.show();
		PopupWindowHelper.getInstance().addDialog(progressDialog);

		new Thread() {
			@Override
			public void run() {
				// With no URL from the intent, AccountInfo checks the email first. A pair with id
				// 0 means the email was refused, and its name is the message shown.
				if (StringHelper.isEmpty(transferUrl)) {
					IdNamePair pair = AccountInfo.getInstance().validateEmail(email);
					if (pair != null && pair.getId() == 0) {
						// 邮箱错误
						resultHandler.obtainMessage(MSG_ERROR, pair.getName()).sendToTarget();
						return;
					}
					// The fetched URL is stored in the field, so later submissions skip this fetch
					// and finishWithResult can return it.
					transferUrl = ScholarshipFetcher.getTransferUrl(getIntent()
							.getStringExtra("detailUrl"));
					if (StringHelper.isEmpty(transferUrl)) {
						resultHandler.obtainMessage(MSG_ERROR, "获取文献传递地址失败")
								.sendToTarget();
						progressDialog.dismiss();
						return;
					}
				}
				// This rewrites transferUrl in place; a URL without the book name is an error.
				transferUrl = resolveTransferUrl(transferUrl);
				if (StringHelper.isEmpty(transferUrl)) {
					resultHandler.obtainMessage(MSG_ERROR, "获取文献传递地址失败").sendToTarget();
					return;
				}
				// The resolved URL, then the formatted page range, switch flag and code, then a
				// URL-encoded email parameter only when an address was entered.
				String yzmUrl = transferUrl
						+ String.format(transferFormat, startPage, endPage,
								switchOn ? 1 : 0, code)
						+ (email == null ? "" : String.format(ApiUrls.transferEmailFormat, NetworkUtils.urlEncode(email)));
				IdNamePair pair = ScholarshipFetcher.submitTransfer(yzmUrl);
				int id = pair.getId();
				// Ids 0 and 1 both count as success; any other id is an error. In every case the
				// pair's name is the text shown to the user.
				if (id == 0 || id == 1) {
					resultHandler.obtainMessage(MSG_SUCCESS, pair.getName())
							.sendToTarget();
				} else {
					resultHandler.obtainMessage(MSG_ERROR, pair.getName())
							.sendToTarget();
				}
			}
		}.start();
	}

	// 取出地址中从书名参数开始的部分，拼接到传递基础地址后
	public static String resolveTransferUrl(String emailTransferUrl) {
		if (!StringHelper.isEmpty(emailTransferUrl)) {
			// Index 0 is handled like not found, so the key must follow some prefix. A URL with
			// the key at position 40 yields the base URL plus everything from position 40, the key
			// included.
			int index = emailTransferUrl.indexOf(bookNameKey);
			if (index > 0) {
				String tailUrl = emailTransferUrl.substring(index);
				return ApiUrls.transferBaseUrl + tailUrl;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Query parameter names looked up in transfer URLs: the first by emailFromTransferUrl, the
	 * second by resolveTransferUrl.
	 */
	public static String emailKey = "fbf.email";
	public static String bookNameKey = "fbf.bookname";
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = 2;

	private TransferHandler resultHandler;

	/**
	 * Runs on the main thread, because it is created in onCreate. It dismisses the progress dialog
	 * and shows the server's message in a dialog for both outcomes, unless the screen was left
	 * meanwhile: its window is gone then.
	 */
	class TransferHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			String fixMsg = "";
			switch (msg.what) {
			case MSG_SUCCESS:
				progressDialog.dismiss();
				fixMsg = (String) msg.obj;
				showMessage(fixMsg);
				break;
			case MSG_ERROR:
				progressDialog.dismiss();
				fixMsg = (String) msg.obj;
				showMessage(fixMsg);
				break;
			default:
				break;
			}
		}
	}

	private void showMessage(String message) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok_button, null);
		builder.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity only receives touches that no view consumed; the detector sees each one and
		// default handling still follows.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private void finishWithResult() {
		// A non-empty URL is handed back with RESULT_OK only when the email was not fixed by the
		// launch URL; otherwise no result is set.
		if (!emailFixed && !StringHelper.isEmpty(transferUrl)) {
			Intent extra = new Intent();
			extra.putExtra("transferUrl", transferUrl);
			setResult(RESULT_OK, extra);
		}
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 响应键盘上的搜索按钮
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (actionId == EditorInfo.IME_ACTION_DONE)
				|| (actionId == EditorInfo.IME_ACTION_NEXT)
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

			// The search, done and next actions and an Enter key release all submit; the event is
			// reported as handled.
			submit();

			return true;
		}

		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton b, boolean isChecked) {
		if (isChecked) {
			switchOn = true;
		} else {
			switchOn = false;
		}
	}
}
