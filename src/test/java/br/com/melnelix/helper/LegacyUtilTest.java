package br.com.melnelix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.melnelix.stubs.PortalStandIn;

import com.google.gson.JsonObject;

import java.util.Collections;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.web.client.HttpClientErrorException;

public class LegacyUtilTest {

    /**
     * The departure field is an XMLGregorianCalendar, so sending a Booking exercises that type's
     * JSON conversion both ways.
     */
    static class Booking {
        XMLGregorianCalendar departure;
    }

    /** What the bus answers: what it received. */
    static class Received {
        /**
         * Each field is named after a key in the bus's echo. The path field holds the full request
         * URI, query included.
         */
        String method;
        String path;
        String authorization;
        String channel;
        Booking body;
    }

    /**
     * Registered on the bus once per class; the bus refuses any other member token with 401.
     */
    private static final String MEMBER_TOKEN = "member-token-123456";

    @BeforeClass
    public static void startBusAndPortal() {
        // install returns at once when another test class has already run it, so the test classes
        // can run in any order.
        StandIns.install();
        StandIns.bus.addMemberToken(MEMBER_TOKEN);
    }

    private static MockResourceRequest memberRequest(MockHttpServletRequest servletRequest, String screenName, String token) {
        return PortalStandIn.request(servletRequest, PortalStandIn.member(screenName, Collections.singletonMap("accessToken", token)));
    }

    private static MockResourceRequest memberRequest(String channel) {
        MockHttpServletRequest servletRequest = new MockHttpServletRequest();
        // With no Channel attribute the bus receives no Channel header, and the echoed channel
        // comes back null.
        if (channel != null) {
            servletRequest.getSession().setAttribute("Channel", channel);
        }
        return memberRequest(servletRequest, "x123456", MEMBER_TOKEN);
    }

    private static Booking booking() throws Exception {
        Booking booking = new Booking();
        // The millisecond part and the -03:00 offset are kept, because the later checks compare
        // them exactly.
        booking.departure = DatatypeFactory.newInstance().newXMLGregorianCalendar("2020-01-31T10:15:30.000-03:00");
        return booking;
    }

    @Test
    public void invokeBusSendsTheMemberTokenAndChannel() {
        Received received = LegacyUtil.invokeBus("/members/profile", HttpMethod.GET, memberRequest("Web"), Received.class);

        assertEquals("GET", received.method);
        assertEquals("Bearer " + MEMBER_TOKEN, received.authorization);
        assertEquals("Web", received.channel);
        assertNull(received.body);

        assertNull(LegacyUtil.invokeBus("/members/profile", HttpMethod.GET, memberRequest(null), Received.class).channel);
    }

    @Test
    public void invokeBusFillsTheTemplateAndSendsTheBody() throws Exception {
        // Variables fill the placeholders in order: "123456" fills {number} and 2020 fills {year},
        // which gives /members/123456/miles?year=2020.
        Received withParameters = LegacyUtil.invokeBus("/members/{number}/miles?year={year}", HttpMethod.GET,
                memberRequest("Web"), Received.class, "123456", 2020);
        assertEquals("/members/123456/miles?year=2020", withParameters.path);

        Received withBody = LegacyUtil.invokeBus("/bookings", HttpMethod.POST, booking(), memberRequest("Web"), Received.class);
        // booking() builds a new calendar on each call, so this compares by value.
        assertEquals(booking().departure, withBody.body.departure);

        // The overload that takes both a body and variables. Reading the echo as JsonObject lets
        // the test check the raw lexical string of the departure.
        JsonObject withBoth = LegacyUtil.invokeBus("/bookings/{id}", HttpMethod.PUT, booking(), memberRequest("Web"),
                JsonObject.class, "B1");
        assertEquals("/bookings/B1", withBoth.get("path").getAsString());
        assertEquals("2020-01-31T10:15:30.000-03:00", withBoth.getAsJsonObject("body").get("departure").getAsString());
    }

    @Test
    public void invokeAdminBusSendsAnIssuedAdminToken() throws Exception {
        Received withoutBody = LegacyUtil.invokeAdminBus("/admin/members", HttpMethod.GET, memberRequest("Web"), Received.class);
        Received withBody = LegacyUtil.invokeAdminBus("/admin/bookings", HttpMethod.POST, booking(), memberRequest("Web"),
                Received.class);

        for (Received received : new Received[] { withoutBody, withBody }) {
            // Strips "Bearer " and expects a token the bus issued through its client-credentials
            // endpoint. The registered member token is not accepted here.
            assertTrue(StandIns.bus.getAdminTokens().contains(received.authorization.substring("Bearer ".length())));
        }
        assertEquals(booking().departure, withBody.body.departure);
    }

    @Test
    public void cleanCacheFlagsTheSessionAndInvalidatesTheMember() {
        MockHttpServletRequest servletRequest = new MockHttpServletRequest();
        // Screen name x998877 must reach the bus's invalidation endpoint as member number 998877.
        LegacyUtil.cleanCache(memberRequest(servletRequest, "x998877", MEMBER_TOKEN));

        assertEquals(true, servletRequest.getSession().getAttribute("refresh_user_data"));
        assertTrue(StandIns.bus.getInvalidatedMembers().contains("998877"));
    }

    @Test
    public void unknownMemberTokenIsRefused() {
        // "expired-token" is never registered, so the bus answers 401, which surfaces as
        // HttpClientErrorException.
        MockResourceRequest request = memberRequest(new MockHttpServletRequest(), "x123456", "expired-token");

        HttpClientErrorException refused = assertThrows(HttpClientErrorException.class,
                () -> LegacyUtil.invokeBus("/members/profile", HttpMethod.GET, request, Received.class));
        assertEquals(HttpStatus.UNAUTHORIZED, refused.getStatusCode());
    }
}
