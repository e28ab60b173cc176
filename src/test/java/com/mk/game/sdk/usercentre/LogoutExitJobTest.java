/*
 * Checks logout and exit from the game's side. Logout clears the user and its stored token,
 * removes the floating assistant and makes the server drop the token. Exit shows a confirm dialog
 * whose buttons publish 15 or 16. codes() reads the event codes from the shared events recorder in
 * order, and the cases before initialize show which events are published without any login.
 */
package com.mk.game.sdk.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.mk.game.sdk.database.UserDao;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.ui.dialog.ExitConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 9 (logout) and job 10 (exit). */
public class LogoutExitJobTest extends UserCentreTestSupport {

    /** The codes of the events received, in order. */
    private String codes() {
        // Index 0 of each recorded event is its code.
        int[] codes = new int[events.received.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = (int) events.received.get(i)[0];
        }
        return Arrays.toString(codes);
    }

    @Test
    public void logoutQuitsTheTokenAndRemovesTheAssistant() {
        initializeSdk();
        loginThroughAccountScreen(null);
        // Resuming the game after login is what brings up the assistant view.
        ModuleManager.getInstance().onActivityResume(game);
        assertNotNull(assistorView());
        String userId = CurrentLoginedUser.getInstance().getValue(1);
        String token = CurrentLoginedUser.getInstance().getValue(3);
        // The token is stored for the user in the database as well as in memory.
        assertEquals(token, new UserDao(game).findByUserId(userId).getToken());

        ModuleManager.getInstance().logout(game);
        assertTrue(events.has(13));
        assertFalse(ModuleManager.getInstance().isLoggedIn());
        assertNull(assistorView());
        // Logout blanks the stored token but keeps the user's row.
        assertEquals("", new UserDao(game).findByUserId(userId).getToken());
        // The server is told in the background, so the test polls until the token is no longer
        // accepted. An exception from the check fails the test at once.
        assertTrue(waitUntil(() -> {
            try {
                return !serverTakesToken(token);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000));
        // A later resume must not bring the assistant back after logout.
        ModuleManager.getInstance().onActivityResume(game);
        assertNull(assistorView());
    }

    @Test
    public void logoutBeforeLoginOnlyPublishes13() {
        ModuleManager.getInstance().logout(game);
        assertEquals("[13]", codes());
        initializeSdk();
        events.received.clear();
        // After initialize but before login, logout publishes only 13. The pump gives time for any
        // extra event to show up.
        ModuleManager.getInstance().logout(game);
        pump(200);
        assertEquals("[13]", codes());
    }

    @Test
    public void exitConfirmedPublishes15AndClearsTheUser() {
        initializeSdk();
        loginThroughAccountScreen(null);
        ModuleManager.getInstance().onActivityResume(game);
        events.received.clear();
        ModuleManager.getInstance().exitGame(game);
        // After initialize, exitGame shows ExitConfirmDialog instead of publishing 15 at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitConfirmDialog);
        assertTrue(dialog.isShowing());
        view(dialog, "monkey_btn_exit_exit").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[15]", codes());
        assertFalse(ModuleManager.getInstance().isLoggedIn());
        assertNull(assistorView());
    }

    @Test
    public void continueOrBackKeepsPlayingWith16() {
        initializeSdk();
        loginThroughAccountScreen(null);
        events.received.clear();
        ModuleManager.getInstance().exitGame(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Continue and the back key both close the dialog with event 16 and keep the user logged
        // in.
        view(dialog, "monkey_btn_exit_continue").performClick();
        assertFalse(dialog.isShowing());
        ModuleManager.getInstance().exitGame(game);
        Dialog second = ShadowDialog.getLatestDialog();
        pressBack(second);
        assertFalse(second.isShowing());
        assertEquals("[16, 16]", codes());
        assertTrue(ModuleManager.getInstance().isLoggedIn());
    }

    @Test
    public void exitBeforeInitializePublishes3Then15WithoutADialog() {
        // Before initialize, exitGame publishes 3 then 15 and shows no dialog.
        ModuleManager.getInstance().exitGame(game);
        assertEquals("[3, 15]", codes());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
