/*
 * Handles a launch carrying an extInfo URI, picks the target screen from its shareMediaType query
 * value and starts it with the values that screen reads. When no target can be built, it shows a
 * loading-failed toast and closes. onCreate does the routing once. After that, every later onStart
 * replaces this activity with MainActivity, so coming back from the opened screen lands on the
 * main screen.
 */
package com.gartetor.yueduxian.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.chaoxing.core.DefaultActivity;
import com.chaoxing.share.Constants;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.ui.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WxDataGetActivity extends DefaultActivity{
	/**
	 * Becomes false on the first onStart, which lets later starts be told apart from the launch.
	 */
	private boolean firstOpen = true;
	public final static String RSS_UUID = "id";
	public static final String key_p = "&&_&&";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// A later start, such as returning from the detail screen, opens MainActivity and closes
		// this one.
		if(!firstOpen){
			Intent intent =new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			firstOpen = false;
		}
		
	}


	/**
	 * Called from onCreate; the routing runs only when the launching intent has extras.
	 */
	private void getIntentData(){
		Intent fromIntent = getIntent();
		Bundle data = fromIntent.getExtras();
		if(data!=null){
			String extInfo = data.getString("extInfo");
			Bundle toBundle = new Bundle();
			// Stays null when the type is unknown or a branch cannot build its data, which leads
			// to the failure toast.
			Intent toIntent = null;
			
			// extInfo must be a URI with a numeric shareMediaType query value; a missing or
			// non-numeric value counts as an unknown type.
			Uri uri = Uri.parse(extInfo);
			int  type;
			try {
				type  =  Integer.parseInt(uri.getQueryParameter("shareMediaType"));
			} catch (NumberFormatException e) {
				type = -1;
			}
			// 按分享类型跳转到对应页面
			if (type == 1 || type == 4) {
				toIntent = new Intent(Constants.WxAction.WxGoRssAction);
				toBundle.putString(RSS_UUID,uri.getQueryParameter("id") );
				toIntent.putExtras(toBundle);
							
			}else if(type == 0){
				// Type 0 is a book: d, dxNumber and a language flag go to WeiXinLoadingActivity
				// with loading type 1. A languageType of "0" gives true, and any other value gives
				// false.
				String	d = uri.getQueryParameter("d");
				String dxNumber = uri.getQueryParameter("dxNumber");
				String	language = uri.getQueryParameter("languageType");
				Bundle bundle =new Bundle();
				bundle.putCharSequence(BookDetailActivity.D, d);
				bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
				bundle.putBoolean(BookDetailActivity.LANGUAGE, (language.equals("0")?true:false));
				bundle.putInt("_key_WeiXinLoading_type", 1);
				Intent intent =new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, WeiXinLoadingActivity.class);
				toIntent = intent;
			}else if(type == 2){
				// Type 2 is a journal, sent straight to JournalDetailActivity with detail key 3
				// and the same "0"-means-true language flag.
				String	d = uri.getQueryParameter("d");
				String dxNumber = uri.getQueryParameter("dxNumber");
				String	language = uri.getQueryParameter("languageType");
				Bundle bundle =new Bundle();
				bundle.putCharSequence(JournalDetailActivity.D_KEY, d);
				bundle.putCharSequence(JournalDetailActivity.DXNUMBER_URL_KEY, dxNumber);
				bundle.putBoolean("JournalDetailActivity_lanuage_chinese", (language.equals("0")?true:false));
				bundle.putInt(JournalDetailActivity.DETAIL_KEY, 3);
				Intent intent =new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, JournalDetailActivity.class);
				toIntent = intent;
			}else if(type == 3 ){
				String	strJson = uri.getQueryParameter("json");
				try {
					// The JSON may arrive encoded twice, so a second decode runs when the first
					// result still starts with "%". A link without json gives no book.
					if(strJson != null)
						strJson = URLDecoder.decode(strJson,"utf-8");
					if(strJson != null && strJson.startsWith("%"))
						strJson = URLDecoder.decode(strJson, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// If no BookInfo comes out of the JSON, toIntent stays null.
				BookInfo bookInfo = BookInfo.getObjectByJson(strJson);
				if(bookInfo != null){
					Intent intent =new Intent(this,OpdsBookDetailActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("bookInfo", bookInfo);
					toIntent = intent;
				}
			}
			// Only the failure path finishes here; on success this activity stays beneath the
			// target until onStart sends the user to MainActivity.
			if(toIntent!=null){
				startActivity(toIntent);
			}else{
				Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
			
		}
	}
	
}
