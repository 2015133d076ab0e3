/*
 * Keeps rows in a list and fires the matching table events on add and clear, so a JTable follows
 * the list without the subclass firing anything.
 */
package com.pelnenor.swing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of rows, with the given column names. Subclasses give the cells in
 * getValueAt.
 */
public abstract class NTableModel<T> extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final String[] columnNames;
	private final List<T> items = new ArrayList<T>();

	public NTableModel(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		// A column outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
		return columnNames[column];
	}

	public int getRowCount() {
		return items.size();
	}

	public T get(int index) {
		return items.get(index);
	}

	public void add(T item) {
		items.add(item);
		// A new row always lands at the end, at index size-1.
		fireTableRowsInserted(items.size() - 1, items.size() - 1);
	}

	public void clear() {
		items.clear();
		fireTableDataChanged();
	}

	public Iterable<T> items() {
		// A read-only view of the live list; later adds show through it.
		return Collections.unmodifiableList(items);
	}
}
