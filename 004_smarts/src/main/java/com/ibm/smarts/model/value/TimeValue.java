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
 * TimeValue holds a time of day; its date fields are set to 1970-01-01.
 */
@JsonTypeName(value = "time")
public class TimeValue extends DateTimeValue
{
	/**
	 * A regular expression pattern for the time pattern with an optional timezone offset, e.g.
	 * "13:05:00", "13:05:00.250" or "13:05:00+02:00". Groups: hour, minute, second, fraction,
	 * offset sign, offset hours, offset minutes.
	 */
	private static final Pattern PATTERN = Pattern
			.compile("([0-9]{1,2}+):([0-9]{1,2}+):([0-9]{1,2}+)(?:\\.([0-9]{1,9}+))?(?:(\\+|-)([0-9]{1,2}+)(?::([0-9]{1,2}+))?)?");

	/**
	 * Construct a TimeValue with the default timezone
	 */
	public TimeValue()
	{
		super();
	}

	/**
	 * Construct a TimeValue with the time of the supplied Date and the default timezone
	 * @param dt
	 */
	public TimeValue(Date dt)
	{
		super(dt);
		clearDateFields();
	}

	/**
	 * Construct a TimeValue with the time of the supplied Date in the supplied timezone
	 * @param dt
	 * @param tz
	 */
	public TimeValue(Date dt, TimeZone tz)
	{
		super(dt, tz);
		clearDateFields();
	}

	/**
	 * Construct a TimeValue from the time of a Calendar
	 * @param cal
	 */
	public TimeValue(Calendar cal)
	{
		super(cal);
		clearDateFields();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.smarts.model.value.Value#getType()
	 */
	@Override
	public DataType getType()
	{
		return DataTypes.getTimeType();
	}

	@Override
	public void assignFrom(String formattedString)
	{
		if (null == formattedString)
			set((Date) null, ValueStatus.NULL);
		else
		{
			// matches() needs the whole text, so "13:05" without seconds, or trailing text, gives
			// ERROR. The hour and minute ranges are not checked.
			Matcher m = PATTERN.matcher(formattedString);
			if (!m.matches())
			{
				set((Date) null, ValueStatus.ERROR);
				return;
			}
			// Clears the old fields and takes the zone of the text, if it has one, before the
			// time fields are set.
			set((Date) null, toTimeZone(m.group(5), m.group(6), m.group(7)), ValueStatus.NULL);
			setHour(Integer.parseInt(m.group(1)));
			setMinute(Integer.parseInt(m.group(2)));
			setSecond(Integer.parseInt(m.group(3)));
			setMillisecond(toMilliseconds(m.group(4)));
			clearDateFields();
			// The status stays NULL until every field is set; only then is it made OK.
			setOK();
		}
	}

	/**
	 * Every value stored through this overload keeps only its time of day.
	 */
	@Override
	public void set(Date dt, TimeZone tz, ValueStatus status)
	{
		super.set(dt, tz, status);
		// The clear runs after super.set, so it overrides whatever date that call stored.
		clearDateFields();
	}

	/**
	 * "HH:mm:ss", with ".SSS" added when the milliseconds are not zero.
	 */
	@Override
	public String stringValue()
	{
		if (!isOK())
			return null;
		return formatTime(this);
	}

	@Override
	public String stringValueISO8601NoTimezone()
	{
		return stringValue();
	}

	private void clearDateFields()
	{
		setYear(1970);
		setMonth(1);
		setDay(1);
	}

	/**
	 * Formats the time of day of a date time value, e.g. "09:05:00" or "09:05:00.250".
	 */
	static String formatTime(DateTimeValue v)
	{
		// The hour is printed 0 to 23 and zero padded, e.g. 9:05 gives "09:05:00".
		String time = String.format("%1$02d:%2$02d:%3$02d", v.getHour(), v.getMinute(), v.getSecond());
		if (v.getMillisecond() != 0)
			time += String.format(".%1$03d", v.getMillisecond());
		return time;
	}

	/**
	 * Turns the fraction of a second (up to 9 digits, null for none) into milliseconds; digits past
	 * the third are dropped, so ".5" gives 500 and ".123456" gives 123.
	 */
	static int toMilliseconds(String fraction)
	{
		if (null == fraction)
			return 0;
		// The fraction is padded with zeros into nanoseconds, e.g. ".25" becomes 250000000, which
		// divides to 250 milliseconds.
		int nanos = Integer.parseInt(fraction + ZEROS[PRECISION - fraction.length()]);
		return nanos / NANOSECONDS_PER_MILLISECOND;
	}

	/**
	 * Returns the fixed-offset zone of an offset such as "+05:30" or "-8", or null when the text
	 * had no offset (sign is null).
	 */
	static TimeZone toTimeZone(String sign, String hours, String minutes)
	{
		if (null == sign)
			return null;
		// Minutes are added to the hours before the sign is applied, so "-05:30" is minus 5.5
		// hours, not minus 4.5.
		int offset = Integer.parseInt(hours) * MILLISECONDS_PER_HOUR;
		if (null != minutes)
			offset += Integer.parseInt(minutes) * MILLISECONDS_PER_MINUTE;
		return getTimeZoneFromRawOffset("-".equals(sign) ? -offset : offset);
	}
}
