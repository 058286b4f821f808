/*
 * Holds the client's latest claim-editor snapshot in static fields and rebuilds it from the
 * server's line-based text packet. accept parses every line into mutable plot builders, attaches
 * rows that name a plot to the earlier plot row with the same type and corners, and then publishes
 * immutable copies. If any parse fails, the whole packet is discarded and the previous state
 * stays. Readers use the getters and compare version to notice plot changes.
 */
package com.zalletec.rangeseconomy;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ClaimEditorClient {
    /**
     * Stays empty until the first accepted snapshot; the boundary renderer compares it with the
     * current dimension.
     */
    private static String dimension = "";
    private static boolean freeClaim = true;
    private static long blockPrice = 5;
    private static List<Plot> plots = List.of();
    private static List<InstalledMod> installedMods = List.of();
    /**
     * Public and mutable; accept only ever increments it.
     */
    public static long version = 0;

    private ClaimEditorClient() {
    }

    public static String dimension() {
        return dimension;
    }

    public static boolean freeClaimAvailable() {
        return freeClaim;
    }

    public static long blockPrice() {
        return blockPrice;
    }

    public static List<Plot> plots() {
        return plots;
    }

    public static List<InstalledMod> installedMods() {
        return installedMods;
    }

    /**
     * Fields are URL-safe Base64 of UTF-8 text. Input that will not decode becomes "?" instead of
     * failing the packet.
     */
    private static String text(String encoded) {
        try {
            return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return "?";
        }
    }

    public static void accept(ClaimEditorSync.Snapshot packet) {
        ArrayList<MutablePlot> temp = new ArrayList<>();
        ArrayList<InstalledMod> mods = new ArrayList<>();
        boolean free = true;
        long price = 5;
        try {
            // Lines are '|'-separated and tagged by their first field: M mod id and name, F free
            // flag and price, P type, corners, name and optional flags, and G, O and A, which
            // repeat P's type and corners before their own data. Unknown tags and wrong field
            // counts are ignored.
            for (String line : packet.data().split("\\n")) {
                if (line.isBlank()) continue;
                // The -1 limit keeps trailing empty fields, so length checks see the true field
                // count.
                String[] f = line.split("\\|", -1);
                if (f[0].equals("M") && f.length == 3) {
                    mods.add(new InstalledMod(f[1], text(f[2])));
                }
                else if (f[0].equals("F") && f.length >= 3) { free = f[1].equals("1"); price = Long.parseLong(f[2]); }
                else if (f[0].equals("P") && f.length >= 7) {
                    // The global flags, admin and pvp fields are optional; missing ones default to
                    // 0 and false.
                    int global = f.length >= 8 ? Integer.parseInt(f[7]) : 0;
                    temp.add(new MutablePlot(f[1].equals("S"), text(f[6]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]), global, f.length >= 9 && f[8].equals("1"), f.length >= 10 && f[9].equals("1")));
                }
                else if (f[0].equals("G") && f.length == 8) {
                    // Only P rows already parsed can match, so a G, O or A row before its plot or
                    // naming no plot is silently dropped; with duplicate corners the first plot
                    // wins.
                    MutablePlot p = match(temp, f);
                    if (p != null) p.globalMods.put(f[6], f[7].equals("1"));
                }
                else if (f[0].equals("O") && f.length == 9) {
                    MutablePlot p = match(temp, f);
                    if (p != null) p.playerMods.computeIfAbsent(UUID.fromString(f[6]), x -> new HashMap<>()).put(f[7], f[8].equals("1"));
                }
                else if (f[0].equals("A") && f.length == 9) {
                    MutablePlot p = match(temp, f);
                    if (p != null) p.permissions.add(new Permission(UUID.fromString(f[6]), text(f[7]), Integer.parseInt(f[8])));
                }
            }
        } catch (RuntimeException ex) {
            return; // Keep the previous good snapshot if the server sent malformed data.
        }
        ArrayList<Plot> finalPlots = new ArrayList<>();
        for (MutablePlot p : temp) finalPlots.add(new Plot(p.subdivision, p.name, p.minX, p.minZ, p.maxX, p.maxZ, p.globalFlags, p.admin, p.pvpEnabled, List.copyOf(p.permissions), Map.copyOf(p.globalMods), copyPersonal(p.playerMods)));
        dimension = packet.dimension();
        freeClaim = free;
        blockPrice = price;
        // Records compare component by component, so any change in names, flags, permissions or
        // mod rules counts, not just corners.
        boolean changed = !finalPlots.equals(plots);
        plots = List.copyOf(finalPlots);
        installedMods = List.copyOf(mods);
        // Incremented once per accepted snapshot whose plots differ from the last (the server
        // resends it about once a second), so callers can detect a change by comparing values.
        if (changed) version++;
    }

    /**
     * Re-parses the type and corner fields at positions 1 to 5; a bad number throws and, through
     * accept's catch, rejects the whole packet.
     */
    private static MutablePlot match(ArrayList<MutablePlot> plots, String[] f) {
        boolean wantSub = f[1].equals("S");
        int wantMinX = Integer.parseInt(f[2]);
        int wantMinZ = Integer.parseInt(f[3]);
        int wantMaxX = Integer.parseInt(f[4]);
        int wantMaxZ = Integer.parseInt(f[5]);
        return plots.stream().filter(x -> x.same(wantSub, wantMinX, wantMinZ, wantMaxX, wantMaxZ)).findFirst().orElse(null);
    }

    /**
     * Copies each inner map as well as the outer one, so the published plots cannot be changed
     * through their nested rule maps.
     */
    private static Map<UUID, Map<String, Boolean>> copyPersonal(Map<UUID, Map<String, Boolean>> source) {
        HashMap<UUID, Map<String, Boolean>> out = new HashMap<>();
        source.forEach((id, rules) -> out.put(id, Map.copyOf(rules)));
        return Map.copyOf(out);
    }

    public record Permission(UUID id, String name, int flags) {
    }

    public record InstalledMod(String id, String name) {
    }

    public record Plot(boolean subdivision, String name, int minX, int minZ, int maxX, int maxZ, int globalFlags, boolean admin, boolean pvpEnabled, List<Permission> permissions, Map<String, Boolean> globalMods, Map<UUID, Map<String, Boolean>> playerMods) {
        public boolean same(boolean wantSub, int wantMinX, int wantMinZ, int wantMaxX, int wantMaxZ) {
            return subdivision == wantSub && minX == wantMinX && minZ == wantMinZ && maxX == wantMaxX && maxZ == wantMaxZ;
        }
    }

    /**
     * Collects one plot's rows during parsing before it is frozen into a Plot.
     */
    private static final class MutablePlot {
        final boolean subdivision; final String name; final int minX; final int minZ; final int maxX; final int maxZ; final int globalFlags; final boolean admin; final boolean pvpEnabled; final ArrayList<Permission> permissions = new ArrayList<>(); final Map<String, Boolean> globalMods = new HashMap<>(); final Map<UUID, Map<String, Boolean>> playerMods = new HashMap<>();
        MutablePlot(boolean subdivision, String name, int minX, int minZ, int maxX, int maxZ, int globalFlags, boolean admin, boolean pvpEnabled) { this.subdivision = subdivision; this.name = name; this.minX = minX; this.minZ = minZ; this.maxX = maxX; this.maxZ = maxZ; this.globalFlags = globalFlags; this.admin = admin; this.pvpEnabled = pvpEnabled; }
        boolean same(boolean wantSub, int wantMinX, int wantMinZ, int wantMaxX, int wantMaxZ) { return subdivision == wantSub && minX == wantMinX && minZ == wantMinZ && maxX == wantMaxX && maxZ == wantMaxZ; }
    }
}
