package com.drarorix.cellarboss.util;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Some common focus behaviours of text components have been combined into a single class to avoid duplicating this
 * logic across many components
 */
public class TextFieldFocusHandlers {

    /**
     * One shared listener can serve many fields because it acts only on the event's source.
     * Components that are not text components are ignored.
     */
    private FocusAdapter selectAllFocusListener = new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
            Component source = e.getComponent();
            if (source instanceof JTextComponent) {
                // Deferred so it runs after this focus event and any events already queued, such
                // as the mouse press that gave focus, which could otherwise move the caret and
                // drop the selection.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JTextComponent c = (JTextComponent) source;
                        c.selectAll();
                    }
                });
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
            Component source = e.getComponent();
            if (source instanceof JTextComponent) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JTextComponent c = (JTextComponent) source;
                        // An empty selection at 0 also leaves the caret at the start of the text.
                        c.select(0, 0);
                    }
                });
            }
        }
    };

    private FocusAdapter moveToEndFocusListener = new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent evt) {
            final Component source = evt.getComponent();
            if (source instanceof JTextComponent) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JTextComponent c = (JTextComponent) source;
                        // The text length is the last valid caret position, so the caret sits just
                        // after the final character.
                        int len = c.getText().length();
                        c.setCaretPosition(len);

                    }
                });
            }
        }
    };

    /**
     * Sets the caret at the end of the text when the component gains focus
     * 
     * @return moveToEndFocusListener
     */
    public FocusAdapter getMoveToEnd() {
        return moveToEndFocusListener;
    }

    /**
     * Selects all the text in the field when the component gains focus and removes that selection when focus is lost
     * 
     * @return selectAllFocusListener
     */
    public FocusAdapter getSelectAll() {
        return selectAllFocusListener;
    }

}
