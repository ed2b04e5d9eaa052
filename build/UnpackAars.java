import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step: Maven puts no AAR on a class path, so this copies each AAR's classes.jar and
 * libs/*.jar entries into the build's classes (androidx.test's into the test classes) and its
 * res/ into a folder of its own for aapt. It also copies the splash library's res, less
 * values/refs.xml, whose alias would hide the app's own launch_screen layout.
 * Last, it makes the folder for aapt's R sources, which aapt doesn't make.
 * Arguments: AAR folder, classes folder, test classes folder, splash library's res folder, R folder.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path aars = Paths.get(args[0]);
        try (Stream<Path> files = Files.list(aars)) {
            for (Path aar : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".aar"))::iterator) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path classes = Paths.get(name.startsWith("androidx.test.") ? args[2] : args[1]);
                try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        if (e.isDirectory()) {
                            continue;
                        }
                        if (e.getName().startsWith("res/")) {
                            copy(zip, aars.resolve(name).resolve(e.getName()));
                        } else if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
                            unjar(zip, classes);
                        }
                    }
                }
            }
        }
        Path splash = Paths.get(args[3]);
        try (Stream<Path> files = Files.walk(splash)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                if (!f.endsWith(Paths.get("values", "refs.xml"))) {
                    try (InputStream in = Files.newInputStream(f)) {
                        copy(in, aars.resolve("splash/res").resolve(splash.relativize(f).toString()));
                    }
                }
            }
        }
        Files.createDirectories(Paths.get(args[4]));
    }

    private static void unjar(InputStream jar, Path into) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
                copy(zip, into.resolve(e.getName()));
            }
        }
    }

    private static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
