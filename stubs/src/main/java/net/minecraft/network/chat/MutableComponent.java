// Stand-in for Minecraft's MutableComponent: a literal text or a translation key with arguments,
// a Style and sibling components appended after it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Text and key live on the component here; Minecraft keeps them in separate contents objects.
 */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String literal, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** The literal text, or null for a translatable component. */
    public String getText() { return literal; }
    /** The translation key, or null for a literal component. */
    public String getKey() { return key; }
    public Object[] getArgs() { return args == null ? new Object[0] : args.clone(); }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) { return setStyle(style); }

    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    /** This component's own text, without siblings; translations fill %s, %d and %n$s. */
    public String ownText() {
        if (literal != null) return literal;
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder sb = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int last = 0, next = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            // Any letter takes an argument here, so %d prints like %s; Minecraft accepts only %s
            // and %% and flags others as format errors.
            if (m.group(2).equals("%")) {
                sb.append('%');
                continue;
            }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An out-of-range index prints nothing here, where Minecraft treats it as a format
            // error.
            if (i >= 0 && i < args.length) sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return sb.append(pattern.substring(last)).toString();
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(literal, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(literal, c.literal) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings); }

    @Override public String toString() { return literal != null ? "literal{" + literal + "}" : "translation{" + key + Arrays.toString(args) + "}"; }
}
