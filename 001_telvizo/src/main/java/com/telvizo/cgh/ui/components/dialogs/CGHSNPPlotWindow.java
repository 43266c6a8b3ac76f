/*
 * Builds a non-modal dialog around a GenomePlot panel. On construction the panel loads the
 * record's intervals and probe log ratios from the database once and lays the chromosomes end to
 * end, using fixed lengths of the record's assembly. It also fixes the vertical scale from the
 * largest absolute interval log ratio. Painting and tooltips map positions and ratios to pixels
 * through xOf and yOf, which read the current panel size, so the plot rescales when the dialog is
 * resized. Gains and losses are drawn as bars at their ratio, other types as blocks on a strip
 * below the axis.
 */
package com.telvizo.cgh.ui.components.dialogs;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * The CGH/SNP plot of one record: its intervals (cyto_record_results) drawn by their mean log
 * ratio along the genome, chromosomes 1-22, X and Y side by side, gains in blue, losses in red;
 * intervals of other types (LOH, ...), which have no log ratio of their own, in grey on a strip
 * below the plot; with the record's probe log ratios behind them when they are stored
 * (cyto_record_logratios).
 */
public class CGHSNPPlotWindow extends JDialog {

    private static final long serialVersionUID = 1L;

    public static final Color GAIN_COLOR = new Color(0, 70, 220);
    public static final Color LOSS_COLOR = new Color(220, 0, 0);
    public static final Color OTHER_COLOR = new Color(120, 120, 120);
    private static final Color PROBE_COLOR = new Color(200, 200, 200);

