package syrebex;

public final class AppStartRecord
{
	public String packageName;

	// Null when the records were read by package alone.
	public String componentName;
}
