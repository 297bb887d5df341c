/*
 * Checks a text field's content on every document change and reports the verdict by background
 * colour, a stored flag and an optional listener. The text must be a decimal integer in a settable
 * span, 0 to 255 at first. Octal mode without the group flag instead demands exactly three digits
 * 0 to 7, and the group flag accepts empty text unless octal is on. A letter mode shows 0 to 15 as
 * A to P and, when octal is set, reads the letters back as numbers.
 */
package ui;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class LimitedTextField extends JTextField
{
  private static final long serialVersionUID = 1L;
  private int minValue ;
  private int maxValue ;
  private boolean octal ;
  private boolean group ;
  private boolean valid ;
  /**
   * Turned on by its setter and never turned off; it switches setText and getText to letter
   * coding.
   */
  private boolean isLarsGroupCodingPattern = false;
  private LimitedTextFieldListener listener ;

  LimitedTextField()
  {
    super() ;
    init() ;
  }

  LimitedTextField(int columns)
  {
    super(columns) ;
    init() ;
  }

  LimitedTextField(String text)
  {
    super(text) ;
    init() ;
  }

  LimitedTextField(String text, int columns)
  {
    super(text, columns) ;
    init() ;
  }

  LimitedTextField(Document doc, String text, int columns)
  {
    super(doc, text, columns) ;
    init() ;
  }
  
  public void setLarsGroupCodingPattern() {
	  isLarsGroupCodingPattern = true;
  }

  /**
   * Revalidates at once because octal changes which rule applies; setGroup and setValidValuesSpan
   * do not revalidate, so their effect shows at the next content change.
   */
  public synchronized void setOctal(boolean b)
  {
    octal = b ;
    contentChanged() ;
  }

  public synchronized void setGroup()
  {
    group = true ;
  }

  private void init()
  {
    valid = true ;
    group = false ;
    octal = false ;
    minValue = 0 ;
    maxValue = 255 ;

    getDocument().addDocumentListener(new DocumentListener()
    {
      @Override
      public void removeUpdate(DocumentEvent e)
      {
        contentChanged() ;
      }

      @Override
      public void insertUpdate(DocumentEvent e)
      {
        contentChanged() ;
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
        contentChanged() ;
      }
    }) ;
  }
  
  @Override
  public String getText() {
	  // One letter A to P becomes 0 to 15, so "c" gives "2". Any other text, empty included, gives
	  // "-1", which is judged invalid under the default 0 to 255 span.
	  if(isLarsGroupCodingPattern && octal) { 
		  String text=super.getText();
		  if(text.length() != 1) return "-1";
		  text=text.toUpperCase();
		  int value=text.charAt(0) - 'A';
		  if(value<0 || value>15) return "-1";
		  return Integer.toString(value);
	  }
	  else
		  return super.getText();
  }
  
  @Override
  public void setText(String text) {
	  if(!isLarsGroupCodingPattern) {
		  super.setText(text); 
		  return;
	  }
	  // Without octal, empty text simply clears the field. Otherwise 0 to 15 becomes 'A' plus the
	  // value, so 3 gives "D", and anything else shows "err".
	  if(octal == false && "".equals(text)) { super.setText(""); return; }
	  try {
		  int value = Integer.parseInt(text);
		  if(value < 0 || value > 15) throw new NumberFormatException();
		  value += 'A';
		  super.setText(""+(char)value);  
	  } catch(NumberFormatException ex) {
		  super.setText("err");
	  }
	  
  }

  public void contentChanged()
  {
    if(isEditable() == false)
    {
      setValid() ;
      return ;
    }
    // Goes through the overridden getText, so in letter mode with octal the decoded number is
    // checked and never the raw letter.
    String text = getText() ;
    if(text.isEmpty() == true)
    {
      if(group == true)
      {
        if(octal == true) setInvalid() ;
        else setValid() ;
      }
      else setInvalid() ;
      return ;
    }
    try
    {
      Integer value = Integer.parseInt(text, 10) ;
      synchronized(this)
      {
        if(octal == true && group == false)
        {
          System.out.println("octal") ;
          // Exactly three characters, each between '0' and '7': "017" passes, while "018" and "17"
          // fail.
          if(text.length() != 3)
          {
            setInvalid() ;
            return ;
          }
          for(int i=0; i<3; i++)
          {
            int val = text.charAt(i) ;
            if(val < '0' || val >= '8')
            {
              setInvalid() ;
              return ;
            }
          }
          setValid() ;
        }
        else if(value>= minValue && value<= maxValue) setValid() ;
        else setInvalid() ;
      }
    }
    catch(Exception e)
    {
      // Any parse failure, such as letters or a number beyond int range, marks the field invalid.
      setInvalid() ;
    }
  }  //contentChanged

  private synchronized void setValid()
  {
    setColor(Color.WHITE);
    valid=true ;
    // The listener hears the result of every check, not only changes of state.
    if(listener != null) listener.validChanged(true) ;
  }

  private synchronized void setInvalid()
  {
    Color lightRed = new Color(255,150,150) ;
    setColor(lightRed);
    valid=false ;
    if(listener != null) listener.validChanged(false) ;
  }
  
  @Override
  public synchronized boolean isValid()
  {
    return valid ;
  }
  
  private void setColor(final Color color) {
	  Runnable r = new Runnable() {
		  @Override
		  public void run() { 
			  setBackground(color);
		  }
	  };
    // The colour change runs immediately when already on the event thread, and is queued there
    // otherwise.
    if(SwingUtilities.isEventDispatchThread() == true) r.run() ;
    else SwingUtilities.invokeLater(r) ;
  }

  public synchronized void setValidValuesSpan(int min, int max)
  {
    minValue = min ;
    maxValue = max ;
  }

  public void setListener(LimitedTextFieldListener listener)
  {
    this.listener = listener ;
  }
  
}  //class LimitedTextField
