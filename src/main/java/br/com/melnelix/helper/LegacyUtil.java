/*
 * Sends authenticated REST calls to a back-end service from portlet code and logs failures in a
 * bracketed form. A single RestTemplate is built once in the static block, with long timeouts and
 * a Gson converter, and every call shares it. Each public invoke method builds an HttpEntity whose
 * headers carry either the logged-in user's stored bearer token or a client-credentials token
 * fetched just before the call. It then prefixes the path with the configured endpoint and returns
 * the response body. Any exception is logged through getMessageBodyContent and rethrown, except in
 * cleanCache, which prints and swallows it.
 */
package br.com.melnelix.helper;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import br.com.melnelix.helper.converters.XMLGregorianCalendarConverter;
import br.com.melnelix.service.types.v1.ApiTokenResponse;

import com.google.gson.GsonBuilder;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.util.Base64;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.model.User;
import com.liferay.portal.util.PortalUtil;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletRequest;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

public class LegacyUtil {

    /**
     * Prefix written first in every log message built by getExceptionMoreDetails; its trailing
     * space ends up inside the first pair of brackets.
     */
    private static final String ORIGINAL_BUS_EXCEPTION = "ORIGINAL_BUS_EXCEPTION ";

    /**
     * Base URL read once from portal properties when the class loads; every request URL is this
     * value followed by the caller's path.
     */
    private static final String SERVICE_ENDPOINT = PropsUtil.get("smiles.service.endpoint");

    /**
     * 5 × 60 × 1000 = 300000 ms, that is five minutes, used for both connecting and reading.
     */
    private static final int TIMEOUT = 5 * 60 * 1000;
    private static Logger logger = LoggerFactory.getLogger(LegacyUtil.class);
    /**
     * Shared by all threads and all calls, including the token request, and configured only in the
     * static block.
     */
    private static RestTemplate restTemplate;
    /**
     * Path of the cache-invalidation call made by cleanCache; the member number is added to it as
     * a query parameter.
     */
    private static final String CACHE_ADMIN_URL = "/admin/invalidateAllCachedMemberKeys";

    static {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();

        // Both limits get the same value, so a stalled connect or a stalled read each fails only
        // after five minutes.
        requestFactory.setConnectTimeout(TIMEOUT);
        requestFactory.setReadTimeout(TIMEOUT);

        restTemplate = new RestTemplate(requestFactory);

        // This list replaces RestTemplate's default converters, so only these three are available,
        // and they are tried in the order added.
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
        GsonHttpMessageConverter gsonHttpMessageConverter = new GsonHttpMessageConverter();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registers both nested adapters for XMLGregorianCalendar, so fields of that type are
        // converted by them rather than by Gson's field reflection.
        gsonBuilder.registerTypeAdapter(XMLGregorianCalendar.class, new XMLGregorianCalendarConverter.Serializer());
        gsonBuilder.registerTypeAdapter(XMLGregorianCalendar.class, new XMLGregorianCalendarConverter.Deserializer());

        gsonHttpMessageConverter.setGson(gsonBuilder.create());

        messageConverters.add(gsonHttpMessageConverter);
        // The string converter after this one writes the plain form body of the token request,
        // whose form content type the Gson converter does not accept.
        messageConverters.add(new FormHttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter());

        restTemplate.setMessageConverters(messageConverters);
    }

    /**
     * Calls the endpoint with only the user's token headers and no body, and returns the
     * deserialized body of the response.
     */
    public static <T> T invokeBus(String path, HttpMethod httpMethod, PortletRequest portletRequest, Class<T> responseType) {
        try {
            HttpEntity<T> headerEntity = buildHttpEntity(portletRequest);

            // Under RestTemplate's default error handler, a 4xx reply throws
            // HttpClientErrorException and a 5xx reply throws HttpServerErrorException; both reach
            // the catch below.
            ResponseEntity<T> ret = restTemplate.exchange(getRelativeUrl(path), httpMethod, headerEntity, responseType);

            return ret.getBody();
        } catch (Exception e) {
            // The same exception is rethrown after logging, so callers still see its original type
            // and message.
            logger.error(getMessageBodyContent(e), e);
            throw e;
        }
    }
    
