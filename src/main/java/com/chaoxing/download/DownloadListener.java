package com.chaoxing.download;

/** A listener of a transfer; see {@link DownloadCallback}. */
public interface DownloadListener extends DownloadCallback {
}
