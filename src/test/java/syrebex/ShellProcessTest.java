/*
 * Checks ShellProcess against a real shell. Lines from both stdout and stderr must reach the
 * listener by way of the main looper, and close must end the child process.
 */
package syrebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellProcessTest {

	@Test
	public void handsBackOutputLines() throws Exception
	{
		final List<String> lines = new ArrayList<String>();
		ShellProcess shell = new ShellProcess();
		shell.listener = lines::add;
		shell.sendCommand("echo one; echo two >&2\n");
		// Lines are handed over through the main looper, so each wait also idles it. The loop
		// gives up after about five seconds.
		for (int i = 0; i < 500 && lines.size() < 2; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shell.sendCommand("exit\n");
		assertEquals(Arrays.asList("one", "two"), lines);
	}

	@Test
	public void closeEndsTheShell() throws Exception
	{
		Set<ProcessHandle> before = ProcessHandle.current().children().collect(Collectors.toSet());
		ShellProcess shell = new ShellProcess();
		// The child process that did not exist before the constructor is taken to be the shell it
		// started.
		ProcessHandle sh = ProcessHandle.current().children().filter(p -> !before.contains(p)).findFirst().get();
		shell.close();
		// Throws a timeout if the shell has not exited within five seconds of close.
		sh.onExit().get(5, TimeUnit.SECONDS);
	}
}
