/*
 * Keeps a table schema (ordered column ids with key flags), per-column cell verifier rules and row
 * verifier rules, and a restricted data page stored as the "page" data set of the document's
 * normal part. define() builds that page, calls the subclass's shared editor definition, then
 * installs the default rules. Rule slots are indexed by column number, with slot columnCount used
 * for the start date and columnCount + 1 for the end date. Verification copies the registered
 * rules into an array under the read lock, then runs each with an event; messages go to the page's
 * error container. The reentrant read/write lock guards the schema and rule lists.
 */
package so.hte;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import so.hte.event.CellVerifierEvent;
import so.hte.event.RowVerifierEvent;
import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.persistence.DesktopOutputStream;

/**
 * This class defines Low-Level document.
 */
public abstract class D_HTE extends KDocument {

	/**
	 * Creates the document.
	 * 
	 * @param name
	 *            name of the created document
	 */
	public D_HTE(final String name) {
		super(name);
	}

	/**
	 * Called from define() before the default rules are installed. The columns and keys that exist
	 * when define() runs decide which columns get the default rules; columns added later get none.
	 */
	public abstract void defineSharedEditor();

	private void defineSharedEditorInternal() {
		defineSharedEditor();
	}

	/**
	 * Transient, so neither limit is kept when the object is serialized; both start from these
	 * defaults.
	 */
	private transient int rowLimit = 64000;
	private transient int transferBufferRowCount = 1000;

	public int getRowLimit() {
		return rowLimit;
	}

	/**
	 * Sets how much rows can be part of the page.
	 */
	public void setRowLimit(final int rowLimit) {
		this.rowLimit = rowLimit;
	}

	public int getTransferBufferRowCount() {
		return transferBufferRowCount;
	}

	/**
	 * Sets how much rows can be transferred in a single transfer buffer.
	 */
	public void setTransferBufferRowCount(final int rows) {
		this.transferBufferRowCount = rows;
	}

