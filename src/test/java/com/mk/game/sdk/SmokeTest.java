package com.mk.game.sdk;

import static org.junit.Assert.*;

import android.app.Application;

import com.mk.game.sdk.base.application.MonkeyApplication;
import com.mk.game.sdk.manager.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MonkeyApplication.class)
public class SmokeTest {
    @Test
    public void startsUp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MonkeyApplication);
        assertNotNull(ModuleManager.getApplicationContext());
        int id = app.getResources().getIdentifier("monkey_activity_login", "layout", app.getPackageName());
        assertTrue(id != 0);
    }
}