    /**
     * Same as the header-only invokeBus, but the bearer token comes from getAdminToken, which
     * costs one extra POST before every call.
     */
    public static <T> T invokeAdminBus(String path, HttpMethod httpMethod, PortletRequest portletRequest, Class<T> responseType) {
        try {
            HttpEntity<T> headerEntity = buildAdminHttpEntity(portletRequest);

            ResponseEntity<T> ret = restTemplate.exchange(getRelativeUrl(path), httpMethod, headerEntity, responseType);

            return ret.getBody();
        } catch (Exception e) {
            logger.error(getMessageBodyContent(e), e);
            throw e;
        }
    }
    /**
     * Sends canonicalRequest as the body under a freshly fetched client-credentials token; the
     * body is serialized by the first converter that accepts its type.
     */
    public static <T,Z> T invokeAdminBus(String path, HttpMethod httpMethod, Z canonicalRequest, PortletRequest portletRequest, Class<T> responseType) {
        try {
        	HttpEntity<Z> requestEntity = buildAdminHttpEntity(portletRequest, canonicalRequest);

            ResponseEntity<T> ret = restTemplate.exchange(getRelativeUrl(path), httpMethod, requestEntity, responseType);

            return ret.getBody();
        } catch (Exception e) {
            logger.error(getMessageBodyContent(e), e);
            throw e;
        }
    }

    /**
     * parameters are RestTemplate URI variables filled into the {} placeholders of the path in the
     * order given; e.g. path /members/{id} with parameter 42 calls the endpoint followed by
     * /members/42.
     */
    public static <T> T invokeBus(String path, HttpMethod httpMethod, PortletRequest portletRequest, Class<T> responseType, Object... parameters) {
        try {
            HttpEntity<T> headerEntity = buildHttpEntity(portletRequest);

            ResponseEntity<T> ret = restTemplate.exchange(getRelativeUrl(path), httpMethod, headerEntity, responseType, parameters);

            return ret.getBody();
        } catch (Exception e) {
            logger.error(getMessageBodyContent(e), e);
            throw e;
        }
    }
    
    /**
     * Sends canonicalRequest as the body with the user's token headers; the body type Z and the
     * response type T are independent.
     */
    public static <T,Z> T invokeBus(String path, HttpMethod httpMethod, Z canonicalRequest, PortletRequest portletRequest, Class<T> responseType) {
        try {
            HttpEntity<Z> requestEntity = buildHttpEntity(portletRequest, canonicalRequest);

            ResponseEntity<T> ret = restTemplate.exchange(getRelativeUrl(path), httpMethod, requestEntity, responseType);

            return ret.getBody();
        } catch (Exception e) {
            logger.error(getMessageBodyContent(e), e);
            throw e;
        }
    }

    /**
     * Combines a request body with URI variable expansion of the path, as in the header-only
     * variant with parameters.
     */
    public static <T,Z> T invokeBus(String path, HttpMethod httpMethod, Z canonicalRequest, PortletRequest portletRequest, Class<T> responseType, Object... parameters) {
        try {
            HttpEntity<Z> requestEntity = buildHttpEntity(portletRequest, canonicalRequest);

            ResponseEntity<T> ret = restTemplate.exchange(getRelativeUrl(path), httpMethod, requestEntity, responseType, parameters);

            return ret.getBody();
        } catch (Exception e) {
            logger.error(getMessageBodyContent(e), e);
            throw e;
        }
    }
    ///////////API WEB
    private static String getRelativeUrl(String path) {
        // Plain concatenation with no separator added, so paths must begin with a slash, as
        // CACHE_ADMIN_URL does.
        return SERVICE_ENDPOINT + path;
    }
    
    /**
     * Copies the session attribute named Channel, as text, into the channel header; when the
     * attribute is absent the header is left out.
     */
    private static void addChannel(PortletRequest request, HttpHeaders headers) {
        Object channel = PortalUtil.getHttpServletRequest(request).getSession().getAttribute("Channel");
        if (channel != null) {
            headers.set(SmilesLegacyConstants.HTTP_HEADER_CHANNEL, String.valueOf(channel));
        }
    }
    
    /**
     * Builds JSON headers authorized with the access token kept in the current user's custom
     * expando field, then adds the channel header.
     */
    private static HttpHeaders buildTokenRefresh(PortletRequest request) {
    	User user = null;
    	try {
			user = PortalUtil.getUser(request);
		} catch (PortalException e) {
			e.printStackTrace();
		} catch (SystemException e) {
			e.printStackTrace();
		}
    	// The stored value is sent as is after "Bearer ", so an unset field becomes the text
    	// Bearer null.
    	String tokenRefresh = (String)user.getExpandoBridge().getAttribute(SmilesLegacyConstants.USER_CUSTOM_FIELD_ACCESS_TOKEN);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + tokenRefresh);

