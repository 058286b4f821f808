// Stand-in for Brigadier's com.mojang.brigadier.arguments.BoolArgumentType, written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** "true" or "false". */
public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() { return new BoolArgumentType(); }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads up to a space; Brigadier's bool parser also accepts quoted values and stops at
        // non-word characters.
        String token = reader.readToken("true or false");
        if (token.equals("true")) return true;
        if (token.equals("false")) return false;
        reader.setCursor(start);
        throw reader.error("Invalid bool, expected true or false but found '" + token + "'");
    }
}
