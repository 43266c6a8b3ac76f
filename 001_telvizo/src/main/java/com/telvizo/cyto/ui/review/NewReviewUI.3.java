package com.telvizo.cyto.ui.review;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationBar;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.table.TableModel;
import org.apache.log4j.Logger;

public class NewReviewUI extends CGHDialog {
	private static Logger objLogger = Logger.getLogger(NewReviewUI.class.getName());
		private static WorkSpace ws = WorkSpace.getInstance();

	private SortableTable mandatoryTable;
	private SortableTable varyingTable;

	/** the list of currently checked jobs */
	public ArrayList<String> checkedJobs = new ArrayList<String>();

	private JButton showHideBtn;
	private JButton saveUserNotesBtn;
	
	private JCheckBox selectAllRecords = new JCheckBox(CGHMessages.getMessage(83650));

	
	private PageNavigationBar pageNavigationBar;
	private CGHPanel filterPanel = new CGHPanel();
	private SampleReviewTableModel reviewTableModel;

	private StyledLabel appliedFilterLbl;
	
	private JButton clearFilterBtn = new JButton(CGHMessages.getMessage(81347));

	private boolean jobDeleted;
	
	private Map<String, SampleReviewRow> reviewRowMap = new LinkedHashMap<String, SampleReviewRow>();
	private JLabel loadingDataLabel = new JLabel("");
	
	private Map<String, Integer> reanalyzedJobsMap = null;
	
	
	/**
	 * Panel with the button and filter status messages
	 * 
	 * @param fresh
	 *            not used
	 * @return the panel holding the filter status and the buttons
	 */
	public CGHPanel getFilterInfoPanel(boolean fresh) {
		showHideBtn = new JButton(CGHMessages.getMessage(81093));
		JButton abortDeleteBtn = new JButton(CGHMessages.getMessage(81795));
		JButton exportBtn = new JButton(CGHMessages.getMessage("EXPORT"));
		ImageIcon icon = new ImageIcon(ImageResource.class.getResource("jideIcons/DisketteBlack.png"));
		saveUserNotesBtn = new JButton("<html><b>" + CGHMessages.getMessage(32235) + "</b></html>", icon);

		exportBtn.setPreferredSize(new Dimension(100, 32));
		showHideBtn.setMnemonic(KeyEvent.VK_A);
		abortDeleteBtn.setMnemonic(KeyEvent.VK_C);
		clearFilterBtn.setMnemonic(KeyEvent.VK_F);
		exportBtn.setMnemonic(KeyEvent.VK_E);
		saveUserNotesBtn.setPreferredSize(new Dimension(200, 32));
		saveUserNotesBtn.setForeground(Color.red);
		exportBtn.setFocusable(false);
		showHideBtn.setFocusable(false);
		abortDeleteBtn.setFocusable(false);
		clearFilterBtn.setFocusable(false);
		// Clear filter is enabled only while a filter is applied.
		clearFilterBtn.setEnabled(false);
		appliedFilterLbl = new StyledLabel();
		appliedFilterLbl.setText(
				"   " + CGHMessages.getMessage(81092) + " " + CGHMessages.getMessage(31047));
		// The style ranges use fixed character offsets, 0 to 20 bold and 21 to 40 plain,
		// regardless of the message text's length.
		appliedFilterLbl.addStyleRange(new StyleRange(0, 20, Font.BOLD, new Color(25, 25, 25)));
		appliedFilterLbl.addStyleRange(new StyleRange(21, 40, Font.PLAIN, Color.black));

		// filterPanel is a field, so it is emptied first to avoid duplicate components when this
		// method runs again.
		filterPanel.removeAll();
		filterPanel.add(appliedFilterLbl);
		filterPanel.add(clearFilterBtn);
		filterPanel.add(selectAllRecords);
		
		CGHPanel loadingPanel = CGHPanel.createNewPanel();
		loadingPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		loadingPanel.add(loadingDataLabel);

		CGHPanel mainPanel;

		CGHPanel buttonPanel = new CGHPanel(new FlowLayout(FlowLayout.TRAILING, 3, 5));
		abortDeleteBtn.setPreferredSize(new Dimension(120, 32));
		showHideBtn.setPreferredSize(new Dimension(190, 32));
		buttonPanel.add(abortDeleteBtn);
		buttonPanel.add(showHideBtn);
		buttonPanel.add(exportBtn);
		buttonPanel.add(saveUserNotesBtn);
		
		// The save notes button starts hidden.
		saveUserNotesBtn.setVisible(false);
		
		mainPanel = new CGHPanel(new GridBagLayout());
		// filterPanel and loadingPanel share grid cell (0,0). The 450 pixel left inset places the
		// loading text to the right of the filter controls.
		mainPanel.add(filterPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(loadingPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 450, 0, 0), 0, 0));
		mainPanel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		clearFilterBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				TableModel model = getMandatoryTable().getModel();
				TableModel tmodel = TableModelWrapperUtils.getActualTableModel(model, FilterableTableModel.class);
				((FilterableTableModel) tmodel).clearFilters();
				((FilterableTableModel) tmodel).refresh();

