package com.mk.game.sdk.initialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mk.game.sdk.SdkTestSupport;
import com.mk.game.sdk.manager.ModuleManager;

import org.junit.Test;

public class InitializeJobTest extends SdkTestSupport {

    @Test
    public void initializePublishesSuccessOnceFromTheServer() {
        initializeSdk();
        assertTrue(ModuleManager.isInitialized());
        assertEquals(1, events.received.size());
    }
}
