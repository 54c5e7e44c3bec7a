/*
 * Takes lines posted by OutputReader and, on the handler's thread, passes each non-null what-0
 * line to the owner's listener if one is set; other message codes are ignored.
 */
package syrebex;

import android.os.Handler;
import android.os.Message;

final class ShellHandler extends Handler
{
	final ShellProcess owner;

	ShellHandler(final ShellProcess owner)
	{
		super();

		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message message)
	{
		switch (message.what)
		{
			case 0:
			{
				final String output = (String)message.obj;

				if (output != null)
				{
					if (this.owner.listener != null)
					{
						this.owner.listener.onLine(output);
					}
				}

				break;
			}
			default:
				break;
		}
	}
}
