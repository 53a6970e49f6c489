import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

/**
 * Rewrites libraries built on the old support library (android.support.*) to AndroidX, in place,
 * with Google's jetifier-processor and its default mapping: classes, layouts and manifests.
 * Usage: java -cp <jetifier classpath> build/Jetify.java FILE.aar|FILE.jar...
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false /* reversed */, false /* rewriting the support library itself */,
                true /* fallback for unknown types */, false /* ambiguous packages */,
                true /* strip signatures */, null /* data binding version */);
        for (String name : args) {
            File in = new File(name);
            // The processor writes a second file beside the input, and the move replaces the input
            // only after the transform returned. A transform that throws leaves the original
            // library in place.
            File out = new File(in.getParentFile(), "jetified-" + in.getName());
            processor.transform(Set.of(new FileMapping(in, out)), true);
            // REPLACE_EXISTING is required because the input file still exists at this point.
            Files.move(out.toPath(), in.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("jetified " + in.getName());
        }
    }
}
