/*
 * Lazily creates one process-wide manager holding a MediaPlayerEngineImpl. A caller can replace
 * that engine through setMediaPlayerEngine.
 */
package com.alnolia.shopping.media;

public class MediaPlayerManager {

	private MediaPlayerEngine mMediaPlayerEngine = null;

	private static MediaPlayerManager mMediaPlayerManager = null;

	private MediaPlayerManager() {
		if (mMediaPlayerEngine == null) {
			mMediaPlayerEngine = new MediaPlayerEngineImpl();
		}

	}

	public static MediaPlayerManager getInstance() {
		if (mMediaPlayerManager == null) {
			mMediaPlayerManager = new MediaPlayerManager();
		}
		return mMediaPlayerManager;
	}

	public MediaPlayerEngine getMediaPlayerEngine() {
		return mMediaPlayerEngine;
	}

	/**
	 * Passing null also drops the singleton, so the next getInstance builds a new manager with a
	 * fresh engine.
	 */
	public void setMediaPlayerEngine(MediaPlayerEngine mediaPlayerEngine) {
		if (mediaPlayerEngine == null) {
			mMediaPlayerManager = null;
		}

		this.mMediaPlayerEngine = mediaPlayerEngine;
	}

}
