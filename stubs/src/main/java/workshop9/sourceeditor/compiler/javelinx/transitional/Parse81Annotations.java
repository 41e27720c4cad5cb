// Stand-in for the host's 8.1 javadoc-tag parser: @prefix:name attr="value" attr='value' and attr:: ... :: blocks.
package workshop9.sourceeditor.compiler.javelinx.transitional;

import java.util.ArrayList;
import java.util.List;

import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;

public class Parse81Annotations {
    public static class Parse81Result {
        private final List<JavaDocTag> _tags = new ArrayList<JavaDocTag>();
        private String _description = "";
        private boolean _error;

        public boolean hasError() {
            return _error;
        }

        public JavaDocTag[] getTags() {
            return _tags.toArray(new JavaDocTag[0]);
        }

        /** The comment text before its first tag. */
        public String getDescription() {
            return _description;
        }
    }

    /** Parses a javadoc comment, with or without its delimiters. */
    public static Parse81Result parse(String comment) {
        String text = comment.trim();
        if (text.startsWith("/**"))
            text = text.substring(3);
        if (text.endsWith("*/"))
            text = text.substring(0, text.length() - 2);
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\r?\n|\r", -1))
            sb.append(line.replaceFirst("^\\s*\\*(?!/) ?", "")).append('\n');
        text = sb.toString();

        Parse81Result result = new Parse81Result();
        int tagStart = nextTag(text, 0, result);
        result._description = text.substring(0, tagStart < 0 ? text.length() : tagStart).trim();
        while (tagStart >= 0) {
            int nameEnd = tagStart + 1;
            while (nameEnd < text.length() && !Character.isWhitespace(text.charAt(nameEnd)))
                nameEnd++;
            int next = nextTag(text, nameEnd, result);
            JavaDocTag tag = new JavaDocTag();
            tag.setName(text.substring(tagStart + 1, nameEnd));
            String body = text.substring(nameEnd, next < 0 ? text.length() : next);
            tag.setValue(body.trim());
            if (tag.getName().indexOf(':') >= 0)
                parseAttributes(tag, body, result);
            result._tags.add(tag);
            tagStart = next;
        }
        return result;
    }

    /** The next '@' that starts a line, skipping ":: ... ::" blocks; -1 when there is none. */
    private static int nextTag(String text, int from, Parse81Result result) {
        boolean lineStart = from == 0 || text.charAt(from - 1) == '\n';
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ':' && text.startsWith("::", i) && i > 0 && isNameChar(text.charAt(i - 1))) {
                int close = text.indexOf("::", i + 2);
                if (close < 0) {
                    result._error = true;
                    return -1;
                }
                i = close + 1;
                lineStart = false;
            } else if (c == '\n') {
                lineStart = true;
            } else if (c == '@' && lineStart) {
                return i;
            } else if (!Character.isWhitespace(c)) {
                lineStart = false;
            }
        }
        return -1;
    }

    private static void parseAttributes(JavaDocTag tag, String body, Parse81Result result) {
        int i = 0;
        while (i < body.length()) {
            while (i < body.length() && Character.isWhitespace(body.charAt(i)))
                i++;
            int nameStart = i;
            while (i < body.length() && isNameChar(body.charAt(i)))
                i++;
            if (i == nameStart) {
                i++;
                continue;
            }
            String name = body.substring(nameStart, i);
            String value;
            if (body.startsWith("::", i)) {
                int close = body.indexOf("::", i + 2);
                if (close < 0) {
                    result._error = true;
                    return;
                }
                value = body.substring(i + 2, close).trim();
                i = close + 2;
            } else {
                int eq = i;
                while (eq < body.length() && Character.isWhitespace(body.charAt(eq)))
                    eq++;
                if (eq >= body.length() || body.charAt(eq) != '=')
                    continue;
                i = eq + 1;
                while (i < body.length() && Character.isWhitespace(body.charAt(i)))
                    i++;
                if (i < body.length() && (body.charAt(i) == '"' || body.charAt(i) == '\'')) {
                    int close = body.indexOf(body.charAt(i), i + 1);
                    if (close < 0) {
                        result._error = true;
                        return;
                    }
                    value = body.substring(i + 1, close);
                    i = close + 1;
                } else {
                    int end = i;
                    while (end < body.length() && !Character.isWhitespace(body.charAt(end)))
                        end++;
                    value = body.substring(i, end);
                    i = end;
                }
            }
            JavaDocAttribute attr = new JavaDocAttribute();
            attr.setName(name);
            attr.setValue(value);
            tag.addChild(attr);
        }
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.';
    }
}
