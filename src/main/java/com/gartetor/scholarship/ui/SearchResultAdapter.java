/*
 * Shows search results in one of several formats chosen by selectedType, which the caller sets
 * with setSelectedType to one of the type constants. Each data entry is a map whose "resultInfo"
 * value is a SearchResultInfo. getView reuses or builds a row holder, and bindView fills the
 * title, author and year lines and either a cached cover or a fixed icon, depending on the type.
 * In the ebook format, the delete icon follows showDelete and reports its row position to the
 * ItemClickListener.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.scholarship.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索结果列表适配器
 */
public class SearchResultAdapter extends BaseAdapter {

	/**
	 * selectedType starts at 0, which is typeChapter, so rows are formatted as chapters until
	 * setSelectedType is called. A value matching none of these constants leaves the row unbound.
	 */
	private final int typeChapter = 0;
	private final int typeBook = 1;
	private final int typeJournal = 2;
	private final int typeNewspaper = 3;
	private final int typeThesis = 5;
	private final int typeSimple = 8;
	private final int typeEbook = 9;

	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList<Map<String, Object>> data;

	public SearchResultAdapter(Context context,
			ArrayList<Map<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.layoutId = R.layout.search_results_book_list_item;
	}

	public SearchResultAdapter(Context context,
			ArrayList<Map<String, Object>> data, int layoutId) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.layoutId = layoutId;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	private int selectedType;

	public int getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(int selectedType) {
		this.selectedType = selectedType;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);

			holder.cover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.author = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.year = (TextView) convertView.findViewById(R.id.tvYear);
			holder.deleteButton = (ImageView) convertView
					.findViewById(R.id.ivDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, position);

		return convertView;
	}

	private void bindView(ViewHolder holder, final int position) {
		// The size check avoids calling get on an empty list. A missing "resultInfo" value gives
		// null and throws at the first getter.
		if (data.size() > 0) {
			SearchResultInfo item = (SearchResultInfo) data.get(position).get(
					"resultInfo");

			int type = getSelectedType();
			switch (type) {
			case typeBook:
				holder.title.setText(item.getTitle());
				holder.author.setText(item.getAuthor());
				holder.year.setText(item.getYear());
				// Book covers come from the dxid cache path and are decoded only when that file
				// exists.
				String cover = CachePathUtils.getCoverPath(item.getDxid());
				Bitmap bitmap = null;
				File coverFile = null;
				if (!StringUtils2.isEmpty(cover)) {
					coverFile = new File(cover);
					if (coverFile.exists()) {
						bitmap = imageLoader.loadSync(Uri.fromFile(coverFile)
								.toString());
					}
				}
				if (bitmap != null) {
					holder.cover.setImageBitmap(bitmap);
					holder.cover.setBackgroundResource(R.drawable.book_cover_bg);
				} else {
					holder.cover.setBackgroundResource(R.drawable.book_loading_cover);
					holder.cover.setImageDrawable(null);
				}
				break;
			case typeEbook:
				holder.title.setText(item.getTitle());
				holder.author.setText("作者：" + item.getAuthor());
				holder.year.setText("ISBN：" + item.getIsbn());
				String cover2 = CachePathUtils.getCoverPath(item.getDxid());
				Bitmap bitmap2 = null;
				// In this case the path goes to loadSync without an existence check, and a null
				// result falls back to the loading background.
				if (!StringUtils2.isEmpty(cover2)) {
					bitmap2 = imageLoader.loadSync(Uri.fromFile(
							new File(cover2)).toString());
				}

				if (bitmap2 != null) {
					holder.cover.setImageBitmap(bitmap2);
					holder.cover.setBackgroundResource(R.drawable.book_cover_bg);
				} else {
					holder.cover.setBackgroundResource(R.drawable.book_loading_cover);
					holder.cover.setImageDrawable(null);
				}
				// INVISIBLE, unlike GONE, keeps the icon's space, so the row layout does not shift
				// when showDelete changes.
				if (isShowDelete()) {
					holder.deleteButton.setVisibility(View.VISIBLE);
				} else {
					holder.deleteButton.setVisibility(View.INVISIBLE);
				}

				// The listener captures the final position and is set again on every bind, so a
				// recycled row reports its current position.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(position);
						}
					}
				});
				break;
			case typeChapter:
				holder.title.setText(item.getTitle());
				holder.cover.setImageResource(R.drawable.iv_favorite_chapter);
				String titlename_ = item.getContent();
				String pagenum = item.getPagenum();
				// Replaces literal "&nbsp;" entities from the content with spaces; the content
				// must be non-null.
				if (titlename_.contains("&nbsp;")) {
					titlename_ = titlename_.replaceAll("&nbsp;", " ");
				}
				// An empty or missing page number adds nothing. Otherwise a pagenum of "12"
				// appends " -第12页" after the content.
				if (pagenum == null || pagenum.equals("")) {
					pagenum = "";
				} else {
					pagenum = " -" + "第" + item.getPagenum() + "页";
				}

				holder.author.setText(titlename_ + pagenum);
				holder.year.setVisibility(View.GONE);
				break;
			case typeJournal:
				holder.title.setText(item.getTitle());
				holder.cover.setImageResource(R.drawable.iv_favorite_jour);
				String journalName = item.getKname();
				String year = item.getYear();
				String qihaoStr = item.getQiHao();

				// For journal name K, year Y and issue Q, the line reads "K<tab>Y年 - Q". Without
				// an issue, it ends in "年 ".
				if (!StringHelper.isEmpty(qihaoStr)) {
					holder.author.setText(journalName + "\t" + year + "年"
							+ " - " + qihaoStr);
				} else {
					holder.author.setText(journalName + "\t" + year + "年" + " ");
				}
				holder.year.setVisibility(View.GONE);
				break;
			case typeNewspaper:
				holder.title.setText(item.getTitle());
				holder.cover.setImageResource(R.drawable.iv_favorite_np);
				holder.author.setText(item.getFrom() + "\t" + item.getYear());
				holder.year.setVisibility(View.GONE);
				break;
			case typeThesis:
				holder.title.setText(item.getTitle());
				holder.cover.setImageResource(R.drawable.iv_favorite_thesis);
				holder.author.setText(item.getAuthor() + " - " + item.getYear());
				holder.year.setVisibility(View.GONE);
				break;
			case typeSimple:
				// 简单搜索 隐藏图片并设置左边距
				holder.title.setText(item.getTitle());
				// A left padding of 10 pixels takes the place of the hidden cover as the margin.
				holder.title.setPadding(10, 0, 0, 0);
				holder.author.setVisibility(View.GONE);
				holder.year.setVisibility(View.GONE);
				holder.cover.setVisibility(View.GONE);
				break;
			}
		}
	}

	private Callback callback;

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public static interface Callback {
		public void onResult(String result);
	}

	public final class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView author;
		public TextView year;
		public ImageView deleteButton;
	}

	private Map<String, String> cache = null;

	private ListView listView;

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listview) {
		this.listView = listview;
	}

	public void clearCache() {
		this.cache = null;
	}

	private ImageManager imageLoader = ImageManager.getInstance();

	/**
	 * Read on every bind of an ebook row, so changing it takes effect only after a redraw.
	 */
	private boolean showDelete = false;

	public boolean isShowDelete() {
		return showDelete;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	private int selectedPosition = -1;

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private ItemClickListener itemClickListener;

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Called only from the ebook delete icon's click, with that row's position.
	 */
	public static interface ItemClickListener {
		public void onItemClick(int position);
	}
}
