/*
 * Checks that FileDownload reports HttpConfig.FAILEXCEPTION through onDownloadError in two cases:
 * a link that is no URL and a chunked body cut off by a one-shot local server. to() adapts the
 * callback to Answers. Progress is ignored, and a finish adds "finished", so a download that
 * wrongly succeeds fails the equality check.
 */
package com.alnolia.shopping.download;

import static org.junit.Assert.assertEquals;

import com.alnolia.shopping.Answers;
import com.alnolia.shopping.http.HttpConfig;
import com.alnolia.shopping.http.TaskRunnableTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** What a download's caller hears when the link is no URL or the body breaks off. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

	private static FileDownload.OnDownloadCallBack to(final Answers answers) {
		return new FileDownload.OnDownloadCallBack() {
			@Override
			public void onDownloading(int currentSize, int totalSize) {
			}

			@Override
			public void onDownloadFinish(File file) {
				answers.add("finished");
			}

			@Override
			public void onDownloadError(File file, String error) {
				answers.add(error);
			}
		};
	}

	@Test
	public void badLinkOrBrokenBodyIsAnError() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lib.jar");
		Answers answers = new Answers();
		// Both attempts target the same file in the cache dir.
		new FileDownload().downloadFile("no url", file, to(answers));
		assertEquals(HttpConfig.FAILEXCEPTION, answers.next());
		// breaksOff starts a server that answers once and closes mid-body.
		new FileDownload().downloadFile(TaskRunnableTest.breaksOff(), file, to(answers));
		assertEquals(HttpConfig.FAILEXCEPTION, answers.next());
	}
}
