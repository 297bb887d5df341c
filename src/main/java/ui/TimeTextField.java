/*
 * Text field for one part of an hours-minutes-seconds time. It turns light red while its text is
 * not a non-negative integer or the combined time exceeds a seconds limit, and white otherwise.
 * Each document change checks this field first, then reparses all three linked fields and sets the
 * validity of all of them together. Every change is reported to an optional listener.
 */
package ui;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class TimeTextField extends JTextField
{
	private static final long serialVersionUID = 1L;
	private boolean valid;
	private TimeTextField hour;
	private TimeTextField minutes;
	private TimeTextField seconds;
	private int secondsLimit;
	private LimitedTextFieldListener listener;

	/**
	 * Must be called before an editable field is edited; without it validateTime has no fields to
	 * read, and the field is marked invalid.
	 */
	public void setHMSComponents(TimeTextField hour, TimeTextField minutes, TimeTextField seconds)
	{
		this.hour = hour;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	TimeTextField()
	{
		super();
		init();
	}


	TimeTextField(int columns)
	{
		super(columns);
		init();
	}

	TimeTextField(String text)
	{
		super(text);
		init();
	}

	TimeTextField(String text, int columns)
	{
		super(text, columns);
		init();
	}

	TimeTextField(Document doc, String text, int columns)
	{
		super(doc, text, columns);
		init();
	}

	private void init()
	{
		valid = true;
		getDocument().addDocumentListener(new DocumentListener()
		{
			@Override public void removeUpdate(DocumentEvent e)
			{
				contentChanged();
			}
			@Override public void insertUpdate(DocumentEvent e)
			{
				contentChanged();
			}
			@Override public void changedUpdate(DocumentEvent e)
			{
				contentChanged();
			}
		});
	}

	private void contentChanged()
	{
		// A read-only field always counts as valid, whatever its text.
		if (!isEditable())
		{
			setValid();
			return;
		}
		try
		{
			int d = Integer.parseInt(getText(), 10);
			if (d < 0)
			{
				setInvalid();
				return;
			}
			validateTime();
		}
		catch (Exception e)
		{
			setInvalid();
			return;
		}
	}

	private void validateTime()
	{
		int h;
		int m;
		int s;
		try
		{
			h = Integer.parseInt(hour.getText(), 10);
			m = Integer.parseInt(minutes.getText(), 10);
			s = Integer.parseInt(seconds.getText(), 10);
		}
		catch (Exception e)
		{
			// If any of the three fields fails to parse, nothing changes, so the other fields keep
			// their previous colours until all three hold numbers.
			return;
		}
		// Uses the limit of the field being edited. With a limit of 3600, 1:00:00 gives 3600 and
		// passes, while 1:00:01 gives 3601 and fails. A limit that was never set stays 0, so only
		// 0:0:0 passes.
		int t = h * 3600 + m * 60 + s;
		// The limit itself is allowed; a negative field keeps all three invalid.
		if (t > secondsLimit || h < 0 || m < 0 || s < 0)
		{
			hour.setInvalid();
			minutes.setInvalid();
			seconds.setInvalid();
		}
		else
		{
			hour.setValid();
			minutes.setValid();
			seconds.setValid();
		}
	}

	public synchronized void setValid()
	{
		setColor(Color.WHITE);
		valid = true;
		// The listener is told on every call, even when the state did not change.
		if (listener != null)
			listener.validChanged(true);
	}

	public synchronized void setInvalid()
	{
		Color lightRed = new Color(255, 150, 150);
		setColor(lightRed);
		valid = false;
		if (listener != null)
			listener.validChanged(false);
	}

	@Override
	public synchronized boolean isValid()
	{
		return valid;
	}

	private void setColor(final Color color)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				setBackground(color);
			}
		};
		// Change the background on the event dispatch thread
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	public void setSecondsLimit(int newSecondsLimit)
	{
		secondsLimit = newSecondsLimit;
	}

	public void setListener(LimitedTextFieldListener listener)
	{
		this.listener = listener;
	}
}
