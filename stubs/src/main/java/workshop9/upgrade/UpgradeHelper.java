// Stand-in for the IDE's upgrade helpers: a temporary folder per upgrader class.
package workshop9.upgrade;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.bea.workshop.upgrade81.IUpgrader;

public class UpgradeHelper {
    private static final Map<Class<?>, File> _tempDirs = new HashMap<Class<?>, File>();

    public static synchronized File getTempDir(IUpgrader.IUpgradeContext context, Class<?> owner) throws IOException {
        File dir = _tempDirs.get(owner);
        if (dir == null || !dir.isDirectory()) {
            dir = Files.createTempDirectory("upgrade81-" + owner.getSimpleName()).toFile();
            _tempDirs.put(owner, dir);
        }
        return dir;
    }

    public static synchronized void deleteTempFiles(IUpgrader.IUpgradeContext context, Class<?> owner) {
        File dir = _tempDirs.remove(owner);
        if (dir != null)
            delete(dir);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
