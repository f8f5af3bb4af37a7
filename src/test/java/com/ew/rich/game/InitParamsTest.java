/*
 * Robolectric test of InitParams parsing key=value lines. A value keeps any later '=', a key
 * written with surrounding spaces is not taken, and a line without '=' is ignored. "true" leaves
 * EnableCache off while "1" turns ClearCache on. A non-numeric MaxCacheSize throws
 * NumberFormatException.
 */
package com.ew.rich.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InitParamsTest {

    @Test
    public void keepsDefaultsForOddLinesAndRejectsABadCacheSize() {
        InitParams params = new InitParams(Arrays.asList("SignKey=ab=c", "AppId = 5", "no equals", "EnableCache=true", "ClearCache=1", "MaxCacheSize=50"));
        assertEquals("ab=c", params.getSignKey());
        assertEquals("", params.getAppId());
        assertFalse(params.isEnableCache());
        assertTrue(params.isClearCache());
        assertEquals(50, params.getMaxCacheSize());
        try {
            new InitParams(Arrays.asList("MaxCacheSize=big"));
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
