/*
 * Handles mouse clicks on both tables of the review dialog, finding the dialog through
 * CGHUIManager on every event and mapping the clicked view row to a row of the
 * SampleReviewTableModel. A double click edits an editable varying-table cell, or acts on the
 * row's status by opening the summary dialog or, after privilege and confirmation checks, the
 * stacked triage view. A single click marks rows through column 1 of the review model and shows
 * balloon tips for the Sample Notes and Spike-In Log Ratio cells. A right click on the Status
 * column of the mandatory table may offer an audit history menu.
 * NewReviewUI.IS_UserActionInitiated is true for the whole of each click. The tip fields keep the
 * last balloon and panel so that the next click can hide them.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationSupport;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.ShadowSettings;
import com.jidesoft.tooltip.shadows.DropShadow;
import com.jidesoft.tooltip.shadows.LeftBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Works out from each event's source which of the dialog's two tables was clicked, and then reads
 * rows and columns from both tables.
 */
class ReviewTableMouseListener extends MouseAdapter
{
	/**
	 * Last notes balloon shown, or null before the first one; it is hidden before any new notes
	 * tip is built.
	 */
	private BalloonTip	sampleNotesToolTip			= null;
	/**
	 * Last spike-in balloon, hidden at the start of every click and before a new spike-in tip is
	 * built.
	 */
	private BalloonTip	spikeInLogRatioToolTip		= null;
	/**
	 * Panel inside the current notes balloon, registered as an excluded component of its popup, so
	 * clicks inside it do not close the tip.
	 */
	private JPanel		sampleNotesToolTipPanel		= null;
	private JPanel		spikeInLogRatioToolTipPanel	= null;

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Any click dismisses an open spike-in tip first, so it never outlives the click that
		// follows it.
		if (spikeInLogRatioToolTip != null)
		{
			spikeInLogRatioToolTip.hide();
			spikeInLogRatioToolTip.setVisible(false);
		}

