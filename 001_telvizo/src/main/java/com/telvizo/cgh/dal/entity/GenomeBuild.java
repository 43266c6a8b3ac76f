/*
 * Holds the genes of one chromosome of one genome build and offers static lookups across a whole
 * build in cyto_genes. getGenomeBuild is how a filled instance is made: it creates the object and
 * streams each gene row into its RefseqInfo, whereas the constructor alone leaves RefseqInfo
 * empty. getAllChromosomes merges a fixed list of human chromosome names with the names found in
 * the table, then sorts them by the rank that order gives.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.springframework.dao.DataAccessException;

/**
 * The genome annotation of one chromosome of a genome build (e.g. hg19, chr1), read from the gene
 * table cyto_genes, plus the build-wide lookups (gene names, chromosome names).
 */
public class GenomeBuild {

	/** The chromosomes of a build that has no genes stored. */
	private static final String[] DEFAULT_CHROMOSOMES;
	static {
		// Slot i-1 holds chr i for 1 to 22, so chr1 is at 0 and chr22 at 21; chrX and chrY fill
		// the last two of the 24 slots.
		DEFAULT_CHROMOSOMES = new String[24];
		for (int i = 1; i <= 22; i++) {
			DEFAULT_CHROMOSOMES[i - 1] = "chr" + i;
		}
		DEFAULT_CHROMOSOMES[22] = "chrX";
		DEFAULT_CHROMOSOMES[23] = "chrY";
	}

	private final String buildName;
	private final String chromosome;
	/**
	 * Created empty and filled only by getGenomeBuild; it is final, so the instance keeps the same
	 * gene holder for its lifetime.
	 */
	private final RefseqInfo refseqInfo = new RefseqInfo();

	public GenomeBuild(String buildName, String chromosome) {
		this.buildName = buildName;
		this.chromosome = chromosome;
	}

	public String getBuildName() {
		return buildName;
	}

	public String getChromosome() {
		return chromosome;
	}

	/** The genes of the chromosome. */
	public RefseqInfo getRefseqInfo() {
		return refseqInfo;
	}

	/** The sorted symbols of every gene of the build; empty for an unknown or null build. */
	public static TreeSet<String> getAllGeneNames(String buildName) {
		// The TreeSet sorts the symbols; the query's distinct has already removed duplicates.
		TreeSet<String> names = new TreeSet<String>();
		if (buildName != null) {
			names.addAll(NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
					"select distinct symbol from cyto_genes where genomebuild = ?", String.class, buildName));
		}
		return names;
	}

	/**
	 * The chromosome names of the build ("chr1", ..., "chrX", "chrY"), numbers first in number
	 * order: the 24 human chromosomes, plus any other chromosome the build's genes lie on.
	 */
	public static String[] getAllChromosomes(String buildName) {
		// Works on a modifiable copy because Arrays.asList is fixed-size, so add would fail, and
		// because sorting would otherwise reorder the shared array.
		List<String> chromosomes = new ArrayList<String>(java.util.Arrays.asList(DEFAULT_CHROMOSOMES));
		if (buildName != null) {
			for (String chromosome : NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
					"select distinct chromosome from cyto_genes where genomebuild = ?", String.class, buildName)) {
				// Skips names that are already among the defaults or were added earlier, so each
				// chromosome appears once.
				if (!chromosomes.contains(chromosome)) {
					chromosomes.add(chromosome);
				}
			}
		}
		Collections.sort(chromosomes, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Sorts by rank first, then by plain text for equal ranks: chr2 (rank 2) comes
				// before chr10 (rank 10) although "chr10" sorts first as text, and chrM and chrUn
				// (both rank 100) fall back to text order.
				return Integer.compare(order(a), order(b)) != 0 ? Integer.compare(order(a), order(b)) : a.compareTo(b);
			}
		});
		return chromosomes.toArray(new String[0]);
	}

	/** 1-22 for chr1-chr22, 23 for X, 24 for Y, later for anything else. */
	private static int order(String chromosome) {
		// Only a leading lower-case "chr" is stripped, so "X" and "chrX" rank the same; X and Y
		// themselves match in either case.
		String name = chromosome.startsWith("chr") ? chromosome.substring(3) : chromosome;
		if (name.equalsIgnoreCase("X")) {
			return 23;
		}
		if (name.equalsIgnoreCase("Y")) {
			return 24;
		}
		try {
			// "chr7" gives 7, and a number above 24 such as "chr30" still ranks by its value,
			// after Y.
			return Integer.parseInt(name);
		} catch (NumberFormatException e) {
			// Every non-numeric name, "chrM" for example, ranks 100, behind every chromosome
			// numbered below 100.
			return 100;
		}
	}

	/**
	 * The genes of one chromosome of the build; null when the build or chromosome is null.
	 *
	 * @throws CGHException when the gene table cannot be read
	 */
	public static GenomeBuild getGenomeBuild(String buildName, String chromosome) throws CGHException, IncompleteImportException {
		if (buildName == null || chromosome == null) {
			return null;
		}
		final GenomeBuild build = new GenomeBuild(buildName, chromosome);
		try {
			// Uses a row callback, so each row goes straight to addGene as it is read and no list
			// of rows is built.
			NewDatabaseConnectionManager.getJDBCTemplate().query(
					"select symbol, start, stop from cyto_genes where genomebuild = ? and chromosome = ?",
					rs -> {
						// start and stop are read as doubles, and JDBC getDouble returns 0.0 for a
						// SQL NULL.
						build.refseqInfo.addGene(rs.getString("symbol"), rs.getDouble("start"), rs.getDouble("stop"));
					}, buildName, chromosome);
		} catch (DataAccessException e) {
			// Turns Spring's unchecked DataAccessException into the checked CGHException, so
			// callers have to handle a failed read.
			throw new CGHException(e);
		}
		return build;
	}
}
