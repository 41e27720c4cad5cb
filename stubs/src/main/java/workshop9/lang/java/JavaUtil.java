// Stand-in for the IDE's Java naming helpers.
package workshop9.lang.java;

import javax.lang.model.SourceVersion;

public class JavaUtil {
    /** A file base name that can be a Java class name. */
    public static boolean isAllowableFilename(String baseName) {
        return SourceVersion.isIdentifier(baseName) && !SourceVersion.isKeyword(baseName);
    }
}
