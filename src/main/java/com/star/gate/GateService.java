/*
 * Authenticates requests for the interceptor using settings from GateProperties. Server callers
 * send a token header. It is matched against the comma list in the serviceTokens property, or,
 * when that property is "+", against every token fetched once through GateInfoServiceImpl. Client
 * callers send signed request parameters, which are posted as JSON to a remote auth or login
 * endpoint, and the reply status is mapped to a GateException. The instance is a lazily created
 * singleton. tokenSet is filled only in the constructor, so later property changes do not refresh
 * it.
 */
package com.star.gate;

import com.star.gate.gateinfo.GateInfoEntity;
import com.star.gate.gateinfo.GateInfoServiceImpl;
import com.star.gate.utils.GateException;
import com.star.gate.utils.ParaQuerier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GateService {

    private static Logger logger = LoggerFactory.getLogger(GateService.class);

    /**
     * Tokens are preloaded only when the gate is enabled and serviceTokens is exactly "+" at the
     * first getInstance call.
     */
    private GateService() {
        if (!isEnabled()) {
            return;
        }
        String serviceTokens = GateProperties.getInstance().getProperty("serviceTokens");
        if ("+".equals(serviceTokens)) {
            loadAllTokens();
        }
    }

    private static class GateServiceHolder {
        public static GateService instance = new GateService();
    }

    public static GateService getInstance() {
        return GateServiceHolder.instance;
    }

    /**
     * Within this class it is filled only by loadAllTokens and read by checkServer in "+" mode.
     */
    Set<String> tokenSet = new HashSet<String>();

    /**
     * Merges the token lists of every entry of type token. Duplicates collapse in the set and null
     * lists are skipped. A lookup failure is swallowed, leaving whatever was added so far.
     */
    private void loadAllTokens() {
        try {
            List<GateInfoEntity> gateInfos = GateInfoServiceImpl.getInstance().getGateInfosByType("token");
            for (int i = 0; i < gateInfos.size(); i++) {
                GateInfoEntity gateInfo = gateInfos.get(i);
                if (gateInfo.getTokens() != null) {
                    for (int j = 0; j < gateInfo.getTokens().size(); j++) {
                        String token = gateInfo.getTokens().get(j);
                        tokenSet.add(token);
                    }
                }
            }
        } catch (GateException e) {

        }
    }

    /**
     * Looks up this service's token entry by the serviceName property. A failed lookup, no entry,
     * or a null token list each yields a new empty list; otherwise the entity's own list is
     * returned.
     */
    public List<String> getTokens() {
        String serviceName = GateProperties.getInstance().getProperty("serviceName");
        GateInfoEntity gateInfo = null;
        try {
            gateInfo = GateInfoServiceImpl.getInstance().getGateInfoByTypeAndServiceName("token", serviceName);
        } catch (GateException e) {

        }
        if (gateInfo == null) {
            return new ArrayList<String>();
        }
        List<String> tokens = gateInfo.getTokens();
        if (tokens == null) {
            return new ArrayList<String>();
        }
        return tokens;
    }

    /**
     * Returns the first token, or null when getTokens is empty.
     */
    public String getToken() {
        List<String> tokens = getTokens();
        if (tokens.size() == 0) return null;
        return tokens.get(0);
    }

    /**
     * Clients that send no app-id header are treated as app "um". The value is forwarded as the
     * app-id header of the remote call.
     */
    public void checkClient(HttpServletRequest request) throws GateException {
        ParaQuerier para = new ParaQuerier(request, null);
        String appId = request.getHeader("app-id");
        if (appId == null) {
            appId = "um";
        }
        validAuth(para, appId);
    }

    /**
     * Order matters: "*" admits any request before the header is even read. The default empty
     * setting splits to a single empty string, so every non-empty token is then rejected.
     */
    public void checkServer(HttpServletRequest request) throws GateException {
        String serviceTokens = GateProperties.getInstance().getProperty("serviceTokens", "");
        if (serviceTokens.equals("*")) {
            return;
        }
        String token = request.getHeader("token");
        if (token == null || token.equals("")) {
            throw GateException.create417("http auth failed, token is not found");
        }
        Set<String> allowedTokens = new HashSet<String>();
        if (serviceTokens.equals("+")) {
            // Uses the shared set directly; it is only read here.
            allowedTokens = tokenSet;
        } else {
            // Entries are not trimmed, so "a, b" allows "a" and " b" but not "b".
            String[] tokenArray = serviceTokens.split(",");
            for (int i = 0; i < tokenArray.length; i++) {
                allowedTokens.add(tokenArray[i]);
            }
        }
        if (!allowedTokens.contains(token)) {
            throw GateException.createServerTokenErr("http auth failed, token is error," + token);
        }
    }

    /**
     * Only a missing, empty or exactly "false" value disables the gate. Any other text, such as
     * "no" or "False", enables it.
     */
    public boolean isEnabled() {
        String enabled = GateProperties.getInstance().getProperty("enabled");
        if (enabled == null || enabled.equals("")) {
            return false;
        }
        return !enabled.equals("false");
    }

    public boolean isServer(HttpServletRequest request) {
        String token = request.getHeader("token");
        if (token != null && !token.equals("")) return true;
        return false;
    }

    /**
     * Client calls are recognised by a non-empty sign parameter read through ParaQuerier. The sign
     * value itself is only checked remotely.
     */
    public boolean isClient(HttpServletRequest request) {
        ParaQuerier para = new ParaQuerier(request, null);
        String sign = para.getString("sign");
        if (sign != null && !sign.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * The presence of loginId, even empty, selects the login endpoint with sign, validCode and
     * loginId. Otherwise sign, code, from and tokenType go to the auth endpoint. Missing
     * parameters are sent as empty strings.
     */
    private void validAuth(ParaQuerier para, String appId) throws GateException {
        if (para.containsKey("loginId")) {
            String sign = para.getString("sign", "");
            String validCode = para.getString("validCode", "");
            String loginId = para.getString("loginId", "");
            JSONObject reqJson = new JSONObject();
            reqJson.put("sign", sign);
            reqJson.put("validCode", validCode);
            reqJson.put("loginId", loginId);
            doLoginAuth(reqJson, appId);
        } else {
            String sign = para.getString("sign", "");
            String code = para.getString("code", "");
            String from = para.getString("from", "");
            String tokenType = para.getString("tokenType", "");
            JSONObject reqJson = new JSONObject();
            reqJson.put("sign", sign);
            reqJson.put("code", code);
            reqJson.put("from", from);
            reqJson.put("tokenType", tokenType);
            doAuth(reqJson, appId);
        }

    }

    /**
     * Posts the JSON to authUrl with a fresh HTTP client per call, closed in finally together with
     * the response. A non-200 HTTP status becomes a 500 error. Otherwise the body's status field
     * decides: "200" passes, "401000" gives 401, "401001" to "401003" give 480, and anything else
     * gives 500 carrying errMsg.
     */
    private void doAuth(JSONObject reqJson, String appId) throws GateException {
        String reqJsonBody = reqJson.toString();

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {
            httpClient = HttpClients.createDefault();

            HttpPost authPost = new HttpPost(GateProperties.getInstance().getProperty("authUrl"));
            authPost.addHeader("Content-Type", "application/json");
            authPost.addHeader("app-id", appId);

            StringEntity se = new StringEntity(reqJsonBody);
            se.setContentType("text/json");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            authPost.setEntity(se);
            response = httpClient.execute(authPost);
            int status = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != status) {
                logger.error("http auth failed, status : " + status);
                throw GateException.create500("http auth failed, status : " + status);
            }

            HttpEntity resEntity = response.getEntity();
            // With no response entity the call counts as success.
            if (resEntity != null) {
                String responseContent = EntityUtils.toString(resEntity, "UTF-8");
                logger.info("responseContent: " + responseContent);
                JSONObject respJson = JSONObject.fromObject(responseContent);
                String respStatus = respJson.getString("status");
                String respInfo = respJson.getString("errMsg");
                if (!respStatus.equals("200")) {
                    if (respStatus.equals("401000")) {
                        EntityUtils.consume(resEntity);
                        throw GateException.create401("");
                    } else if (respStatus.equals("401001") || respStatus.equals("401002") || respStatus.equals("401003")) {
                        EntityUtils.consume(resEntity);
                        throw GateException.create480("");
                    } else {
                        EntityUtils.consume(resEntity);
                        throw GateException.create500(respInfo);
                    }
                }
            }
            EntityUtils.consume(resEntity);
        } catch (GateException ex) {
            throw ex;
        } catch (Exception ex) {
            throw GateException.create500("http auth failed, exception : " + ex.getMessage());
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request flow as doAuth, but to loginUrl. The reply's statusCode must be "10000200"; any
     * other code is passed as a number into the GateException together with the info text.
     */
    private void doLoginAuth(JSONObject reqJson, String appId) throws GateException {
        String reqJsonBody = reqJson.toString();

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {
            httpClient = HttpClients.createDefault();

            HttpPost authPost = new HttpPost(GateProperties.getInstance().getProperty("loginUrl"));
            authPost.addHeader("Content-Type", "application/json");
            authPost.addHeader("app-id", appId);

            StringEntity se = new StringEntity(reqJsonBody);
            se.setContentType("text/json");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            authPost.setEntity(se);
            response = httpClient.execute(authPost);
            int status = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != status) {
                logger.error("http auth failed, status : " + status);
                throw GateException.create500("http auth failed, status : " + status);
            }

            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                String responseContent = EntityUtils.toString(resEntity, "UTF-8");
                logger.info("responseContent: " + responseContent);
                JSONObject respJson = JSONObject.fromObject(responseContent);
                String respStatus = respJson.getString("statusCode");
                String respInfo = respJson.getString("info");
                if (!respStatus.equals("10000200")) {
                    EntityUtils.consume(resEntity);
                    // A non-numeric statusCode makes parseInt throw, and the generic catch below
                    // turns that into a 500.
                    throw GateException.create(Integer.parseInt(respStatus), respInfo);
                }
            }
            EntityUtils.consume(resEntity);
        } catch (GateException ex) {
            throw ex;
        } catch (Exception ex) {
            throw GateException.create500("http auth failed, exception : " + ex.getMessage());
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