        addChannel(request, headers);

        return headers;
    }

    /**
     * Same header layout as buildTokenRefresh, but the token is supplied by the caller instead of
     * read from the user.
     */
    private static HttpHeaders buildAdminTokenRefresh(PortletRequest request, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        addChannel(request, headers);
        return headers;
    }

    /**
     * Header-only entities carry a null body, so nothing is written to the request body.
     */
    private static <T> HttpEntity<T> buildAdminHttpEntity(PortletRequest request) {
        return new HttpEntity<T>(buildAdminTokenRefresh(request,getAdminToken()));
    }
    
    private static <T> HttpEntity<T> buildAdminHttpEntity(PortletRequest request, T object) {
        return new HttpEntity<T>(object, buildAdminTokenRefresh(request,getAdminToken()));
    }

    private static <T> HttpEntity<T> buildHttpEntity(PortletRequest request) {
        return new HttpEntity<T>(buildTokenRefresh(request));
    }

    private static <T> HttpEntity<T> buildHttpEntity(PortletRequest request, T object) {
        return new HttpEntity<T>(object, buildTokenRefresh(request));
    }
    
    /**
     * Builds the client-credentials token request: HTTP Basic authorization from two portal
     * properties and a form-encoded body asking for the client_credentials grant.
     */
    private static HttpEntity<String> buildAdminGetTokenHeader() {
    	String username = PropsUtil.get("smiles.portal.app");
        String secret = PropsUtil.get("smiles.client.secret");
        HttpHeaders headers = new HttpHeaders();
        String authContent = username +":"+secret;
        // The Basic value is Base64 of the bytes of name, colon, secret in the platform default
        // charset; e.g. name app and secret s encode the text app:s.
        String basic = String.format("Basic %s", new String(Base64.encode(authContent.getBytes())));
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.set(HttpHeaders.AUTHORIZATION, basic);
        String body = "grant_type=client_credentials";
        return new HttpEntity<String>(body,headers);
    }
    
    /**
     * Posts the credential request to the token path under the service endpoint and returns only
     * the token string; nothing is cached, so each admin call fetches a new token.
     */
    protected static String getAdminToken() {
    	String url = PropsUtil.get("smiles.service.endpoint").concat("/oauth2/token");
    	HttpEntity<String> httpEntity = buildAdminGetTokenHeader();
    	ResponseEntity<ApiTokenResponse> responseEntity = restTemplate.postForEntity(url, httpEntity,ApiTokenResponse.class);
    	// The Gson converter fills ApiTokenResponse from the JSON reply, and the token is read
    	// through the nested getters down to its value.
    	return responseEntity.getBody().getSmilesApiToken().getValue();
    }
    
 //FIM API WEB

    /**
     * Preparar para visualizaçao do log para exceptions de serviços em
     * SpringFramework
     */
    private static String getMessageBodyContent(Exception ex) {
        // Handles the two Spring HTTP error types, first as the exception itself and then as its
        // direct cause, copying status, response body and messages into the log line; anything
        // else falls through to the generic form at the end.
        if (ex instanceof HttpServerErrorException) {
            HttpServerErrorException springHttpServerErrorException = ((HttpServerErrorException) ex);

            String statusCodeString = "-";
            // Each part gets a dash placeholder when missing, so the number of brackets stays the
            // same; e.g. a missing cause gives the bracket [- ].
            if (springHttpServerErrorException.getStatusCode() != null) {
                statusCodeString = springHttpServerErrorException.getStatusCode().toString();
            }

            String mostSpecificString = " - ";
            if (springHttpServerErrorException.getMostSpecificCause() != null) {
                mostSpecificString = springHttpServerErrorException.getMostSpecificCause().toString();
            }

            String causeString = "- ";
            if (springHttpServerErrorException.getCause() != null) {
                causeString = springHttpServerErrorException.getCause().toString();
            }

            // Argument order is cause, response body, status, localized message, message, most
            // specific cause; the other three HTTP error branches use the same order.
            return getExceptionMoreDetails(causeString,
                    springHttpServerErrorException.getResponseBodyAsString(), statusCodeString, springHttpServerErrorException.getLocalizedMessage(),
                    springHttpServerErrorException.getMessage(), mostSpecificString);
        }

        if (ex instanceof HttpClientErrorException) {
            HttpClientErrorException springHttpClientErrorException = ((HttpClientErrorException) ex);

            String statusCodeString = "-";
            if (springHttpClientErrorException.getStatusCode() != null) {
                statusCodeString = springHttpClientErrorException.getStatusCode().toString();
            }

            String mostSpecificString = " - ";
            if (springHttpClientErrorException.getMostSpecificCause() != null) {
                mostSpecificString = springHttpClientErrorException.getMostSpecificCause().toString();
            }

            String causeString = "- ";
            if (springHttpClientErrorException.getCause() != null) {
                causeString = springHttpClientErrorException.getCause().toString();
            }

            return getExceptionMoreDetails(causeString,
                    springHttpClientErrorException.getResponseBodyAsString(), statusCodeString, springHttpClientErrorException.getLocalizedMessage(),
                    springHttpClientErrorException.getMessage(), mostSpecificString);
        }

        // Wrapped errors are checked only one level deep, through getCause.
        if (ex.getCause() instanceof HttpClientErrorException) {

            HttpClientErrorException springHttpClientErrorException = ((HttpClientErrorException) ex.getCause());

            String statusCodeString = "-";
            if (springHttpClientErrorException.getStatusCode() != null) {
                statusCodeString = springHttpClientErrorException.getStatusCode().toString();
            }

            String mostSpecificString = " - ";
            if (springHttpClientErrorException.getMostSpecificCause() != null) {
                mostSpecificString = springHttpClientErrorException.getMostSpecificCause().toString();
            }

            String causeString = "- ";
            if (springHttpClientErrorException.getCause() != null) {
                causeString = springHttpClientErrorException.getCause().toString();
            }

            return getExceptionMoreDetails(causeString,
                    springHttpClientErrorException.getResponseBodyAsString(), statusCodeString, springHttpClientErrorException.getLocalizedMessage(),
                    springHttpClientErrorException.getMessage(), mostSpecificString);

        }

        if (ex.getCause() instanceof HttpServerErrorException) {
            HttpServerErrorException springHttpServerErrorException = ((HttpServerErrorException) ex.getCause());

            String statusCodeString = "-";
            if (springHttpServerErrorException.getStatusCode() != null) {
                statusCodeString = springHttpServerErrorException.getStatusCode().toString();
            }

            String mostSpecificString = " - ";
            if (springHttpServerErrorException.getMostSpecificCause() != null) {
                mostSpecificString = springHttpServerErrorException.getMostSpecificCause().toString();
            }

            String causeString = "- ";
            if (springHttpServerErrorException.getCause() != null) {
                causeString = springHttpServerErrorException.getCause().toString();
            }

            return getExceptionMoreDetails(causeString,
                    springHttpServerErrorException.getResponseBodyAsString(), statusCodeString, springHttpServerErrorException.getLocalizedMessage(),
                    springHttpServerErrorException.getMessage(), mostSpecificString);

        }

        // Fallback for any other exception: only message, localized message and cause are logged,
        // so three brackets follow the prefix instead of six.
        String causeString = " - ";
        if (ex.getCause() != null) {
            causeString = ex.getCause().toString();
        }

        return getExceptionMoreDetails(ex.getMessage(), ex.getLocalizedMessage(), causeString);

    }

    /**
     * Wraps the prefix and each message in square brackets with no separators; e.g. messages 500
     * and down give [ORIGINAL_BUS_EXCEPTION ][500][down], and a null message appears as [null].
     */
    private static String getExceptionMoreDetails(String... messages) {
        StringBuffer exceptionMessage = new StringBuffer();
        exceptionMessage.append("[");
        exceptionMessage.append(ORIGINAL_BUS_EXCEPTION);
        exceptionMessage.append("]");

        for (String string : messages) {
            exceptionMessage.append("[");
            exceptionMessage.append(string);
            exceptionMessage.append("]");
        }
        
        return exceptionMessage.toString();
    }
    
    /**
     * Invalidates the member's cached data in the bus
     * 
     * @param request
     */
    public static void cleanCache(PortletRequest request) {
        // The session flag is set before the call and stays set even if the call fails.
        PortalUtil.getHttpServletRequest(request).getSession().setAttribute(SmilesLegacyConstants.REFRESH_USER_DATA, true);
        try {
			// The query is ?memberNumber= followed by the member number, so a null member number
			// formats as the text null; the call runs under the client-credentials token, and its
			// String body is discarded.
			invokeAdminBus(CACHE_ADMIN_URL + String.format("?memberNumber=%s", PortletUtil.getMemberNumber(request)), HttpMethod.GET, request, String.class);
		} catch (Exception e) {
			// Failures are only printed, so callers of cleanCache never see an exception.
			e.printStackTrace();
		}
    }
}