	/**
	 * List position is the column index. cellVerifiers uses the same index, and null entries fill
	 * gaps. keys and isKey record key status by id and by index respectively.
	 */
	private final List<String> columnNames = new ArrayList<String>();
	private final List<List<CellVerifierRule>> cellVerifiers = new ArrayList<List<CellVerifierRule>>();
	private final List<RowVerifierRule> rowVerifiers = new ArrayList<RowVerifierRule>();
	private final List<AbstractRestriction> restrictions = new ArrayList<AbstractRestriction>();
	private final Set<String> keys = new HashSet<String>();
	private final BitSet isKey = new BitSet(2); // isKey[columnNumber]
	/**
	 * The lock is reentrant, and a thread holding the write lock may also take the read lock, so
	 * locked methods can call each other (addKey -> addColumn/setKey, setKey -> getColumnIndex).
	 */
	protected final ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Set the column with a specific idName as a key column.
	 */
	public void setKey(final String columnId) {
		// The column must already be added. For an unknown id getColumnIndex gives -1, which
		// BitSet.set rejects with IndexOutOfBoundsException after the id is already in keys.
		lock.writeLock().lock();
		try {
			keys.add(columnId);
			isKey.set(getColumnIndex(columnId));
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Determines if a column with a specific id is a key column.
	 */
	public boolean isKey(final String columnId) {
		lock.readLock().lock();
		try {
			return keys.contains(columnId);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Determines if the column at a specific index is a key column. Indices
	 * beyond the defined columns are treated as keys.
	 */
	public boolean isKey(final int keyNumber) {
		lock.readLock().lock();
		try {
			// Indices at or past the column count, such as the start and end date slots, count as
			// keys. With 3 columns, isKey(3) returns true.
			if (keyNumber >= columnNames.size()) {
				return true;
			}
			return isKey.get(keyNumber);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * @return list of key ids.
	 */
	public String[] getKeyIdArray() {
		lock.readLock().lock();
		try {
			// With no keys and no columns at all, get(0) throws IndexOutOfBoundsException.
			if (keys.isEmpty()) {
				return new String[] { columnNames.get(0) }; // first column is
															// the key if none
															// is defined.
			}
			final List<String> keyNames = new ArrayList<String>();
			// Iterating columnNames returns the keys in column order, not in the order setKey was
			// called.
			for (final String name : columnNames) {
				if (keys.contains(name)) {
					keyNames.add(name);
				}
			}
			return keyNames.toArray(new String[keyNames.size()]);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Adds a column as a key column.
	 * 
	 * @param columnId
	 *            id of the column to create.
	 * @return number of columns after adding.
	 */
	public int addKey(final String columnId) {
		lock.writeLock().lock();
		try {
			// The write lock is held across both calls, so no other thread sees the new column
			// before it is flagged as a key.
			int c = addColumn(columnId);
			setKey(columnId);
			return c;
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * This is a base method for adding columns. For the creation of key columns
	 * {@link #addKey(String)} should be used.
	 * 
	 * @param columnId
	 * @return number of columns after adding
	 */
	public int addColumn(final String columnId) {
		lock.writeLock().lock();
		try {
			// Duplicate ids are not rejected; getColumnIndex then finds only the first one.
			columnNames.add(columnId);
			return columnNames.size();
		} finally {
			lock.writeLock().unlock();
		}
	}

	public int getColumnCount() {
		lock.readLock().lock();
		try {
			return columnNames.size();
		} finally {
			lock.readLock().unlock();
		}
	}

	public int getColumnIndex(final String columnId) {
		lock.readLock().lock();
		try {
			// Returns -1 for an unknown id.
			return columnNames.indexOf(columnId);
		} finally {
			lock.readLock().unlock();
		}
	}

	public String getColumnIdAt(final int num) {
		lock.readLock().lock();
		try {
			return columnNames.get(num);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * @param restrict
	 */
	public void addRestriction(final AbstractRestriction restrict) {
		lock.writeLock().lock();
		try {
			restrictions.add(restrict);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public AbstractRestriction[] getRestrictions() {
		lock.readLock().lock();
		try {
			return restrictions.toArray(new AbstractRestriction[restrictions.size()]);
		} finally {
			lock.readLock().unlock();
		}
	}

	public void cleanRowMessages(final int row) {
		final ErrorContainer errorContainer = getRestrictedPage().getErrorContainer();
		// Covers each data column plus the start and end date slots, hence the + 2.
		for (int i = 0; i < getColumnCount() + 2; i++) {
			errorContainer.cleanMessages(row, i);
		}
	}

	public void cleanCellMessages(final int row, final int column) {
		final ErrorContainer errorContainer = getRestrictedPage().getErrorContainer();
		errorContainer.cleanMessages(row, column);
	}

	private void fireCellVerify(final CellVerifierEvent evt) {
		final int column = evt.getColumn();
		// The array is a copy, so rules added while these run do not join this pass.
		final CellVerifierRule[] rules = getCellVerifiersAtColumn(column);
		for (int i = 0; i < rules.length; i++) {
			rules[i].execute(evt);
		}
	}

	private void fireRowVerify(final RowVerifierEvent evt) {
		final RowVerifierRule[] rules = getRowVerifiers();
		for (int i = 0; i < rules.length; i++) {
			rules[i].execute(evt);
		}
	}

	private void fireCellVerify(final int row) {
		// One event is reused: column and value are reset for each slot, 0 through columnCount +
		// 1. Messages are not cleared here; fireRowVerify clears them first.
		final CellVerifierEvent evt = new CellVerifierEvent(null, getRestrictedPage(), row, 0);

		for (int i = 0; i < getColumnCount() + 2; i++) {
			evt.setColumn(i);
			evt.setValue(evt.getPage().get(row).getIntegralValueAt(i));
			fireCellVerify(evt);
		}
	}

	/**
	 * Fires the column verification for a specific column. All errors
	 * corresponding to this cell are deleted and its verification is rerun.
	 */
	public void fireCellVerify(final int row, final int column) {
		// Clears first because many rules only set messages, so stale ones would otherwise stay.
		cleanCellMessages(row, column);
		final RestrictedDataPage restrictedPage = getRestrictedPage();
		final TableRow tableRow = restrictedPage.get(row);
		final CellVerifierEvent evt = new CellVerifierEvent(tableRow.getIntegralValueAt(column),
				restrictedPage, row, column);
		fireCellVerify(evt);
	}

	public void fireRowVerify(final int row) {
		// Order: clear every slot of the row, run each slot's cell rules, then the row rules.
		cleanRowMessages(row);
		fireCellVerify(row);
		final RowVerifierEvent ev = new RowVerifierEvent(getRestrictedPage(), row);
		fireRowVerify(ev);
	}

	/**
	 * null equals only null. Two Numbers compare by double value, so Integer 5 equals Double 5.0.
	 * Anything else uses equals.
	 */
	private boolean eq(final Object o1, final Object o2) {
		if (o1 == null) {
			return o2 == null;
		}
		if (o1 instanceof Number && o2 instanceof Number) {
			final double oc = ((Number) o1).doubleValue();
			final double c = ((Number) o2).doubleValue();
			return oc == c;
		}
		return o1.equals(o2);
	}

	public void addNonEmptyRule(final int index, final CellVerifierRule rule) {
		addCellVerifierAtColumn(index, rule);
	}

	public void defineDefaultVerifyRules() {
		/*
		 * Cells must not be empty.
		 */
		CellVerifierRule nonEmptyRule = new CellVerifierRule() {
			@Override
			public void verify(final Object value, final RestrictedDataPage page, final int row,
					final int column) {
				// Only null or the empty string count as empty; whitespace passes.
				if (value == null || "".equals(value)) {
					page.getErrorContainer().setError(row, column, "Field cannot be empty");
				}
			}
		};
		// i runs from 0 to columnCount, which covers the data columns and the start date slot but
		// not the end date slot. With 3 columns, slots 0 to 3 get the rule and slot 4 does not.
		for (int i = 0; i < getColumnCount() + 1; i++) {
			addNonEmptyRule(i, nonEmptyRule);
		}

		/*
		 * Start date must be before the end date.
		 */
		CellVerifierRule nonWrongStartDate = new CellVerifierRule() {

			@Override
			public void verify(final Object value, final RestrictedDataPage page, final int row,
					final int column) {
				TableRow r = page.get(row);
				Date startTime = r.getStartTime();
				// we do not need to check null, null
				if (startTime == null) {
					return;
				}
				ErrorContainer errorContainer = page.getErrorContainer();
				Date endTime = r.getEndTime();
				// Compares milliseconds. The else branch removes only this exact text, so other
				// rules' messages on the date slots survive.
				if (endTime != null && endTime.getTime() < startTime.getTime()) {
					errorContainer.setStartDateError(row,
							lng("Start date after the end date!"));
					errorContainer.setEndDateError(row, lng("Start date after the end date!"));
				} else {
					errorContainer.cleanExactStartDateMessage(row,
							lng("Start date after the end date!"));
					errorContainer.cleanExactEndDateMessage(row,
							lng("Start date after the end date!"));
				}
			}
		};

		// Registered on both date slots, so editing either date re-runs the check.
		addCellVerifierStartDate(nonWrongStartDate);
		addCellVerifierEndDate(nonWrongStartDate);

		/*
		 * AutoCorrect overlaps.
		 */
		R_AutoCorrect autoCorrect = new R_AutoCorrect(this);
		addCellVerifierStartDate(autoCorrect);
		addCellVerifierEndDate(autoCorrect);
		// Keys are read once here, so keys set later get none of these rules.
		String keys[] = getKeyIdArray();
		for (int i = 0; i < keys.length; i++) {
			addCellVerifier(keys[i], autoCorrect);
		}

		/*
		 * Both start date and end date can not have the same date (same time)
		 */
		CellVerifierRule nonEqualDates = new CellVerifierRule() {

			@Override
			public void verify(final Object value, final RestrictedDataPage page, final int row,
					final int column) {
				TableRow r = page.get(row);
				Date startTime = r.getStartTime();
				// we do not need to check null, null
				if (startTime == null) {
					return;
				}
				ErrorContainer errorContainer = page.getErrorContainer();
				Date endTime = r.getEndTime();
				// Same pattern as the ordering rule, but it triggers when the two times are equal.
				if (endTime != null && endTime.getTime() == startTime.getTime()) {
					errorContainer.setStartDateError(row,
							lng("Start date and end date cannot be equal!"));
					errorContainer.setEndDateError(row,
							lng("Start date and end date cannot be equal!"));
				} else {
					errorContainer.cleanExactStartDateMessage(row,
							lng("Start date and end date cannot be equal!"));
					errorContainer.cleanExactEndDateMessage(row,
							lng("Start date and end date cannot be equal!"));
				}
			}
		};

		addCellVerifierStartDate(nonEqualDates);
		addCellVerifierEndDate(nonEqualDates);

		/*
		 * There is no possibility, to create two lines with the same keys.
		 */
		CellVerifierRule nonDoubledRule = new CellVerifierRule() {

			@Override
			public void verify(final Object value, final RestrictedDataPage page, final int row,
					final int column) {
				TableRow r = page.get(row);
				// Reads the keys at verify time, unlike the registration loop below. The row is
				// compared with every other row, so one check costs one pass over the page.
				String keys[] = getKeyIdArray();
				for (int i = 0; i < page.size(); i++) {
					if (i == row) {
						continue;
					}
					TableRow r1 = page.get(i);
					int j = 0;
					for (; j < keys.length; j++) {
						int k = getColumnIndex(keys[j]);
						// A mismatch breaks early, leaving j < keys.length; j == keys.length below
						// means every key matched. Example: key A, row 2 has A=5 and row 7 has
						// A=5.0 with equal start times, so row 2 is flagged.
						if (!eq(r1.get(k), r.get(k))) {
							break;
						}
					}
					// all keys match: the start time decides about a duplicate
					if (j == keys.length && eq(r1.getStartTime(), r.getStartTime())) {
						// Marks only the checked row's key cells and start date slot, and stops at
						// the first duplicate found.
						ErrorContainer errorContainer = page.getErrorContainer();
						for (int j1 = 0; j1 < keys.length; j1++) {
							int k1 = getColumnIndex(keys[j1]);
							errorContainer.setError(row, k1,
									lng("A line with such keys already exits"));
						}
						errorContainer.setStartDateError(row,
								lng("A line with such keys already exits"));
						return;
					}
				}
				// errorContainer with the same for loop, but with the delete
				// thing.
				ErrorContainer errorContainer = page.getErrorContainer();
				for (int j = 0; j < keys.length; j++) {
					int k = getColumnIndex(keys[j]);
					errorContainer.cleanExactMessage(row, k,
							lng("A line with such keys already exits"));
				}
				errorContainer.cleanExactStartDateMessage(row,
						lng("A line with such keys already exits"));
			}
		};
		// Registered on the start date slot and each key column, not on the end date slot.
		addCellVerifierStartDate(nonDoubledRule);
		for (int i = 0; i < keys.length; i++) {
			addCellVerifier(keys[i], nonDoubledRule);
		}

		CellVerifierRule lineOutsideRule = new CellVerifierRule() {

			@Override
			public void verify(final Object value, final RestrictedDataPage page, final int row,
					final int column) {
				TableRow r = page.get(row);
				AbstractRestriction rest = page.getRestriction();
				// Without a restriction on the page, no warning is set or cleared.
				if (rest == null) {
					return;
				}
				final ErrorContainer errorContainer = page.getErrorContainer();
				if (!rest.matches(r)) {
					// Sets a warning, not an error. The bound comes from the row's own size rather
					// than getColumnCount.
					for (int i = 0; i < r.size() + 2; i++) { // this message
																// should
																// appear also
																// in the startDate
																// and endDate
																// cell
						errorContainer.setWarning(row, i,
								lng("The row is outside - it does not match the current restriction."));
					}
				} else {
					for (int i = 0; i < r.size() + 2; i++) {
						errorContainer
								.cleanExactMessage(
										row,
										i,
										lng("The row is outside - it does not match the current restriction."));
					}
				}
			}
		};
		// As with the non-empty rule, slots 0 to columnCount, excluding the end date slot.
		for (int i = 0; i < getColumnCount() + 1; i++) {
			addCellVerifierAtColumn(i, lineOutsideRule);
		}

	}

	/**
	 * Verifies all inserted or updated rows.
	 */
	public void fireFinalVerify() {
		RestrictedDataPage p = getRestrictedPage();
		for (int i = 0; i < p.size(); i++) {
			final TableRow row = p.get(i);
			final TableRow.State changeStatus = row.getChangeStatus();
			// Only updated or inserted rows are re-verified; other rows keep their messages.
			if (changeStatus == TableRow.State.ROW_UPDATED
					|| changeStatus == TableRow.State.ROW_INSERTED) {
				cleanRowMessages(i);
				fireRowVerify(i);
			}
		}
	}

	public void addCellVerifier(final String columnId, final CellVerifierRule verifier) {
		final int i = getColumnIndex(columnId);
		// Unknown ids fail here, whereas addCellVerifierAtColumn accepts any non-negative index.
		if (i < 0) {
			throw new IllegalArgumentException("Column id " + columnId + " not defined!");
		}
		addCellVerifierAtColumn(i, verifier);
	}

	public void addCellVerifierStartDate(final CellVerifierRule verifier) {
		// The slot is the column count at call time. Add all columns before registering date
		// rules: a later addColumn makes the old start date slot the new column's index.
		addCellVerifierAtColumn(columnNames.size(), verifier);
	}

	public void addCellVerifierEndDate(final CellVerifierRule verifier) {
		addCellVerifierAtColumn(columnNames.size() + 1, verifier);
	}

	public void addCellVerifierAtColumn(int i, final CellVerifierRule verifier) {
		lock.writeLock().lock();
		try {
			// Grows the list with null placeholders. Example: size 2 and i = 4 add nulls at 2, 3
			// and 4, then set 4. A negative i makes get throw.
			List<CellVerifierRule> verifiers = (i < cellVerifiers.size()) ? cellVerifiers.get(i)
					: null;
			if (verifiers == null) {
				verifiers = new ArrayList<CellVerifierRule>();
				while (i >= cellVerifiers.size()) {
					cellVerifiers.add(null);
				}
				cellVerifiers.set(i, verifiers);
			}
			verifiers.add(verifier);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Returns a cell verifier array at a column.
	 */
	public CellVerifierRule[] getCellVerifiers(final String columnId) {
		lock.readLock().lock();
		try {
			final int i = getColumnIndex(columnId);
			if (i < 0) {
				throw new IllegalArgumentException("Column id " + columnId + " not defined!");
			}
			if (i >= cellVerifiers.size()) {
				return EMPTY_CELLVERIFIER_ARRAY;
			}
			return getCellVerifiersAtColumn(i);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Shared, because a zero-length array has no elements to change.
	 */
	private static final CellVerifierRule[] EMPTY_CELLVERIFIER_ARRAY = new CellVerifierRule[0];

	/**
	 * Returns a cell verifier array at column.
	 */
	public CellVerifierRule[] getCellVerifiersAtColumn(final int columnNumber) {
		lock.readLock().lock();
		try {
			if (cellVerifiers.size() <= columnNumber) {
				return EMPTY_CELLVERIFIER_ARRAY;
			}
			final List<CellVerifierRule> verifiers = cellVerifiers.get(columnNumber);
			if (verifiers == null || verifiers.isEmpty()) {
				return EMPTY_CELLVERIFIER_ARRAY;
			}
			// A fresh array each call, so callers can iterate while rules are being added.
			return verifiers.toArray(new CellVerifierRule[verifiers.size()]);
		} finally {
			lock.readLock().unlock();
		}
	}

	public void addRowVerifier(final RowVerifierRule verifier) {
		lock.writeLock().lock();
		try {
			rowVerifiers.add(verifier);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public RowVerifierRule[] getRowVerifiers() {
		lock.readLock().lock();
		try {
			return rowVerifiers.toArray(new RowVerifierRule[rowVerifiers.size()]);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void define() {
		// Order matters: the page must exist before the editor and the rules that read it. final
		// keeps subclasses from reordering these steps.
		super.define();
		final RestrictedDataPage pg = new RestrictedDataPage();
		final DataSet d = new DataSet("page");
		getNormal().addLink(d);
		d.tryToSetContent(pg);
		getNormal().tmp("tmp");

		defineSharedEditorInternal();
		defineDefaultVerifyRules();
	}

	/**
	 * Returns a cloned data set containing restricted page.
	 */
	public DataSet getTransferWrapper() {
		return (DataSet) getNormal().ds("page").clone();
	}

	/**
	 * Sets a restricted page.
	 */
	public void setRestrictedPage(final RestrictedDataPage rest) {
		getNormal().ds("page").tryToSetContent(rest);
	}

	/**
	 * Returns the restricted page object.
	 */
	public RestrictedDataPage getRestrictedPage() {
		// The content of "page" must be a RestrictedDataPage, or the cast throws
		// ClassCastException.
		return (RestrictedDataPage) getNormal().ds("page").getContent();
	}

	/**
	 * Returns a data set containing the restricted page.
	 */
	public DataSet getPageDataSet() {
		return getNormal().getDataSet("page");
	}

	/**
	 * The flag is per thread: isSavingDesktop is true only on the thread currently inside
	 * saveDesktop.
	 */
	final static ThreadLocal<Boolean> savingDesktop = new ThreadLocal<Boolean>();

	public static boolean isSavingDesktop() {
		return savingDesktop.get() != null;
	}

	@Override
	public void saveDesktop(final DesktopOutputStream dos) throws IOException {
		try {
			savingDesktop.set(Boolean.TRUE);
			super.saveDesktop(dos);
		} finally {
			// remove in finally clears the flag even if saving throws, so a reused thread does not
			// report a save in progress.
			savingDesktop.remove();
		}
	}
	
	/**
	 * set and cleanExact calls build their text through this same method, so the message being
	 * removed matches the one that was set.
	 */
	private String lng(String message) {
		return IntlObj.createMessage("hte", message);
	}
}
