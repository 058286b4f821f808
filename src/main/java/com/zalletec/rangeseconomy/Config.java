/*
 * Declares NeoForge config values on one builder and converts the configured shipping sale times
 * into sorted day-time ticks. Static initializers run in textual order, so the shipping section is
 * pushed while sellTimes is defined and popped before SPEC is built. shippingSaleTicks splits the
 * sellTimes string on commas or semicolons, parses each token with parseClockMinute, and maps each
 * minute to a tick from 0 to 23999. If no token parses, it falls back to 20:00.
 */
package com.zalletec.rangeseconomy;

import java.util.Locale;
import java.util.TreeSet;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private Config() {}

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DISABLE_VILLAGER_TRADING = BUILDER
            .comment("Disable normal villager and wandering trader trading.")
            .define("disableVillagerTrading", true);

    public static final ModConfigSpec.ConfigValue<String> SHIPPING_SELL_TIMES = BUILDER.push("shipping")
            .comment("Times when Shipping Crates automatically sell.",
                    "Use 24-hour HH:MM times separated by commas. Example: 05:00,12:00,20:00")
            .define("sellTimes", "20:00");
    static {
        // Must run before the build below, or later values would land inside the shipping section.
        BUILDER.pop();
    }

    static final ModConfigSpec SPEC = BUILDER.build();

    public static int[] shippingSaleTicks() {
        String raw;
        // Reading a value before the config is loaded throws IllegalStateException, so the default
        // string is used instead.
        try { raw = SHIPPING_SELL_TIMES.get(); }
        catch (IllegalStateException configNotLoadedYet) { raw = "20:00"; }
        // The TreeSet sorts the ticks and drops duplicates, so "6:00,06:00" yields one tick.
        var ticks = new TreeSet<Integer>();
        if (raw != null) {
            for (String token : raw.split("[,;]")) {
                Integer minuteOfClockDay = parseClockMinute(token);
                if (minuteOfClockDay != null) {
                    // Minecraft tick 0 is 06:00 on the clock; the 1440 minutes of a clock day
                    // span 24000 ticks.
                    int minecraftMinute = Math.floorMod(minuteOfClockDay - 360, 1440);
                    // Example: 20:00 is 1200 minutes, minus 360 is 840, times 24000/1440 is 14000.
                    // 05:00 gives floorMod(-60, 1440) = 1380, which is tick 23000.
                    int tick = (int) Math.round(minecraftMinute * (24000D / 1440D));
                    if (tick >= 24000) tick = 0;
                    ticks.add(tick);
                }
            }
        }
        // Fallback is 20:00, which is tick 14000.
        if (ticks.isEmpty()) ticks.add(clockMinuteToMinecraftTick(20 * 60));
        return ticks.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int clockMinuteToMinecraftTick(int minuteOfClockDay) {
        int minecraftMinute = Math.floorMod(minuteOfClockDay - 360, 1440);
        int tick = (int) Math.round(minecraftMinute * (24000D / 1440D));
        return tick >= 24000 ? 0 : tick;
    }

    /**
     * Returns minutes since clock midnight, or null for anything invalid. Accepts "HH:MM", "H am"
     * or "H:MM pm", and bare digits read as HHMM; "8:30pm" gives 20*60+30 = 1230.
     */
    private static Integer parseClockMinute(String raw) {
        if (raw == null) return null;
        // Inner spaces are removed, so "8 pm" parses like "8pm".
        String text = raw.trim().toLowerCase(Locale.ROOT).replace(" ", "");
        if (text.isEmpty()) return null;
        boolean am = text.endsWith("am");
        boolean pm = text.endsWith("pm");
        if (am || pm) text = text.substring(0, text.length() - 2);
        int hour, minute;
        try {
            int colon = text.indexOf(':');
            if (colon >= 0) {
                // A second colon rejects the token.
                if (text.indexOf(':', colon + 1) >= 0) return null;
                hour = Integer.parseInt(text.substring(0, colon));
                minute = Integer.parseInt(text.substring(colon + 1));
            } else if (am || pm) {
                hour = Integer.parseInt(text);
                minute = 0;
            } else {
                // Bare digits split by hundreds: "0530" is 05:30, "20" is 00:20, and "2000" is
                // 20:00.
                int hhmm = Integer.parseInt(text);
                hour = hhmm / 100;
                minute = hhmm % 100;
            }
        } catch (NumberFormatException badTime) { return null; }
        // parseInt accepts a sign, so a negative minute such as "10:-5" is caught here.
        if (minute < 0 || minute > 59) return null;
        if (am || pm) {
            if (hour < 1 || hour > 12) return null;
            // 12am maps to hour 0 and 12pm stays 12; other pm hours gain 12.
            if (am && hour == 12) hour = 0;
            else if (pm && hour != 12) hour += 12;
        } else if (hour < 0 || hour > 23) return null;
        return hour * 60 + minute;
    }
}
