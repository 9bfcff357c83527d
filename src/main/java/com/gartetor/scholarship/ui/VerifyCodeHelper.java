/*
 * Handles a verification code image and its input field. bind finds both views in an activity or a
 * view, and tapping the image reloads it. loadImage downloads the image bytes in the background
 * and shows the decoded bitmap on the UI thread, and refresh reloads the image and clears the
 * typed code. bind must run first, because getCode and refresh use the bound views.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartetor.util.NetworkUtils;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;

public class VerifyCodeHelper {
	
	private EditText codeInput;
	private ImageView codeImage;
	
	/**
	 * 把activity上的验证码控件绑定
	 */
	public void bind(Activity activity){
		codeInput = (EditText) activity.findViewById(R.id.etVerifyCode);
		codeImage = (ImageView) activity.findViewById(R.id.ivVerifyCode);
		codeImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadImage(ApiUrls.VERIFY_CODE_URL);
			}
		});
	}
	
	/**
	 * 把view上的验证码控件绑定
	 */
	public void bind(View view){
		codeInput = (EditText) view.findViewById(R.id.etVerifyCode);
		codeImage = (ImageView) view.findViewById(R.id.ivVerifyCode);
		codeImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadImage(ApiUrls.VERIFY_CODE_URL);
			}
		});
	}
	
	public String getCode(){
		return codeInput.getText().toString();
	}
	
	public void refresh(){
		loadImage(ApiUrls.VERIFY_CODE_URL);
		codeInput.setText("");
	}
	
	/**
	 * 加载验证码图片
	 */
	public void loadImage(final String url){
		// AsyncTask runs doInBackground off the UI thread and onPostExecute on it, so the download
		// does not block the UI and the image view is only touched on the UI thread.
		new AsyncTask<Void, Void, Bitmap>(){
			@Override
			protected Bitmap doInBackground(Void... params) {
				return decodeImage(params);
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				showImage(bitmap);
			}
			
			protected Bitmap decodeImage(Void... params){
				byte[] temp=null;
				Bitmap bitmap = null;
				
				try {
					// Any download error is printed and leaves temp null, so no bitmap is made.
					temp = NetworkUtils.download(url,true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (temp != null) {
					bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
				}
				return bitmap;
			}
			
			protected void showImage(Bitmap bitmap){
				// A failed download or undecodable bytes leave the previous image in place.
				if(bitmap!=null){//下载验证码成功
					codeImage.setImageBitmap(bitmap);
				}
			}
			
		}.execute();
	}
}
