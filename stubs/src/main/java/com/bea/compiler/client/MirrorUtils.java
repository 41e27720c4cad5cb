// Stand-in for the host compiler's mirror helpers: type mirrors of source classes, with their interfaces resolved to source files.
package com.bea.compiler.client;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.bea.wlw.filesystem.IFile;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ClassType;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.InterfaceType;

import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.lang.java.JavaDocument;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaPackage;
import workshop9.lang.java.element.JavaUnit;

public class MirrorUtils {
    /** The file of a compiled type. */
    public interface JavelinFile {
        IFile getIFile();
    }

    public static class Type {
        /** The declared type of a declaration made by this stand-in; null for any other. */
        public static Object getTypeMirror(TypeDeclaration declaration) {
            JavaClass c = declaration == null ? null : javaClass(declaration);
            return c == null ? null : mirror(c.getIsInterface() ? InterfaceType.class : ClassType.class, c);
        }

        public static JavelinFile getJavelinFile(DeclaredType type) {
            final JavaClass c = javaClass(type);
            return () -> c.getDocument().getIFile();
        }
    }

    /** The declaration of a source class. */
    public static Declaration declaration(JavaClass c) {
        return (Declaration) mirror(c.getIsInterface() ? InterfaceDeclaration.class : ClassDeclaration.class, c);
    }

    /** The source class behind a mirror of this stand-in, or null. */
    public static JavaClass javaClass(Object mirror) {
        if (mirror == null || !Proxy.isProxyClass(mirror.getClass()) || !(Proxy.getInvocationHandler(mirror) instanceof Handler))
            return null;
        return ((Handler) Proxy.getInvocationHandler(mirror))._class;
    }

    private static Object mirror(Class<?> type, JavaClass c) {
        return Proxy.newProxyInstance(MirrorUtils.class.getClassLoader(), new Class<?>[] { type }, new Handler(c));
    }

    private static class Handler implements InvocationHandler {
        private final JavaClass _class;

        Handler(JavaClass c) {
            _class = c;
        }

        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            switch (method.getName()) {
            case "getDeclaration":
                return declaration(_class);
            case "getSuperinterfaces":
                return superinterfaces(_class);
            case "getSimpleName":
                return _class.getName();
            case "hashCode":
                return _class.hashCode();
            case "equals":
                return args[0] != null && javaClass(args[0]) == _class;
            case "toString":
                return _class.getName();
            default:
                // Any other mirror method, such as getQualifiedName or getMethods, throws
                // UnsupportedOperationException in this stub, whereas the com.sun.mirror
                // declarations and types define all of them.
                throw new UnsupportedOperationException("mirror " + method.getName());
            }
        }
    }

    /** The interfaces a class implements whose source is found beside it or through its imports. */
    private static Collection<InterfaceType> superinterfaces(JavaClass c) {
        List<InterfaceType> list = new ArrayList<InterfaceType>();
        JavaDocument doc = c.getDocument();
        JavaUnit unit = (JavaUnit) doc.waitForRootElement();
        File folder = new File(doc.getURI()).getParentFile();
        File root = folder;
        for (JavaPackage p : unit.getChildrenByClass(JavaPackage.class))
            for (int i = p.getName().split("\\.").length; i > 0; i--)
                root = root.getParentFile();
        for (String name : c.getSuperInterfaces()) {
            String qualified = name.contains(".") ? name : null;
            for (JavaImport imp : unit.getChildrenByClass(JavaImport.class))
                if (imp.getName().endsWith("." + name))
                    qualified = imp.getName();
            File base = qualified == null ? new File(folder, name) : new File(root, qualified.replace('.', File.separatorChar));
            for (String ext : new String[] { ".java", ".jcx" }) {
                File source = new File(base.getPath() + ext);
                if (!source.isFile())
                    continue;
                IDocument d = DocumentSvc.get().getDocument(source.toURI());
                JavaClass intf = d instanceof JavaDocument ? ((JavaDocument) d).getMainClass() : null;
                if (intf != null && intf.getIsInterface())
                    list.add((InterfaceType) mirror(InterfaceType.class, intf));
                break;
            }
        }
        return list;
    }
}
