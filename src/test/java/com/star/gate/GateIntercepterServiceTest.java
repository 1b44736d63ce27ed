/*
 * Drives GateIntercepterService.preHandle with mock requests and handlers. Each test checks the
 * boolean and, on refusal, the status in the JSON body written to the response. Settings changed
 * inside a test persist in the shared GateProperties, so every test ends by restoring enabled and
 * serviceTokens.
 */
package com.star.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.method.HandlerMethod;

public class GateIntercepterServiceTest {

    @Gate
    public static class GatedController {
        public void gated() {
        }

        @Gate(enabled = false)
        public void open() {
        }
    }

    public static class PlainController {
        public void plain() {
        }
    }

    /**
     * Replaced on each preHandle call, so a test can read the body of the latest refusal.
     */
    MockHttpServletResponse response;

    boolean preHandle(Object handler, String token) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (token != null) {
            request.addHeader("token", token);
        }
        response = new MockHttpServletResponse();
        return GateIntercepterService.getInstance().preHandle(request, response, handler);
    }

    @After
    public void restoreSettings() throws Exception {
        GateFixtures.settings("enabled=true", "serviceTokens=token-a,token-b");
    }

    @Test
    public void ungatedRequestsPass() throws Exception {
        // A handler that is not a HandlerMethod, a class without @Gate, and a method with enabled
        // = false all pass without a token.
        assertTrue(preHandle(new Object(), null));
        assertTrue(preHandle(new HandlerMethod(new PlainController(), "plain"), null));
        assertTrue(preHandle(new HandlerMethod(new GatedController(), "open"), null));
        // With enabled false or empty, even a gated method passes.
        GateFixtures.settings("enabled=false");
        assertTrue(preHandle(new HandlerMethod(new GatedController(), "gated"), null));
        GateFixtures.settings("enabled=");
        assertTrue(preHandle(new HandlerMethod(new GatedController(), "gated"), null));
    }

    @Test
    public void gatedActionNeedsTokenOrSign() throws Exception {
        assertFalse(preHandle(new HandlerMethod(new GatedController(), "gated"), null));
        assertEquals(401, JSONObject.fromObject(response.getContentAsString()).getInt("status"));
    }

    @Test
    public void serviceTokensDecideWhichTokenPasses() throws Exception {
        HandlerMethod gated = new HandlerMethod(new GatedController(), "gated");
        // A token listed in serviceTokens passes and any other gets 403; * lets every token
        // through and an empty list lets none.
        assertTrue(preHandle(gated, "token-b"));
        assertFalse(preHandle(gated, "token-x"));
        assertEquals(403, JSONObject.fromObject(response.getContentAsString()).getInt("status"));

        GateFixtures.settings("serviceTokens=*");
        assertTrue(preHandle(gated, "token-x"));
        GateFixtures.settings("serviceTokens=");
        assertFalse(preHandle(gated, "token-x"));
    }
}
