/*
 * Builds the alarm-lines view: a read-only InputLinesPanel with eight line sections and the shared
 * delay fields, plus a button that opens an editing dialog. The ButtonAction inner class gives
 * every button one actionPerformed, which picks its branch by comparing itself with the four
 * action fields. The read action queues three read tasks on MAIN.comEngine. The edit and
 * continuous-read actions first trigger that read when the last update was not valid.
 * update(valid) passes the flag down to the lines panel, which refills its fields from Parameter
 * on the Swing event thread; in the editable variant, setParams copies the fields into Parameter
 * and queues write, save, read-back and reset tasks.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rep.Parameter;

public class InputPanel extends JPanel {

    /**
     * Holds the flag from the last update call; the edit and continuous-read actions check it to
     * decide whether to queue a fresh read before acting.
     */
    boolean valid = false;
    public TriggerLevelsPanel triggerLevels;
    JTextField resTxt;
    JToggleButton btnCont;
    /**
     * Fixes how many InputSection rows InputLinesPanel builds and how many rows update and
     * setParams loop over; row i is titled with i + 1, so the rows read 1 to 8.
     */
    public static final int alarmLines = 8;
    InputLinesPanel linesPanel;

    public InputPanel(boolean editable) {
        linesPanel = new InputLinesPanel(editable);

        JButton btnRead = new JButton(actionRead);
        JButton btnEditLines = new JButton(actionEditLines);
        btnCont = new JToggleButton(actionCont);
        // Sets a fixed 190 px width while keeping the natural height, so the toggle keeps one
        // width when its caption switches between the on and off texts.
        btnCont.setPreferredSize(new Dimension(190, btnCont.getPreferredSize().height));
        JButton btnEditTriggers = new JButton(actionEditTriggers);

        JPanel trigCont = new JPanel();
        trigCont.setLayout(new BorderLayout());

        triggerLevels = new TriggerLevelsPanel(false);
        trigCont.add(triggerLevels, BorderLayout.NORTH);

        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout());
        btnPanel.add(btnEditLines);

        linesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel linesContainer = new JPanel();
        linesContainer.setLayout(new BorderLayout());
        linesContainer.add(linesPanel, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(linesContainer, BorderLayout.CENTER);
        this.add(btnPanel, BorderLayout.SOUTH);
    }

    /**
     * Stores the flag first, so a later button press sees the new state, then refreshes the lines
     * panel, which defers its own widget changes to the event thread.
     */
    public void update(boolean valid) {
        this.valid = valid;
        linesPanel.update(valid);
        revalidate();
        repaint();
    }

    @SuppressWarnings("serial")
    public class ButtonAction extends AbstractAction {

        public ButtonAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // Branches by identity against the four action fields, so only those four instances do
            // anything; any other ButtonAction falls through every branch.
            if (this == actionRead) {
                // Queues line configuration, then trigger levels, then live line status, in that
                // order on the com engine.
                MAIN.comEngine.queueTask(ComTask.TaskId.READ_ALARM_LINES_CONFIG);
                MAIN.comEngine.queueTask(ComTask.TaskId.READ_TRIGGER_LEVELS);
                MAIN.comEngine.queueTask(ComTask.TaskId.ALARM_LINES_STATUS);
            } else if (this == actionEditTriggers) {
                // Calling the read action with a null event only queues the reads; the dialog
                // opens at once without waiting for their results.
                if (!valid)
                    actionRead.actionPerformed(null);
                GenericParamEditDialog dialog = new GenericParamEditDialog("Zmiana progów napięć", new TriggerLevelsPanel(true));
                dialog.setVisible(true);
            } else if (this == actionEditLines) {
                if (!valid)
                    actionRead.actionPerformed(null);
                GenericParamEditDialog dialog = new GenericParamEditDialog("Zmiana ustawień linii alarmowych", new EditPanel());
                dialog.setLocationRelativeTo(MAIN.frame);
                dialog.setVisible(true);
            } else if (this == actionCont) {
                if (!valid)
                    actionRead.actionPerformed(null);
                // Flips the shared autoUpdateInputs flag on the com engine. The caption always
                // names what the next click will do, and one status read is queued in both cases.
                if (MAIN.comEngine.autoUpdateInputs) {
                    btnCont.setText("Włącz odczyt ciągły stanu linii");
                    MAIN.comEngine.autoUpdateInputs = false;
                } else {
                    btnCont.setText("Wyłącz odczyt ciągły stanu linii");
                    MAIN.comEngine.autoUpdateInputs = true;
                }
                MAIN.comEngine.queueTask(ComTask.TaskId.ALARM_LINES_STATUS);
            }
        }

        private class EditPanel extends ParamPanel {

            TriggerLevelsPanel triggerLevelsPanel = new TriggerLevelsPanel(true);
            InputLinesPanel inputLinesPanel = new InputLinesPanel(true);

            public EditPanel() {
                setLayout(new BorderLayout());
                add(inputLinesPanel, BorderLayout.CENTER);
            }

            @Override
            public void setParams() {
                // Writes the lines first, so their write, save, read-back and reset tasks are
                // queued ahead of whatever the trigger levels panel queues.
                inputLinesPanel.setParams();
                triggerLevelsPanel.setParams();
            }

            public void update(boolean valid) {
                triggerLevelsPanel.update(valid);
                inputLinesPanel.update(valid);
            }
        }
    }
    /**
     * These field initialisers run before the constructor body, so the actions already exist when
     * the constructor wraps them in buttons, even though they are declared below it.
     */
    public ButtonAction actionRead = new ButtonAction("Odczytaj ustawienia");
    public ButtonAction actionEditLines = new ButtonAction("Zmień ustawienia linii");
    public ButtonAction actionCont = new ButtonAction("Włącz odczyt ciągły stanu linii");
    public ButtonAction actionEditTriggers = new ButtonAction("Zmień progi napięć");

    /**
     * The editable flag decides whether each section offers a type combo box or read-only text,
     * whether the delay fields accept input, and how the two delay fields are laid out.
     */
    public static class InputLinesPanel extends ParamPanel {

        InputSection[] inputSec;
        JTextField txtArmDelay;
        JTextField txtDisarmDelay;
        JTextField txtTimedSens;

        public InputLinesPanel(boolean editable) {
            System.out.println("new input lines panel created");
            setLayout(new BorderLayout());
            Box box = Box.createVerticalBox();
            add(box, BorderLayout.NORTH);
            inputSec = new InputSection[alarmLines];
            for (int i = 0; i < inputSec.length; i++) {
                inputSec[i] = new InputSection(i, editable);
                box.add(inputSec[i]);
                box.add(Box.createVerticalStrut(5));
            }

            // A GridLayout with zero rows and one column stacks its rows in a single column and
            // adds a row for each component.
            JPanel panel = new JPanel(new GridLayout(0, 1, 5, 12));
            JPanel tempPanel = new JPanel();
            box.add(tempPanel);
            Box hbox = Box.createHorizontalBox();
            tempPanel.add(hbox);

            Box delayRow = Box.createHorizontalBox();
            panel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Dotyczy jedynie trybu z uzbrajaniem (linia 1 ustawiona jako uzbrajająca)"),
                    BorderFactory.createEmptyBorder(7, 5, 7, 0)));
            panel.add(delayRow);
            hbox.add(panel);

            JTextField txt = new JTextField();
            // Only the height is used: every delay field is sized to 50 px wide at a plain text
            // field's height.
            Dimension d = new Dimension(40, txt.getPreferredSize().height);

            delayRow.add(new JLabel("Czas uzbrajania (czas na wyjście):", SwingConstants.RIGHT));
            delayRow.add(Box.createHorizontalStrut(5));
            delayRow.add(txtArmDelay = new JTextField());
            delayRow.add(Box.createHorizontalStrut(5));
            delayRow.add(new JLabel("s"));

            // When editable, the disarm-delay field goes on its own second row of the bordered
            // panel. When read-only, it stays on the arm-delay row after a 15 px gap.
            if (editable) {
                delayRow = Box.createHorizontalBox();
                panel.add(delayRow);
            } else {
                delayRow.add(Box.createHorizontalStrut(15));
            }

            delayRow.add(new JLabel("Dodatkowe opóźnienie linii 2 na rozbrojenie (po wejściu, nie dotyczy linii czasowych):", SwingConstants.RIGHT));
            delayRow.add(Box.createHorizontalStrut(5));
            delayRow.add(txtDisarmDelay = new JTextField());
            delayRow.add(Box.createHorizontalStrut(5));
            delayRow.add(new JLabel("s"));

            txtArmDelay.setEditable(editable);
            txtArmDelay.setPreferredSize(new Dimension(50, d.height));
            txtArmDelay.setMaximumSize(new Dimension(50, d.height));
            txtDisarmDelay.setEditable(editable);
            txtDisarmDelay.setPreferredSize(new Dimension(50, d.height));
            txtDisarmDelay.setMaximumSize(new Dimension(50, d.height));

            panel = new JPanel(new GridLayout(0, 1, 5, 12));
            delayRow = Box.createHorizontalBox();
            panel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Dotyczy jedynie wejść czasowych"),
                    BorderFactory.createEmptyBorder(7, 5, 7, 0)));
            panel.add(delayRow);
            hbox.add(panel);
            delayRow.add(new JLabel("Czas aktywacji linii czasowych:", SwingConstants.RIGHT));
            delayRow.add(Box.createHorizontalStrut(5));
            delayRow.add(txtTimedSens = new JTextField());
            delayRow.add(Box.createHorizontalStrut(5));
            delayRow.add(new JLabel("s"));
            txtTimedSens.setEditable(editable);
            txtTimedSens.setPreferredSize(new Dimension(50, d.height));
            txtTimedSens.setMaximumSize(new Dimension(50, d.height));
        }

        public void update(boolean valid) {
            Runnable r = new Runnable() {
                public void run() {
                    // Timed-line sensitivity is stored in tenths of a second: a stored 25 shows as
                    // "2.5". Both delays are shown as stored.
                    txtTimedSens.setText("" + (Parameter.ALARM_TIMED_INPUTS_SENS.value / 10.0));
                    txtArmDelay.setText("" + Parameter.ALARM_ARMING_DELAY.value);
                    txtDisarmDelay.setText("" + Parameter.ALARM_DISARMING_DELAY.value);

                    for (int i = 0; i < alarmLines; i++)
                        inputSec[i].update(valid);
                    revalidate();
                    repaint();
                }
            };

            // Runs the refresh at once when already on the event thread, and otherwise posts it
            // there, so callers on the communication side can call update directly.
            if (SwingUtilities.isEventDispatchThread())
                r.run();
            else
                SwingUtilities.invokeLater(r);
        }

        public void setParams() {
            try {
                // If a delay field does not parse as a whole number, its parameter is left
                // unchanged and no error is shown.
                Parameter.setNumParam(Parameter.ALARM_ARMING_DELAY, Long.parseLong(txtArmDelay.getText()));
            } catch (NumberFormatException e) {
            }

            try {
                Parameter.setNumParam(Parameter.ALARM_DISARMING_DELAY, Long.parseLong(txtDisarmDelay.getText()));
            } catch (NumberFormatException e) {
            }

            double f;
            try {
                f = Double.parseDouble(txtTimedSens.getText());
            } catch (NumberFormatException e) {
                // An unparseable timed sensitivity falls back to 2.0 s. The value is then stored
                // in tenths with rounding: "1.5" gives 15, "1.55" gives 16, and the fallback gives
                // 20.
                f = 2.0;
            }
            Parameter.setNumParam(Parameter.ALARM_TIMED_INPUTS_SENS, Math.round(f * 10.0));

            for (int i = 0; i < alarmLines; i++) {
                inputSec[i].setParams();
            }

            // The configuration is written, saved, read back so the display reflects what the
            // device holds, and then an ADC reset is queued.
            MAIN.comEngine.queueTask(new ComTask(ComTask.TaskId.WRITE_ALARM_LINES_CONFIG));
            MAIN.comEngine.queueTask(new ComTask(ComTask.TaskId.SAVE_SETTINGS));
            MAIN.comEngine.queueTask(new ComTask(ComTask.TaskId.READ_ALARM_LINES_CONFIG));
            MAIN.comEngine.queueTask(new ComTask(ComTask.TaskId.ADC_RESET));
        }
    }
}
