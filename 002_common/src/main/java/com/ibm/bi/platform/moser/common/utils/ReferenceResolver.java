package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.moser.common.generated.metadata.BaseQueryItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolves references to the items of a module, where a reference is the idForExpression of the
 * item.
 */
public class ReferenceResolver {

	private ReferenceResolver() {
	}

	/**
	 * Returns the query items and named sets of the query subject whose idForExpression is one of
	 * the given ids, in the order of the query subject, each at most once.
	 * 
	 * @param idExprs the ids to look for; the list is not changed
	 * @param qs the query subject to search
	 * @param recursive true to search the whole item tree (folders and the items below query items
	 *            and named sets); false to search only the direct items of the query subject
	 * @return the matching items, empty when none matches
	 */
	public static List<BaseQueryItemType> getQueryItemListByIdExprListAndQuerySubject(List<String> idExprs,
			QuerySubject qs, boolean recursive) {
		List<BaseQueryItemType> result = new ArrayList<BaseQueryItemType>();
		// A set makes each lookup constant time, and duplicate ids in the list have no effect.
		Set<String> ids = new HashSet<String>(idExprs);
		// Direct query items are checked before the item tree, so they come first in the result.
		for (QueryItem qi : qs.getQueryItem()) {
			addIfReferenced(result, ids, qi, recursive);
		}
		addReferencedItems(result, ids, qs.getItem(), recursive);
		return result;
	}

	private static void addReferencedItems(List<BaseQueryItemType> result, Set<String> ids, List<ItemType> items,
			boolean recursive) {
		for (ItemType item : items) {
			// Only the first non-null one of query item, named set and folder is looked at.
			if (item.getQueryItem() != null) {
				addIfReferenced(result, ids, item.getQueryItem(), recursive);
			} else if (item.getNamedSet() != null) {
				addIfReferenced(result, ids, item.getNamedSet(), recursive);
			} else if (item.getFolder() != null && recursive) {
				addReferencedItems(result, ids, item.getFolder().getItem(), recursive);
			}
		}
	}

	private static void addIfReferenced(List<BaseQueryItemType> result, Set<String> ids, BaseQueryItemType item,
			boolean recursive) {
		// Keeps each item at most once, even when it is reached both directly and through the item
		// tree.
		if (ids.contains(item.getIdForExpression()) && !result.contains(item)) {
			result.add(item);
		}
		// The items below a query item or named set are searched whether or not the item itself
		// matched.
		if (recursive) {
			addReferencedItems(result, ids, item.getItem(), recursive);
		}
	}
}
