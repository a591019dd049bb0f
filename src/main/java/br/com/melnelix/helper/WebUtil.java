package br.com.melnelix.helper;

import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

public class WebUtil {

	/**
	 * Obtem o valor de um parametro da URL atual.
	 * 
	 * Primeiro tenta via o objeto HttpRequest
	 * 
	 * Caso nao exista nada, via a API de ThemeDisplay 
	 *  
	 * @param PortletRequest portletRequest
	 * @param paramUrlName
	 * @return String
	 */
	public static String getUrlParam(PortletRequest portletRequest, String paramUrlName) {
		String paramUrlValue = null;
		// The original servlet request carries the query parameters of the page URL, which the
		// portlet request alone may not expose.
		HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(portletRequest);
		httpServletRequest = PortalUtil.getOriginalServletRequest(httpServletRequest);
		paramUrlValue = httpServletRequest.getParameter(paramUrlName);

		// Fallback: parse the query string of the current URL kept in the ThemeDisplay request
		// attribute.
		if (paramUrlValue == null) {
			HttpServletRequest requestOriginal = PortalUtil.getHttpServletRequest(portletRequest);
			requestOriginal = PortalUtil.getOriginalServletRequest(requestOriginal);
			ThemeDisplay themeDisplay = (ThemeDisplay) requestOriginal.getAttribute(WebKeys.THEME_DISPLAY);
			String currentUrl = themeDisplay.getURLCurrent();
			Map<String, String[]> parameterMap = HttpUtil.getParameterMap(HttpUtil.getQueryString(currentUrl));
			// Only the first value is returned when a parameter repeats; null when it is absent
			// from both sources.
			if (parameterMap != null && parameterMap.get(paramUrlName) != null) {
				paramUrlValue = parameterMap.get(paramUrlName)[0];
			}
		}
		return paramUrlValue;
	}
	
	/**
	 * Recupera todos os parametros da query de uma url.
	 * 
	 * @param PortletRequest portletRequest
	 * 
	 * @return Map<String, String>
	 */
	public static Map<String, String> getUrlParams(PortletRequest portletRequest) {
		// Reads from the original request, as getUrlParam does first.
		HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(portletRequest);
		httpServletRequest = PortalUtil.getOriginalServletRequest(httpServletRequest);
		
		// Like getUrlParam, only the first value of a repeated parameter is kept.
		Map<String, String> result = new HashMap<String, String>();
		for (Object paramUrlName : httpServletRequest.getParameterMap().keySet()) {
			result.put((String) paramUrlName, httpServletRequest.getParameter((String) paramUrlName));
		}
		
		return result;
	}
	
	/**
	 * Adiciona um valor como atributo na sessao HTTP da requisicao
	 * 
	 * @param portlet PortletRequest
	 * @param label String
	 * @param attr Object
	 */
	public static void addSessionAttribute(PortletRequest portlet, String label, Object attr) {
		// getSession() creates a session when none exists.
		HttpServletRequest httpRequest = PortalUtil.getHttpServletRequest(portlet);
		httpRequest.getSession().setAttribute(label, attr);
	}

	/**
	 * Recupera um atributo da sessao de acordo com o 'label' passado
	 * 
	 * @param portletRequest PortletRequest
	 * @param label String
	 * @return Object
	 */
	public static Object getSessionAttribute(PortletRequest portletRequest, String label) {
		// getSession() creates a session here too, so a read can open one; a missing label returns
		// null.
		HttpServletRequest httpRequest = PortalUtil.getHttpServletRequest(portletRequest);
		return httpRequest.getSession().getAttribute(label);
	}

}
