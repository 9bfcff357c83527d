package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.core.util.StringHelper;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.api.ScholarshipFetcher;

/**
 * One book: its title, author, year, publisher and introduction, from the result it was opened
 * with and, when a book number ("dxNumberUrl", "d") is given, from the server's detail.
 */
public class BookDetailActivity extends BaseActivity {

	public static final String D = "d";
	public static final String DX_NUMBER = "dxNumberUrl";
	public static final String EXTRA_DX_NUMBER_URL = DX_NUMBER;
	public static final String LANGUAGE = "language";

	private TextView titleView;
	private TextView authorView;
	private TextView yearView;
	private TextView publisherView;
	private TextView introduceView;
	private View waitView;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			waitView.setVisibility(View.GONE);
			if (msg.obj != null) {
				show((SearchResultInfo) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail);
		titleView = (TextView) findViewById(R.id.tvTitle);
		authorView = (TextView) findViewById(R.id.tvAuthor);
		yearView = (TextView) findViewById(R.id.tvYear);
		publisherView = (TextView) findViewById(R.id.tvPublisher);
		introduceView = (TextView) findViewById(R.id.tvIntroduce);
		waitView = findViewById(R.id.pbWait);

		SearchResultInfo result = getIntent().getParcelableExtra("searchResultInfo");
		if (result != null) {
			show(result);
		}
		final String dxNumber = getIntent().getStringExtra(DX_NUMBER);
		if (StringHelper.isEmpty(dxNumber)) {
			waitView.setVisibility(View.GONE);
			return;
		}
		String d = getIntent().getStringExtra(D);
		boolean chinese = getIntent().getBooleanExtra(LANGUAGE, true);
		final String url = String.format(chinese ? ApiUrls.DETAIL_URL_CHINESE : ApiUrls.DETAIL_URL_FOREIGN,
				dxNumber, d == null ? "" : d);
		final boolean chineseLanguage = chinese;
		new Thread() {
			@Override
			public void run() {
				SearchResultInfo detail = new SearchResultInfo();
				BookDetailUrlInfo info = ScholarshipFetcher.fetchDetail(url, detail, true, chineseLanguage);
				handler.obtainMessage(0, info == null ? null : detail).sendToTarget();
			}
		}.start();
	}

	private void show(SearchResultInfo result) {
		titleView.setText(result.getTitle());
		authorView.setText(result.getAuthor());
		yearView.setText(result.getYear());
		publisherView.setText(result.getPublisher());
		introduceView.setText(result.getIntroduce());
	}
}
