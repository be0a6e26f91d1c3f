/*
 * Holds up to four column ids for one proposed related chart, with scores and two flags that
 * callers set. Constructors fill the fields in order, and getTotalScore sums the four scores.
 * fieldsAsSet gives the non-null ids as a new set. ContinuationToken maps these fields to column
 * indices to tell whether a candidate was already tried.
 */
package com.ibm.smarts.relatedvisualizations.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holder for column names that might have a relationship to display.
 * <p>Is used as a two tiered triage system
 * <ol><li>correlationScore</li>
 * <li>communityScore is a bigger pick for possibly related display columns</li>
 * </ol>
 *
 */
public class RelatedVisualizationCandidate
{
	private String field1 = null;
	private String field2 = null;
	private String field3 = null;
	private String field4 = null;
	private double correlationScore = 0.0;
	private double communityScore = 0.0;
	private double interestingnessScore = 0.0;
	private double personalDislikeScore = 0.0;
	private boolean ruleBreaker = false;
	private boolean undesirable = false;
	
	public RelatedVisualizationCandidate ( String columnId )
	{
		setField1 ( columnId );
	}
	
	/**
	 * Needs at least two entries, else get(1) throws IndexOutOfBoundsException; entries past the
	 * fourth are ignored.
	 */
	public RelatedVisualizationCandidate ( List<String> columnIds )
	{
		setField1 ( columnIds.get( 0 ) );
		setField2 ( columnIds.get( 1 ) );
		if(columnIds.size() >= 3)
		{
			setField3 ( columnIds.get( 2 ) );
		}
		if(columnIds.size() >= 4)
		{
			setField4 ( columnIds.get( 3 ) );
		}
	}
	
	/**
	 * The score goes through setCorrelationScore, so it is stored folded rather than raw.
	 */
	public RelatedVisualizationCandidate ( String colId1, String colId2, double score )
	{
		setField1( colId1 );
		setField2( colId2 );
		setCorrelationScore( score );
	}
	
	public void setField1 ( String f1 )
	{
		this.field1 = f1;
	}
	
	public void setField2 ( String f2 )
	{
		this.field2 = f2;
	}
	
	public void setField3 ( String f3 )
	{
		this.field3 = f3;
	}
	
	public void setField4 ( String f4 )
	{
		this.field4 = f4;
	}
	
	public String getField1 ()
	{
		return this.field1;
	}
	
	public String getField2 ()
	{
		return this.field2;
	}
	
	public String getField3 ()
	{
		return this.field3;
	}
	
	public String getField4 ()
	{
		return this.field4;
	}
	
	/**
	 * Plain unweighted sum; personalDislikeScore is added with its sign as given.
	 */
	public Double getTotalScore ()
	{
		return correlationScore + communityScore + interestingnessScore + personalDislikeScore;
	}
	
	public Double getCommunityScore ()
	{
		return communityScore;
	}
	
	public void setCorrelationScore( Double d )
	{
		// Folds the value around 0.5 so it peaks there and falls with distance: 0.5 gives 0.5, 0.9
		// or 0.1 gives 0.1, 1.0 gives 0.0; a null argument throws on unboxing.
		this.correlationScore = 0.5 - Math.abs( d - 0.5 );
	}
	
	public void setCommunityScore( Double d )
	{
		this.communityScore = d;
	}
	
	public double getInterestingnessScore ()
	{
		return interestingnessScore;
	}

	public void setInterestingnessScore ( Double percent )
	{
		this.interestingnessScore = percent;
	}
	
	/**
	 * Scales the stored percentage by inflation, e.g. 40.0 with 1.5 gives 60.0.
	 */
	public void setInterestingnessScore ( Double percent, Double inflation )
	{
		setInterestingnessScore( percent );
		interestingnessScore *= inflation;
	}
	
	public void setDislikeScore ( Double d )
	{
		personalDislikeScore = d;
	}

	public boolean isRuleBreaker ()
	{
		return ruleBreaker;
	}

	public void setRuleBreaker ( boolean ruleBreaker )
	{
		this.ruleBreaker = ruleBreaker;
	}

	public boolean isUndesirable ()
	{
		return undesirable;
	}

	public void setUndesirable ( boolean und )
	{
		this.undesirable = und;
	}

	/**Create a set of columns that go into this candidate.
	 * Defensive Copy of the fields existing in this instance
	 * @return
	 */
	public Set<String> fieldsAsSet(){
		// Duplicate ids collapse, so a candidate naming one column twice yields a one-element set.
		Set<String> fieldSet = new HashSet<String>() ;
		if (field1 != null)		fieldSet.add(field1);
		if (field2 != null)		fieldSet.add(field2);
		if (field3 != null)		fieldSet.add(field3);
		if (field4 != null)		fieldSet.add(field4);
		return fieldSet;
	}
	
	/**
	 * ruleBreaker and undesirable are left out of this text.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append ( "Field1:" + field1 );
		sb.append ( ", Field2:" + field2 );
		if ( field3 != null )
		{
			sb.append ( ", Field3:" + field3 );
		}
		if ( field4 != null )
		{
			sb.append( ", Field4:" + field4 );
		}
		sb.append ( ", correlationScore:" + correlationScore );
		sb.append ( ", communityScore:" + communityScore );
		sb.append ( ", influencers score:" + interestingnessScore );
		sb.append ( ", my dislike score:" + personalDislikeScore );
		return sb.toString();
	}
}
