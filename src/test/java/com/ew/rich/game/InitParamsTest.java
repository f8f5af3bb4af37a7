package com.ew.rich.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ew.rich.game.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InitParamsTest {

    @Test
    public void readsTheShippedConfigAsset() {
        InitParams params = new InitParams(AppUtils.getConfigLines(RuntimeEnvironment.getApplication()));
        assertEquals("10001", params.getAppId());
        assertEquals("local-sign-key", params.getSignKey());
        assertEquals("http://127.0.0.1:18080/game/index.html", params.getGameUrl());
        assertTrue(params.isEnableCache());
        assertEquals(50, params.getMaxCacheSize());
        assertFalse(params.isClearCache());
    }

    @Test
    public void keepsDefaultsForOddLinesAndRejectsABadCacheSize() {
        InitParams params = new InitParams(Arrays.asList("SignKey=ab=c", "AppId = 5", "no equals", "EnableCache=true", "ClearCache=1"));
        assertEquals("ab=c", params.getSignKey());
        assertEquals("", params.getAppId());
        assertFalse(params.isEnableCache());
        assertTrue(params.isClearCache());
        try {
            new InitParams(Arrays.asList("MaxCacheSize=big"));
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
