package ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Date picker that also holds the time of day. JXDatePicker keeps the day only, so the time is
 * picked in a spinner inside the popup, and getDate joins the picked day with the picked time.
 */
public class DateTimePicker extends JXDatePicker {

	private JSpinner timeSpinner;

	public DateTimePicker() {
		super();
		timeSpinner = new JSpinner(new SpinnerDateModel());
		JPanel timePanel = new JPanel();
		timePanel.add(timeSpinner);
		setLinkPanel(timePanel);
		// A new time is shown in the editor at once, next to the day.
		timeSpinner.addChangeListener(e -> getEditor().setValue(getDate()));
	}

	/**
	 * The spinner shows the time in this format. Formats other than SimpleDateFormat keep the
	 * spinner's own pattern.
	 */
	public void setTimeFormat(DateFormat timeFormat) {
		if (timeFormat instanceof SimpleDateFormat)
			timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, ((SimpleDateFormat) timeFormat).toPattern()));
	}

	@Override
	public void setDate(Date date) {
		// The super constructor sets the date before the spinner exists. A day picked in the
		// calendar comes as its selection date (midnight) and keeps the spinner's time.
		if (date != null && timeSpinner != null && !date.equals(getMonthView().getSelectionDate()))
			timeSpinner.setValue(date);
		super.setDate(date);
	}

	/**
	 * The picked day with the time of the spinner, to the second. Null while no day is picked.
	 */
	@Override
	public Date getDate() {
		Date day = super.getDate();
		if (day == null || timeSpinner == null)
			return day;
		Calendar time = Calendar.getInstance();
		time.setTime((Date) timeSpinner.getValue());
		Calendar dateTime = Calendar.getInstance();
		dateTime.setTime(day);
		dateTime.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		dateTime.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		dateTime.set(Calendar.SECOND, time.get(Calendar.SECOND));
		dateTime.set(Calendar.MILLISECOND, 0);
		return dateTime.getTime();
	}
}
