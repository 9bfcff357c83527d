package com.gartetor.image.loader;

/** Older name of {@link LoadingListener}. */
public interface OnLoadingListener extends LoadingListener {
}
