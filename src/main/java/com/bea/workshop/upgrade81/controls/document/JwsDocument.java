/*
 * A control container document bound to JwsDocumentFactory that reports no generator actions and
 * leaves driver creation to the parent.
 */
package com.bea.workshop.upgrade81.controls.document;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import workshop9.control.ControlContainerDocument;

public class JwsDocument extends ControlContainerDocument {

    /**
     * Constructor.
     * @param fileURI File URI.
     */
    public JwsDocument(URI fileURI) throws IOException {
        super(JwsDocumentFactory.class, fileURI);


    }

    protected Map getGeneratorActions() {
        // A shared immutable empty map, so callers get no actions and cannot add any.
        return Collections.EMPTY_MAP;
    }

    public void createDrivers() {
        super.createDrivers();
    }

}
