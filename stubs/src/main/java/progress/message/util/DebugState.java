/*
 * Stand-in for the message broker client library's global debug switch. Tracing is off unless a
 * program sets GLOBAL_DEBUG_ON before creating the objects that trace.
 */
package progress.message.util;

public class DebugState
{
    public static boolean GLOBAL_DEBUG_ON = false;
}
