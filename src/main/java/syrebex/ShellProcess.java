package syrebex;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ShellProcess
{
	public interface OutputListener
	{
		void onLine(final String line);
	}

	OutputStream stdin;

	InputStream stdout;

	public OutputListener listener;

	Handler handler;

	private Process process;

	private final int mode;

	private boolean closed;

	public ShellProcess()
	{
		this.mode = 0;

		// Must exist before the reader thread starts; binds to this thread's Looper, where onLine
		// runs.
		this.handler = new ShellHandler(this);

		try
		{
			// Stderr is merged so the one reader thread sees error output too.
			this.process = new ProcessBuilder(
				"sh"
			).redirectErrorStream(true).start();

			this.stdin = this.process.getOutputStream();
			this.stdout = this.process.getInputStream();

			new Thread(
				new OutputReader(this)
			).start();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}

		this.closed = false;
	}

	/**
	 * Ends the shell; destroying it also closes its streams, so the reader thread ends too.
	 */
	public final void close()
	{
		this.closed = true;

		if (this.process != null)
		{
			this.process.destroy();
		}
	}

	/**
	 * @return false if the command was not sent: empty, closed, no shell started, or writing failed
	 */
	public final boolean sendCommand(final String command)
	{
		if (!this.closed)
		{
			if (this.stdin != null)
			{
				if (!TextUtils.isEmpty(command))
				{
					// No newline is added; sh runs a command only after its line ends.
					byte[] data = command.getBytes();

					try
					{
						this.stdin.write(data, 0, data.length);
						this.stdin.flush();
						return true;
					}
					catch (final IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}
}
