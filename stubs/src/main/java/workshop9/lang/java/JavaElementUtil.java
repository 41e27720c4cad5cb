// Stand-in for the IDE's helpers that find and build Java elements.
package workshop9.lang.java;

import java.util.ArrayList;
import java.util.List;

import com.sun.mirror.declaration.Declaration;

import workshop9.element.ITreeElement;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaElement;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaUnit;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.element.InvalidElementException;

public class JavaElementUtil {
    /** The element's annotation of that type, written qualified or not; null when it has none. */
    public static JavaAnnotationInstance findAnnotationInstance(JavaElement element, String type) {
        for (JavaAnnotationInstance jai : element.getChildrenByClass(JavaAnnotationInstance.class))
            if (sameType(jai.getType(), type))
                return jai;
        return null;
    }

    /** The annotation of that type on the class a mirror declaration stands for; null when it has none. */
    public static JavaAnnotationInstance findAnnotationInstance(Declaration declaration, String type) {
        return findAnnotationInstance(CompilerSvc.getJavaClass(declaration), type);
    }

    static boolean sameType(String a, String b) {
        return a.equals(b) || a.endsWith("." + b) || b.endsWith("." + a);
    }

    public static JavaAnnotationInstance createSimpleAnnotationInstance(String type) {
        JavaAnnotationInstance jai = new JavaAnnotationInstance(null);
        jai.setType(type);
        return jai;
    }

    /** valueSource is Java source for the value member. */
    public static JavaAnnotationInstance createSimpleAnnotationInstance(String type, String valueSource) {
        return createSimpleAnnotationInstance(type, "value", valueSource);
    }

    public static JavaAnnotationInstance createSimpleAnnotationInstance(String type, String memberName, String valueSource) {
        JavaAnnotationInstance jai = createSimpleAnnotationInstance(type);
        jai.addChild(createSimpleJavaExpression(memberName, valueSource, "EXPRESSION"));
        return jai;
    }

    /** A string literal member. */
    public static JavaExpression createSimpleJavaExpression(String name, String value) {
        return createSimpleJavaExpression(name, value, null);
    }

    /** expressionType null means a string literal; "EXPRESSION", "int" or "boolean" mean source text. */
    public static JavaExpression createSimpleJavaExpression(String name, String value, String expressionType) {
        JavaExpression exp = new JavaExpression(null);
        exp.setName(name);
        exp.setValue(value);
        exp.setExpressionType(expressionType);
        exp.setIsArgument(name != null);
        return exp;
    }

    public static Object getFirstChildByType(ITreeElement parent, Class<?> type) {
        List<?> children = ((JavaElement) parent).getChildrenByClass(type);
        return children.isEmpty() ? null : children.get(0);
    }

    /** Name and argument types, e.g. "foo(int,String)". */
    public static String getLogicalSignature(JavaMethod method) {
        List<String> types = new ArrayList<String>();
        for (JavaArgument arg : method.getChildrenByClass(JavaArgument.class))
            types.add(arg.getType());
        return method.getName() + "(" + String.join(",", types) + ")";
    }

    /** Adds the child, then the imports of the child's own source file that the parent's file lacks. */
    public static void requestAddChildAndImports(JavaElement parent, JavaElement child) throws InvalidElementException {
        JavaDocument from = child.getDocument();
        parent.requestAddChild(child);
        if (from == null || from == parent.getDocument())
            return;
        JavaUnit unit = (JavaUnit) parent.getDocument().waitForRootElement();
        List<String> present = new ArrayList<String>();
        for (JavaImport imp : unit.getChildrenByClass(JavaImport.class))
            present.add(imp.getName());
        for (JavaImport imp : ((JavaUnit) from.waitForRootElement()).getChildrenByClass(JavaImport.class)) {
            if (!present.contains(imp.getName())) {
                JavaImport copy = new JavaImport();
                copy.setName(imp.getName());
                unit.requestAddChild(copy);
            }
        }
    }
}
