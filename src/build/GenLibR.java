/*
 * Generates one R.java per library package so each library's resource fields carry the app's
 * linked values. The app's R.txt is read into a map keyed "type name" with values "javatype
 * value". Each unpacked AAR folder contributes the keys in its own R.txt. Keys the app map lacks
 * are printed as skipped and left out. All collected symbols are grouped by the package found in
 * that AAR's manifest, then written out.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes the R class of every unpacked AAR: only the symbols that the AAR's own R.txt names, with
 * the values of the app's linked symbol table (aapt's R.txt), so that library code finds its
 * resources at run time. Run as: java GenLibR.java app/R.txt aarsDir outputDir
 */
public class GenLibR {
    public static void main(String[] args) throws IOException {
        Map<String, String> app = read(Path.of(args[0]));
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        List<Path> aars;
        try (Stream<Path> s = Files.list(Path.of(args[1]))) {
            // Sorting the folder names keeps the order of the "skipped" log lines the same from
            // run to run.
            aars = s.sorted().toList();
        }
        Map<String, Map<String, String>> byPackage = new TreeMap<>();
        for (Path aar : aars) {
            Path rTxt = aar.resolve("R.txt");
            Path manifest = aar.resolve("AndroidManifest.xml");
            // Folders without a non-empty R.txt or without a manifest file are passed over.
            if (!Files.isRegularFile(rTxt) || Files.size(rTxt) == 0 || !Files.isRegularFile(manifest)) {
                continue;
            }
            Matcher m = pkg.matcher(Files.readString(manifest));
            if (!m.find()) {
                continue;
            }
            // AARs that declare the same package share one map, so their symbols merge into a
            // single R class.
            Map<String, String> symbols = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String key : read(rTxt).keySet()) {
                String value = app.get(key);
                if (value == null) {
                    System.out.println("GenLibR: skipped " + key + " of " + aar.getFileName());
                } else {
                    symbols.put(key, value);
                }
            }
        }
        for (Map.Entry<String, Map<String, String>> e : byPackage.entrySet()) {
            write(Path.of(args[2]), e.getKey(), e.getValue());
        }
    }

    /** Reads "int[] styleable Name { ... }" and "int type name value" lines, keyed "type name". */
    static Map<String, String> read(Path file) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            // The limit of 4 keeps a styleable's whole brace list in p[3]. For example, "int[]
            // styleable Foo { 1, 2 }" becomes key "styleable Foo" and value "int[] { 1, 2 }".
            // Lines with fewer than four tokens are dropped.
            String[] p = line.trim().split(" ", 4);
            if (p.length == 4) {
                map.put(p[1] + " " + p[2], p[0] + " " + p[3]);
            }
        }
        return map;
    }

    static void write(Path out, String pkg, Map<String, String> symbols) throws IOException {
        Map<String, List<String>> classes = new TreeMap<>();
        for (Map.Entry<String, String> e : symbols.entrySet()) {
            String[] key = e.getKey().split(" ");
            // The limit of 2 splits "int[] { 1, 2 }" into the Java type and the whole initializer.
            String[] value = e.getValue().split(" ", 2);
            // Nested classes come out in type order, and fields in name order, because both maps
            // are TreeMaps.
            classes.computeIfAbsent(key[0], k -> new ArrayList<>()).add(
                    "        public static final " + value[0] + " " + key[1] + " = " + value[1] + ";");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> c : classes.entrySet()) {
            sb.append("    public static final class ").append(c.getKey()).append(" {\n");
            c.getValue().forEach(l -> sb.append(l).append('\n'));
            sb.append("    }\n");
        }
        // Dots become folders, so package a.b.c is written to out/a/b/c/R.java.
        Path dir = out.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("R.java"), sb.append("}\n").toString());
    }
}
