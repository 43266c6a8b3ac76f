/*
 * Builds a map for one chromosome, gene by gene, from symbol to a {start, stop} pair, and answers
 * lookups from it.
 */
package com.telvizo.cgh.dal.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The RefSeq genes of one chromosome of a genome build: gene symbol to its start and stop.
 */
public class RefseqInfo {

	private final Map<String, double[]> startStopBySymbol = new HashMap<String, double[]>();

	public void addGene(String symbol, double start, double stop) {
		double[] known = startStopBySymbol.get(symbol);
		if (known == null) {
			startStopBySymbol.put(symbol, new double[] { start, stop });
		} else {
			// A gene listed more than once (several transcripts) spans all of them.
			known[0] = Math.min(known[0], start);
			// For example, adding X at 100-500 and then at 300-900 leaves X spanning 100-900.
			known[1] = Math.max(known[1], stop);
		}
	}

	/** {start, stop} of the gene on this chromosome; null when the chromosome has no such gene. */
	public double[] getStartStopForSymbol(String symbol) {
		double[] startStop = startStopBySymbol.get(symbol);
		// Returns a copy, so callers cannot change the stored span.
		return startStop == null ? null : startStop.clone();
	}

	public int size() {
		// Counts distinct symbols, not calls to addGene.
		return startStopBySymbol.size();
	}
}
