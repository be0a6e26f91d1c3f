package com.ibm.smarts.smartsmodule.builder.internal;

import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.smarts.model.common.util.QuerySubjectUtil;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Hierarchy;
import com.ibm.smarts.schema.LogicalGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for building compound ids and for removing references to a deleted column from a
 * dataset.
 */
public class CommonUtil {

  private static final Logger LOGGER = LoggerFactory.getLogger(CommonUtil.class);

  /**
   * Joins id segments. For example, "qs1" and "col" give "qs1__|__col".
   */
  private static final String DELIMITER = "__|__";
  // A hierarchy with fewer levels than this is removed
  private static final int HIERARCHY_LEVEL_LOWERBOUND = 2;

  private CommonUtil() {

  }

  /**
   *
   * @param parentId
   * @param itemId
   * @return uniqueId combination of the parentId and itemId
   */
  public static String getUniqueId(String parentId, String itemId) {
    // A null part becomes the text "null".
    return parentId + DELIMITER + itemId;
  }

  /**
   *
   * @param args
   * @return uniqueId combination of args
   */
  public static String getUniqueId(String... args) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < args.length; i++) {
      buffer.append(args[i]);
      if (i != args.length - 1) {
        buffer.append(DELIMITER);
      }
    }
    return buffer.toString();
  }


  /**
   * Get visible query items
   * @param qs
   * @param qsId
   * @return Map<String, QueryItem>
   */
  public static Map<String, QueryItem> getVisibleQueryItems(QuerySubject qs,
                                                     String qsId) {
    Map<String, QueryItem> results = new HashMap<>();

    populateVisibleQueryItems(results, qsId, qs.getItem(), false);
    return results;
  }

  /**
   * Collects visible query items, keyed by their unique id path, into the result map
   * @param result
   * @param parentIdPath
   * @param items
   * @param includeRowId
   */
  public static void populateVisibleQueryItems(Map<String, QueryItem> result,
                                                        String parentIdPath,
                                                        List<ItemType> items,
                                                        boolean includeRowId) {
    // Folders add no id segment, so their items keep the parent path. Visible query items extend
    // the path and are searched for nested items. An item that is not visible hides its children
    // too. Duplicate ids keep the last item put.
    for (ItemType item : items) {
      if (item.getQueryItem() != null) {
        QueryItem qi = item.getQueryItem();
        if (QuerySubjectUtil.isVisible(qi, includeRowId)) {
          String id = getUniqueId(parentIdPath, qi.getIdentifier());
          result.put(id, qi);
          populateVisibleQueryItems(result, id, qi.getItem(), includeRowId);
        }
      } else if (item.getFolder() != null) {
        populateVisibleQueryItems(result, parentIdPath, item.getFolder().getItem(), includeRowId);
      }
    }
  }

  /**
   * Removes every bivariate pair that involves the column on either side. Changes the dataset's
   * list in place.
   */
  public static void cleanupBivariates(DatasetInfo ds, String columnId) {
    List<BivariateStatistics> bivariates = ds.getBivariateStatistics();
    ListIterator<BivariateStatistics> itr = bivariates.listIterator();

    while (itr.hasNext()) {
      BivariateStatistics bi = itr.next();
      if (bi.getColumn1().equals(columnId) || bi.getColumn2().equals(columnId)) {
        itr.remove();
      }
    }
  }


  /**
   * Removes at most one matching member per group. A group left empty is removed, and its id is
   * collected so the hierarchy levels built on it can be removed too.
   */
  public static void cleanupLogicalGroups(DatasetInfo ds, String columnId) {
    List<LogicalGroup> logicalGroups = ds.getLogicalGroups();
    Set<String> logicalGroupsDeleted = new HashSet<>();
    ListIterator<LogicalGroup> logicalGroupListIterator = logicalGroups.listIterator();
    while (logicalGroupListIterator.hasNext()) {
      LogicalGroup logicalGroup = logicalGroupListIterator.next();
      // delete the member matching the columnId from LogicalGroup.Member list and from the schema if a group ends up with 0 members.
      ListIterator<LogicalGroup.Member> logicalGroupMemberListIterator = logicalGroup.getMember().listIterator();
      while (logicalGroupMemberListIterator.hasNext()) {
        LogicalGroup.Member member = logicalGroupMemberListIterator.next();
        if (member.getColumnId().equals(columnId)) {
          logicalGroupMemberListIterator.remove();
          break;
        }
      }
      if (logicalGroup.getMember().isEmpty()) {
        logicalGroupsDeleted.add(logicalGroup.getId());
        logicalGroupListIterator.remove();
      }
    }

    if (!logicalGroupsDeleted.isEmpty()) {
      onDeleteLogicalGroups(ds, logicalGroupsDeleted);
    }
  }

  /**
   * Hierarchies are changed in place even when they are kept, because their levels are removed and
   * renumbered.
   */
  private static void onDeleteLogicalGroups(DatasetInfo ds, Set<String> logicalGroupsDeleted) {
    // onDeleteLogicalGroups: successfully removed groups mean that the corresponding Levels must be removed
    // from their hierarchies, possibly causing one or more hierarchies to become invalid and be removed
    ListIterator<Hierarchy> itr = ds.getHierarchies().listIterator();
    while (itr.hasNext()) {
      Hierarchy hier = itr.next();
      if (canDeleteHierarchy(hier, logicalGroupsDeleted)) {
        itr.remove();
      }
    }
  }

  /**
   * Removes the levels that pointed at deleted groups. Fewer than 2 remaining levels means the
   * hierarchy should go. Otherwise levels are renumbered from 1; for example, levels 1,2,3 with
   * level 2 removed become 1,2.
   */
  private static boolean canDeleteHierarchy(Hierarchy hier, Set<String> logicalGroupsDeleted) {
    ListIterator<Hierarchy.Level> hierarchyLevelListIterator = hier.getLevel().listIterator();
    while (hierarchyLevelListIterator.hasNext()) {
      Hierarchy.Level level = hierarchyLevelListIterator.next();
      if (logicalGroupsDeleted.contains(level.getGroupId())) {
        hierarchyLevelListIterator.remove();
      }
    }
    if (hier.getLevel().size() < HIERARCHY_LEVEL_LOWERBOUND) {
      return true;
    } else {
      // Need to re-map the levels
      int i = 1;
      for (Hierarchy.Level level : hier.getLevel()) {
        level.setLevelNo(String.valueOf(i++));
      }
    }
    return false;
  }
}
