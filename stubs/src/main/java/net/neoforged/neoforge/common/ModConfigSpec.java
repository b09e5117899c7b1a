// Stand-in for NeoForge's ModConfigSpec: typed config values with comments and ranges, kept in a TOML
// file through night-config (values outside their range or of the wrong type are corrected on load).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    public boolean isLoaded() { return file != null; }

    /** Host: reads the file (if any), corrects every value into its spec, then writes the file back. */
    public void load(Path path) {
        CommentedConfig read = TomlFormat.newConfig(LinkedHashMap::new);
        if (Files.exists(path)) new TomlParser().parse(path, read, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
        for (ConfigValue<?> v : values) v.load(read.get(v.path));
        file = path;
        save();
    }

    public void save() {
        if (file == null) throw new IllegalStateException("Config is not loaded");
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) out.set(v.path, v.value);
        comments.forEach((p, c) -> { if (out.contains(p)) out.setComment(p, c); });
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new TomlWriter().write(out, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = pendingComment == null ? comment : pendingComment + "\n" + comment;
            return this;
        }

        public Builder push(String name) {
            current.add(name);
            takeComment(List.copyOf(current), null);
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalStateException("pop() without push()");
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(path(name), def), null);
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), def, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(path(name), def, min, max), "Range: " + min + " ~ " + max);
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Unclosed push: " + current);
            return new ModConfigSpec(List.copyOf(values), comments);
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(current);
            p.add(name);
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value, String rangeNote) {
            for (ConfigValue<?> v : values)
                if (v.path.equals(value.path)) throw new IllegalArgumentException("Duplicate config path " + value.path);
            values.add(value);
            takeComment(value.path, rangeNote);
            return value;
        }

        private void takeComment(List<String> p, String extra) {
            String c = pendingComment == null ? extra : extra == null ? pendingComment : pendingComment + "\n" + extra;
            if (c != null) comments.put(p, c);
            pendingComment = null;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        private final T def;
        private final Function<Object, T> reader;
        T value;

        ConfigValue(List<String> path, T def, Function<Object, T> reader) {
            this.path = path;
            this.def = def;
            this.reader = reader;
            this.value = def;
        }

        void load(Object raw) {
            T v = raw == null ? null : reader.apply(raw);
            value = v == null ? def : v;
        }

        /**
         * Gives the default before the spec is loaded, whereas NeoForge's ConfigValue.get throws
         * IllegalStateException then.
         */
        public T get() { return value; }
        public void set(T v) { value = v; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def) {
            super(path, def, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, int min, int max) {
            super(path, def, raw -> raw instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                    ? (int) Math.max(min, Math.min(max, n.longValue())) : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, double min, double max) {
            super(path, def, raw -> raw instanceof Number n && !Double.isNaN(n.doubleValue())
                    ? Math.max(min, Math.min(max, n.doubleValue())) : null);
        }
    }
}
