/*
 * Runs a client-side claim editor with four parts: a top-down terrain map with known plots drawn
 * over it, a draft rectangle whose edges move one block per button press, a picker for claims and
 * subclaims, and a permission inspector for Everyone or for per-player overrides. The screen reads
 * the plot list from ClaimEditorClient but does not change it. Every change goes to the server as
 * a "range editor ..." command. Each frame, render polls ClaimEditorClient.version and, when it
 * changed, finds the selection again by its last saved bounds, then refreshes button labels and
 * active flags. Draft bounds live in minX..maxX, while oldMinX..oldMaxX keep the saved bounds that
 * commands use to name the plot on the server.
 */
package com.zalletec.rangeseconomy;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.zalletec.rangeseconomy.ClaimEditorClient.Plot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

public final class ClaimManagementScreen extends Screen {
    /**
     * Screen that onClose returns to.
     */
    private final Screen previous;

    /**
     * Map rectangle in screen pixels, as a half-open range, plus the inspector panel's left edge.
     * All of them are recomputed in init, so every layout helper below depends on init having run.
     */
    private int mapX0;
    private int mapY0;
    private int mapX1;
    private int mapY1;
    private int panelX;

    /**
     * World X/Z shown at the map's centre, and the zoom as world blocks per screen pixel. Zoom and
     * focusRect keep the zoom within 0.0625..16.
     */
    private double centerX;
    private double centerZ;
    private double blocksPerPixel = 1.4D;
    /**
     * Set only when a left click lands on empty map, so drags that start on widgets or plots do
     * not pan.
     */
    private boolean dragging;

    /**
     * Starts at -1 so the first refreshSelectionFromServer processes the current list, unless the
     * version counter happens to equal -1.
     */
    private long seenEditorVersion = -1L;
    /**
     * Plot object being edited. It can be an older copy than the one in the current list, which is
     * why liveSelected looks it up again by saved bounds.
     */
    private ClaimEditorClient.Plot selected;
    /**
     * newClaim and newSubdivision are never both true: each begin method clears the other, and
     * select clears both.
     */
    private boolean newClaim = false;
    private boolean newSubdivision = false;
    /**
     * True while the draft differs from what the server last confirmed. While set, a refresh swaps
     * the plot reference but keeps the draft bounds and typed name.
     */
    private boolean dirty = false;
    /**
     * First Delete press only arms this flag; a second press sends the delete.
     */
    private boolean confirmDelete = false;
    private boolean selectorOpen = false;

    /**
     * old* are the saved bounds of the selected plot, and the unprefixed fields are the draft.
     * Both are inclusive block coordinates, so minX == maxX is one block wide. Rename, resize and
     * delete commands address the server plot by the old bounds.
     */
    private int oldMinX;
    private int oldMinZ;
    private int oldMaxX;
    private int oldMaxZ;
    private int minX;
    private int minZ;
    private int maxX;
    private int maxZ;
    /**
     * Compared with the typed name in saveDraft to decide whether a rename command is needed.
     */
    private String oldName = "Claim";
    /**
     * One-line feedback drawn at the bottom of the inspector. It is truncated to the panel width.
     */
    private String status = "";

    private EditBox nameBox;
    private EditBox playerBox;
    private Button newClaimButton;
    private Button selectorButton;
    private Button saveButton;
    private Button boundaryButton;
    private Button deleteButton;
    private Button subdivideButton;
    private Button playerSelectorButton;
    private Button removePlayerButton;
    private Button permissionModeButton;
    private Button pvpButton;
    /**
     * The eight map-edge buttons. updateWidgetText enables or disables them together.
     */
    private final List<Button> edgeButtons = new ArrayList<>();

    /**
     * null means the Everyone/default row; otherwise it holds the id of a player override on the
     * live plot.
     */
    private UUID selectedPlayerId = null;
    private boolean playerSelectorOpen = false;
    private int playerScroll = 0;
    private int claimScroll = 0;
    private int permissionScroll = 0;
    /**
     * Switches the inspector between action-permission bits and installed mods. The row counts
     * differ, so toggling resets permissionScroll.
     */
    private boolean modTab = false;
    /**
     * Name just sent by addPlayer. Once a refreshed plot lists an override with this name
     * (case-insensitive), that override is selected and this is cleared.
     */
    private String pendingPlayerName = "";

    /**
     * One opaque ARGB colour per 8x8-pixel cell, indexed [row][column]. The cache* fields record
     * the view it was sampled for, and a NaN centre forces a rebuild because NaN never equals
     * centerX.
     */
    private int[][] mapCache = new int[0][0];
    private int cacheW;
    private int cacheH;
    private double cacheCenterX = Double.NaN;
    private double cacheCenterZ = Double.NaN;
    private double cacheScale = Double.NaN;

    /**
     * Kind and bounds sent by the last save, so a later refresh can find the resulting plot and
     * select it.
     */
    private boolean awaitingSave = false;
    private boolean awaitingSubdivision = false;
    private int pendingMinX;
    private int pendingMinZ;
    private int pendingMaxX;
    private int pendingMaxZ;
    private String pendingName = "";

    /**
     * PERM_NAMES and PERM_BITS are parallel: row i shows label i and toggles bit i. MAX_FLAGS
     * masks flag values before they are sent.
     */
    private static final String[] PERM_NAMES = ClaimPermission.LABELS;
    private static final int[] PERM_BITS = ClaimPermission.BITS;
    private static final int MAX_FLAGS = ClaimPermission.MASK;

    /**
     * Visible rows in the claim picker. In the player dropdown the Everyone row counts toward
     * PLAYER_DROP_ROWS.
     */
    private static final int DROP_ROWS = 9;
    private static final int PLAYER_DROP_ROWS = 8;
    // Inspector controls must never outrun the drawn checkbox list.
    private static final int PERMISSION_ROW_H = 17;

    /**
     * Public static copy of the draft rectangle for code outside this screen. syncPreview writes
     * the bounds, and deleteSelected and onClose clear previewActive.
     */
    public static boolean previewActive = false;
    public static boolean previewSubdivision = false;
    public static int previewMinX;
    public static int previewMinZ;
    public static int previewMaxX;
    public static int previewMaxZ;

