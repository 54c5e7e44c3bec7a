package syrebex;

// Held by CalvatixWTService in its monitor field, set by the worker thread when it starts.
public final class WatchMonitor
{
}
