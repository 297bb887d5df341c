/*
 * Shows and edits one alarm line in one of two forms. The editable form has a line-type combo box
 * and is used in the dialog; the read-only form shows mode, voltage in mV and a state text. update
 * reads this line's type, sensitivity, return-event flag, voltage and state from Parameter, offset
 * by index, and fills the widgets on the event thread. setParams writes the type, sensitivity and
 * return flag back. Sensitivity is kept in hundredths of a second. The labels change with the line
 * type: timed types show a reset time, and arming types relabel the return checkbox as state
 * sending.
 */
package ui;

import static rep.Parameter.*;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rep.LineState;
import rep.LineType;
import rep.Parameter;

import util.XPrintF;

@SuppressWarnings("serial")
public class InputSection extends JPanel {

    public static int VOLTAGE_TXT_WIDTH = 50;
    public static int STATE_TXT_WIDTH = 65;
    /**
     * cmbMode exists only in editable sections; txtMode, txtVoltage and txtState exist only in
     * read-only ones.
     */
    JComboBox<LineType> cmbMode;
    JTextField txtMode, txtState, txtVoltage, txtSens;
    JCheckBox chkReturn;
    JLabel lblSens, lblReturns;
    /**
     * Zero-based line number; it is added to each ALARM_LINE_*_0 parameter through
     * Parameter.offset to reach this line's values.
     */
    int index;
    boolean editable, valid;

