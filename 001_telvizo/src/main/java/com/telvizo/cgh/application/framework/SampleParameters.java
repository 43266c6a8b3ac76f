/*
 * Keeps the wizard's sample table as one row index across many parallel lists, so every change
 * must touch all of them alike. setSampleParameters appends to each list, removeElementByRow
 * removes from each from the highest row down, and clearAll empties them. After rows or types
 * change, refreshRowTypeHashMap rebuilds the per-type row lists. setAllGDNs then rechecks names
 * for repeats within the list and against the database, caching the database answers. Reads and
 * writes by column name go through column(), and getOtherValuesByType builds the pipe-joined
 * workflow parameter strings from the rows of one type.
 */
package com.telvizo.cgh.application.framework;

import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The samples of the run-workflow wizard, one row a sample, shared by its three steps. Each value
 * is kept in a list of its own, all lists aligned by row.
 * <p>
 * Row types: 0 an array imported earlier (re-analysis), 1 a Feature Extraction (FE) text file,
 * 2 a scanned image.
 * <p>
 * Rows are added with setSampleParameters, each as 19 values: 0 global display name (GDN);
 * 1 type; 2 polarity (1 or -1; FE files give a valid flag, read as polarity 1); 3 analysis
 * methods, names joined with "; "; 4 design identifier; 5 genome build; 6 design status;
 * 7 barcode or array ID; 8 green sample; 9 red sample; 10 gender; 11 reference label;
 * 12 status code; 13 image name; 14 image note; 15 file path; 16 IVF (single-cell) flag;
 * 17 reference to show; 18 base name.
 */
public class SampleParameters {

	private static final Logger objLogger = Logger.getLogger(SampleParameters.class.getName());

	/**
	 * Created eagerly and shared; the rows persist across wizard runs until clearAll or
	 * removeElementByRow.
	 */
	private static final SampleParameters instance = new SampleParameters();

	/**
	 * The sample statuses shown in the Status column, by code: the stage a sample has reached.
	 * A new FE file row starts at 5, a new image row at 6.
	 */
	private static final String[] STATUS_NAMES = {"Not Imported", "Importing", "Failed", "Imported", "Analyzed",
			"Extracted", "Scanned"};

	/** Reference labels of the two channels (row value 11). */
	private static final String GREEN_REFERENCE = "Green Sample (Cy3)";
	private static final String RED_REFERENCE = "Red Sample (Cy5)";

	/** Keys of the other values that describe a row's design, copied by setDesignInfo. */
	private static final String[] DESIGN_KEYS = {"WF_FILES_DESIGN_IMPORT", "WF_AXON_DESIGN_SPECIES",
			"WF_AXON_DESIGN_GENOMES", "WF_DESIGN_TYPES", "WF_IS_SNP_DESIGNS", "WF_DESIGN_GENOME_BUILDS",
			"WF_DESIGN_ID_FILE_MAP", "WF_DESIGN_FILE_PATHS", "Actual Design Identifier", "Actual Grid Genome Build"};

	/** Row type of each row. The import panel may replace the list with one of its own. */
	public ArrayList<Integer> type = new ArrayList<Integer>();
	/**
	 * Its size is the row count that getLength reports; every other per-row list is expected to
	 * match it.
	 */
	public ArrayList<String> globalDisplayName = new ArrayList<String>();
	/** Values of each row that have no list of their own, by attribute or parameter name. */
	public List<HashMap<String, String>> otherValues = new ArrayList<HashMap<String, String>>();
	public List<Boolean> isIvfs = new ArrayList<Boolean>();
	/** Rows imported earlier (type 0); their analysis methods are not replaced by defaults. */
	public Collection<Integer> reanalyzedFileCount = new ArrayList<Integer>();
	/** Re-analysis rows whose empty sample column, by name, was opened for editing. */
	public Map<Integer, String> describeTableModelMap = new HashMap<Integer, String>();

	/**
	 * Written only by setSampleParameters, by the setters through set(), by removeElementByRow and
	 * by clearAll.
	 */
	private final ArrayList<Integer> polarity = new ArrayList<Integer>();
	private final ArrayList<String> analysisMethod = new ArrayList<String>();
	private final ArrayList<String> designFile = new ArrayList<String>();
	private final ArrayList<String> genomeBuild = new ArrayList<String>();
	private final ArrayList<String> designStatus = new ArrayList<String>();
	private final ArrayList<String> arrayId = new ArrayList<String>();
	private final ArrayList<String> greenSample = new ArrayList<String>();
	private final ArrayList<String> redSample = new ArrayList<String>();
	private final ArrayList<String> gender = new ArrayList<String>();
	private final ArrayList<String> reference = new ArrayList<String>();
	private final ArrayList<Integer> status = new ArrayList<Integer>();
	private final ArrayList<String> imageName = new ArrayList<String>();
	private final ArrayList<String> imageNote = new ArrayList<String>();
	private final ArrayList<String> filePath = new ArrayList<String>();

