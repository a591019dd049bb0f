package br.com.melnelix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.melnelix.stubs.PortalStandIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;

public class PortletUtilTest {

    @BeforeClass
    public static void installPortal() {
        StandIns.install();
    }

    private static MockResourceRequest guestRequest(MockHttpServletRequest servletRequest) {
        return PortalStandIn.request(servletRequest, null);
    }

    private static JsonObject body(MockResourceResponse response) throws Exception {
        // Parses the whole response content on every call, so several reads of one response each
        // see the full body.
        return JsonParser.parseString(response.getContentAsString()).getAsJsonObject();
    }

    @Test
    public void getMemberNumberDropsTheScreenNamePrefix() {
        MockResourceRequest request = PortalStandIn.request(new MockHttpServletRequest(),
                PortalStandIn.member("x123456", Collections.emptyMap()));

        assertEquals("123456", PortletUtil.getMemberNumber(request));
        // A guest has no screen name to strip, so the member number is expected to be null.
        assertNull(PortletUtil.getMemberNumber(guestRequest(new MockHttpServletRequest())));
    }

    @Test
    public void getJsonParametersParsesTheParameter() throws Exception {
        MockResourceRequest request = guestRequest(new MockHttpServletRequest());
        assertThrows(RuntimeException.class, () -> PortletUtil.getJsonParameters(request));

        request.addParameter("JSONParameters", "{\"flight\":\"G3 1234\"}");
        assertEquals("G3 1234", PortletUtil.getJsonParameters(request).getString("flight"));
    }

    @Test
    public void writeJsonResponseWritesTheCustomValues() throws Exception {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("status", "ok");
        values.put("miles", "1500");
        MockResourceResponse response = new MockResourceResponse();
        PortletUtil.writeJsonResponse(response, values);

        assertEquals("ok", body(response).get("status").getAsString());
        assertEquals("1500", body(response).get("miles").getAsString());

        MockResourceResponse empty = new MockResourceResponse();
        // A null map still produces an empty JSON object.
        PortletUtil.writeJsonResponse(empty, null);
        assertEquals("{}", empty.getContentAsString());
    }

    @Test
    public void writeJsonToJspResponseTranslatesTheMessage() throws Exception {
        MockResourceResponse response = new MockResourceResponse();
        response.setLocale(Locale.US);
        PortletUtil.writeJsonToJspResponse(response, 500, "error-unexpected", null);

        assertEquals("An unexpected error happened.", body(response).get("errorMessage").getAsString());
        assertEquals(500, body(response).get("errorCode").getAsInt());

        MockResourceResponse replaced = new MockResourceResponse();
        // A custom value named errorCode replaces the numeric code, so custom values are applied
        // after the code.
        PortletUtil.writeJsonToJspResponse(replaced, 500, "error-unexpected", Collections.singletonMap("errorCode", "E42"));
        assertEquals("E42", body(replaced).get("errorCode").getAsString());
    }

    @Test
    public void getContentFindsTheArticleByUrlTitle() {
        PortalStandIn.addArticle(20, "banner-home", "A1", "<p>Welcome</p>");
        MockHttpServletRequest servletRequest = new MockHttpServletRequest();
        // Scope group 20 matches the group the article was added to; any other group id would find
        // nothing.
        PortalStandIn.setThemeDisplay(servletRequest, 20, Locale.US, "/web/guest/home");
        MockResourceRequest request = guestRequest(servletRequest);

        assertEquals("<p>Welcome</p>", PortletUtil.getContent(request, " Banner-Home "));
        assertNull(PortletUtil.getContent(request, "banner-missing"));
    }

    @Test
    public void getJsonParameterRequestReadsTheOriginalRequest() {
        MockHttpServletRequest servletRequest = new MockHttpServletRequest();
        servletRequest.addParameter("origin", "GRU");
        MockResourceRequest request = guestRequest(servletRequest);

        assertEquals("GRU", PortletUtil.getJsonParameterRequest(request, "origin"));
        assertNull(PortletUtil.getJsonParameterRequest(request, "destination"));
    }

    static class Holder {
        DateTime when;
    }

    @Test
    public void jsonRoundTripKeepsTheInstant() {
        Holder holder = new Holder();
        holder.when = new DateTime(2020, 1, 31, 10, 15, DateTimeZone.forOffsetHours(-3));

        Holder back = PortletUtil.readJsonObject(PortletUtil.writeJsonString(holder), Holder.class);

        // isEqual compares instants, not zones, so the check holds even if the zone changes on the
        // way back.
        assertTrue(holder.when.isEqual(back.when));
        // Malformed JSON is expected to give null rather than an exception.
        assertNull(PortletUtil.readJsonObject("{not json", Holder.class));
    }

    @Test
    public void getDiffDateCountsDaysOrYears() {
        DateTime start = new DateTime(2000, 1, 1, 0, 0);

        // Mode 0 counts days: 30. Mode 1 counts whole years: 20 years and 5 months give 20.
        assertEquals(30, PortletUtil.getDiffDate(start, start.plusDays(30), 0));
        assertEquals(20, PortletUtil.getDiffDate(start, start.plusYears(20).plusMonths(5), 1));
        // A null end date means now, so this depends on the clock and expects 3 days.
        assertEquals(3, PortletUtil.getDiffDate(new DateTime().minusDays(3), null, 0));
        // A mode other than 0 or 1 is expected to give 0.
        assertEquals(0, PortletUtil.getDiffDate(start, start.plusYears(20), 2));
    }
}
