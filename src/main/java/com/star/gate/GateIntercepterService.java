/*
 * Spring handler-interceptor logic that decides whether a request may reach its controller method.
 * It acts only when the gate is switched on in properties and the class or method carries an
 * enabled Gate annotation. It then treats the request as a server call (token header), a client
 * call (sign parameter) or both, and hands the checks to GateService. Any failure becomes a JSON
 * error body written straight to the response, and false is returned so the handler does not run.
 */
package com.star.gate;

import com.star.gate.utils.GateException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.web.method.HandlerMethod;

public class GateIntercepterService {
    private GateIntercepterService() {

    }

    /**
     * The holder class is initialised on the first getInstance call, giving one lazily created
     * instance without explicit locking.
     */
    private static class GateIntercepterServiceHolder {
        public static GateIntercepterService instance = new GateIntercepterService();
    }

    public static GateIntercepterService getInstance() {
        return GateIntercepterServiceHolder.instance;
    }

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        if (!GateService.getInstance().isEnabled()) {
            return true;
        }
        HandlerMethod methodHandler = (HandlerMethod) handler;
        // Defaults to off, so unannotated handlers pass. A method annotation overrides the class
        // one: class @Gate with method @Gate(enabled = false) ends false and the request passes.
        boolean enabled = false;
        Class<?> clazz = methodHandler.getBeanType();
        Gate controllerGate = clazz.getAnnotation(Gate.class);
        if (controllerGate != null) {
            enabled = controllerGate.enabled();
        }
        Gate actionGate = methodHandler.getMethod().getAnnotation(Gate.class);
        if (actionGate != null) {
            enabled = actionGate.enabled();
        }
        if (!enabled) {
            return true;
        }
        boolean isServer = GateService.getInstance().isServer(request);
        boolean isClient = GateService.getInstance().isClient(request);

        try {
            if (!isServer && !isClient) {
                throw GateException.create401("http auth failed, token parameter is needed");
            }
            // A request carrying both a token header and a sign parameter must pass both checks,
            // server first.
            if (isServer) {
                GateService.getInstance().checkServer(request);
            }
            if (isClient) {
                GateService.getInstance().checkClient(request);
            }
            return true;
        } catch (GateException ex) {
            JSONObject json = ex.toJSONObject();
            responseJson(response, json);
            return false;
        } catch (Exception e) {
            // Other exceptions are wrapped so the caller always receives the same JSON error
            // shape.
            GateException ex = GateException.create(e);
            JSONObject json = ex.toJSONObject();
            responseJson(response, json);
            return false;
        }
    }

    /**
     * Writes the body and closes the writer. A write failure is only printed, so preHandle still
     * returns false and the handler is still skipped.
     */
    private void responseJson(HttpServletResponse response, JSONObject jsonObj) {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=utf-8");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            out.append(jsonObj.toString());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
