/*
 * Lists video series search results with a cover, a title and the speaker. Each data entry is a
 * map whose "videoInfo" value is a VideoSeriesInfo. getView reuses or builds a row holder, and
 * bindView fills the texts and loads the cover from the local cache path for the series id,
 * falling back to a loading background when no cached file gives a bitmap. bindView and data are
 * protected, so subclasses can reach them.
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
import android.widget.TextView;

import com.chaoxing.video.document.VideoSeriesInfo;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.scholarship.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 视频搜索结果列表适配器
 */
public class VideoSearchAdapter extends BaseAdapter {

	protected static final String TAG = "p";

	protected List<Map<String, Object>> data;
	private ImageManager imageLoader = ImageManager.getInstance();
	private LayoutInflater inflater;
	private int layoutId;
	private Context context;

	public VideoSearchAdapter(Context context, List<Map<String, Object>> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.video_search_result_list_item;
		this.context = context;
	}

	public VideoSearchAdapter(Context context, List<Map<String, Object>> data,
			int layoutId) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.context = context;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Whichever constructor supplied the layout, it must contain the three ids looked up
			// below.
			convertView = inflater.inflate(layoutId, null);

			holder.cover = (ImageView) convertView
					.findViewById(R.id.ivSearchRstCover);
			holder.title = (TextView) convertView
					.findViewById(R.id.tvSearchRstTitle);
			holder.author = (TextView) convertView
					.findViewById(R.id.tvSearchRstAuthor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(position, holder);

		return convertView;
	}

	protected static final int REQUEST_CODE = 1026561;

	protected void bindView(int position, ViewHolder holder) {
		VideoSeriesInfo info = (VideoSeriesInfo) data.get(position).get(
				"videoInfo");
		// A missing "videoInfo" value leaves the row untouched, so a recycled view keeps its
		// previous content.
		if (info == null) {
			return;
		}

		holder.title.setText(info.getTitle());
		holder.author.setText("主讲人：" + info.getKeySpeaker());

		String cover = CachePathUtils.getCoverPath(info.getSerid());

		Bitmap bitmap = null;

		File coverFile = null;
		if (!StringUtils2.isEmpty(cover)) {
			coverFile = new File(cover);
			// Only a cover file already on disk is loaded. None is fetched here.
			if (coverFile.exists()) {
				bitmap = imageLoader.loadSync(Uri.fromFile(coverFile)
						.toString());
			}
		}

		if (bitmap != null) {
			holder.cover.setImageBitmap(bitmap);
			holder.cover.setBackgroundResource(R.drawable.video_cover_bg);
		} else {
			holder.cover.setBackgroundResource(R.drawable.video_loading_cover);
			// Clearing the image stops a recycled row from showing another series' cover.
			holder.cover.setImageDrawable(null);
		}
	}

	public final class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView author;
	}

}
