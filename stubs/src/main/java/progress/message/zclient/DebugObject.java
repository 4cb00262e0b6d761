/*
 * Stand-in for the message broker client library's base of objects that can trace themselves.
 * A name given to the constructor switches tracing on (zF_); debug() then logs the text under
 * that name.
 */
package progress.message.zclient;

import java.util.logging.Logger;

public class DebugObject
{
    private static final Logger LOGGER = Logger.getLogger(DebugObject.class.getName());

    /** True when this object traces; subclasses test it before building debug text. */
    protected boolean zF_;

    private final String debugName;

    /**
     * @param debugName name put before each traced line, or null for no tracing
     */
    public DebugObject(String debugName)
    {
        this.debugName = debugName;
        this.zF_ = debugName != null;
    }

    public void debug(String text)
    {
        LOGGER.info(debugName + ": " + text);
    }
}
