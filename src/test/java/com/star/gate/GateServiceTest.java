/*
 * Tests GateService against an in-memory MongoDB holding token records and a local HTTP server
 * standing in for the sign checks. Before each client call, the test sets the status and body the
 * server will answer. The server records what it received, and statusOf turns a check into 0 on
 * success or the GateException status.
 */
package com.star.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.star.gate.gateinfo.GateInfoServiceImpl;
import com.star.gate.utils.GateException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class GateServiceTest {

    /**
     * Shared between the test thread and the server handler: the first two fields choose the next
     * answer, and the last three record the latest request.
     */
    static int httpStatus;
    static String answer;
    static String lastPath;
    static String lastAppId;
    static JSONObject lastBody;

    /** Registers the tokens and settings before GateService is first created, as it reads `+` tokens once. */
    @BeforeClass
    public static void arrange() throws Exception {
        GateFixtures.startMongo();
        // Two records of type token: test-service is the serviceName in gate.properties, and
        // caller stands for another service.
        GateInfoServiceImpl.getInstance().addGateInfos(Arrays.asList(
                GateFixtures.entity("token", "test-service", "own-1", "own-2"), GateFixtures.entity("token", "caller", "caller-token")));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            lastAppId = exchange.getRequestHeaders().getFirst("app-id");
            // The \A delimiter makes next() return the whole body; an empty body would throw, so
            // every request is expected to carry JSON.
            lastBody = JSONObject.fromObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(httpStatus, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // With serviceTokens=+, registeredTokensPassWithPlus expects any token from the stored
        // records to pass; both URLs point at the local server.
        GateFixtures.settings("serviceTokens=+", "authUrl=" + url + "/auth", "loginUrl=" + url + "/login");
    }

    interface Check {
        void run() throws GateException;
    }

    static int statusOf(Check check) {
        try {
            check.run();
            return 0;
        } catch (GateException e) {
            return e.toJSONObject().getInt("status");
        }
    }

    static int client(String query, int status, String body) {
        httpStatus = status;
        answer = body;
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setQueryString(query);
        // setQueryString does not add parameters to a MockHttpServletRequest, so loginId is added
        // by hand; its presence is what routes the check to loginUrl.
        if (query.contains("loginId=")) {
            request.addParameter("loginId", "u");
        }
        return statusOf(() -> GateService.getInstance().checkClient(request));
    }

    static int server(String token) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("token", token);
        return statusOf(() -> GateService.getInstance().checkServer(request));
    }

    @Test
    public void ownTokens() throws Exception {
        assertEquals(Arrays.asList("own-1", "own-2"), GateService.getInstance().getTokens());
        assertEquals("own-1", GateService.getInstance().getToken());
        // With no record for the service name, getTokens gives an empty list and getToken gives
        // null; the last line puts the name back for the other tests.
        GateFixtures.settings("serviceName=unregistered");
        assertEquals(Collections.emptyList(), GateService.getInstance().getTokens());
        assertNull(GateService.getInstance().getToken());
        GateFixtures.settings("serviceName=test-service");
    }

    @Test
    public void registeredTokensPassWithPlus() {
        // caller-token belongs to another service and own-2 to this one, and both pass; a token in
        // no record gets 403.
        assertEquals(0, server("caller-token"));
        assertEquals(0, server("own-2"));
        assertEquals(403, server("unknown"));
    }

    @Test
    public void signCheckedByAuthUrl() {
        assertEquals(0, client("sign=s1&code=c", 200, "{\"status\":\"200\",\"errMsg\":\"\"}"));
        assertEquals("/auth", lastPath);
        // The call above sent no app-id header, so um is expected to be sent in its place.
        assertEquals("um", lastAppId);
        assertEquals("s1", lastBody.getString("sign"));
        assertEquals("c", lastBody.getString("code"));

        // Auth status mapping: 401000 gives 401, 401001 to 401003 give 480, any other status such
        // as 403000 gives 500, and an HTTP error status also gives 500.
        assertEquals(401, client("sign=s1", 200, "{\"status\":\"401000\",\"errMsg\":\"\"}"));
        for (String expired : new String[] {"401001", "401002", "401003"}) {
            assertEquals(480, client("sign=s1", 200, "{\"status\":\"" + expired + "\",\"errMsg\":\"\"}"));
        }
        assertEquals(500, client("sign=s1", 200, "{\"status\":\"403000\",\"errMsg\":\"no\"}"));
        assertEquals(500, client("sign=s1", 503, "{}"));
    }

    @Test
    public void signWithLoginIdCheckedByLoginUrl() {
        assertEquals(0, client("sign=s1&loginId=u&validCode=v", 200, "{\"statusCode\":\"10000200\",\"info\":\"\"}"));
        assertEquals("/login", lastPath);
        assertEquals("u", lastBody.getString("loginId"));
        assertEquals("v", lastBody.getString("validCode"));
        // Any statusCode other than 10000200 comes back unchanged as the exception status.
        assertEquals(10000401, client("sign=s1&loginId=u", 200, "{\"statusCode\":\"10000401\",\"info\":\"bad\"}"));
    }

    @Test
    public void appIdHeaderIsPassedOn() throws Exception {
        httpStatus = 200;
        answer = "{\"status\":\"200\",\"errMsg\":\"\"}";
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setQueryString("sign=s1");
        request.addHeader("app-id", "web");
        GateService.getInstance().checkClient(request);
        assertEquals("web", lastAppId);
    }
}
