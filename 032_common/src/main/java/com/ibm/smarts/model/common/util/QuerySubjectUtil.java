/*
 * Flattens a query subject's items into lists of visible query items or item wrappers. It uses the
 * subject's flat query item list when that list has entries, and otherwise walks the nested item
 * tree. The walkers descend into folders without adding the folders themselves, and pass one
 * result list down every level, so callers supply the list and read it afterwards. Visibility
 * always comes from isVisible, which can let a hidden row identifier through.
 */
package com.ibm.smarts.model.common.util;

import com.ibm.bi.platform.moser.common.generated.metadata.BaseQueryItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;

import java.util.ArrayList;
import java.util.List;

public class QuerySubjectUtil {

	public static final String NORBEVIA_ROW_IDENTIFIER = "_row_id";
	public static final String NORBEVIA_ROW_IDENTIFIER_DISPLAY_NAME = "__row_id__";

	/**
	 * Returns the flat list itself, unfiltered, when it has entries, so hidden items stay in it;
	 * only the tree fallback drops hidden items, and there a hidden row identifier is always
	 * excluded.
	 */
	public static List<QueryItem> getVisiableQueryItems(QuerySubject qs) {
		if (!qs.getQueryItem().isEmpty()) {
			return qs.getQueryItem();
		}
		List<QueryItem> result = new ArrayList<QueryItem>();
		getVisibleQueryItems(result, qs.getItem(), false);
		return result;
	}

	public static List<QueryItem> getVisibleQueryItems(QuerySubject qs, boolean includeRowId) {
		List<QueryItem> result = new ArrayList<QueryItem>();
		if (!qs.getQueryItem().isEmpty()) {
			for (QueryItem queryItem : qs.getQueryItem()) {
				if (isVisible(queryItem, includeRowId)) {
					result.add(queryItem);
				}
			}
			return result;
		}
		getVisibleQueryItems(result, qs.getItem(), includeRowId);
		return result;
	}

	/**
	 * && binds before ||, so an item is visible when its hidden flag is null or false, or when
	 * includeRowId is set and its identifier is exactly _row_id; a hidden _row_id passes with true
	 * but not with false.
	 */
	public static boolean isVisible(BaseQueryItemType baseQueryItem, boolean includeRowId) {
		return baseQueryItem.isHidden() == null || !baseQueryItem.isHidden()
				|| includeRowId && isRowIdentifier(baseQueryItem);
	}

	/**
	 * A hidden query item ends that branch, so its children are never collected even if they are
	 * not hidden; named sets are ignored here.
	 */
	public static void getVisibleQueryItems(List<QueryItem> result, List<ItemType> items, boolean includeRowId) {
		for (ItemType item : items) {
			if (item.getQueryItem() != null) {
				addQueryItemAndChildrenIfVisible(result, item, item.getQueryItem(), includeRowId);
			} else if (item.getFolder() != null) {
				getVisibleQueryItems(result, item.getFolder().getItem(), includeRowId);
			}
		}
	}

	/**
	 * Visible entries go to result in pre-order, each hidden entry that is not the row identifier
	 * goes to hidden along with its whole subtree, and a hidden row identifier goes into neither
	 * list.
	 */
	public static void getAllItems(List<ItemType> result, List<ItemType> hidden, List<ItemType> items, boolean includeRowId) {
		for (ItemType item : items) {
			if (item.getQueryItem() != null) {
				addAllItemAndChildren(result, hidden, item, item.getQueryItem(), includeRowId);
			} else if (item.getFolder() != null) {
				getAllItems(result, hidden, item.getFolder().getItem(), includeRowId);
			} else if (item.getNamedSet() != null) {
				addAllItemAndChildren(result, hidden, item, item.getNamedSet(), includeRowId);
			}
		}
	}

	private static void addAllItemAndChildren(List<ItemType> result, List<ItemType> hidden, ItemType item,
											  BaseQueryItemType baseQueryItem, boolean includeRowId) {
		if (isVisible(baseQueryItem, includeRowId)) {
			result.add(item);
			getAllItems(result, hidden, baseQueryItem.getItem(), includeRowId);
		} else if (!isRowIdentifier(baseQueryItem)) {
			List<ItemType> returnedItems = new ArrayList<>();
			hidden.addAll(getDescendants(item, returnedItems));
		}
	}

	/**
	 * Adds the item and every descendant, hidden or not and folders included, to the accumulator
	 * and returns it; an entry with no query item, folder or named set is skipped.
	 */
	private static List<ItemType> getDescendants(ItemType item, List<ItemType> returnedItems) {
		if (item.getQueryItem() != null) {
			returnedItems.add(item);
			item.getQueryItem().getItem().forEach(it -> getDescendants(it, returnedItems));
		} else if (item.getFolder() != null) {
			returnedItems.add(item);
			item.getFolder().getItem().forEach(it -> getDescendants(it, returnedItems));
		} else if (item.getNamedSet() != null) {
			returnedItems.add(item);
			item.getNamedSet().getItem().forEach(it -> getDescendants(it, returnedItems));
		}
		return returnedItems;
	}

	/**
	 * Like the query item walk, but collects the ItemType wrappers and also visits named sets.
	 */
	public static void getVisibleItems(List<ItemType> result, List<ItemType> items, boolean includeRowId) {
		for (ItemType item : items) {
			if (item.getQueryItem() != null) {
				addItemAndChildrenIfVisible(result, item, item.getQueryItem(), includeRowId);
			} else if (item.getFolder() != null) {
				getVisibleItems(result, item.getFolder().getItem(), includeRowId);
			} else if (item.getNamedSet() != null) {
				addItemAndChildrenIfVisible(result, item, item.getNamedSet(), includeRowId);
			}
		}
	}

	private static void addQueryItemAndChildrenIfVisible(List<QueryItem> result, ItemType item,
														 BaseQueryItemType baseQueryItem, boolean includeRowId) {
		QueryItem qi = item.getQueryItem();
		if (isVisible(qi, includeRowId)) {
			result.add(qi);
			getVisibleQueryItems(result, qi.getItem(), includeRowId);
		}
	}

	private static void addItemAndChildrenIfVisible(List<ItemType> result, ItemType item,
													BaseQueryItemType baseQueryItem, boolean includeRowId) {
		if (isVisible(baseQueryItem, includeRowId)) {
			result.add(item);
			getVisibleItems(result, baseQueryItem.getItem(), includeRowId);
		}
	}

	/**
	 * Exact, case-sensitive match; a null argument throws, which the overload below guards
	 * against.
	 */
	public static boolean isRowIdentifier(String identifier) {
		return identifier.equals(NORBEVIA_ROW_IDENTIFIER);
	}

	public static boolean isRowIdentifier(BaseQueryItemType qi) {
		return qi != null && qi.getIdentifier() != null && isRowIdentifier(qi.getIdentifier());
	}

	/**
	 * the first query item of the query subject if it is the row identifier, otherwise null
	 */
	public static QueryItem firstColumnRowIdentifier(QuerySubject qs) {
		List<QueryItem> queryItemList = qs.getQueryItem();
		// Only the first top-level entry is checked; if it is a folder its query item is null, so
		// the method returns null without looking inside it.
		if (queryItemList.isEmpty() && !qs.getItem().isEmpty()) {
			QueryItem qi = qs.getItem().get(0).getQueryItem();
			if (isRowIdentifier(qi)) {
				return qi;
			}
		} else if (!queryItemList.isEmpty()) {
			QueryItem qi = queryItemList.get(0);
			if (isRowIdentifier(qi)) {
				return qi;
			}
		}
		return null;
	}
}
