/*
 * Turns a journal dxid into input for the reader: it fetches the journal details, turns the page
 * numbers into a PathResponse and a Book, and starts the reader action. handleIntent takes the
 * dxid extra and runs the load. Each failure posts a message that shows a toast and closes the
 * screen. The finished flag, set on back press or stop, keeps the load from starting the reader
 * after the user has left.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chaoxing.dao.BookDao;
import com.chaoxing.document.Book;
import com.chaoxing.pathserver.PathResponse;
import com.chaoxing.pathserver.PathServerActivity;
import com.chaoxing.util.AppConfig;
import com.gartetor.util.ToastHelper;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.api.ScholarshipFetcher;
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.google.inject.Inject;

import java.util.ArrayList;

/**
 * 生成期刊数据并传给阅读页
 */
public class LoadingJournalActivity extends PathServerActivity
{
	protected static final int PROGRESS_FLAG = 1026561;
	private static final int MSG_FETCH_FAILED = 0;
	private static final int MSG_PARSE_FAILED = 1;
	
	private @Inject BookDao bookDao;
	
	private boolean finished = false;
	
	protected String urlFormat=ApiUrls.JOURNAL_INFO_URL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		startLoading();
	}
	
	@Override
	protected int handleIntent(Intent intent)
	{
		String dxid = getIntent().getStringExtra("dxid");
		loadJournal(dxid);
		return 0;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FETCH_FAILED:
				ToastHelper.show(LoadingJournalActivity.this, "获取文件失败");
				finish();
				break;
			case MSG_PARSE_FAILED:
				ToastHelper.show(LoadingJournalActivity.this, "解析页码失败，暂不支持该页类型");
				finish();
				break;
			}
		}
	};
	
	private void loadJournal(String dxid) 
	{
		String jourUrl = String.format(urlFormat, dxid);
		JournalDetailInfo jouranlDetailInfo = ScholarshipFetcher.fetchJournalDetail(jourUrl);
		if (finished) {
			return;
		}
		
		// A missing or empty page string counts as a fetch failure.
		if (jouranlDetailInfo == null || jouranlDetailInfo.getPage() == null 
						|| jouranlDetailInfo.getPage().equals("")) {
			handler.obtainMessage(MSG_FETCH_FAILED).sendToTarget();
			return;
		}
		ArrayList<Integer> list;
		// Any error while reading the page numbers, including non-numeric text, is reported as a
		// parse failure.
		try {
			list = jouranlDetailInfo.getPageNums();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			list = null;
		} catch (Throwable e) {
			list = null;
		}
		if (list == null) {
			handler.obtainMessage(MSG_PARSE_FAILED).sendToTarget();
			return;
		}

		PathResponse pathResponse = new PathResponse();
		pathResponse.setSSId(jouranlDetailInfo.getSsnum());
		// The page count spans the first to the last entry. For example, [5, 6, …, 20] gives 20 −
		// 5 + 1 = 16.
		int pages = list.get(list.size()-1).intValue() - list.get(0).intValue() + 1;
		pathResponse.setPages(pages);
		// All nine pageInfo slots start at 0, and slot 6 then holds the page count.
		for (int i = 1; i <= 9; i++) {
			pathResponse.pageInfo.put(i, 0);
		}
		pathResponse.pageInfo.put(6, pages);
		Book book = new Book();
			book.ssid=pathResponse.getSSId();
		// Book metadata is stored only for an ssid that is not already known.
		if(!bookDao.exist(book.ssid))
		{
			book.title = jouranlDetailInfo.getKname();
			book.author = jouranlDetailInfo.getAuthor();
			book.publisher = jouranlDetailInfo.getAuthorUnit();
		    book.publishdate = jouranlDetailInfo.getPublishDate();
			book.pageNum = pathResponse.getPages();
			bookDao.insertIfNotExist(book);
		}
		book.fromType = 3;
		Intent readIntent = new Intent();
		readIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		readIntent.setAction(AppConfig.READER_ACTION);
		
		Bundle bundle = new Bundle();
		bundle.putString("title", jouranlDetailInfo.getKname());
		bundle.putSerializable("pageNums", list);
		bundle.putInt("fromType", 3);
		bundle.putSerializable("resdata", pathResponse);
		bundle.putInt("startPage", list.get(0));
		
		readIntent.putExtra("bookInfo", book);
		readIntent.putExtras(bundle);
		
		// Checked again because fetching and building the data may outlast the user's stay on this
		// screen.
		if (finished) {
			return;
		}
		startActivity(readIntent);
		// RESULT_OK together with the intent gives JournalDetailFragment's request code 2 branch
		// the non-null data it needs to record the read.
		setResult(RESULT_OK, readIntent);
	}
	
	@Override
	public void onBackPressed() {
		finished = true;
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		finished = true;
	}
}
