/*
 * Lists the entries of a resource channel (books, journals or newspapers) with a cover, a title
 * and detail lines. Each data entry is a map whose "hotBook" value is a BookInfo. The selected
 * field, set by the caller through setSelected to one of the ResourceChannelActivity channel
 * constants, decides which fields are shown and which id locates the cached cover. getView builds
 * or reuses a row holder, then bindItem fills the text and loadCover reads the cover from the
 * local cache path, falling back to a loading background.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.BookInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 资源频道列表适配器
 */
public class ChannelBookAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int layoutId;
	private List<Map<String, Object>> data;

	/**
	 * bindItem fills nothing unless this equals one of the three channel constants.
	 */
	private int selected = 0;

	public ChannelBookAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.layoutId = R.layout.resources_channel_list_item;
	}

	public ChannelBookAdapter(Context context, List<Map<String, Object>> data,
			int layoutId) {
		this.context = context;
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

	public int getSelected() {
		return selected;
	}

	/**
	 * This value is read only while rows are bound, so the list must be redrawn for existing rows
	 * to switch format.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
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
			holder.addToShelf = (Button) convertView
					.findViewById(R.id.btnAddToShelf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindItem(holder, position);

		return convertView;
	}

	/**
	 * 绑定书籍信息到子view上
	 */
	private void bindItem(ViewHolder holder, int position) {
		// Null data or a missing "hotBook" value leaves the row as it was, so a recycled view
		// keeps the previous item's content.
		if (data == null) {
			return;
		}
		BookInfo item = (BookInfo) data.get(position).get("hotBook");
		if (item == null) {
			return;
		}

		if (getSelected() == ResourceChannelActivity.BOOK_CHANNEL) {
			holder.title.setText(item.getTitle());
			holder.author.setText("作者：" + item.getAuthor());
			// The ISBN line is shown only for a non-null, non-empty ISBN. Otherwise it is hidden,
			// so a recycled row does not keep an old value.
			if (item.getIsbn() != null && !item.getIsbn().equals("")) {
				holder.year.setVisibility(View.VISIBLE);
				holder.year.setText("ISBN：" + item.getIsbn());
			} else {
				holder.year.setVisibility(View.GONE);
			}
			loadCover(item, holder, getSelected());
		} else if (getSelected() == ResourceChannelActivity.JOURNAL_CHANNEL) {
			holder.title.setText(item.getTitle());
			holder.author.setText("ISSN：" + item.getIssn());
			if (!StringHelper.isEmpty(item.getPeriod())) {
				holder.year.setText("出版周期：" + item.getPeriod());
				holder.year.setVisibility(View.VISIBLE);
			} else {
				holder.year.setVisibility(View.GONE);
			}
			// Journal rows hide the add-to-shelf button, and the newspaper branch below does the
			// same.
			holder.addToShelf.setVisibility(View.GONE);
			loadCover(item, holder, getSelected());
		} else if (getSelected() == ResourceChannelActivity.NEWSPAPER_CHANNEL) {
			holder.title.setText(item.getTitle());
			holder.author.setText("ISSN：" + item.getIssn());
			if (!StringHelper.isEmpty(item.getPeriod())) {
				holder.year.setText("出版周期：" + item.getPeriod());
				holder.year.setVisibility(View.VISIBLE);
			} else {
				holder.year.setVisibility(View.GONE);
			}
			holder.addToShelf.setVisibility(View.GONE);
			loadCover(item, holder, getSelected());
		}
	}

	private ImageManager imageLoader = ImageManager.getInstance();

	/**
	 * Picks the id by channel: dxid for books, magid for journals, npid for newspapers. Any other
	 * type leaves the path null, so only the loading background is shown.
	 */
	private void loadCover(BookInfo item, ViewHolder holder, int type) {
		String cover = null;

		if (type == ResourceChannelActivity.BOOK_CHANNEL) {
			cover = CachePathUtils.getCoverPath(item.getDxid());
		} else if (type == ResourceChannelActivity.JOURNAL_CHANNEL) {
			cover = CachePathUtils.getCoverPath(item.getMagid());
		} else if (type == ResourceChannelActivity.NEWSPAPER_CHANNEL) {
			cover = CachePathUtils.getCoverPath(item.getNpid());
		}

		Bitmap bitmap = null;

		File coverFile = null;
		if (!StringUtils2.isEmpty(cover)) {
			coverFile = new File(cover);
			// Only a cover file already on disk is handed to loadSync, and its result is used at
			// once. No cover is fetched from here.
			if (coverFile.exists()) {
				bitmap = imageLoader.loadSync(Uri.fromFile(coverFile)
						.toString());
			}
		}

		if (bitmap != null) {
			holder.cover.setImageBitmap(bitmap);
			holder.cover.setBackgroundResource(R.drawable.book_cover_bg);
		} else {
			// Without a bitmap, the image is cleared so a recycled row does not show another
			// item's cover over the loading background.
			holder.cover.setBackgroundResource(R.drawable.book_loading_cover);
			holder.cover.setImageDrawable(null);
		}
	}

	public final class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView author;
		public TextView year;
		public Button addToShelf;
	}

	private Callback listener;

	public Callback getListener() {
		return listener;
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	public interface Callback {
		public void onResult(String result);

	}
}
