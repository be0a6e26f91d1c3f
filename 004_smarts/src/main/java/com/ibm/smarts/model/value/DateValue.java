package com.ibm.smarts.model.value;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DateValue holds a date value whose time fields are cleared.
 */
@JsonTypeName(value = "date")
@JsonDeserialize(using = DateValueDeserializer.class)
public class DateValue extends DateTimeValue
{
	/**
	 * A regular expression pattern for the date pattern without timezone
	 */
	private static final Pattern PATTERN = java.util.regex.Pattern
			.compile("[0-9]{1,4}+-[0-9]{1,2}+-[0-9]{1,2}+");

	/**
	 * Construct a DateValue with the default timezone
	 */
	public DateValue()
	{
		super();
	}
	
	/**
	 * Construct a DateValue with the supplied timezone
	 * @param tz
	 */
	public DateValue(TimeZone tz)
	{
		super(tz);
	}
	
	/**
	 * Construct a DateValue with the supplied Date and the default timzeone
	 * @param dt
	 */
	public DateValue(Date dt)
	{
		super(dt);
		// The superclass keeps the full timestamp, so clearing afterwards leaves only the date
		// part.
		clearTimeFields();
	}
	
	/**
	 * Construct a DateValue with the supplied Date and timezone
	 * @param dt
	 * @param tz
	 */
	public DateValue(Date dt, TimeZone tz)
	{
		super(dt, tz);
		clearTimeFields();
	}
	
	/**
	 * Construct a DateValue from a Calendar
	 * @param cal
	 */
	public DateValue(Calendar cal)
	{
		super(cal);
		clearTimeFields();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#getType()
	 */
	@Override
	public DataType getType()
	{
		return DataTypes.getDateType();
	}

	@Override
	public void assignFrom(String formattedString)
	{
		if (null == formattedString)
			set((Date) null, ValueStatus.NULL);
		else
		{
			// matches() must cover the whole string, and the pattern counts only digits (year 1-4,
			// month and day 1-2), so "2020-13-40" passes while a leading minus sign does not.
			Matcher m = PATTERN.matcher(formattedString);
			if (!m.matches())
			{
				set((Date) null, ValueStatus.ERROR);
				return;
			}
						
			// After a match, split yields exactly three all-digit fields of at most four digits,
			// so parseInt cannot fail here.
			String[] dateFields = formattedString.split("-");
			int year = Integer.parseInt(dateFields[0]);
			int month = Integer.parseInt(dateFields[1]);
			int day = Integer.parseInt(dateFields[2]);
			setYear(year);
			setMonth(month);
			setDay(day);
			// Time fields are cleared after the date fields are set, and the status becomes OK
			// only as the last step.
			clearTimeFields();
			setOK();
		}
		
	}

	/**
	 * Every value stored through this overload has its time fields cleared.
	 */
	@Override
	public void set(Date dt, TimeZone tz, ValueStatus status)
	{
		super.set(dt, tz, status);
		clearTimeFields();
	}
	@Override
	public String stringValue()
	{
		if (!isOK())
			return null;
		
		// The year is space-padded, not zero-padded: year 99, month 1, day 2 gives "  99-01-02".
		return String.format("%1$4d-%2$02d-%3$02d", 
				getYear(), getMonth(), getDay());
	}

	@Override
	public String stringValueISO8601NoTimezone()
	{
	    if (!isOK())
	        return null;
	
	    return String.format("%1$4d-%2$02d-%3$02d", 
	            getYear(), getMonth(), getDay());
	}
}
