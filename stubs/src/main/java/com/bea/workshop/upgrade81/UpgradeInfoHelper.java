// Stand-in for the host's upgrade info helper: the source root of the project being upgraded.
package com.bea.workshop.upgrade81;

import org.eclipse.core.resources.IResource;

public class UpgradeInfoHelper {
    private final IUpgrader.IUpgradeContext _context;

    public UpgradeInfoHelper(IUpgrader.IUpgradeContext context) {
        _context = context;
    }

    /** Absolute path of the Java source folder of the target's project. */
    public String getSourceRoot() {
        IResource target = _context.getTarget();
        String src = (String) _context.getProperty(IUpgrader.PROP_WebProjectJavaSrcFolder);
        return target.getProject().getLocation().append(src == null ? "" : src).toOSString();
    }
}
