package com.drarorix.cellarboss;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Runs the program in a JVM of its own, for the starts that end in System.exit: presses a button
 * of the named dialog and prints what the dialog said, then, if the main window opens, "opened"
 * and exits. Arguments: the dialog's title (or its class name) and the button's text.
 */
public class ExitProbe {

    public static void main(String[] args) throws Exception {
        Thread answerer = new Thread(() -> {
            try {
                Window w = Gui.window(d -> d instanceof JDialog
                        && (args[0].equals(((JDialog) d).getTitle()) || args[0].equals(d.getClass().getSimpleName())));
                for (JOptionPane pane : Gui.all(w, JOptionPane.class)) {
                    System.out.println("message: " + pane.getMessage());
                }
                System.out.println("shown: " + args[0]);
                Gui.click(Gui.button(w, args[1]));
                Gui.window(f -> f instanceof CellarBoss);
                System.out.println("opened");
                System.exit(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        answerer.setDaemon(true);
        answerer.start();
        CellarBoss.main(args);
    }
}
