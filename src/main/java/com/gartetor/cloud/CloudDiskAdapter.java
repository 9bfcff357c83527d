/*
 * Adapts a list of cloud disks to rows that each inflate a CloudDiskView and bind one CloudFile to
 * it.
 */
package com.gartetor.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.chaoxing.core.ResourceUtils;
import com.gartetor.cloud.view.CloudDiskView;
import com.gartetor.ui.BaseListAdapter;

import java.util.List;

public class CloudDiskAdapter extends BaseListAdapter<CloudFile> {

	public CloudDiskAdapter(Context context, List<CloudFile> files) {
		super(context, files);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudDiskView cloudDiskView;
		// Recycled rows are reused as they are and rebound with the current position's file.
		if (convertView == null) {
			cloudDiskView = (CloudDiskView) inflater.inflate(
					ResourceUtils.getLayoutId(context, "cloud_disk_list_item"), null);
		} else {
			cloudDiskView = (CloudDiskView) convertView;
		}

		CloudFile file = items.get(position);
		cloudDiskView.bind(file);

		return cloudDiskView;
	}

}
