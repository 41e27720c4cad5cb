package com.bea.workshop.upgrade81.controls.document;

/**
 * Same as ControlDocumentFactory; the no-arg form uses "jcx".
 */
public class CtrlDocumentHandler extends ControlDocumentFactory {
    public CtrlDocumentHandler() {
        super();
    }
    public CtrlDocumentHandler(boolean useCtrl) {
        super(useCtrl);
    }
}
