package br.com.melnelix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class PortletUtilTest {

    static class Holder {
        DateTime when;
    }

    @Test
    public void jsonRoundTripKeepsTheInstant() {
        Holder holder = new Holder();
        holder.when = new DateTime(2020, 1, 31, 10, 15, DateTimeZone.forOffsetHours(-3));

        Holder back = PortletUtil.readJsonObject(PortletUtil.writeJsonString(holder), Holder.class);

        assertTrue(holder.when.isEqual(back.when));
        assertNull(PortletUtil.readJsonObject("{not json", Holder.class));
    }

    @Test
    public void getDiffDateCountsDaysOrYears() {
        DateTime start = new DateTime(2000, 1, 1, 0, 0);

        assertEquals(30, PortletUtil.getDiffDate(start, start.plusDays(30), 0));
        assertEquals(20, PortletUtil.getDiffDate(start, start.plusYears(20).plusMonths(5), 1));
        assertEquals(3, PortletUtil.getDiffDate(new DateTime().minusDays(3), null, 0));
        assertEquals(0, PortletUtil.getDiffDate(start, start.plusYears(20), 2));
    }
}
