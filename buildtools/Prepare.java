import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: gathers the three source folders into one generated source root.
 *
 * <p>002_dradanor and 003_util are copied as they are; 001_dradanor is copied with every
 * intermediary token (class_N, method_N, field_N, comp_N) rewritten through names.tsv. Files named
 * in out-of-build.tsv are left out. A row whose key is a qualified name (org.lwjgl.glfw.GLFW) points
 * that name of 001 at its newer counterpart. Run as: java buildtools/Prepare.java ROOT OUT_DIR [lenient]
 * (lenient: a token with no row is left as it is and only reported, so the compiler names the files).
 */
public class Prepare {
    static final String[] FOLDERS = {"001_dradanor", "002_dradanor", "003_util"};
    static final Pattern CLASS_CHAIN = Pattern.compile(
        "(?<prefix>net([./])minecraft\\2)?(?<chain>class_\\d+(?:[.$]class_\\d+)*)");
    static final Pattern NET_VARIABLE = Pattern.compile("[\\w>\\]]\\s+net\\s*[=;,)]");
    static final Pattern MEMBER = Pattern.compile("\\b(?:method|field|comp)_\\d+\\b");
    static final Pattern MC_IMPORT = Pattern.compile(
        "(?m)^import\\s+net\\.minecraft\\.class_\\d+(?:\\.class_\\d+)*\\s*;[ \\t]*\\r?\\n");

    final Map<String, String> names = new HashMap<>();
    final Map<String, String> qualifiedNames = new HashMap<>();
    boolean lenient;
    final Set<String> missing = new TreeSet<>();

    public static void main(String[] args) throws IOException {
        Path root = Path.of(args[0]);
        Path out = Path.of(args[1]);
        Prepare prepare = new Prepare();
        prepare.lenient = args.length > 2 && args[2].equals("lenient");
        prepare.run(root, out);
    }

    void run(Path root, Path out) throws IOException {
        for (String line : Files.readAllLines(root.resolve("buildtools/names.tsv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cols = line.split("\t");
            if (cols[0].contains(".")) {
                qualifiedNames.put(cols[0].trim(), cols[1].trim());
                continue;
            }
            String prev = names.put(cols[0].trim(), cols[1].trim());
            if (prev != null && !prev.equals(cols[1].trim()) && lenient)
                System.out.println("[prepare] lenient: " + cols[0] + " is mapped twice: " + prev + ", " + cols[1]);
            else if (prev != null && !prev.equals(cols[1].trim()))
                throw new IllegalStateException("names.tsv: " + cols[0] + " is mapped twice: " + prev + ", " + cols[1]);
        }
        Set<String> excluded = new LinkedHashSet<>();
        for (String line : Files.readAllLines(root.resolve("buildtools/out-of-build.tsv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            excluded.add(line.split("\t")[0].trim());
        }
        deleteTree(out);
        int copied = 0;
        List<String> problems = new ArrayList<>();
        for (String folder : FOLDERS) {
            Path src = root.resolve(folder).resolve("src/main/java");
            List<Path> files;
            try (Stream<Path> walk = Files.walk(src)) {
                files = walk.filter(p -> p.toString().endsWith(".java")).sorted().toList();
            }
            for (Path file : files) {
                String rel = root.relativize(file).toString().replace('\\', '/');
                if (excluded.remove(rel)) continue;
                String text = Files.readString(file, StandardCharsets.UTF_8);
                if (folder.startsWith("001")) {
                    int before = missing.size();
                    text = remap(text);
                    if (missing.size() > before) problems.add(rel);
                }
                Path target = out.resolve(src.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.writeString(target, text, StandardCharsets.UTF_8);
                copied++;
            }
        }
        if (!excluded.isEmpty())
            System.out.println("[prepare] out-of-build.tsv names files that do not exist: " + excluded);
        if (!missing.isEmpty() && lenient) {
            System.out.println("[prepare] lenient: tokens with no row left as they are: " + String.join(" ", missing));
        } else if (!missing.isEmpty()) {
            System.err.println("[prepare] tokens with no entry in buildtools/names.tsv: " + String.join(" ", missing));
            System.err.println("[prepare] used by: " + String.join(" ", problems));
            System.exit(1);
        }
        System.out.println("[prepare] " + copied + " source files in the build");
    }

    String remap(String text) {
        for (Map.Entry<String, String> e : qualifiedNames.entrySet()) {
            for (String sep : new String[] {".", "/"}) {
                String from = e.getKey().replace(".", sep);
                String to = e.getValue().replace(".", sep);
                String before = sep.equals(".") ? "(?<![\\w.$])" : "(?:(?<![\\w/$])|(?<=\\WL))";
                text = Pattern.compile(before + Pattern.quote(from) + "(?![\\w$])")
                    .matcher(text).replaceAll(Matcher.quoteReplacement(to));
            }
        }
        // A file with a variable named net would hide the package of the fully qualified names:
        // there the imports stay and the bare tokens become simple names.
        boolean simpleNames = NET_VARIABLE.matcher(text).find();
        if (!simpleNames) text = MC_IMPORT.matcher(text).replaceAll("");
        Matcher m = CLASS_CHAIN.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int start = m.start();
            boolean wordBefore = m.group("prefix") == null && start > 0
                && Character.isJavaIdentifierPart(text.charAt(start - 1));
            int end = m.end();
            boolean wordAfter = end < text.length() && Character.isJavaIdentifierPart(text.charAt(end));
            if (wordBefore || wordAfter) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                continue;
            }
            String chain = m.group("chain");
            String[] tokens = chain.split("[.$]");
            String last = tokens[tokens.length - 1];
            String mapped = names.get(last);
            if (mapped == null) {
                missing.add(last);
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                continue;
            }
            String prefix = m.group("prefix");
            boolean slash = prefix != null && prefix.contains("/");
            boolean binary = chain.contains("$");
            boolean qualified = prefix == null && start > 0 && text.charAt(start - 1) == '.';
            String replacement;
            if (qualified || (simpleNames && prefix == null)) {
                // Outer.class_N: only the simple name of the nested class.
                replacement = mapped.substring(Math.max(mapped.lastIndexOf('.'), mapped.lastIndexOf('$')) + 1);
            } else if (slash) {
                replacement = mapped.replace('.', '/');
            } else if (binary) {
                replacement = mapped;
            } else {
                replacement = mapped.replace('$', '.');
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        text = sb.toString();

        Matcher mm = MEMBER.matcher(text);
        sb = new StringBuilder();
        while (mm.find()) {
            String mapped = names.get(mm.group());
            if (mapped == null) {
                missing.add(mm.group());
                mapped = mm.group();
            }
            mm.appendReplacement(sb, Matcher.quoteReplacement(mapped));
        }
        mm.appendTail(sb);
        return sb.toString();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }
}
