/*
 * Keeps a local directory of parser library files in step with the list returned by
 * PlatformLibTask. checkLibUpdate sends the request, and LibUpdateHandler handles the result. It
 * makes sure the directory exists, keeps each file whose MD5 matches, downloads the rest, and
 * counts the unfinished entries in mDownCnt. When the count reaches zero, ON_LOAD_DATA_FINISH
 * deletes the files not listed in libList and calls onUpdateFinish. libPath and libList are
 * static, so they are shared by every check.
 */
package com.alnolia.shopping.data;

import android.os.Handler;
import android.os.Message;

import com.alnolia.shopping.bean.ObtainPlatformLibsBean;
import com.alnolia.shopping.bean.PlatformLibBean;
import com.alnolia.shopping.download.FileDownload;
import com.alnolia.shopping.http.HttpTaskFactory;
import com.alnolia.shopping.http.IHttpCallback;
import com.alnolia.shopping.task.PlatformLibTask;
import com.alnolia.shopping.util.BasePath;
import com.alnolia.shopping.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件版本检测,下载
 */
public class LibParserCheck {

	private final static int ON_LOAD_ADDRESS_SUCCEED = 1;
	private final static int ON_LOAD_ADDRESS_FAILED = 2;
	private final static int ON_LOAD_DATA_FINISH = 3;
	/**
	 * createLibPath switches this to DATA_CACHE_PATH when the parser directory cannot be created.
	 */
	private static String libPath = BasePath.DATA_CACHE_PARSER_DATA;
	/**
	 * Holds the paths kept by the current check; cleanUselessData compares them with each file's
	 * absolute path.
	 */
	private static List<String> libList = new ArrayList<String>();

	/**
	 * 检查文件版本
	 * 
	 * @param listener
	 */
	public static void checkLibUpdate(final OnCheckFinishListener listener) {
		PlatformLibTask mTask = new PlatformLibTask();
		final LibUpdateHandler mHandler = new LibUpdateHandler(listener);
		HttpTaskFactory.getFactory().sendJsonRequest(new IHttpCallback() {

			@Override
			public void onGetData(Object resultObject) {
				mHandler.sendMessage(mHandler.obtainMessage(
						ON_LOAD_ADDRESS_SUCCEED, resultObject));
			}

			@Override
			public void onError(String reason) {
				mHandler.sendEmptyMessage(ON_LOAD_ADDRESS_FAILED);
			}
		}, mTask);
	}

	/**
	 * 去掉开头的分隔符并转换为解析库目录下的路径
	 * 
	 * @param reflect
	 * @return
	 */
	public static String convertLibPath(String reflect) {
		// Strips every leading separator so the path is appended under libPath; for example,
		// "//x.js" becomes libPath + "x.js".
		while (reflect.startsWith(File.separator)) {
			reflect = reflect.substring(1);
		}
		return libPath + reflect;
	}

	/**
	 * 判断文件是否位于解析库目录下
	 * 
	 * @param file
	 * @return
	 */
	private static boolean isInLibPath(File file) {
		try {
			// Canonical paths resolve ".." and links, so an entry such as "../x" that resolves
			// outside the base is rejected. An empty libPath means the current directory.
			String base = new File(libPath.length() == 0 ? "." : libPath)
					.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				// The trailing separator stops a sibling directory that shares the prefix, such as
				// "parserX" next to "parser", from matching.
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the directory, so that entry is
			// skipped.
			return false;
		}
	}

	/**
	 * 创建目录
	 */
	public static void createLibPath() {
		File mFile = new File(BasePath.DATA_CACHE_PARSER_DATA);
		if (mFile.exists() && mFile.isDirectory()) {
			libPath = BasePath.DATA_CACHE_PARSER_DATA;
		} else {
			// The fallback applies only when mkdirs fails; an existing directory restores the
			// default path.
			if (!mFile.mkdirs()) {
				libPath = BasePath.DATA_CACHE_PATH;
			}
		}
	}

	/**
	 * 清除无用的解析文件
	 */
	public static void cleanUselessData() {
		if (libList != null) {
			File mFile = new File(libPath);
			if (mFile.isDirectory()) {
				// Only direct children are checked; File.delete fails on a non-empty subdirectory,
				// so such a directory stays.
				File[] file = mFile.listFiles();
				for (int i = 0; i < file.length; i++) {
					if (!libList.contains(file[i].getAbsolutePath())) {
						if (file[i].exists()) {
							file[i].delete();
						}
					}
				}
			}
		}

	}

