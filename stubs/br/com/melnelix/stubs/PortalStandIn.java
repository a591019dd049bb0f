/*
 * Stands in for the Liferay Portal 6.2 portal, the host program that runs the helpers; it is not
 * rebuilt here. It registers its answers through portal-service's own setters, each a Proxy of the
 * portal-service interface that answers only the methods the helpers call: any other method
 * throws UnsupportedOperationException.
 */
package br.com.melnelix.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.BeanLocatorException;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.json.JSONException;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.util.Http;
import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.model.User;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.Portal;
import com.liferay.portal.util.PortalUtil;
import com.liferay.portlet.expando.model.ExpandoBridge;
import com.liferay.portlet.journal.NoSuchArticleException;
import com.liferay.portlet.journal.model.JournalArticle;
import com.liferay.portlet.journal.service.JournalArticleLocalService;
import com.liferay.portlet.journalcontent.util.JournalContent;
import com.liferay.portlet.journalcontent.util.JournalContentUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockResourceRequest;

public final class PortalStandIn {

    /** Answers a call, named by its signature such as "put(String,int)", on the proxy self. */
    private interface Answers {
        Object answer(Object self, String call, Object[] args) throws Exception;
    }

    private static final Map<PortletRequest, HttpServletRequest> SERVLET_REQUESTS = new WeakHashMap<>();
    private static final Map<String, JournalArticle> ARTICLES_BY_URL_TITLE = new HashMap<>();
    private static final Map<String, String> CONTENTS_BY_ARTICLE_ID = new HashMap<>();

    private PortalStandIn() {
    }

    /** Registers the portal's answers; the properties answer PropsUtil.get. */
    public static void install(Properties properties) {
        PropsUtil.setProps(proxy(Props.class, (self, call, args) -> {
            if (call.equals("get(String)")) {
                return properties.getProperty((String) args[0]);
            }
            throw new UnsupportedOperationException(call);
        }));
        new PortalUtil().setPortal(proxy(Portal.class, (self, call, args) -> {
            switch (call) {
            case "getHttpServletRequest(PortletRequest)":
                return SERVLET_REQUESTS.get(args[0]);
            case "getOriginalServletRequest(HttpServletRequest)":
                HttpServletRequest request = (HttpServletRequest) args[0];
                while (request instanceof HttpServletRequestWrapper) {
                    request = (HttpServletRequest) ((HttpServletRequestWrapper) request).getRequest();
                }
                return request;
            case "getUser(PortletRequest)":
                return SERVLET_REQUESTS.get(args[0]).getAttribute(WebKeys.USER);
            default:
                throw new UnsupportedOperationException(call);
            }
        }));
        new JSONFactoryUtil().setJSONFactory(proxy(JSONFactory.class, (self, call, args) -> {
            switch (call) {
            case "createJSONObject()":
                return jsonObject(new JsonObject());
            case "createJSONObject(String)":
                try {
                    return jsonObject(JsonParser.parseString((String) args[0]).getAsJsonObject());
                } catch (RuntimeException e) {
                    throw new JSONException(e);
                }
            default:
                throw new UnsupportedOperationException(call);
            }
        }));
        new LanguageUtil().setLanguage(proxy(Language.class, (self, call, args) -> {
            if (call.equals("get(Locale,String)")) {
                try {
                    return ResourceBundle.getBundle("content.Language", (Locale) args[0]).getString((String) args[1]);
                } catch (MissingResourceException e) {
                    return args[1];
                }
            }
            throw new UnsupportedOperationException(call);
        }));
        new HttpUtil().setHttp(proxy(Http.class, (self, call, args) -> {
            switch (call) {
            case "getQueryString(String)":
                String url = (String) args[0];
                return url.indexOf('?') < 0 ? "" : url.substring(url.indexOf('?') + 1);
            case "getParameterMap(String)":
                return parameterMap((String) args[0]);
            default:
                throw new UnsupportedOperationException(call);
            }
        }));
        JournalArticleLocalService articleService = proxy(JournalArticleLocalService.class, (self, call, args) -> {
            if (call.equals("getArticleByUrlTitle(long,String)")) {
                JournalArticle article = ARTICLES_BY_URL_TITLE.get(args[0] + "/" + args[1]);
                if (article == null) {
                    throw new NoSuchArticleException("No article with URL title " + args[1] + " in group " + args[0]);
                }
                return article;
            }
            throw new UnsupportedOperationException(call);
        });
        PortalBeanLocatorUtil.setBeanLocator(proxy(BeanLocator.class, (self, call, args) -> {
            switch (call) {
            case "getClassLoader()":
                return PortalStandIn.class.getClassLoader();
            case "locate(String)":
                if (JournalArticleLocalService.class.getName().equals(args[0])) {
                    return articleService;
                }
                throw new BeanLocatorException("No bean named " + args[0]);
            default:
                throw new UnsupportedOperationException(call);
            }
        }));
        new JournalContentUtil().setJournalContent(proxy(JournalContent.class, (self, call, args) -> {
            if (call.equals("getContent(long,String,String,String,ThemeDisplay)")) {
                // This stub ignores the template, language and ThemeDisplay arguments and returns
                // the stored content exactly as it was added. The portal's JournalContent renders
                // the article for the language that is asked for.
                return CONTENTS_BY_ARTICLE_ID.get(args[0] + "/" + args[1]);
            }
            throw new UnsupportedOperationException(call);
        }));
    }

