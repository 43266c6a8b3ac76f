/*
 * Puts a document filter on the field's own document, so every insert and replace, typed, pasted
 * or set through setText, is checked against the digit and length rules before it changes the
 * text.
 */
package com.telvizo.cgh.ui.components;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that takes digits only, at most maxLength of them. Typed, pasted or set text that
 * would break that is refused whole and the field keeps its text.
 */
public class NumericTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    private final int maxLength;

    public NumericTextField(int maxLength) {
        this.maxLength = maxLength;
        ((AbstractDocument) getDocument()).setDocumentFilter(new DigitsFilter());
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** Lets a change through only when the text stays digits and not longer than maxLength. */
    private class DigitsFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass bypass, int offset, String text, AttributeSet attributes)
                throws BadLocationException {
            // An insert is a replace of zero characters, so both paths share one check.
            replace(bypass, offset, 0, text, attributes);
        }

        @Override
        public void replace(FilterBypass bypass, int offset, int length, String text, AttributeSet attributes)
                throws BadLocationException {
            // A null text is a pure deletion; deletions always pass because the length only
            // shrinks and allMatch on no characters is true.
            String added = text == null ? "" : text;
            // New length = current − removed + added, in long: with maxLength 4, text "123", "2"
            // selected and "45" pasted gives 3 − 1 + 2 = 4, accepted. Character.isDigit also
            // accepts non-ASCII digits.
            if (added.chars().allMatch(Character::isDigit)
                    && (long) bypass.getDocument().getLength() - length + added.length() <= maxLength) {
                // A refused change is dropped silently; the field gives no signal.
                super.replace(bypass, offset, length, added, attributes);
            }
        }
    }
}
