// Stand-in for Brigadier, which no registry here serves: only what the mod and the example host call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A number within [min, max]; a value out of range is refused. */
public class DoubleArgumentType implements ArgumentType<Double> {
    /**
     * Parsing uses Double.parseDouble, so forms such as 1e5 are accepted here, while Brigadier
     * reads a double from digits, '.' and '-' only and refuses them.
     */
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readWord();
        double value;
        try {
            value = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number, found '" + word + "'");
        }
        if (!(value >= min)) throw new CommandSyntaxException("The number may not be below " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("The number may not be above " + max + ", found " + value);
        return value;
    }
}
