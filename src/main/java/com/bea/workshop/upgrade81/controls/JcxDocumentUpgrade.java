package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.UpgradeSvc;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;

import workshop9.control.ControlConstants;
import workshop9.control.ControlSvc;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaMember;
import workshop9.upgrade.IControlUpgrader;
import workshop9.upgrade.IJavaEditRequest;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * This upgrader acts as a proxy for control upgraders.  It determines the control upgrader
 * for the JCX document being examined and delegates the tag upgrade to it.
 */
public class JcxDocumentUpgrade extends ControlInterfaceUpgrade {

	/**
	 * Creates the upgrader under its display name.
	 */
	public JcxDocumentUpgrade() {
		super("JCX Document Upgrader");
	}

	/**
	 * Nothing is requested for a file with no main class or with a name rejected by
	 * validateJCXName. The callback runs last so it comes after the base and annotation requests.
	 */
	public void getUpgradeEditRequests(IFile target, IUpgrader.IUpgradeContext context) {
		// get main class in file
		JavaClass clazz = getMainClass(target);
		if (clazz == null)
			return;
		if (!validateJCXName(context, clazz))
			return;

		super.getUpgradeEditRequests(target, context);

		// check for missing @control-extension annotation
		if (JavaElementUtil.findAnnotationInstance(clazz, ControlConstants.CONTROL_EXTENSION_ANNO) == null)
			requestAddChild(clazz, JavaElementUtil.createSimpleAnnotationInstance(ControlConstants.CONTROL_EXTENSION_ANNO),
					findResource("annotationNeedsAdding", ControlConstants.CONTROL_EXTENSION_ANNO));

		// give the callback a shot at making additional changes
		upgradeCallback(context, clazz);
	}

	// member reference used by getAnnotationsForTags
	private URI _lastURI;
	private IControlUpgrader _lastUpgrader;

	/**
	 * The delegate upgrader is cached per document URI, so every member of one JCX reuses the
	 * upgrader found for its first member. A null from the legacy lookup is cached too and sends
	 * later members of that document to the base class.
	 */
	public JavaAnnotationInstance[] getAnnotationsForTags(IUpgrader.IUpgradeContext context, JavaMember member, JavaDocTag[] tags) {
		IControlUpgrader upgrader = _lastUpgrader;
		// On the first call _lastURI is null, so the lookup always runs.
		if (!member.getDocument().getURI().equals(_lastURI)) {
			upgrader = ControlSvc.getControlUpgrader(member);
			if (upgrader == null) {
				MessageSvc.get().debugLog("Failed to find locator for " + member);
				upgrader = UpgradeSvc.get().getControlUpgrader("legacyControlUpgrader");
			}
			_lastURI = member.getDocument().getURI();
			_lastUpgrader = upgrader;
		}
		if (upgrader != null) {
			JavaAnnotationInstance[] annos = upgrader.getAnnotationsForTags(context, member, tags);
			// A delegate may publish extra edit requests in the context under "<its class
			// name>.EDIT_REQUEST". They are queued here after its annotations are built. A missing
			// or empty list adds nothing.
			List<IJavaEditRequest> rqsts = (List<IJavaEditRequest>)context.getProperty(upgrader.getClass().getName() + ".EDIT_REQUEST");
			if (rqsts != null && rqsts.size() > 0)
				for (IJavaEditRequest rqst: rqsts)
					addEditRequest(rqst);
			return annos;
		} else {
			return super.getAnnotationsForTags(context, member, tags);
		}
	}

	// allow appropriate upgrader to load resources for this upgrader by going to
	// the default declared resources first and then using the local resourceLoader if it's not found.
	protected String findResource(String pKey, Object... pArgs) {
		String resource = super.findResource(pKey, pArgs);
		if (resource == null)
			try {
				// Any failure of the local loader is ignored, so null comes back when neither
				// source has the key.
				resource = _resourceLoader.resource(pKey, pArgs);
			} catch (Exception ex) {
			}
		return resource;
	}

	/**
	 * If the JCX name equals the name of a standard control (e.g. JdbcControl) and it has a
	 * superinterface of that control (e.g. DatabaseControl or com.bea.control.DatabaseControl),
	 * then report an error and return FALSE since that naming is invalid.
	 * Return TRUE otherwise.
	 */
	private boolean validateJCXName(IUpgrader.IUpgradeContext context, JavaClass clazz) {
		String name = clazz.getName();
		// Matching is exact string equality, so only the simple name or the
		// "com.bea.control."-qualified name is recognised. The first rule that matches reports its
		// error and stops the checks.
		List ifs = Arrays.asList(clazz.getSuperInterfaces());
		if (name.equals(JDBC_CONTROL) && (ifs.contains(DATABASE_CONTROL) || ifs.contains(CONTROL_PACKAGE + DATABASE_CONTROL))) {
			error(context, RSC_invalidJdbcControlName);
			return false;
		}
		if (name.equals(SERVICE_CONTROL) && (ifs.contains(SERVICE_CONTROL) || ifs.contains(CONTROL_PACKAGE + SERVICE_CONTROL))) {
			error(context, RSC_invalidServiceControlName);
			return false;
		}
		if (name.equals(JMS_CONTROL) && (ifs.contains(JMS_CONTROL) || ifs.contains(CONTROL_PACKAGE + JMS_CONTROL))) {
			error(context, RSC_invalidJMSControlName);
			return false;
		}
		if (name.equals(ENTITY_EJB_CONTROL) && (ifs.contains(ENTITY_EJB_CONTROL) || ifs.contains(CONTROL_PACKAGE + ENTITY_EJB_CONTROL))) {
			error(context, RSC_invalidEntityEJBControlName);
			return false;
		}
		if (name.equals(SESSION_EJB_CONTROL) && (ifs.contains(SESSION_EJB_CONTROL) || ifs.contains(CONTROL_PACKAGE + SESSION_EJB_CONTROL))) {
			error(context, RSC_invalidSessionEJBControlName);
			return false;
		}
		return true;
	}

	/**
	 * Fallback for keys the inherited resources do not define.
	 */
	private static ResourceLoader _resourceLoader = new ResourceLoader(JcxDocumentUpgrade.class);
	private static final String CONTROL_PACKAGE = "com.bea.control.";
	private static final String JDBC_CONTROL = "JdbcControl";
	private static final String DATABASE_CONTROL = "DatabaseControl";
	private static final String JMS_CONTROL = "JMSControl";
	private static final String SERVICE_CONTROL = "ServiceControl";
	private static final String ENTITY_EJB_CONTROL = "EntityEJBControl";
	private static final String SESSION_EJB_CONTROL = "SessionEJBControl";

	private static final String RSC_invalidJdbcControlName = "invalidJdbcControlName";
	private static final String RSC_invalidJMSControlName = "invalidJMSControlName";
	private static final String RSC_invalidServiceControlName = "invalidServiceControlName";
	private static final String RSC_invalidEntityEJBControlName = "invalidEntityEJBControlName";
	private static final String RSC_invalidSessionEJBControlName = "invalidSessionEJBControlName";
}
