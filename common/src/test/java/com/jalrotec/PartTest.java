/*
 * Base for each part's MainTest. Each test starts a fresh test server in a temporary folder, loads
 * the part's plugin.yml and Main from the test classpath, drives the plug-in with console commands
 * and ticks, and asserts on everything the server printed. Subclasses pass in the broadcast text
 * their part sends and inherit the @Test methods below. start must come before console, configure
 * or run, which need the server and the config file written during start.
 */
package com.jalrotec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of every part, through its Main in the stand-in server. */
public abstract class PartTest {
    static final String RESTART = "Console command: restart";

    @TempDir
    File folder;
    /**
     * Collects the server's prints for the whole test, so run returns earlier output too, such as
     * the reload message.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final String broadcast;
    Server server;

    protected PartTest(String broadcast) {
        this.broadcast = "Broadcast: " + broadcast;
    }

    void start() throws Exception {
        server = new Server(folder, new PrintStream(output, true, UTF_8));
        // The test class loader finds the part's own plugin.yml, so each part's MainTest loads
        // that part's Main.
        server.load(getClass().getClassLoader());
    }

    void console(String command) {
        server.dispatchCommand(Bukkit.getConsoleSender(), command);
    }

    void configure(String... keysAndValues) throws Exception {
        Path config = folder.toPath().resolve("plugins/LowTPSRestart/config.yml");
        String text = Files.readString(config);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Rewrites whole "key: value" lines for top-level keys only, and a key that is absent
            // changes nothing; the reload command then makes the plugin reread the file.
            text = text.replaceAll("(?m)^" + keysAndValues[i] + ":.*$", keysAndValues[i] + ": " + keysAndValues[i + 1]);
        }
        Files.writeString(config, text);
        console("lowtpsrestart reload");
    }

    /** Ticks until a restart or two seconds; returns the output. */
    String run() throws Exception {
        // 200 ticks with 10 ms sleeps is about two seconds; a stop or restart sets running to
        // false and ends the loop early, and the sleeps give async tasks time to finish.
        for (int i = 0; i < 200 && server.isRunning(); i++) {
            server.tick();
            Thread.sleep(10);
        }
        return output.toString(UTF_8);
    }

    /** A low-TPS run posting to a listener here that answers status; returns what it got. */
    String webhook(int status) throws Exception {
        // Port 0 lets the system pick a free port, which configure then writes into webhook-url.
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuffer received = new StringBuffer();
        listener.createContext("/", exchange -> {
            received.append(exchange.getRequestHeaders().getFirst("Content-Type"))
                    .append(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        listener.start();
        try {
            start();
            configure("webhook-enabled", "true", "webhook-url", "http://127.0.0.1:" + listener.getAddress().getPort() + "/hook");
            console("tps 3");
            assertTrue(run().contains(RESTART));
            return received.toString();
        } finally {
            listener.stop(0);
        }
    }

    @Test
    void startWritesConfigAndRegistersCommand() throws Exception {
        start();
        assertTrue(Files.readString(folder.toPath().resolve("plugins/LowTPSRestart/config.yml")).contains("lowest-tps: 5"));
        console("lowtpsrestart");
        assertTrue(output.toString(UTF_8).contains("Usage: /lowtpsrestart reload"));
    }

    @Test
    void lowTpsBroadcastsAndRestarts() throws Exception {
        start();
        console("tps 3");
        String out = run();
        // indexOf gives -1 when the text is missing, so the first check is needed; the second
        // requires the broadcast to come before the restart.
        assertTrue(out.indexOf(broadcast) >= 0 && out.indexOf(broadcast) < out.indexOf(RESTART), out);
    }

    @Test
    void highRamBroadcastsAndRestarts() throws Exception {
        start();
        // A limit of 0 is exceeded by any memory in use, so no tps command is needed.
        configure("highest-ram-usage", "0");
        String out = run();
        assertTrue(out.contains(broadcast) && out.contains(RESTART), out);
    }

    @Test
    void highRamRestartsWhileTpsModuleIsOffAndTpsLow() throws Exception {
        start();
        configure("tps-module", "false", "highest-ram-usage", "0");
        console("tps 3");
        assertTrue(run().contains(RESTART));
    }

    @Test
    void disabledChecksNothing() throws Exception {
        start();
        configure("enabled", "false", "highest-ram-usage", "0");
        console("tps 3");
        String out = run();
        assertFalse(out.contains("Broadcast") || out.contains("Console command"), out);
    }

    @Test
    void reloadAppliesToTheNextCheck() throws Exception {
        start();
        // TPS stays at 20 from the Server constructor, so only the reloaded lowest-tps of 25 can
        // trigger the restart; this tick runs once with the old config.
        server.tick();
        configure("lowest-tps", "25");
        String out = run();
        // Splitting on the message gives one more piece than there are occurrences, so this
        // asserts exactly one reload.
        assertEquals(1, out.split("LowTPSRestart config reloaded").length - 1);
        assertTrue(out.contains(RESTART), out);
    }
}
