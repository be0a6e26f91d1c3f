/*
 * Holds a point in time in a per-instance ICU GregorianCalendar that follows ISO-8601 week rules,
 * and leaves text parsing and ISO-8601 rendering to subclasses. Each instance starts from a clone
 * of one static template calendar. The set methods clear the calendar, apply an optional zone and
 * load epoch milliseconds only when the status is OK. The field setters and add methods change the
 * calendar without touching the status. Numeric and boolean conversions, comparison and hashing
 * all work from the epoch milliseconds. Static helpers build time zones from raw offsets and cache
 * them per offset.
 */
package com.ibm.smarts.model.value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.SimpleTimeZone;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DateTimeValue extends Value
{
    /**
     * Both zones are looked up once, when the class loads.
     */
    public static final TimeZone TIMEZONE_DEFAULT = TimeZone.getDefault();
    public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");
    protected static final ULocale EN_US = new ULocale("en_US");

    public static final int NANOSECONDS_PER_MILLISECOND = 1000000;
    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int SECONDS_PER_MINUTE      = 60;
    public static final int MINUTES_PER_HOUR        = 60;
    public static final int HOURS_PER_DAY           = 24;
    public static final int DAYS_PER_WEEK           = 7;

    public static final int MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE;
    public static final int MILLISECONDS_PER_HOUR   = MILLISECONDS_PER_MINUTE * MINUTES_PER_HOUR;
    /**
     * 86,400,000, which still fits in an int.
     */
    public static final int MILLISECONDS_PER_DAY    = MILLISECONDS_PER_HOUR * HOURS_PER_DAY;
    public static final int SECONDS_PER_HOUR        = SECONDS_PER_MINUTE * MINUTES_PER_HOUR;
    public static final int SECONDS_PER_DAY         = SECONDS_PER_HOUR * HOURS_PER_DAY;
    public static final int MINUTES_PER_DAY         = MINUTES_PER_HOUR * HOURS_PER_DAY;

    public static final int MONTHS_PER_YEAR         = 12;

    /**
     * With Monday first and at least four days required, week 1 is the week holding the year's
     * first Thursday, as ISO-8601 defines.
     */
    public static final int NUMBER_OF_DAYS_IN_FIRST_ISO_WEEK = 4;
    public static final int ISO_FIRST_DAY_OF_WEEK = Calendar.MONDAY;
    public static final int ISO_DOW_CONVERSION_FACTOR = 5;

    protected static final int PRECISION = 9;
    private static final String GMT = "GMT";

    public static final String  HYPHEN        = "-";
    public static final String  COLON         = ":";
    /**
     * The trailing + makes each quantifier possessive, so the regex engine never backtracks into a
     * digit run. Years take 1-4 digits, the other fields 1-2, and an optional fraction 1-9.
     */
    public static final String  RX_DATE       = "[0-9]{1,4}+" + HYPHEN + "[0-9]{1,2}+" + HYPHEN + "[0-9]{1,2}+";
    public static final String  RX_TIME       = "[0-9]{1,2}+" + COLON  + "[0-9]{1,2}+" + COLON  + "[0-9]{1,2}+(\\.[0-9]{1,9}+)?";
    public static final String  RX_TIMEZONE   = "(\\+|-)[0-9]{1,2}+(:[0-9]{1,2}+)?";
    public static final String  DATE_FORMAT   = "yyyy-MM-dd";
    public static final String  TIME_FORMAT   = "HH:mm:ss";

    /**
     * ZEROS[n] holds n zeros for n from 0 to 9; convertTimeZoneToString uses ZEROS[2] as a
     * DecimalFormat pattern that pads to two digits.
     */
    static final String[] ZEROS =
    {
        "",
        "0",
        "00",
        "000",
        "0000",
        "00000",
        "000000",
        "0000000",
        "00000000",
        "000000000"
    };

    /**
     * Configured once in the static block, and only clones of it leave this class, so no instance
     * can change the week settings that others start from.
     */
    private static final GregorianCalendar ISO_8601_CALENDAR;
    private static final ConcurrentHashMap<Integer, TimeZone> TIMEZONE_BY_OFFSET_CACHE;

    static {
        ISO_8601_CALENDAR = new GregorianCalendar();
        ISO_8601_CALENDAR.setFirstDayOfWeek(ISO_FIRST_DAY_OF_WEEK);
        ISO_8601_CALENDAR.setMinimalDaysInFirstWeek(NUMBER_OF_DAYS_IN_FIRST_ISO_WEEK);
        ISO_8601_CALENDAR.clear();
        TIMEZONE_BY_OFFSET_CACHE = new ConcurrentHashMap<>();
    }

    public static GregorianCalendar getISO8601Calendar() {
        return (GregorianCalendar)ISO_8601_CALENDAR.clone();
    }

    /**
     * The zone is set on the clone, never on the template.
     */
    public static GregorianCalendar getISO8601Calendar(TimeZone tz) {
        GregorianCalendar cal = (GregorianCalendar)ISO_8601_CALENDAR.clone();
        cal.setTimeZone(tz);
        return cal;
    }

    /**
     * Owned by this value, but getCalendar returns it directly, so changing that Calendar changes
     * this value.
     */
    private final GregorianCalendar mCal;

    public DateTimeValue() {
        mCal = getISO8601Calendar();

        //
        //  -- Initialize our state as a NULL timestamp.
        //
        setStatus(ValueStatus.NULL);
    }

    public DateTimeValue(TimeZone tz) {
        mCal = getISO8601Calendar(tz);

        //
        //  -- Initialize our state as a NULL timestamp.
        //
        setStatus(ValueStatus.NULL);
    }

    /**
     * The Date and Calendar constructors set the status through set: OK for non-null input and
     * NULL for null.
     */
    public DateTimeValue(Date dt) {
        mCal = getISO8601Calendar();
        this.set(dt);
    }

    public DateTimeValue(Date dt, TimeZone tz) {
        mCal = getISO8601Calendar();
        this.set(dt, tz);
    }

    public DateTimeValue(Calendar cal) {
        mCal = getISO8601Calendar();
        this.set(cal);
    }

    @JsonIgnore
    public Calendar getCalendar() {
        return mCal;
    }

    public int getYear() {
        return mCal.get(Calendar.YEAR);
    }

    /**
     * Calendar months run 0-11, hence +1 here and -1 in setMonth; MONTH 0 reads as 1.
     */
    public int getMonth() {
        return mCal.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return mCal.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return mCal.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return mCal.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return mCal.get(Calendar.SECOND);
    }

    public int getMillisecond() {
        return mCal.get(Calendar.MILLISECOND);
    }

    public long getTimeInMillis() {
        return this.mCal.getTimeInMillis();
    }

    @JsonIgnore
    public TimeZone getTimeZone() {
        return mCal.getTimeZone();
    }

    public boolean useDaylight() {
        return mCal.getTimeZone().useDaylightTime();
    }

    /**
     * Adds DST_OFFSET only for zones that observe daylight time, then divides with truncation
     * toward zero, so a -5:30 zone gives -19,800,000 / 3,600,000 = -5.
     */
    @JsonIgnore
    public int getTimeZoneHour() {
        int dstOffset = 0;
        if (useDaylight()){
            dstOffset = mCal.get(Calendar.DST_OFFSET);
        }

        return (mCal.get(Calendar.ZONE_OFFSET) + dstOffset) / MILLISECONDS_PER_HOUR;
    }

    /**
     * Uses ZONE_OFFSET alone. For -5:30 the remainder is -1,800,000, giving -30, which
     * convertTimeZoneToString makes positive.
     */
    @JsonIgnore
    public int getTimeZoneMinute() {
        return (mCal.get(Calendar.ZONE_OFFSET) % MILLISECONDS_PER_HOUR) / MILLISECONDS_PER_MINUTE;
    }

    @JsonIgnore
    public int getDSTOffset() {
        return mCal.get(Calendar.DST_OFFSET);
    }

    public int weekOfYear() {

        return mCal.get(Calendar.WEEK_OF_YEAR);
    }

    public int dayOfYear() {

        return mCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Maps Calendar's Sunday=1 numbering to ISO Monday=1: Sunday gives (1 + 5) % 7 + 1 = 7 and
     * Monday gives (2 + 5) % 7 + 1 = 1.
     */
    public int dayOfWeek() {

        // 1. Get Day of Week assuming start on Sunday (1 - 7)
        // 2. Subtract 2 (to start on Monday)
        // 3. Add 7 (cheap way to ensure we have a non-negative number).
        // 4. Take the mod.  The day of week is now 0 - 6
        // 5. Add 1 (so the day is back in the range 1 - 7).
        return ((mCal.get(Calendar.DAY_OF_WEEK) + ISO_DOW_CONVERSION_FACTOR) % DAYS_PER_WEEK) + 1;
    }

    public Object objectValue() {
        if (!isOK()) {
            return null;
        }
        return dateValue();
    }

    @Override
    public Number numberValue() {
        if (!isOK()) {
            return null;
        }
        return longValue();
    }

    /**
     * The numeric conversions start from longValue, so a non-OK value gives 0; the int, short and
     * byte forms keep only the low-order bits of the millisecond count.
     */
    @Override
    public float floatValue() {
        return (float)longValue();
    }

    @Override
    public double doubleValue() {
        return (double)longValue();
    }

    @Override
    public BigDecimal bigDecimalValue() {
        if (!isOK()) {
            return null;
        }
        return new BigDecimal(longValue());
    }

    @Override
    public int intValue() {
        return (int)longValue();
    }

    @Override
    public short shortValue() {
        return (short)longValue();
    }

    @Override
    public byte byteValue() {
        return (byte)longValue();
    }

    @Override
    public long longValue() {
        if (!isOK()) {
            return 0L;
        }

        return this.mCal.getTimeInMillis();
    }

    @Override
    public Date dateValue() {
        if (!isOK()) {
            return null;
        }

        return this.mCal.getTime();
    }

    /**
     * False for a non-OK value, and also for an OK value at exactly the epoch instant.
     */
    @Override
    public boolean booleanValue() {
        return 0L != longValue();
    }

    /**
     * Clears the time-of-day and zone-offset fields but leaves the date fields set, so the cleared
     * fields take their defaults when the calendar next computes.
     */
    protected final void clearTimeFields() {
        mCal.clear(Calendar.HOUR_OF_DAY);
        mCal.clear(Calendar.MINUTE);
        mCal.clear(Calendar.SECOND);
        mCal.clear(Calendar.MILLISECOND);
        mCal.clear(Calendar.DST_OFFSET);
        mCal.clear(Calendar.ZONE_OFFSET);
    }

    @Override
    public abstract void assignFrom(String value);

    /**
     * Passing a null zone keeps whatever zone the calendar already has.
     */
    public final void set(Date dt) {
        if (null == dt) {
            this.set((Date)null, null, ValueStatus.NULL);
        }
        else {
            this.set(dt, null, ValueStatus.OK);
        }
    }

    public final void set(Date dt, TimeZone tz) {
        if (null == dt) {
            this.set((Date)null, tz, ValueStatus.NULL);
        }
        else {
            this.set(dt, tz, ValueStatus.OK);
        }
    }

    public final void set(Date dt, ValueStatus status) {
        this.set(dt, null, status);
    }

    /**
     * The status is stored first and the calendar is always cleared, so a non-OK status leaves a
     * cleared calendar. dt is read only when the status is OK and must then be non-null.
     */
    public void set(Date dt, TimeZone tz, ValueStatus status) {
        setStatus(status);
        this.mCal.clear();
        if (null != tz) {
            this.mCal.setTimeZone(tz);
        }

        if (status == ValueStatus.OK) {
            this.mCal.setTimeInMillis(dt.getTime());

            //
            //  -- Force recalculation of the calendar fields.
            //
            mCal.get(Calendar.YEAR);
        }
    }

    public final void set(Calendar cal) {
        if (null == cal) {
            this.set((Calendar)null, ValueStatus.NULL);
        } else {
            this.set(cal, ValueStatus.OK);
        }
    }

    /**
     * For a non-OK status the Calendar is never read and may be null; an OK status copies both its
     * instant and its zone.
     */
    public final void set(Calendar cal, ValueStatus status) {
        if (ValueStatus.OK != status) {
            this.set(null, null, status);
        }
        else {
            this.set(cal.getTime(), cal.getTimeZone(), status);
        }
    }

    /**
     * Field setters and add methods edit the calendar but leave the status alone, so on a NULL
     * value the status-gated accessors show nothing until the status becomes OK.
     * DateTimeValueDeserializerBase.setFields calls these setters and then sets the status from
     * the JSON.
     */
    public void setYear(int year) {
        this.mCal.set(Calendar.YEAR, year);
    }

    public void setMonth(int month) {
        this.mCal.set(Calendar.MONTH, month - 1);
    }

    public void setDay(int day) {
        this.mCal.set(Calendar.DAY_OF_MONTH, day);
    }

    public void setHour(int hour) {
        this.mCal.set(Calendar.HOUR_OF_DAY, hour);
    }

    public void setMinute(int minute) {
        this.mCal.set(Calendar.MINUTE, minute);
    }

    public void setSecond(int second) {
        this.mCal.set(Calendar.SECOND, second);
    }

    public void setMillisecond(int millisecond) {
        this.mCal.set(Calendar.MILLISECOND, millisecond);
    }

    public void setTimeZone(TimeZone tz) {
        this.mCal.setTimeZone(tz);
    }

    /**
     * Calendar.add carries into larger fields and pins the day to the end of the month, so adding
     * one month to day 31 of a month followed by a 30-day month lands on day 30.
     */
    public void addYears(int nYears) {
        mCal.add(Calendar.YEAR, nYears);
    }

    public void addMonths(int nMonths) {
        mCal.add(Calendar.MONTH, nMonths);
    }

    public void addDays(int nDays) {
        mCal.add(Calendar.DAY_OF_MONTH, nDays);
    }

    public void addHours(int nHours) {
        mCal.add(Calendar.HOUR_OF_DAY, nHours);
    }

    public void addMinutes(int nMinutes) {
        mCal.add(Calendar.MINUTE, nMinutes);
    }

    public void addSeconds(int nSeconds) {
        mCal.add(Calendar.SECOND, nSeconds);
    }

    public void addMilliseconds(int nMillieconds) {
        mCal.add(Calendar.MILLISECOND, nMillieconds);
    }

    /**
     * The sign comes from the hour part, then both parts are zero-padded, so hour -5 and minute 30
     * give "-05:30".
     */
    public String convertTimeZoneToString() {
        StringBuilder b = new StringBuilder();

        int hour = getTimeZoneHour();
        int minute = Math.abs(getTimeZoneMinute());

        if (hour < 0) {
            hour = -hour;
            b.append("-");
        } else {
            b.append("+");
        }
        DecimalFormat f = new DecimalFormat(ZEROS[2]);
        b.append(f.format(hour) + ":" + f.format(minute));
        return b.toString();
    }

    /**
     * A null or NULL source makes this value NULL. Another DateTimeValue passes its instant, zone
     * and status. A StringValue is parsed by the subclass. Anything else goes through dateValue,
     * so an OK ByteValue 5 becomes 5 ms after the epoch.
     */
    @Override
    public final void assignFrom(Value value) {
        if (null == value || ValueStatus.NULL == value.getStatus()) {
            this.set((Date)null, ValueStatus.NULL);
        }
        else if (value instanceof DateTimeValue) {
            this.set(((DateTimeValue)value).getCalendar(), value.getStatus());
        }
        else if (value instanceof StringValue) {
            assignFrom(value.stringValue());
        }
        else {
            this.set(value.dateValue(), value.getStatus());
        }
    }

    @Override
    public int compareTo(Value other)
    {
        if (this == other) {
            return 0;
        }
        if (null == other) {
            return 1;
        }

        // Status decides first; instants are compared only between values with equal status.
        int c = compareStatus(getStatus(), other.getStatus());
        if (0 != c) {
            return c;
        }

        long leftValue = getTimeInMillis();
        long rightValue;

        // Temporal types are cast to DateTimeValue, and numeric ones count as epoch milliseconds.
        // Strings are parsed by a clone of this value, so this subclass's parsing rules apply.
        // Unparseable strings and all other types return 1, placing them before this value.
        if (other.getType().isTemporal()) {
            rightValue = ((DateTimeValue)other).getTimeInMillis();
        }
        else if (other.getType().isNumeric()) {
            rightValue = other.longValue();
        }
        else if (other.getType().isString()) {
            DateTimeValue v = (DateTimeValue)clone();
            v.assignFrom(other.stringValue());
            if (!v.isOK()) {
                return 1;
            }
            rightValue = v.getTimeInMillis();
        }
        else {
            return 1;
        }

        if (leftValue < rightValue) {
            return -1;
        }

        else if (leftValue > rightValue) {
            return 1;
        }

        return 0;
    }

    @Override
    public int hashCode() {
        // NULL and error values get fixed extremes. Others fold the 64-bit millis into 32 bits by
        // XOR of the two halves, as Long.hashCode does.
        if (isNull()) {
            return Integer.MIN_VALUE;
        }
        if (isError()) {
            return Integer.MAX_VALUE;
        }

        long millis = getTimeInMillis();
        return (int) (millis ^ (millis >>> 32));
    }

    /**
     * Delegates to Value.equals, while hashCode above depends only on the null/error state and the
     * instant.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }


    /**
     * use the custom ID format only when the time zone doesn't exist
     */
    public static TimeZone getTimeZoneFromRawOffset(int rawOffset) {
        // A zero offset returns UTC directly without touching the cache.
        if (rawOffset == 0) return TIMEZONE_UTC;
        Integer rawOffsetObj = Integer.valueOf(rawOffset);
        Object o = TIMEZONE_BY_OFFSET_CACHE.get(rawOffsetObj);
        // On a miss, the first ID with this raw offset supplies only the name, or a synthetic GMT
        // ID when none matches. The zone built is a SimpleTimeZone with that fixed offset and no
        // daylight rules.
        if (null == o) {
            // look up an existing time zone id that has specified raw offset
            String[] ids = TimeZone.getAvailableIDs(rawOffset);
            String timeZoneID;
            if (ids.length == 0) {
                // if there's no available time zone ids that match, create a synthetic ID
                timeZoneID = createCustomTimeZoneID(rawOffset);
            } else {
                // if there is an id that match, just return the first element in the ids
                timeZoneID = ids[0];
            }
            o = new SimpleTimeZone(rawOffset, timeZoneID);
            // putIfAbsent keeps the first zone stored for an offset, so threads racing on the same
            // miss all return one instance.
            TimeZone old = TIMEZONE_BY_OFFSET_CACHE.putIfAbsent(rawOffsetObj, (TimeZone)o);
            if (null != old) { o = old; }
        }
        return (TimeZone)o;
    }

    /**
     * Splits the offset's magnitude into hours and minutes, so -19,800,000 gives sign -1, 5 hours
     * and 30 minutes.
     */
    public static String createCustomTimeZoneID(int offset)
    {
        int sign = 1;
        int effectiveOffset = offset;
        if (offset < 0) {
            sign = -1;
            effectiveOffset = -offset;
        }

        int tzHour = effectiveOffset / DateTimeValue.MILLISECONDS_PER_HOUR;
        int tzMinute = (effectiveOffset % DateTimeValue.MILLISECONDS_PER_HOUR) / DateTimeValue.MILLISECONDS_PER_MINUTE;
        return createCustomTimeZoneID(sign, tzHour, tzMinute);
    }

    /**
     * Hours and minutes are appended without padding, so sign -1, 5 and 30 yield "GMT-5:30", and
     * sign 1, 1 and 5 yield "GMT+1:5".
     */
    public static String createCustomTimeZoneID(int sign, int tzHour, int tzMinute)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(GMT);
        if (sign > 0) {
            sb.append("+");
        } else {
            sb.append("-");
        }
        sb.append(tzHour);
        sb.append(COLON);
        sb.append(tzMinute);
        return sb.toString();
    }

    /**
     * Subclasses render the value in ISO-8601 form without a zone suffix.
     */
    public abstract String stringValueISO8601NoTimezone();

}