		// Set before any work; the finally block clears it on every exit, including early returns
		// and exceptions.
		NewReviewUI.IS_UserActionInitiated = true;
		try
		{
			// The dialog is looked up by its registered view name on each click, and the casts
			// assume that view holds a NewReviewUI.
			final CGHViews.CGHViewWrapper cCGHViewWrap = (CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog");
			final NewReviewUI dlgSCTS = (NewReviewUI) cCGHViewWrap.getViewComponent();
			// The mandatory table's model is unwrapped down to the paging layer; view row indices
			// are converted through it to rows of the SampleReviewTableModel.
			final TableModel actualModel = TableModelWrapperUtils.getActualTableModel(dlgSCTS.getMandatoryTable().getModel(), PageNavigationSupport.class);
			// Stays -1 until a branch maps a clicked row.
			int jobIdIndex = -1;
			final SortableTable table = (SortableTable) e.getSource();
			// Selection colors are set again on every click, for whichever table was clicked.
			table.setSelectionBackground(new Color(181, 188, 199));
			table.setSelectionForeground(Color.black);
			if (e.getClickCount() == 2)
			{
				// Auto refresh is off while the double click is handled and is switched back on
				// on every way out of it.
				dlgSCTS.setAutoRefreshing(false);

				final Point p = e.getPoint();

				int column = -1;
				// The row is taken from the mandatory table even when the varying table was
				// clicked, using the same click point.
				final int row = dlgSCTS.getMandatoryTable().rowAtPoint(p);
				// Model row index; it indexes getJobIds, whose entries key getReviewRowMap.
				jobIdIndex = TableModelWrapperUtils.getActualRowAt(actualModel, row, SampleReviewTableModel.class);

				// Any double click on the varying table, or on the mandatory table outside column
				// 1, is handled; a double click on column 1 of the mandatory table only turns auto
				// refresh back on.
				if (e.getSource().equals(dlgSCTS.getVaryingTable()) || (dlgSCTS.getMandatoryTable().columnAtPoint(p) != 1))
				{
					// Without the "Opening of Triage" privilege the user gets an error, and the
					// checked jobs are cleared.
					if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage"))
					{
						final String jobId = dlgSCTS.getJobIds().get(jobIdIndex);

						// to get the selected row
						final SampleReviewRow sampleReviewRow = dlgSCTS.getReviewRowMap().get(jobId);
						// The column comes from the varying table even for mandatory-table clicks,
						// but it is only acted on when the varying table is the source.
						column = dlgSCTS.getVaryingTable().columnAtPoint(p);
						final String colName = dlgSCTS.getVaryingTable().getColumnName(column);
						// Editable attribute columns of the varying table open a cell editor
						// instead of any dialog.
						if (e.getSource().equals(dlgSCTS.getVaryingTable()) && CytoUtil.getEditableAttributeName().contains(colName))
						{
							dlgSCTS.getReviewTableModel().setDoubleClicked(true);
							dlgSCTS.getVaryingTable().editCellAt(row, column);
							// editCellAt may start no editor, so focus is only requested when an
							// editor component exists.
							if (dlgSCTS.getVaryingTable().getEditorComponent() != null)
							{
								dlgSCTS.getVaryingTable().getEditorComponent().requestFocusInWindow();
							}
						} else
						{
							// Running, Failed and Aborted open the summary dialog, Waiting does
							// nothing, and any other status leads to the stacked triage view.
							final String currentStatus = sampleReviewRow.getStatus();
							if (currentStatus.equals("Running") || currentStatus.equals("Failed") || currentStatus.equals("Aborted"))
							{
								dlgSCTS.openSampleSummaryDialog(jobId);
							} else if (currentStatus.equals("Waiting"))
							{
								// Do nothing
							} else
							{
								// An absent flag counts as false; when it is true the view is
								// refused, and auto refresh is restored before the return, which
								// skips the later restore.
								final Boolean isRunningFromMultiSampleTriage = (Boolean) WorkSpace.getInstance().get(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE);
								if ((isRunningFromMultiSampleTriage != null) && isRunningFromMultiSampleTriage.booleanValue())
								{
									CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83513), CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
									dlgSCTS.setAutoRefreshing(true);
									return;
								}
								// Any answer other than Yes, including closing the dialog, cancels
								// and restores auto refresh.
								final int response = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80605), CGHMessages.getMessage(81350),
										JOptionPane.YES_NO_OPTION);
								if (response != JOptionPane.YES_OPTION)
								{
									dlgSCTS.setAutoRefreshing(true);
									return;
								}
								dlgSCTS.openStackedTriageView();
								dlgSCTS.updateButtonVisibilty();
							}
						}
					} else
					{
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
								CGHMessages.getPattern(84069, new Object[] { "Opening of Triage" }), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
						dlgSCTS.getCheckedJobs().clear();
						dlgSCTS.setAutoRefreshing(true);
						return;
					}
					// Reached by every path that did not return early; the header checkbox is then
					// unchecked and the header-click flag cleared.
					dlgSCTS.setAutoRefreshing(true);
					final ReviewCheckBoxHeader myHeaderRenderer = (ReviewCheckBoxHeader) (dlgSCTS.getCheckTableColumn().getHeaderRenderer());
					dlgSCTS.setHeaderClick(false);
					myHeaderRenderer.rendererComponent.setSelected(false);
				} else
				{
					dlgSCTS.setAutoRefreshing(true);
				}
			} else if (e.getClickCount() == 1)
			{
				final Point point = e.getPoint();
				// A shift-click marks column 1 of every selected row; nothing is unmarked. For
				// example, selected view rows 2 to 4 set three model rows to true.
				if (e.isShiftDown())
				{
					final int[] row = dlgSCTS.getMandatoryTable().getSelectedRows();
					for (int index : row)
					{
						int actualIndex = TableModelWrapperUtils.getActualRowAt(actualModel, index, SampleReviewTableModel.class);
						// The index here is mapped to the model, and so is independent of sorting
						// or paging in the view.
						dlgSCTS.getReviewTableModel().setValueAt(true, actualIndex, 1);
					}
					// Invalidate table repaint
					final AbstractTableModel model = (AbstractTableModel) dlgSCTS.getMandatoryTable().getModel();
					// The range starts at 0 and ends at the row count, so every row is repainted
					// with its new mark.
					model.fireTableRowsUpdated(0, dlgSCTS.getMandatoryTable().getRowCount());
				} else
				{
					// A plain click marks only the clicked row.
					final int row = dlgSCTS.getMandatoryTable().rowAtPoint(point);
					jobIdIndex = TableModelWrapperUtils.getActualRowAt(actualModel, row, SampleReviewTableModel.class);

					final String jobId = dlgSCTS.getJobIds().get(jobIdIndex);

					// to get the selected row
					final SampleReviewRow sampleReviewRow = dlgSCTS.getReviewRowMap().get(jobId);
					// Clicks on column 1 itself do not set the value here.
					if (dlgSCTS.getMandatoryTable().columnAtPoint(point) != 1)
					{
						dlgSCTS.getReviewTableModel().setValueAt(true, jobIdIndex, 1);
					}
					// Invalidate table repaint
					final AbstractTableModel model = (AbstractTableModel) dlgSCTS.getMandatoryTable().getModel();
					model.fireTableRowsUpdated(0, dlgSCTS.getMandatoryTable().getRowCount());

					final int column = dlgSCTS.getVaryingTable().columnAtPoint(point);
					final String colName = dlgSCTS.getVaryingTable().getColumnName(column);
					// The notes value is read from the view cell under the click; a null or empty
					// value shows no tip.
					if (e.getSource().equals(dlgSCTS.getVaryingTable()) && colName.equalsIgnoreCase("Sample Notes"))
					{
						final Object samNotes = dlgSCTS.getVaryingTable().getValueAt(row, column);
						getSampleNoteToolTip(point, samNotes);
					}

					// Unlike the notes, the spike-in text comes from the review row, not from the
					// cell value.
					if (e.getSource().equals(dlgSCTS.getVaryingTable()) && colName.equalsIgnoreCase("Spike-In Log Ratio"))
					{
						final Object spikeInLogRatio = sampleReviewRow.getSpikeInLogRatiosToolTipText();
						getSpikeInLogRatioToolTip(point, spikeInLogRatio);
					}
				}
			}

			// Runs after either branch, and also for clicks with a count above two.
			final Point p = e.getPoint();

			// Only mandatory-table clicks enter this block, and only when the audit history flag
			// is set. The null check guards the unboxing cast.
			if (e.getSource().equals(dlgSCTS.getMandatoryTable()) && ((dlgSCTS.getMandatoryTable().columnAtPoint(p) > -1)
					&& (WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_SHOW_AUDIT_TRIAGE_HISTORY) != null)
					&& (boolean) WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_SHOW_AUDIT_TRIAGE_HISTORY)))
			{
				final int row = dlgSCTS.getMandatoryTable().rowAtPoint(p);
				jobIdIndex = TableModelWrapperUtils.getActualRowAt(actualModel, row, SampleReviewTableModel.class);
				final int column = dlgSCTS.getMandatoryTable().columnAtPoint(p);

				// To show right click menu for status column row
				final String colName = dlgSCTS.getMandatoryTable().getColumnName(column);
				// Only the Status column offers the audit menu.
				if (colName.equals("Status"))
				{
					final String jobId = dlgSCTS.getJobIds().get(jobIdIndex);
					final SampleReviewRow sampleReviewRow = dlgSCTS.getReviewRowMap().get(jobId);
					final String currentStatus = sampleReviewRow.getStatus();
					// Running, Failed, Aborted and Waiting get no menu, Analyzed gets one only if
					// an audit exists for the job, and any other status gets one without a lookup.
					if (currentStatus.equals("Running") || currentStatus.equals("Failed") || currentStatus.equals("Aborted"))
					{
						// Do nothing
					} else if (currentStatus.equals("Waiting"))
					{
						// Do nothing
					} else if (currentStatus.equals("Analyzed"))
					{
						try
						{
							// The cast unboxes the stored result; if the lookup throws one of the
							// two caught exception types, the trace is printed and no menu
							// appears.
							final boolean isTriageAuditPresentForjobId = (boolean) PersistenceManager.getReference().getValue("WorkflowStatus", jobId,
									"IS_TRIAGE_AUDIT_PRESENT_FOR_JOB_ID", null);
							if (isTriageAuditPresentForjobId)
							{
								// The right-button test is there because the popup trigger is
								// often reported on press or release rather than on click.
								if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
								{
									final JPopupMenu popUp = new JPopupMenu();
									final JMenuItem showAuditHistoryMenuItem = new JMenuItem(CGHMessages.getMessage(84088));
									popUp.add(showAuditHistoryMenuItem);
									// On selection the job id is put in the workspace under
									// JOB_ID_TO_SHOW_AUDIT_TRAIL before the audit dialog is
									// created and displayed.
									showAuditHistoryMenuItem.addActionListener(new ActionListener()
									{
										@Override
										public void actionPerformed(ActionEvent arg0)
										{
											try
											{
												WorkSpace.getInstance().set(CytoWorkspaceKeys.JOB_ID_TO_SHOW_AUDIT_TRAIL, jobId);
												AuditSummaryDialog auditTrailSummaryDialog = new AuditSummaryDialog();
												auditTrailSummaryDialog.display();
											} catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									});

									// Shown at the click point, in the clicked table's
									// coordinates.
									popUp.show((Component) e.getSource(), e.getX(), e.getY());
								}
							}
						} catch (CGHException e1)
						{
							e1.printStackTrace();
						} catch (IncompleteImportException e1)
						{
							e1.printStackTrace();
						}
					} else
					{
						// Same menu as for Analyzed rows, offered without checking for an audit.
						if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
						{
							final JPopupMenu popUp = new JPopupMenu();
							final JMenuItem showAuditHistoryMenuItem = new JMenuItem(CGHMessages.getMessage(84088));
							popUp.add(showAuditHistoryMenuItem);
							showAuditHistoryMenuItem.addActionListener(new ActionListener()
							{

								public void actionPerformed(ActionEvent arg0)
								{
									try
									{
										WorkSpace.getInstance().set(CytoWorkspaceKeys.JOB_ID_TO_SHOW_AUDIT_TRAIL, jobId);
										AuditSummaryDialog auditTrailSummaryDialog = new AuditSummaryDialog();
										auditTrailSummaryDialog.display();
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});

							popUp.show((Component) e.getSource(), e.getX(), e.getY());
						}
					}
				}
			}
		} finally
		{
			// Cleared even when a dialog or an exception ends the click early.
			NewReviewUI.IS_UserActionInitiated = false;
		}
	}

	/**
	 * Shows the sample notes balloon tip at the given point of the varying
	 * table, if there is any text to show.
	 */
	@SuppressWarnings("serial")
	private void getSampleNoteToolTip(Point point, Object toolTipText)
	{
		// Only one notes tip is visible at a time; the old one is hidden before it is replaced.
		if (sampleNotesToolTip != null)
		{
			sampleNotesToolTip.hide();
		}

		// For null or empty text the old tip is still hidden, but the field keeps that hidden tip
		// and no new one is built.
		if ((toolTipText != null) && (toolTipText.toString().length() != 0))
		{
			// Building the panel also sets sampleNotesToolTipPanel, which customizePopup reads
			// when the popup is created.
			sampleNotesToolTip = new BalloonTip(getSampleNotesToolTipPanel(toolTipText.toString()))
			{
				private static final long serialVersionUID = 1L;

				@Override
				protected void customizePopup(JidePopup popup)
				{
					super.customizePopup(popup);
					popup.addExcludedComponent(sampleNotesToolTipPanel);
				}
			};

			final ShadowSettings shadow = sampleNotesToolTip.getShadowSettings();
			shadow.setColor(Color.BLACK);
			shadow.setOpacity(0.25f);
			final RoundedRectangularBalloonShape shape = new RoundedRectangularBalloonShape();
			final LeftBottomDrop shadowEffect = new LeftBottomDrop();

			((RoundedRectangularBalloonShape) shape).setArrowLeftRatio(0.42);
			((RoundedRectangularBalloonShape) shape).setArrowRightRatio(0.48);
			((RoundedRectangularBalloonShape) shape).setVertexPosition(0.0D);
			((RoundedRectangularBalloonShape) shape).setBalloonSizeRatio(0.75D);
			((RoundedRectangularBalloonShape) shape).setCornerSize(7);
			((RoundedRectangularBalloonShape) shape).setPosition(2);
			// The shape puts the arrow between 42% and 48% of the balloon's width, with corners of
			// size 7.
			sampleNotesToolTip.setBalloonShape(shape);
			((DropShadow) shadowEffect).setXOffset(40);
			((DropShadow) shadowEffect).setYOffset(40);
			((DropShadow) shadowEffect).setScale(0.1D);

			// Get hold of reviewTable to be used as balloon tip's invoker
			final CGHViews.CGHViewWrapper cCGHViewWrap = (CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog");
			final NewReviewUI dlgSCTS = (NewReviewUI) cCGHViewWrap.getViewComponent();
			// Anchored to the varying table at the click point, so the coordinates must be in that
			// table's space.
			sampleNotesToolTip.show(dlgSCTS.getVaryingTable(), point.x, point.y);
		}
	}

	/**
	 * Builds the panel for the sample notes tip, one sentence per line.
	 */
	private JPanel getSampleNotesToolTipPanel(String sampleNotes)
	{
		// The string is split on a literal period, because the dot is escaped for the regex, and
		// each piece ends with a break. For example, "Low yield. Rerun" becomes "Low yield<BR>
		// Rerun<BR>". The periods are dropped, and split discards trailing empty pieces.
		final String[] sampleNotesArray = sampleNotes.split("\\.");

		final StringBuilder sampleNotesBuilder = new StringBuilder();
		for (final String note : sampleNotesArray)
		{
			sampleNotesBuilder.append(note + "<BR>");
		}
		// A new panel is made on each call and replaces the field that the balloon's
		// customizePopup reads.
		sampleNotesToolTipPanel = new JPanel();
		sampleNotesToolTipPanel.setLayout(new GridBagLayout());

		final JEditorPane editorPanel = new JEditorPane();
		// HTML content is needed so that the <BR> tags break lines.
		editorPanel.setContentType("text/html");
		editorPanel.setEditable(false);
		editorPanel.setText(sampleNotesBuilder.toString());
		final JScrollPane scrollPane = new JScrollPane(editorPanel);
		AgilentLafControl.get().setStyle(scrollPane, ":bizlaf:NoBorders");
		// The size is fixed at 320 by 150, and longer notes scroll.
		scrollPane.setPreferredSize(new Dimension(320, 150));
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		sampleNotesToolTipPanel.add(scrollPane);

		return sampleNotesToolTipPanel;
	}

	/**
	 * Shows the spike-in log ratio balloon tip at the given point of the
	 * varying table, if there is any text to show.
	 */
	@SuppressWarnings("serial")
	private void getSpikeInLogRatioToolTip(Point point, Object toolTipText)
	{
		// Same single-tip rule as for notes; this is also done at the start of mouseClicked.
		if (spikeInLogRatioToolTip != null)
		{
			spikeInLogRatioToolTip.hide();
			spikeInLogRatioToolTip.setVisible(false);
		}

		// Null or empty text leaves the old tip hidden and builds none.
		if ((toolTipText != null) && (toolTipText.toString().length() != 0))
		{
			// The panel is built first so that spikeInLogRatioToolTipPanel is set before the popup
			// is customized.
			spikeInLogRatioToolTip = new BalloonTip(getSpikeInLogRatioToolTipPanel(toolTipText.toString()))
			{
				private static final long serialVersionUID = 1L;

				@Override
				protected void customizePopup(JidePopup popup)
				{
					super.customizePopup(popup);
					popup.addExcludedComponent(spikeInLogRatioToolTipPanel);
				}
			};

			final ShadowSettings shadow = spikeInLogRatioToolTip.getShadowSettings();
			shadow.setColor(Color.BLACK);
			shadow.setOpacity(0.25f);
			final RoundedRectangularBalloonShape shape = new RoundedRectangularBalloonShape();
			final LeftBottomDrop shadowEffect = new LeftBottomDrop();

			((RoundedRectangularBalloonShape) shape).setArrowLeftRatio(0.42);
			((RoundedRectangularBalloonShape) shape).setArrowRightRatio(0.48);
			((RoundedRectangularBalloonShape) shape).setVertexPosition(0.0D);
			((RoundedRectangularBalloonShape) shape).setBalloonSizeRatio(0.75D);
			((RoundedRectangularBalloonShape) shape).setCornerSize(7);
			((RoundedRectangularBalloonShape) shape).setPosition(2);
			spikeInLogRatioToolTip.setBalloonShape(shape);
			((DropShadow) shadowEffect).setXOffset(40);
			((DropShadow) shadowEffect).setYOffset(40);
			((DropShadow) shadowEffect).setScale(0.1D);

			// Get hold of reviewTable to be used as balloon tip's invoker
			final CGHViews.CGHViewWrapper cCGHViewWrap = (CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog");
			final NewReviewUI dlgSCTS = (NewReviewUI) cCGHViewWrap.getViewComponent();
			spikeInLogRatioToolTip.show(dlgSCTS.getVaryingTable(), point.x, point.y);
		}
	}

	/**
	 * Builds the panel for the spike-in log ratio tip from entries of the
	 * form "value - type" separated by "; ".
	 */
	private JPanel getSpikeInLogRatioToolTipPanel(String spikeInLogRatiotext)
	{
		// Entries are split on "; " and then on " - "; entries without exactly two parts are
		// skipped. For example, "0.52 - Observed; 0.58 - Expected" gives "Observed Log Ratio -
		// 0.52<br>Expected Log Ratio - 0.58".
		final String[] spikeInLogRatio = spikeInLogRatiotext.split("; ");
		final StringBuilder strSpikeInLogRatios = new StringBuilder();
		for (String str : spikeInLogRatio)
		{
			final String[] strLogRatios = str.split(" - ");
			if ((strLogRatios != null) && (strLogRatios.length == 2))
			{
				String logRatio = strLogRatios[0];
				String type = strLogRatios[1];
				// Only "Observed" gets its own label and a trailing break; every other type is
				// labeled Expected, with no break after it.
				if (type != null && type.equals("Observed"))
				{
					strSpikeInLogRatios.append("Observed Log Ratio - " + logRatio + "<br>");
				} else
				{
					strSpikeInLogRatios.append("Expected Log Ratio - " + logRatio);
				}
			}
		}
		// Kept in the field so that the balloon's popup can exclude it from closing clicks.
		spikeInLogRatioToolTipPanel = new JPanel();
		spikeInLogRatioToolTipPanel.setLayout(new GridBagLayout());

		final JEditorPane editorPanel = new JEditorPane();
		editorPanel.setContentType("text/html");
		editorPanel.setEditable(false);
		editorPanel.setText(strSpikeInLogRatios.toString());
		final JScrollPane scrollPane = new JScrollPane(editorPanel);
		AgilentLafControl.get().setStyle(scrollPane, ":bizlaf:NoBorders");
		scrollPane.setPreferredSize(new Dimension(320, 150));
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		spikeInLogRatioToolTipPanel.add(scrollPane);

		return spikeInLogRatioToolTipPanel;
	}
}
