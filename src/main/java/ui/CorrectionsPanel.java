/*
 * Shows and edits three correction tables and a power limit held as radio parameters. The tables
 * are frequency against temperature, power against frequency and power against voltage. Each table
 * has eight argument/value rows stored in consecutive Parameter slots plus a count of active rows.
 * Values are scaled longs with a per-column number of decimals, converted to and from text by
 * numToStr and strToNum. The read-only instance queues read tasks or opens an editable copy in
 * GenericParamEditDialog. Saving there calls setParams, which stores the ticked rows in ascending
 * argument order and then queues write, save, read-back and radio-reset tasks.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rep.Parameter;

import util.Common;
import util.XPrintF;

public class CorrectionsPanel extends ParamPanel {

    /**
     * The sign is printed on its own so that a zero integer part keeps it. For example, v=-5 and
     * dec=1 give "-" plus 0 plus ".5", which is "-0.5". With v=1234 and dec=1 the result is
     * "123.4". With dec=0 there is no fraction part.
     */
    static String numToStr(long v, int dec) {
        double div = Math.pow(10.0, dec);
        String s = String.format("%s%d", v<0?"-":"", (long)Math.abs(v/div));
        if (dec>0) {
            s += String.format(".%0" + dec + "d", (long)Math.abs(v%div));
        }
        return s;
    }

    /**
     * The parsed text is scaled by 10^dec and rounded, so "21.7" with dec=1 gives 217, and "-0.5"
     * gives -5. Empty or non-numeric text throws NumberFormatException, which is not caught here.
     */
    static long strToNum(String s, int dec) {
        double div = Math.pow(10.0, dec);
        double d = Double.parseDouble(s);
        return Math.round(d*div);
    }
    
    /**
     * One correction table. argParam and valParam are the ids of row 0, and row i is reached by
     * Parameter.offset with i. cntParam holds how many leading rows are active.
     */
    static class CorrSubPanel extends ParamPanel {

        final boolean editable;
        JTextField[] txtArg;
        JTextField[] txtVal;
        JCheckBox[] chkEnabled;
        int argDec, valDec;
        int argParam, valParam, cntParam;

        /**
         * Builds a header naming the two columns, then eight rows. Each row has an enable box and
         * argument and value fields labelled with the symbol and row index, for example "t0: ".
         * The boxes can only be toggled when editable.
         */
        public CorrSubPanel(String title,
                String argName, String argSym, int argParam, int argDec,
                String valName, String valSym, int valParam, int valDec,
                int cntParam, boolean editable) {

            this.editable = editable;
            this.argDec = argDec;
            this.valDec = valDec;
            this.argParam = argParam;
            this.valParam = valParam;
            this.cntParam = cntParam;

            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 5, 5, 5),
                    BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(title),
                    BorderFactory.createEmptyBorder(10, 5, 10, 5))));
            setLayout(new GridLayout(0, 1, 5, 5));
            Box v = Box.createHorizontalBox();
            add(v);
            Box h = Box.createHorizontalBox();
            v.add(h);
            h.add(Box.createHorizontalStrut(30));
            JPanel pane = new JPanel();
            h.add(pane);
            pane.setLayout(new GridLayout(0, 2, 5, 5));
            pane.add(h = Box.createHorizontalBox());
            h.add(Box.createHorizontalStrut(15));
            h.add(new JLabel(argName));
            pane.add(h = Box.createHorizontalBox());
            h.add(Box.createHorizontalStrut(15));
            h.add(new JLabel(valName));
            txtArg = new JTextField[8];
            txtVal = new JTextField[8];
            chkEnabled = new JCheckBox[8];
            for (int i = 0; i < 8; ++i) {
                add(h = Box.createHorizontalBox());
                h.add(v = Box.createHorizontalBox());
                v.add(chkEnabled[i] = new JCheckBox());
                chkEnabled[i].setEnabled(editable);
                v.add(Box.createHorizontalStrut(10));
                v.add(pane = new JPanel());
                pane.setLayout(new GridLayout(0, 2, 5, 5));
                pane.add(h = Box.createHorizontalBox());
                h.add(new JLabel(String.format(argSym + "%s: ", i)));
                h.add(txtArg[i] = new JTextField());
                h.add(Box.createHorizontalStrut(5));
                txtArg[i].setColumns(8);
                pane.add(h = Box.createHorizontalBox());
                h.add(Box.createHorizontalStrut(5));
                h.add(new JLabel(String.format(valSym + "%s: ", i)));
                h.add(txtVal[i] = new JTextField());
                txtVal[i].setColumns(8);
            }
        }

        /**
         * When invalid, every text field is blanked. Otherwise row i shows slot i of both
         * parameters, and its box is ticked only if i is below the count, so a count of 3 ticks
         * rows 0 to 2. The work runs directly on the event thread or is posted to it.
         */
        @Override
        public void update(boolean valid) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (!valid) {
                        Common.setTextForAllTextFields("", CorrSubPanel.this);
                        return;
                    }

                    for (int i = 0; i < 8; ++i) {
                        long arg = Parameter.offset(Parameter.decode(argParam), i).value;
                        txtArg[i].setText(numToStr(arg, argDec));
                        long val = Parameter.offset(Parameter.decode(valParam), i).value;
                        txtVal[i].setText(numToStr(val, valDec));
                        chkEnabled[i].setSelected(i < Parameter.decode(cntParam).value);
                    }
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeLater(r);
            }

        }

        /**
         * One ticked row after parsing.
         */
        class Record {

            long arg, val;
            boolean enabled;
        }

        /**
         * Ticked rows go into a TreeMap keyed by the parsed argument. They are written back sorted
         * into slots 0 to n-1, and the count is set to n. For example, ticked arguments 30, -10
         * and 5 become slots -10, 5 and 30 with count 3. Rows with equal arguments collapse to the
         * last one. Slots from n upward keep their old values.
         */
        @Override
        public void setParams() {
            //arg val enabled
            SortedMap<Long, Record> map = new TreeMap<Long, Record>();
            for (int i = 0; i < 8; ++i) {
                // An unticked row is not saved, so its fields are not parsed.
                if (!chkEnabled[i].isSelected()) continue;
                Record r = new Record();
                r.arg = strToNum(txtArg[i].getText(), argDec);
                r.val = strToNum(txtVal[i].getText(), valDec);
                r.enabled = chkEnabled[i].isSelected();
                if (r.enabled) {
                    map.put(r.arg, r);
                }
            }

            int i = 0;
            for (Long arg : map.keySet()) {
                Record r = map.get(arg);
                XPrintF.xprintfn("%d record: %d %d %s", i, r.arg, r.val, r.enabled);
                Parameter.setNumParam(Parameter.offset(Parameter.decode(argParam), i), r.arg);
                Parameter.setNumParam(Parameter.offset(Parameter.decode(valParam), i), r.val);
                ++i;
                XPrintF.xprintfn("Param %d <- %d", Parameter.offset(Parameter.decode(valParam), i - 1).id, r.val);
            }
            Parameter.setNumParam(Parameter.decode(cntParam), (long) i);
        }
    }

    /**
     * Single field for the maximum power after correction, kept in RADIO_CORR_PMAX as a whole
     * number.
     */
    class PowerLimitPanel extends JPanel {
        
        JTextField txtPowerLimit;
        
        public PowerLimitPanel() {
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 5, 5, 5),
                    BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("Ograniczenie mocy po korekcie"),
                    BorderFactory.createEmptyBorder(10, 5, 10, 5))));
            setLayout(new BorderLayout());
            Box h;
            add(h=Box.createHorizontalBox(),BorderLayout.WEST);
            h.add(new JLabel("Maksymalna moc spirit1 po korekcie [dBm]:"));
            h.add(Box.createHorizontalStrut(5));
            h.add(txtPowerLimit = new JTextField());
            txtPowerLimit.setColumns(10);
        }
        
        public void update() {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 8; ++i) {
                        long limit = Parameter.RADIO_CORR_PMAX.value;
                        txtPowerLimit.setText(numToStr(limit, 0));
                    }
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeLater(r);
            }

        }        
        
        public void setParams() {
            // With zero decimals, fractional input is rounded, so "12.6" is stored as 13.
            long limit=strToNum(txtPowerLimit.getText(), 0);
            Parameter.setNumParam(Parameter.RADIO_CORR_PMAX, limit);        
        }
    }
    
    
    final boolean editable;
    boolean valid;
    //obsługa okna dialogowego
    public Action actionRead = new Action("Odczytaj");
    public Action actionEdit = new Action("Zmień");

    /**
     * Read queues both correction read tasks. Edit opens a modal dialog around a new editable
     * CorrectionsPanel.
     */
    public class Action extends AbstractAction {

        public Action(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            if (this == actionRead) {
                MAIN.comEngine.queueTask(ComTask.TaskId.READ_CORR_1);
                MAIN.comEngine.queueTask(ComTask.TaskId.READ_CORR_2);
            } else if (this == actionEdit) {
                GenericParamEditDialog dialog = new GenericParamEditDialog("Tablice korekcji", new CorrectionsPanel(true));
                dialog.setVisible(true);
            }
        }
    }
    
    CorrSubPanel[] csp = new CorrSubPanel[3];
    PowerLimitPanel limitPanel;

    /**
     * The three tables sit side by side, followed by two notes and the power-limit panel. The
     * decimals are 1 for temperature, 0 for frequency, 1 for power and 3 for voltage, so 3.300 V
     * is stored as 3300. Only the read-only instance gets the buttons and has its text fields
     * locked.
     */
    public CorrectionsPanel(boolean editable) {        
        this.editable = editable;

        JPanel north = new JPanel(new BorderLayout());
        
        Box v,h;
        north.add(v = Box.createVerticalBox(),BorderLayout.WEST);
        v.add(h = Box.createHorizontalBox() );
        
        h.add(csp[0] = new CorrSubPanel(
                "Korekta częstotliwości w zależności od temperatury",
                "Temperatura [°C]", "t", Parameter.RADIO_CORR_FT_T0.id, 1,
                "Korekta częst. [Hz]", "f", Parameter.RADIO_CORR_FT_F0.id, 0,
                Parameter.RADIO_CORR_FT_CNT.id, editable));
        
        h.add(csp[1] = new CorrSubPanel(
                "Korekta mocy w zależności od częstotliwości",
                "Częstotliwość [Hz]", "f", Parameter.RADIO_CORR_PF_F0.id, 0,
                "Moc spirti1 [dBm]", "p", Parameter.RADIO_CORR_PF_P0.id, 1,
                Parameter.RADIO_CORR_PF_CNT.id, editable));

        h.add(csp[2] = new CorrSubPanel("Korekta mocy w zależności od napięcia",
                "Napięcie [V]", "u", Parameter.RADIO_CORR_PV_V0.id, 3,
                "Moc spirti1 [dBm]", "p", Parameter.RADIO_CORR_PV_P0.id, 1,
                Parameter.RADIO_CORR_PV_CNT.id, editable));
        
        v.add(Box.createVerticalStrut(5));
        v.add(h = Box.createHorizontalBox());
        h.add(new JLabel("Dla każdej korekty wymagane są przynajmniej dwie pary"
                + " wartości, brane pod uwagę są jedynie wartości zaznaczone."));
        
        v.add(Box.createVerticalStrut(5));
        v.add(h = Box.createHorizontalBox());
        h.add(new JLabel("Przy obliczaniu korekty stosowana jest interpolacja "
                + "liniowa wykorzystująca dwa skrajne punkty przedziału."));

        setLayout(new BorderLayout());
        
        add(north,BorderLayout.NORTH);

        v.add(Box.createVerticalStrut(15));
        v.add(limitPanel = new PowerLimitPanel());
        
        if (!editable) {
            JPanel buttons = new JPanel();
            buttons.setLayout(new FlowLayout());
            buttons.add(new JButton(actionRead));
            buttons.add(new JButton(actionEdit));
            add(buttons, BorderLayout.SOUTH);
        }

        if (!editable) {
            Common.setEditableForAllTextFields(false, this);
        }
    }

    /**
     * The power limit is refreshed whatever the validity flag, while the tables blank themselves
     * when it is false.
     */
    @Override
    public void update(boolean valid) {
        for (int i = 0; i < 3; ++i) {
            csp[i].update(valid);
        }
        limitPanel.update();
    }

    /**
     * All tables and the limit are stored into parameters before any task is queued. A field that
     * fails to parse throws out of this method; tables handled before it are already stored, and
     * nothing is queued.
     */
    @Override
    public void setParams() {
        for (int i = 0; i < 3; ++i) {
            csp[i].setParams();
        }
        limitPanel.setParams();
        
        MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_CORR_1);
        MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_CORR_2);
        MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);
        MAIN.comEngine.queueTask(ComTask.TaskId.READ_CORR_1);
        MAIN.comEngine.queueTask(ComTask.TaskId.READ_CORR_2);
 
        //w tym miejscu wolno resetujemu radio
        Parameter.setNumParam(Parameter.RADIO_COMMAND, RadioPanel.ResetRadioCommand);
        // Queued after the correction writes, the settings save and the read-back, so the reset
        // command stored just above follows them.
        MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_COMMAND);
        MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
    }
}
