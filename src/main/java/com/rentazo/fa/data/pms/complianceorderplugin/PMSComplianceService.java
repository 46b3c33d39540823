/*
 * Sends an order compliance check as a JSON POST to a URL taken from an entitlement, with a bearer
 * token drawn from that entitlement. Failures raised as exceptions come back as a results object
 * carrying a status code, so callers receive a result rather than an exception. A lazily created
 * singleton exists only if, at first access, a master user is present and compliance checks are
 * supported; otherwise getInstance returns null until closeService resets the decision. A nested
 * HTTP handler imitates the remote endpoint for testing and alternates approved and rejected
 * answers.
 */
package com.rentazo.fa.data.pms.complianceorderplugin;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSCompliancePluginObjects.ComplianceCheckRequest;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSCompliancePluginObjects.PMSComplianceResults;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSCompliancePluginObjects.PMSComplianceRuleResult;
import com.rentazo.html.service.RentazoHttpHandler;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.util.StringOut;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class PMSComplianceService
{
    private static final String CHECK_COMPLIANCE_ENDPOINT_ERROR = "Check Compliance endpoint error";
    public static final String CHECK_COMPLIANCE_ENDPOINT = "checkCompliance";

    /**
     * Records that the enable decision was made, even when it left service null, so a disabled
     * check is not re-evaluated on later calls until closeService clears the flag.
     */
    private static AtomicBoolean serviceInitialized = new AtomicBoolean(false);
    private static PMSComplianceService service = null;

    private RestTemplate restTemplate = new RestTemplate();

    public static PMSComplianceService getInstance()
    {
        checkInitService();
        return service;
    }

    private PMSComplianceService()
    {
    }

    /**
     * Double-checked locking: the unlocked read skips the monitor once initialized, and the second
     * read inside the lock stops two racing threads from both deciding. The flag is set after
     * service is assigned, so a thread that sees true through the atomic read also sees that
     * assignment.
     */
    private static void checkInitService()
    {
        if (!serviceInitialized.get())
        {
            synchronized (PMSComplianceService.class)
            {
                if (!serviceInitialized.get())
                {
                    if (isEnableService())
                    {
                        service = new PMSComplianceService();
                    }
                    else
                    {
                        service = null;
                    }
                    serviceInitialized.set(true);
                }
            }
        }
    }

    /**
     * With no master user the entitlements are not consulted at all and the service stays
     * disabled.
     */
    private static boolean isEnableService()
    {
        boolean enabled = false;
        if (UserData.getMasterUser() != null)
        {
            enabled = PMSComplianceEntitlements.supportsPMSComplianceCheck();
        }
        return enabled;
    }

    /**
     *
     * @param request order compliance params
     * @return results returned from compliance check, or error results if the call failed
     */
    public PMSComplianceResults doCheckCompliance(ComplianceCheckRequest request)
    {
        // Each stage runs only while hasError is false, and the first failing stage supplies the
        // response; locally detected problems and unexpected exceptions use status -1, while
        // client HTTP errors keep their HTTP status.
        boolean hasError = false;
        PMSComplianceResults response = null;
        if (request == null)
        {
            hasError = true;
            response = new PMSComplianceResults(-1, "Missing ComplianceCheckRequest");
        }
        if (!hasError)
        {
            try
            {
                HttpHeaders headers = null;
                String url = null;
                RestEntitlement entitlement = PMSComplianceEntitlements.getPMSComplianceCheckEntitlement();
                if (entitlement == null)
                {
                    hasError = true;
                    response = new PMSComplianceResults(-1, "PMS Check Compliance endpoint Entitlement not found for type: pms_compliance_check_endpoint");
                }
                else
                {
                    // check entitlement url
                    url = entitlement.getUrl();
                    if (url == null || url.isEmpty())
                    {
                        hasError = true;
                        response = new PMSComplianceResults(-1, "PMS Check Compliance endpoint Entitlement missing URL");
                    }
                }

                if (!hasError)
                {
                    // create header
                    headers = getHttpHeaders(entitlement);
                    // getHttpHeaders returns null when the entitlement's token is absent or empty,
                    // which is reported as a missing token rather than sending an unauthenticated
                    // call.
                    if (headers == null)
                    {
                        hasError = true;
                        response = new PMSComplianceResults(-1, "PMS Check Compliance missing authorization token");
                    }
                }

                if (!hasError)
                {
                    // create http entity
                    HttpEntity<Object> requestEntity = new HttpEntity<>(request, headers);
                    StringOut.println("PMS Check Compliance endpoint using TPP Entitlement url:  " + url);
                    // Serialized here only for the log; the exchange below converts the request
                    // object itself through the RestTemplate message converters.
                    String requestJson = RentazoHttpUtil.objectToJsonString(request, true);
                    StringOut.println("PMS Check Compliance endpoint request Json: \n"+requestJson);

                    // make a rest call
                    ResponseEntity<PMSComplianceResults> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, PMSComplianceResults.class);
                    // With the default error handler of a plain RestTemplate, 4xx replies throw
                    // HttpClientErrorException and 5xx replies throw a server exception before
                    // reaching these checks, the latter ending in the generic catch with status
                    // -1.
                    if (responseEntity == null)
                    {
                        throw new PMSComplianceException("Request to service returned null response");
                    }
                    if (responseEntity.getStatusCode().isError())
                    {
                        throw new PMSComplianceException("Request to service returned error " + responseEntity.getStatusCode());
                    }
                    // The body can be null when the reply has no content, and is then returned as
                    // null.
                    response = responseEntity.getBody();
                    // Logging the response must not turn a successful call into an error, so
                    // serialization failures here are swallowed.
                    try
                    {
                        String responseJson = RentazoHttpUtil.objectToJsonString(response, true);
                        StringOut.println("PMS Check Compliance endpoint response Json: \n"+responseJson);
                    }
                    catch (Exception ignore) {}
                }
            }
            catch (HttpClientErrorException ex)
            {
                // Caught before the generic handler so the HTTP status survives, e.g. a 401 reply
                // yields results with statusCode 401 and the exception message.
                StringOut.printException(CHECK_COMPLIANCE_ENDPOINT_ERROR, ex);
                response = new PMSComplianceResults(ex.getStatusCode().value(), CHECK_COMPLIANCE_ENDPOINT_ERROR + ": " + ex.getLocalizedMessage());
            }
            catch (Exception ex)
            {
                StringOut.printException(CHECK_COMPLIANCE_ENDPOINT_ERROR, ex);
                response = new PMSComplianceResults(-1, CHECK_COMPLIANCE_ENDPOINT_ERROR + ": " + ex.getLocalizedMessage());
            }
        }
        return response;
    }

    public static class PMSComplianceException extends RuntimeException
    {
        public PMSComplianceException()
        {
        }

        public PMSComplianceException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public PMSComplianceException(String message)
        {
            super(message);
        }
    }

    /**
     * Builds headers only when a usable token exists; JSON accept and content types are added
     * together with the Authorization header.
     */
    private static final HttpHeaders getHttpHeaders(RestEntitlement entitlement)
    {
        HttpHeaders headers = new HttpHeaders();
        CryptStore token = PMSComplianceEntitlements.getAuthToken(entitlement);
        if (token != null && !token.isNullOrEmpty())
        {
            headers.add("Authorization", "Bearer " + token.getString());
            headers.add("Accept", "application/json");
            headers.add("Content-Type", "application/json");
        }
        else
        {
            headers = null;
        }
        return headers;
    }

    // *********************************************************************************************
    // TEST Service endpoint
    // *********************************************************************************************

    public void closeService()
    {
        // Clearing both statics makes the next getInstance re-run the enable decision; this
        // instance loses its RestTemplate, so a caller still holding it gets a
        // NullPointerException inside doCheckCompliance, reported as a -1 error result.
        service = null;
        serviceInitialized.set(false);
        restTemplate = null;
    }

    /**
     * Sample endpoint for checkCompliance
     */
    public static final RentazoHttpHandler getPMSComplianceCheckTestEndpointHandler()
    {
        return new SimulateCheckComplianceHttpHandler();
    }

    /**
     * Stands in for the remote checkCompliance endpoint: it parses the posted JSON, rejects
     * requests without compliance parameters and answers with generated results.
     */
    private static final class SimulateCheckComplianceHttpHandler extends RentazoHttpHandler
    {
        /**
         * Next status code to return, cycling 1, 2, 1; it lives in each handler instance, and
         * every call to getPMSComplianceCheckTestEndpointHandler starts a new cycle at 1.
         */
        private int testComplianceStatusCode = 1;
        @Override
        public void handleRequest(HttpExchange httpExchange) throws IOException
        {
            final String json = readRequestJSon(httpExchange);
            ComplianceCheckRequest request = RentazoHttpUtil.jsonStringToObject(json, ComplianceCheckRequest.class);
            int status = HttpURLConnection.HTTP_OK;
            String error = null;
            // An unparsable or empty body, or one without complianceParameters, gets 400 with a
            // null error text, and the raw JSON is logged because there is no object to
            // pretty-print.
            if (request == null || request.complianceParameters == null)
            {
                status = HttpURLConnection.HTTP_BAD_REQUEST;
            }
            if (status != HttpURLConnection.HTTP_OK)
            {
                debugPrint(CHECK_COMPLIANCE_ENDPOINT + " endpoint received request:\n" + json);
                super.writeResponseStatus(httpExchange, status, error);
            }
            else
            {
                String jsonPretty = RentazoHttpUtil.objectToJsonString(request, true);
                debugPrint(CHECK_COMPLIANCE_ENDPOINT + " endpoint received request:\n" + jsonPretty);
                String responseJson = getResponse(request);
                debugPrint(CHECK_COMPLIANCE_ENDPOINT + " endpoint sending response:\n" + responseJson);
                writeResponseJson(httpExchange, HttpURLConnection.HTTP_OK, responseJson);
            }
        }

        // get a sample response
        private String getResponse(ComplianceCheckRequest request)
        {
            PMSComplianceResults response = new PMSComplianceResults();
            String uuid = UUID.randomUUID().toString();
            // Trace: first valid request returns code 1, approved, with no rule results; the
            // second returns code 2, rejected, with ten rule results; the third starts again at 1.
            if (testComplianceStatusCode == 1)
            {
                response.setComplianceUuid(uuid);
                response.setStatusMessage("Pretrade compliance check approved");
            }
            else if (testComplianceStatusCode == 2)
            {
                // The sample's own uuid and message are replaced on the next lines so they match
                // the approved branch's format.
                response = createSampleFailResults();
                response.setComplianceUuid(uuid);
                response.setStatusMessage("Pretrade compliance check rejected");
            }
            response.setStatusCode(testComplianceStatusCode);
            testComplianceStatusCode++;
            if (testComplianceStatusCode > 2) testComplianceStatusCode = 1; // loop through 1 and 2
            return RentazoHttpUtil.objectToJsonString(response, false);
        }

        public static PMSComplianceResults createSampleFailResults()
        {
            final PMSComplianceResults sample = new PMSComplianceResults();
            sample.statusCode = 2;
            sample.statusMessage = "Fail";
            sample.complianceUuid = UUID.randomUUID().toString();
            sample.results = new ArrayList<>();
            int number = 1; // generate unique numbers for rule id/name
            // Five passes of two rules give ten results with ids 1001 to 1010; odd ids are scoped
            // to Fund A with resultCode 2, even ids add a broker scope with resultCode 1.
            for (int x = 1; x <= 5; x++)
            {
                PMSComplianceRuleResult r1 = new PMSComplianceRuleResult();
                r1.ruleId = 1000 + number;
                r1.ruleName ="Rule " + r1.ruleId + " Example Name or Description";
                r1.scopeName ="Fund A";
                r1.resultCode = 2;
                sample.results.add(r1);
                number++;

                PMSComplianceRuleResult r2 = new PMSComplianceRuleResult();
                r2.ruleId = 1000 + number;
                r2.ruleName ="Rule " + r2.ruleId + " Example Name or Description";
                r2.scopeName ="Clear Broker 5, Fund A";
                r2.resultCode = 1;
                sample.results.add(r2);
                number++;
            }
            return sample;
        }
    }
}