    /**
     * The order sets the left-to-right order of the chromosomes and the index into HG19 and HG38;
     * a chromosome name not listed here is never drawn.
     */
    private static final String[] CHROMOSOMES = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "X", "Y" };
    /** Chromosome lengths (bases) of the GRCh37/hg19 and GRCh38/hg38 assemblies, in CHROMOSOMES order. */
    private static final long[] HG19 = { 249250621, 243199373, 198022430, 191154276, 180915260, 171115067, 159138663,
            146364022, 141213431, 135534747, 135006516, 133851895, 115169878, 107349540, 102531392, 90354753, 81195210,
            78077248, 59128983, 63025520, 48129895, 51304566, 155270560, 59373566 };
    /**
     * Chosen when the record's genome build text contains "38"; any other build, or none, uses
     * HG19.
     */
    private static final long[] HG38 = { 248956422, 242193529, 198295559, 190214555, 181538259, 170805979, 159345973,
            145138636, 138394717, 133797422, 135086622, 133275309, 114364328, 107043718, 101991189, 90338345, 83257441,
            80373285, 58617616, 64444167, 46709983, 50818468, 156040895, 57227415 };

    private final Record record;
    private final GenomePlot plot;

    public CGHSNPPlotWindow(Record record) {
        // Parented on the main frame and non-modal (false), so the main window stays usable while
        // the plot is open.
        super(CGHUIManager.frame, CGHMessages.getMessage(81098) + " - " + record.getName(), false);
        this.record = record;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The plot is built first because the header label needs its interval count.
        plot = new GenomePlot(record);
        JPanel content = new JPanel(new BorderLayout(4, 4));
        // Counts every interval row loaded, including those on chromosomes that are not drawn.
        content.add(new JLabel(record.getName() + "    " + record.getGenomeBuild() + "    " + plot.intervals.size()
                + " intervals"), BorderLayout.NORTH);
        content.add(plot, BorderLayout.CENTER);
        setContentPane(content);
        setSize(new Dimension(1100, 500));
        setLocationRelativeTo(CGHUIManager.frame);
    }

    public Record getRecord() {
        return record;
    }

    public GenomePlot getPlot() {
        return plot;
    }

    /** An interval drawn: chromosome, start, stop, type, mean log ratio. */
    public static class PlotInterval {
        public final String chromosome;
        public final long start;
        public final long stop;
        public final String type;
        public final double logRatio;

        /**
         * Probe points reuse this type with a null type and the probe's own log ratio.
         */
        PlotInterval(String chromosome, long start, long stop, String type, double logRatio) {
            this.chromosome = chromosome;
            this.start = start;
            this.stop = stop;
            this.type = type;
            this.logRatio = logRatio;
        }

        @Override
        public String toString() {
            // Locale.ROOT keeps a dot as decimal separator, e.g. "chr7:1000-5000 Gain 0.412".
            return String.format(Locale.ROOT, "chr%s:%d-%d %s %.3f", chromosome, start, stop, type, logRatio);
        }
    }

    /** The plot: genome position across, log ratio up. */
    public static class GenomePlot extends JPanel {

        private static final long serialVersionUID = 1L;
        /**
         * Margins in pixels around the plot area; BOTTOM leaves room for the strip and the
         * chromosome names below the axis.
         */
        private static final int LEFT = 50;
        private static final int RIGHT = 10;
        private static final int TOP = 10;
        private static final int BOTTOM = 40;
        /** The strip of the intervals that are neither gains nor losses, below the plot. */
        private static final int STRIP_TOP = 4;
        private static final int STRIP_HEIGHT = 8;

        /**
         * Loaded once in the constructor, ordered by chromosome name and then start, and never
         * reloaded.
         */
        private final List<PlotInterval> intervals = new ArrayList<PlotInterval>();
        private final List<PlotInterval> probes = new ArrayList<PlotInterval>();
        /** Where each chromosome starts along the genome (bases), in CHROMOSOMES order. */
        private final Map<String, Long> offsets = new LinkedHashMap<String, Long>();
        /**
         * Sum of the chromosome lengths used, the divisor of the x scale.
         */
        private final long genomeLength;
        /**
         * The plot shows log ratios from -range to +range.
         */
        private final double range;

        GenomePlot(Record record) {
            setBackground(Color.WHITE);
            // A non-null tooltip text registers the panel with Swing's tooltip manager, so
            // getToolTipText(MouseEvent) below is asked as the mouse moves.
            setToolTipText("");
            // A row without amplitude gets log ratio 0, so a gain or loss without one sits on the
            // zero line.
            for (Map<String, Object> row : NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                    "select chrname, start, stop, aberration_type, amplitude from cyto_record_results where recordid = ?"
                            + " order by chrname, start",
                    record.getRecordId())) {
                Number amplitude = (Number) row.get("amplitude");
                intervals.add(new PlotInterval((String) row.get("chrname"), ((Number) row.get("start")).longValue(),
                        ((Number) row.get("stop")).longValue(), (String) row.get("aberration_type"),
                        amplitude == null ? 0 : amplitude.doubleValue()));
            }
            // Probe positions come from the design's probe table, joined by probe name; the query
            // drops null log ratios, so the logratio cast below never meets null.
            for (Map<String, Object> row : NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                    "select p.chrname, p.start, p.stop, l.logratio from cyto_record_logratios l join cyto_design_probes p"
                            + " on (p.designid = ? and p.probename = l.probename) where l.recordid = ? and l.logratio is not null",
                    record.getDesignId(), record.getRecordId())) {
                probes.add(new PlotInterval((String) row.get("chrname"), ((Number) row.get("start")).longValue(),
                        ((Number) row.get("stop")).longValue(), null, ((Number) row.get("logratio")).doubleValue()));
            }
            // Lower-cased so "GRCh38" and "hg38" both match; a null build becomes "" and falls to
            // HG19.
            String build = record.getGenomeBuild() == null ? "" : record.getGenomeBuild().toLowerCase(Locale.ROOT);
            long[] lengths = build.contains("38") ? HG38 : HG19;
            long offset = 0;
            // Each chromosome starts where the previous ones end; on HG19 chromosome 2 starts at
            // 249250621.
            for (int i = 0; i < CHROMOSOMES.length; i++) {
                offsets.put(CHROMOSOMES[i], offset);
                long length = lengths[i];
                for (PlotInterval interval : intervals) {
                    if (interval.chromosome.equalsIgnoreCase(CHROMOSOMES[i])) {
                        // An interval ending past the table length stretches its chromosome, so
                        // the interval fits and the later chromosomes move right.
                        length = Math.max(length, interval.stop);
                    }
                }
                offset += length;
            }
            genomeLength = offset;
            // Starting at 1 keeps at least -1 to 1 shown even when every ratio is smaller.
            double max = 1;
            for (PlotInterval interval : intervals) {
                max = Math.max(max, Math.abs(interval.logRatio));
            }
            // Rounds up to the next half: a largest |log ratio| of 1.3 gives ceil(2.6)/2 = 1.5, so
            // the 0.5-step ticks land on both ends.
            range = Math.ceil(max * 2) / 2;
            setPreferredSize(new Dimension(1000, 400));
        }

        /** The intervals drawn. */
        public List<PlotInterval> getIntervals() {
            return intervals;
        }

        /** The x of a genome position; -1 for a chromosome not drawn. */
        public int xOf(String chromosome, long position) {
            // Matches the upper-cased name with a leading CHR removed, so "chrX", "x" and "X" all
            // give the X offset.
            Long offset = offsets.get(chromosome.toUpperCase(Locale.ROOT).replaceFirst("^CHR", ""));
            if (offset == null) {
                return -1;
            }
            // With a 1000-pixel-wide panel the plot is 940 pixels wide, and a position halfway
            // along the genome lands at 50 + 470 = 520.
            return LEFT + (int) Math.round((double) (offset + position) / genomeLength * (getWidth() - LEFT - RIGHT));
        }

        /** The y of a log ratio. */
        public int yOf(double logRatio) {
            int height = getHeight() - TOP - BOTTOM;
            // Clamps the ratio to ±range, then maps +range to TOP and -range to the plot's bottom;
            // with range 1.5 and a 400-pixel-high panel (350 of plot), ratio 0 maps to 10 + 175 =
            // 185.
            return TOP + (int) Math.round((range - Math.max(-range, Math.min(range, logRatio))) / (2 * range) * height);
        }

        /** Whether the interval is drawn on the strip below the plot (neither gain nor loss). */
        private static boolean isOnStrip(PlotInterval interval) {
            // Any type other than Gain or Loss, null included, goes on the strip; the identity
            // test holds because colorOf returns the constants themselves.
            return colorOf(interval) == OTHER_COLOR;
        }

        /** The color an interval is drawn in. */
        public static Color colorOf(PlotInterval interval) {
            // equalsIgnoreCase on a null type is false, so null falls through to OTHER_COLOR.
            if ("Gain".equalsIgnoreCase(interval.type)) {
                return GAIN_COLOR;
            }
            if ("Loss".equalsIgnoreCase(interval.type)) {
                return LOSS_COLOR;
            }
            return OTHER_COLOR;
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            // Draws on a copy of the graphics so the stroke and colour changes stay out of other
            // painting; the copy is disposed at the end.
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            int bottom = getHeight() - BOTTOM;
            int right = getWidth() - RIGHT;
            // log ratio axis, its zero line and the chromosome borders and names
            g.setColor(Color.BLACK);
            g.drawLine(LEFT, TOP, LEFT, bottom);
            // The 1e-9 margin guards the last tick against rounding in the repeated additions;
            // with range 1.5 the ticks run -1.5 to 1.5, seven in all.
            for (double tick = -range; tick <= range + 1e-9; tick += 0.5) {
                int y = yOf(tick);
                g.drawLine(LEFT - 4, y, LEFT, y);
                g.drawString(String.format(Locale.ROOT, "%.1f", tick), 5, y + 4);
            }
            g.drawLine(LEFT, yOf(0), right, yOf(0));
            for (String chromosome : CHROMOSOMES) {
                // A chromosome's border line sits at its offset, and its name is drawn just right
                // of it, below the strip.
                int x = xOf(chromosome, 0);
                g.setColor(Color.LIGHT_GRAY);
                g.drawLine(x, TOP, x, bottom);
                g.setColor(Color.BLACK);
                g.drawString(chromosome, x + 2, bottom + 28);
            }
            g.setColor(PROBE_COLOR);
            for (PlotInterval probe : probes) {
                int x = xOf(probe.chromosome, probe.start);
                // Probes on chromosomes not in CHROMOSOMES get -1 and are skipped.
                if (x >= 0) {
                    g.fillRect(x, yOf(probe.logRatio) - 1, 2, 2);
                }
            }
            // The three-pixel stroke thickens the gain and loss lines; the strip blocks are filled
            // and not stroked.
            g.setStroke(new BasicStroke(3));
            for (PlotInterval interval : intervals) {
                int x1 = xOf(interval.chromosome, interval.start);
                if (x1 < 0) {
                    continue;
                }
                // At least 2 pixels wide so very short intervals stay visible; the tooltip hit
                // test uses the same width.
                int x2 = Math.max(x1 + 2, xOf(interval.chromosome, interval.stop));
                g.setColor(colorOf(interval));
                if (isOnStrip(interval)) {
                    g.fillRect(x1, bottom + STRIP_TOP, x2 - x1, STRIP_HEIGHT);
                } else {
                    int y = yOf(interval.logRatio);
                    g.drawLine(x1, y, x2, y);
                }
            }
            g.dispose();
        }

        /** The intervals under the mouse. */
        @Override
        public String getToolTipText(MouseEvent event) {
            StringBuilder text = new StringBuilder();
            for (PlotInterval interval : intervals) {
                int x1 = xOf(interval.chromosome, interval.start);
                int x2 = Math.max(x1 + 2, xOf(interval.chromosome, interval.stop));
                // Mirrors paintComponent: strip intervals are hit at the strip's middle, others at
                // their bar's y, within 2 pixels sideways and 4 up or down.
                int y = isOnStrip(interval) ? getHeight() - BOTTOM + STRIP_TOP + STRIP_HEIGHT / 2 : yOf(interval.logRatio);
                if (x1 >= 0 && event.getX() >= x1 - 2 && event.getX() <= x2 + 2 && Math.abs(event.getY() - y) <= 4) {
                    // Several hits are joined with <br> into one HTML tooltip; null, when nothing
                    // is hit, shows no tooltip.
                    text.append(text.length() > 0 ? "<br>" : "<html>").append(interval);
                }
            }
            return text.length() > 0 ? text.toString() : null;
        }
    }
}
