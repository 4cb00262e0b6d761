/*
 * Checks that FXTraceMgr traces only the aspects listed in its system property, by capturing
 * whatever it logs through a handler on its java.util.logging logger.
 */
package com.mibevo.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class FXTraceMgrTest {

    @Test
    public void onlyNamedAspectsAreTraced() {
        final List<String> lines = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { lines.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger(FXTraceMgr.class.getName());
        logger.addHandler(handler);
        // The space after the comma is tolerated, because aspect_b is still traced below.
        System.setProperty(FXTraceMgr.ASPECTS_PROPERTY, "aspect_a, aspect_b");
        try {
            FXTraceMgr mgr = FXTraceMgr.getInstance();
            // canTrace gives 0 for a traced aspect and a non-zero value otherwise.
            assertEquals(0, mgr.canTrace("aspect_b"));
            assertTrue(mgr.canTrace("aspect_c") != 0);
            mgr.log("aspect_a", "seen");
            mgr.log("aspect_c", "hidden");
            assertEquals(1, lines.size());
            assertTrue(lines.get(0).contains("seen"));
        } finally {
            // Clearing the property and removing the handler keep later tests from seeing either
            // of them.
            System.clearProperty(FXTraceMgr.ASPECTS_PROPERTY);
            logger.removeHandler(handler);
        }
    }
}
