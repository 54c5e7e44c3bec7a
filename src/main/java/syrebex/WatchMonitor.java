package syrebex;

// Held by CalvatixWTService while its worker thread runs; nothing reads it yet.
public final class WatchMonitor
{
}
