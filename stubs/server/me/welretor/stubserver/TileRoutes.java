package me.welretor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static me.welretor.stubserver.EventStore.array;
import static me.welretor.stubserver.EventStore.find;
import static me.welretor.stubserver.EventStore.string;

/**
 * The floor-plan tiles of the event's map levels (configuration.mapLevels), open like an image host:
 * GET tiles/{appId}/{levelId}/plan_{z}_{x}_{y}[_512].png answers a blank PNG, 256 pixels a side (512 for the
 * "_512" tiles of a level with highResolutionTiles), for z up to the plan's zoom levels and x, y inside 2^z.
 * GET plugins/{appId}/{name} answers the source of the event's plugin bundle of that name (event.plugins).
 */
class TileRoutes {

    private static final int ZOOM_LEVELS = 4;
    private static final Pattern TILE = Pattern.compile("plan_(\\d+)_(\\d+)_(\\d+)(_512)?\\.png");

    static void register(StubServer server, final EventStore store) {
        server.on("GET", "/tiles/{appId}/{levelId}/{tile}", call -> {
            JsonObject level = level(store.event(call.param("appId")), call.param("levelId"));
            Matcher m = TILE.matcher(call.param("tile"));
            if (level == null || !m.matches()) {
                throw new ApiError(404, "No tile " + call.param("tile"));
            }
            int zoom = Integer.parseInt(m.group(1));
            boolean highResolution = m.group(4) != null;
            if (zoom > ZOOM_LEVELS || Integer.parseInt(m.group(2)) >= 1 << zoom
                    || Integer.parseInt(m.group(3)) >= 1 << zoom
                    || (highResolution && !"true".equals(string(level, "highResolutionTiles")))) {
                throw new ApiError(404, "No tile " + call.param("tile"));
            }
            // Every tile, at any zoom and position, is the same plain light-grey square in this
            // stub, whereas the real tile host serves the part of the drawn floor plan that the
            // tile covers.
            return blankPng(highResolution ? 512 : 256);
        });
        server.on("GET", "/plugins/{appId}/{name}", call -> {
            JsonObject plugin = find(array(store.event(call.param("appId")), "plugins"), "name", call.param("name"));
            if (plugin == null) {
                throw new ApiError(404, "No plugin " + call.param("name"));
            }
            return string(plugin, "source").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        });
    }

    /** The event's configuration with the address of each map level's tiles on this server. */
    static JsonObject withTileUrls(JsonObject configuration, String appId, String root) {
        if (configuration == null || !configuration.has("mapLevels")) {
            return configuration;
        }
        JsonObject copy = EventStore.copy(configuration);
        for (JsonElement level : array(copy, "mapLevels")) {
            level.getAsJsonObject().addProperty("baseUrl",
                    root + "tiles/" + appId + "/" + string(level.getAsJsonObject(), "id") + "/plan");
        }
        return copy;
    }

    private static JsonObject level(JsonObject event, String levelId) {
        JsonObject configuration = event.getAsJsonObject("configuration");
        return configuration == null || !configuration.has("mapLevels") ? null
                : find(configuration.getAsJsonArray("mapLevels"), "id", levelId);
    }

    static byte[] blankPng(int size) throws IOException {
        return png(size, new Color(0xF2F2F2), false);
    }

    /** A square of the colour, or a disc of it on a clear ground. */
    static byte[] png(int size, Color color, boolean disc) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(color);
        if (disc) {
            graphics.fillOval(0, 0, size, size);
        } else {
            graphics.fillRect(0, 0, size, size);
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
