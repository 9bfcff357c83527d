/*
 * Adapts a list of OPDS feed rows for a ListView, where each row is a map that holds entries under
 * the keys dir, data, login, logout and register. For each row, getView reuses a ViewHolder and
 * dispatchAction picks one entry by a fixed priority. Data entries get the full binding: title,
 * author, cached cover and download state. Every other kind goes through bindItem. Download state
 * comes from the optional ShelfDao, and download taps are passed to the DownloadClickListener set
 * on the adapter.
 */
package com.gartetor.bookstore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chaoxing.core.util.StringHelper;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.document.Book;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.util.OpdsEntry;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.image.loader.ImageDimensions;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.util.DimenUtils;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.LogUtils;
import com.gartetor.util.StringUtils;

import java.util.List;
import java.util.Map;

public class RssCataAdapter extends BaseAdapter {

	protected final String tag = RssCataAdapter.class.getSimpleName();
	private LayoutInflater m_Inflater;
	private Context context;
	protected ShelfDao shelfDao;
	/**
	 * The caller's list. add does not notify, so after adding, callers must call
	 * notifyDataSetChanged themselves.
	 */
	private List<Map<String, OpdsEntry>> items;
	private int layoutResId;
	private ImageManager imageLoader = ImageManager.getInstance();

	/**
	 * Cover size in pixels. Only the third constructor sets it; the other constructors leave it
	 * zero, and then covers load without a size.
	 */
	private int coverWidth;
	private int coverHeight;
	
	private DownloadClickListener downloadListener;

	public RssCataAdapter(Context context, List<Map<String, OpdsEntry>> items) {
		this.context = context;
		this.items = items;
		this.layoutResId = R.layout.rss_cata_list_item;
		m_Inflater = LayoutInflater.from(this.context);
	}

