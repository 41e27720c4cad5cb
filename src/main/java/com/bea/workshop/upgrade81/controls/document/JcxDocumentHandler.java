/*
 * Reuses ControlDocumentFactory unchanged; the boolean constructor passes useCtrl to the parent.
 */
package com.bea.workshop.upgrade81.controls.document;

public class JcxDocumentHandler extends ControlDocumentFactory {

    public JcxDocumentHandler() {
    }
    
    public JcxDocumentHandler(boolean useCtrl) {
        super(useCtrl);
    }    
}
