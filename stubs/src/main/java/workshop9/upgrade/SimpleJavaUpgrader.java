// Stand-in for the IDE's Java source upgrader: walks a file's members, maps their 8.1 tags to annotations with the upgrader's tag map, then performs the queued edits.
package workshop9.upgrade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;

import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.lang.java.JavaDocument;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationArrayMember;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaComment;
import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaElement;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaMember;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaUnit;
import workshop9.lang.java.element.JavaVariable;
import workshop9.sourceeditor.element.InvalidElementException;

public class SimpleJavaUpgrader implements IUpgrader, IControlUpgrader {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(SimpleJavaUpgrader.class);
    private final String _name;
    private final List<IJavaEditRequest> _requests = new ArrayList<IJavaEditRequest>();
    /** 8.1 tag name -> rules {member kind, attribute, annotation type, member name, value kind}. */
    private Map<String, List<String[]>> _map;

    public SimpleJavaUpgrader(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) {
        return Collections.emptyList();
    }

    /** Claims a source file that has a main class. */
    public boolean check(IResource resource, IUpgradeContext context, CheckType type) {
        return resource instanceof IFile && getMainClass((IFile) resource) != null;
    }

    /**
     * Queues the edits, performs them by priority, saves the file and requests its SCM operation.
     * A file with no edit queued is left as it is.
     */
    public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate) {
        IFile file = (IFile) resource;
        _requests.clear();
        getUpgradeEditRequests(file, context);
        if (_requests.isEmpty())
            return;
        List<IJavaEditRequest> requests = new ArrayList<IJavaEditRequest>(_requests);
        requests.sort(Comparator.comparingInt(IJavaEditRequest::getPriority));
        for (IJavaEditRequest request : requests) {
            String description = request.getDescription();
            try {
                request.performEdit(context);
                if (description != null)
                    context.logMessage(description, IUpgradeContext.MessageType.INFO);
            } catch (InvalidElementException e) {
                context.logException(e);
            }
        }
        JavaDocument doc = document(file.getLocation().toFile().toURI());
        if (doc != null)
            doc.onSave();
        requestSCMOperation(file, context);
    }

    /** Handles the main class, then its members in source order, nested classes the same way. */
    protected void getUpgradeEditRequests(IFile file, IUpgradeContext context) {
        JavaClass mainClass = getMainClass(file);
        if (mainClass != null)
            walk(mainClass, context);
    }

    private void walk(JavaClass c, IUpgradeContext context) {
        context.setProperty("TARGET_MEMBER", c.getName());
        getUpgradeEditRequest(c, context);
        for (JavaMember member : c.getChildrenByClass(JavaMember.class)) {
            if (member instanceof JavaClass) {
                walk((JavaClass) member, context);
            } else {
                context.setProperty("TARGET_MEMBER", member.getName());
                getUpgradeEditRequest(member, context);
            }
        }
    }

    /** Requests each annotation for the member's tags that the member does not carry yet. */
    protected void getUpgradeEditRequest(JavaMember member, IUpgradeContext context) {
        for (JavaAnnotationInstance anno : getAnnotationsForTags(context, member, get81Annotations(member)))
            if (JavaElementUtil.findAnnotationInstance(member, anno.getType()) == null)
                requestAddChild(member, anno, findResource("annotationNeedsAdding", anno.getType()));
    }

    public JavaAnnotationInstance[] getAnnotationsForTags(IUpgradeContext context, JavaMember member, JavaDocTag[] tags) {
        return getAnnotationsFromMap(context, member, getMap(), tags);
    }

    /** The default annotations, then one annotation per mapped type of each tag, merged by type. */
    protected JavaAnnotationInstance[] getAnnotationsFromMap(IUpgradeContext context, JavaMember member, Map annotationMap, JavaDocTag[] tags) {
        ArrayList<JavaAnnotationInstance> list = new ArrayList<JavaAnnotationInstance>();
        addDefaultAnnotation(context, member, list);
        for (JavaDocTag tag : tags) {
            List<String[]> rules = (List<String[]>) annotationMap.get(tag.getName());
            if (rules == null)
                continue;
            Map<String, JavaAnnotationInstance> byType = new LinkedHashMap<String, JavaAnnotationInstance>();
            for (String[] rule : rules) {
                if (rule[0] != null && !rule[0].equals(kind(member)))
                    continue;
                if (rule[1] == null && !byType.containsKey(rule[2]))
                    byType.put(rule[2], JavaElementUtil.createSimpleAnnotationInstance(rule[2]));
                for (JavaDocAttribute attr : tag.getChildrenByClass(JavaDocAttribute.class)) {
                    if (rule[1] == null || !rule[1].equals(attr.getName()))
                        continue;
                    if (!byType.containsKey(rule[2]))
                        byType.put(rule[2], JavaElementUtil.createSimpleAnnotationInstance(rule[2]));
                    byType.get(rule[2]).addChild(expression(rule[3], attr.getValue(), rule[4]));
                }
            }
            for (JavaAnnotationInstance anno : byType.values())
                addAnnotation(context, member, anno, list);
        }
        return list.toArray(new JavaAnnotationInstance[list.size()]);
    }

    private static String kind(JavaMember member) {
        return member instanceof JavaClass ? "class" : member instanceof JavaMethod ? "method" : "field";
    }

    /** A value kind ending in '.' is an enum prefix: "JdbcControl.CommandType." with "grid" gives JdbcControl.CommandType.GRID. */
    private static JavaExpression expression(String name, String value, String kind) {
        if (kind != null && kind.endsWith("."))
            return JavaElementUtil.createSimpleJavaExpression(name, kind + value.toUpperCase().replace('-', '_'), "EXPRESSION");
        return JavaElementUtil.createSimpleJavaExpression(name, value, kind);
    }

    /** Hook for the annotations every member of a kind gets; none here. */
    protected void addDefaultAnnotation(IUpgradeContext context, JavaMember member, ArrayList<JavaAnnotationInstance> list) {
    }

    /** Merges into an annotation of the same type already in the list, else appends. */
    protected void addAnnotation(IUpgradeContext context, JavaMember member, JavaAnnotationInstance anno, ArrayList<JavaAnnotationInstance> list) {
        for (JavaAnnotationInstance existing : list) {
            if (existing.getType().equals(anno.getType())) {
                mergeAnnotation(existing, anno);
                return;
            }
        }
        list.add(anno);
    }

    /** Adds the source's members the destination lacks; a destination value marked default takes the source's. */
    protected void mergeAnnotation(JavaAnnotationInstance dest, JavaAnnotationInstance src) {
        for (JavaElement member : src.getChildrenByClass(JavaElement.class)) {
            JavaElement same = null;
            for (JavaElement d : dest.getChildrenByClass(JavaElement.class))
                if (d.getClass() == member.getClass() && d.getName() != null && d.getName().equals(member.getName()))
                    same = d;
            if (same == null) {
                dest.addChild(member.copy());
            } else if (same instanceof JavaExpression && ((JavaExpression) same).getIsDefault() && !((JavaExpression) member).getIsDefault()) {
                ((JavaExpression) same).setValue(((JavaExpression) member).getValue());
                ((JavaExpression) same).setIsDefault(false);
            }
        }
    }

    /** The upgrader's tag map: the file "<class>.tags" of its class or nearest superclass that has one. */
    protected Map getMap() {
        if (_map != null)
            return _map;
        _map = new HashMap<String, List<String[]>>();
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            InputStream in = c.getResourceAsStream(c.getSimpleName() + ".tags");
            if (in == null)
                continue;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null;) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#"))
                        continue;
                    // tag [attribute] [@kind] = annotation [member [value kind]]
                    String[] left = line.substring(0, line.indexOf('=')).trim().split("\\s+");
                    String[] right = line.substring(line.indexOf('=') + 1).trim().split("\\s+");
                    String[] rule = new String[5];
                    for (int i = 1; i < left.length; i++)
                        rule[left[i].startsWith("@") ? 0 : 1] = left[i].startsWith("@") ? left[i].substring(1) : left[i];
                    System.arraycopy(right, 0, rule, 2, right.length);
                    _map.computeIfAbsent(left[0], k -> new ArrayList<String[]>()).add(rule);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            break;
        }
        return _map;
    }

    /** The member's 8.1 tags (names with a ':'), from its javadoc. */
    public JavaDocTag[] get81Annotations(JavaMember member) {
        List<JavaDocTag> tags = new ArrayList<JavaDocTag>();
        for (JavaComment comment : member.getChildrenByClass(JavaComment.class))
            for (JavaDocTag tag : comment.getChildrenByClass(JavaDocTag.class))
                if (tag.getName().indexOf(':') >= 0)
                    tags.add(tag);
        return tags.toArray(new JavaDocTag[tags.size()]);
    }

    protected void requestSCMOperation(IFile file, IUpgradeContext context) {
        context.requestSCMOperation(file, IUpgradeContext.SCMOperation.RENAME, new Object[] { "*.java" });
    }

    public void addEditRequest(IJavaEditRequest request) {
        _requests.add(request);
    }

    public void requestAddChild(JavaElement parent, JavaElement child, String message) {
        addEditRequest(new AddChildRequest(this, parent, child, message));
    }

    public void requestRemoveChild(final JavaElement parent, final JavaElement child, final String message) {
        addEditRequest(new JavaEditRequest() {
            public void performEdit(IUpgradeContext context) throws InvalidElementException {
                parent.requestRemoveChild(child);
            }

            public String getDescription() {
                return message;
            }
        });
    }

    public void requestSetProperty(JavaElement element, String property, Object value, String message) {
        addEditRequest(new SetPropertyRequest(this, element, property, value, message));
    }

    /** Replaces the class's implemented (or, for an interface, extended) interfaces. */
    public void updateInterfaces(JavaClass javaClass, String[] oldInterfaces, String[] newInterfaces) {
        requestSetProperty(javaClass, "superInterfaces", newInterfaces, null);
    }

    public static JavaClass getParentClass(JavaMember member) {
        Object parent = member.getParent();
        while (parent != null && !(parent instanceof JavaClass))
            parent = ((JavaElement) parent).getParent();
        return (JavaClass) parent;
    }

    public JavaClass getMainClass(IFile file) {
        JavaDocument doc = document(file.getLocation().toFile().toURI());
        return doc == null ? null : doc.getMainClass();
    }

    public JavaClass getMainClass(com.bea.wlw.filesystem.IFile file) {
        JavaDocument doc = document(file.getURI());
        return doc == null ? null : doc.getMainClass();
    }

    public JavaUnit getJavaUnit(IFile file) {
        JavaDocument doc = document(file.getLocation().toFile().toURI());
        return doc == null ? null : (JavaUnit) doc.waitForRootElement();
    }

    public JavaUnit getJavaUnit(com.bea.wlw.filesystem.IFile file) {
        JavaDocument doc = document(file.getURI());
        return doc == null ? null : (JavaUnit) doc.waitForRootElement();
    }

    private static JavaDocument document(java.net.URI uri) {
        IDocument doc = DocumentSvc.get().getDocument(uri);
        return doc instanceof JavaDocument ? (JavaDocument) doc : null;
    }

    public void warn(IUpgradeContext context, String key, Object... args) {
        context.logMessage(getResource(key, args), IUpgradeContext.MessageType.WARNING);
    }

    public void error(IUpgradeContext context, String key, Object... args) {
        context.logMessage(getResource(key, args), IUpgradeContext.MessageType.ERROR);
    }

    public void info(IUpgradeContext context, String key, Object... args) {
        context.logMessage(getResource(key, args), IUpgradeContext.MessageType.INFO);
    }

    /** The message for the key; throws IllegalArgumentException when no bundle has it. */
    public String getResource(String key, Object... args) {
        String resource = findResource(key, args);
        if (resource == null)
            throw new IllegalArgumentException("Resource not found: " + key);
        return resource;
    }

    /** The message from this base's own bundle, or null. */
    protected String findResource(String key, Object... args) {
        try {
            return _resourceLoader.resource(key, args);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Adds the child to the parent when performed. */
    public static class AddChildRequest extends JavaEditRequest {
        private final JavaElement _parent;
        private final JavaElement _child;
        private final String _message;

        public AddChildRequest(SimpleJavaUpgrader upgrader, JavaElement parent, JavaElement child, String message) {
            _parent = parent;
            _child = child;
            _message = message;
        }

        public void performEdit(IUpgradeContext context) throws InvalidElementException {
            _parent.requestAddChild(_child);
        }

        public String getDescription() {
            return _message;
        }
    }

    /** Sets a property of the element when performed. */
    public static class SetPropertyRequest extends JavaEditRequest {
        private final JavaElement _element;
        private final String _property;
        private final Object _value;
        private final String _message;

        public SetPropertyRequest(SimpleJavaUpgrader upgrader, JavaElement element, String property, Object value, String message) {
            _element = element;
            _property = property;
            _value = value;
            _message = message;
        }

        public void performEdit(IUpgradeContext context) throws InvalidElementException {
            _element.requestSetProperty(_property, _value);
        }

        public String getDescription() {
            return _message;
        }
    }
}
