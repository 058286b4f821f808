// Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode, written from the mod's callers.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;

/** A node matched by typing its name exactly. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }
}
