/*
 * Runs PartTest's shared checks with a §-formatted broadcast, plus a webhook test whose embed must
 * end with a url field.
 */
package com.jalrotec;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MainTest extends PartTest {

    MainTest() {
        super("§c[§eLow TPS Restart§c]§r §lServer Restarting due to low TPS/Memory");
    }

    @Test
    void webhookPostsTheEmbed() throws Exception {
        String body = webhook(204);
        assertTrue(body.startsWith("application/json{\"embeds\":[{\"title\":\"Server Restarted Due to low TPS\","), body);
        assertTrue(body.contains("\"Stand-in Restarted due to having **3 TPS**\",\"color\":16711680,"), body);
        // EmbedObject keeps fields in the order they were first set, so this passes only if setUrl
        // is called after setColor.
        assertTrue(body.endsWith("\"url\":\"https://plugins.example/resources/server-monitor\"}]}"), body);
    }
}