				appliedFilterLbl.setText(
						"   " + CGHMessages.getMessage(81092) + " " + CGHMessages.getMessage(31047));
				clearFilterBtn.setEnabled(false);
				// Clearing the filters can show rows that are not checked, so the select-all box
				// is recomputed.
				boolean isSelectAll = getReviewTableModel().checkIfAllRowsSelected();
        		NewReviewUI.this.setSelectAllCheckbox(isSelectAll);
			}
		});

		showHideBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					ReviewTableSettingDialog dialog = new ReviewTableSettingDialog(false);
					dialog.display();

					getMandatoryTable().validate();
					getMandatoryTable().repaint();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		exportBtn.addMouseListener(new MouseAdapter() {
			 
			public void mouseClicked(MouseEvent e) {
				
				// Export needs at least one row in the table.
				boolean isTableHasRows = (mandatoryTable != null && mandatoryTable.getRowCount() > 0);
				
				if (isTableHasRows){
					exportBtnClicked();
				} else {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Data is not available for export.");
				}
			}
		});
		
		saveUserNotesBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean isTableHasRows = (mandatoryTable != null && mandatoryTable.getRowCount() > 0);
				int option = -1;
				if (isTableHasRows){
					
					// Yes saves the notes, No discards the changes, and Cancel or closing the
					// dialog leaves everything as it is.
					option = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(80334), "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

					/** user clicks Yes option */
					if (option == JOptionPane.YES_OPTION) {
						saveUserNotes();
					/** user clicks No option */	
					} else if (option == JOptionPane.NO_OPTION) {
						cancelSaveChanges();
					}
				} else {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "No data present.");
				}
			}
		});
		
		abortDeleteBtn.addActionListener(new ActionListener() {

			private boolean jobsByOtherUser;

			/**
			 * request to abort or delete the checked jobs, invoked when user clicks the Abort/Delete button
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Without the privilege nothing is touched, but the checked list is still cleared.
				if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Abort/Delete Workflows")) {
					String userId = CytoUtil.getPersonIdForCurrentUser();
					String job;
					jobsByOtherUser = false;
					boolean checkedOut = false;
					boolean others = false;
					boolean reviewed = false;

					// no job selected
					if (checkedJobs.isEmpty()) {
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
								CGHMessages.getMessage(80851), CGHMessages.getMessage(80109),
								JOptionPane.WARNING_MESSAGE);
					} else {
						// if stacked view is opened check whether job is part of Stacked View
						if (CGHUtil.isStackedViewOpen()) {
							List<String> collectRecordIdlist = StackedTriageView.getInstance().getStackedMediator()
									.getRecords().stream().map(r -> r.getRecordId()).collect(Collectors.toList());
							String filteredRecord = checkedJobs.stream()
									.map(j -> reviewRowMap.get(j).getRecordID())
									.filter(rId -> collectRecordIdlist.contains(rId))
									.findFirst().orElse(null);
							if (filteredRecord != null) {
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
										CGHMessages.getMessage(83527),
										CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						int confDialog = getConfirmation();
						// check for "Yes" option in confirmation dialog
						if (confDialog == 0) {
							long startTimeDeleteRecords = System.currentTimeMillis();
							TableModel model = getMandatoryTable().getModel();
							TableModel tmodel = TableModelWrapperUtils.getActualTableModel(model,
									FilterableTableModel.class);
							// With one row left in the filtered view, filters are cleared first
							// and the label is reset, so the table is not left filtered to
							// nothing.
							if (tmodel != null && tmodel.getRowCount() == 1) {
								((FilterableTableModel) tmodel).clearFilters();
								((FilterableTableModel) tmodel).refresh();

								appliedFilterLbl.setText(
										"   " + CGHMessages.getMessage(81092) + " " + CGHMessages.getMessage(31047));
								clearFilterBtn.setEnabled(false);
							}
							getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							// pending delete map to store the jobs which are deleted only after
							// a further confirmation
							Map<Integer, String> pendingDeleteMap = new HashMap<Integer, String>();

							jobDeleted = false;

							// Snapshot of the checked jobs. The indexes stored in pendingDeleteMap
							// refer to this list, and checkedJobs is cleared afterwards.
							ArrayList<String> currentCheckedList = new ArrayList<String>(checkedJobs);
							reanalyzedJobsMap = new HashMap<String, Integer>();
							Set<String> filteredDeleteeJobs = new HashSet<String>();
							/*
							 * to find count of workflow jobs of each GDN checked for delete
							 */
							Map<String, Integer> countMap = new HashMap<String, Integer>();
							HashMap<String, String> inMap = new HashMap<String, String>();
							currentCheckedList.forEach(jid -> {
								inMap.put(jid, reviewRowMap.get(jid).getGDN());
							});
							// If the count query fails, countMap stays empty and every job falls
							// to the jobCount 0 path.
							try {
							countMap = (Map<String, Integer>) PersistenceManager.getReference()
									.getValue("WorkflowStatus", null, "getWorkflowJobsCountForGDNList", inMap);
							}catch(Exception e1) {
								e1.printStackTrace();
							}

							for (int index = 0; index < currentCheckedList.size(); index++) {
								job = currentCheckedList.get(index);
								SampleReviewRow reviewRow = reviewRowMap.get(job);
								String status = reviewRow.getStatus();
								String gdnId = reviewRow.getGDN();
								// Running count of checked jobs seen so far for each GDN. The
								// per-GDN comparison below relies on it growing one job at a time.
								if (reanalyzedJobsMap.containsKey(gdnId)) {
									reanalyzedJobsMap.put(gdnId, reanalyzedJobsMap.get(gdnId) + 1);
								} else {
									reanalyzedJobsMap.put(gdnId, 1);
								}
								// Waiting or Running jobs are aborted instead of deleted, and only
								// by their own user. Jobs of other users are skipped and reported
								// after the loop.
								if (status.equals("Waiting") || status.equals("Running")) {
									ws.set(CytoWorkspaceKeys.IS_CURRENT_JOB_ANALYZED, Boolean.valueOf(false));

									String userID = reviewRow.getUser();
									// Falls back to the User column, found through the job's
									// position in getJobIds().
									if (userID == null) {
										int userRow = getJobIds().indexOf(job);
										int userColumn = mandatoryTable.getColumn("User").getModelIndex();
										userID = (String) reviewTableModel.getValueAt(userRow, userColumn);
									}
									// check on the matching user
									if (userId.equals(userID)) {
										jobDeleted = actionAbortjob(job);
										if ("Single Cell".equals(reviewRow.getType())
												|| "Single Cell Reference".equals(reviewRow.getType())) {
											AbstractPersistenceType.getInstance()
													.removeExternalReferenceParameterGDNEntry(reviewRow.getGDN());
										}
									} else {
										jobsByOtherUser = true;
									}
								} else {

								// record is not checked out
							if (! status.equals("Checked Out")) {
								boolean isPendingDeleteFlow = false;
								int jobCount;
								// A job missing from countMap throws on unboxing and is treated as
								// 0. With a non-empty GDN, 0 never exceeds the running count, so
								// the job becomes pending.
								try {
									jobCount = countMap.get(job);
								}catch(Exception ex) {
									jobCount=0;
								}

							// A GDN with a single workflow job is always pending, whatever else is
							// checked.
							if (jobCount == 1) {
								pendingDeleteMap.put(index, gdnId + "|" + job);
								filteredDeleteeJobs.add(job);
							} else if (gdnId == null || gdnId.isEmpty()) {
								deleteJob(currentCheckedList.get(index));
								if ("Single Cell".equals(reviewRow.getType())
										|| "Single Cell Reference".equals(reviewRow.getType())) {
									AbstractPersistenceType.getInstance().removeExternalReferenceParameterGDNEntry(
											gdnId);
								}
							} else if (jobCount > reanalyzedJobsMap.get(gdnId)) {
								filteredDeleteeJobs.add(job);
							} else {
								pendingDeleteMap.put(index, gdnId + "|" + job);
								filteredDeleteeJobs.add(job);
							}

									// a deleted reviewed record changes the
									// classification counts in stacked view
									if (status.equals("Reviewed")) {
										reviewed = true;
									}
								} else {
									if (reviewRowMap.get(currentCheckedList.get(index)).getStatus()
											.equals("Checked Out")) {
										checkedOut = true;
									} else {
										others = true;
									}
								}
							}
							}

							String pendingDeleteRows = "";
							String gdnId = "";
							StringBuilder pendingDeleteRowString = null;
							JScrollPane pendingJobsScroller = null;
							JLabel headerPanelLabel = null;
							JLabel listPanelLabel = null;
							boolean deletePendingRecords = true;
							int option;
							String pendingDeleteTitle = "";
							pendingDeleteRows = "";
							int pendingRecordsCount = 0;

							pendingDeleteTitle += CGHMessages.getMessage(80941);
							pendingDeleteRowString = new StringBuilder("<html>");

							// Each entry is "gdn|job". Only the GDN part is listed. After the loop
							// pendingDeleteRows holds the last GDN seen, which the single-record
							// dialog shows. When no jobs are pending it stays empty and the dialog
							// is skipped.
							for (Map.Entry<Integer, String> obj : pendingDeleteMap.entrySet()) {
								pendingDeleteRows = obj.getValue();
								gdnId = pendingDeleteRows;
								int index = pendingDeleteRows.indexOf("|");
								if (index != -1) {
									gdnId = gdnId.substring(0, index);
								}
								pendingDeleteRows = " " + gdnId + " ";

								pendingDeleteRowString.append("&nbsp;" + pendingDeleteRows + "<br/>");
								pendingRecordsCount = pendingRecordsCount + 1;
							}
							pendingDeleteRowString.append("</html>");

							final JPanel labelPanel = new JPanel();
							labelPanel.setLayout(new BorderLayout());

							JPanel headerPanel = new JPanel();
							headerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
							headerPanelLabel = new JLabel(pendingDeleteTitle);

							listPanelLabel = new JLabel(pendingDeleteRowString.toString());
							listPanelLabel.setVerticalAlignment(JLabel.TOP);

							headerPanel.add(headerPanelLabel);

							pendingJobsScroller = new JScrollPane(listPanelLabel);
							pendingJobsScroller.setBorder(null);
							pendingJobsScroller.setLayout(new ScrollPaneLayout());
							pendingJobsScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
							pendingJobsScroller.setOpaque(true);

							pendingJobsScroller.setPreferredSize(new Dimension(100, 80));

							labelPanel.add(headerPanel, BorderLayout.NORTH);
							labelPanel.add(pendingJobsScroller, BorderLayout.CENTER);

							deletePendingRecords = true;
							if (!pendingDeleteRows.isEmpty()) {
								if (pendingRecordsCount == 1) {
									option = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),
											CGHMessages.getPattern(80904, new String[] { pendingDeleteRows }),
											CGHMessages.getMessage(80905), JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE);
								} else {
									option = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),
											labelPanel, CGHMessages.getMessage(80905), JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE);
								}

								// Only an explicit No turns deletion off. Any other answer leaves
								// deletePendingRecords true.
								if (option == JOptionPane.YES_OPTION) {
									deletePendingRecords = true;
								} else if (option == JOptionPane.NO_OPTION) {
									deletePendingRecords = false;
								}
							}
							if (deletePendingRecords) {
								// Pending jobs are also in filteredDeleteeJobs. Answering No to
								// the pending dialog therefore cancels the whole batch, not just
								// the pending records.
								if (!filteredDeleteeJobs.isEmpty()) {
									try {
										// Auto refresh is paused during the batch and restored in
										// finally, even if a delete throws.
										setAutoRefreshing(false);

										// time in millis for performance measurement logging
										long startTime = System.currentTimeMillis();
										
										//Sample review rows for batch delete records
										List<SampleReviewRow> deleteRows = filteredDeleteeJobs.stream().map(j -> reviewRowMap.get(j)).collect(Collectors.toList());
										//below list holds the array ids of the pending delete records
										List<String> arrayJobsList = Collections.emptyList();
										
										if (pendingDeleteMap!=null && pendingDeleteMap.size()>0) {
											// Pend delete records
											// collecting the array IDs of the pending delete records
											arrayJobsList = pendingDeleteMap.keySet().stream().map(k -> {
												String nm = "";
												String val = pendingDeleteMap.get(k);
												int kidx = val.indexOf("|");
												if (kidx !=-1) {
													nm= val.substring(kidx+1, val.length());
												}
												return reviewRowMap.get(nm).getArrayID();
											}).collect(Collectors.toList());
										}
										
										//batch processing sample review records
										addRecordLogEntry(deleteRows);
										deleteJob(List.copyOf(filteredDeleteeJobs));
										if(!arrayJobsList.isEmpty()) {
											deleteMicroArrays(arrayJobsList);
										}

										// Logging performance measurement
										CytoUtil.addLoggerForPerformanceMeasures(startTime, "Batch delete in sample review");

										SampleReviewTableModel srtModel = (SampleReviewTableModel) TableModelWrapperUtils.getActualTableModel(mandatoryTable.getModel(), SampleReviewTableModel.class);
										srtModel.fireTableDataChanged();
									} catch (Exception ex) {
										ex.printStackTrace();
									} finally {
										setAutoRefreshing(true);
									}
								}
							}
							// Once the delete was confirmed, the header checkbox and checkedJobs
							// are reset whatever the outcome.
							ReviewCheckBoxHeader saveEditHeader = (ReviewCheckBoxHeader) getCheckTableColumn()
									.getHeaderRenderer();
							setHeaderClick(false);
							saveEditHeader.rendererComponent.setSelected(false);
							checkedJobs.clear();

							getPane().setCursor(Cursor.getDefaultCursor());
							// The error message wins over the success message when both apply. The
							// navigation bar and the stacked view counts are updated only on the
							// success path.
							if (others || jobsByOtherUser || checkedOut) {
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
										CGHMessages.getMessage(80908),
										CGHMessages.getMessage(31803), JOptionPane.ERROR_MESSAGE);
							} else if (jobDeleted) {
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
										CGHMessages.getMessage(80934),
										CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);

								((ReviewPageNavigationBar) pageNavigationBar).updateNavigationField();

								mandatoryTable.repaint();
								varyingTable.repaint();

								// update the numbers in stacked view
								if (reviewed && CGHUtil.isStackedViewOpen()) {
									try {
										StackedTriageView.getInstance().getStackedDockableFrameManager()
												.getIntervalTable().getTableModel().reCalculateClassificationCount();
									} catch (Exception e1) {
										objLogger.error(new CGHException(e1));
									}
								}
								
								// Logging performance measurement
								CytoUtil.addLoggerForPerformanceMeasures(startTimeDeleteRecords, "delete record(s)");

							}

						}
					}
					updateButtonVisibilty();
				} else {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(84069, new Object[] { "Abort/Delete Workflows" }),
							CGHMessages.getMessage(81009),JOptionPane.ERROR_MESSAGE);
					checkedJobs.clear();
				}
			}
			
		});
		
		selectAllRecords.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				
			}

			@Override
			public void mouseExited(MouseEvent e) {
				
			}

			@Override
			public void mousePressed(MouseEvent e) {
				Object source = e.getSource();
				if (source instanceof JCheckBox) {
					JCheckBox selectAllBox = (JCheckBox) source;
					// mousePressed runs before the checkbox toggles, so the new state is the
					// opposite of the current one.
					boolean isSelect = !selectAllBox.isSelected();
					ArrayList<String> indices = null;
			        String jobId = null;
			        
					// The flag is raised only while the rows are updated in bulk.
					setSelectAllButtonClicked(true);
					TableModel tmodel = TableModelWrapperUtils
							.getActualTableModel(mandatoryTable.getModel(),
									FilterableTableModel.class);
					
					int index = -1;
					// The copy of the previous selection keeps a job from being added twice when
					// selecting all.
					Set<String> list = new HashSet<String>();
					if (checkedJobs != null) {
						list.addAll(checkedJobs);
					}
					
					// Only rows visible through the filter are checked or unchecked. Hidden rows
					// keep their state.
					for (int i = 0; i < tmodel.getRowCount(); i++) {
						/**
						 * isSelect being true decides to check off all the rows
						 * by default.
						 */
						tmodel.setValueAt(isSelect, i, 1);
						// Converts the filtered row to its row in SampleReviewTableModel, which
						// indexes getJobIds().
						index = TableModelWrapperUtils.getActualRowAt(tmodel, i,
								SampleReviewTableModel.class);
						
						jobId = getJobIds().get(index);
	
						if (isSelect && (!list.contains(jobId))) {
	
							getCheckedJobs().add(jobId);
						} else if (!isSelect) {
							getCheckedJobs().remove(jobId);
						}
					}
					list.clear();
					list = null;

					indices = null;
					setSelectAllButtonClicked(false);
					ReviewCheckBoxHeader saveEditHeader = (ReviewCheckBoxHeader) getCheckTableColumn()
							.getHeaderRenderer();
					setHeaderClick(false);
					saveEditHeader.rendererComponent.setSelected(isSelect);
		            
		        	updateButtonVisibilty();

					mandatoryTable.getTableHeader().updateUI();
					mandatoryTable.repaint();
					if (isSelect) {
						selectAllRecords.setText(CGHMessages.getMessage(83661));
					} else {
						selectAllRecords.setText(CGHMessages.getMessage(83650));
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				
			}
			
		});

		buttonPanel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		filterPanel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		mainPanel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		return mainPanel;
	}

}
