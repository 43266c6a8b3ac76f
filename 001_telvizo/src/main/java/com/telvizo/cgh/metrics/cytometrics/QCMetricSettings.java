package com.telvizo.cgh.metrics.cytometrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.telvizo.snp.misc.SNPConfig;

/**
 * The QC metric and ploidy score columns offered by the review table, the record search and the
 * QC metrics view.
 */
public final class QCMetricSettings {

    /** The ploidy score columns, in display order; stored under qcmetrics.ploidyScoresMap. */
    public static final String[] COLUMNS_PLOIDY = { "Haploid Score", "Diploid Score", "Triploid Score" };

    /** The QC metrics shown when SAMPLE_REVIEW_TAB_QC_METRICS_NAMES is not configured. */
    static final String DEFAULT_QC_METRICS = "IsGoodGrid,AnyColorPrcntFeatNonUnifOL,DerivativeLR_Spread,Dye Flip,"
            + "gRepro,g_BGNoise,g_Signal2Noise,g_SignalIntensity,rRepro,r_BGNoise,r_Signal2Noise,r_SignalIntensity,"
            + "RestrictionControl,LogRatioImbalance,StdDevLR,GC Correction Slope,DerivativeLR_Spread_Norm,"
            + "Reference Correct,SNP Call Rate,Heterozygosity,Goodness of Fit (Diploid Region),Separability,"
            + "Call Ambiguity,Clonal Fraction,cnLOH Fraction,Call Accuracy";

    private QCMetricSettings() {
    }

    /** The configured QC metric names (keys of cyto_record_subresults.qcmetrics), in order. */
    public static List<String> getQCMetricNames() {
        return new ArrayList<String>(Arrays.asList(
                SNPConfig.getProperty("SAMPLE_REVIEW_TAB_QC_METRICS_NAMES", DEFAULT_QC_METRICS).split(",")));
    }
}
