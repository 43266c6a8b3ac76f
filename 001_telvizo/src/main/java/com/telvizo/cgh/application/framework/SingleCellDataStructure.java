/*
 * Holds the values of one single-cell sample, fixed once built: the constructor is the only way to
 * set them, and each getter returns its field exactly as it was passed. Null or blank arguments
 * therefore come back as null or blank.
 */
package com.telvizo.cgh.application.framework;

/**
 * One sample of a single-cell (IVF) slide as set in the pack information dialog: its global
 * display name, the barcode and image of the slide, the FE file of its reference, whether it is
 * analysed against a reference (IVF), and the external reference chosen for it. The workspace
 * keeps them by AMADID under the IVF_(CURRENT_)REFERENCE_SAMPLE_CHANNEL_COMBINATION keys.
 */
public class SingleCellDataStructure {

	/**
	 * All fields are final and are taken from the constructor without checks, and none has a
	 * default.
	 */
	private final String globalDisplayName;
	private final String barCode;
	private final String tifffile;
	private final String refFile;
	private final boolean ivf;
	/**
	 * Stays null when no external reference is chosen, and the name in the next field is stored on
	 * its own, so nothing checks that the two agree.
	 */
	private final String externalReference;
	private final String externalReferenceName;

	/**
	 * @param externalReference the id (a UUID) of the external reference, or null
	 */
	public SingleCellDataStructure(String globalDisplayName, String barCode, String tifffile, String refFile,
			boolean ivf, String externalReference, String externalReferenceName) {
		this.globalDisplayName = globalDisplayName;
		this.barCode = barCode;
		this.tifffile = tifffile;
		this.refFile = refFile;
		this.ivf = ivf;
		this.externalReference = externalReference;
		this.externalReferenceName = externalReferenceName;
	}

	public String getGlobalDisplayName() {
		return globalDisplayName;
	}

	public String getBarCode() {
		return barCode;
	}

	/** The scanned image (.tif) of the slide. */
	public String getTifffile() {
		return tifffile;
	}

	/** The FE file of the sample's reference. */
	public String getRefFile() {
		return refFile;
	}

	/**
	 * The flag is kept as passed, and nothing here ties it to whether refFile or an external
	 * reference is set.
	 */
	public boolean isIvf() {
		return ivf;
	}

	public String getExternalReference() {
		return externalReference;
	}

	public String getExternalReferenceName() {
		return externalReferenceName;
	}
}
