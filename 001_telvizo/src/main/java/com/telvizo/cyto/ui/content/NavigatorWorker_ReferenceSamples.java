/*
 * Rebuilds the reference samples branch of the navigator with one node per reference sample, in
 * the order the workspace returns them. Each sample node can get a child for its track and a child
 * for its genotype reference, both looked up by id in the workspace. Refreshes within 10 s of the
 * last rebuild are skipped.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.dal.entity.ReferenceSample;
import com.telvizo.cgh.dal.entity.ReferenceSamples;
import com.telvizo.cgh.dal.entity.Track;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.dna.navigator.navigatorDataWorker.AbstractNavigatorDataWorker;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class NavigatorWorker_ReferenceSamples extends AbstractNavigatorDataWorker {
	private static final Logger logger = Logger.getLogger(NavigatorWorker_ReferenceSamples.class.getName());
	private long lastUpdate;

	public NavigatorWorker_ReferenceSamples() {
		super(new CGHDefaultMutableTreeNode(CGHMessages.getMessage(32266), null, 38));
	}

	@Override
  public boolean doJob(CGHDefaultMutableTreeNode currentNode) {
		try {
			if (isRefreshTimeTooSmall()) {
				return true;
			}
			
			root.removeAllChildren();
			
			ReferenceSamples ref_samples = ws.getReferenceSamples();
			if(ref_samples != null) {
				// If getAllReferenceSamples returns null, the size call throws and doJob returns
				// false. Root stays empty in that case, because it was already cleared.
				ArrayList allRefSamplesList = ref_samples.getAllReferenceSamples();
				
				for (int i=0;i<allRefSamplesList.size();i++){
					ReferenceSample obj2 = (ReferenceSample)allRefSamplesList.get(i);
					
					CGHDefaultMutableTreeNode sampleIdNode = new CGHDefaultMutableTreeNode(obj2.getName(), obj2.getId(), 39);
					// The sample node is added before its children are looked up, so it stays in
					// the tree even if both lookups fail.
					root.add(sampleIdNode);
					
					CGHDefaultMutableTreeNode trackIdNodeNode = null;
					// Each child lookup has its own try, so a failure drops only that child and
					// the loop goes on to the next sample.
					try {
						String trackid=obj2.getTrackId();
						// A track node is added only when the sample has a track id and the
						// workspace finds a track with that id.
						if (trackid !=null)
						{
							Track gettrackobj=ws.getTracks().getTrackWithId(trackid);
							if(gettrackobj!=null) {
								String trackName = gettrackobj.getTrackName();
								trackIdNodeNode = new CGHDefaultMutableTreeNode(trackName, obj2.getTrackId(), 40);
								sampleIdNode.add(trackIdNodeNode);
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
						logger.error("Error reading track");
						logger.error(new CGHException(1000,e));
					}
					
					try {
						String genotypeid=obj2.getGenotypeId();
						// There are no null checks here: a missing genotype reference throws, the
						// error is logged, and the sample gets no genotype node.
						String genotypename=ws.getGenotypeReferences().getGenotypeReferenceWithId(genotypeid).getName();
						CGHDefaultMutableTreeNode genotypeIdNode = null;
						genotypeIdNode = new CGHDefaultMutableTreeNode(genotypename, obj2.getGenotypeId(), 41);
						sampleIdNode.add(genotypeIdNode);
					}catch(Exception e) {
						e.printStackTrace();
						logger.error("Error reading genotype");
						logger.error(new CGHException(1000,e));
					}
				}
			}
			
			lastUpdate = System.currentTimeMillis();
			return true;
		} catch (Exception e) {
			logger.error(new CGHException(1000, e));
			return false;
		}
	}

	private boolean isRefreshTimeTooSmall() {
		return System.currentTimeMillis() - lastUpdate <= 10000;
	}
}
