/*
 * Serves tile images for one map level to a Google Maps tile overlay, downloading them with OkHttp
 * through a disk cache. Map tile coordinates are first reduced to a level-local grid: the zoom
 * modulo the start zoom, and x and y modulo half of 2^startZoom; anything beyond the supported
 * zoom levels or the grid edge gets no URL. A tile's name is the formatted base URL plus zoom, x,
 * y and the resolution suffix, so setBaseTileUrl has to run before getTile for that prefix to
 * exist. A failed download of a URL ending in _512.png is retried without the suffix.
 */
package me.welretor.ui.map;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BoothTileProvider implements TileProvider {

  public static final int BYTE_ARRAY_SIZE = 4096;
  public static final String TILE = "Tile";
  /**
   * 50 MiB, that is 52,428,800 bytes of response cache.
   */
  public static final int CACHE_SIZE = 50 * 1024 *1024;

  private static final String TAG = LogUtils.getTag(BoothTileProvider.class);

  /**
   * Number of tile zoom levels; normalized zooms above this have no tiles.
   */
  private final int mMaxZoomLevel;
  private int mStartZoom;

  private int mWidth;
  private int mHeight;
  protected OkHttpClient client;

  /**
   * Half of 2^startZoom; tile positions are taken modulo this value.
   */
  private double mCenterXY;

  private String baseTileUrl;
  private final String level;

  private ResolutionTileManager resolutionTileManager;

  public BoothTileProvider(int startZoom, String level, ResolutionTileManager resolutionTileManager) {
    mWidth = resolutionTileManager.getTileSize();
    mHeight = resolutionTileManager.getTileSize();

    mMaxZoomLevel = resolutionTileManager.getNumberOfZoomLevels();
    mStartZoom =  startZoom;
    this.level = level;
    this.resolutionTileManager = resolutionTileManager;
    // With startZoom 17 this is 65536.
    mCenterXY = Math.pow(2, mStartZoom) / 2;

    // Responses are cached on disk in the system download cache directory, up to CACHE_SIZE.
    Cache cache = new Cache(Environment.getDownloadCacheDirectory(), CACHE_SIZE);
    client = new OkHttpClient.Builder()
      .cache(cache)
      .build();
  }

  /**
   * The pattern receives the current event id and then this provider's level as format arguments;
   * the result prefixes every tile URL.
   */
  public void setBaseTileUrl(String baseUrl) {
    baseTileUrl = String.format(baseUrl,
        EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig()
                .getId(), level);
  }

  /**
   * Returns null when the normalized zoom or position lies outside the tile set, or when the built
   * URL is malformed.
   */
  public URL getTileUrl(int x, int y, int zoom) {
    URL u = null;

    final PositionInfo positionInfo = createPosition(x, y, zoom);

    if (positionInfo.normalizedZoom > mMaxZoomLevel) {
      return u;
    }

    // Worked example with startZoom 17: map zoom 18 normalizes to 1, and tile x 131073 becomes
    // 131073 mod 65536 = 1, which is within maxPos 1, so the URL gets zoom 1 and x 1.
    int maxPos = getMaxPos(positionInfo.normalizedZoom);

    if (positionInfo.normalizedX > maxPos || positionInfo.normalizedY > maxPos) {
      return u;
    }

    final String tileUrl = createTileURL(positionInfo.normalizedZoom, positionInfo.normalizedX,
        positionInfo.normalizedY, resolutionTileManager.getImageUrlSuffix());

    try {
      u = new URL(tileUrl);
    } catch (MalformedURLException e) {
      DDLog.e(TILE, e.getLocalizedMessage(), e);
    }
    return u;
  }

  private PositionInfo createPosition(int x, int y, int zoom) {
    PositionInfo positionInfo = new PositionInfo();
    positionInfo.normalizedZoom = getNormalizedZoom(zoom);
    positionInfo.normalizedX = getNormalizedPos(x);
    positionInfo.normalizedY = getNormalizedPos(y);
    return positionInfo;
  }

  /**
   * Highest tile index at a normalized zoom, 2^zoom - 1: zoom 0 has only tile 0, zoom 1 has tiles
   * 0 and 1.
   */
  protected int getMaxPos(int normalizedZoom) {
    int maxPos;
    switch (normalizedZoom) {
      case 0:
        maxPos = 0;
        break;
      case 1:
        maxPos = 1;
        break;
      default:
        maxPos = (int) Math.pow(2, normalizedZoom) - 1;
    }
    return maxPos;
  }

  /**
   * The modulo is done in double and then truncated to int.
   */
  private int getNormalizedPos(int pos) {
    return (int) (pos % mCenterXY);
  }

  /**
   * A zoom equal to startZoom gives 0 and each further step adds one; a zoom below startZoom comes
   * back unchanged.
   */
  private int getNormalizedZoom(int zoom) {
    return (zoom % mStartZoom);
  }

  /**
   * Example: prefix P, zoom 1, x 1, y 0 and suffix S give P_1_1_0S.png.
   */
  @NonNull private String createTileURL(int finalZoom, int finalX, int finalY, String suffix) {
    return baseTileUrl + "_" + finalZoom + "_" + finalX + "_" + finalY + suffix + ".png";
  }


  @Override public Tile getTile(final int x, final int y, final int zoom) {
    // It's important to know that this method is called from a background thread and thus is safe to do IO.
    URL u = getTileUrl(x, y, zoom);

    // NO_TILE tells the map there is no tile here at all, unlike the null returned after an
    // IOException.
    if (u == null) {
      return NO_TILE;
    }

    Tile returnedValue = null;
    InputStream in = null;
    ResponseBody responseBody = null;
    // Loops again only when a resolution-specific tile is missing and the plain tile is tried
    while (returnedValue == null) {
      try {

        Request request = new Request.Builder().url(u).build();
        Response response = client.newCall(request).execute();
        responseBody = response.body();
        if (response.isSuccessful()) {
          in = responseBody.byteStream();
          returnedValue = new Tile(mWidth, mHeight, readInputStream(in));
        } else {
          DDLog.e(TILE, "Response failed for " + u);
          // Only a URL ending in _512.png is retried; any other failed URL marks the tile as
          // absent.
          if (!u.toString().endsWith("_512.png")) {
            DDLog.e(TILE, "Could not find " + u);
            returnedValue = NO_TILE;
          } else {
            final PositionInfo positionInfo = createPosition(x, y, zoom);

            if (positionInfo.normalizedZoom > mMaxZoomLevel) {
              DDLog.e(TILE,
                  "getTile zoom " + positionInfo.normalizedZoom + " greater than max=" + mMaxZoomLevel
                      + " returning null");
              return NO_TILE;
            }

            DDLog.d(TILE, "getTile normalizedX= " + positionInfo.normalizedX + " normalizedY= "
                + positionInfo.normalizedY + " normalizedZoom=" + positionInfo.normalizedZoom);

            int maxPos = getMaxPos(positionInfo.normalizedZoom);

            if (positionInfo.normalizedX > maxPos || positionInfo.normalizedY > maxPos) {
              DDLog.e(TILE, "getTile x/y out of range of max=" + maxPos + " returning null");
              return NO_TILE;
            }

            // Rebuilds the same name with an empty suffix; the loop then requests this plain tile.
            u = new URL(createTileURL(positionInfo.normalizedZoom, positionInfo.normalizedX,
                positionInfo.normalizedY, ""));
            DDLog.e(TILE, "Trying new tile " + u);
          }
        }
      } catch (IOException e) {
        DDLog.e(TILE, "Could not read image from " + u);
        return null; // no tile for now: the map asks for it again later
      } finally {
        // Stream and body are closed after every attempt, whether it succeeded, failed or threw.
        if (in != null) {
          try {
            in.close();
          } catch (IOException e1) {
            DDLog.e(TILE, "Problems closing " + u);
          }
        }
        if(responseBody != null) responseBody.close();
      }
    }
    return returnedValue;
  }

  /**
   * Reads the whole body into memory; the input stream is closed by getTile, not here.
   */
  private static byte[] readInputStream(InputStream in) throws IOException {
    ByteArrayOutputStream buffer = null;
    try {
      buffer = new ByteArrayOutputStream();
      writeToOutputStream(in, buffer);
      return buffer.toByteArray();
    } finally {
      if (buffer != null) {
        buffer.close();
      }
    }
  }

  /**
   * Copies in BYTE_ARRAY_SIZE chunks until end of stream and returns the total byte count.
   */
  private static long writeToOutputStream(InputStream in, OutputStream out) throws IOException {
    long transferred = 0;
    byte[] buffer = new byte[BYTE_ARRAY_SIZE];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
      transferred += read;
    }
    return transferred;
  }

  /**
   * Level-local zoom and tile position computed by createPosition.
   */
  static class PositionInfo {
    int normalizedZoom;
    int normalizedX;
    int normalizedY;
  }
}
