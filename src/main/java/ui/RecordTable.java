/*
 * Shows the records from Database.records as a read-only, single-selection table. reload copies
 * the map's values into a list and reverses it, so rows appear in reverse map iteration order. The
 * model reads that list by row index and formats each column on demand. The address and CRC
 * columns stay in the model but are collapsed to zero width.
 */
package ui;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import rep.Database;

import util.Time;

public class RecordTable extends JTable {

	/**
	 * The switch in getValueAt and the tableColWidths array both follow this column order by
	 * index.
	 */
	static final String[] columnNames = {
		"Adres",//0
		"Indeks",
		"Czas",//2
		"Typ",
		"Informacje",//4
		"CRC", //5
	};
	static final int[] tableColWidths = {
		80
		, 30
		, 130
		, 150
		, 320
		, 100
	};
	static final Font tableFont = new Font("SansSerif", Font.PLAIN, 11);

	class RecordTableModel extends AbstractTableModel {

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		@Override
		public int getRowCount() {
			return recordList.size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		@Override
		public Object getValueAt(int row, int col) {
			Database.Record r = recordList.get(row);
			// A null entry in the list yields an empty cell in every column.
			if (r == null) {
				return null;
			}
			switch (col) {
				case 0:
					return String.format("0x%08x", r.address);
				case 1:
					return r.idx;
				case 2:
					return Time.sec2Time(r.timestamp);
				case 3:
					// Ids with no matching type, or matching the Nierozpoznane type, are shown as
					// "Nierozpoznane" followed by the raw id.
					Database.RecordId rid = Database.RecordId.get(r.id);
					if (rid != null && rid != Database.RecordId.Nierozpoznane) {
						// Enum names encode punctuation as underscores, and triple underscores
						// must be replaced first: "A__B___" becomes "A__B)" and then "A(B)". If
						// "__" were replaced first, the triple underscores would be split into the
						// wrong characters.
						return rid.name().replace("___", ")").replace("__", "(").replace('_', ' ');
					}
					else {
						return "Nierozpoznane " + r.id;
					}
				case 4:
					// The decoded info is followed by the raw data as 8 hex digits.
					return r.getInfo() + String.format(" (%08x)", r.data);
				case 5:
					return String.format("%s 0x%08x", r.crcOk ? "ok" : "fail", r.crc);
			}
			return null;
		}

		@Override
		public void setValueAt(Object val, int row, int col) {
		}
	}

	/**
	 * reload replaces this list as a whole and never changes it in place.
	 */
	List<Database.Record> recordList = new ArrayList<>();

	public RecordTable() {
		super();
		setModel(new RecordTableModel());
		setFillsViewportHeight(true);
		setRowHeight(20);
		for (int i = 0; i < tableColWidths.length; i++) {
			getColumnModel().getColumn(i).setPreferredWidth(tableColWidths[i]);
		}
		// hide columns with address and record-crc
		for (int i = 0; i < columnNames.length; i++) {
			String name = getModel().getColumnName(i);
			if (name.equals("Adres") || name.equalsIgnoreCase("CRC")) {
				// Width is clamped between min and max, so min and then max go to 0 before the
				// preferred and actual widths.
				getColumnModel().getColumn(i).setMinWidth(0);
				getColumnModel().getColumn(i).setMaxWidth(0);
				getColumnModel().getColumn(i).setPreferredWidth(0);
				getColumnModel().getColumn(i).setWidth(0);
			}
		}
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setShowVerticalLines(true);
		setShowHorizontalLines(false);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setFont(tableFont);
	}

	public void reload() {
		// A copy is taken, so later changes to the map do not show until the next reload.
		recordList = new ArrayList<>(Database.records.values());

		Collections.reverse(recordList);
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}
}
