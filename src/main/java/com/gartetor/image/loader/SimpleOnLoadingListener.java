package com.gartetor.image.loader;

/** Older name of {@link SimpleLoadingListener}. */
public class SimpleOnLoadingListener extends SimpleLoadingListener implements OnLoadingListener {
}
