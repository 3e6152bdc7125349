// Stand-in for Brigadier, which no registry here serves: only what the mod and the example host call.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over a command line, for the argument types to read their values with. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space or the end of the line. */
    public String readWord() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        if (start == cursor) throw new CommandSyntaxException("Expected a value at position " + start);
        return string.substring(start, cursor);
    }

    /** Reads a string in double quotes, where \" and \\ stand for " and \, or else one word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') return readWord();
        int start = cursor++;
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '"') return result.toString();
            if (c == '\\' && canRead()) c = string.charAt(cursor++);
            result.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string at position " + start);
    }
}
