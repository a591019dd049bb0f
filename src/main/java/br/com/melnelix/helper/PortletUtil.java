/*
 * Helpers for portlet controllers: reading the member number and request parameters, converting
 * objects to and from JSON with a shared Gson instance, writing JSON to resource responses,
 * rendering web content articles, and computing date differences. Most helpers catch their own
 * exceptions, log them, and return null or write nothing, so callers have to check results.
 */
package br.com.melnelix.helper;

import com.fatboyindustrial.gsonjodatime.Converters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.portlet.PortletResponseUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.model.User;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;
import com.liferay.portlet.journal.model.JournalArticle;
import com.liferay.portlet.journal.service.JournalArticleLocalServiceUtil;
import com.liferay.portlet.journalcontent.util.JournalContentUtil;

import java.util.Map;
import java.util.Set;

import javax.portlet.PortletRequest;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletRequest;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Years;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletUtil {

    private static Gson gson;
    private static Logger LOGGER = LoggerFactory.getLogger(PortletUtil.class);

    static {
        // Built once with Joda-Time converters, so DateTime fields go through that library instead
        // of reflection; writeJsonString and readJsonObject share this instance.
        gson = Converters.registerDateTime(new GsonBuilder()).create();
    }

    /**
     * Member number is the user's screen name without its first character
     */
    public static String getMemberNumber(PortletRequest request) {
        User user = null;
        String smilesNumber = null;
        
        try {
            // On any lookup failure the error is logged and the method returns null instead of
            // throwing.
            user = PortalUtil.getUser(request);
        } catch (Exception e) {
			LOGGER.error("Erro ao pegar member number: " + e.getMessage(), e);
        }
        
        if (user != null) {
            // e.g. a screen name of x12345 gives 12345.
            smilesNumber = user.getScreenName().substring(1);
        }
        
        return smilesNumber;
    }


    /**
     * Do parse String "JSONParameters" to JSONObject
     * 
     * @param request
     * @return
     * @throws Exception
     */
    public static JSONObject getJsonParameters(PortletRequest request) throws Exception {
    	// A missing parameter raises a RuntimeException with a user-facing message; malformed JSON
    	// fails inside createJSONObject and propagates to the caller.
    	String jsonParameters = request.getParameter("JSONParameters");
    	if(jsonParameters == null) {
    		throw new RuntimeException("Falha ao recuperar dados da tela. Estrutura JSON nao preenchida");
    	}
        return JSONFactoryUtil.createJSONObject(jsonParameters);
    }
    
    /**
     * Do parse object to String JSON
     * @param object
     * @return
     */

    public static String writeJsonString(Object object) {
        return gson.toJson(object);
    }
    
    /**
     * Do parse String JSON to Object (class)
     * @param json
     * @param clazz
     * @return
     */
    public static <T> T readJsonObject(String json, Class<T> clazz) {
        T t = null;
        try {
            // Invalid JSON is logged together with the raw string and null is returned, the same
            // result as for a null input.
            t = gson.fromJson(json, clazz);
        } catch (Exception e) {
			LOGGER.error("Erro ao transformar a string em Objeto: " + e.getMessage(), e);
			LOGGER.error("[String to JSON]: " + json);
        }
        return t;
    }

    /**
     * @param response
     * @param customValues
     */
    public static void writeJsonResponse(ResourceResponse response, Map<String, String> customValues) {

        try {
            JSONObject jsonObj = JSONFactoryUtil.createJSONObject();

            // A null or empty map yields the empty object {}.
            if (customValues != null && customValues.size() > 0) {
                Set<String> keys = customValues.keySet();
                for (String key : keys) {
                    jsonObj.put(key, customValues.get(key));
                }
            }

            PortletResponseUtil.write(response, jsonObj.toString());
            // Write errors are only logged, so the caller gets no sign that nothing was sent.
            response.flushBuffer();

        } catch (Exception e) {
			LOGGER.error("Erro ao escrever response: " + e.getMessage(), e);
        }
    }

    public static String getContent(PortletRequest request, String nameContent) {
        String bannerContent = null;
    	HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(request);
        HttpServletRequest requestOriginal = PortalUtil.getOriginalServletRequest(httpServletRequest);
        // The theme display is taken from the original servlet request, where the portal keeps it
        // as a request attribute.
        ThemeDisplay themeDisplay = (ThemeDisplay) requestOriginal.getAttribute(WebKeys.THEME_DISPLAY);
        try {
            // The URL title is lower-cased and trimmed before lookup, e.g. " Home-Banner " becomes
            // home-banner; a missing article or a render failure leaves the result null.
            JournalArticle journalArticle = JournalArticleLocalServiceUtil.getArticleByUrlTitle(themeDisplay.getScopeGroupId(), nameContent.toLowerCase().trim());
            bannerContent = JournalContentUtil.getContent(themeDisplay.getScopeGroupId(), journalArticle.getArticleId(), journalArticle.getTemplateId(),
                    themeDisplay.getLocale().toString(), themeDisplay);
        } catch (Exception e) {
			LOGGER.error("Erro ao obter conteúdo: " + e.getMessage(), e);
        }
        return bannerContent;
    }
    
    public static void writeJsonToJspResponse(ResourceResponse response, int statusCode, String message, Map<String, String> customValues) {

        try {

            JSONObject jsonObj = JSONFactoryUtil.createJSONObject();
            
            // message is a language key translated for the response locale; custom values are put
            // afterwards, so a key named errorMessage or errorCode replaces the fixed one.
            jsonObj.put("errorMessage", LanguageUtil.get(response.getLocale(), message));
            jsonObj.put("errorCode", statusCode);

            if (customValues != null && customValues.size() > 0) {
                Set<String> keys = customValues.keySet();
                for (String key : keys) {
                    jsonObj.put(key, customValues.get(key));
                }
            }

            PortletResponseUtil.write(response, jsonObj.toString());
            response.flushBuffer();

        } catch (Exception e) {
			LOGGER.error("Erro ao escrever response no JSP: " + e.getMessage(), e);
        }
    }
    
    /**
     * @param dtInit
     * @param dtFinal
     * @param type (0 - dias || 1 - anos)
     * @return
     */
    public static int getDiffDate(DateTime dtInit, DateTime dtFinal, int type) {
    	
    	// A null end date means the current time.
    	if (dtFinal == null){
    		dtFinal = new DateTime();
    	}
    	
    	// Counts whole units only and drops partial ones, e.g. 23 months apart gives 1 year. A
    	// start after the end gives a negative count, and any type other than 0 or 1 returns 0.
    	if(type == 0){
    		return Days.daysBetween(dtInit, dtFinal).getDays();
    	} else if(type == 1){
    		return Years.yearsBetween(dtInit, dtFinal).getYears(); 
    	} 
    	
    	return 0;
    }
    
    public static Object getJsonParameterRequest(ResourceRequest request, String parameterName) {
        try {
        	// Reads the parameter from the underlying HTTP request rather than the portlet's
        	// parameter view; the value is a String, or null when absent or on error.
        	HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(request);
            HttpServletRequest requestOriginal = PortalUtil.getOriginalServletRequest(httpServletRequest);
            return requestOriginal.getParameter(parameterName);
        } catch (Exception e) {
			LOGGER.error("Erro ao capturar o parametro do Json Request: " + e.getMessage(), e);
			LOGGER.error("[String]: " + parameterName);
        }
        return null;
    }
}
