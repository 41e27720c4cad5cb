// Stand-in for the host compiler's syntax tree: the package of a source file and a token stream of its comments.
package com.bea.compiler;

import java.util.ArrayList;
import java.util.List;

import com.bea.languages.java.ast.ICompilationUnit;
import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.comments.Comment;

public class SourceAst implements IAst, ICompilationUnit, ITokenStream {
    private final int _size;
    private final String _package;
    private final List<int[]> _ranges = new ArrayList<int[]>();
    private final List<String> _lexemes = new ArrayList<String>();

    public SourceAst(String text) {
        _size = text.length();
        CompilationUnit cu = new JavaParser().parse(text).getResult().orElseThrow();
        _package = cu.getPackageDeclaration().map(p -> p.getNameAsString()).orElse("");
        int[] lineStarts = text.lines().mapToInt(String::length).toArray();
        for (int i = 0, at = 0; i < lineStarts.length; i++) {
            int length = lineStarts[i];
            lineStarts[i] = at;
            at += length + (text.startsWith("\r\n", at + length) ? 2 : 1);
        }
        for (Comment c : cu.getAllContainedComments()) {
            int start = lineStarts[c.getBegin().get().line - 1] + c.getBegin().get().column - 1;
            int end = lineStarts[c.getEnd().get().line - 1] + c.getEnd().get().column;
            _ranges.add(new int[] { start, end });
            _lexemes.add(text.substring(start, end));
        }
    }

    public ITokenStream getTokenStream() {
        return this;
    }

    public INode getRoot() {
        return this;
    }

    public int getStartingOffset() {
        return 0;
    }

    public Object getPackage() {
        return _package;
    }

    public int getSize() {
        return _size;
    }

    public IToken getTokenAtOffset(int offset, boolean forward) {
        for (int i = 0; i < _ranges.size(); i++) {
            final int index = i;
            if (_ranges.get(i)[1] > offset)
                return new IToken() {
                    public String getLexeme() {
                        return _lexemes.get(index);
                    }

                    public int getEndingOffset() {
                        return _ranges.get(index)[1];
                    }
                };
        }
        return null;
    }
}
