/*
 * Shows a yes/no dialog as an activity and reports the choice to a callback that is registered
 * elsewhere under a string key. The launching Intent carries that key as "id" and the text as
 * "msg". Pressing 是 passes 1 and 否 passes 2 to the callback found in DialogCallbackRegistry, and
 * the activity finishes either way. On API 11 and later, touching outside the dialog does not
 * dismiss it, so one of the two buttons has to be pressed.
 */
package com.gartetor.upload.book;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.core.ResourceUtils;
import com.chaoxing.download.DialogCallback;
import com.chaoxing.download.DialogCallbackRegistry;

public class AlertDialogActivity extends BaseActivity {
	private LinearLayout contentLayout;
	private Button btnCancel;
	private Button btnOk;
	private View dividerLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setFinishOnTouchOutside exists only from API 11, so older devices keep the default
		// behaviour.
		if(Build.VERSION.SDK_INT >= 11){
		    this.setFinishOnTouchOutside(false);
		}
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "customer_dialog"));
		initViews();
	}
	
	private void initViews(){
		btnCancel = (Button) findViewById(ResourceUtils.getResourceId(this, "id", "btnCancel"));
		btnOk = (Button) findViewById(ResourceUtils.getResourceId(this, "id", "btnOk"));
		dividerLine = findViewById(ResourceUtils.getResourceId(this, "id", "vDividerLine"));
		contentLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id", "vContent"));
		
		contentLayout.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		
		btnOk.setText("是");
		btnCancel.setText("否");
		dividerLine.setVisibility(View.VISIBLE);
		// Final because both click listeners capture it to look up the callback.
		final String id = getIntent().getStringExtra("id");
		String msg = getIntent().getStringExtra("msg");
		
		LayoutInflater inflater=LayoutInflater.from(this);
		View dialogMessageView = inflater.inflate(ResourceUtils.getResourceId(this, "layout", "customer_dialog_message"), null);
		TextView tvMessage = (TextView) dialogMessageView.findViewById(ResourceUtils.getResourceId(this, "id", "tvMessage"));
		
		tvMessage.setText(msg);
		contentLayout.addView(tvMessage);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 means yes; the cancel button below reports 2.
				finishWithResult(id, 1);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(id, 2);
			}
		});
	}
	
	private void finishWithResult(String transid, int resultCode){
		// When the registry returns null for this key, the choice is dropped but the dialog still
		// closes.
		DialogCallback callback = DialogCallbackRegistry.getCallback(transid);
	    if(callback != null){
		    callback.onResult(resultCode);
	    }
	    finish();
	}
}
