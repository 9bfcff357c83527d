/*
 * Carries web viewer arguments between Android components as a Parcelable. writeToParcel and
 * CREATOR must write and read the four fields in the same order (url, title, scalability,
 * useClientTool), or the values land in the wrong fields.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/** What a web viewer screen shows: the page, its title, zoom, and the client tools. */
public class WebViewerParams implements Parcelable {

	private String url;
	private String title;
	private boolean scalability;
	private int useClientTool;

	public static final Parcelable.Creator<WebViewerParams> CREATOR = new Parcelable.Creator<WebViewerParams>() {
		@Override
		public WebViewerParams createFromParcel(Parcel source) {
			WebViewerParams params = new WebViewerParams();
			params.url = source.readString();
			params.title = source.readString();
			// writeToParcel stores scalability as 1 or 0, and any non-zero int reads back as true.
			params.scalability = source.readInt() != 0;
			params.useClientTool = source.readInt();
			return params;
		}

		@Override
		public WebViewerParams[] newArray(int size) {
			// Parcel uses this to build typed arrays when it reads a Parcelable array.
			return new WebViewerParams[size];
		}
	};

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isScalability() {
		return scalability;
	}

	public void setScalability(boolean scalability) {
		this.scalability = scalability;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	@Override
	public int describeContents() {
		// 0 because the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(title);
		dest.writeInt(scalability ? 1 : 0);
		dest.writeInt(useClientTool);
	}
}
