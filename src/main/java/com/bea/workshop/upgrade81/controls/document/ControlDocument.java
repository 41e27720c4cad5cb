package com.bea.workshop.upgrade81.controls.document;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import workshop9.document.IRelatedDocument;
import workshop9.lang.java.JavaDocument;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.ControlBuilder;
import workshop9.sourceeditor.compiler.ICompilerDriver;
import workshop9.sourceeditor.compiler.ILanguageBuilder;
import workshop9.sourceeditor.compiler.JavaCompilerDriver;

/**
 * Java Control document.
 */
public class ControlDocument extends JavaDocument implements IRelatedDocument {

    /**
     * Javac control compiler driver.
     */
    private class ControlCompilerDriver extends JavaCompilerDriver {
        /**
         * Compiler driver whose builder is a ControlBuilder rather than the usual Java builder.
         */
        public ControlCompilerDriver(ISourceDocument doc) {
            super(doc);
        }      

        /**
         * Override to create the ControlBuilder instead of the usual builder.
         */
        public ILanguageBuilder createBuilder() {
            return new ControlBuilder();
        }
    }

    public ControlDocument(Class handler, URI fileURI) throws IOException {
        super(handler, fileURI);
    }

    /**
     * Override onSave to first save the document file.
     */
    public boolean onSave() {
        // Fails if the base save fails; nothing else happens on save.
        return super.onSave();
    }

    /**
     * Override findGeneratedFiles because we do not really generate files.
     */
    protected List findGeneratedFiles() {
        // Callers get null, not an empty list.
        return null;
    }

    /**
     * Always reports that nothing was regenerated.
     */
    protected boolean regenerate(URI destinationURI) {
        return false;
    }

    protected Map getGeneratorActions() {
        return Collections.EMPTY_MAP;
    }

    /**
     * The base drivers are created first, then the control compiler driver is registered under
     * ICompilerDriver.
     */
    public void createDrivers() {
        super.createDrivers();
        // create a control-javac-compiler
        addDriver(ICompilerDriver.class, new ControlCompilerDriver(this));
    }


}
