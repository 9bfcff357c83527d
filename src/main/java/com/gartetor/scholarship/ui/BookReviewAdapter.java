/*
 * Binds a list of book reviews to list rows, one row per review showing the reviewer and the
 * review text. Recycled rows reuse a view holder kept in the row's tag, so the row's views are
 * looked up only when it is first inflated.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.BookReview;

import java.util.List;

public class BookReviewAdapter extends BaseAdapter {

	private Context context;
	private List<BookReview> reviews;
	private LayoutInflater inflater;
	private int layoutId;

	/**
	 * The layout must contain tvTitle and tvDetail views. The two-argument constructor uses
	 * book_review_list_item.
	 */
	public BookReviewAdapter(Context context, List<BookReview> reviews,
			int layoutId) {
		this.context = context;
		this.reviews = reviews;
		this.layoutId = layoutId;
		this.inflater = LayoutInflater.from(context);
	}

	public BookReviewAdapter(Context context, List<BookReview> reviews) {
		this(context, reviews, R.layout.book_review_list_item);
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	@Override
	public Object getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewViewHolder holder;
		if (convertView == null) {
			holder = new ReviewViewHolder();
			// The row is inflated without a parent.
			convertView = inflater.inflate(layoutId, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.detailView = (TextView) convertView.findViewById(R.id.tvDetail);
			convertView.setTag(holder);
		} else {
			holder = (ReviewViewHolder) convertView.getTag();
		}
		BookReview review = reviews.get(position);
		// A null or empty username falls back to the user id, turned into text by concatenation.
		// For example, username "" with id 42 shows "42".
		if (review.getUsername() != null && !review.getUsername().equals("")) {
			holder.titleView.setText(review.getUsername());
		} else {
			holder.titleView.setText(review.getUserId() + "");
		}
		holder.detailView.setText(review.getDetail());
		return convertView;
	}

	/**
	 * Caches the row's text views in the row's tag.
	 */
	class ReviewViewHolder {
		public TextView titleView;
		public TextView detailView;
		public TextView footerView;
	}

}
