// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher, written from the mod's callers.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

/** Holds the registered command tree and runs typed command lines (without the leading slash). */
public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    /** Registers a root literal; a second registration of the same name merges into the first. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /**
     * Parses the line through the tree, trying literal children before argument children and
     * skipping children whose requirement the source fails, then runs the command it reaches.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandSyntaxException[] best = new CommandSyntaxException[1];
        Command<S> command = walk(root, reader, source, arguments, best);
        if (command == null) throw best[0];
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                            CommandSyntaxException[] best) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return node.getCommand();
            keep(best, reader.error(node == root ? "Unknown command" : "Incomplete command"));
            return null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                keep(best, reader.error("Expected whitespace to end one argument"));
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    arguments.put(argument.getName(), argument.getType().parse(reader));
                } else {
                    String word = reader.readToken("a command name");
                    if (!word.equals(child.getName())) continue;
                }
            } catch (CommandSyntaxException e) {
                keep(best, e);
                continue;
            }
            Command<S> command = walk(child, reader, source, arguments, best);
            if (command != null) return command;
            arguments.remove(child.getName());
        }
        reader.setCursor(start);
        keep(best, reader.error(node == root ? "Unknown command '" + reader.getString().split(" ", 2)[0] + "'" : "Unknown or incomplete command"));
        return null;
    }

    /** Keeps the error found furthest into the line; on a tie the first one stays. */
    private static void keep(CommandSyntaxException[] best, CommandSyntaxException error) {
        if (best[0] == null || error.getCursor() > best[0].getCursor()) best[0] = error;
    }
}
