// Stand-in for the IDE's compiler service: languages by file extension, type signatures of source classes, file refresh.
package workshop9.sourceeditor.compiler;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import com.bea.compiler.ILanguage;
import com.bea.compiler.client.MirrorUtils;
import com.sun.mirror.declaration.Declaration;

import workshop9.document.DocumentSvc;
import workshop9.lang.java.element.JavaClass;

public class CompilerSvc {
    public interface I {
        Javelin getJavelin();

        /** The mirror declaration of a source class. */
        Object getTypeSignatures(JavaClass javaClass);

        /** Forgets what was read of that file, so it is read again. */
        void refreshFile(URI uri);
    }

    /** The compiler: which language compiles which file extension. */
    public static class Javelin {
        private final ILanguage _java = new ILanguage() {
            public String toString() {
                return "Java";
            }
        };
        private final Map<String, ILanguage> _languages = new HashMap<String, ILanguage>(Map.of("java", _java));

        public ILanguage getJavaLanguage() {
            return _java;
        }

        public void setDefaultLanguageForExtension(String extension, ILanguage language) {
            _languages.put(extension, language);
        }

        public ILanguage getLanguageForExtension(String extension) {
            return _languages.get(extension);
        }
    }

    private static final I INSTANCE = new I() {
        private final Javelin _javelin = new Javelin();

        public Javelin getJavelin() {
            return _javelin;
        }

        public Object getTypeSignatures(JavaClass javaClass) {
            return MirrorUtils.declaration(javaClass);
        }

        public void refreshFile(URI uri) {
            DocumentSvc.get().close(uri);
        }
    };

    public static I get() {
        return INSTANCE;
    }

    /** The source class a mirror declaration of this service stands for. */
    public static JavaClass getJavaClass(Declaration declaration) {
        return MirrorUtils.javaClass(declaration);
    }
}
