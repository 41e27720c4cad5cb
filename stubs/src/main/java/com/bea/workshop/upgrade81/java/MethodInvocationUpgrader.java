// Stand-in for the host's upgrader of method calls: renames calls of listed methods on receivers declared with a listed type.
package com.bea.workshop.upgrade81.java;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

import com.bea.workshop.upgrade81.IUpgrader;
import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.CastExpr;
import com.github.javaparser.ast.expr.EnclosedExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.ThisExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.nodeTypes.NodeWithParameters;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.CatchClause;
import com.github.javaparser.ast.stmt.Statement;
import com.github.javaparser.ast.type.Type;

import workshop9.document.DocumentSvc;
import workshop9.lang.java.JavaDocument;
import workshop9.lang.java.element.JavaUnit;

public abstract class MethodInvocationUpgrader implements IUpgrader {
    /** Calls of name on a receiver declared as declaringClass become calls of newName. */
    public static class UpgradeMethod {
        final String _name;
        final String _declaringClass;
        final String _newName;

        public UpgradeMethod(String name, String declaringClass, String newName) {
            _name = name;
            _declaringClass = declaringClass;
            _newName = newName;
        }
    }

    public abstract String getName();

    public abstract List<UpgradeMethod> getUpgradeMethods();

    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) {
        return Collections.emptyList();
    }

    /** Claims a source with a call to rename. */
    public boolean check(IResource resource, IUpgradeContext context, CheckType type) {
        return resource instanceof IFile && !calls(document((IFile) resource)).isEmpty();
    }

    /** Renames the calls, last first so earlier offsets stay valid, and saves the source. */
    public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate) {
        JavaDocument doc = document((IFile) resource);
        List<Object[]> calls = calls(doc);
        Collections.reverse(calls);
        for (Object[] call : calls) {
            MethodCallExpr expr = (MethodCallExpr) call[0];
            UpgradeMethod method = (UpgradeMethod) call[1];
            int[] range = (int[]) call[2];
            ((JavaUnit) doc.waitForRootElement()).replaceText(range[0], range[1], method._newName);
            context.logMessage("Call " + expr + " on " + method._declaringClass + " renamed to " + method._newName + "() at line "
                    + expr.getBegin().get().line + ".", IUpgradeContext.MessageType.INFO);
        }
        doc.onSave();
    }

    private static JavaDocument document(IFile file) {
        Object doc = DocumentSvc.get().getDocument(file.getLocation().toFile().toURI());
        return doc instanceof JavaDocument ? (JavaDocument) doc : null;
    }

    /** {call, method, name offsets} for each call to rename, in source order. */
    private List<Object[]> calls(JavaDocument doc) {
        List<Object[]> calls = new ArrayList<Object[]>();
        if (doc == null)
            return calls;
        String text = doc.getText();
        CompilationUnit cu = new JavaParser().parse(text).getResult().orElse(null);
        if (cu == null)
            return calls;
        int[] lineStarts = new int[text.split("\n", -1).length];
        for (int i = 1, at = 0; i < lineStarts.length; i++)
            lineStarts[i] = at = text.indexOf('\n', at) + 1;
        for (MethodCallExpr call : cu.findAll(MethodCallExpr.class)) {
            Expression scope = call.getScope().orElse(null);
            if (scope instanceof EnclosedExpr)
                scope = ((EnclosedExpr) scope).getInner();
            Optional<Type> declared = scope instanceof NameExpr ? declaredType((NameExpr) scope)
                    : scope instanceof CastExpr ? Optional.of(((CastExpr) scope).getType())
                    : scope instanceof FieldAccessExpr && ((FieldAccessExpr) scope).getScope() instanceof ThisExpr ? fieldType((FieldAccessExpr) scope)
                    : Optional.empty();
            for (UpgradeMethod method : getUpgradeMethods()) {
                if (!call.getNameAsString().equals(method._name) || !declared.isPresent() || !isType(cu, declared.get().asString(), method._declaringClass))
                    continue;
                int start = lineStarts[call.getName().getBegin().get().line - 1] + call.getName().getBegin().get().column - 1;
                calls.add(new Object[] { call, method, new int[] { start, start + method._name.length() } });
                break;
            }
        }
        return calls;
    }

    /** The type the receiver variable is declared with: a local, parameter, catch parameter or field in scope. */
    private static Optional<Type> declaredType(NameExpr name) {
        String id = name.getNameAsString();
        Node child = name;
        for (Node node = name.getParentNode().orElse(null); node != null; child = node, node = node.getParentNode().orElse(null)) {
            if (node instanceof CatchClause && ((CatchClause) node).getParameter().getNameAsString().equals(id))
                return Optional.of(((CatchClause) node).getParameter().getType());
            if (node instanceof NodeWithParameters)
                for (Parameter p : ((NodeWithParameters<?>) node).getParameters())
                    if (p.getNameAsString().equals(id))
                        return Optional.of(p.getType());
            if (node instanceof BlockStmt)
                for (Statement s : ((BlockStmt) node).getStatements()) {
                    if (s == child)
                        break;
                    for (VariableDeclarationExpr v : s.findAll(VariableDeclarationExpr.class))
                        for (VariableDeclarator d : v.getVariables())
                            if (d.getNameAsString().equals(id) && v.getParentNode().get().getParentNode().orElse(null) == node)
                                return Optional.of(d.getType());
                }
            for (FieldDeclaration f : node.getChildNodes().stream().filter(n -> n instanceof FieldDeclaration).map(n -> (FieldDeclaration) n).toArray(FieldDeclaration[]::new))
                for (VariableDeclarator d : f.getVariables())
                    if (d.getNameAsString().equals(id))
                        return Optional.of(d.getType());
        }
        return Optional.empty();
    }

    /** The type of the field of the enclosing class that this.name reaches. */
    private static Optional<Type> fieldType(FieldAccessExpr access) {
        TypeDeclaration<?> type = access.findAncestor(TypeDeclaration.class).get();
        for (FieldDeclaration f : type.getFields())
            for (VariableDeclarator d : f.getVariables())
                if (d.getNameAsString().equals(access.getNameAsString()))
                    return Optional.of(d.getType());
        return Optional.empty();
    }

    /** The type as written names the class: qualified, or simple and imported or in the same package. */
    private static boolean isType(CompilationUnit cu, String written, String qualified) {
        if (written.equals(qualified))
            return true;
        String pkg = qualified.substring(0, qualified.lastIndexOf('.'));
        if (!written.equals(qualified.substring(pkg.length() + 1)))
            return false;
        for (ImportDeclaration imp : cu.getImports()) {
            if (imp.getNameAsString().equals(imp.isAsterisk() ? pkg : qualified))
                return true;
            if (!imp.isAsterisk() && imp.getNameAsString().endsWith("." + written))
                return false;
        }
        return cu.getPackageDeclaration().map(p -> p.getNameAsString().equals(pkg)).orElse(false);
    }
}
