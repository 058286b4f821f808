// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType, written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A single word (letters, digits and _ - . +) or the whole rest of the line. */
public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (greedy) return reader.readRemaining();
        int start = reader.getCursor();
        String word = reader.readToken("a word");
        // Brigadier's word stops at the first disallowed character and returns what came before
        // it; this stub instead fails the whole token at that character.
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+')) {
                reader.setCursor(start + i);
                throw reader.error("Invalid character '" + c + "' in word '" + word + "'");
            }
        }
        return word;
    }
}