    /**
     * Centres the map on the player when one exists; otherwise the centre stays at world 0,0.
     */
    public ClaimManagementScreen(Screen previous) {
        super(Component.literal("Range's Economy - Claims"));
        this.previous = previous;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            centerX = mc.player.getX();
            centerZ = mc.player.getZ();
        }
    }

    /**
     * Sends the text as a command over the client connection. Without a connection it is dropped
     * and the caller's status text still changes.
     */
    private void command(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            mc.getConnection().sendCommand(text);
        }
    }

    /**
     * Names travel as URL-safe Base64 without padding, so a name with spaces or symbols becomes a
     * single command token.
     */
    private static String enc(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void init() {
        // Layout: the map spans from x=10 to at least 430, or to 69% of the width minus 5. For
        // example, width 1000 gives mapX1 = 685 and panelX = 692, and height 500 gives mapY1 =
        // 460.
        mapX0 = 10;
        mapY0 = 43;
        mapX1 = Math.max(430, (int) (width * 0.69D) - 5);
        mapY1 = height - 40;
        panelX = mapX1 + 7;
        // A resize moves the map's edges, so its cached cells are sampled again.
        invalidateMap();

        // Runs before the name box is built so currentName sees the refreshed selection. On a
        // resize, nameBox still points at the previous box, so the typed text carries over; on the
        // first init it falls back to the selection's name.
        refreshSelectionFromServer();
        int top = 10;

        newClaimButton = addRenderableWidget(Button.builder(Component.literal("New Claim"), b -> newClaimClick())
                .bounds(mapX0, top, 84, 20).build());
        String name = currentName();
        nameBox = new EditBox(font, mapX0 + 88, top, 140, 20, Component.literal("Claim name"));
        nameBox.setMaxLength(32);
        nameBox.setValue(name);
        nameBox.setHint(Component.literal("Claim name"));
        addRenderableWidget(nameBox);

        selectorButton = addRenderableWidget(Button.builder(Component.literal("Claims / Subclaims \u25BC"), b -> {
            selectorOpen = !selectorOpen;
            clampClaimScroll();
        }).bounds(mapX0 + 232, top, 190, 20).build());
        deleteButton = addRenderableWidget(Button.builder(Component.literal("Delete"), b -> deleteClick())
                .bounds(mapX0 + 426, top, 70, 20).build());
        subdivideButton = addRenderableWidget(Button.builder(Component.literal("Subdivide"), b -> subdivisionClick())
                .bounds(mapX0 + 500, top, 110, 20).build());

        // Edge buttons sit on their map sides. A "+" button moves that edge outward and a "-"
        // button moves it inward, as adjust interprets delta.
        int cx = (mapX0 + mapX1) / 2;
        int cy = (mapY0 + mapY1) / 2;
        addEdgeButton("N +", cx - 62, mapY0 + 4, "N", 1);
        addEdgeButton("N -", cx + 4, mapY0 + 4, "N", -1);
        addEdgeButton("S -", cx - 62, mapY1 - 26, "S", -1);
        addEdgeButton("S +", cx + 4, mapY1 - 26, "S", 1);
        addEdgeButton("W +", mapX0 + 4, cy - 23, "W", 1);
        addEdgeButton("W -", mapX0 + 4, cy + 1, "W", -1);
        addEdgeButton("E -", mapX1 - 62, cy - 23, "E", -1);
        addEdgeButton("E +", mapX1 - 62, cy + 1, "E", 1);

        // Keep map-related actions in the map area. Player permissions stay in the inspector.
        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> resetDraft())
                .bounds(mapX0 + 8, height - 32, 74, 20).build());
        saveButton = addRenderableWidget(Button.builder(Component.literal("Buy / Save"), b -> saveDraft())
                .bounds(mapX0 + 86, height - 32, 122, 20).build());
        boundaryButton = addRenderableWidget(Button.builder(Component.literal("Show boundaries"), b -> {
            ClaimBoundaryRenderer.setEnabled(!ClaimBoundaryRenderer.enabled);
            status = ClaimBoundaryRenderer.enabled
                    ? "Boundaries ON. Close this screen to see the selected/owned land in-world."
                    : "Claim boundaries OFF.";
            updateWidgetText();
        }).bounds(mapX1 - 165, height - 32, 158, 20).build());
        // Only a saved admin main claim can toggle PvP. The command sends the negation of the live
        // plot's current flag, addressed by the live bounds.
        pvpButton = addRenderableWidget(Button.builder(Component.literal("Admin PvP: OFF"), b -> {
            Plot p = liveSelected();
            if (p != null && p.admin() && !p.subdivision() && !newClaim && !newSubdivision) {
                command("range editor claimpvp " + p.minX() + " " + p.minZ() + " " + p.maxX()
                        + " " + p.maxZ() + " " + !p.pvpEnabled());
                status = "PvP change requested for " + p.name() + ".";
            } else {
                status = "Select a saved admin main claim.";
            }
        }).bounds(mapX0 + 110, mapY1 - 32, 148, 20).build());

        // Inspector widgets use fixed offsets below mapY0, and the panel width is at least 210
        // even on narrow screens.
        int addY = addPlayerY();
        int panelW = Math.max(210, width - panelX - 18);
        playerBox = new EditBox(font, panelX + 10, addY, Math.max(90, panelW - 98), 20, Component.literal("Player name"));
        playerBox.setMaxLength(16);
        playerBox.setHint(Component.literal("Player name"));
        addRenderableWidget(playerBox);

        addRenderableWidget(Button.builder(Component.literal("Add Player"), b -> addPlayer())
                .bounds(panelX + panelW - 82, addY, 82, 20).build());

        int selectorY = playerSelectorY();
        playerSelectorButton = addRenderableWidget(Button.builder(Component.literal("Player Overrides \u25BC"), b -> {
            playerSelectorOpen = !playerSelectorOpen;
            clampPlayerScroll();
        }).bounds(panelX + 10, selectorY, Math.max(120, panelW - 154), 20).build());
        removePlayerButton = addRenderableWidget(Button.builder(Component.literal("Remove Override"), b -> removePermission())
                .bounds(panelX + panelW - 140, selectorY, 140, 20).build());
        // The initial label is replaced by updateWidgetText at the end of init.
        permissionModeButton = addRenderableWidget(Button.builder(Component.literal("Permissions: Actions"), b -> {
            modTab = !modTab;
            permissionScroll = 0;
            updateWidgetText();
        }).bounds(panelX + 10, globalTitleY() - 22, Math.max(130, panelW - 10), 20).build());
        updateWidgetText();
    }

    /**
     * Registers the button with the screen and keeps it in edgeButtons so its active flag can
     * follow the draft state.
     */
    private void addEdgeButton(String label, int x, int y, String side, int delta) {
        edgeButtons.add(addRenderableWidget(Button.builder(Component.literal(label), b -> adjust(side, delta))
                .bounds(x, y, 58, 20).build()));
    }

    /**
     * Reads the name box when it exists. Otherwise a draft or an empty selection gives "" and a
     * selection gives its plot name.
     */
    private String currentName() {
        return nameBox != null ? nameBox.getValue()
                : newClaim || newSubdivision || selected == null ? "" : selected.name();
    }

    /**
     * Called every frame from render, so labels and active flags always reflect the current state
     * without explicit refresh calls elsewhere.
     */
    private void updateWidgetText() {
        if (newClaimButton != null) {
            newClaimButton.setMessage(Component.literal(newClaim ? "Create Claim" : "New Claim"));
        }
        if (subdivideButton != null) {
            subdivideButton.setMessage(Component.literal(newSubdivision ? "Create Subclaim" : "Subdivide"));
            // Subdivide is clickable while a subclaim draft is open (its second press saves) or
            // when a main claim is selected and no new-claim draft is open.
            subdivideButton.active = newSubdivision || selected != null && !selected.subdivision() && !newClaim;
        }
        if (selectorButton != null) {
            selectorButton.setMessage(Component.literal(selectedLabel() + " \u25BC"));
        }
        if (saveButton != null) {
            // Save label: subclaims, new subclaims and admin plots say "Save (free)". Otherwise a
            // positive cost shows as "Buy $c" or "Save $c", and zero cost drops the amount.
            long c = cost();
            saveButton.setMessage(Component.literal(
                    newSubdivision || selected != null && selected.subdivision() || selected != null && selected.admin()
                            ? "Save (free)"
                            : c > 0 ? (newClaim ? "Buy" : "Save") + " $" + c : newClaim ? "Buy" : "Save"));
        }
        if (boundaryButton != null) {
            boundaryButton.setMessage(Component.literal(ClaimBoundaryRenderer.enabled ? "Hide boundaries" : "Show boundaries"));
        }
        if (permissionModeButton != null) {
            permissionModeButton.setMessage(Component.literal(modTab
                    ? "Permissions: Installed Mods \u25BC"
                    : "Permissions: Activities \u25BC"));
        }
        if (pvpButton != null) {
            Plot p = liveSelected();
            pvpButton.visible = p != null && p.admin() && !p.subdivision()
                    && !newClaim && !newSubdivision;
            pvpButton.active = pvpButton.visible;
            pvpButton.setMessage(Component.literal(p != null && p.pvpEnabled()
                    ? "Admin PvP: ON" : "Admin PvP: OFF"));
        }
        if (deleteButton != null) {
            deleteButton.active = selected != null && !newClaim && !newSubdivision;
            deleteButton.setMessage(Component.literal(confirmDelete ? "CONFIRM DELETE" : "Delete"));
        }
        boolean canEdit = selected != null || newClaim || newSubdivision;
        for (Button b : edgeButtons) {
            b.active = canEdit;
        }
        // The inspector buttons use the live copy so overrides added on the server show up.
        Plot p = liveSelected();
        ClaimEditorClient.Permission selectedPerm = selectedPlayerPermission(p);
        if (playerSelectorButton != null) {
            String who = selectedPerm == null ? "Everyone (default)" : selectedPerm.name();
            playerSelectorButton.setMessage(Component.literal(who + " \u25BC"));
            playerSelectorButton.active = p != null && !newClaim && !newSubdivision;
        }
        if (removePlayerButton != null) {
            removePlayerButton.active = selectedPerm != null && p != null && !newClaim && !newSubdivision;
        }
    }

    /**
     * Text for the claim picker button, naming the draft kind or the selected plot with ADMIN and
     * Sub prefixes.
     */
    private String selectedLabel() {
        if (newClaim) {
            return "New Claim";
        }
        if (newSubdivision) {
            return "New Subclaim";
        }
        if (selected == null) {
            return "Claims / Subclaims";
        }
        return (selected.admin() ? "ADMIN " : "") + (selected.subdivision() ? "Sub: " : "Claim: ") + selected.name();
    }

    /**
     * Orders the picker so each main claim is followed by the subdivisions lying inside it.
     * Subdivisions inside no main are appended at the end. For example, mains A and B with sub s
     * inside A give A, s, B. Tracking is by object identity, so each list element is placed once
     * by reference.
     */
    private List<Plot> orderedPlots() {
        List<Plot> source = ClaimEditorClient.plots();
        ArrayList<Plot> out = new ArrayList<>(source.size());
        Set<Plot> used = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Plot main : source) {
            if (main.subdivision()) {
                continue;
            }
            out.add(main);
            used.add(main);
            for (Plot sub : source) {
                if (sub.subdivision() && contains(main, sub)) {
                    out.add(sub);
                    used.add(sub);
                }
            }
        }
        for (Plot p : source) {
            if (!used.contains(p)) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Inclusive containment test that holds only for a main parent and a subdivision child.
     */
    private static boolean contains(Plot parent, Plot child) {
        return !parent.subdivision() && child.subdivision()
                && child.minX() >= parent.minX() && child.maxX() <= parent.maxX()
                && child.minZ() >= parent.minZ() && child.maxZ() <= parent.maxZ();
    }

    /**
     * Main claim that bounds a subdivision draft. For a new subclaim this is the selected main;
     * when editing a subclaim it is the first main in the list that contains it. null means adjust
     * applies no clamping.
     */
    private Plot parentForSubdivisionDraft() {
        if (newSubdivision && selected != null && !selected.subdivision()) {
            return selected;
        }
        if (selected != null && selected.subdivision()) {
            for (Plot main : ClaimEditorClient.plots()) {
                if (contains(main, selected)) {
                    return main;
                }
            }
        }
        return null;
    }

    /**
     * Centres on the rectangle and picks a zoom so that its width and height plus the margin fill
     * the given fraction (limited to 0.15..0.95) of the map. Example: x -5..4 gives centre
     * (-5+4+1)/2 = 0. A 10-block claim with margin 12 is 34 blocks; on a 675x417 map at 0.42,
     * (34/283.5 = 0.12, 34/175.1 = 0.194) gives the larger value, 0.194 blocks per pixel.
     */
    private void focusRect(int x0, int z0, int x1, int z1, double fraction, int marginBlocks) {
        centerX = (x0 + x1 + 1) / 2.0D;
        centerZ = (z0 + z1 + 1) / 2.0D;
        double mapW = Math.max(1, mapX1 - mapX0);
        double mapH = Math.max(1, mapY1 - mapY0);
        double worldW = Math.max(1, x1 - x0 + 1) + marginBlocks * 2.0D;
        double worldH = Math.max(1, z1 - z0 + 1) + marginBlocks * 2.0D;
        double targetW = Math.max(1.0D, mapW * Math.max(0.15D, Math.min(0.95D, fraction)));
        double targetH = Math.max(1.0D, mapH * Math.max(0.15D, Math.min(0.95D, fraction)));
        blocksPerPixel = Math.max(0.0625D, Math.min(16.0D, Math.max(worldW / targetW, worldH / targetH)));
        invalidateMap();
    }

    /**
     * Keeps the first visible picker row within range. For example, 12 plots with 9 rows allow
     * scroll 0..3, and 5 plots allow only 0.
     */
    private void clampClaimScroll() {
        claimScroll = Math.max(0, Math.min(Math.max(0, orderedPlots().size() - DROP_ROWS), claimScroll));
    }

    /**
     * Runs only when the client's editor version changed. It then matches a pending save, re-finds
     * or replaces the selection, resolves a pending player override, and clamps both scrolls.
     */
    private void refreshSelectionFromServer() {
        if (seenEditorVersion == ClaimEditorClient.version) {
            return;
        }
        seenEditorVersion = ClaimEditorClient.version;
        List<Plot> plots = ClaimEditorClient.plots();

        // A pending save is matched by kind and the bounds that were sent. awaitingSave clears
        // only when such a plot appears, so a rejected save leaves the draft as it was.
        if (awaitingSave) {
            Plot saved = null;
            for (Plot p : plots) {
                if (p.same(awaitingSubdivision, pendingMinX, pendingMinZ, pendingMaxX, pendingMaxZ)) {
                    saved = p;
                    break;
                }
            }
            if (saved != null) {
                awaitingSave = false;
                select(saved);
                status = (saved.subdivision() ? "Subdivision" : "Claim") + " saved as \"" + saved.name() + "\".";
                centerX = (saved.minX() + saved.maxX()) / 2.0D;
                centerZ = (saved.minZ() + saved.maxZ()) / 2.0D;
                invalidateMap();
            }
        }

        // With no draft open, the selection is found again by its saved bounds and then by kind
        // plus name, which covers a rename and a resize separately. If neither matches and nothing
        // is unsaved, the first picker entry is selected.
        if (!newClaim && !newSubdivision && !awaitingSave) {
            Plot replacement = null;
            if (selected != null) {
                for (Plot p : plots) {
                    if (p.same(selected.subdivision(), oldMinX, oldMinZ, oldMaxX, oldMaxZ)) {
                        replacement = p;
                        break;
                    }
                }
                if (replacement == null) {
                    for (Plot p : plots) {
                        if (p.subdivision() == selected.subdivision() && p.name().equals(selected.name())) {
                            replacement = p;
                            break;
                        }
                    }
                }
            }
            if (replacement == null && !dirty && !plots.isEmpty()) {
                replacement = orderedPlots().get(0);
            }
            if (replacement != null) {
                if (!dirty) {
                    // select clears the player choice, so the chosen override and its scroll are
                    // restored when the new copy still lists that player id.
                    UUID keepPlayer = selectedPlayerId;
                    int keepScroll = playerScroll;
                    select(replacement);
                    if (keepPlayer != null && replacement.permissions().stream().anyMatch(r -> r.id().equals(keepPlayer))) {
                        selectedPlayerId = keepPlayer;
                        playerScroll = keepScroll;
                    }
                } else {
                    // Unsaved edits keep their bounds and name; only the plot reference is
                    // updated.
                    selected = replacement;
                }
            }
        }

        // A player added by name gets selected as soon as the server's list contains a matching
        // override.
        if (!pendingPlayerName.isBlank()) {
            Plot live = liveSelected();
            if (live != null) {
                for (ClaimEditorClient.Permission perm : live.permissions()) {
                    if (perm.name().equalsIgnoreCase(pendingPlayerName)) {
                        selectedPlayerId = perm.id();
                        pendingPlayerName = "";
                        playerSelectorOpen = false;
                        break;
                    }
                }
            }
        }
        clampClaimScroll();
        clampPlayerScroll();
    }

    /**
     * Makes p the selection and resets the draft, saved bounds and name to p's values. It also
     * closes pickers, clears the player choice and refreshes the widgets and preview.
     */
    private void select(Plot p) {
        selected = p;
        newClaim = false;
        newSubdivision = false;
        dirty = false;
        confirmDelete = false;
        selectorOpen = false;
        oldMinX = minX = p.minX();
        oldMinZ = minZ = p.minZ();
        oldMaxX = maxX = p.maxX();
        oldMaxZ = maxZ = p.maxZ();
        oldName = p.name();
        if (nameBox != null) {
            nameBox.setValue(p.name());
        }
        selectedPlayerId = null;
        playerSelectorOpen = false;
        playerScroll = 0;
        updateWidgetText();
        syncPreview();
    }

    /**
     * A second press while a new-claim draft is open saves it. A first press with a typed name
     * that differs from the selection starts the draft with that name and saves it right away.
     */
    private void newClaimClick() {
        if (newClaim) {
            saveDraft();
            return;
        }
        String typed = nameBox == null ? "" : nameBox.getValue().strip();
        boolean pretyped = !typed.isBlank() && (selected == null || !typed.equals(selected.name()));
        beginNewClaim(pretyped ? typed : "");
        if (pretyped) {
            saveDraft();
        }
    }

    private void beginNewClaim() {
        beginNewClaim("");
    }

    /**
     * Starts a 10x10 draft with the player near its centre. Player x = 100 gives minX 95 and maxX
     * 104. Without a player nothing changes. The saved bounds are set equal to the draft, so
     * intersection and the resized check start from the draft itself.
     */
    private void beginNewClaim(String initialName) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        newClaim = true;
        newSubdivision = false;
        selected = null;
        dirty = true;
        confirmDelete = false;
        awaitingSave = false;
        selectorOpen = false;
        int x = mc.player.getBlockX();
        int z = mc.player.getBlockZ();
        minX = x - 5;
        maxX = x + 4;
        minZ = z - 5;
        maxZ = z + 4;
        oldMinX = minX;
        oldMaxX = maxX;
        oldMinZ = minZ;
        oldMaxZ = maxZ;
        oldName = "Claim";
        if (nameBox != null) {
            nameBox.setValue(initialName == null ? "" : initialName);
            nameBox.setHint(Component.literal("New claim name"));
            nameBox.setFocused(true);
        }
        focusRect(minX, minZ, maxX, maxZ, 0.42D, 12);
        updateWidgetText();
        syncPreview();
        status = initialName == null || initialName.isBlank()
                ? "Type a claim name, adjust the edges if needed, then Create Claim or Buy / Save."
                : "Creating " + initialName + "...";
    }

    /**
     * Same two-press behaviour as newClaimClick, but it needs a selected main claim as the parent.
     */
    private void subdivisionClick() {
        if (newSubdivision) {
            saveDraft();
            return;
        }
        Plot parent = selected;
        if (parent == null || parent.subdivision()) {
            status = "Select a main claim first.";
            return;
        }
        String typed = nameBox == null ? "" : nameBox.getValue().strip();
        boolean pretyped = !typed.isBlank() && !typed.equals(parent.name());
        beginSubdivision(pretyped ? typed : "");
        if (pretyped) {
            saveDraft();
        }
    }

    private void beginSubdivision() {
        beginSubdivision("");
    }

    /**
     * Starts a 5x5 subclaim centred on the player when the player stands inside the parent,
     * otherwise on the parent's centre, clipped to the parent. For a parent 0..3, centre 1 gives
     * minX max(0,-1) = 0 and maxX min(3,3) = 3.
     */
    private void beginSubdivision(String initialName) {
        Plot parent = selected;
        if (parent == null || parent.subdivision()) {
            status = "Select a main claim first.";
            return;
        }
        newClaim = false;
        newSubdivision = true;
        dirty = true;
        confirmDelete = false;
        awaitingSave = false;
        selectorOpen = false;
        playerSelectorOpen = false;
        int cx = (parent.minX() + parent.maxX()) / 2;
        int cz = (parent.minZ() + parent.maxZ()) / 2;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getBlockX() >= parent.minX()
                && mc.player.getBlockX() <= parent.maxX()
                && mc.player.getBlockZ() >= parent.minZ()
                && mc.player.getBlockZ() <= parent.maxZ()) {
            cx = mc.player.getBlockX();
            cz = mc.player.getBlockZ();
        }
        minX = Math.max(parent.minX(), cx - 2);
        maxX = Math.min(parent.maxX(), cx + 2);
        minZ = Math.max(parent.minZ(), cz - 2);
        maxZ = Math.min(parent.maxZ(), cz + 2);
        oldMinX = minX;
        oldMaxX = maxX;
        oldMinZ = minZ;
        oldMaxZ = maxZ;
        oldName = "Subdivision";
        if (nameBox != null) {
            nameBox.setValue(initialName == null ? "" : initialName);
            nameBox.setHint(Component.literal("Subclaim name"));
            nameBox.setFocused(true);
        }
        focusRect(parent.minX(), parent.minZ(), parent.maxX(), parent.maxZ(), 0.88D, 8);
        updateWidgetText();
        syncPreview();
        status = initialName == null || initialName.isBlank()
                ? "Name the subdivision and adjust its free boundaries inside the parent claim."
                : "Creating subclaim \"" + initialName + "\"...";
    }

    /**
     * Restores the saved state. A new-claim draft restarts around the player, a subclaim draft
     * returns to its parent, and a selection returns to its saved bounds and name.
     */
    private void resetDraft() {
        awaitingSave = false;
        if (newClaim) {
            beginNewClaim();
            return;
        }
        if (newSubdivision) {
            newSubdivision = false;
            if (selected != null) {
                select(selected);
            }
            return;
        }
        if (selected != null) {
            select(selected);
        }
        status = "Reset to saved boundaries.";
    }

    /**
     * Moves one edge by one block. Inward moves stop when the rectangle is one block wide, for
     * example minX == maxX == 7 ignores "W -". A subclaim draft is then clipped to its parent. If
     * nothing changed, the status explains why and dirty stays as it was.
     */
    private void adjust(String side, int delta) {
        if (selected == null && !newClaim && !newSubdivision) {
            return;
        }
        int beforeMinX = minX;
        int beforeMinZ = minZ;
        int beforeMaxX = maxX;
        int beforeMaxZ = maxZ;
        switch (side) {
            case "N" -> {
                if (delta > 0) {
                    minZ--;
                } else if (minZ < maxZ) {
                    minZ++;
                }
            }
            case "S" -> {
                if (delta > 0) {
                    maxZ++;
                } else if (maxZ > minZ) {
                    maxZ--;
                }
            }
            case "W" -> {
                if (delta > 0) {
                    minX--;
                } else if (minX < maxX) {
                    minX++;
                }
            }
            case "E" -> {
                if (delta > 0) {
                    maxX++;
                } else if (maxX > minX) {
                    maxX--;
                }
            }
            default -> {
            }
        }
        Plot parent = parentForSubdivisionDraft();
        if (parent != null) {
            minX = Math.max(parent.minX(), minX);
            minZ = Math.max(parent.minZ(), minZ);
            maxX = Math.min(parent.maxX(), maxX);
            maxZ = Math.min(parent.maxZ(), maxZ);
        }
        if (beforeMinX == minX && beforeMinZ == minZ && beforeMaxX == maxX && beforeMaxZ == maxZ) {
            status = parent != null
                    ? side + " edge is at the parent claim boundary."
                    : "That edge cannot move farther.";
            updateWidgetText();
            return;
        }
        dirty = true;
        syncPreview();
        updateWidgetText();
        // The status cost is FREE for subclaims and admin plots, matching the rule in cost.
        status = side + " edge moved " + (delta > 0 ? "out" : "in") + " 1 block. Extend cost: "
                + (!newSubdivision && (selected == null || !selected.subdivision() && !selected.admin())
                ? "$" + cost() : "FREE") + ".";
    }

    /**
     * Copies the draft into the public preview fields. A subclaim flag is derived from the draft
     * kind or the selection.
     */
    private void syncPreview() {
        previewActive = selected != null || newClaim || newSubdivision;
        previewSubdivision = newSubdivision || selected != null && selected.subdivision();
        previewMinX = minX;
        previewMinZ = minZ;
        previewMaxX = maxX;
        previewMaxZ = maxZ;
    }

    /**
     * Inclusive area computed in long, so huge claims cannot overflow int. For example, 95..104 by
     * 95..104 gives 10 * 10 = 100.
     */
    private long area(int x0, int z0, int x1, int z1) {
        return (long) (x1 - x0 + 1) * (z1 - z0 + 1);
    }

    /**
     * Overlap of the draft with the saved bounds, or 0 when they do not overlap.
     */
    private long intersection() {
        int x0 = Math.max(oldMinX, minX);
        int z0 = Math.max(oldMinZ, minZ);
        int x1 = Math.min(oldMaxX, maxX);
        int z1 = Math.min(oldMaxZ, maxZ);
        return x0 <= x1 && z0 <= z1 ? area(x0, z0, x1, z1) : 0L;
    }

    /**
     * Subclaims and admin plots cost nothing. A new claim pays for its area minus up to 100 free
     * blocks when a free claim is available: 12x12 = 144 gives 44 paid blocks. A resize pays only
     * for blocks outside the saved rectangle: growing 10x10 east by one gives 110 - 100 = 10.
     * Shrinking never goes below zero.
     */
    private long cost() {
        if (newSubdivision || selected != null && (selected.subdivision() || selected.admin())) {
            return 0L;
        }
        long added;
        if (newClaim) {
            long ar = area(minX, minZ, maxX, maxZ);
            long free = ClaimEditorClient.freeClaimAvailable() ? Math.min(100L, ar) : 0L;
            added = ar - free;
        } else {
            added = Math.max(0L, area(minX, minZ, maxX, maxZ) - intersection());
        }
        return Math.max(0L, added) * ClaimEditorClient.blockPrice();
    }

    /**
     * Records what was sent so refreshSelectionFromServer can select the result once it arrives.
     */
    private void rememberPending(String name, boolean subdivision) {
        awaitingSave = true;
        awaitingSubdivision = subdivision;
        pendingName = name;
        pendingMinX = minX;
        pendingMinZ = minZ;
        pendingMaxX = maxX;
        pendingMaxZ = maxZ;
    }

    /**
     * Nothing is sent without a loaded level. New claims and subclaims send one create command. An
     * existing plot sends rename and/or resize, both addressed by the old bounds, so the rename
     * goes first while those bounds still name the plot.
     */
    private void saveDraft() {
        String name = cleanName(nameBox == null ? currentName() : nameBox.getValue());
        String dim = Minecraft.getInstance().level == null ? ""
                : Minecraft.getInstance().level.dimension().location().toString();
        if (dim.isBlank()) {
            return;
        }

        // The draft is marked clean once sent. The selection follows when the refreshed list
        // contains the pending bounds.
        if (newClaim) {
            rememberPending(name, false);
            command("range editor claimcreate " + enc(name)
                    + " " + minX + " " + minZ + " " + maxX + " " + maxZ);
            status = "Purchase requested for \"" + name + "\": $" + cost() + ".";
            dirty = false;
            return;
        }
        if (newSubdivision) {
            rememberPending(name, true);
            // A subclaim under an admin main claim uses the admin create command.
            command("range editor " + (selected != null && selected.admin()
                    ? "adminsubcreate " : "subcreate ") + enc(name)
                    + " " + minX + " " + minZ + " " + maxX + " " + maxZ);
            status = "Subdivision save requested as \"" + name + "\" (free).";
            dirty = false;
            return;
        }

        if (selected == null) {
            return;
        }
        boolean sub = selected.subdivision();
        boolean renamed = !name.equals(oldName);
        boolean resized = minX != oldMinX || minZ != oldMinZ || maxX != oldMaxX || maxZ != oldMaxZ;
        // An unchanged plot sends nothing and cancels any earlier pending save.
        if (!renamed && !resized) {
            awaitingSave = false;
            status = "No changes to save.";
            dirty = false;
            return;
        }
        rememberPending(name, sub);
        if (renamed) {
            command("range editor " + (sub ? "subrename " : "claimrename ")
                    + oldMinX + " " + oldMinZ + " " + oldMaxX + " " + oldMaxZ + " " + enc(name));
        }
        if (resized) {
            command("range editor " + (sub ? "subresize " : "claimresize ")
                    + oldMinX + " " + oldMinZ + " " + oldMaxX + " " + oldMaxZ
                    + " " + minX + " " + minZ + " " + maxX + " " + maxZ);
        }
        status = sub ? "Subdivision save requested (free)."
                : selected.admin() ? "Admin claim save requested (free)."
                : "Claim save requested. New land costs $" + cost() + ".";
        dirty = false;
    }

    /**
     * Trims the name, falls back to "Claim" or "Subdivision" when it is blank, and cuts it to 32
     * characters, the same limit as the name box.
     */
    private String cleanName(String name) {
        String n = name == null ? "" : name.strip();
        String fallback = newSubdivision || selected != null && selected.subdivision() ? "Subdivision" : "Claim";
        return n.isBlank() ? fallback : n.substring(0, Math.min(32, n.length()));
    }

    /**
     * Two-step delete: the first press arms confirmDelete, the second sends the command. Drafts
     * cannot be deleted.
     */
    private void deleteClick() {
        if (selected == null || newClaim || newSubdivision) {
            return;
        }
        if (!confirmDelete) {
            confirmDelete = true;
            status = "Press CONFIRM DELETE to delete " + selected.name() + ".";
            updateWidgetText();
            return;
        }
        deleteSelected();
    }

    /**
     * Deletes by the saved bounds, so edits to the draft that were not saved do not change which
     * plot is targeted.
     */
    private void deleteSelected() {
        if (selected == null) {
            return;
        }
        command("range editor " + (selected.subdivision() ? "subdelete " : "claimdelete ")
                + oldMinX + " " + oldMinZ + " " + oldMaxX + " " + oldMaxZ);
        status = (selected.subdivision() ? "Subdivision" : "Claim") + " delete requested.";
        confirmDelete = false;
        // The selection, its name in the box and the in-world preview are cleared right away, so
        // New Claim does not take the old name as typed. The plot list is not touched here.
        selected = null;
        if (nameBox != null) nameBox.setValue("");
        previewActive = false;
        updateWidgetText();
    }

    /**
     * Current list entry with the selection's kind and saved bounds, which carries the newest
     * permissions and PvP state. If none matches, the held object is returned.
     */
    private Plot liveSelected() {
        if (selected == null) {
            return null;
        }
        for (Plot p : ClaimEditorClient.plots()) {
            if (p.subdivision() == selected.subdivision()
                    && p.minX() == oldMinX && p.minZ() == oldMinZ
                    && p.maxX() == oldMaxX && p.maxZ() == oldMaxZ) {
                return p;
            }
        }
        return selected;
    }

    /**
     * Sorted copy of the overrides, case-insensitive by name, used by the player dropdown; the
     * plot's own list is not reordered.
     */
    private List<ClaimEditorClient.Permission> permissionRows(Plot p) {
        if (p == null) {
            return List.of();
        }
        ArrayList<ClaimEditorClient.Permission> rows = new ArrayList<>(p.permissions());
        rows.sort(Comparator.comparing(ClaimEditorClient.Permission::name, String.CASE_INSENSITIVE_ORDER));
        return rows;
    }

    /**
     * Finds the selected player's override by id. null means Everyone, either because no player is
     * chosen or because the override is gone.
     */
    private ClaimEditorClient.Permission selectedPlayerPermission(Plot p) {
        if (p == null || selectedPlayerId == null) {
            return null;
        }
        for (ClaimEditorClient.Permission row : p.permissions()) {
            if (row.id().equals(selectedPlayerId)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The + 1 counts the Everyone row. For example, 10 overrides give 11 rows and a maximum scroll
     * of 3.
     */
    private void clampPlayerScroll() {
        Plot p = liveSelected();
        int size = permissionRows(p).size() + 1;
        playerScroll = Math.max(0, Math.min(Math.max(0, size - PLAYER_DROP_ROWS), playerScroll));
    }

    /**
     * The list ends 43 px above the map bottom but always keeps at least one row. With mapY0 43
     * and mapY1 460, the list spans 198..417, so (417 - 198) / 17 = 12 rows are visible.
     */
    private int permissionListBottom() {
        return Math.max(globalListY() + PERMISSION_ROW_H, mapY1 - 43);
    }

    private int permissionVisibleRows() {
        return Math.max(1, (permissionListBottom() - globalListY()) / PERMISSION_ROW_H);
    }

    /**
     * Row count for the active tab: installed mods, or one row per permission bit.
     */
    private int permissionRowCount() {
        return modTab ? ClaimEditorClient.installedMods().size() : PERM_BITS.length;
    }

    /**
     * Clamps like the other scrolls: 20 rows with 12 visible allow 0..8.
     */
    private void clampPermissionScroll() {
        permissionScroll = Math.max(0, Math.min(Math.max(0, permissionRowCount() - permissionVisibleRows()),
                permissionScroll));
    }

    /**
     * Resolves a mod permission in layers, each falling back to the previous one: default allowed,
     * the first containing main's Everyone value, that main's player value, the plot's Everyone
     * value, then the plot's player value. For a main claim the parent layers are skipped.
     */
    private boolean modAllowed(Plot p, UUID person, String id) {
        boolean parentAllowed = true;
        if (p.subdivision()) {
            for (Plot parent : ClaimEditorClient.plots()) {
                if (!parent.subdivision() && parent.minX() <= p.minX() && parent.minZ() <= p.minZ()
                        && parent.maxX() >= p.maxX() && parent.maxZ() >= p.maxZ()) {
                    parentAllowed = parent.globalMods().getOrDefault(id, true);
                    if (person != null) {
                        parentAllowed = parent.playerMods().getOrDefault(person, Map.of())
                                .getOrDefault(id, parentAllowed);
                    }
                    break;
                }
            }
        }
        boolean allowed = p.globalMods().getOrDefault(id, parentAllowed);
        return person == null ? allowed : p.playerMods().getOrDefault(person, Map.of())
                .getOrDefault(id, allowed);
    }

    /**
     * A null player is sent as "everyone"; the value is sent as 1 or 0.
     */
    private void setModPermission(Plot p, UUID player, String modId, boolean allowed) {
        command("range editor modpermission " + (p.subdivision() ? "sub" : "claim") + " "
                + p.minX() + " " + p.minZ() + " " + p.maxX() + " " + p.maxZ() + " "
                + (player == null ? "everyone" : player.toString()) + " " + modId + " " + (allowed ? 1 : 0));
    }

    /**
     * Needs a saved selection and a name of 3 to 16 letters, digits or underscores. The new
     * override starts with the current Everyone flags and is selected once the server lists it.
     */
    private void addPlayer() {
        Plot p = liveSelected();
        if (p == null || newClaim || newSubdivision) {
            status = "Save/select a claim first.";
            return;
        }
        String player = playerBox == null ? "" : playerBox.getValue().strip();
        if (!player.matches("[A-Za-z0-9_]{3,16}")) {
            status = "Enter an online player name.";
            return;
        }
        pendingPlayerName = player;
        setPermissionOverride(p, player, p.globalFlags());
        status = "Player override added. It starts equal to Everyone; select it below to customize permissions.";
    }

    /**
     * Only bits inside MAX_FLAGS are sent, whatever the caller passed.
     */
    private void setPermissionOverride(Plot p, String player, int flags) {
        flags &= MAX_FLAGS;
        command("range editor permissionoverride " + (p.subdivision() ? "sub" : "claim") + " "
                + p.minX() + " " + p.minZ() + " " + p.maxX() + " " + p.maxZ() + " "
                + player + " " + flags);
    }

    private void setGlobalPermission(Plot p, int flags) {
        flags &= MAX_FLAGS;
        command("range editor globalpermission " + (p.subdivision() ? "sub" : "claim") + " "
                + p.minX() + " " + p.minZ() + " " + p.maxX() + " " + p.maxZ() + " " + flags);
    }

    /**
     * Removes the selected override by player name. The selection then falls back to Everyone at
     * once, before the server replies.
     */
    private void removePermission() {
        Plot p = liveSelected();
        ClaimEditorClient.Permission perm = selectedPlayerPermission(p);
        if (p == null || perm == null) {
            return;
        }
        command("range editor permissionremove " + (p.subdivision() ? "sub" : "claim") + " "
                + p.minX() + " " + p.minZ() + " " + p.maxX() + " " + p.maxZ() + " "
                + perm.name());
        selectedPlayerId = null;
        playerSelectorOpen = false;
        status = "Player override removed; that player will inherit Everyone permissions.";
    }

    /**
     * Clearing only the X centre is enough, because renderMap treats a NaN cacheCenterX as stale.
     */
    private void invalidateMap() {
        cacheCenterX = Double.NaN;
    }

    /**
     * Samples one world column per 8-pixel cell, rounding up, so a 675-wide map gets 85 columns.
     * Each cell maps its screen centre to a world block. Cells over unloaded chunks get a fixed
     * dark colour; the rest take the map colour of the top block, since the WORLD_SURFACE height
     * is the first free Y above the surface, hence the - 1. The probe's Y of 64 only serves the
     * chunk-loaded check.
     */
    private void rebuildMapCache() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        int cell = 8;
        cacheW = Math.max(1, (mapX1 - mapX0 + cell - 1) / cell);
        cacheH = Math.max(1, (mapY1 - mapY0 + cell - 1) / cell);
        mapCache = new int[cacheH][cacheW];
        for (int gy = 0; gy < cacheH; gy++) {
            for (int gx = 0; gx < cacheW; gx++) {
                double sx = mapX0 + gx * cell + cell / 2.0D;
                double sy = mapY0 + gy * cell + cell / 2.0D;
                int wx = (int) Math.floor(centerX + (sx - (mapX0 + mapX1) / 2.0D) * blocksPerPixel);
                int wz = (int) Math.floor(centerZ + (sy - (mapY0 + mapY1) / 2.0D) * blocksPerPixel);
                BlockPos probe = new BlockPos(wx, 64, wz);
                if (!mc.level.hasChunkAt(probe)) {
                    mapCache[gy][gx] = 0xFF253442;
                    continue;
                }
                int y = mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) - 1;
                BlockPos pos = new BlockPos(wx, y, wz);
                BlockState state = mc.level.getBlockState(pos);
                MapColor color = state.getMapColor(mc.level, pos);
                int rgb = color.calculateRGBColor(MapColor.Brightness.NORMAL);
                mapCache[gy][gx] = 0xFF000000 | (rgb & 0x00FFFFFF);
            }
        }
        cacheCenterX = centerX;
        cacheCenterZ = centerZ;
        cacheScale = blocksPerPixel;
    }

    /**
     * World-to-screen and back for the current view. For example, at 2 blocks per pixel, a block
     * 20 east of centerX lands 10 px right of the map centre.
     */
    private int sx(double worldX) {
        return (int) Math.round((mapX0 + mapX1) / 2.0D + (worldX - centerX) / blocksPerPixel);
    }

    private int sy(double worldZ) {
        return (int) Math.round((mapY0 + mapY1) / 2.0D + (worldZ - centerZ) / blocksPerPixel);
    }

    private double wx(double screenX) {
        return centerX + (screenX - (mapX0 + mapX1) / 2.0D) * blocksPerPixel;
    }

    private double wz(double screenY) {
        return centerZ + (screenY - (mapY0 + mapY1) / 2.0D) * blocksPerPixel;
    }

    /**
     * Half-open test, matching how the map fill covers mapX0..mapX1.
     */
    private boolean inMap(double x, double y) {
        return x >= mapX0 && x < mapX1 && y >= mapY0 && y < mapY1;
    }

    /**
     * The cache is rebuilt only when the centre or zoom changed since the last sample. Cells at
     * the far edges are clipped to the map rectangle.
     */
    private void renderMap(GuiGraphics g) {
        if (Double.isNaN(cacheCenterX) || cacheCenterX != centerX || cacheCenterZ != centerZ
                || cacheScale != blocksPerPixel) {
            rebuildMapCache();
        }
        int cell = 8;
        g.fill(mapX0, mapY0, mapX1, mapY1, 0xFF22313D);
        for (int y = 0; y < mapCache.length; y++) {
            for (int x = 0; x < mapCache[y].length; x++) {
                g.fill(mapX0 + x * cell, mapY0 + y * cell,
                        Math.min(mapX1, mapX0 + (x + 1) * cell),
                        Math.min(mapY1, mapY0 + (y + 1) * cell),
                        mapCache[y][x]);
            }
        }

        Minecraft mc = Minecraft.getInstance();
        String dim = mc.level == null ? "" : mc.level.dimension().location().toString();
        UUID me = mc.player == null ? new UUID(0L, 0L) : mc.player.getUUID();
        // Plots for the current dimension are coloured by owner: admin gold, own subclaims blue,
        // own claims green, others red. The draft is drawn on top in its own colours.
        for (ClaimMapClient.Plot p : ClaimMapClient.forDimension(dim)) {
            int color = p.owner().equals(EconomyData.ADMIN_OWNER)
                    ? 0x88EDBA38
                    : p.owner().equals(me)
                            ? p.subdivision() ? 0x884AA6D8 : 0x8848D85C
                            : 0x66D6534D;
            drawRect(g, p.minX(), p.minZ(), p.maxX(), p.maxZ(), color, 0xFF111111);
        }

        if (selected != null || newClaim || newSubdivision) {
            int fill = newSubdivision || selected != null && selected.subdivision()
                    ? 0x99BB4BD6 : 0x998DDB25;
            drawRect(g, minX, minZ, maxX, maxZ, fill, 0xFFFFFF33);
        }
        if (mc.player != null) {
            int px = sx(mc.player.getX());
            int py = sy(mc.player.getZ());
            g.fill(px - 2, py - 2, px + 3, py + 3, 0xFF2B66FF);
        }
    }

    /**
     * Uses maxX + 1 and maxZ + 1 so the far block is covered completely. A rectangle fully off the
     * map is skipped; otherwise it is clipped and given a 2 px border inside its edges.
     */
    private void drawRect(GuiGraphics g, int minX, int minZ, int maxX, int maxZ, int fill, int border) {
        int x0 = sx(minX);
        int y0 = sy(minZ);
        int x1 = sx(maxX + 1);
        int y1 = sy(maxZ + 1);
        if (x1 < mapX0 || x0 > mapX1 || y1 < mapY0 || y0 > mapY1) {
            return;
        }
        x0 = Math.max(mapX0, x0);
        x1 = Math.min(mapX1, x1);
        y0 = Math.max(mapY0, y0);
        y1 = Math.min(mapY1, y1);
        g.fill(x0, y0, x1, y1, fill);
        g.fill(x0, y0, x1, y0 + 2, border);
        g.fill(x0, y1 - 2, x1, y1, border);
        g.fill(x0, y0, x0 + 2, y1, border);
        g.fill(x1 - 2, y0, x1, y1, border);
    }

    /**
     * Picker geometry matches selectorButton: same x and width, just below the top row (10 + 20 +
     * 2).
     */
    private int dropX() {
        return mapX0 + 232;
    }

    private int dropY() {
        return 32;
    }

    private int dropW() {
        return 190;
    }

    private int dropRowH() {
        return 20;
    }

    /**
     * Height grows with the visible rows plus a 12 px hint when scrolling is possible. For
     * example, 12 plots give 4 + 9 * 20 + 12 = 196. Long labels are cut to fit with "...".
     */
    private void renderDropdown(GuiGraphics g) {
        if (!selectorOpen) {
            return;
        }
        List<Plot> plots = orderedPlots();
        clampClaimScroll();
        int x = dropX();
        int y = dropY();
        int w = dropW();
        int rows = Math.min(DROP_ROWS, Math.max(1, plots.size()));
        int h = 4 + rows * dropRowH() + (plots.size() > DROP_ROWS ? 12 : 0);
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xFF0D1116);
        g.fill(x, y, x + w, y + h, 0xFF202B34);
        if (plots.isEmpty()) {
            g.drawString(font, "No saved claims", x + 7, y + 7, 0xFFFFFFFF, true);
            return;
        }
        for (int i = claimScroll; i < Math.min(plots.size(), claimScroll + DROP_ROWS); i++) {
            Plot p = plots.get(i);
            int yy = y + 2 + (i - claimScroll) * dropRowH();
            boolean sel = samePlot(selected, p);
            g.fill(x + 2, yy, x + w - 2, yy + 18, sel ? 0xFF396B8E : 0xFF293741);
            String label = (p.subdivision() ? "   \u21b3 " : "Claim: ") + p.name();
            if (font.width(label) > w - 14) {
                label = font.plainSubstrByWidth(label, w - 25) + "...";
            }
            g.drawString(font, label, x + 7, yy + 5, sel ? 0xFFFFE889 : 0xFFFFFFFF, true);
        }
        if (plots.size() > DROP_ROWS) {
            g.drawCenteredString(font, "mouse wheel to scroll", x + w / 2, y + 2 + DROP_ROWS * dropRowH(), 0xFFBDCBD7);
        }
    }

    /**
     * Compares kind and bounds only, so a renamed copy of the same plot still counts as selected.
     */
    private static boolean samePlot(Plot a, Plot b) {
        return a != null && b != null && a.subdivision() == b.subdivision()
                && a.minX() == b.minX() && a.minZ() == b.minZ()
                && a.maxX() == b.maxX() && a.maxZ() == b.maxZ();
    }

    /**
     * Inspector rows sit at fixed offsets from mapY0; the title for the selected permissions
     * shares these offsets.
     */
    private int globalTitleY() {
        return mapY0 + 137;
    }

    private int globalListY() {
        return globalTitleY() + 18;
    }

    private int addPlayerY() {
        return mapY0 + 56;
    }

    private int playerSelectorY() {
        return mapY0 + 84;
    }

    private int selectedPermissionsTitleY() {
        return globalTitleY();
    }

    private int selectedPermissionsListY() {
        return globalListY();
    }

    /**
     * Checkbox column, 34 px in from the right edge.
     */
    private int permissionCheckboxX() {
        return width - 34;
    }

    private int playerDropX() {
        return panelX + 10;
    }

    private int playerDropY() {
        return playerSelectorY() + 22;
    }

    /**
     * Same formula as the player selector button's width when the panel is at least 210 wide.
     */
    private int playerDropW() {
        return Math.max(120, width - panelX - 18 - 154);
    }

    private int playerDropRowH() {
        return 20;
    }

    /**
     * Draws one permission row. Override rows get a blue tint and Everyone rows stay grey, and the
     * label is truncated before the checkbox.
     */
    private void drawPermissionRow(GuiGraphics g, String label, int y, boolean on, boolean playerOverride) {
        int left = panelX + 10;
        int right = width - 14;
        g.fill(left, y, right, y + PERMISSION_ROW_H - 1, playerOverride ? 0xFFC4DEF0 : 0xFFF4F4F4);
        String shown = font.width(label) > Math.max(40, right - left - 42)
                ? font.plainSubstrByWidth(label, Math.max(20, right - left - 52)) + "..." : label;
        g.drawString(font, shown, left + 5, y + 4, 0xFF222222, false);
        int bx = permissionCheckboxX();
        int by = y + 1;
        g.fill(bx, by, bx + 14, by + 14, 0xFF202020);
        g.fill(bx + 2, by + 2, bx + 12, by + 12, on ? 0xFF4CAF50 : 0xFFEEEEEE);
        if (on) {
            g.drawCenteredString(font, "\u2713", bx + 7, by + 3, 0xFFFFFFFF);
        }
    }

    /**
     * The green list area is drawn before the widgets and only when a saved plot is selected.
     */
    private void renderPermissionBackground(GuiGraphics g) {
        g.fill(panelX, mapY0, width - 8, mapY1, 0xFFE5E5E5);
        Plot p = liveSelected();
        if (p == null || newClaim || newSubdivision) {
            return;
        }
        g.fill(panelX + 8, globalTitleY() - 5, width - 12, permissionListBottom() + 3, 0xFFD9EAD3);
        g.fill(panelX + 9, globalListY() - 1, width - 13, permissionListBottom() + 2, 0xFFEAF1E7);
    }

    /**
     * Shows the flags of the selected override, or the plot's Everyone flags, for the visible
     * slice of rows. Scissoring keeps partial rows inside the list box.
     */
    private void renderPermissionText(GuiGraphics g) {
        g.drawString(font, "CLAIM PERMISSIONS", panelX + 10, mapY0 + 9, 0xFF222222, true);
        Plot p = liveSelected();
        g.drawString(font, p == null ? "Select a saved claim/subclaim" : "Selected: " + p.name(),
                panelX + 10, mapY0 + 23, 0xFF333333, false);
        if (p == null || newClaim || newSubdivision) {
            g.drawString(font, "Save/select land first.", panelX + 12, mapY0 + 48, 0xFF555555, false);
            return;
        }
        g.drawString(font, "Add a player override:", panelX + 12, addPlayerY() - 12, 0xFF333333, false);
        ClaimEditorClient.Permission selectedPerm = selectedPlayerPermission(p);
        g.drawString(font, selectedPerm == null ? "EVERYONE - DEFAULT PERMISSIONS"
                        : "PLAYER: " + selectedPerm.name(),
                panelX + 12, selectedPermissionsTitleY(), 0xFF1F4A22, true);
        clampPermissionScroll();
        int flags = selectedPerm == null ? p.globalFlags() : selectedPerm.flags();
        int count = permissionRowCount();
        g.enableScissor(panelX + 9, selectedPermissionsListY(), width - 12, permissionListBottom());
        for (int i = permissionScroll; i < Math.min(count, permissionScroll + permissionVisibleRows()); i++) {
            int y = selectedPermissionsListY() + (i - permissionScroll) * PERMISSION_ROW_H;
            if (!modTab) {
                drawPermissionRow(g, PERM_NAMES[i], y, (flags & PERM_BITS[i]) != 0, selectedPerm != null);
            } else {
                ClaimEditorClient.InstalledMod mod = ClaimEditorClient.installedMods().get(i);
                boolean allowed = modAllowed(p, selectedPerm == null ? null : selectedPerm.id(), mod.id());
                drawPermissionRow(g, mod.name() + " (" + mod.id() + ")", y, allowed, selectedPerm != null);
            }
        }
        g.disableScissor();
        if (count == 0 && modTab) {
            g.drawString(font, "No external block mods detected.", panelX + 12,
                    selectedPermissionsListY() + 6, 0xFF555555, false);
        }
        // The footer shows the visible range. For example, scroll 0 with 12 visible rows of 20
        // shows "1-12 / 20".
        g.drawString(font, (modTab ? "Mod use still requires relevant action permission. "
                        : "Wheel to scroll permissions. ")
                        + (count == 0 ? "0 / 0"
                        : permissionScroll + 1 + "-" + Math.min(count, permissionScroll + permissionVisibleRows())
                        + " / " + count),
                panelX + 12, permissionListBottom() + 7, 0xFF333333, false);
    }

    /**
     * Row 0 is Everyone and row i is the i-1th sorted override, the same indexing mouseClicked
     * uses.
     */
    private void renderPlayerDropdown(GuiGraphics g) {
        if (!playerSelectorOpen) {
            return;
        }
        Plot p = liveSelected();
        List<ClaimEditorClient.Permission> rows = permissionRows(p);
        clampPlayerScroll();
        int x = playerDropX();
        int y = playerDropY();
        int w = playerDropW();
        int count = Math.min(PLAYER_DROP_ROWS, rows.size() + 1);
        int h = 4 + count * playerDropRowH() + (rows.size() + 1 > PLAYER_DROP_ROWS ? 12 : 0);
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xFF0D1116);
        g.fill(x, y, x + w, y + h, 0xFF202B34);
        for (int i = playerScroll; i < Math.min(rows.size() + 1, playerScroll + PLAYER_DROP_ROWS); i++) {
            ClaimEditorClient.Permission row = i == 0 ? null : rows.get(i - 1);
            int yy = y + 2 + (i - playerScroll) * playerDropRowH();
            boolean sel = row == null ? selectedPlayerId == null : selectedPlayerId != null && selectedPlayerId.equals(row.id());
            g.fill(x + 2, yy, x + w - 2, yy + 18, sel ? 0xFF396B8E : 0xFF293741);
            String label = row == null ? "Everyone / Default" : row.name();
            if (font.width(label) > w - 14) {
                label = font.plainSubstrByWidth(label, w - 25) + "...";
            }
            g.drawString(font, label, x + 7, yy + 5, sel ? 0xFFFFE889 : 0xFFFFFFFF, true);
        }
        if (rows.size() + 1 > PLAYER_DROP_ROWS) {
            g.drawCenteredString(font, "mouse wheel to scroll", x + w / 2, y + 2 + PLAYER_DROP_ROWS * playerDropRowH(), 0xFFBDCBD7);
        }
    }

    /**
     * Uses the same free rule as cost, so the label and the charge agree.
     */
    private String costLabel() {
        return newSubdivision || selected != null && (selected.subdivision() || selected.admin())
                ? "EXTEND COST: FREE" : "EXTEND COST: $" + cost();
    }

    /**
     * Draws the cost box in the bottom bar between the Buy / Save and boundary buttons.
     */
    private void renderCost(GuiGraphics g) {
        int x = mapX0 + 214;
        int y = height - 32;
        int w = 170;
        g.fill(x, y, x + w, y + 20, 0xFF1B232A);
        g.fill(x, y, x + w, y + 1, 0xFF66737E);
        g.fill(x, y + 19, x + w, y + 20, 0xFF66737E);
        g.drawCenteredString(font, costLabel(), x + w / 2, y + 6, 0xFFFFDF63);
    }

    /** Screen.render draws the background too; render draws it once, before the map. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Refreshes state first so widgets draw with current labels, then draws background, map,
     * panel, widgets, text, and the dropdowns last so they cover the widgets beneath.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        refreshSelectionFromServer();
        updateWidgetText();
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.fill(4, 4, width - 4, height - 4, 0xFF10161B);
        renderMap(g);
        renderPermissionBackground(g);
        super.render(g, mouseX, mouseY, partialTick);
        renderPermissionText(g);
        renderCost(g);
        g.drawString(font, "Map: drag to pan | wheel to zoom", mapX0 + 12, mapY1 - 14, 0xFFFFFFFF, true);
        if (confirmDelete) {
            g.drawCenteredString(font, "Delete is armed. Press CONFIRM DELETE.", (mapX0 + mapX1) / 2, mapY0 + 15, 0xFFFF5555);
        }
        if (!status.isBlank()) {
            String line = font.width(status) > Math.max(120, width - panelX - 24)
                    ? font.plainSubstrByWidth(status, Math.max(100, width - panelX - 45)) + "..." : status;
            g.drawString(font, line, panelX + 10, mapY1 - 14, 0xFF222222, false);
        }
        renderDropdown(g);
        renderPlayerDropdown(g);
    }

    /**
     * Clicks are handled in priority order: open claim picker, open player dropdown, widgets,
     * permission rows, then the map.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && selectorOpen) {
            int x = dropX();
            int y = dropY();
            int w = dropW();
            List<Plot> plots = orderedPlots();
            int rows = Math.min(DROP_ROWS, Math.max(1, plots.size()));
            int h = 4 + rows * dropRowH() + (plots.size() > DROP_ROWS ? 12 : 0);
            if (mx >= x && mx < x + w && my >= y && my < y + h && !plots.isEmpty()) {
                // Row index from the click height. For example, a click 45 px below the list top
                // (y + 2) gives row 2.
                int local = (int) ((my - (y + 2)) / dropRowH());
                int idx = claimScroll + local;
                if (local >= 0 && local < DROP_ROWS && idx >= 0 && idx < plots.size()) {
                    select(plots.get(idx));
                    centerX = (minX + maxX) / 2.0D;
                    centerZ = (minZ + maxZ) / 2.0D;
                    invalidateMap();
                    return true;
                }
            }
            // A click outside an open picker only closes it. The strip of its own button is
            // excluded so the button's own toggle can close it.
            if (!(mx >= dropX() && mx < dropX() + dropW()
                    && my >= dropY() - 22 && my < dropY() - 1)) {
                selectorOpen = false;
                return true;
            }
        }
        if (button == 0 && playerSelectorOpen) {
            Plot p = liveSelected();
            List<ClaimEditorClient.Permission> rows = permissionRows(p);
            int x = playerDropX();
            int y = playerDropY();
            int w = playerDropW();
            // The list holds Everyone plus one row per override, as drawn.
            int count = Math.min(PLAYER_DROP_ROWS, rows.size() + 1);
            int h = 4 + count * playerDropRowH() + (rows.size() + 1 > PLAYER_DROP_ROWS ? 12 : 0);
            if (mx >= x && mx < x + w && my >= y && my < y + h) {
                int local = (int) ((my - (y + 2)) / playerDropRowH());
                int idx = playerScroll + local;
                // idx may equal rows.size() because row 0 is Everyone.
                if (local >= 0 && local < PLAYER_DROP_ROWS && idx >= 0 && idx <= rows.size()) {
                    selectedPlayerId = idx == 0 ? null : rows.get(idx - 1).id();
                    permissionScroll = 0;
                    playerSelectorOpen = false;
                    updateWidgetText();
                    return true;
                }
            }
            int sy = playerSelectorY();
            if (!(mx >= playerDropX() && mx < playerDropX() + playerDropW()
                    && my >= sy && my < sy + 21)) {
                playerSelectorOpen = false;
                return true;
            }
        }
        if (super.mouseClicked(mx, my, button)) {
            // The base class focuses the clicked button; a draft just opened gives the name box
            // the keys, so Space or Enter does not press the button again and buy it unnamed.
            if ((newClaim || newSubdivision) && (newClaimButton.isFocused() || subdivideButton.isFocused())) {
                setFocused(nameBox);
            }
            return true;
        }
        if (button == 0) {
            Plot p = liveSelected();
            if (p != null && !newClaim && !newSubdivision
                    && mx >= panelX + 10 && mx < width - 12
                    && my >= selectedPermissionsListY() && my < permissionListBottom()) {
                // Maps the click height to a row index in the full list.
                int j = permissionScroll + (int) ((my - selectedPermissionsListY()) / PERMISSION_ROW_H);
                // Only the rows drawn take a click, not the leftover pixels below the last one.
                if (j >= 0 && j < permissionRowCount() && j < permissionScroll + permissionVisibleRows()) {
                    ClaimEditorClient.Permission perm = selectedPlayerPermission(p);
                    if (modTab) {
                        ClaimEditorClient.InstalledMod mod = ClaimEditorClient.installedMods().get(j);
                        // Sends the opposite of the effective value shown in that row.
                        boolean allowed = !modAllowed(p, perm == null ? null : perm.id(), mod.id());
                        setModPermission(p, perm == null ? null : perm.id(), mod.id(), allowed);
                        status = "Mod " + mod.id() + ": " + (allowed ? "allow" : "deny")
                                + " for " + (perm == null ? "Everyone" : perm.name());
                    } else {
                        // XOR flips just the clicked bit. For example, flags 0b0101 with bit
                        // 0b0100 give 0b0001.
                        int flags = (perm == null ? p.globalFlags() : perm.flags()) ^ PERM_BITS[j];
                        if (perm == null) {
                            setGlobalPermission(p, flags);
                        } else {
                            setPermissionOverride(p, perm.name(), flags);
                        }
                        status = "Updated " + (perm == null ? "Everyone" : perm.name())
                                + " - " + PERM_NAMES[j] + ".";
                    }
                    return true;
                }
            }
            // A click on a plot selects it. The + 1 makes each block's far edge count as inside.
            // Any subdivision replaces a main hit, and among main claims the first one stays.
            if (inMap(mx, my)) {
                double worldX = wx(mx);
                double worldZ = wz(my);
                ClaimEditorClient.Plot hit = null;
                for (ClaimEditorClient.Plot q : ClaimEditorClient.plots()) {
                    if (worldX >= q.minX() && worldX <= q.maxX() + 1
                            && worldZ >= q.minZ() && worldZ <= q.maxZ() + 1
                            && (hit == null || q.subdivision())) {
                        hit = q;
                    }
                }
                if (hit != null) {
                    select(hit);
                    return true;
                }
                // Empty map starts a pan.
                dragging = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the centre opposite to the mouse so the terrain follows the cursor. For example, dx 10
     * at 2 blocks per pixel shifts the view 20 blocks.
     */
    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && dragging) {
            centerX -= dx * blocksPerPixel;
            centerZ -= dy * blocksPerPixel;
            invalidateMap();
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    /**
     * Wheel priority: claim picker, player dropdown, permission list, then map zoom. Each
     * dropdown's scroll area includes an 18 px footer strip.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        if (selectorOpen && mx >= dropX() && mx < dropX() + dropW()
                && my >= dropY() && my < dropY() + DROP_ROWS * dropRowH() + 18) {
            claimScroll = Math.max(0, Math.min(Math.max(0, orderedPlots().size() - DROP_ROWS),
                    claimScroll + (vertical < 0 ? 1 : -1)));
            return true;
        }
        if (playerSelectorOpen && mx >= playerDropX() && mx < playerDropX() + playerDropW()
                && my >= playerDropY() && my < playerDropY() + PLAYER_DROP_ROWS * playerDropRowH() + 18) {
            Plot p = liveSelected();
            int size = permissionRows(p).size();
            playerScroll = Math.max(0, Math.min(Math.max(0, size + 1 - PLAYER_DROP_ROWS),
                    playerScroll + (vertical < 0 ? 1 : -1)));
            return true;
        }
        if (mx >= panelX + 8 && mx < width - 12
                && my >= selectedPermissionsListY() && my <= permissionListBottom()) {
            permissionScroll += vertical < 0 ? 1 : -1;
            clampPermissionScroll();
            return true;
        }
        // Zooms by 1.22 per notch, so one notch up gives 1 / 1.22, about 0.82 times the blocks per
        // pixel. It then recentres so the world point under the cursor stays in place.
        if (inMap(mx, my)) {
            double beforeX = wx(mx);
            double beforeZ = wz(my);
            blocksPerPixel = Math.max(0.0625D, Math.min(16.0D,
                    blocksPerPixel * Math.pow(1.22D, -vertical)));
            centerX = beforeX - (mx - (mapX0 + mapX1) / 2.0D) * blocksPerPixel;
            centerZ = beforeZ - (my - (mapY0 + mapY1) / 2.0D) * blocksPerPixel;
            invalidateMap();
            return true;
        }
        return super.mouseScrolled(mx, my, horizontal, vertical);
    }

    /**
     * Clears the preview so nothing stays drawn after the editor closes, then returns to the
     * previous screen.
     */
    @Override
    public void onClose() {
        previewActive = false;
        Minecraft.getInstance().setScreen(previous);
    }

    /**
     * Keeps the game running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
