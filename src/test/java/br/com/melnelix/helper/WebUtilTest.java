package br.com.melnelix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.melnelix.stubs.PortalStandIn;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockResourceRequest;

public class WebUtilTest {

    @BeforeClass
    public static void installPortal() {
        StandIns.install();
    }

    @Test
    public void getUrlParamFallsBackToTheCurrentUrl() {
        MockHttpServletRequest servletRequest = new MockHttpServletRequest();
        servletRequest.addParameter("origin", "GRU");
        // The current URL encodes the destination as UTF-8 with + for a space, and carries its own
        // origin REC.
        PortalStandIn.setThemeDisplay(servletRequest, 20, Locale.US, "/web/guest/flights?destination=S%C3%A3o+Paulo&origin=REC");
        MockResourceRequest request = PortalStandIn.request(servletRequest, null);

        // The request parameter GRU wins over the origin in the current URL.
        assertEquals("GRU", WebUtil.getUrlParam(request, "origin"));
        // A name missing from the request parameters is taken from the current URL and decoded to
        // "São Paulo".
        assertEquals("São Paulo", WebUtil.getUrlParam(request, "destination"));
        // A name found in neither place gives null.
        assertNull(WebUtil.getUrlParam(request, "date"));
        assertEquals("GRU", WebUtil.getUrlParams(request).get("origin"));
    }

    @Test
    public void sessionAttributeComesBack() {
        MockResourceRequest request = PortalStandIn.request(new MockHttpServletRequest(), null);
        // Stored in the request's session and read back from that session.
        WebUtil.addSessionAttribute(request, "Channel", "Web");

        assertEquals("Web", WebUtil.getSessionAttribute(request, "Channel"));
    }
}
