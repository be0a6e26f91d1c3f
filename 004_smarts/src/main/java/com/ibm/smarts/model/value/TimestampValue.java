package com.ibm.smarts.model.value;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TimestampValue holds a date and a time of day.
 */
@JsonTypeName(value = "timestamp")
public class TimestampValue extends DateTimeValue
{
	/**
	 * A regular expression pattern for a date and a time, separated by a space or "T", with an
	 * optional timezone offset, e.g. "2020-03-01 13:05:00" or "2020-03-01T13:05:00.250+02:00".
	 * A date or a time alone does not match.
	 */
	private static final Pattern PATTERN = Pattern
			.compile("([0-9]{1,4}+)-([0-9]{1,2}+)-([0-9]{1,2}+)[ T]([0-9]{1,2}+):([0-9]{1,2}+):([0-9]{1,2}+)(?:\\.([0-9]{1,9}+))?(?:(\\+|-)([0-9]{1,2}+)(?::([0-9]{1,2}+))?)?");

	/**
	 * Construct a TimestampValue with the default timezone
	 */
	public TimestampValue()
	{
		super();
	}

	/**
	 * Construct a TimestampValue with the supplied Date and the default timezone
	 * @param dt
	 */
	public TimestampValue(Date dt)
	{
		super(dt);
	}

	/**
	 * Construct a TimestampValue with the supplied Date and timezone
	 * @param dt
	 * @param tz
	 */
	public TimestampValue(Date dt, TimeZone tz)
	{
		super(dt, tz);
	}

	/**
	 * Construct a TimestampValue from a Calendar
	 * @param cal
	 */
	public TimestampValue(Calendar cal)
	{
		super(cal);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#getType()
	 */
	@Override
	public DataType getType()
	{
		return DataTypes.getTimestampType();
	}

	@Override
	public void assignFrom(String formattedString)
	{
		if (null == formattedString)
			set((Date) null, ValueStatus.NULL);
		else
		{
			// The whole text must match, so a date alone, a time alone or trailing characters set
			// ERROR and leave the fields untouched.
			Matcher m = PATTERN.matcher(formattedString);
			if (!m.matches())
			{
				set((Date) null, ValueStatus.ERROR);
				return;
			}
			// Clears the old fields and takes the zone of the text, if it has one, before the
			// fields are set.
			set((Date) null, TimeValue.toTimeZone(m.group(8), m.group(9), m.group(10)), ValueStatus.NULL);
			// Each group is capped at 1 to 4 or 1 to 2 digits, so parseInt cannot overflow; a
			// month such as 13 still matches and reaches setMonth unchanged.
			setYear(Integer.parseInt(m.group(1)));
			setMonth(Integer.parseInt(m.group(2)));
			setDay(Integer.parseInt(m.group(3)));
			setHour(Integer.parseInt(m.group(4)));
			setMinute(Integer.parseInt(m.group(5)));
			setSecond(Integer.parseInt(m.group(6)));
			// Group 7 is null when the text has no fraction part.
			setMillisecond(TimeValue.toMilliseconds(m.group(7)));
			// The status is set last, so it stays NULL until every field has been set.
			setOK();
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss", with ".SSS" added when the milliseconds are not zero.
	 */
	@Override
	public String stringValue()
	{
		// Any status other than OK, including ERROR, gives null rather than text.
		if (!isOK())
			return null;
		// %4d pads the year with spaces, not zeros: year 5 gives "   5-03-01 ". No zone is
		// written, so an offset parsed by assignFrom is not written back.
		return String.format("%1$4d-%2$02d-%3$02d ", getYear(), getMonth(), getDay()) + TimeValue.formatTime(this);
	}

	/**
	 * As stringValue, with "T" between the date and the time.
	 */
	@Override
	public String stringValueISO8601NoTimezone()
	{
		if (!isOK())
			return null;
		return String.format("%1$4d-%2$02d-%3$02dT", getYear(), getMonth(), getDay()) + TimeValue.formatTime(this);
	}
}
