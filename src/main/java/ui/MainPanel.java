/*
 * Lays out the main window content as a vertical split, with the parameter tabs on top and a
 * bottom panel holding the COM port panel. The tabs appear in the order they are added. update()
 * refreshes the shown panels from the shared validity flag.
 */
package ui;

import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

//=============================================================================================
public class MainPanel extends JPanel
{
  /**
   * Shared by all instances; each new MainPanel replaces it with its constructor argument.
   */
  static ConsolePane console;
  public JSplitPane split;
  public JTabbedPane tabs;
  public COMPortPanel comPanel;

  public BasicOptionPanel basicOptionPanel;
  public RecordPanel recordPanel;
  public InputPanel inputPanel;
  public OutputsPanel outputsPanel;
  public PowerPanel powerPanel;
  public RadioPanel radioPanel;
  public TestModePanel radioTestPanel;
  public RetransPanel retransPanel;
  public CorrectionsPanel correctionsPanel;
  public EventsPanel eventsPanel;
  public JScrollPane cScroll;
  public UpgradePanel upgradePanel;

  public MainPanel(ConsolePane con)
  {
    setLayout(new BorderLayout());

    //połącz dwa panele
    split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    split.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    // The divider is thin, and a resize weight of 0.0 gives all extra height to the bottom
    // component.
    split.setDividerSize(3);
    split.setResizeWeight(0.0);
    add(split, BorderLayout.CENTER);

    //Panel zakładek
    //---------------------------------------------------------------------------------------------------------
    tabs = new JTabbedPane();

    basicOptionPanel=new BasicOptionPanel() ;
    tabs.addTab("Podstawowe",basicOptionPanel) ;

    recordPanel = new RecordPanel() ;
    tabs.addTab("Rejestrator", recordPanel);

    inputPanel = new InputPanel(false);
    tabs.addTab("Wej\u015bcia", inputPanel);

    outputsPanel = new OutputsPanel(false) ;

    powerPanel = new PowerPanel(false) ;

    radioPanel = new RadioPanel(false);
    tabs.addTab("Radio",radioPanel);

    correctionsPanel = new CorrectionsPanel(false) ;

    retransPanel = new RetransPanel(false);

    radioTestPanel = new TestModePanel(false) ;

    upgradePanel = new UpgradePanel();
    tabs.addTab("Firmware",upgradePanel);
    
    eventsPanel = new EventsPanel() ;
    tabs.addTab("Zdarzenia",eventsPanel) ;

    //Panele w stopce
    console = con;
    cScroll = new JScrollPane(console);
    cScroll.setPreferredSize(new Dimension(0,250));

    JPanel bottomPanel = new JPanel() ;
    bottomPanel.setLayout(new BorderLayout()) ;
    // The COM port panel is kept in comPanel while being placed at the bottom edge.
    bottomPanel.add(comPanel =new COMPortPanel(), BorderLayout.SOUTH) ;

    split.setTopComponent(tabs);
    split.setBottomComponent(bottomPanel);
    split.setResizeWeight(0.0);
    split.setOpaque(true);
  }

  /**
   * Refreshes the shown panels from Parameter. May be called from any thread; the panels do
   * their Swing work on the event thread.
   */
  public void update() {
    // The flag is read once into a final local, so every panel and the deferred call below see the
    // same value even if MAIN.paramsValid changes meanwhile.
    final boolean valid = MAIN.paramsValid;
    basicOptionPanel.update(valid);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Only the power info refresh is queued on the event thread here, so it can run after the
        // other update calls have returned.
        basicOptionPanel.powerInfoPanel.update(valid);
      }
    });
    basicOptionPanel.limitsPanel.update(valid);
    inputPanel.update(valid);
    radioPanel.update(valid);
    eventsPanel.update(valid);
  }
  
} //EOF: class MainPanel
