package br.com.melnelix.example;

import br.com.melnelix.helper.LegacyUtil;
import br.com.melnelix.helper.LocaleUtil;
import br.com.melnelix.helper.PortletUtil;
import br.com.melnelix.helper.WebUtil;
import br.com.melnelix.stubs.BusStandIn;
import br.com.melnelix.stubs.PortalStandIn;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;

/**
 * One member's resource request through the helpers, as a portlet makes it. The stand-ins in
 * stubs/ do the portal's part and the bus's.
 */
public class HelperExample {

    public static void main(String[] args) throws Exception {
        // The bus issues admin tokens only for Basic credentials built from this app name and
        // secret, so they must match the smiles.portal.app and smiles.client.secret properties
        // below.
        BusStandIn bus = BusStandIn.start("example-portlet", "example-secret");
        try {
            Properties properties = new Properties();
            properties.setProperty("smiles.service.endpoint", bus.getUrl());
            properties.setProperty("smiles.portal.app", "example-portlet");
            properties.setProperty("smiles.client.secret", "example-secret");
            PortalStandIn.install(properties);

            // Without this step the bus answers every member call with 401.
            bus.addMemberToken("member-token");
            MockHttpServletRequest servletRequest = new MockHttpServletRequest();
            servletRequest.addParameter("origin", "GRU");
            servletRequest.getSession().setAttribute("Channel", "Web");
            // Screen name x123456 gives member number 123456, and the accessToken custom attribute
            // carries the token just registered.
            MockResourceRequest request = PortalStandIn.request(servletRequest,
                    PortalStandIn.member("x123456", Collections.singletonMap("accessToken", "member-token")));

            System.out.println("WebUtil.getUrlParam(origin): " + WebUtil.getUrlParam(request, "origin"));
            Locale locale = LocaleUtil.getLocaleFromCountry("Argentina");
            System.out.println("LocaleUtil: Argentina -> " + locale + " -> " + LocaleUtil.getCurrencyCode(locale));

            // The trailing argument fills {number}, and the bus answers with what it received.
            System.out.println("LegacyUtil.invokeBus GET: " + LegacyUtil.invokeBus("/members/{number}/miles", HttpMethod.GET,
                    request, JsonObject.class, "123456"));
            System.out.println("LegacyUtil.invokeBus POST: " + LegacyUtil.invokeBus("/bookings", HttpMethod.POST,
                    Collections.singletonMap("flight", "G3 1234"), request, JsonObject.class));
            // This call authorizes with a token the bus issues at its token endpoint, not with the
            // member's token.
            System.out.println("LegacyUtil.invokeAdminBus: " + LegacyUtil.invokeAdminBus("/admin/members", HttpMethod.GET,
                    request, JsonObject.class));

            LegacyUtil.cleanCache(request);
            System.out.println("LegacyUtil.cleanCache, the bus invalidated: " + bus.getInvalidatedMembers());

            MockResourceResponse response = new MockResourceResponse();
            PortletUtil.writeJsonResponse(response, Collections.singletonMap("status", "ok"));
            System.out.println("PortletUtil.writeJsonResponse: " + response.getContentAsString());
        } finally {
            bus.stop();
        }
    }
}
