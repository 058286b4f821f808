// Stand-in for Brigadier's com.mojang.brigadier.StringReader, written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over one typed command line. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads up to the next space (or the end); fails when that is empty. */
    public String readToken(String what) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        if (cursor == start) throw error("Expected " + what);
        return string.substring(start, cursor);
    }

    /** Reads the rest of the line. */
    public String readRemaining() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }
}