	public RssCataAdapter(Context context,
			List<Map<String, OpdsEntry>> items, int layoutResId) {
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
		m_Inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Takes the cover size in dp and converts it to pixels. shelfDao may be null, in which case no
	 * entry is ever found on the shelf.
	 */
	public RssCataAdapter(Context context,
			List<Map<String, OpdsEntry>> items, ShelfDao shelfDao, int layoutResId, int coverWidth, int coverHeight) {
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
		this.shelfDao = shelfDao;
		this.coverWidth = DimenUtils.dp2px(context, (float) coverWidth);
		this.coverHeight = DimenUtils.dp2px(context, (float) coverHeight);
		m_Inflater = LayoutInflater.from(this.context);
	}

	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike clear, this does not call notifyDataSetChanged.
	 */
	public void add(Map<String, OpdsEntry> item) {
		this.items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getMapItem(position);
	}

	public Map<String, OpdsEntry> getMapItem(int position) {
		return items.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Recycled views carry their ViewHolder in the tag. The row is made visible again on each call
	 * because onEmpty hides it, and a hidden view can be reused for a row that has entries.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = m_Inflater.inflate(layoutResId, null);
			viewHolder.itemView = view;
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.tvRssCataItemName);
			viewHolder.authorView = (TextView) view
					.findViewById(R.id.tvRssCataItemAbstract);
			viewHolder.abstractView = (TextView) view
					.findViewById(R.id.tvRssCataItemAbstract2);
			viewHolder.cover = (ImageView) view.findViewById(R.id.iCover);
			viewHolder.downloadState = (ImageView) view.findViewById(R.id.ivDownloadState);
			viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pbwaitDownload);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		viewHolder.itemView.setVisibility(View.VISIBLE);
		dispatchAction(new ItemCallback() {

			@Override
			public void onEmpty() {
				LogUtils.d(tag, "listview item 未获取到数据");
				viewHolder.itemView.setVisibility(View.GONE);
			}

			@Override
			public void onItem(OpdsEntry entry) {
				bindItem(entry, viewHolder);
			}

			@Override
			public void onBind(final OpdsEntry entry) {
				if (entry.getTitle() != null) {
					viewHolder.titleView.setText(entry.getTitle());
				} else {
					viewHolder.titleView.setText("");
				}

				if (entry.getAuthor() != null) {
					String authorPrefix = formatAuthor(entry.getAuthor());
					viewHolder.authorView.setText(authorPrefix);
					viewHolder.authorView.setMaxLines(1);
					viewHolder.authorView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.authorView.setText("");
					viewHolder.authorView.setVisibility(View.GONE);
				}
				
				viewHolder.cover.setVisibility(View.VISIBLE);
				if (entry.getSelfLink() != null
						&& entry.getSelfLink().getLinkhref() != null) {
					// The cover is looked up in the local cache by a key built from the hash of
					// the self link. Nothing is downloaded here. If no cached bitmap exists, the
					// image view shows the default cover.
					String picUrl = CachePathUtils.getCacheKey(
							String.valueOf(FileNameUtils.getHash(entry.getSelfLink().getLinkhref())));
					Bitmap bitmap = null;
					// A zero width or height means the cover size was not given to the
					// constructor.
					if(coverHeight == 0 || coverWidth == 0)
						bitmap = imageLoader.loadSyncFromFile(picUrl);
					else
						bitmap = imageLoader.loadSyncFromFileWithSize(picUrl, new ImageDimensions(coverWidth, coverHeight));
					if(bitmap != null){
						viewHolder.cover.setImageBitmap(bitmap);
						viewHolder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						viewHolder.cover.setImageResource(R.drawable.default_cover_bg);
					}
				}

				viewHolder.downloadState.setVisibility(View.VISIBLE);
				// An entry with no bookId value has no download controls. Otherwise bookId is used
				// as the shelf key.
				if (StringUtils.isEmpty(entry.bookId)) {
					viewHolder.downloadState.setVisibility(View.INVISIBLE);
					viewHolder.progressBar.setVisibility(View.INVISIBLE);
				} else {
					// A shelf record marks the book as taken. completed == 1 shows the downloaded
					// icon, any other value shows the downloading icon, and in both cases the
					// button is disabled. With no record, sortOrder == 1 shows the progress bar in
					// place of the button; otherwise the download button is shown enabled.
					Book book = findBook(entry.bookId);

					if (book != null) {
						viewHolder.downloadState.setVisibility(View.VISIBLE);
						viewHolder.progressBar.setVisibility(View.INVISIBLE);
						viewHolder.downloadState.setEnabled(false);
						if(book.getCompleted() == 1)
							viewHolder.downloadState.setImageResource(R.drawable.opds_downloaded);
						else
							viewHolder.downloadState.setImageResource(R.drawable.book_offline_downloading);
					} else if (entry.sortOrder == 1) {
						viewHolder.downloadState.setVisibility(View.INVISIBLE);
						viewHolder.progressBar.setVisibility(View.VISIBLE);
					} else {
						viewHolder.progressBar.setVisibility(View.INVISIBLE);
						viewHolder.downloadState.setImageResource(R.drawable.opds_download);
						viewHolder.downloadState.setEnabled(true);
					}
					
					// The listener is set again on every bind, so a recycled view calls back with
					// the current entry.
					viewHolder.downloadState.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (downloadListener != null) {
								downloadListener.onDownloadClick(entry);
							}
						}
					});
				}
			}
			
			private Spanned toSpanned(String content){
				if(StringHelper.isEmpty(content))
					return Html.fromHtml("");
				content = content.replaceAll("\n|\t", "");
				return Html.fromHtml(content);
			}

			@Override
			public void onLogin(OpdsEntry entry) {
				bindItem(entry, viewHolder);
			}

			@Override
			public void onLogout(OpdsEntry entry) {
				bindItem(entry, viewHolder);
			}

			@Override
			public void onRegister(OpdsEntry entry) {
				bindItem(entry, viewHolder);
			}
			
		}, items.get(position));
		return view;
	}

	/**
	 * Returns null when there is no ShelfDao or no shelf record under that key; otherwise returns
	 * the record read with BOOK_INFO_MAPPER.
	 */
	private Book findBook(String issued) {
		if (shelfDao == null) {
			return null;
		}
		if (shelfDao.isExist(issued)) {
			return shelfDao.get(issued, SqliteShelfDao.BOOK_INFO_MAPPER);
		} else {
			return null;
		}
	}

	private String formatAuthor(String author) {
		if (StringHelper.isEmpty(author))
			return "作者：未知";
		else {
			String result = author;
			if (!result.contains("作者"))
				result = "作者：" + result;
			result = result.replaceAll("\n|\t", "");
			int index = result.indexOf("http:");
			if (index != -1)
				result = result.substring(0, index);
			return result;
		}
	}

	/**
	 * Used for dir, login, logout and register entries. It trims the title and shows the author
	 * only when it is not blank. It hides the cover when there is no self link and always hides
	 * the download button. The padding values are raw pixels.
	 */
	protected void bindItem(OpdsEntry entry, ViewHolder viewHolder) {
		if (entry.getTitle() != null) {
			viewHolder.titleView.setText(entry.getTitle().trim());
		} else {
			viewHolder.titleView.setText("");
		}

		if (entry.getAuthor() != null && !entry.getAuthor().trim().equals("")) {
			String authorPrefix = entry.getAuthor()
					.replaceAll("\n|\t", "");
			String author = formatAuthor(authorPrefix);
			viewHolder.authorView.setText(author);
			viewHolder.authorView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.titleView.setPadding(8, 16, 8, 16);
			viewHolder.authorView.setVisibility(View.GONE);
		}

		if (entry.getSelfLink() == null && viewHolder.cover.getVisibility() != View.GONE) {
			viewHolder.cover.setVisibility(View.GONE);
		}
		viewHolder.downloadState.setVisibility(View.GONE);
	}
	
	/**
	 * Exactly one callback runs per row, chosen in this order: logout, login, dir, data, register;
	 * a row with none of these keys gets onEmpty. For example, a map holding both dir and data is
	 * bound as a directory.
	 */
	public void dispatchAction(ItemCallback callback, Map<String, OpdsEntry> item) {
		OpdsEntry dirEntry = item.get("dir");
		OpdsEntry dataEntry = item.get("data");
		OpdsEntry loginEntry = item.get("login");
		OpdsEntry logoutEntry = item.get("logout");
		OpdsEntry registerEntry = item.get("register");

		if (logoutEntry != null) {
			callback.onLogout(logoutEntry);
		} else if (loginEntry != null) {
			callback.onLogin(loginEntry);
		} else if (dirEntry != null) {
			callback.onItem(dirEntry);
		} else if (dataEntry != null) {
			callback.onBind(dataEntry);
		} else if (registerEntry != null) {
			callback.onRegister(registerEntry);
		} else {
			callback.onEmpty();
		}
	}

	/**
	 * One method per row kind. getView's implementation sends every kind except data and empty to
	 * bindItem.
	 */
	public interface ItemCallback {
		void onEmpty();
		void onItem(OpdsEntry itemEntry);
		void onBind(OpdsEntry dataEntry);
		void onLogin(OpdsEntry loginEntry);
		void onLogout(OpdsEntry logoutEntry);
		void onRegister(OpdsEntry registerEntry);
	}

	private class ViewHolder {
		public TextView titleView;
		public TextView authorView;
		public TextView abstractView;
		public ImageView cover;
		public View itemView;
		public ImageView downloadState;
		public ProgressBar progressBar;
	}

	private String getCoverUrl(OpdsEntry entry) {
		if (entry.getSelfLink() != null
				&& entry.getSelfLink().getLinkhref() != null) {
			return entry.getSelfLink().getLinkhref();
		} else {
			Log.e(tag, "error! book cover url is null!");
			return "";
		}
	}

	@SuppressWarnings("unused")
	private String getBookUrl(OpdsEntry entry) {
		if (entry.getAlternateLink() != null
				&& entry.getAlternateLink().getLinkhref() != null) {
			return entry.getAlternateLink().getLinkhref();
		} else {
			Log.e(tag, "error! book url is null!");
			return "";
		}
	}

	/**
	 * Receives the data entry whose download button was tapped.
	 */
	interface DownloadClickListener {
		void onDownloadClick(OpdsEntry entry);
	}
	
	public void setDownloadListener(DownloadClickListener downloadListener) {
		this.downloadListener = downloadListener;
	}
}
