// Stand-in for Brigadier's com.mojang.brigadier.arguments.LongArgumentType, written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A whole number (long) no smaller than min. */
public class LongArgumentType implements ArgumentType<Long> {
    private final long min;

    private LongArgumentType(long min) {
        this.min = min;
    }

    public static LongArgumentType longArg(long min) { return new LongArgumentType(min); }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads up to a space; Brigadier's long parser stops at the first character other than a
        // digit, '-' or '.'.
        String token = reader.readToken("a long");
        long value;
        try {
            value = Long.parseLong(token);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw reader.error("Invalid long '" + token + "'");
        }
        if (value < min) {
            reader.setCursor(start);
            throw reader.error("Long must be at least " + min + ", found " + value);
        }
        return value;
    }
}
