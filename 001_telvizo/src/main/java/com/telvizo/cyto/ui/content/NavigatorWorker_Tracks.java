/*
 * Rebuilds the navigator branch of tracks, skipping a rebuild within ten seconds of the last
 * successful one. doJob asks isRefreshTimeTooSmall first, and two static flags set elsewhere each
 * force one immediate refresh. Tracks are deep-copied, sorted alphabetically, and added as leaves
 * holding name and id.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.worker.TrackImporterWorker;
import com.telvizo.cgh.dal.entity.Track;
import com.telvizo.cgh.dal.entity.TrackComparatorForAlphabeticOrder;
import com.telvizo.cgh.dal.entity.Tracks;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.dna.navigator.navigatorDataWorker.AbstractNavigatorDataWorker;
import com.telvizo.dna.navigator.nodetype.menuItemWorker.DeleteTrackMenuItemWorker;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

public class NavigatorWorker_Tracks extends AbstractNavigatorDataWorker {
	
	private static final Logger logger = Logger.getLogger(NavigatorWorker_Tracks.class.getName());
	/**
	 * Milliseconds of the last successful rebuild; it starts at zero, so the first call is never
	 * skipped.
	 */
	private long lastUpdate;
	
	public NavigatorWorker_Tracks() {
		super(new CGHDefaultMutableTreeNode(
				CGHMessages.getMessage(30254),
				null,
				23));  
	}
	
	@Override
	public boolean doJob(CGHDefaultMutableTreeNode clickedNode) {

		try {
			// A skipped refresh returns true and keeps the previous children.
			if (isRefreshTimeTooSmall()) {
				return true;
			}
			
			root.removeAllChildren();
			
			Tracks tracks = ws.getTracks();
			if(tracks != null){
				
				if(tracks.getAllTracksCount() != 0) {//has Track
					ArrayList<Track> trackArray = tracks.getAllTracks();

					if(trackArray != null && trackArray.size() >= 1) {//has Track

						// Sorting the copy leaves the order of trackArray itself untouched.
						@SuppressWarnings("unchecked")
						ArrayList<Track> clonedTrackArray = (ArrayList<Track>) CGHUtil.deepCopy(trackArray);	
						Collections.sort(clonedTrackArray, new TrackComparatorForAlphabeticOrder());
						
						for(int i=0; i<clonedTrackArray.size();i++){
							CGHDefaultMutableTreeNode trackNode = new CGHDefaultMutableTreeNode(
									((Track)clonedTrackArray.get(i)).getTrackName(),
									((Track)clonedTrackArray.get(i)).getId(),
									24);
							root.add(trackNode);
						}
					}
				}
			}
			
			// This is set only on success, so a failed rebuild is retried on the next call without
			// waiting.
			lastUpdate = System.currentTimeMillis();
		} catch(Exception ex) {
			logger.error(new CGHException(1000, ex));
			return false;
		}
		
		return true;
	}

	/**
	 * Each flag is cleared when read, so it bypasses the check only once; if both are set, only
	 * the first is cleared now. Example: with lastUpdate at 5000 and now at 14000, the gap is
	 * 9000, which is at most 10000, so the refresh is skipped.
	 */
	private boolean isRefreshTimeTooSmall() {
		if(DeleteTrackMenuItemWorker.REFRESH_TRACK_WITHOUT_TIME_CHECK){
			DeleteTrackMenuItemWorker.REFRESH_TRACK_WITHOUT_TIME_CHECK = false;
			return false;
		}
		
		if(TrackImporterWorker.NEW_TRACK_IMPORTED){
			TrackImporterWorker.NEW_TRACK_IMPORTED = false;
			return false;
		}
		
		return System.currentTimeMillis() - this.lastUpdate <= 10000;
	}
}
