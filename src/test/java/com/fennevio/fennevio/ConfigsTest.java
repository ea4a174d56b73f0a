/*
 * Pins two formatting rules of Configs. Counts from 1000 up are written in thousands with a K and
 * one decimal at most. Elapsed time reads "Just now" under 60 seconds, then minutes, hours and
 * finally days, with the bands changing at 60, 3600 and 86400 seconds.
 */
package com.fennevio.fennevio;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The rules the screens rest on. */
public class ConfigsTest extends BackendTest {

    @Test
    public void roundThousandsIntoKKeepsOneDecimalAndCountsThousandsInK() {
        assertEquals("6", Configs.roundThousandsIntoK(6));
        // Values under 1000 keep the value as given: 2.5 stays "2.5", while a whole 6 prints with
        // no fraction.
        assertEquals("2.5", Configs.roundThousandsIntoK(2.5f));
        assertEquals("999", Configs.roundThousandsIntoK(999));
        assertEquals("1K", Configs.roundThousandsIntoK(1000));
        assertEquals("1.5K", Configs.roundThousandsIntoK(1500));
    }

    @Test
    public void timeAgoSinceDateGivesSecondsMinutesHoursThenDays() {
        // Each date is taken just before its call, so the cases that sit exactly on a boundary
        // land in the higher band.
        long now = System.currentTimeMillis();
        assertEquals("Just now", Configs.timeAgoSinceDate(new Date(now - 59 * 1000L)));
        assertEquals("1 min ago", Configs.timeAgoSinceDate(new Date(now - 60 * 1000L)));
        assertEquals("59 min ago", Configs.timeAgoSinceDate(new Date(now - 3599 * 1000L)));
        assertEquals("1 h ago", Configs.timeAgoSinceDate(new Date(now - 3600 * 1000L)));
        assertEquals("23 h ago", Configs.timeAgoSinceDate(new Date(now - 86399 * 1000L)));
        // Two whole days take the plural form.
        assertEquals("2 days ago", Configs.timeAgoSinceDate(new Date(now - 2 * 86400 * 1000L)));
    }
}
