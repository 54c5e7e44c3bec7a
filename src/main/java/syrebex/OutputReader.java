/*
 * Reads the shell's output line by line on a background thread, posting each line to the owner's
 * handler as a what-0 message.
 */
package syrebex;

import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class OutputReader implements Runnable
{
	final ShellProcess owner;

	OutputReader(final ShellProcess owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		BufferedReader reader = new BufferedReader(
			new InputStreamReader(this.owner.stdout)
		);

		String line;

		try
		{
			// Ends when readLine returns null at end of stream, as after close destroys the
			// process.
			while ((line = reader.readLine()) != null)
			{
				Message message = this.owner.handler.obtainMessage();

				message.obj = line;
				message.what = 0;

				this.owner.handler.sendMessage(message);
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
	}
}
