/*
 * Drives one remote trader status stream over HTTP for a single subscription. subscribe creates
 * the stream with a JSON POST and stores the returned id. start then opens a long-lived
 * asynchronous POST whose entries arrive as LatestTraderStatusStreamResponse objects and are
 * handed to the subscription's subscribers. modify replaces the target list with a PUT, and stop
 * sends a DELETE, closes the asynchronous client and clears the local state. Every public call
 * first gathers user, domain, token and URL into an AuthData, proceeds only if all are present,
 * and clears it afterwards. streamID, isRunning and lastUpdateMillis are shared with the stream
 * callbacks and with a timer task that checks liveliness every 60 seconds.
 */
package com.rentazo.common.data.traderstatus;

import com.rentazo.common.data.NTimer;
import com.rentazo.common.data.tpp.TPPEntitlement;
import com.rentazo.common.data.tpp.TPPStream;
import com.rentazo.common.data.tpp.TPPSubscription;
import com.rentazo.fa.data.UserAndDomain;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.nio.protocol.HttpAsyncRequestProducer;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class TraderStatusStream implements TPPStream
{

    /**
     * Becomes true once start has dispatched the streaming request, and again on each entry for
     * the current stream; stop clears it. The liveliness check runs only while it is true.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Id of the created remote stream; non-null means subscribed. subscribe sets it or nulls it on
     * failure, and stop nulls it. Entries whose id differs from it are ignored.
     */
    private String streamID = null;
    /**
     * Time of the last matching entry, heartbeat or stream error. It starts at 0 and is
     * reset by start().
     */
    private AtomicLong lastUpdateMillis = new AtomicLong(0);
    /**
     * Stays null when the constructor receives a TPPSubscription of another type. subscribe, the
     * error reporters and the liveliness check call methods on it, and AuthData then finds no
     * user.
     */
    private TraderStatusSubscription subscription = null;
    private static final int LIVELINESS_SLEEP_TIME = 60000;
    /**
     * A check fails once more than one timer period has passed since the last update. With the
     * 60000 ms period, a gap of 60001 ms fails and a gap of exactly 60000 ms passes.
     */
    private static final long MAX_LAST_UPDATE_WAIT_TIME = 1 * LIVELINESS_SLEEP_TIME;
    private CheckLivelinessTask livelinessTask = null;
    private RestTemplate restTemplate = new RestTemplate();
    /**
     * Created and started by each startStream call and closed by stop.
     */
    private CloseableHttpAsyncClient httpclient = null;
    private static final String THREAD_LOG_SUFFIX = "ms --  thread: ";
    private static final String HEADER_AUTH = "Authorization";
    private static final String HEADER_BEARER = "Bearer ";
    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String APP_TYPE = "application/json";
    private static final String LOGGING_PREFIX = "TraderStatus Service Error - ";

    public TraderStatusStream(TPPSubscription subscription)
    {
        if(subscription instanceof TraderStatusSubscription )
        {
            this.subscription = (TraderStatusSubscription)subscription;
        }
        // The check is scheduled at construction, not at start. It first runs 60000 ms from now
        // and then every 60000 ms at a fixed rate, and it does nothing until a stream id is set
        // and the stream is running.
        livelinessTask = new CheckLivelinessTask();
        NTimer.getMainTimer().scheduleAtFixedRate(livelinessTask, LIVELINESS_SLEEP_TIME, LIVELINESS_SLEEP_TIME);
    }

    @Override
    public boolean isSubscribed()
    {
        return(streamID != null);
    }

    @Override
    public boolean isRunning()
    {
        return(isRunning.get());    
    }

    /**
     * Returns the new stream id, or null after a failure. When AuthData is incomplete no request
     * is made and the current streamID is returned unchanged. The target list is recorded on the
     * subscription only after the service returned an id.
     */
    @Override
    public String subscribe(TPPEntitlement entitlement, List<Long> targetList)
    {
        AuthData authData = new AuthData("createStream",subscription, entitlement);
        if(authData.isValid())
        {
            try
            {
                long start = System.currentTimeMillis();
                streamID = createStream(authData.user, authData.domain, authData.token, authData.url, targetList);
                subscription.setStreamTargetIDs(targetList);
                long elapsed = System.currentTimeMillis() - start;

                TraderStatusStreamUtil.logDebugMessage("createStream took " + elapsed + THREAD_LOG_SUFFIX + Thread.currentThread().getName());
            }
            catch (Exception e)
            {
                // setStreamTargetIDs was not reached, so the error carries the target ids recorded
                // before this call. Subscribers are told of the failure and the id is cleared.
                TraderStatusStreamError response = new TraderStatusStreamError("Exception", e.getLocalizedMessage(),
                        subscription.getStreamTargetIDsCopy(), e);
                subscription.notifySubscribers(response);
                TraderStatusStreamUtil.logDebugMessage(e.getLocalizedMessage());
                streamID=null;
            }
        }
        authData.dispose();
        return(streamID);
    }

    /**
     * Throws unless the list has at least one target. A TraderStatusStreamException raised inside
     * the try, from validateResponse or the missing-id check, is caught by the catch (Exception)
     * below and rethrown as a new one built from its localized message.
     */
    private String createStream(String user, String domain, String token, String url, List<Long> targetList)
            throws TraderStatusStreamException
    {
        if(targetList != null && !targetList.isEmpty())
        {
            CreateTraderStatusStreamRequest myRequest = new CreateTraderStatusStreamRequest(user, domain, targetList);
            HttpHeaders headers = buildHeaders(token);
            try 
            {
                ResponseEntity<CreateTraderStatusStreamResponse> responseEntity = sendCreateStreamRequest(url, myRequest, headers);
                validateResponse(responseEntity);
                CreateTraderStatusStreamResponse streamCreateResponse = responseEntity.getBody();
                // A null body, a null id and an empty id all count as no stream.
                if(streamCreateResponse == null || streamCreateResponse.getStreamId() == null || streamCreateResponse.getStreamId().isEmpty())
                {
                    throw new TraderStatusStreamException("unable to obtain stream");
                }
                
                return streamCreateResponse.getStreamId();
            } 
            catch(HttpClientErrorException ex) 
            {
                // handleHttpClientErrorException throws in every path. It carries the service's
                // failure reason when the JSON error body can be read.
                handleHttpClientErrorException(ex);
                throw new TraderStatusStreamException("unable to obtain stream");
            }
            catch(Exception e)
            {
                // Other failures, such as connection errors or 5xx responses that RestTemplate's
                // default error handler raises as HttpServerErrorException, are rewrapped with
                // their localized message.
                throw new TraderStatusStreamException(e.getLocalizedMessage());
            }
        }
        throw new TraderStatusStreamException("missing targets in request");
    }

    private HttpHeaders buildHeaders(String token) {

        HttpHeaders  headers = new HttpHeaders();
        // The token follows the literal Bearer prefix, separated by the space inside
        // HEADER_BEARER.
        headers.add(HEADER_AUTH, HEADER_BEARER + token);
        headers.add(HEADER_ACCEPT, APP_TYPE);
        headers.add(HEADER_CONTENT_TYPE, APP_TYPE);

        return headers;
    }

    private ResponseEntity<CreateTraderStatusStreamResponse> sendCreateStreamRequest(String url,
            CreateTraderStatusStreamRequest myRequest, HttpHeaders headers) {

        HttpEntity<Object> requestEntity = new HttpEntity<>(myRequest, headers);
        return restTemplate.exchange(url,
                HttpMethod.POST,
                requestEntity,
                CreateTraderStatusStreamResponse.class);
    }

    /**
     * Only 4xx and 5xx status codes throw; any other response passes, and the caller checks the
     * body.
     */
    private void validateResponse(ResponseEntity<?> responseEntity) throws TraderStatusStreamException
    {
        if(responseEntity.getStatusCode().isError())
        {
            throw new TraderStatusStreamException("Error: request to service returned error " + responseEntity.getStatusCode());    
        }
    }

    /**
     * Always ends by throwing. The error body is logged with LOGGING_PREFIX only when it is
     * non-empty JSON.
     */
    private void handleHttpClientErrorException(HttpClientErrorException ex) throws TraderStatusStreamException {
        String jsonString = null;
        List<String> type = getContentType(ex);
        // The body is read only when a Content-Type value is application/json, with or without
        // parameters such as a charset.
        if(type != null && type.contains(APP_TYPE)) {
            jsonString = ex.getResponseBodyAsString();
            if(!jsonString.isEmpty()) 
            {
                StringOut.println(LOGGING_PREFIX + jsonString);    
            }
        }
        // Without a JSON error body, jsonString stays null and is passed on as null. When no
        // response object comes back, the exception falls back to the HTTP exception's own
        // message; otherwise it carries the service's failure reason.
        CreateTraderStatusStreamResponse response = RentazoHttpUtil.jsonStringToObject(jsonString,     CreateTraderStatusStreamResponse.class);
        if(response == null)
        {
            throw new TraderStatusStreamException(ex.getLocalizedMessage());
        }
        throw new TraderStatusStreamException(response.getFailureReason());
    }

    /**
     * Requires a prior successful subscribe; without a stream id it only logs. Failures are logged
     * but not sent to subscribers, and isRunning stays as it was.
     */
    @Override
    public void start(TPPEntitlement entitlement)
    {
        AuthData authData = new AuthData("startStream",subscription, entitlement);
        
        if(authData.isValid())
        {
            if(this.isSubscribed())
            {
                try
                {
                    long start = System.currentTimeMillis();
                    startStream(authData.user, authData.domain, authData.token, authData.url);
                    // Set as soon as the request is dispatched, not when data arrives. The
                    // liveliness timestamp is reset here, so checks are measured from this start.
                    lastUpdateMillis.set(System.currentTimeMillis());
                    isRunning.set(true);
                    long elapsed = System.currentTimeMillis() - start;
                    TraderStatusStreamUtil.logDebugMessage("startStream took " + elapsed + THREAD_LOG_SUFFIX + Thread.currentThread().getName());
                }
                catch (Exception e)
                {
                    TraderStatusStreamUtil.logDebugMessage("Unable to start stream : " + e.getLocalizedMessage());
                }
            }
            else
            {
                TraderStatusStreamUtil.logDebugMessage("Unable to start stream : the stream is not created");
            }
        }
        authData.dispose();
    }

    private void startStream(String user, String domain, String token, String urlString)
            throws TraderStatusStreamException
    {
        // The body names the stream created by subscribe, so streamID must already be set.
        TraderStatusStreamRequest  myRequest = new TraderStatusStreamRequest(user, domain, streamID);
        String json  = RentazoHttpUtil.objectToJsonString(myRequest,false);
        StringEntity requestEntity;
        try
        {
            // The JSON is encoded as UTF-8.
            requestEntity = new StringEntity(json, "UTF-8");
        }
        catch (UnsupportedCharsetException e)
        {
            throw new TraderStatusStreamException(e.getLocalizedMessage()+": "+json);
        }

        // don't use Spring for streaming http request
        final HttpPost request = new HttpPost(urlString);
        // Set the headers
        request.addHeader(HEADER_AUTH, HEADER_BEARER + token);
        // This request asks for newline-delimited JSON, while create, modify and delete ask for
        // plain JSON.
        request.addHeader(HEADER_ACCEPT, "application/x-ndjson");
        request.addHeader(HEADER_CONTENT_TYPE, APP_TYPE);
        request.setEntity(requestEntity);

        // A fresh asynchronous client is started for each stream and kept in the field so that
        // stop can close it, which shuts down its open connection.
        this.httpclient = HttpAsyncClients.createDefault();
        this.httpclient.start();

        HttpAsyncRequestProducer producer = HttpAsyncMethods.create(request);
        // The consumer is bound to this stream id. Each entry it delivers goes to
        // processStreamResponse, and null entries are dropped.
        StreamConsumer consumer = new StreamConsumer(myRequest.getStreamId(), LatestTraderStatusStreamResponse.class,
                new StreamEntryListener<LatestTraderStatusStreamResponse>()
                 {

                    @Override
                    public void handleStreamResponseEntry(LatestTraderStatusStreamResponse latestStatusStreamResponse)
                    {

                        if(latestStatusStreamResponse != null)
                        {
                            processStreamResponse(latestStatusStreamResponse);
                        }

                    }
                });

        // Send the request asynchronously; stream entries are delivered to the consumer as they arrive
        httpclient.execute(producer, consumer, new FutureCallback<HttpResponse>() {

            @Override
            public void completed(final HttpResponse response) {
                // A normal end of the response reaches subscribers as a 'stream closed' error.
                processCompletion();
            }

            @Override
            public void failed(final Exception ex) {
                // Any failure of the exchange is reported to subscribers, and processError counts
                // it as activity.
                processError(ex);
            }

            @Override
            public void cancelled() {
                // Cancellation is only logged; subscribers are not notified.
                TraderStatusStreamUtil.logDebugMessage("TraderStatusStream - CANCELLED: " + request.getRequestLine());
            }

        });

        // Logged right after dispatch. execute does not wait for the response, so the stream can
        // still fail later through the callback.
        TraderStatusStreamUtil.logDebugMessage("-- stream " + streamID + " started");

    }

    /**
     * Local state is reset even when AuthData is incomplete, the stream was never created or the
     * DELETE fails. The client is closed, streamID is cleared and isRunning goes false, so later
     * entries no longer match and liveliness checks stop reporting.
     */
    @Override
    public void stop(TPPEntitlement entitlement)
    {
        AuthData authData = new AuthData("stopStream", subscription, entitlement);

        if(authData.isValid())
        {

            if(this.isSubscribed())
            {
                try
                {
                    long start = System.currentTimeMillis();
                    stopStream(authData.user, authData.domain, authData.token, authData.url);
                    long elapsed = System.currentTimeMillis() - start;
                    TraderStatusStreamUtil.logDebugMessage("stopStream took " + elapsed + THREAD_LOG_SUFFIX + Thread.currentThread().getName());
                }
                catch (Exception e)
                {
                    TraderStatusStreamUtil.logDebugMessage("Unable to stop stream : " + e.getLocalizedMessage());
                }
            }
        }
        authData.dispose();
        // Null until the first startStream, so stop before start skips the close.
        if(httpclient != null)
        {
            try
            {
                TraderStatusStreamUtil.logDebugMessage("closing Http Client");
                httpclient.close();
            }
            catch (IOException e)
            {
                TraderStatusStreamUtil.logException("Exception closing Http Client", e);
            }
        }
        streamID = null;
        isRunning.set(false);
    }

    /**
     * Sends the stream id in the body of an HTTP DELETE. A 4xx becomes a
     * TraderStatusStreamException carrying the service's failure reason or, without one, the HTTP
     * message. Other runtime exceptions from RestTemplate propagate unwrapped to stop, which logs
     * them.
     */
    private void stopStream(String user, String domain, String token, String url) throws TraderStatusStreamException
    {
        DeleteTraderStatusStreamRequest myRequest = new DeleteTraderStatusStreamRequest(user, domain, streamID);
        HttpHeaders  headers = new HttpHeaders();
        headers.add(HEADER_AUTH, HEADER_BEARER + token);
        headers.add(HEADER_ACCEPT, APP_TYPE);
        headers.add(HEADER_CONTENT_TYPE, APP_TYPE);
        
        try
        {
            HttpEntity<Object> requestEntity = new HttpEntity<>(myRequest, headers);
            ResponseEntity<DeleteTraderStatusStreamResponse> responseEntity = 
                restTemplate.exchange(url,
                                    HttpMethod.DELETE,
                                    requestEntity,
                                    DeleteTraderStatusStreamResponse.class);

            if(responseEntity.getStatusCode().isError())
            {
                throw new TraderStatusStreamException("Error: Stop stream request returned error "+responseEntity.getStatusCode());
            }

            DeleteTraderStatusStreamResponse streamDeleteResponse = responseEntity.getBody();
            if(streamDeleteResponse != null)
            {
                // The service's streamDeleted value is only logged; it does not change what stop
                // does.
                TraderStatusStreamUtil.logDebugMessage("Stream "+ streamID +" stopped = "+ streamDeleteResponse.getStreamDeleted()); 
            }
            
        }
        catch(HttpClientErrorException ex) {           
            String jsonString = null;
            List<String> type = getContentType(ex);
            if(type != null && type.contains(APP_TYPE)) {
                jsonString = ex.getResponseBodyAsString();
                if(!jsonString.isEmpty()) 
                {
                    StringOut.println(LOGGING_PREFIX + jsonString);    
                }
            }
            DeleteTraderStatusStreamResponse response = RentazoHttpUtil.jsonStringToObject(jsonString,DeleteTraderStatusStreamResponse.class);
            if(response == null)
            {
                throw new TraderStatusStreamException(ex.getLocalizedMessage());
            }
            throw new TraderStatusStreamException(response.getFailureReason()); 
        }
    }

    /**
     * Returns true only when the service reports the stream modified. Incomplete AuthData, no
     * stream, any exception or a missing body all give false, and the recorded targets then stay
     * as they were.
     */
    @Override
    public boolean modify(TPPEntitlement entitlement, List<Long> targetIds)
    {
        boolean modified = false;
        AuthData authData = new AuthData("modifyStream", subscription, entitlement);
        
        if(authData.isValid())
        {
            if(this.isSubscribed())
            {
                try
                {
                    long start = System.currentTimeMillis();
                    modified = modifyStream(authData.user, authData.domain, authData.token, authData.url, targetIds);
                    // Targets are recorded only when the service confirmed the change.
                    if(modified)
                    {
                        subscription.setStreamTargetIDs(targetIds);
                    }
                    long elapsed = System.currentTimeMillis() - start;
                    TraderStatusStreamUtil.logDebugMessage("modifyStream took " + elapsed + THREAD_LOG_SUFFIX + Thread.currentThread().getName());
                }
                catch (Exception e)
                {
                    TraderStatusStreamUtil.logDebugMessage("Unable to modify stream : " + e.getLocalizedMessage());
                }
            }
            else
            {
                TraderStatusStreamUtil.logDebugMessage("Unable to modify stream : the stream is not created");
            }
        }
        authData.dispose();
        return modified;
    }

    /**
     * The isError check throws inside the try and is rewrapped by the final catch. The
     * TraderStatusStreamException thrown from the HttpClientErrorException handler is not caught
     * by the sibling catch (Exception) clause, so it reaches modify unchanged.
     */
    private boolean modifyStream(String user, String domain, String token, String url, List<Long> targetList) throws TraderStatusStreamException {

        boolean modified = false;
        ModifyStatusStreamRequest myRequest = new ModifyStatusStreamRequest(user, domain, streamID, targetList);
        HttpHeaders  headers = new HttpHeaders();
        headers.add(HEADER_AUTH, HEADER_BEARER + token);
        headers.add(HEADER_ACCEPT, APP_TYPE);
        headers.add(HEADER_CONTENT_TYPE, APP_TYPE);
        
        try
        {
            HttpEntity<Object> requestEntity = new HttpEntity<>(myRequest, headers);
            ResponseEntity<ModifyStatusStreamResponse> responseEntity = 
                restTemplate.exchange(url,
                                        HttpMethod.PUT,
                                        requestEntity,
                                        ModifyStatusStreamResponse.class);
            if(responseEntity.getStatusCode().isError())
            {
                throw new TraderStatusStreamException("Error: request to service returned error "+responseEntity.getStatusCode());
            }

            ModifyStatusStreamResponse streamModifyResponse = responseEntity.getBody();
            if(streamModifyResponse != null)
            {
                // A missing body leaves modified false.
                modified = streamModifyResponse.isStreamModified();
                TraderStatusStreamUtil.logDebugMessage("Stream "+ streamID +" modified = "+ modified);
            }
            
        }
        catch(HttpClientErrorException ex) {        
            String jsonString = null;
            List<String> type = getContentType(ex);
            if(type != null && type.contains(APP_TYPE)) {
                jsonString = ex.getResponseBodyAsString();
                if(!jsonString.isEmpty()) 
                {
                    StringOut.println(LOGGING_PREFIX + jsonString);    
                }
            }
            ModifyStatusStreamResponse response = RentazoHttpUtil.jsonStringToObject(jsonString,ModifyStatusStreamResponse.class);
            if(response == null)
            {
                throw new TraderStatusStreamException(ex.getLocalizedMessage());
            }
            throw new TraderStatusStreamException(response.getFailureReason()); 
        }
        catch(Exception e)
        {
            throw new TraderStatusStreamException(e.getLocalizedMessage()); 
        }

        return (modified);
    }

    /**
     * Entries for any other stream id, including those arriving after stop cleared streamID, are
     * ignored without touching the liveliness state. Heartbeats and entries with an empty target
     * list take the same branch and are logged as heartbeats; only the remaining entries reach
     * subscribers.
     */
    private void processStreamResponse(LatestTraderStatusStreamResponse latestStatusStreamResponse)
    {
        String streamIdIn = latestStatusStreamResponse.getStreamId();
        if(streamIdIn.equals(streamID))
        {
            if(!latestStatusStreamResponse.getIsHeartbeat() && !latestStatusStreamResponse.getTargetIds(true).isEmpty())
            {
                TraderStatusStreamUtil.logDebugMessage("Response for stream ID: " + latestStatusStreamResponse.getStreamId());
                TraderStatusStreamUtil.logDebugMessage("    --> userName: " + latestStatusStreamResponse.getUserName());

                TraderStatusStreamUtil.logDebugMessage("    --> targetIds: " +
                        latestStatusStreamResponse.getTargetIds(true)
                                .stream()
                                .map(String::valueOf)
                                .collect(Collectors.joining(", ")));

                TraderStatusStreamUtil.logDebugMessage("    --> latest statuses: " +
                        latestStatusStreamResponse.getTargetList(true)
                                .stream()
                                .map(SimplifiedStatusMessageForStream::toString)
                                .collect(Collectors.joining(", ")));

                subscription.notifySubscribers(latestStatusStreamResponse);
            }
            else
            {
                TraderStatusStreamUtil.logDebugMessage("Heartbeat " + latestStatusStreamResponse.getStreamId());
            }
            // Any matching entry counts as proof of life: it moves lastUpdateMillis forward and
            // marks the stream running.
            lastUpdateMillis.set(System.currentTimeMillis());
            isRunning.set(true);
        }
    }

    /**
     * Reported errors refresh lastUpdateMillis, so the liveliness check adds no failure of its own
     * for the next 60000 ms. isRunning is left as it is.
     */
    private void processError(Throwable error) 
    {
        TraderStatusStreamError response = new TraderStatusStreamError("Exception", error.getLocalizedMessage(),
                subscription.getStreamTargetIDsCopy(), error);
        subscription.notifySubscribers(response);
        TraderStatusStreamUtil.logDebugMessage(error.getLocalizedMessage());
        lastUpdateMillis.set(System.currentTimeMillis());
    }

    /**
     * Sends a 'stream closed' error but leaves streamID, isRunning and lastUpdateMillis unchanged.
     * While the id is set, the liveliness check therefore reports failure once 60000 ms have
     * passed since the last update.
     */
    private void processCompletion()
    {
        TraderStatusStreamError response = new TraderStatusStreamError("Completion ", "stream closed",
                subscription.getStreamTargetIDsCopy(), null);
        subscription.notifySubscribers(response);
        TraderStatusStreamUtil.logDebugMessage("Completion: terminate stream");
    }

    /**
     * Returns the media types of the Content-Type header with parameters removed, so
     * 'application/json; charset=UTF-8' becomes 'application/json'. Returns null when there is no
     * exception, no headers or no such header.
     */
    private List<String> getContentType(HttpClientErrorException ex) {
        List<String> type = null;
        if(ex != null) {
            HttpHeaders headers = ex.getResponseHeaders();
            if(headers != null) {
                List<String> values = headers.get(HEADER_CONTENT_TYPE);
                if(values != null) {
                    type = values.stream().map(v -> v.split(";")[0].trim()).collect(Collectors.toList());
                }
            }
        }
        return type;
    }

    /**
     * Timer task scheduled by the constructor; each run performs one liveliness check.
     */
    class CheckLivelinessTask extends TimerTask
    {
        public void run() 
        {
            checkLiveliness();
        }
    }

    /**
     * Checks only while a non-empty stream id exists and the stream is running. If the last update
     * was 61000 ms ago, 61000 > 60000, so subscribers get a 'Liveliness test failed.' error.
     * lastUpdateMillis is not reset here, so each later run repeats the failure until an entry,
     * heartbeat or error arrives.
     */
    public void checkLiveliness()
    {
        if(streamID != null && !streamID.isEmpty())
        {
            if(isRunning.get())
            {
                long timeout = System.currentTimeMillis() - lastUpdateMillis.get();

                String isOk = "passed";
                if(timeout > MAX_LAST_UPDATE_WAIT_TIME)
                {
                    TraderStatusStreamError response = new TraderStatusStreamError(
                              "Stream Liveliness",
                              "Liveliness test failed.",
                              subscription.getStreamTargetIDsCopy(),
                              new Exception("stream connection broken"));
                    subscription.notifySubscribers(response);
                    isOk = "failed";
                }
                TraderStatusStreamUtil.logDebugMessage("Liveliness test : " + isOk + ", time : " + timeout);
            }
        }
    }
    
    /**
     * Collects credentials for one call: the URL from the entitlement, user and domain from the
     * subscription, and the token read from the subscription's CryptStore. Null arguments leave
     * the matching fields null.
     */
    private class AuthData
    {
        String user   = null;
        String domain = null;
        String token  = null;
        String url    = null;
        String name   = null;
        
        AuthData(String requestName, TraderStatusSubscription subscription, TPPEntitlement entitlement)
        {
            name   = requestName;
            if(entitlement != null)
            {
                url = entitlement.getUrl();
            }
            if (subscription != null)
            {
                UserAndDomain userNDomain = subscription.getUserAndDomain();
                if(userNDomain != null)
                {
                    user   = userNDomain.getUser();
                    domain = userNDomain.getDomain();
                }
                // getToken is still called when entitlement is null; a null or empty store leaves
                // token null.
                CryptStore tokenCrypt = subscription.getToken(entitlement);
                if(tokenCrypt != null && !tokenCrypt.isNullOrEmpty())
                {
                    token  = tokenCrypt.getString();
                }
            }
        }
        
        /**
         * Checks user, domain, token and URL in that order, and logs only the first one that is
         * null or empty, together with the request name.
         */
        boolean isValid()
        {
            if(user != null && !user.isEmpty() ) {
                if(domain != null && !domain.isEmpty() ) {
                    if(token != null && !token.isEmpty() ) {
                        if(url != null && !url.isEmpty() ) {
                    return true;
                        }
                        TraderStatusStreamUtil.logDebugMessage("TraderStatusStream missing Url for request: "+name);
                    }
                    else {
                        TraderStatusStreamUtil.logDebugMessage("TraderStatusStream missing Token for request: "+name);
                    }
                }
                else {
                    TraderStatusStreamUtil.logDebugMessage("TraderStatusStream missing Domain for request: "+name);
                }
            
            }
            else {
                TraderStatusStreamUtil.logDebugMessage("TraderStatusStream missing User for request: "+name);
            }
            return false;
        }
        
        /**
         * Drops the credential references once the call is done. Each public call invokes it
         * whether or not a request was sent.
         */
        void dispose()
        {
            user   = null;
            domain = null;
            token  = null;
            url    = null;
            name   = null;
        }
    }
    
}
