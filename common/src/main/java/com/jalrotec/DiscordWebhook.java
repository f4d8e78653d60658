/*
 * Collects embeds as ordered field maps and, on execute, serializes them under an "embeds" key
 * with the small json writer below, then POSTs them in one request. Each EmbedObject setter stores
 * into a LinkedHashMap, so fields reach the JSON in the order they were first set. addEmbed keeps
 * a reference to that map, so setter calls made later on the same EmbedObject still show up in the
 * body. A status outside 2xx becomes an IOException, thrown after the connection is disconnected.
 */
package com.jalrotec;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

// Posts embeds to a Discord webhook URL as JSON.
public class DiscordWebhook {

    private final String url;
    private final List<Map<String, Object>> embeds = new ArrayList<>();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void addEmbed(EmbedObject embed) {
        embeds.add(embed.fields);
    }

    public void execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", "LowTPSRestart");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The whole body is written before getResponseCode, which sends the request and waits
            // for the answer.
            out.write(json(Map.of("embeds", embeds)).getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        // Integer division keeps only the hundreds digit: 204 / 100 = 2 passes, while 400 / 100 =
        // 4 throws.
        if (status / 100 != 2) {
            throw new IOException("The webhook answered HTTP " + status);
        }
    }

    // Maps become objects (null values left out), lists arrays, numbers stay bare, the rest strings.
    private static String json(Object value) {
        if (value instanceof Map) {
            StringJoiner object = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) value).forEach((key, field) -> {
                // A footer set with a null icon URL therefore serializes with a text key and no
                // icon_url key.
                if (field != null) {
                    object.add(json(key) + ":" + json(field));
                }
            });
            return object.toString();
        }
        if (value instanceof List) {
            StringJoiner array = new StringJoiner(",", "[", "]");
            ((List<?>) value).forEach(item -> array.add(json(item)));
            return array.toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder string = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                string.append('\\').append(c);
            } else if (c < ' ') {
                string.append(String.format("\\u%04x", (int) c));
            } else {
                string.append(c);
            }
        }
        return string.append('"').toString();
    }

    public static class EmbedObject {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        public EmbedObject setTitle(String title) {
            fields.put("title", title);
            return this;
        }

        public EmbedObject setDescription(String description) {
            fields.put("description", description);
            return this;
        }

        public EmbedObject setUrl(String url) {
            fields.put("url", url);
            return this;
        }

        public EmbedObject setColor(Color color) {
            // getRGB packs alpha into the top byte, and the mask keeps only RGB, so Color.RED
            // gives 0xFF0000 = 16711680.
            fields.put("color", color.getRGB() & 0xFFFFFF);
            return this;
        }

        public EmbedObject setFooter(String text, String iconUrl) {
            Map<String, Object> footer = new LinkedHashMap<>();
            footer.put("text", text);
            footer.put("icon_url", iconUrl);
            fields.put("footer", footer);
            return this;
        }
    }
}