	/** Image rows (type 2), by row number. */
	private final ArrayList<Integer> imageFileCount = new ArrayList<Integer>();
	/** Row numbers of each row type. */
	private final Map<Integer, List<Integer>> rowTypeMap = new HashMap<Integer, List<Integer>>();

	/** GDNs of new rows that the database already holds, and their rows. */
	private final ArrayList<String> duplicateGDNs = new ArrayList<String>();
	private final ArrayList<Integer> duplicateGDNRows = new ArrayList<Integer>();
	/** GDNs of new rows that an earlier row of the list already has, and their rows. */
	private final ArrayList<String> repeatedGDNs = new ArrayList<String>();
	private final ArrayList<Integer> repeatedGDNRows = new ArrayList<Integer>();
	/**
	 * Whether the database holds an array of a GDN, by GDN, as asked since the samples were last
	 * added (names are checked again as they are typed).
	 */
	private final Map<String, Boolean> gdnInDatabase = new HashMap<String, Boolean>();

	private SampleParameters() {
	}

	public static SampleParameters getInstance() {
		return instance;
	}

	/** The number of samples. */
	public int getLength() {
		// Counts GDNs, not types: the type list can be replaced from outside, so code that indexes
		// it checks type.size() separately.
		return globalDisplayName.size();
	}

