/*
 * Upgrades JDBC control annotations built from doc tags. After the inherited tag-to-annotation
 * mapping, it adds a JdbcControl.ClassXsd annotation from a common:schema definition when the
 * member is a class. It then reshapes the first JdbcControl.SQL annotation: it normalizes the
 * statement's whitespace, rewrites sql: substitutions from getter calls to property names, maps
 * maxRows all to JdbcControl.MAXROWS_ALL, and moves commandType and rowsetName into a separate
 * JdbcControl.SQLRowSet annotation. All edits happen on a copied list that replaces the array the
 * superclass returned.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.UpgradePlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;

import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaMember;

public class JdbcControlUpgrader extends AbstractControlUpgrade {
	public JdbcControlUpgrader() {
		super("Jdbc Control Upgrader");
	}

	/**
	 * Works on annoList, a copy of the inherited result, so entries can be added or removed while
	 * the loop still walks the original array.
	 */
	protected JavaAnnotationInstance[] getAnnotationsFromMap(IUpgrader.IUpgradeContext context, JavaMember member, Map annotationMap, JavaDocTag[] tags) {
		JavaAnnotationInstance[] annos = super.getAnnotationsFromMap(context, member, annotationMap, tags);
		ArrayList<JavaAnnotationInstance> annoList = new ArrayList<JavaAnnotationInstance>(Arrays.asList(annos));

		// If a member is present and it is a JavaClass...
		if (member instanceof JavaClass)
			upgradeRowsetSchema(context, member, tags, annoList);

		// Only the first JdbcControl.SQL annotation is reshaped; if checkSQLAnnotation moves out
		// all of its children, the emptied annotation is dropped.
		for (int i = 0; i < annos.length; i++)
			if (annos[i].getType().equals(SQL)) {
				checkSQLAnnotation(context, annos[i], annoList);
				// Remove the anno if it is empty...
				if (annos[i].getChildCount() == 0)
					annoList.remove(annos[i]);
				break;
			}
		annos = annoList.toArray(new JavaAnnotationInstance[annoList.size()]);
		return annos;
	}

	/**
	 * Reads only the first common:schema tag; its file attribute names the definition and its
	 * inline attribute counts as set only for the exact text true; without a file attribute
	 * nothing is added.
	 */
	private void upgradeRowsetSchema(IUpgrader.IUpgradeContext context, JavaMember member, JavaDocTag[] tags, ArrayList<JavaAnnotationInstance> annoList) {
		String schemaDefName = null;
		boolean isInline = false;
		// First retrieve the first @common:schema tag to find the schema definition...
		for (int k = 0; k < tags.length; k++) {
			if (!tags[k].getName().equals(TAG_COMMON_SCHEMA))
				continue;
			Iterator attrIt = tags[k].getChildrenByClass(JavaDocAttribute.class).iterator();
			while (attrIt.hasNext()) {
				JavaDocAttribute attr = (JavaDocAttribute)attrIt.next();
				if (attr.getName().equals(ATTR_File))
					schemaDefName = attr.getValue();
				else if (attr.getName().equals(ATTR_Inline))
					isInline = attr.getValue().equals(TRUE);
			}
			break;
		}
		if (schemaDefName == null)
			return;

		String schemaDefValue = null;
		if (isInline) {
			// An inline name such as #orders refers to the common:define tag named orders in the
			// same doc comment.
			if (schemaDefName.startsWith("#"))
				schemaDefName = schemaDefName.substring(1);
			// retrieve the definition from an inline @common:define tag...
			schemaDefValue = getInlineDefinitionValue(tags, schemaDefName);
		} else {
			// retrieve the definition from an external file...
			IFile jdbcControlFile = (IFile)context.getTarget();
			// An external name is resolved against the folder of the file being upgraded, e.g.
			// target src/pkg/My.jcx with file schema.xsd gives project path src/pkg/schema.xsd.
			String defFileProjRelPath = jdbcControlFile.getParent().getProjectRelativePath().addTrailingSeparator().toString() + schemaDefName;
			IFile defFile = jdbcControlFile.getProject().getFile(defFileProjRelPath);
			if (defFile.exists()) {
				InputStreamReader isReader = null;
				BufferedReader bufReader = null;
				try {
					String data = null;
					StringBuffer sb = new StringBuffer();
					isReader = new InputStreamReader(defFile.getContents());
					bufReader = new BufferedReader(isReader);
					// readLine drops line terminators, so lines are joined with no separator; an
					// empty file leaves schemaDefValue null and no annotation is added.
					data = bufReader.readLine();
					while (data != null) {
						sb.append(data);
						data = bufReader.readLine();
					}
					if (sb.length() > 0)
						schemaDefValue = sb.toString();
				} catch (Throwable t) {
					// A read failure is logged and leaves the value null, so the upgrade goes on
					// without the schema annotation.
					UpgradePlugin.logException(t);
				} finally {
					try {
						bufReader.close();
					} catch (Throwable t) {
					}
					try {
						isReader.close();
					} catch (Throwable t) {
					}
				}
			}
		}
		// Newlines and tabs become spaces and each double quote gets a backslash before it, so the
		// whole schema fits in the single rowsetSchemas value.
		if (schemaDefValue != null) {
			// The value has to be cleaned up with respect to new lines and tabs, and
			// the quotes have to be escaped in the new string value
			schemaDefValue = schemaDefValue.replace('\n', ' ').replace('\t', ' ').replaceAll("\"", "\\\\\"");
			JavaAnnotationInstance classXsdAnno = JavaElementUtil.createSimpleAnnotationInstance(CLASS_ClassXsd);
			classXsdAnno.addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_RowsetSchema, schemaDefValue));
			annoList.add(classXsdAnno);
		}
	}

	/**
	 * Returns the value attribute of the first common:define tag whose name attribute equals
	 * defName, whatever the attribute order; null when no tag matches or the match has no value.
	 */
	private String getInlineDefinitionValue(JavaDocTag[] tags, String defName) {
		for (int i = 0; i < tags.length; i++) {
			if (!tags[i].getName().equals(TAG_COMMON_DEFINE))
				continue;
			boolean defFound = false;
			String value = null;
			Iterator attrIt = tags[i].getChildrenByClass(JavaDocAttribute.class).iterator();
			while (attrIt.hasNext()) {
				JavaDocAttribute attr = (JavaDocAttribute)attrIt.next();
				if (attr.getName().equals(ATTR_Name))
					defFound = attr.getValue().equals(defName);
				else if (attr.getName().equals(ATTR_Value))
					value = attr.getValue();
			}
			if (defFound)
				return value;
		}
		return null;
	}

	/**
	 * The first pass edits maxRows and statement and pulls out commandType, the second pulls out
	 * rowsetName; whichever were found become children of a new JdbcControl.SQLRowSet annotation.
	 */
	private void checkSQLAnnotation(IUpgrader.IUpgradeContext context, JavaAnnotationInstance sql, ArrayList<JavaAnnotationInstance> annoList) {
		JavaExpression commandType = null;
		JavaExpression rowSet = null;
		for (int i = 0; i < sql.getChildCount(); i++)
			if (sql.getChild(i) instanceof JavaExpression) {
				JavaExpression exp = (JavaExpression)sql.getChild(i);
				if (exp.getName().equals(COMMAND_TYPE)) {
					commandType = exp;
					// Stepping the index back keeps the child that shifts into this slot from
					// being skipped.
					sql.removeChild(i--);
				} else if (exp.getName().equals(MAX_ROWS) && exp.getValue().equals(ALL))
					exp.setValue(MAX_ROWS_ALL);
				else if (exp.getName().equals(STATEMENT)) {
					// Tabs and newlines become spaces, then runs of spaces shrink to one, e.g. two
					// tabs between words end as a single space.
					String statement = exp.getValue();
					// first clear out all tabs and CRs
					statement = statement.replaceAll(TAB, SPACE);
					statement = statement.replaceAll(CR, SPACE);
					// then clear out all multi-space occurrences
					while (statement.indexOf(SPACE + SPACE) != -1)
						statement = statement.replace(SPACE + SPACE, SPACE);
					// Stored before the substitution rewrite so the normalized statement survives
					// if that rewrite throws.
					exp.setValue(statement);
					// then seek out and handle any arguments using a substitution string
					try {
						statement = upgradeSQLWithSubstitution(statement);
						exp.setValue(statement);
					} catch (Exception ex) {
						// A substitution that cannot be rewritten is reported as a warning naming
						// the statement.
						context.logMessage(getResource(RSC_sqlSubstitutionValueWarning, statement), IUpgrader.IUpgradeContext.MessageType.WARNING);
					}
				}
			}
		for (int i = 0; i < sql.getChildCount(); i++)
			if (sql.getChild(i) instanceof JavaExpression) {
				JavaExpression exp = (JavaExpression)sql.getChild(i);
				if (exp.getName().equals(ROWSET_NAME)) {
					rowSet = exp;
					sql.removeChild(i);
					break;
				}
			}

		if (commandType == null && rowSet == null)
			return;

		JavaAnnotationInstance sqlRowSet = JavaElementUtil.createSimpleAnnotationInstance(SQL_ROWSET);
		if (commandType != null)
			sqlRowSet.addChild(commandType);
		if (rowSet != null)
			sqlRowSet.addChild(rowSet);

		annoList.add(sqlRowSet);
		return;
	}

	/**
	 * Rewrites each sql: substitution in turn, recursing on the rest from the closing brace on,
	 * e.g. WHERE {sql: f.getName()} becomes WHERE {sql: f.name}. With no closing brace, substring
	 * throws and the caller warns.
	 */
	private String upgradeSQLWithSubstitution(String sql) throws Exception {
		if (sql.indexOf(SQL_SUBSTITUTION_TAG) == -1)
			return sql;

		int idx = sql.indexOf(SQL_SUBSTITUTION_TAG) + SQL_SUBSTITUTION_TAG.length();
		String segment1 = sql.substring(0, idx);
		String substitution = sql.substring(idx, sql.indexOf(CLOSE_BRACE, idx));
		String segment3 = sql.substring(sql.indexOf(CLOSE_BRACE, idx));

		substitution = upgradeSQLSubstitution(substitution);

		return segment1 + substitution + upgradeSQLWithSubstitution(segment3);
	}

	/**
	 * Turns a no-argument getter after the first dot into a property name, e.g. ctx.getUserId()
	 * gives ctx.userId; text lacking a dot or an open parenthesis returns unchanged, while an
	 * argument or a non-get method throws.
	 */
	private String upgradeSQLSubstitution(String sub) throws Exception {
		if (sub.indexOf(DOT) == -1 || sub.indexOf(OPEN_PARENTHESIS) == -1)
			return sub;
		String segment1 = sub.substring(0, sub.indexOf(DOT) + 1);
		String methodName = sub.substring(sub.indexOf(DOT) + 1, sub.indexOf(OPEN_PARENTHESIS)).trim();
		String arg = null;
		if (sub.indexOf(OPEN_PARENTHESIS) + 1 != sub.indexOf(CLOSE_PARENTHESIS)) {
			arg = sub.substring(sub.indexOf(OPEN_PARENTHESIS) + 1, sub.indexOf(CLOSE_PARENTHESIS));
			if (arg.trim().length() == 0)
				arg = null;
		}
		String segment2 = sub.substring(sub.indexOf(CLOSE_PARENTHESIS) + 1);
		// Remove the 'get' if one is present...
		if (arg == null && methodName.startsWith(GET)) {
			methodName = methodName.substring(GET.length());
			// Remove the capitalization from the first letter of the new
			// method name...
			methodName = methodName.substring(0, 1).toLowerCase() + methodName.substring(1);
		} else {
			throw new Exception();
		}
		return segment1 + methodName + segment2;
	}

	// allow appropriate upgrader to load resources for this upgrader by going to
	// the default declared resources first and then using the local resourceLoader if it's not found.
	protected String findResource(String pKey, Object... pArgs) {
		// Tries the inherited lookup first; a failure of the local loader is swallowed and gives
		// null.
		String resource = super.findResource(pKey, pArgs);
		if (resource == null)
			try {
				resource = _resourceLoader.resource(pKey, pArgs);
			} catch (Exception ex) {
			}
		return resource;
	}

	private static ResourceLoader _resourceLoader = new ResourceLoader(JdbcControlUpgrader.class);
	private static final String SQL = "JdbcControl.SQL";
	private static final String COMMAND_TYPE = "commandType";
	private static final String STATEMENT = "statement";
	private static final String ROWSET_NAME = "rowsetName";
	private static final String MAX_ROWS = "maxRows";
	private static final String MAX_ROWS_ALL = "JdbcControl.MAXROWS_ALL";
	private static final String ALL = "all";
	private static final String SQL_SUBSTITUTION_TAG = "sql:";
	private static final String SQL_ROWSET = "JdbcControl.SQLRowSet";
	private static final String CLOSE_BRACE = "}";
	private static final String DOT = ".";
	private static final String OPEN_PARENTHESIS = "(";
	private static final String CLOSE_PARENTHESIS = ")";
	private static final String GET = "get";
	private static final String SPACE = " ";
	private static final String TAB = "\t";
	private static final String CR = "\n";

	private static final String TAG_COMMON_DEFINE = "common:define";
	private static final String TAG_COMMON_SCHEMA = "common:schema";
	private static final String ATTR_Name = "name";
	private static final String ATTR_Value = "value";
	private static final String ATTR_File = "file";
	private static final String ATTR_Inline = "inline";
	private static final String CLASS_ClassXsd = "JdbcControl.ClassXsd";
	private static final String ATTR_RowsetSchema = "rowsetSchemas";
	private static final String TRUE = "true";

	private static final String RSC_sqlSubstitutionValueWarning = "sqlSubstitutionValueWarning";

}