    /** A member with the given screen name and custom (expando) attributes. */
    public static User member(String screenName, Map<String, ? extends Serializable> customAttributes) {
        ExpandoBridge expandoBridge = proxy(ExpandoBridge.class, (self, call, args) -> {
            if (call.equals("getAttribute(String)")) {
                return customAttributes.get(args[0]);
            }
            throw new UnsupportedOperationException(call);
        });
        return proxy(User.class, (self, call, args) -> {
            switch (call) {
            case "getScreenName()":
                return screenName;
            case "getExpandoBridge()":
                return expandoBridge;
            default:
                throw new UnsupportedOperationException(call);
            }
        });
    }

    /**
     * A resource request of the member (null for a guest), tied to the servlet request as the
     * portal hands it on: wrapped, with the original one beneath.
     */
    public static MockResourceRequest request(MockHttpServletRequest servletRequest, User member) {
        MockResourceRequest request = new MockResourceRequest();
        servletRequest.setAttribute(WebKeys.USER, member);
        SERVLET_REQUESTS.put(request, new HttpServletRequestWrapper(servletRequest));
        return request;
    }

    /** Sets the page's ThemeDisplay on the servlet request, as the portal does for each page. */
    public static void setThemeDisplay(HttpServletRequest servletRequest, long scopeGroupId, Locale locale, String urlCurrent) {
        ThemeDisplay themeDisplay = new ThemeDisplay();
        themeDisplay.setScopeGroupId(scopeGroupId);
        themeDisplay.setLocale(locale);
        themeDisplay.setURLCurrent(urlCurrent);
        servletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
    }

    /** Adds a web content article, with no template, to the group. */
    public static void addArticle(long groupId, String urlTitle, String articleId, String content) {
        ARTICLES_BY_URL_TITLE.put(groupId + "/" + urlTitle, proxy(JournalArticle.class, (self, call, args) -> {
            switch (call) {
            case "getArticleId()":
                return articleId;
            case "getTemplateId()":
                return "";
            default:
                throw new UnsupportedOperationException(call);
            }
        }));
        CONTENTS_BY_ARTICLE_ID.put(groupId + "/" + articleId, content);
    }

    private static JSONObject jsonObject(JsonObject json) {
        return proxy(JSONObject.class, (self, call, args) -> {
            switch (call) {
            case "put(String,String)":
                json.addProperty((String) args[0], (String) args[1]);
                return self;
            case "put(String,int)":
                json.addProperty((String) args[0], (Integer) args[1]);
                return self;
            case "getString(String)":
                return json.get((String) args[0]).getAsString();
            case "toString()":
                return json.toString();
            default:
                throw new UnsupportedOperationException(call);
            }
        });
    }

    /** The URL-decoded names and values of a query string, in their order. */
    private static Map<String, String[]> parameterMap(String queryString) throws Exception {
        Map<String, String[]> parameters = new LinkedHashMap<>();
        for (String pair : queryString.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] nameAndValue = pair.split("=", 2);
            String name = URLDecoder.decode(nameAndValue[0], "UTF-8");
            String[] values = parameters.containsKey(name)
                    ? Arrays.copyOf(parameters.get(name), parameters.get(name).length + 1) : new String[1];
            values[values.length - 1] = nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "";
            parameters.put(name, values);
        }
        return parameters;
    }

    private static <T> T proxy(Class<T> type, Answers answers) {
        return type.cast(Proxy.newProxyInstance(PortalStandIn.class.getClassLoader(), new Class<?>[] { type },
                (self, method, args) -> answers.answer(self, signature(method), args)));
    }

    private static String signature(Method method) {
        List<String> types = new ArrayList<>();
        for (Class<?> type : method.getParameterTypes()) {
            types.add(type.getSimpleName());
        }
        return method.getName() + "(" + String.join(",", types) + ")";
    }
}
