/*
 * A list of lexical token records that also accepts plain strings, wrapping each one in a record
 * whose covered text, lemma and stem are all that string. Membership tests are case-insensitive:
 * contains(Object) picks an overload by argument type, and containsAll sends every element through
 * it, so strings, records and nested lists can be mixed. Conversion methods turn the records back
 * into strings or joined text. removeInvalidWords and toUpper build and return a new list rather
 * than changing this one.
 */
package com.ibm.smarts.nlp.core.uima;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class UIMALexicalInfoList extends ArrayList<UIMALexicalInfo>
{
	private static final long serialVersionUID = 1L;

	public UIMALexicalInfoList()
	{
		super();
	}

	public UIMALexicalInfoList(int size)
	{
		super(size);
	}

	public UIMALexicalInfoList(String[] list)
	{
		super(list.length);
		for (int i = 0; i < list.length; i++)
		{
			add(list[i]);
		}
	}

	public UIMALexicalInfoList(List<String> list)
	{
		super(list.size());
		addAll(list);
	}

	/**
	 * Fills the new list with the UIMALexicalInfo copy constructor applied to each source element,
	 * instead of adding the source elements themselves.
	 */
	public UIMALexicalInfoList(UIMALexicalInfoList mTokens)
	{
		for (UIMALexicalInfo info : mTokens)
		{
			UIMALexicalInfo copy = new UIMALexicalInfo(info);
			add(copy);
		}
	}

	/**
	 * Scans linearly and stops at the first element whose equalsIgnoreCase(word, false) matches;
	 * an empty list gives false.
	 */
	public boolean contains(String word)
	{
		for (UIMALexicalInfo info : this)
		{
			if (info.equalsIgnoreCase(word, false))
			{
				return true;
			}
		}
		return false;
	}

	public boolean contains(UIMALexicalInfo word)
	{
		for (UIMALexicalInfo info : this)
		{
			if (info.equalsIgnoreCase(word))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets lemma and stem as well as covered text, so convertToStringList, which prefers the
	 * lemma, returns the same string that was added.
	 */
	public void add(String token)
	{
		UIMALexicalInfo info = new UIMALexicalInfo();
		info.setCoveredText(token);
		info.setLemma(token);
		info.setStem(token);
		add(info);
	}

	public void addAll(List<String> collection)
	{
		for (String token : collection)
		{
			add(token);
		}
	}

	/**
	 * Checks String first, then UIMALexicalInfo, then a nested list; a nested list counts as
	 * contained only when each of its elements is contained. Any other type falls back to
	 * ArrayList equality.
	 */
	@Override
	public boolean contains(Object object)
	{
		if (object instanceof String)
		{
			return contains((String) object);
		}
		if (object instanceof UIMALexicalInfo)
		{
			return contains((UIMALexicalInfo) object);
		}
		if (object instanceof UIMALexicalInfoList)
		{
			return containsAll((UIMALexicalInfoList) object);
		}
		return super.contains(object);
	}

	/**
	 * Routes each element through the type-dispatching contains and stops at the first miss; an
	 * empty collection yields true.
	 */
	@Override
	public boolean containsAll(Collection<?> collection)
	{
		for (Iterator<?> iterator = collection.iterator(); iterator.hasNext();)
		{
			Object object = iterator.next();
			if (!contains(object))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public UIMALexicalInfo[] toArray()
	{
		UIMALexicalInfo[] array = new UIMALexicalInfo[super.size()];
		int i = 0;
		for (UIMALexicalInfo info : this)
		{
			array[i] = info;
			i++;
		}
		return array;
	}

	/**
	 * Fills the argument with this list's elements when it is a large enough UIMALexicalInfo array,
	 * otherwise returns a new array.
	 */
	@Override
	public UIMALexicalInfo[] toArray(Object[] array)
	{
		UIMALexicalInfo[] out = (array instanceof UIMALexicalInfo[] && array.length >= size())
				? (UIMALexicalInfo[]) array : new UIMALexicalInfo[size()];
		for (int i = 0; i < size(); i++)
		{
			out[i] = get(i);
		}
		if (out.length > size())
		{
			out[size()] = null;
		}
		return out;
	}

	/**
	 * Uses the lemma, or the covered text when the lemma is empty, and skips null or empty
	 * results, so the returned list can be shorter than this one.
	 */
	public List<String> convertToStringList()
	{
		List<String> list = new ArrayList<String>(this.size());
		for (UIMALexicalInfo info : this)
		{
			String token = (info.getLemma().isEmpty() ? info
					.getCoveredText() : info.getLemma());
			if (token != null && !(token.isEmpty()))
			{
				list.add(token);
			}
		}
		return list;
	}

	/**
	 * Joins covered texts with single spaces, but mid-sentence punctuation that is neither first
	 * nor last is attached to the preceding word. Example: "a", ",", "b" gives "a " then "a, "
	 * then "a, b". A trailing "." in "a", "b", "." is not attached and gives "a b .".
	 */
	public String toSimpleString(boolean upper)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.size(); i++)
		{
			UIMALexicalInfo info = get(i);
			if (i > 0 && i + 1 < this.size() && info.isMidSentencePunctuation())
			{
				// attach the punctuation to the previous word by dropping the trailing space
				String trimmed = sb.toString().substring(0, sb.length() - 1);
				sb = new StringBuilder();
				sb.append(trimmed).append(info.getCoveredText(upper)).append(" ");
			}
			else
			{
				sb.append(info.getCoveredText(upper));
				if (i + 1 < this.size())
				{
					sb.append(" ");
				}
			}
		}
		return sb.toString();
	}

	public String toSimpleString()
	{
		return toSimpleString(false);
	}

	private long getVersionNum()
	{
		return 1L;
	}

	public UIMALexicalInfoList removeInvalidWords()
	{
		UIMALexicalInfoList out = new UIMALexicalInfoList();
		for (UIMALexicalInfo info : this)
		{
			if (info.isFoundInDictionary())
			{
				out.add(info);
			}
		}
		return out;
	}

	public UIMALexicalInfoList toUpper(Locale locale)
	{
		UIMALexicalInfoList out = new UIMALexicalInfoList();
		for (UIMALexicalInfo info : this)
		{
			out.add(info.toUpper(locale));
		}
		return out;
	}

	/**
	 * With excludeSymbols, counts only tokens that are neither delimiters nor mid-sentence
	 * punctuation; otherwise returns the plain element count.
	 */
	public int size(boolean excludeSymbols)
	{
		if (excludeSymbols)
		{
			int size = 0;
			for (UIMALexicalInfo token : this)
			{
				if (!token.isDelimiter() && !token.isMidSentencePunctuation())
				{
					size++;
				}
			}
			return size;
		}
		return size();
	}

}
