/*
 * Runs PartTest's shared checks on part 001, whose broadcast has no § codes, plus its own: a NONE
 * restart-message drops only the broadcast, and the webhook posts an embed with a red (0xFF0000)
 * color.
 */
package com.jalrotec;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MainTest extends PartTest {

    MainTest() {
        super("[Low TPS Restart] Server Restarting due to low TPS/Memory");
    }

    @Test
    void noneMessageSkipsOnlyTheBroadcast() throws Exception {
        start();
        configure("restart-message", "NONE");
        console("tps 3");
        String out = run();
        assertTrue(out.contains(RESTART) && !out.contains("Broadcast"), out);
    }

    @Test
    void webhookPostsTheEmbed() throws Exception {
        String body = webhook(204);
        assertTrue(body.startsWith("application/json{\"embeds\":[{\"title\":\"Server Restarted Due to low TPS\","), body);
        assertTrue(body.contains("Test Server Restarted due to having **3 TPS**\",\"color\":16711680,\"footer\":{\"text\":\"20"), body);
    }

    @Test
    void failingWebhookStillRestarts() throws Exception {
        // webhook already asserts that the restart happened, so this only checks that the request
        // answered with 400 carried a body.
        assertFalse(webhook(400).isEmpty());
    }
}
