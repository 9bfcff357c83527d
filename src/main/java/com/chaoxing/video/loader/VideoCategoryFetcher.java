package com.chaoxing.video.loader;

/** The video list fetcher under the name the resource channel uses. */
public class VideoCategoryFetcher extends com.chaoxing.video.net.VideoCategoryFetcher {
}