    public InputSection(int idx, boolean editable) {
        this.editable = editable;
        this.index = idx;
        int smallGap = 5;
        int bigGap = 20;
        String title = String.format("Linia %d ", idx + 1);
        // The negative top and bottom insets of the inner empty border pull the row closer to the
        // titled border's edges.
        this.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(title),
                BorderFactory.createEmptyBorder(-7, 0, -2, 0)));

        JTextField txt = new JTextField();
        // Used as a maximum size, so fields in the horizontal box can grow to 400 px wide but
        // never grow taller than one text line.
        Dimension d = new Dimension(400, txt.getPreferredSize().height);

        JPanel mainPanel;
        add(mainPanel = new JPanel(new BorderLayout()));
        Box box;
        mainPanel.add(box = Box.createHorizontalBox(), BorderLayout.NORTH);

        box.add(new JLabel("tryb:", SwingConstants.RIGHT));
        box.add(Box.createHorizontalStrut(smallGap));

        if (editable) {
            cmbMode = new JComboBox<LineType>(LineType.selectableValues(true));
            cmbMode.setEditable(false);
            box.add(cmbMode);

            // Relabels the sensitivity and return-event fields as soon as the user picks a type,
            // using the same rules update applies to stored values.
            cmbMode.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    XPrintF.xprintfn(cmbMode.getSelectedItem().toString());
                    int lineType = ((LineType) cmbMode.getSelectedItem()).code;
                    if ((lineType == LineType.Timed_NO.code) || (lineType == LineType.Timed_NC.code)) {
                        lblSens.setText(" czas na reset:");
                    } else {
                        lblSens.setText("czas aktywacji:");
                    }
                    if ((lineType == LineType.Arming_NC.code) || (lineType == LineType.Arming_NO.code)) {
                        lblReturns.setText("<html>wysyłka<br>stanu:</html>");
                    } else {
                        lblReturns.setText("<html>zdarzenia<br>powrotów:</html>");
                    }
                }
            });
            // Keeps the combo box's own maximum width but caps its height at one text-field line,
            // so the box layout does not stretch it vertically.
            Dimension cmbBoxMaxDim = new Dimension(cmbMode.getMaximumSize().width, d.height);
            cmbMode.setMaximumSize(cmbBoxMaxDim);
        } else {
            box.add(txtMode = new JTextField());
            txtMode.setEditable(false);
            txtMode.setColumns(22);
            txtMode.setMaximumSize(d);
        }
        box.add(Box.createHorizontalStrut(bigGap));
        lblSens = new JLabel("czas aktywacji", SwingConstants.RIGHT);
        box.add(lblSens);
        box.add(Box.createHorizontalStrut(smallGap));
        box.add(txtSens = new JTextField());
        txtSens.setMaximumSize(d);
        txtSens.setColumns(6);
        box.add(Box.createHorizontalStrut(smallGap));
        box.add(new JLabel("s"));
        box.add(Box.createHorizontalStrut(bigGap));

        box.add(lblReturns = new JLabel("<html>zdarzenia<br>powrotów:</html>"));
        box.add(Box.createHorizontalStrut(smallGap));
        box.add(chkReturn = new JCheckBox());
        box.add(Box.createHorizontalStrut(smallGap));

        txtSens.setHorizontalAlignment(SwingConstants.RIGHT);

        if (editable) {
            // Enter in the sensitivity field moves focus on like Tab
            ActionListener al = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Robot injects a system-level Tab press and release so that Enter moves
                        // focus on. If the platform refuses (AWTException), the trace is printed
                        // and focus stays put.
                        Robot robot = new Robot();
                        robot.keyPress(KeyEvent.VK_TAB);
                        robot.keyRelease(KeyEvent.VK_TAB);
                    } catch (AWTException e1) {
                        e1.printStackTrace();
                    }
                }
            };
            txtSens.addActionListener(al);

            // Only focus on txtSens has an effect. The select-all runs in a later event-thread
            // turn, after the focus event has been handled; the same listener on cmbMode and
            // chkReturn fails the component check and does nothing.
            FocusListener fl = new FocusListener() {
                public void focusGained(final FocusEvent event) {
                    if (event.getComponent() == txtSens) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                txtSens.selectAll();
                            }
                        });
                    }
                }

                public void focusLost(final FocusEvent event) {
                }
            };
            txtSens.addFocusListener(fl);
            cmbMode.addFocusListener(fl);
            chkReturn.addFocusListener(fl);
        } else {
            box.add(Box.createHorizontalStrut(bigGap));
            box.add(Box.createHorizontalStrut(bigGap));
            txtVoltage = new JTextField();
            txtVoltage.setHorizontalAlignment(SwingConstants.RIGHT);
            txtVoltage.setMaximumSize(d);
            txtVoltage.setColumns(6);
            box.add(new JLabel("napięcie:", SwingConstants.RIGHT));
            box.add(Box.createHorizontalStrut(smallGap));
            box.add(txtVoltage);
            box.add(Box.createHorizontalStrut(smallGap));
            box.add(new JLabel("mV"));
            box.add(Box.createHorizontalStrut(bigGap));

            box.add(Box.createHorizontalStrut(smallGap));
            box.add(new JLabel("stan:", SwingConstants.RIGHT));
            box.add(Box.createHorizontalStrut(smallGap));
            box.add(txtState = new JTextField());
            txtState.setMaximumSize(d);
            txtState.setColumns(12);

            txtState.setEditable(editable);
            txtVoltage.setEditable(editable);
            txtSens.setEditable(editable);
            // The checkbox is disabled, so the read-only row shows the stored return flag but the
            // user cannot change it.
            this.chkReturn.setEnabled(false);
        }
        // Runs once with no data: a read-only row shows "brak danych" in the mode field, and an
        // editable row stays blank until the first valid update.
        update(false);

        revalidate();
        repaint();
    }

    /**
     * Accepts a comma as the decimal separator and returns hundredths of a second: "1,25" parses
     * as 1.25 and gives 125. Any text that does not parse, including empty text, gives null.
     */
    public Long getSens() {
        double f;
        try {
            String text = txtSens.getText();
            text = text.replace(',', '.');
            f = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
        return Math.round(f * 100.0);
    }

    public void setParams() {
        long alarmLineTypeValue = 0;
        // Maps the combo index to the stored type code: 0 gives Off, 1 gives NO, 2 gives NC, and
        // any other index gives the code of the chosen type. cmbMode exists only in editable sections,
        // so this method requires one.
        switch (cmbMode.getSelectedIndex()) {
            case 0:
                alarmLineTypeValue = LineType.Off.code;
                break;
            case 1:
                alarmLineTypeValue = LineType.NO.code;
                System.out.println("alarm Line Type Value:   " + alarmLineTypeValue);
                break;

        case 2:
            alarmLineTypeValue = LineType.NC.code;
            break;
        default:
            alarmLineTypeValue = ((LineType) cmbMode.getSelectedItem()).code;
        }

        // Each write goes to this line's own parameter, found by offsetting the line-0 parameter
        // by index.
        Parameter.setNumParam(Parameter.offset(ALARM_LINE_TYPE_0, index), alarmLineTypeValue);
        Parameter.setNumParam(Parameter.offset(ALARM_LINE_SENS_0, index), getSens());
        Parameter.setNumParam(Parameter.offset(ALARM_LINE_RETEVT_0, index), chkReturn.isSelected() ? 1L : 0L);
        System.out.println("setParams");
    }

    public void update(final boolean valid) {
        this.valid = valid;
        Runnable r = new Runnable() {
            public void run() {
                int lineVoltage;
                long lineSens;
                int lineType;
                int lineRetEvt;
                int lineState;

                // Without valid data the runnable returns before touching sensitivity, checkbox,
                // voltage or state, so those keep whatever they showed before.
                if (valid) {
                    lineType = (int) offset(ALARM_LINE_TYPE_0, index).value;
                    lineSens = offset(ALARM_LINE_SENS_0, index).value;
                    lineRetEvt = (int) offset(ALARM_LINE_RETEVT_0, index).value;
                    lineVoltage = (int) offset(ALARM_LINE_VOLTAGE_0, index).value;
                    lineState = (int) offset(ALARM_LINE_STATE_0, index).value;
                    if ((lineType == LineType.Timed_NO.code) || (lineType == LineType.Timed_NC.code)) {
                        lblSens.setText(" czas na reset:");
                    } else {
                        lblSens.setText("czas aktywacji:");
                    }
                    if ((lineType == LineType.Arming_NC.code) || (lineType == LineType.Arming_NO.code)) {
                        lblReturns.setText("<html>wysyłka<br>stanu:</html>");
                    } else {
                        lblReturns.setText("<html>zdarzenia<br>powrotów:</html>");
                    }
                } else {
                    if (!editable) {
                        txtMode.setText("brak danych");
                    }
                    return;
                }

                if (editable) {
                    cmbMode.setSelectedItem(LineType.get(lineType));
                } else {
                    txtMode.setText(LineType.get(lineType).name);
                }

                // Converts hundredths to seconds and formats with two decimals. 125 gives "1.25".
                // 5 gives ".05" from the "#.00" pattern, which then becomes "0.05". A comma from a
                // locale's decimal separator is turned into a dot.
                double lineSensValue = lineSens;
                lineSensValue /= 100.0;
                DecimalFormat df = new DecimalFormat("#.00");
                String lsText = df.format(lineSensValue);
                lsText = lsText.replace(',', '.');
                if ((lsText.length() > 0) && lsText.startsWith(".")) {
                    lsText = "0" + lsText;
                }
                txtSens.setText(lsText);
                chkReturn.setSelected(lineRetEvt == 1);

                if (!editable) {
                    txtVoltage.setText(String.format("%d", lineVoltage));
                    if ((lineType == LineType.Arming_NO.code) || (lineType == LineType.Arming_NC.code)) {
                        if (ALARM_ARMED.value == 1) {
                            txtState.setText("Alarm uzbrojony");
                        } else if (ALARM_ARMING.value == 1) {
                            // Elapsed arming time is the RTC seconds minus the arm start: with RTC
                            // 1000, arm time 990 and a delay of 30, the text reads "Uzbrajanie
                            // (10/30s)".
                            txtState.setText(String.format("Uzbrajanie (%d/%ds)", RTC_SEC.value - ALARM_ARM_TIME.value, ALARM_ARMING_DELAY.value));
                        } else {
                            txtState.setText("Alarm rozbrojony");
                        }
                    } else if (((ALARM_LINE_TYPE_0.value == LineType.Arming_NO.code) || (ALARM_LINE_TYPE_0.value == LineType.Arming_NC.code))
                            && (ALARM_ARMED.value == 0)) {
                        txtState.setText("Alarm rozbrojony");
                    } else if (((ALARM_LINE_TYPE_0.value == LineType.Arming_NO.code) || (ALARM_LINE_TYPE_0.value == LineType.Arming_NC.code))
                            && (ALARM_ARMED.value == 1) && (index == 1) && (lineType < LineType.Timed_NO.code)
                            && (ALARM_ENTERING.value == 1)) {
                        // Applies only to index 1, the second line, and counts seconds since entry
                        // against the disarming delay, in the same way as the arming countdown.
                        txtState.setText(String.format("Czas na wejście (%d/%ds)",
                                RTC_SEC.value - ALARM_ENTRY_TIME.value,
                                ALARM_DISARMING_DELAY.value
                        ));
                    } else {
                        if ((lineType == LineType.Timed_NO.code) || (lineType == LineType.Timed_NC.code)) {
                            // A timeout value of 1 marks the line as timed out; the seconds shown
                            // are the RTC time minus this line's last reset time.
                            long timeout = offset(ALARM_LINE_TIMEOUT_0, index).value;
                            long time = RTC_SEC.value - offset(ALARM_LINE_RESET_0, index).value;
                            txtState.setText(String.format("%s (%ds)",
                                    timeout == 1 ? "Alarm czas minął" : "Nieaktywna",
                                    time
                            ));
                        } else {
                            txtState.setText(LineState.get(lineState).name);
                        }
                    }
                }

                repaint();
            }
        };

        // Runs the refresh at once when already on the event thread, and otherwise posts it there.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
