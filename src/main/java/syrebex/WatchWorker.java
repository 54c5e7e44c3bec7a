/*
 * Serves as the service's worker thread: gives it a Looper, sets the service's monitor, hands the
 * service a Handler on that looper, then loops until told to quit.
 */
package syrebex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvatix.back.CalvatixWTService;

public final class WatchWorker implements Runnable
{
	final CalvatixWTService service;

	public WatchWorker(final CalvatixWTService service)
	{
		this.service = service;
	}

	@Override
	public final void run()
	{
		// Needed before the Handler is built, since Looper.myLooper() is null on a thread without
		// one.
		Looper.prepare();

		this.service.monitor = new WatchMonitor();

		// Message 1, sent by the service's onDestroy, quits the loop and ends this thread.
		CalvatixWTService.setHandler(this.service, new Handler(Looper.myLooper())
		{
			@Override
			public final void handleMessage(final Message message)
			{
				if (message.what == 1)
				{
					Looper.myLooper().quit();
				}
			}
		});

		Looper.loop();
	}
}