	static class LibUpdateHandler extends Handler {

		/**
		 * Decremented here and from the download callbacks; since it is atomic, only the one
		 * decrement that reaches zero posts the finish message.
		 */
		final AtomicInteger mDownCnt = new AtomicInteger();
		private OnCheckFinishListener listener;

		public LibUpdateHandler(OnCheckFinishListener listener) {
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {

			if (listener == null) {
				return;
			}

			switch (msg.what) {
			case ON_LOAD_ADDRESS_SUCCEED:
				// The list is cleared before it is rebuilt, so only paths from this response
				// survive cleanup.
				libList.clear();
				createLibPath();
				FileDownload dl = null;
				mDownCnt.set(0);
				ObtainPlatformLibsBean mLibsBean = (ObtainPlatformLibsBean) msg.obj;
				// A null or empty list finishes at once, and with libList empty the cleanup then
				// removes every file in the directory.
				if (mLibsBean.getPlatformLibBeans() == null
						|| mLibsBean.getPlatformLibBeans().size() == 0) {
					sendEmptyMessage(ON_LOAD_DATA_FINISH);
					return;
				}

				if (dl == null) {
					dl = new FileDownload();
				}

				// The count is set to the full size before the loop, so an early callback cannot
				// reach zero while entries remain. For example, with 3 entries of which 1 matches,
				// 2 stay pending until both downloads report back.
				mDownCnt.set(mLibsBean.getPlatformLibBeans().size());
				for (final PlatformLibBean b : mLibsBean.getPlatformLibBeans()) {
					String naPath = convertLibPath(b.getPath());
					File file = new File(naPath);
					// An entry outside the directory is counted down but never added to libList.
					if (!isInLibPath(file)) {
						if (mDownCnt.decrementAndGet() == 0) {
							sendEmptyMessage(ON_LOAD_DATA_FINISH);
						}
						continue;
					}
					libList.add(naPath);
					try {
						// An existing file with a matching MD5 is kept without downloading.
						if (file.exists()
								&& Utils.getFileMD5String(file).equals(
										b.getMD5())) {
							if (mDownCnt.decrementAndGet() == 0) {
								sendEmptyMessage(ON_LOAD_DATA_FINISH);
							}
						} else {
							if (file.exists()) {
								// A stale file is removed before it is downloaded again.
								file.delete();
							}
							dl.downloadFile(b.getUri(), file,
									new FileDownload.OnDownloadCallBack() {

										@Override
										public void onDownloadError(
												File errorFile, String reason) {
											if (errorFile.exists()) {
												errorFile.delete();
											}
											if (mDownCnt.decrementAndGet() == 0) {
												sendEmptyMessage(ON_LOAD_DATA_FINISH);
											}
										}

										@Override
										public void onDownloading(
												int currentPosition,
												int totalLength) {
										}

										@Override
										public void onDownloadFinish(
												File downloadFile) {
											try {
												// A download whose MD5 does not match is deleted,
												// yet it still counts as done; its path stays in
												// libList.
												if (!Utils.getFileMD5String(
														downloadFile).equals(
														b.getMD5())) {
													downloadFile.delete();
												}
											} catch (IOException e) {
												e.printStackTrace();
											}

											if (mDownCnt.decrementAndGet() == 0) {
												sendEmptyMessage(ON_LOAD_DATA_FINISH);
											}
										}
									});
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						// A file whose MD5 cannot be read counts as finished, so the count still
						// reaches zero.
						if (mDownCnt.decrementAndGet() == 0) {
							sendEmptyMessage(ON_LOAD_DATA_FINISH);
						}
					}
				}
				break;
			case ON_LOAD_ADDRESS_FAILED:
				// A failed request also clears libList, so the cleanup that follows deletes every
				// file in libPath.
				libList.clear();
				mDownCnt.set(0);
				sendEmptyMessage(ON_LOAD_DATA_FINISH);
				break;
			case ON_LOAD_DATA_FINISH:
				// Cleanup runs before the listener is told, so the listener sees the final
				// directory contents.
				cleanUselessData();
				listener.onUpdateFinish();
				break;
			}
		}

	}

	public static interface OnCheckFinishListener {
		void onUpdateFinish();
	}
}
