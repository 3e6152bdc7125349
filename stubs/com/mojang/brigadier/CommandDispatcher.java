// Stand-in for Brigadier, which no registry here serves: only what the mod and the example host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree, runs typed lines through it and completes partly typed ones. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Runs a line (without its slash) and returns what its command returned. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(input, 0, root, source);
    }

    private int execute(String input, int start, CommandNode<S> node, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input, start);
        Map<String, Object> arguments = new HashMap<>();
        while (reader.canRead()) {
            node = parseChild(node, reader, arguments);
            if (node.getRedirect() != null && reader.canRead()) {
                // A fork takes the rest of the line: it runs once for each source that the modifier gives.
                int result = 0;
                for (S forked : node.getModifier().apply(new CommandContext<>(source, input, arguments))) {
                    result += execute(input, reader.getCursor(), node.getRedirect(), forked);
                }
                return result;
            }
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Reads the next word with the first child of {@code node} that takes it, and the space after it. */
    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            try {
                Object value = child.parse(reader);
                if (reader.canRead()) {
                    if (reader.peek() != ' ') throw new CommandSyntaxException("Expected a space at position " + reader.getCursor());
                    reader.skip();
                }
                if (!child.isLiteral()) arguments.put(child.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                reader.setCursor(start);
                if (error == null || !child.isLiteral()) error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown command word at position " + start);
    }

    /** The words that may follow a partly typed line, as chat offers them on Tab. */
    public List<String> complete(String input, S source) {
        StringReader reader = new StringReader(input, 0);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        List<String> result = new ArrayList<>();
        try {
            while (input.indexOf(' ', reader.getCursor()) >= 0) {
                node = parseChild(node, reader, arguments);
                if (node.getRedirect() != null) node = node.getRedirect();
            }
            String typed = input.substring(reader.getCursor());
            for (CommandNode<S> child : node.getChildren()) {
                SuggestionProvider<S> provider = child.getSuggestions();
                if (child.isLiteral() && child.getName().startsWith(typed)) {
                    result.add(child.getName());
                } else if (provider != null) {
                    CommandContext<S> context = new CommandContext<>(source, input, arguments);
                    result.addAll(provider.getSuggestions(context, new SuggestionsBuilder(input, reader.getCursor())).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            // A line that does not parse up to its last word has nothing to offer.
        }
        return result;
    }
}
