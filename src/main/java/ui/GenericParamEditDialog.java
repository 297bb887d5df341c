/*
 * Modal dialog owned by MAIN.frame that shows a ParamPanel, filled via update(true), above Save
 * and Cancel buttons. Save pauses the communication engine's refreshing while the panel writes its
 * parameters, then resumes it. Both buttons, and closing the window, hide and dispose the dialog.
 */
package ui;

import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import util.XPrintF;

public class GenericParamEditDialog extends JDialog {

    final ParamPanel panel;

    //obsługa okna dialogowego
    public Action actionSave = new Action("Zapisz zmiany");
    public Action actionCancel = new Action("Anuluj");

    public class Action extends AbstractAction {

        public Action(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            if (this == actionSave) {
                XPrintF.xprintfn("Set");
                // If setParams throws, startRefreshing and the hide and dispose steps below are
                // skipped.
                MAIN.comEngine.stopRefreshing();
                panel.setParams();
                MAIN.comEngine.startRefreshing();
            } else if (this==actionCancel) {
                XPrintF.xprintfn("Cancel");
            }
            setVisible(false);
            dispose();
        }
    }
    private JButton saveButton;

    public GenericParamEditDialog(String title, ParamPanel panel) {
        super(MAIN.frame, title, true);

        this.panel = panel;

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                // Closing the window takes the cancel path, so it hides and disposes the dialog
                // without writing parameters.
                actionCancel.actionPerformed(null);
            }
        });

        setLayout(new BorderLayout());
        
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout());
        saveButton = new JButton(actionSave);
        buttons.add(saveButton);
        buttons.add(new JButton(actionCancel));
        buttons.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        add(panel, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        // The panel is asked to fill its fields as valid before the dialog is packed.
        panel.update(true);
        pack();
    }

    /**
     * Lets callers on any thread gate saving. The change is applied on the event thread.
     */
    public void setSaveButtonEnabled(final boolean enabled) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                saveButton.setEnabled(enabled);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }

    }
}
