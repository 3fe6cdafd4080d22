/*
 * Checks CD-key redemption through the SDK, and other failures and bad rewards through
 * CDKeyHandler directly, reading each result back from the messages sent to Unity.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.android.cdkey.CDKeyHandler;

import org.junit.Test;

public class CDKeyTest extends AppTest {

    @Test
    public void aKnownCodeRedeemsOnceAndAnUnknownOneFails() {
        sdk.login();
        sdk.verifyCDKey("CHEF2026");
        sdk.verifyCDKey("CHEF2026");
        sdk.verifyCDKey("NOSUCHCODE");
        // Two Unity messages come before the first redeem, so the three results sit at indexes 2
        // to 4.
        assertEquals("Game.HandleCDKEYSuccess({\"cdkey\":\"CHEF2026\",\"type\":{\"gems\":100}})", unity().get(2));
        assertEquals("Game.HandleCDKeyFailed({\"cdkey\":\"CHEF2026\",\"errorCode\":6002})", unity().get(3));
        assertTrue(unity().get(4), unity().get(4).endsWith("\"errorCode\":6003})"));
    }

    @Test
    public void otherFailuresAndBadRewardContent() {
        CDKeyHandler handler = new CDKeyHandler(activity);
        // A failure status it has no own code for, here 500, reaches Unity as error code 9000.
        handler.onVerifyFailed("K1", 500);
        assertEquals("Game.HandleCDKeyFailed({\"cdkey\":\"K1\",\"errorCode\":9000})", unity().get(0));
        // A reward that is not a JSON object sends nothing, so only the one failure message stays
        // in the list.
        handler.onVerifySuccess("K2", "not an object");
        assertEquals(1, unity().size());
    }
}
