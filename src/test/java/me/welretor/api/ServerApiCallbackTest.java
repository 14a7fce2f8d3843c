/*
 * Calls ServerApi for real against the stub server and records which NetworkRequestCallBack hook
 * each answer reaches. A good log-in reaches handleResponse and its token authenticates the next
 * call, a wrong password reaches handleServerError with code 401 and the server's message, and a
 * closed port reaches the data-dump receiver as an error. waitFor idles the main looper between
 * checks because results are delivered there, and it fails after ten seconds.
 */
package me.welretor.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import me.welretor.TestSupport;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.CacheManager;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.Admin;
import me.welretor.model.GlobalUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result paths of the request callbacks (answer, server error, no network) through real ServerApi calls
 * against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiCallbackTest {

    /**
     * The system property holding the API base URL, which the no-network test swaps and then
     * restores.
     */
    private static final String API_URL = "welretor.api_v2_url";

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second limit; each turn idles the main looper, then sleeps 10 ms so that network
        // threads can make progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Keeps whichever of the three hooks fires, so isDone turns true on the first result of any
     * kind.
     */
    private static class RecordingCallBack<T> extends NetworkRequestCallBack<T> {
        ApiResponse<T> mResponse;
        ResponseException mServerError;
        ResponseException mNoNetwork;

        boolean isDone() {
            return mResponse != null || mServerError != null || mNoNetwork != null;
        }

        @Override
        protected void handleResponse(ApiResponse<T> response) {
            mResponse = response;
        }

        @Override
        protected void handleServerError(ResponseException exception) {
            mServerError = exception;
        }

        @Override
        protected void handleNoNetwork(ResponseException exception) {
            mNoNetwork = exception;
        }
    }

    @Test
    public void answerReachesHandleResponseAndCredentialsAuthenticateLaterCalls() throws Exception {
        final RecordingCallBack<List<GlobalUser>> login = new RecordingCallBack<>();
        ServerApi.authenticateV2("demo@welretor.me", "demo", "device-1", login);
        waitFor(login::isDone);
        assertNull(login.mServerError);
        GlobalUser globalUser = login.mResponse.getValue().get(0);
        assertEquals("u1", globalUser.getId());

        // Calls after the log-in need the user id and the token from its answer.
        ServerApi.setUserCredentials(globalUser.getId(), globalUser.getToken());
        final RecordingCallBack<List<Admin>> config = new RecordingCallBack<>();
        ServerApi.getAppConfigV2("e1", config);
        waitFor(config::isDone);
        Admin event = config.mResponse.getValue().get(0);
        assertEquals("e1", event.getId());
        assertNotNull(event.getConfiguration());
    }

    @Test
    public void errorAnswerReachesHandleServerErrorWithItsCodeAndMessage() throws Exception {
        final RecordingCallBack<List<GlobalUser>> login = new RecordingCallBack<>();
        ServerApi.authenticateV2("demo@welretor.me", "wrong", "device-1", login);
        waitFor(login::isDone);
        assertNull(login.mResponse);
        assertEquals(401, login.mServerError.getErrorCode());
        assertEquals("Invalid e-mail or password", login.mServerError.getMessage());
    }

    @Test
    public void unreachableServerReachesHandleNoNetwork() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket at once leaves a port that
        // refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String serverUrl = System.getProperty(API_URL);
        // The property is set only around initialize and is restored in finally, even if
        // initialize throws.
        System.setProperty(API_URL, "http://127.0.0.1:" + closedPort + "/api/v2/");
        try {
            ServerApi.initialize(new Properties(), new CacheManager());
        } finally {
            System.setProperty(API_URL, serverUrl);
        }
        final List<Integer> codes = new ArrayList<>();
        final List<Bundle> data = new ArrayList<>();
        // The receiver posts to a main-looper handler, so the codes arrive while waitFor idles the
        // looper.
        ServerApi.getDataDump(new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
                data.add(resultData);
            }
        });
        waitFor(() -> codes.contains(EventDataNetworkRequestCallBack.STATUS_ERROR));
        // The first code reported is RUNNING, before the failure is.
        assertEquals(EventDataNetworkRequestCallBack.STATUS_RUNNING, (int) codes.get(0));
        // The bundle that goes with STATUS_ERROR must carry the error code 1000.
        assertEquals(1000, data.get(codes.indexOf(EventDataNetworkRequestCallBack.STATUS_ERROR))
                .getInt(EventDataNetworkRequestCallBack.ERROR_CODE));
    }
}
