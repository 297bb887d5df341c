/*
 * Builds a Swing panel that starts firmware upgrades, saves, loads and restores settings, and
 * shows upgrade progress reported from other threads. A chosen upgrade file is accepted only when
 * its first eight bytes match a fixed signature; the static upgradeFile then keeps it and an
 * UPGRADE task is queued on MAIN.comEngine. Settings read from a file or made by
 * generateDefaultParameters go through ParamSaverReader.setParams, then invertParams, then
 * veryfyParams, which is retried for up to five seconds before a result dialog is shown. Saving
 * writes the parameters listed by createParametersSet. The UI setters run their change at once on
 * the event thread, or post it there, so a worker thread can call them; setProgress divides by the
 * page count given earlier to setPagesNumber.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;
import ctrl.ParamSaverReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import rep.Parameter;

import util.Common;
import util.XPrintF;

public class UpgradePanel extends JPanel {
    /**
     * Shared static action with the same caption as updateButton; its handler does work only when
     * it is invoked through this very instance.
     */
    public static ButtonAction actionSelectFile = new ButtonAction("Załaduj nowy firmware z pliku");

    private JButton updateButton;
    private JProgressBar progressBar;
    private JLabel fileNameLabel, statusLabel, progressLabel;
    /**
     * Total page count of the running upgrade, written by setPagesNumber and read by setProgress;
     * both go through synchronized accessors because they run on different threads.
     */
    private int pagesNumber;

    /**
     * Static and shared by both file-selection paths: it is set to null when a dialog opens and
     * left holding the chosen file (valid or not) when one is approved, so it refers to the last
     * approved file.
     */
    public static File upgradeFile;

    /**
     * File-selection action usable outside this panel; it runs the same signature check as
     * updateButton's listener but only logs a rejection and touches no label.
     */
    public static class ButtonAction extends AbstractAction {

        public ButtonAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Any other ButtonAction instance falls through and does nothing.
            if (this == actionSelectFile) {
                JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
                int returnVal = fc.showOpenDialog(MAIN.frame);
                // Cleared before the result is checked, so cancelling the dialog also drops an
                // earlier selection.
                upgradeFile = null;
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    upgradeFile = fc.getSelectedFile();
                    boolean invalid = true;
                    // The length must be strictly greater than 8, so a file of exactly eight bytes
                    // is rejected along with shorter ones and never opened.
                    if (upgradeFile.length() > 8) {
                        try {
                            byte[] sig = new byte[8];
                            DataInputStream dis = new DataInputStream(
                                    new FileInputStream(upgradeFile));
                            // A short read (fewer than 8 bytes returned) leaves invalid true, so
                            // such a file is rejected just like a mismatch.
                            if (dis.read(sig, 0, 8) == 8) {
                                XPrintF.xprintfn("sig: %02x %08x %08x", sig[0],
                                        Common.buildLong(sig, 0),
                                        Common.buildLong(sig, 4));
                                // Both 32-bit halves must match: Common.buildLong over bytes 0 to
                                // 3 against the first constant and over bytes 4 to 7 against the
                                // second.
                                long[] firmwareSig = { 0xcb43a838L, 0xdd833901L };
                                if (Common.buildLong(sig, 0) == firmwareSig[0]
                                        && Common.buildLong(sig, 4) == firmwareSig[1]) {
                                    invalid = false;
                                }
                            }
                            dis.close();
                        } catch (IOException ex) {
                            // an unreadable file is treated as invalid
                        }
                    }
                    if (!invalid) {
                        // Only the task is queued here; the file itself is reachable through the
                        // static upgradeFile.
                        MAIN.comEngine.queueTask(ComTask.TaskId.UPGRADE);
                    } else {
                        XPrintF.xprintfn(Common.colorRed,
                                "Not a valid firmware file!");
                    }
                }
            }

        }

    }

    /**
     * Lays out a titled "last upgrade" box (file name, status and progress labels over a progress
     * bar) in the north, and a row of four buttons in the south. Each button's listener is
     * attached here.
     */
    public UpgradePanel() {
        setLayout(new BorderLayout());
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout());

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());

        JPanel upgradeMainPanel = new JPanel();

        upgradeMainPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("Ostatni upgrade"),
                        BorderFactory.createEmptyBorder(2, 5, 10, 5))));
        upgradeMainPanel.setLayout(new BorderLayout(40, 0));

        // Both grids have four rows but only three cells are filled, so the fourth row stays empty
        // and keeps the spacing between the visible rows even.
        JPanel leftPanel = new JPanel(new GridLayout(4, 1, 10, 10));
        JPanel rightPanel = new JPanel(new GridLayout(4, 1, 10, 10));
        leftPanel.add(new JLabel("Nazwa pliku:"));
        leftPanel.add(new JLabel("Status:"));
        leftPanel.add(new JLabel("Postęp:"));

        fileNameLabel = new JLabel("---");
        statusLabel = new JLabel("---");
        progressLabel = new JLabel("0%");

        rightPanel.add(fileNameLabel);
        rightPanel.add(statusLabel);
        rightPanel.add(progressLabel);

        JLabel label = new JLabel();
        // A freshly built label has never been laid out, so getHeight returns 0; only the
        // 300-pixel width carries meaning here.
        rightPanel.setPreferredSize(new Dimension(300, label.getHeight()));

        upgradeMainPanel.add(leftPanel, BorderLayout.WEST);
        upgradeMainPanel.add(rightPanel, BorderLayout.CENTER);
        upgradeMainPanel.add(new JPanel(), BorderLayout.NORTH);
        progressBar = new JProgressBar();
        upgradeMainPanel.add(progressBar, BorderLayout.SOUTH);
        JPanel eastPanel = new JPanel();
        eastPanel.setLayout(new BorderLayout());
        // Placing the box WEST inside eastPanel, and eastPanel NORTH, keeps it at its preferred
        // size in the top-left corner instead of stretching it across the panel.
        eastPanel.add(upgradeMainPanel, BorderLayout.WEST);
        northPanel.add(eastPanel, BorderLayout.NORTH);

        updateButton = new JButton("Załaduj nowy firmware z pliku");
        // Same check as ButtonAction, but it also shows the file name right after selection and
        // sets a red status when the file is rejected.
        updateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
                int returnVal = fc.showOpenDialog(MAIN.frame);
                upgradeFile = null;
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    upgradeFile = fc.getSelectedFile();
                    // The name is shown before validation, so a rejected file's name stays visible
                    // next to the error status.
                    setFileNameLabel(upgradeFile.getName());
                    boolean invalid = true;
                    if (upgradeFile.length() > 8) {
                        try {
                            byte[] sig = new byte[8];
                            DataInputStream dis = new DataInputStream(new FileInputStream(upgradeFile));
                            if (dis.read(sig, 0, 8) == 8) {
                                XPrintF.xprintfn("sig: %02x %08x %08x", sig[0],
                                        Common.buildLong(sig, 0),
                                        Common.buildLong(sig, 4));
                                long[] firmwareSig = { 0xcb43a838L, 0xdd833901L };
                                if (Common.buildLong(sig, 0) == firmwareSig[0]
                                        && Common.buildLong(sig, 4) == firmwareSig[1]) {
                                    invalid = false;
                                }
                            }
                            dis.close();
                        } catch (IOException ex) {
                            // an unreadable file is treated as invalid
                        }
                    }
                    if (!invalid) {
                        MAIN.comEngine.queueTask(ComTask.TaskId.UPGRADE);
                    } else {
                        XPrintF.xprintfn(Common.colorRed,
                                "Not a valid firmware file!");
                        // UpgradePanel.this is needed because a bare setStatus call inside the
                        // anonymous listener would resolve against the listener's scope.
                        UpgradePanel.this.setStatus("Nieprawidłowy plik firware'u", Color.red);
                    }
                }
            }
        });

        JButton saveButton = new JButton("Zapisz ustawienia do pliku");
        JButton loadButton = new JButton("Załaduj ustawienia z pliku");

        // Loads a settings file and pushes it through setParams, invertParams and veryfyParams in
        // that order, the same order the restore handler uses.
        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
                int returnVal = fc.showOpenDialog(MAIN.frame);
                if (returnVal != JFileChooser.APPROVE_OPTION) return;
                File file = fc.getSelectedFile();
                HashSet<ParamSaverReader.ParamKeyValue> paramsReadedFromFile;
                try {
                    // An IOException from parsing lands in the first catch and shows a read error;
                    // any other failure from parsing, setParams or invertParams shows its message
                    // in the second.
                    paramsReadedFromFile = ParamSaverReader.parseSettingsFile(file);
                    ParamSaverReader.setParams(paramsReadedFromFile);
                    ParamSaverReader.invertParams(paramsReadedFromFile);

                    boolean success = false;
                    long startTime = System.currentTimeMillis();
                    // Loop with no pause between attempts, bounded by wall-clock time:
                    // veryfyParams is called again after every exception until one call returns
                    // normally or 5000 ms pass. Exceptions thrown inside the loop are caught here,
                    // so they never reach the outer read-error handlers.
                    while (System.currentTimeMillis() - startTime < 5000) {
                        try {
                            ParamSaverReader.veryfyParams(paramsReadedFromFile);
                            success=true;
                            break;
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                    // success is set only by a veryfyParams call that returned normally, so the
                    // error dialog means no attempt passed within the five seconds.
                    if (!success) {
                        JOptionPane.showMessageDialog(MAIN.frame, "Nie udało się poprawnie zapisać ustawień do nadajnika",
                                "Błąd podczas zapisu", JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(MAIN.frame, "Ustawienia zostały poprawnie zapisane do nadajnika",
                                "Zapis poprawny", JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (IOException e1) {
                    JOptionPane.showMessageDialog(MAIN.frame, "Nie udało się odczytać pliku",
                            "Błąd podczas odczytu", JOptionPane.ERROR_MESSAGE);
                    return;
                } catch (Exception e2) {
                    String msg = "Błąd odczytu pliku: \n" + e2.getMessage();
                    JOptionPane.showMessageDialog(MAIN.frame, msg,
                            "Błąd podczas odczytu", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        });

        // Writes the parameters listed by createParametersSet to the chosen path; only the two
        // declared exception types are turned into an error dialog.
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
                int returnVal = fc.showSaveDialog(MAIN.frame);
                if (returnVal != JFileChooser.APPROVE_OPTION) return;
                String filePath = fc.getSelectedFile().getAbsolutePath();
                HashSet<Parameter> paramsToRead = createParametersSet();

                try {
                    ParamSaverReader.getInstance().saveParametersToFile(paramsToRead, filePath);
                } catch (FileNotFoundException | UnsupportedEncodingException e1) {
                    JOptionPane.showMessageDialog(MAIN.frame, "Nie udało się utworzyć pliku",
                            "Błąd podczas zapisu", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        JButton restoreDefaultButton = new JButton("Przywróć ustawienia domyślne");
        // Repeats the load sequence with generateDefaultParameters instead of a parsed file. No
        // file is involved, so only the verification outcome can fail, and retry errors are
        // printed as messages rather than stack traces.
        restoreDefaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                HashSet<ParamSaverReader.ParamKeyValue> defaultParams = generateDefaultParameters();
                ParamSaverReader.setParams(defaultParams);
                ParamSaverReader.invertParams(defaultParams);

                boolean success = false;
                long startTime = System.currentTimeMillis();
                // Same five-second retry as the load handler: a normal return from veryfyParams
                // sets success and ends the loop early.
                while (System.currentTimeMillis() - startTime < 5000) {
                    try {
                        ParamSaverReader.veryfyParams(defaultParams);
                        success=true;
                        break;
                    } catch (Exception ee) {
                        System.err.println(ee.getMessage());
                    }
                }
                if (!success) {
                    JOptionPane.showMessageDialog(MAIN.frame, "Nie udało się poprawnie zapisać ustawień do nadajnika",
                            "Błąd podczas zapisu", JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(MAIN.frame, "Ustawienia zostały poprawnie zapisane do nadajnika",
                            "Zapis poprawny", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        // Buttons are added left to right as save, load, upgrade and restore defaults.
        buttons.add(saveButton);
        buttons.add(loadButton);
        buttons.add(updateButton);
        buttons.add(restoreDefaultButton);

        add(buttons, BorderLayout.SOUTH);
        add(northPanel, BorderLayout.NORTH);
    }

    /**
     * Like the other setters below, it wraps the change in a Runnable that runs at once on the
     * event dispatch thread or is posted with invokeLater from any other thread, so a worker
     * thread can call it without touching Swing off the event thread.
     */
    public void setUpgradeButtonEnabled(final boolean enabled) {
        Runnable r = new Runnable() {
            public void run() {
                updateButton.setEnabled(enabled);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public void setFileNameLabel(final String fileName) {
        Runnable r = new Runnable() {
            public void run() {
                fileNameLabel.setText(fileName);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Text and colour are set in the same Runnable, so they are always applied together.
     */
    public void setStatus(final String status, final Color color) {
        Runnable r = new Runnable() {
            public void run() {
                statusLabel.setText(status);
                statusLabel.setForeground(color);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * The percentage is computed when the Runnable runs, using the page count at that moment; e.g.
     * pagesNumber 200 and page 50 gives 50 / 200f = 0.25, times 100, which becomes "25%" and bar
     * value 25. setPagesNumber must be called first: with a count of 0 the float division gives
     * Infinity, or NaN for page 0, and the int cast turns these into Integer.MAX_VALUE or 0.
     */
    public void setProgress(final int page) {
        Runnable r = new Runnable() {
            public void run() {
                System.out.println("setProgress page: " + page);
                // The cast to float keeps the division from truncating to 0; without it every page
                // below the total would show 0%.
                int progress = (int) ((float) page / getPagesNumber() * 100);
                System.out.println("progress: " + progress);
                progressLabel.setText(Integer.toString(progress) + "%");
                progressBar.setValue(progress);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }

    }

    public void setProgressBarEnabled(final boolean enabled) {
        Runnable r = new Runnable() {
            public void run() {
                progressBar.setEnabled(enabled);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Synchronized together with getPagesNumber so that a count set on a worker thread is seen by
     * the Runnable in setProgress on the event thread.
     */
    public synchronized void setPagesNumber(int pageNumber) {
        System.out.println("setPagesNumber: " + pageNumber);
        this.pagesNumber = pageNumber;

    }

    private synchronized int getPagesNumber() {
        return this.pagesNumber;
    }
    
    /**
     * Returns a LinkedHashSet behind the HashSet type, so iteration follows the order of the add
     * calls below. RADIO_ALARM_RESETS_TEST is added three times; later adds of an element already
     * in the set change nothing, so it keeps its first position. The keys are the same as those
     * given values in generateDefaultParameters.
     */
    public static HashSet<Parameter> createParametersSet() {
        HashSet<Parameter> paramsToRead = new LinkedHashSet<>();
        paramsToRead.add(Parameter.RADIO_ALARM_MAX_PER_PERIOD);
        paramsToRead.add(Parameter.RADIO_ALARM_MAX_PERIOD);
        paramsToRead.add(Parameter.RADIO_ALARM_BLACKOUT);
        paramsToRead.add(Parameter.ALARM_LINE_TYPE_0);
        paramsToRead.add(Parameter.ALARM_LINE_SENS_0);
        paramsToRead.add(Parameter.ALARM_LINE_RETEVT_0);
        paramsToRead.add(Parameter.ALARM_LINE_TYPE_1);
        paramsToRead.add(Parameter.ALARM_LINE_SENS_1);
        paramsToRead.add(Parameter.ALARM_LINE_RETEVT_1);
        paramsToRead.add(Parameter.ALARM_LINE_TYPE_2);
        paramsToRead.add(Parameter.ALARM_LINE_SENS_2);
        paramsToRead.add(Parameter.ALARM_LINE_RETEVT_2);
        paramsToRead.add(Parameter.ALARM_LINE_TYPE_3);
        paramsToRead.add(Parameter.ALARM_LINE_SENS_3);
        paramsToRead.add(Parameter.ALARM_LINE_RETEVT_3);
        paramsToRead.add(Parameter.ALARM_LINE_TYPE_4);
        paramsToRead.add(Parameter.ALARM_LINE_SENS_4);
        paramsToRead.add(Parameter.ALARM_LINE_RETEVT_4);
        paramsToRead.add(Parameter.ALARM_LINE_TYPE_5);
        paramsToRead.add(Parameter.ALARM_LINE_SENS_5);
        paramsToRead.add(Parameter.ALARM_LINE_RETEVT_5);
        paramsToRead.add(Parameter.ALARM_LINE_TYPE_6);
        paramsToRead.add(Parameter.ALARM_LINE_SENS_6);
        paramsToRead.add(Parameter.ALARM_LINE_RETEVT_6);
        paramsToRead.add(Parameter.ALARM_LINE_TYPE_7);
        paramsToRead.add(Parameter.ALARM_LINE_SENS_7);
        paramsToRead.add(Parameter.ALARM_LINE_RETEVT_7);
        paramsToRead.add(Parameter.RADIO_BASE_FREQ);
        paramsToRead.add(Parameter.RADIO_PROTOCOL);
        paramsToRead.add(Parameter.RADIO_LARS_PARITY);
        paramsToRead.add(Parameter.RADIO_SYSTEM_ID);
        paramsToRead.add(Parameter.RADIO_TRANSMITTER_ID);
        paramsToRead.add(Parameter.RADIO_GROUP_ID);
        paramsToRead.add(Parameter.RADIO_CODES_PER_MESSAGE);
        paramsToRead.add(Parameter.RADIO_ALARM_REPS);
        paramsToRead.add(Parameter.RADIO_TEST_REPS);
        paramsToRead.add(Parameter.RADIO_ALARM_REP_DELAY);
        paramsToRead.add(Parameter.RADIO_TEST_REP_DELAY);
        paramsToRead.add(Parameter.POWER_NO_ACC_ALARM_DELAY);
        paramsToRead.add(Parameter.RADIO_ALARM_RESETS_TEST);
        paramsToRead.add(Parameter.POWER_BATLOW_REPETITION_TIME);
        paramsToRead.add(Parameter.POWER_LOW_BAT_ALARM_DELAY_S);
        paramsToRead.add(Parameter.RADIO_ALARM_RESETS_TEST);
        paramsToRead.add(Parameter.TRIGGER_LEVEL_BAT_LO);
        paramsToRead.add(Parameter.TRIGGER_LEVEL_BAT_HI);
        paramsToRead.add(Parameter.RADIO_ALARM_RESETS_TEST);
        return paramsToRead;
    }
    
    /**
     * Builds a plain HashSet, so unlike createParametersSet its iteration order is not the order
     * of the add calls. Whether the repeated RADIO_ALARM_RESETS_TEST entry collapses depends on
     * ParamKeyValue's equality.
     */
    public static HashSet<ParamSaverReader.ParamKeyValue> generateDefaultParameters() {
        HashSet<ParamSaverReader.ParamKeyValue> defaultParams = new HashSet<ParamSaverReader.ParamKeyValue>();
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_ALARM_MAX_PER_PERIOD, 10));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_ALARM_MAX_PERIOD, 2));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_ALARM_BLACKOUT, 10));
        long type0 = 0, retr0 = 0, sens0 = 20;
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_TYPE_0, type0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_SENS_0, sens0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_RETEVT_0, retr0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_TYPE_1, type0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_SENS_1, sens0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_RETEVT_1, retr0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_TYPE_2, type0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_SENS_2, sens0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_RETEVT_2, retr0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_TYPE_3, type0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_SENS_3, sens0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_RETEVT_3, retr0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_TYPE_4, type0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_SENS_4, sens0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_RETEVT_4, retr0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_TYPE_5, type0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_SENS_5, sens0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_RETEVT_5, retr0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_TYPE_6, type0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_SENS_6, sens0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_RETEVT_6, retr0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_TYPE_7, type0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_SENS_7, sens0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.ALARM_LINE_RETEVT_7, retr0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_BASE_FREQ, 163000000));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_PROTOCOL, 0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_LARS_PARITY, 0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_SYSTEM_ID, 1));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_TRANSMITTER_ID, 5555));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_GROUP_ID, 0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_CODES_PER_MESSAGE, 4));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_ALARM_REPS, 1));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_TEST_REPS, 1));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_ALARM_REP_DELAY, 5));
        // The products are 3600*12 = 43200, 3600*2 = 7200 and, further down, 8*60 = 480; they are
        // computed as int constants before being passed on.
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_TEST_REP_DELAY, 3600*12));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.POWER_NO_ACC_ALARM_DELAY, 3600*2));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_ALARM_RESETS_TEST, 0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.POWER_BATLOW_REPETITION_TIME, 8*60));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.POWER_LOW_BAT_ALARM_DELAY_S, 30));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.RADIO_ALARM_RESETS_TEST, 0));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.TRIGGER_LEVEL_BAT_LO, 11900));
        defaultParams.add(new ParamSaverReader.ParamKeyValue(Parameter.TRIGGER_LEVEL_BAT_HI, 12000));
        return defaultParams;
    }
}
