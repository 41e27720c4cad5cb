// Stand-in for the IDE's Java source model: a source file's root; parses the text with JavaParser and applies edits to it.
package workshop9.lang.java.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Position;
import com.github.javaparser.Range;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.ast.comments.JavadocComment;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.BooleanLiteralExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.IntegerLiteralExpr;
import com.github.javaparser.ast.expr.LongLiteralExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.nodeTypes.NodeWithAnnotations;
import com.github.javaparser.ast.nodeTypes.NodeWithModifiers;

import workshop9.element.ElementChangeEvent;
import workshop9.lang.java.JavaDocument;
import workshop9.sourceeditor.compiler.javelinx.transitional.Parse81Annotations;

public class JavaUnit extends JavaElement {
    transient JavaDocument _document;
    transient StringBuilder _text;
    /** Every element of the tree that has source offsets. */
    transient List<JavaElement> _placed = new ArrayList<JavaElement>();
    private transient int[] _lineStarts;
    private transient Class<? extends JavaMethod> _methodClass;

    /** Parses the text; methods are created as methodClass. */
    public static JavaUnit parse(JavaDocument document, String text, Class<? extends JavaMethod> methodClass) throws IOException {
        ParseResult<CompilationUnit> result = new JavaParser(new ParserConfiguration()
                .setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17)).parse(text);
        if (!result.isSuccessful() || !result.getResult().isPresent())
            throw new IOException("Cannot parse " + document.getURI() + ": " + result.getProblems());
        JavaUnit unit = new JavaUnit();
        unit._document = document;
        unit._text = new StringBuilder(text);
        unit._methodClass = methodClass;
        unit.build(result.getResult().get());
        return unit;
    }

    public String getSource() {
        return _text.toString();
    }

    protected String toSource() {
        return getSource();
    }

    // ---------------------------------------------------------------- building the tree

    private void build(CompilationUnit cu) {
        List<Integer> starts = new ArrayList<Integer>();
        starts.add(0);
        for (int i = 0; i < _text.length(); i++)
            if (_text.charAt(i) == '\n' || (_text.charAt(i) == '\r' && (i + 1 == _text.length() || _text.charAt(i + 1) != '\n')))
                starts.add(i + 1);
        _lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
        _pos = positions(0, _text.length());
        _placed.add(this);
        cu.getPackageDeclaration().ifPresent(p -> attach(this, place(new JavaPackage(), p.getNameAsString(), p)));
        for (ImportDeclaration i : cu.getImports())
            attach(this, place(new JavaImport(), i.getNameAsString(), i));
        for (TypeDeclaration<?> t : cu.getTypes())
            attach(this, buildClass(t));
    }

    private JavaClass buildClass(TypeDeclaration<?> t) {
        JavaClass c = member(new JavaClass(), t.getNameAsString(), t, t);
        setRange(c, NAME_S, t.getName());
        c._pos[CLOSE] = c._pos[END] - 1;
        c._abstract = t.hasModifier(Modifier.Keyword.ABSTRACT);
        NodeList<?> list = new NodeList<Node>();
        if (t instanceof ClassOrInterfaceDeclaration) {
            ClassOrInterfaceDeclaration d = (ClassOrInterfaceDeclaration) t;
            c._interface = d.isInterface();
            c._kind = d.isInterface() ? "interface" : "class";
            if (!d.isInterface() && d.getExtendedTypes().isNonEmpty())
                c._extends = text(d.getExtendedTypes(0));
            list = d.isInterface() ? d.getExtendedTypes() : d.getImplementedTypes();
        } else {
            c._kind = t.isEnumDeclaration() ? "enum" : t.isAnnotationDeclaration() ? "@interface" : "record";
        }
        List<String> names = new ArrayList<String>();
        for (Object type : list)
            names.add(text((Node) type));
        c._superInterfaces = names.toArray(new String[0]);
        if (list.isNonEmpty()) {
            c._pos[LIST_S] = start((Node) list.get(0));
            c._pos[LIST_E] = end((Node) list.get(list.size() - 1));
            int at = skipBack(c._pos[LIST_S]);
            while (at > 0 && Character.isLetter(_text.charAt(at - 1)))
                at--;
            c._pos[LIST_AT] = skipBack(at);
        } else {
            c._pos[LIST_AT] = skipBack(_text.indexOf("{", c._pos[NAME_E]));
        }
        List<int[]> ctors = new ArrayList<int[]>();
        for (BodyDeclaration<?> m : t.getMembers()) {
            if (m instanceof FieldDeclaration) {
                FieldDeclaration f = (FieldDeclaration) m;
                for (VariableDeclarator v : f.getVariables())
                    attach(c, buildVariable(f, v));
            } else if (m instanceof MethodDeclaration) {
                attach(c, buildMethod((MethodDeclaration) m));
            } else if (m instanceof TypeDeclaration) {
                attach(c, buildClass((TypeDeclaration<?>) m));
            } else if (m instanceof ConstructorDeclaration) {
                ctors.add(new int[] { start(((ConstructorDeclaration) m).getName()), end(((ConstructorDeclaration) m).getName()) });
            }
        }
        c._pos = Arrays.copyOf(c._pos, POSITIONS + 2 * ctors.size());
        for (int i = 0; i < ctors.size(); i++)
            System.arraycopy(ctors.get(i), 0, c._pos, POSITIONS + 2 * i, 2);
        return c;
    }

    private JavaMethod buildMethod(MethodDeclaration md) {
        JavaMethod m;
        try {
            m = _methodClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        member(m, md.getNameAsString(), md, md);
        setRange(m, NAME_S, md.getName());
        setRange(m, TYPE_S, md.getType());
        m._type = text(md.getType());
        m._abstract = md.isAbstract();
        List<String> thrown = new ArrayList<String>();
        md.getThrownExceptions().forEach(e -> thrown.add(text(e)));
        m._thrownExceptions = thrown.toArray(new String[0]);
        m._body = md.getBody().map(this::text).orElse(null);
        int close = md.getParameters().isEmpty() ? _text.indexOf("(", m._pos[NAME_E]) + 1 : end(md.getParameters().getLast().get());
        m._pos[CLOSE] = _text.indexOf(")", close);
        for (Parameter p : md.getParameters()) {
            JavaArgument a = place(new JavaArgument(), p.getNameAsString(), p);
            a._type = text(p.getType()) + (p.isVarArgs() ? "..." : "");
            setRange(a, TYPE_S, p.getType());
            annotations(a, p);
            a._pos[MOD] = a._pos[START];
            attach(m, a);
        }
        return m;
    }

    private JavaVariable buildVariable(FieldDeclaration f, VariableDeclarator v) {
        JavaVariable var = member(new JavaVariable(), v.getNameAsString(), f, f);
        setRange(var, NAME_S, v.getName());
        Node type = v.getType().getRange().isPresent() ? v.getType() : f.getElementType();
        var._type = text(type);
        setRange(var, TYPE_S, type);
        var._initializer = v.getInitializer().map(this::text).orElse(null);
        return var;
    }

    /** Places a class, method or field: name, modifiers, comment, annotations and the annotation insertion point. */
    private <M extends JavaMember, N extends Node & NodeWithModifiers<?> & NodeWithAnnotations<?>> M member(M m, String name, Node node, N decl) {
        place(m, name, node);
        node.getComment().ifPresent(comment -> {
            if (comment instanceof JavadocComment) {
                m._pos[COMMENT_S] = start(comment);
                attach(m, comment(comment));
            }
        });
        annotations(m, decl);
        int mod = -1;
        for (Modifier modifier : decl.getModifiers()) {
            mod = mod < 0 ? start(modifier) : Math.min(mod, start(modifier));
            switch (modifier.getKeyword()) {
            case PUBLIC: case PROTECTED: case PRIVATE:
                m._access = modifier.getKeyword().asString();
                setRange(m, ACCESS_S, modifier);
                break;
            case STATIC:
                m._static = true;
                break;
            case FINAL:
                m._final = true;
                break;
            default:
            }
        }
        NodeList<AnnotationExpr> annos = decl.getAnnotations();
        m._pos[MOD] = mod >= 0 ? mod : annos.isEmpty() ? m._pos[START] : skipForward(end(annos.getLast().get()));
        return m;
    }

    private void annotations(JavaElement parent, NodeWithAnnotations<?> node) {
        for (AnnotationExpr a : node.getAnnotations())
            attach(parent, place(annotation(a), null, a));
    }

    private JavaAnnotationInstance annotation(AnnotationExpr a) {
        JavaAnnotationInstance jai = new JavaAnnotationInstance(null);
        jai._type = a.getNameAsString();
        if (a instanceof SingleMemberAnnotationExpr)
            memberValue(jai, "value", ((SingleMemberAnnotationExpr) a).getMemberValue());
        else if (a instanceof NormalAnnotationExpr)
            for (MemberValuePair pair : ((NormalAnnotationExpr) a).getPairs())
                memberValue(jai, pair.getNameAsString(), pair.getValue());
        return jai;
    }

    private void memberValue(JavaElement parent, String name, Expression value) {
        if (value instanceof ArrayInitializerExpr) {
            JavaAnnotationArrayMember array = new JavaAnnotationArrayMember(parent);
            array._name = name;
            array._isArgument = name != null;
            for (Expression e : ((ArrayInitializerExpr) value).getValues())
                memberValue(array, null, e);
        } else if (value instanceof AnnotationExpr && name == null) {
            parent.addChild(annotation((AnnotationExpr) value));
        } else {
            JavaExpression exp = new JavaExpression(parent);
            exp._name = name;
            exp._isArgument = name != null;
            exp._expressionType = value instanceof StringLiteralExpr ? "String" : value instanceof BooleanLiteralExpr ? "boolean"
                    : value instanceof IntegerLiteralExpr || value instanceof LongLiteralExpr ? "int" : "EXPRESSION";
            exp._value = value instanceof StringLiteralExpr ? ((StringLiteralExpr) value).getValue() : text(value);
        }
    }

    private JavaComment comment(Comment c) {
        String content = c.getContent();
        Parse81Annotations.Parse81Result result = Parse81Annotations.parse("/**" + content + "*/");
        JavaComment comment = new JavaComment();
        comment._value = result.getDescription();
        for (JavaDocTag tag : result.getTags())
            comment.addChild(tag);
        return comment;
    }

    // ---------------------------------------------------------------- edits

    /** Replaces [start, end) of the text, keeping the elements' offsets in step. */
    public void replaceText(int start, int end, String text) {
        replace(this, start, end, text);
    }

    /** Inserts a rendered copy of child into parent; returns the copy now in the tree. */
    Object insert(JavaElement parent, JavaElement child) {
        JavaElement c = child.copy();
        if (c instanceof JavaMethod && c.getClass() != _methodClass)
            c = asMethodClass((JavaMethod) c);
        c._parent = parent;
        String source = c.toSource();
        int at;
        String before = "", after = "";
        if (c instanceof JavaAnnotationInstance) {
            at = parent._pos[MOD];
            after = parent instanceof JavaArgument ? " " : "\n" + lineIndent(at);
        } else if (c instanceof JavaPackage) {
            at = 0;
            after = "\n\n";
        } else if (c instanceof JavaImport) {
            List<JavaElement> anchors = new ArrayList<JavaElement>(getChildrenByClass(JavaImport.class));
            if (anchors.isEmpty())
                anchors.addAll(getChildrenByClass(JavaPackage.class));
            at = anchors.isEmpty() ? 0 : anchors.get(anchors.size() - 1)._pos[END];
            before = anchors.isEmpty() ? "" : anchors.get(0) instanceof JavaImport ? "\n" : "\n\n";
            after = anchors.isEmpty() ? "\n\n" : "";
        } else if (c instanceof JavaArgument) {
            at = parent._pos[CLOSE];
            before = parent.getChildrenByClass(JavaArgument.class).isEmpty() ? "" : ", ";
        } else {
            int close = parent._pos[CLOSE];
            String classIndent = lineIndent(parent._pos[START]);
            List<JavaMember> members = parent.getChildrenByClass(JavaMember.class);
            String indent = members.isEmpty() || members.get(0)._pos == null ? classIndent + "    " : lineIndent(members.get(0)._pos[START]);
            source = indent(source, indent);
            int lineStart = lineStart(close);
            if (_text.substring(lineStart, close).trim().isEmpty()) {
                at = lineStart;
                before = "\n";
                after = "\n";
            } else {
                at = close;
                before = "\n";
                after = "\n" + classIndent;
            }
            source = source.substring(indent.length());
            before += indent;
        }
        replace(parent, at, at, before + source + after);
        c._pos = positions(at + before.length(), at + before.length() + source.length());
        c._pos[MOD] = c._pos[START] + (source.startsWith("/**") ? source.indexOf("*/") + 3 + indent("", lineIndent(at + before.length())).length() : 0);
        c._pos[CLOSE] = c._pos[END] - 1;
        _placed.add(c);
        List<JavaElement> siblings = parent._children;
        int index = siblings.size();
        if (c instanceof JavaAnnotationInstance || c instanceof JavaPackage || c instanceof JavaImport) {
            index = 0;
            for (int i = 0; i < siblings.size(); i++)
                if (siblings.get(i).getClass() == c.getClass() || siblings.get(i) instanceof JavaComment || siblings.get(i) instanceof JavaPackage)
                    index = i + 1;
        }
        c._parent = parent;
        siblings.add(index, c);
        fire(2, parent, null, c);
        return c;
    }

    /** A copy of the method of this document's method class. */
    private JavaMethod asMethodClass(JavaMethod m) {
        try {
            JavaMethod copy = _methodClass.getDeclaredConstructor().newInstance();
            copy._name = m._name;
            copy._access = m._access;
            copy._static = m._static;
            copy._final = m._final;
            copy._abstract = m._abstract;
            copy._type = m._type;
            copy._thrownExceptions = m._thrownExceptions;
            copy._body = m._body;
            for (JavaElement child : m._children)
                copy.addChild(child);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes child's lines from the text and the child from the tree. */
    void delete(JavaElement parent, JavaElement child) {
        int a = child._pos[COMMENT_S] >= 0 ? child._pos[COMMENT_S] : child._pos[START];
        int b = child._pos[END];
        int lineStart = lineStart(a);
        int lineEnd = b;
        while (lineEnd < _text.length() && (_text.charAt(lineEnd) == ' ' || _text.charAt(lineEnd) == '\t'))
            lineEnd++;
        if (_text.substring(lineStart, a).trim().isEmpty() && (lineEnd == _text.length() || _text.charAt(lineEnd) == '\n' || _text.charAt(lineEnd) == '\r')) {
            a = lineStart;
            b = _text.indexOf("\n", lineEnd) < 0 ? _text.length() : _text.indexOf("\n", lineEnd) + 1;
        }
        replace(parent, a, b, "");
        parent._children.remove(child);
        child._parent = null;
        unplace(child);
        fire(2, parent, child, null);
    }

    void setProperty(JavaElement e, String property, Object value) {
        Object old;
        int[] p = e._pos;
        if (property.equals("name")) {
            old = e._name;
            for (int i = p.length - 2; i >= POSITIONS; i -= 2)
                replace(e, p[i], p[i + 1], (String) value);
            replace(e, p[NAME_S], p[NAME_E], (String) value);
            e._name = (String) value;
        } else if (property.equals("type")) {
            old = e instanceof JavaMethod ? ((JavaMethod) e)._type : e instanceof JavaVariable ? ((JavaVariable) e)._type : ((JavaArgument) e)._type;
            replace(e, p[TYPE_S], p[TYPE_E], (String) value);
            if (e instanceof JavaMethod)
                ((JavaMethod) e)._type = (String) value;
            else if (e instanceof JavaVariable)
                ((JavaVariable) e)._type = (String) value;
            else
                ((JavaArgument) e)._type = (String) value;
        } else if (property.equals("access")) {
            JavaMember m = (JavaMember) e;
            old = m._access;
            String access = value.equals("package") ? "" : (String) value;
            if (p[ACCESS_S] >= 0) {
                replace(e, p[ACCESS_S], access.isEmpty() ? skipForward(p[ACCESS_E]) : p[ACCESS_E], access);
                p[ACCESS_E] = p[ACCESS_S] + access.length();
            } else if (!access.isEmpty()) {
                int at = p[MOD];
                replace(e, at, at, access + " ");
                p[MOD] = p[ACCESS_S] = at;
                p[ACCESS_E] = at + access.length();
            }
            m._access = (String) value;
        } else if (property.equals("superInterfaces")) {
            JavaClass c = (JavaClass) e;
            old = c._superInterfaces;
            String[] names = (String[]) value;
            String list = String.join(", ", names);
            if (p[LIST_S] >= 0 && names.length > 0) {
                replace(e, p[LIST_S], p[LIST_E], list);
            } else if (p[LIST_S] >= 0) {
                replace(e, p[LIST_AT], p[LIST_E], "");
                p[LIST_S] = p[LIST_E] = -1;
            } else if (names.length > 0) {
                String clause = (c._interface ? " extends " : " implements ");
                int at = p[LIST_AT];
                replace(e, at, at, clause + list);
                p[LIST_AT] = at;
                p[LIST_S] = at + clause.length();
                p[LIST_E] = p[LIST_S] + list.length();
            }
            c._superInterfaces = names.clone();
        } else {
            throw new IllegalArgumentException("Unknown property " + property);
        }
        fire(2, e, old, value);
    }

    /**
     * Replaces [a, b) of the text and moves the offsets of every element: the owner and its
     * ancestors keep their start and grow or shrink; elements after the range move; elements
     * inside a removed range leave the document.
     */
    private void replace(JavaElement owner, int a, int b, String s) {
        int delta = s.length() - (b - a);
        _text.replace(a, b, s);
        Set<JavaElement> ancestors = new HashSet<JavaElement>();
        for (JavaElement e = owner; e != null; e = e._parent)
            ancestors.add(e);
        for (Iterator<JavaElement> it = _placed.iterator(); it.hasNext();) {
            JavaElement e = it.next();
            int[] p = e._pos;
            if (p == null) {
                it.remove();
                continue;
            }
            if (!ancestors.contains(e) && a < b && p[START] >= a && p[END] <= b) {
                e._pos = null;
                it.remove();
                continue;
            }
            boolean ancestor = ancestors.contains(e);
            if (!ancestor && p[END] <= a && p[START] < a)
                continue;
            for (int i = 0; i < p.length; i++)
                if (p[i] >= 0 && (i == START && ancestor ? p[i] > b : p[i] >= b))
                    p[i] += delta;
        }
    }

    private void unplace(JavaElement e) {
        e._pos = null;
        for (JavaElement child : e._children)
            unplace(child);
    }

    private void fire(int type, JavaElement element, Object oldValue, Object newValue) {
        if (_document != null)
            _document.fireElementChange(new ElementChangeEvent(type, element, oldValue, newValue));
    }

    // ---------------------------------------------------------------- offsets and text helpers

    private <E extends JavaElement> E place(E e, String name, Node node) {
        e._name = name;
        e._pos = positions(start(node), end(node));
        _placed.add(e);
        return e;
    }

    private static void attach(JavaElement parent, JavaElement child) {
        child._parent = parent;
        parent._children.add(child);
    }

    private static int[] positions(int start, int end) {
        int[] p = new int[POSITIONS];
        Arrays.fill(p, -1);
        p[START] = start;
        p[END] = end;
        p[MOD] = start;
        return p;
    }

    private void setRange(JavaElement e, int index, Node node) {
        e._pos[index] = start(node);
        e._pos[index + 1] = end(node);
    }

    private int offset(Position p) {
        return _lineStarts[p.line - 1] + p.column - 1;
    }

    private int start(Node node) {
        return offset(node.getRange().map(r -> r.begin).orElseThrow());
    }

    private int end(Node node) {
        Range r = node.getRange().orElseThrow();
        return offset(r.end) + 1;
    }

    private String text(Node node) {
        return _text.substring(start(node), end(node));
    }

    private int skipBack(int at) {
        while (at > 0 && Character.isWhitespace(_text.charAt(at - 1)))
            at--;
        return at;
    }

    private int skipForward(int at) {
        while (at < _text.length() && Character.isWhitespace(_text.charAt(at)))
            at++;
        return at;
    }

    private int lineStart(int at) {
        while (at > 0 && _text.charAt(at - 1) != '\n' && _text.charAt(at - 1) != '\r')
            at--;
        return at;
    }

    private String lineIndent(int at) {
        int start = lineStart(at);
        int end = start;
        while (end < _text.length() && (_text.charAt(end) == ' ' || _text.charAt(end) == '\t'))
            end++;
        return _text.substring(start, end);
    }

    /** Prefixes every line of the source with indent. */
    static String indent(String source, String indent) {
        return indent + source.replace("\n", "\n" + indent);
    }
}