	/** The number of samples of the given row type. */
	public int getCount(int rowType) {
		int count = 0;
		for (Integer t : type) {
			if (t != null && t.intValue() == rowType) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Appends the given rows (19 values each, see the class comment) and returns the rows of the
	 * import table for all samples: GDN, analysis methods, design.
	 */
	public Object[][] setSampleParameters(int rowCount, Object[][] data) {
		// The cache is emptied, so names added now and names already in the list are asked of the
		// database again.
		gdnInDatabase.clear();
		// Bounded by both counts: a rowCount of 5 with three rows in data appends three.
		for (int i = 0; i < rowCount && i < data.length; i++) {
			Object[] row = data[i];
			// Indices 0 to 16 are read without a length check, so each row needs at least 17
			// values; 17 and 18 are optional.
			globalDisplayName.add(text(row[0]));
			// An unparsable type, such as null or "x", gives 1, an FE file row.
			type.add(toInt(row[1], 1));
			// Anything other than -1 becomes 1, so an FE valid flag of 0 or 1 both give polarity
			// 1.
			polarity.add(toInt(row[2], 1) == -1 ? -1 : 1);
			analysisMethod.add(text(row[3]));
			designFile.add(text(row[4]));
			genomeBuild.add(text(row[5]));
			designStatus.add(text(row[6]));
			arrayId.add(text(row[7]));
			greenSample.add(text(row[8]));
			redSample.add(text(row[9]));
			gender.add(text(row[10]));
			reference.add(text(row[11]));
			// A number is kept as it is, even outside the status names. Text is matched as a name
			// or code, and anything else gives -1.
			status.add(statusCode(row[12]));
			imageName.add(text(row[13]));
			imageNote.add(text(row[14]));
			filePath.add(text(row[15]));
			// True for Boolean.TRUE, or for any text equal to "true" ignoring case.
			isIvfs.add(Boolean.TRUE.equals(row[16]) || "true".equalsIgnoreCase(String.valueOf(row[16])));
			HashMap<String, String> others = new HashMap<String, String>();
			if (row.length > 17 && row[17] != null) {
				others.put("REFERENCE_TO_SHOW", row[17].toString());
			}
			if (row.length > 18 && row[18] != null) {
				others.put("BASE_NAME", row[18].toString());
			}
			otherValues.add(others);
		}
		// Derived data is rebuilt for all rows; setAllGDNs may query the database once per
		// distinct new name.
		refreshRowTypeHashMap();
		setAllGDNs();
		// The returned table holds every row, not only the ones just added.
		Object[][] tableRows = new Object[getLength()][3];
		for (int i = 0; i < tableRows.length; i++) {
			tableRows[i][0] = globalDisplayName.get(i);
			tableRows[i][1] = analysisMethod.get(i);
			tableRows[i][2] = designFile.get(i);
		}
		return tableRows;
	}

	/** Removes the given rows. */
	public void removeElementByRow(int[] rows) {
		// Sorted on a copy, so the caller's array keeps its order.
		int[] sorted = rows.clone();
		java.util.Arrays.sort(sorted);
		Map<Integer, String> edited = new HashMap<Integer, String>();
		// Edited rows move down by the number of removed rows below them. Removing {1, 3} sends
		// edited row 4 to row 2, and an edited row that is itself removed is dropped.
		for (Map.Entry<Integer, String> entry : describeTableModelMap.entrySet()) {
			int row = entry.getKey();
			if (java.util.Arrays.binarySearch(sorted, row) < 0) {
				int shift = 0;
				for (int removed : sorted) {
					if (removed < row) {
						shift++;
					}
				}
				edited.put(row - shift, entry.getValue());
			}
		}
		// Removing from the highest row down keeps the lower row numbers valid; numbers outside
		// the table are skipped.
		for (int i = sorted.length - 1; i >= 0; i--) {
			int row = sorted[i];
			if (row < 0 || row >= getLength()) {
				continue;
			}
			globalDisplayName.remove(row);
			// The type list may be shorter than the others when it was replaced from outside.
			if (row < type.size()) {
				type.remove(row);
			}
			polarity.remove(row);
			analysisMethod.remove(row);
			designFile.remove(row);
			genomeBuild.remove(row);
			designStatus.remove(row);
			arrayId.remove(row);
			greenSample.remove(row);
			redSample.remove(row);
			gender.remove(row);
			reference.remove(row);
			status.remove(row);
			imageName.remove(row);
			imageNote.remove(row);
			filePath.remove(row);
			isIvfs.remove(row);
			otherValues.remove(row);
		}
		describeTableModelMap.clear();
		describeTableModelMap.putAll(edited);
		refreshRowTypeHashMap();
		setAllGDNs();
	}

	/** Removes all samples. */
	public void clearAll() {
		// clear() empties whichever list type currently holds, including one put there by the
		// import panel.
		type.clear();
		globalDisplayName.clear();
		otherValues.clear();
		isIvfs.clear();
		describeTableModelMap.clear();
		polarity.clear();
		analysisMethod.clear();
		designFile.clear();
		genomeBuild.clear();
		designStatus.clear();
		arrayId.clear();
		greenSample.clear();
		redSample.clear();
		gender.clear();
		reference.clear();
		status.clear();
		imageName.clear();
		imageNote.clear();
		filePath.clear();
		duplicateGDNs.clear();
		duplicateGDNRows.clear();
		repeatedGDNs.clear();
		repeatedGDNRows.clear();
		gdnInDatabase.clear();
		// Empties the row lists derived from type, since type is now empty.
		refreshRowTypeHashMap();
	}

	/** Rebuilds the row numbers kept by row type (re-analysis rows, image rows). */
	public void refreshRowTypeHashMap() {
		// Rebuilt from scratch each time; rows with a null type belong to no list.
		rowTypeMap.clear();
		reanalyzedFileCount.clear();
		imageFileCount.clear();
		for (int row = 0; row < type.size(); row++) {
			Integer t = type.get(row);
			if (t == null) {
				continue;
			}
			List<Integer> rows = rowTypeMap.get(t);
			if (rows == null) {
				rows = new ArrayList<Integer>();
				rowTypeMap.put(t, rows);
			}
			rows.add(row);
			if (t.intValue() == 0) {
				reanalyzedFileCount.add(row);
			} else if (t.intValue() == 2) {
				imageFileCount.add(row);
			}
		}
	}

	/**
	 * The place of each given row among the rows of the given type, for the rows of that type, in
	 * the order given.
	 */
	public int[] getActualRow(int[] rows, int rowType) {
		// Rows of other types are dropped, so the result can be shorter. With types [1, 0, 1, 0],
		// rows {0, 2, 3} of type 1 give {0, 1}.
		ArrayList<Integer> actual = new ArrayList<Integer>();
		for (int row : rows) {
			int index = getActualRow(row, rowType);
			if (index != -1) {
				actual.add(index);
			}
		}
		int[] result = new int[actual.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = actual.get(i);
		}
		return result;
	}

	/** The place of the row among the rows of the given type; -1 when the row is of another type. */
	public int getActualRow(int row, int rowType) {
		// Counts the earlier rows of the same type: with types [1, 0, 1, 0], row 3 of type 0 gives
		// 1.
		if (row < 0 || row >= type.size() || type.get(row) == null || type.get(row).intValue() != rowType) {
			return -1;
		}
		int index = 0;
		for (int i = 0; i < row; i++) {
			if (type.get(i) != null && type.get(i).intValue() == rowType) {
				index++;
			}
		}
		return index;
	}

	/**
	 * The values of the given key for the rows of the given type, joined with "|". Values that are
	 * map entries ("key|value####") are joined as they are. A row's own value for the key is used
	 * when it has one; otherwise the value comes from the row's columns:
	 * GDNs (GLOBAL_DISP_NAME_ASSOCIATION_FE, WF_HEADERS_FE_IMPORT), array IDs (ARRAYID_IMPORT_FE,
	 * SAMPLE_ID_ASSOCIATION_FE, WF_INPUT_ARRAYS), image notes, designs (GT_ASSOCIATION_FE),
	 * analysis methods (WF_ANALYSIS_METHODS), whether the GDN was changed, and for images the
	 * image files (IMAGE_LIST_FE, WS_IMAGE_FILES_FE_IMPORT) with the count of samples of each
	 * (IMAGE_PACK_INFO).
	 */
	public String getOtherValuesByType(int rowType, String key) {
		ArrayList<String> values = new ArrayList<String>();
		// Image rows are grouped by file path in first-seen order, with blank paths left out.
		// Paths a, a, b give "a|b" for the file keys and "2|1" for IMAGE_PACK_INFO.
		if ("IMAGE_LIST_FE".equals(key) || "WS_IMAGE_FILES_FE_IMPORT".equals(key) || "IMAGE_PACK_INFO".equals(key)) {
			LinkedHashMap<String, Integer> images = new LinkedHashMap<String, Integer>();
			for (int row = 0; row < getLength(); row++) {
				if (isOfType(row, rowType) && !filePath.get(row).trim().isEmpty()) {
					Integer count = images.get(filePath.get(row));
					images.put(filePath.get(row), count == null ? 1 : count + 1);
				}
			}
			if ("IMAGE_PACK_INFO".equals(key)) {
				for (Integer count : images.values()) {
					values.add(String.valueOf(count));
				}
			} else {
				values.addAll(images.keySet());
			}
		} else {
			List<Integer> typeRows = new ArrayList<Integer>();
			for (int row = 0; row < getLength(); row++) {
				if (isOfType(row, rowType)) {
					typeRows.add(row);
				}
			}
			String[] selectedArrayIds = null;
			// The n-th type-0 row takes the n-th chosen array. With "A1|A2" chosen and three such
			// rows, the third falls back to its own array ID. A row's own value for the key still
			// wins.
			if (rowType == 0 && "WF_INPUT_ARRAYS".equals(key)) {
				// the re-analysis rows follow the list of the arrays chosen in Review
				selectedArrayIds = CGHUtil.convertPipeSeperatedStringToStringArray(
						(String) WorkSpace.getInstance().get(CytoWorkspaceKeys.SELECTED_ARRAY_IDS));
			}
			for (int n = 0; n < typeRows.size(); n++) {
				int row = typeRows.get(n);
				Object own = otherValues.get(row).get(key);
				String value;
				if (own != null) {
					value = own.toString();
				} else if (selectedArrayIds != null) {
					value = n < selectedArrayIds.length ? selectedArrayIds[n] : arrayId.get(row);
				} else {
					value = getRowValue(row, key);
				}
				// Empty and null values are left out, so positions in the result need not match
				// row positions.
				if (value != null && !value.isEmpty()) {
					values.add(value);
				}
			}
		}
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			// No "|" follows a value ending in "####": values "k|v####" and "x" join as
			// "k|v####x", while "a" and "b" give "a|b".
			if (joined.length() > 0 && !joined.toString().endsWith("####")) {
				joined.append('|');
			}
			joined.append(value);
		}
		return joined.toString();
	}

	/** The value of a workflow parameter that comes from the row's columns; null for other keys. */
	private String getRowValue(int row, String key) {
		if ("GLOBAL_DISP_NAME_ASSOCIATION_FE".equals(key) || "WF_HEADERS_FE_IMPORT".equals(key)) {
			return globalDisplayName.get(row);
		} else if ("ARRAYID_IMPORT_FE".equals(key) || "SAMPLE_ID_ASSOCIATION_FE".equals(key)
				|| "WF_INPUT_ARRAYS".equals(key)) {
			return arrayId.get(row);
		} else if ("IMAGE_NOTES_ASSOCIATION_FE".equals(key)) {
			// A blank note becomes a single space, which is not empty, so the row keeps its place
			// in the joined string.
			return imageNote.get(row).trim().isEmpty() ? " " : imageNote.get(row);
		} else if ("GT_ASSOCIATION_FE".equals(key)) {
			return designFile.get(row);
		} else if ("WF_ANALYSIS_METHODS".equals(key)) {
			return analysisMethod.get(row);
		} else if ("IS_GLOBAL_DISP_NAME_CHANGED".equals(key)) {
			// Compares GDN and array ID case-sensitively and untrimmed.
			return String.valueOf(!globalDisplayName.get(row).equals(arrayId.get(row)));
		}
		return null;
	}

	private boolean isOfType(int row, int rowType) {
		// Bounded by type.size(), since the type list may differ in length from the others.
		return row < type.size() && type.get(row) != null && type.get(row).intValue() == rowType;
	}

	// ---- row type and IVF ----

	public ArrayList<Integer> getType() {
		// Returns the live list, so changes made to it change the samples directly.
		return type;
	}

	public Integer getType(int row) {
		return type.get(row);
	}

	public boolean isIVF(int row) {
		return row >= 0 && row < isIvfs.size() && Boolean.TRUE.equals(isIvfs.get(row));
	}

	// ---- global display names ----

	public ArrayList<String> getGlobalDisplayName() {
		return globalDisplayName;
	}

	public String getGlobalDisplayNameById(int row) {
		return globalDisplayName.get(row);
	}

	/**
	 * Does not rerun setAllGDNs; the repeat and duplicate lists change only when that method is
	 * called.
	 */
	public void setGlobalDisplayNameById(String name, int row) {
		set(globalDisplayName, name, row);
	}

	/**
	 * Checks the GDNs again after they changed: a new sample's GDN that an earlier sample of the
	 * list has (repeated), or that an array in the database has (duplicate). Samples imported
	 * earlier keep their names and are not checked themselves.
	 */
	public void setAllGDNs() {
		// Trimmed names are compared, ignoring case, against every earlier row, type 0 included.
		// For example, "S1" followed by "s1 " marks the second row and records "s1". Empty names
		// can repeat each other but never reach the database check.
		repeatedGDNs.clear();
		repeatedGDNRows.clear();
		duplicateGDNs.clear();
		duplicateGDNRows.clear();
		for (int row = 0; row < getLength(); row++) {
			if (isOfType(row, 0)) {
				continue;
			}
			String name = globalDisplayName.get(row).trim();
			for (int earlier = 0; earlier < row; earlier++) {
				if (globalDisplayName.get(earlier).trim().equalsIgnoreCase(name)) {
					repeatedGDNRows.add(row);
					if (!repeatedGDNs.contains(name)) {
						repeatedGDNs.add(name);
					}
					break;
				}
			}
			if (name.isEmpty()) {
				continue;
			}
			if (isInDatabase(name)) {
				duplicateGDNRows.add(row);
				if (!duplicateGDNs.contains(name)) {
					duplicateGDNs.add(name);
				}
			}
		}
	}

	/** Whether an array in the database has the GDN; false when that cannot be told. */
	private boolean isInDatabase(String name) {
		// Only answers that came back are cached; a failed query returns false and is asked again
		// next time. The cache key is case-sensitive, unlike the repeat check.
		Boolean known = gdnInDatabase.get(name);
		if (known == null) {
			try {
				Object count = PersistenceManager.getReference().getValue("WorkflowStatus", name,
						"IS_MICROARRAY_WITH_GDN_PRESENT", null);
				// A result that is not a Number counts as absent.
				known = count instanceof Number && ((Number) count).intValue() > 0;
				gdnInDatabase.put(name, known);
			} catch (Exception e) {
				objLogger.error("Could not check the global display name " + name, e);
				return false;
			}
		}
		return known;
	}

	/** GDNs of new samples that arrays in the database already have. */
	public ArrayList<String> getDuplicateGDNs() {
		// Returns the list object itself, which setAllGDNs clears and refills in place, so a
		// caller holding it sees later checks.
		return duplicateGDNs;
	}

	public Collection<Integer> getDuplicateGDNRows() {
		return duplicateGDNRows;
	}

	/** GDNs of new samples that an earlier sample of the list already has. */
	public ArrayList<String> getRepeatedGDNs() {
		return repeatedGDNs;
	}

	public Collection<Integer> getRepeatedGDNRows() {
		return repeatedGDNRows;
	}

	/** GDNs of new samples that contain characters not allowed in names. */
	public ArrayList<String> getGDNsContainingSpclChar() {
		ArrayList<String> names = new ArrayList<String>();
		for (int row = 0; row < getLength(); row++) {
			// Type-0 rows are not checked; a name appears once for each row that has it.
			if (!isOfType(row, 0) && CGHUtil.checkSpecialCharsInName(globalDisplayName.get(row))) {
				names.add(globalDisplayName.get(row));
			}
		}
		return names;
	}

	// ---- array IDs ----

	public ArrayList<String> getArrayId() {
		return arrayId;
	}

	public String getArrayId(int row) {
		return arrayId.get(row);
	}

	public void setArrayId(String id, int row) {
		set(arrayId, id, row);
	}

	// ---- analysis methods (names joined with "; ") ----

	public String getAnalysisMethod(int row) {
		return analysisMethod.get(row);
	}

	/**
	 * null is stored as "", so refreshDesignStatus treats the row as having no methods.
	 */
	public void setAnalysisMethodById(String methods, int row) {
		set(analysisMethod, methods == null ? "" : methods, row);
	}

	// ---- designs ----

	public List<String> getDesignFile() {
		return designFile;
	}

	public String getDesignFile(int row) {
		return designFile.get(row);
	}

	public void setDesignFile(String design, int row) {
		set(designFile, design, row);
	}

	public String getDesignStatus(int row) {
		return designStatus.get(row);
	}

	public void setDesignStatus(String designState, int row) {
		set(designStatus, designState, row);
	}

	public String getGenomeBuild(int row) {
		return genomeBuild.get(row);
	}

	public void setGenomeBuild(String build, int row) {
		set(genomeBuild, build, row);
	}

	/**
	 * Gives the row the design found for it: its identifier, genome build and status, the path of
	 * the design file when one was given, and the default analysis methods of the design when the
	 * row has none.
	 */
	public void refreshDesignStatus(String path, String designId, String build, String designState, Object method,
			int row) {
		setDesignFile(designId, row);
		setGenomeBuild(build, row);
		setDesignStatus(designState, row);
		// An empty path leaves any earlier WF_DESIGN_FILE_PATHS value in place.
		if (path != null && !path.isEmpty()) {
			setOtherValues("WF_DESIGN_FILE_PATHS", path, row);
		}
		// Methods already set are kept, so a re-analysis row's methods are not replaced; a null
		// method changes nothing.
		if (method != null && getAnalysisMethod(row).isEmpty()) {
			setAnalysisMethodById(method.toString(), row);
		}
	}

	/** Gives row toRow the design of row fromRow, with the design files to import for it. */
	public void setDesignInfo(int fromRow, int toRow) {
		setDesignFile(getDesignFile(fromRow), toRow);
		setGenomeBuild(getGenomeBuild(fromRow), toRow);
		setDesignStatus(getDesignStatus(fromRow), toRow);
		HashMap<String, String> from = otherValues.get(fromRow);
		for (String key : DESIGN_KEYS) {
			// Only keys the source row has are copied; keys it lacks keep whatever the target row
			// held.
			if (from.containsKey(key)) {
				otherValues.get(toRow).put(key, from.get(key));
			}
		}
	}

	// ---- samples, reference, polarity, gender ----

	public String getGreenSample(int row) {
		return greenSample.get(row);
	}

	public void setGreenSample(String sample, int row) {
		set(greenSample, sample, row);
	}

	public String getRedSample(int row) {
		return redSample.get(row);
	}

	public void setRedSample(String sample, int row) {
		set(redSample, sample, row);
	}

	public String getReference(int row) {
		return reference.get(row);
	}

	public void setReference(String ref, int row) {
		set(reference, ref, row);
	}

	public int getPolarity(int row) {
		return polarity.get(row);
	}

	public void setPolarity(int pol, int row) {
		set(polarity, pol, row);
	}

	public String getGender(int row) {
		return gender.get(row);
	}

	public void setGender(String sex, int row) {
		set(gender, sex, row);
	}

	// ---- image, file and status ----

	public String getImageName(int row) {
		return imageName.get(row);
	}

	public String getImageNote(int row) {
		return imageNote.get(row);
	}

	public void setImageNote(String note, int row) {
		set(imageNote, note, row);
	}

	public String getFilePath(int row) {
		return filePath.get(row);
	}

	/** Rows of the image samples (type 2). */
	public Collection<Integer> getImageFileCount() {
		// Live list, rebuilt by refreshRowTypeHashMap.
		return imageFileCount;
	}

	public int getStatus(int row) {
		return status.get(row);
	}

	public void setStatus(int code, int row) {
		set(status, code, row);
	}

	/** The code of a status name (or of a code written as text); -1 when unknown. */
	public int getStatusByValue(String name) {
		// Names match ignoring case and surrounding spaces, then numbers within range: "analyzed"
		// gives 4, " 3" gives 3, and "9" gives -1.
		if (name == null) {
			return -1;
		}
		String trimmed = name.trim();
		for (int code = 0; code < STATUS_NAMES.length; code++) {
			if (STATUS_NAMES[code].equalsIgnoreCase(trimmed)) {
				return code;
			}
		}
		try {
			int code = Integer.parseInt(trimmed);
			return code >= 0 && code < STATUS_NAMES.length ? code : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The name of a status code; "" when unknown. */
	public String getStatusByValue(int code) {
		return code >= 0 && code < STATUS_NAMES.length ? STATUS_NAMES[code] : "";
	}

	// ---- attributes by column name ----

	/** The row's value of the attribute or column of that name, as text. */
	public String getAttribute(String key, int row) {
		// column() matches the English header or its localized message, so either form selects the
		// same list.
		switch (column(key)) {
		case GDN:
			return getGlobalDisplayNameById(row);
		case METHOD:
			return getAnalysisMethod(row);
		case DESIGN:
			return getDesignFile(row);
		case STATUS:
			return getStatusByValue(getStatus(row));
		case REFERENCE:
			return getReference(row);
		case GREEN:
			return getGreenSample(row);
		case RED:
			return getRedSample(row);
		case GENDER:
			return getGender(row);
		case POLARITY:
			return String.valueOf(getPolarity(row));
		case ARRAY_ID:
			return getArrayId(row);
		case IMAGE_NOTE:
			return getImageNote(row);
		case IMAGE_NAME:
			return getImageName(row);
		default:
			// Unknown names, and a null name, read the row's other-values map.
			Object value = otherValues.get(row).get(key);
			return value == null ? null : value.toString();
		}
	}

	/**
	 * Sets the row's value of the column or attribute of that name. Reference and polarity follow
	 * each other, as in the Describe Samples table.
	 */
	public void setValueByKey(String key, String value, int row) {
		if (value == null) {
			value = "";
		}
		switch (column(key)) {
		case GDN:
			setGlobalDisplayNameById(value, row);
			break;
		case METHOD:
			setAnalysisMethodById(value, row);
			break;
		case DESIGN:
			setDesignFile(value, row);
			break;
		case STATUS:
			// A name or code that is not a status leaves the status unchanged.
			int code = getStatusByValue(value);
			if (code != -1) {
				setStatus(code, row);
			}
			break;
		case REFERENCE:
			setReference(value, row);
			// A green reference sets polarity 1 and a red one sets -1; other text changes the
			// reference only.
			if (isGreen(value)) {
				setPolarity(1, row);
			} else if (isRed(value)) {
				setPolarity(-1, row);
			}
			break;
		case GREEN:
			setGreenSample(value, row);
			break;
		case RED:
			setRedSample(value, row);
			break;
		case GENDER:
			setGender(value, row);
			break;
		case POLARITY:
			// Only "1" and "-1" act, setting the reference to the localized text of message 83181
			// or 83182; any other value changes nothing.
			if ("1".equals(value.trim())) {
				setPolarity(1, row);
				setReference(CGHMessages.getMessage(83181), row);
			} else if ("-1".equals(value.trim())) {
				setPolarity(-1, row);
				setReference(CGHMessages.getMessage(83182), row);
			}
			break;
		case ARRAY_ID:
			setArrayId(value, row);
			break;
		case IMAGE_NOTE:
			setImageNote(value, row);
			break;
		case IMAGE_NAME:
			set(imageName, value, row);
			break;
		default:
			setOtherValues(key, value, row);
		}
	}

	private enum Column {
		GDN, METHOD, DESIGN, STATUS, REFERENCE, GREEN, RED, GENDER, POLARITY, ARRAY_ID, IMAGE_NOTE, IMAGE_NAME, OTHER
	}

	/** The column a name stands for: the table header text or the attribute name. */
	private static Column column(String key) {
		if (key == null) {
			return Column.OTHER;
		}
		// Tests run in this order and the first match wins; each compares exact, case-sensitive
		// text.
		if (is(key, 81397, "Global Display Name")) {
			return Column.GDN;
		} else if (is(key, 80876, "Analysis Method")) {
			return Column.METHOD;
		} else if (is(key, 6096, "Design")) {
			return Column.DESIGN;
		} else if (is(key, 81250, "Status")) {
			return Column.STATUS;
		} else if (is(key, 81726, "Reference")) {
			return Column.REFERENCE;
		} else if (is(key, 83181, "Green Sample") || key.equals(CGHMessages.getMessage(82651))) {
			return Column.GREEN;
		} else if (is(key, 83182, "Red Sample") || key.equals(CGHMessages.getMessage(82652))) {
			return Column.RED;
		} else if (is(key, 80574, "Gender")) {
			return Column.GENDER;
		} else if (is(key, 82653, "Polarity")) {
			return Column.POLARITY;
		} else if (is(key, 83183, "Array ID")) {
			return Column.ARRAY_ID;
		} else if (is(key, 82643, "Image Note")) {
			return Column.IMAGE_NOTE;
		} else if (key.equals("Image Name")) {
			return Column.IMAGE_NAME;
		}
		return Column.OTHER;
	}

	private static boolean is(String key, int messageId, String name) {
		return key.equals(name) || key.equals(CGHMessages.getMessage(messageId));
	}

	private static boolean isGreen(String ref) {
		// Accepts the English and localized forms of both the label and the header.
		return ref.equals(GREEN_REFERENCE) || ref.equals(CGHMessages.getMessage(83181)) || ref.equals("Green Sample")
				|| ref.equals(CGHMessages.getMessage(82651));
	}

	private static boolean isRed(String ref) {
		return ref.equals(RED_REFERENCE) || ref.equals(CGHMessages.getMessage(83182)) || ref.equals("Red Sample")
				|| ref.equals(CGHMessages.getMessage(82652));
	}

	// ---- other values ----

	public List<HashMap<String, String>> getOtherValues() {
		return otherValues;
	}

	/** The row's map of other values; callers may also keep objects in it. */
	@SuppressWarnings("rawtypes")
	public HashMap getOtherValues(int row) {
		return otherValues.get(row);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public void setOtherValues(HashMap values, int row) {
		// Replaces the whole map; a row that does not exist is logged, not added.
		if (row >= 0 && row < otherValues.size()) {
			otherValues.set(row, values);
		} else {
			objLogger.warn("No sample in row " + row);
		}
	}

	public void setOtherValues(String key, String value, int row) {
		if (row >= 0 && row < otherValues.size()) {
			otherValues.get(row).put(key, value);
		} else {
			objLogger.warn("No sample in row " + row);
		}
	}

	/** Writes the samples to the debug log, with the reason given. */
	public void displayAll(int rowCount, String reason) {
		// Returns before building the long row strings when debug logging is off.
		if (!objLogger.isDebugEnabled()) {
			return;
		}
		objLogger.debug("Samples (" + reason + "):");
		// rowCount may exceed the table; the loop stops at getLength.
		for (int row = 0; row < rowCount && row < getLength(); row++) {
			objLogger.debug(row + ": type=" + type.get(row) + " gdn=" + globalDisplayName.get(row) + " arrayId="
					+ arrayId.get(row) + " method=" + analysisMethod.get(row) + " design=" + designFile.get(row) + " ("
					+ designStatus.get(row) + ", " + genomeBuild.get(row) + ") polarity=" + polarity.get(row)
					+ " reference=" + reference.get(row) + " green=" + greenSample.get(row) + " red="
					+ redSample.get(row) + " gender=" + gender.get(row) + " status=" + getStatusByValue(status.get(row))
					+ " ivf=" + isIvfs.get(row) + " file=" + filePath.get(row) + " others=" + otherValues.get(row));
		}
	}

	// ---- helpers ----

	/** Sets a row's value; a row that does not exist is left alone (and logged). */
	private static <T> void set(List<T> list, T value, int row) {
		// The list never grows here, so setting a row past the end only logs.
		if (row >= 0 && row < list.size()) {
			list.set(row, value);
		} else {
			objLogger.warn("No sample in row " + row);
		}
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	private static int toInt(Object value, int defaultValue) {
		// A Number is truncated by intValue, so 1.9 gives 1. Text is trimmed and parsed, and
		// anything unparsable gives the default.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** A status given as a code (number or text) or as a name; -1 when it is neither. */
	private int statusCode(Object value) {
		if (value instanceof Number) {
			// A number passes through unchecked: 7 is stored, although getStatusByValue(7) returns
			// "".
			return ((Number) value).intValue();
		}
		return getStatusByValue(value == null ? null : value.toString());
	}
}
