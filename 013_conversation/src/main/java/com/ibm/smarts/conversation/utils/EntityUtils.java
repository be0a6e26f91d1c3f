package com.ibm.smarts.conversation.utils;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility methods for {@link Entity}
 */
public class EntityUtils {

	/**
	 * Check if 2 given entities are next to each other or have gap is filled with whitespace in the given sentence
	 * 
	 * @param sentence the given sentence that 2 entities come from
	 * @param entity1 the 1st entity
	 * @param entity2 the 2nd entity
	 * @return true if entity1 and entity2 are next to each other or have gap is filled with whitespace in the given sentence
	 */
	public static boolean isWhiteSpaceGap(String sentence, Entity entity1, Entity entity2) {
		
		// Assumes entity1 precedes entity2. If they overlap, or entity2 starts earlier, the result
		// is false.
		long start2 = entity2.getStart();
		long end1   = entity1.getEnd();
		
		if (start2 == end1) {
			// Just butt-up next to each other.
			return true;
		} else if (start2 > end1) {
			// There's a gap. See if its just white space
			String gap = sentence.substring((int) end1, (int) start2);
			// StringUtils.isWhitespace returns true for an empty string, but the equal case is
			// already handled above.
			return StringUtils.isWhitespace(gap);
		} else {
			// Overlapping entities have no gap
			return false;
		}
	}

}
