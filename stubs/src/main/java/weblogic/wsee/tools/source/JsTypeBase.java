// Stand-in for the host's Java-name helper: turns a WSDL/XML name into a legal Java identifier.
package weblogic.wsee.tools.source;

import javax.lang.model.SourceVersion;

public class JsTypeBase {

    /**
     * Drops the characters a Java identifier cannot hold ('-', '.', ...) and capitalises the
     * letter after each; "_" goes before a leading character that cannot start one, and after a
     * keyword ("_" itself is one). A legal identifier comes back unchanged.
     */
    public static String getJavaName(String xmlName) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : xmlName.toCharArray()) {
            if (!Character.isJavaIdentifierPart(c)) {
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return SourceVersion.isKeyword(sb) ? sb + "_" : sb.toString();
    }
}
