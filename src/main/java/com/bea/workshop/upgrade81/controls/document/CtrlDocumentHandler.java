package com.bea.workshop.upgrade81.controls.document;

/**
 * Same as ControlDocumentFactory; the no-arg form uses "ctrl".
 */
public class CtrlDocumentHandler extends ControlDocumentFactory {
    public CtrlDocumentHandler() {
        super(true);
    }
    public CtrlDocumentHandler(boolean useCtrl) {
        super(useCtrl);
    }
}
