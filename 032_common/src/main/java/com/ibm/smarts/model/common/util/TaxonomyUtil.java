/*
 * Translates column type names into taxonomy classifications, and classifications back into the
 * column type names that produce them. A static initializer fills two lookup tables once, when the
 * class loads. The forward table maps each column type name to a wrapped classification of domain,
 * class and family. The reverse table is keyed by freshly built wrappers of the same triples.
 * Callers read the tables only through getTaxonomyType and getConcept, and initTaxonomyType is the
 * single place that sets the three fields. Every classification uses the norbevia domain with
 * class cTime, cGeoLocation or cNone.
 */
package com.ibm.smarts.model.common.util;

import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.bi.platform.moser.common.generated.metadata.TaxonomyType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps column types to taxonomy classifications (domain, class, family) and
 * back.
 */
public class TaxonomyUtil {

	/**
	 * Private so the class is used only through its static members.
	 */
	private TaxonomyUtil() {
	}

	
	// lookups
	private final static Map<String, TaxonomyTypeWrapper> AF_TAXONOMY_MAP = new HashMap<String, TaxonomyTypeWrapper>();
	/**
	 * Several column types can share one classification, so each reverse key maps to a list; e.g.
	 * the cDay family lists DayOfWeek, DayOfMonth and DayOfYear in that order.
	 */
	private final static Map<TaxonomyTypeWrapper, List<String>> REVERSE_AF_TAXONOMY_MAP = new HashMap<TaxonomyTypeWrapper, List<String>>();

	/**
	 * Domain written into every classification in both tables; the forward and reverse triples
	 * must use the same value or reverse lookups of forward results find nothing.
	 */
	private final static String C_DOMAIN = "norbevia";

	/** Time taxonomy classes in norbevia domain */
	public static final String CC_TIME = "cTime";

	/** Geolocation taxonomy classes in norbevia domain */
	public static final String CC_GEOLOCATION = "cGeoLocation";
	
	/** no taxonomy class in norbevia domain */
	public static final String CC_NONE = "cNone";

  public static final String IDENTIFIER = "Identifier";

  // internal concepts
  public static final String DOMAIN_CONCEPT = "http://www.ibm.com/ontologies/waca/domain";
  public static final String ONTOLOGY_COMMON = DOMAIN_CONCEPT + "/common";

	public static final String TEMPORAL = "Temporal";
	public static final String GEOGRAPHY = "Geography";
	public static final String MEASURE = "Measure";
	public static final String ENTITY = "Entity";
	public static final String NOTHING = "owl:Nothing";
	/**
	 * Alias holding the same string as NOTHING, so both names refer to one value.
	 */
	public static final String OWL_NOTHING = NOTHING;

	// norbevia class taxonomies
	protected static final String CF_NONE = "cNone";
	/**
	 * Family values; in the static block each time family is paired with class cTime and each
	 * place family with class cGeoLocation.
	 */
	private static final String CF_DATE = "cDate";
	private static final String CF_YEAR = "cYear";
	private static final String CF_QUARTER = "cQuarter";
	private static final String CF_SEASON = "cSeason";
	private static final String CF_MONTH = "cMonth";
	private static final String CF_WEEK = "cWeek";
	private static final String CF_DAY = "cDay";
	private static final String CF_HOUR = "cHour";
	private static final String CF_MINUTE = "cMinute";
	private static final String CF_SECOND = "cSecond";
	private static final String CF_CONTINENT = "cContinent";
	private static final String CF_SUBCONTINENT = "cSubContinent";
	private static final String CF_COUNTRY = "cCountry";
	private static final String CF_REGION = "cRegion";
	private static final String CF_STATEPROVINCE = "cStateProvince";
	private static final String CF_COUNTY = "cCounty";
	private static final String CF_CITY = "cCity";
	private static final String CF_POSTALCODE = "cPostalCode";
	private static final String CF_STREETADDRESS = "cStreetAddress";
	private static final String CF_POSITION = "cPosition";
	private static final String CF_LATITUDE = "cLatitude";
	private static final String CF_LONGITUDE = "cLongitude";

	// af - column types
	private static final String AF_NONE = "None";

	/**
	 * Column type names used as forward keys; HashMap lookups on them are exact and
	 * case-sensitive.
	 */
	private static final String AF_DATE = "Date";
	private static final String AF_DATEOFBIRTH = "DateOfBirth";
	private static final String AF_YEAR = "Year";
	private static final String AF_QUARTER = "Quarter";
	private static final String AF_YEARQUARTER = "YearQuarter";
	private static final String AF_SEASON = "Season";
	private static final String AF_MONTH = "Month";
	private static final String AF_YEARMONTH = "YearMonth";
	private static final String AF_WEEK = "Week";
	private static final String AF_DAYOFWEEK = "DayOfWeek";
	private static final String AF_DAYOFMONTH = "DayOfMonth";
	private static final String AF_DAYOFYEAR = "DayOfYear";
	private static final String AF_HOUR = "Hour";
	private static final String AF_MINUTE = "Minute";
	private static final String AF_SECOND = "Second";

	private static final String AF_CONTINENT = "Continent";
	private static final String AF_SUBCONTINENT = "SubContinent";
	private static final String AF_COUNTRY = "Country";
	private static final String AF_COUNTRYREGION = "CountryRegion";
	private static final String AF_STATEPROVINCE = "StateProvince";
	private static final String AF_COUNTY = "County";
	private static final String AF_CITY = "City";
	private static final String AF_POSTALCODE = "PostalCode";
	private static final String AF_STREETADDRESS = "StreetAddress";
	private static final String AF_COORDINATE = "Coordinate";
	private static final String AF_LONGITUDE = "Longitude";
	private static final String AF_LATITUDE = "Latitude";

	static {

		// Column types

		ObjectFactory factory = new ObjectFactory();

		// The None column type gets class and family both set to cNone, since CC_NONE and CF_NONE
		// hold the same string.
		AF_TAXONOMY_MAP.put(AF_NONE, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN, CC_NONE, CF_NONE));

		// time classes
		AF_TAXONOMY_MAP.put(AF_DATE, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN, CC_TIME, CF_DATE));

		// Reuses the Date wrapper object instead of building a new one, so DateOfBirth and Date
		// share one instance, and anything that changes that instance's TaxonomyType changes both
		// lookups. This get must come after the Date put, or null would be stored.
		AF_TAXONOMY_MAP.put(AF_DATEOFBIRTH, AF_TAXONOMY_MAP.get(AF_DATE));

		AF_TAXONOMY_MAP.put(AF_YEAR, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_TIME, 
				CF_YEAR));

		AF_TAXONOMY_MAP.put(AF_QUARTER, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_TIME, 
				CF_QUARTER));

		// Same sharing as DateOfBirth: YearQuarter points at the Quarter wrapper, so it must
		// follow the Quarter entry.
		AF_TAXONOMY_MAP.put(AF_YEARQUARTER, AF_TAXONOMY_MAP.get(AF_QUARTER));

		AF_TAXONOMY_MAP.put(AF_SEASON, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_TIME, CF_SEASON));

		AF_TAXONOMY_MAP.put(AF_MONTH, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_TIME, 
				CF_MONTH));

		// YearMonth shares the Month wrapper and depends on the Month entry already being present.
		AF_TAXONOMY_MAP.put(AF_YEARMONTH, AF_TAXONOMY_MAP.get(AF_MONTH));

		AF_TAXONOMY_MAP.put(AF_WEEK, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_TIME, 
				CF_WEEK));

		// DayOfWeek builds the single cDay entry that DayOfMonth and DayOfYear then share; none of
		// the three has its own family.
		AF_TAXONOMY_MAP.put(AF_DAYOFWEEK, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_TIME, 
				CF_DAY));

		AF_TAXONOMY_MAP.put(AF_DAYOFMONTH, AF_TAXONOMY_MAP.get(AF_DAYOFWEEK));

		AF_TAXONOMY_MAP.put(AF_DAYOFYEAR, AF_TAXONOMY_MAP.get(AF_DAYOFWEEK));

		AF_TAXONOMY_MAP.put(AF_HOUR, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_TIME, 
				CF_HOUR));

		AF_TAXONOMY_MAP.put(AF_MINUTE, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_TIME, 
				CF_MINUTE));

		AF_TAXONOMY_MAP.put(AF_SECOND, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_TIME, 
				CF_SECOND));

		// geolocation classes
		AF_TAXONOMY_MAP.put(AF_CONTINENT, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_CONTINENT));

		AF_TAXONOMY_MAP.put(AF_SUBCONTINENT, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_SUBCONTINENT));

		AF_TAXONOMY_MAP.put(AF_COUNTRY, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_COUNTRY));

		// CountryRegion maps to the family cRegion, whose name differs from its column type, so
		// the reverse entry must use cRegion too.
		AF_TAXONOMY_MAP.put(AF_COUNTRYREGION, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_REGION));

		AF_TAXONOMY_MAP.put(AF_STATEPROVINCE, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_STATEPROVINCE));

		AF_TAXONOMY_MAP.put(AF_COUNTY, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_COUNTY));

		AF_TAXONOMY_MAP.put(AF_CITY, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_CITY));

		AF_TAXONOMY_MAP.put(AF_POSTALCODE, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_POSTALCODE));

		AF_TAXONOMY_MAP.put(AF_STREETADDRESS, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_STREETADDRESS));

		// Coordinate maps to the family cPosition, while Latitude and Longitude below each get a
		// family of their own.
		AF_TAXONOMY_MAP.put(AF_COORDINATE, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_POSITION));

		AF_TAXONOMY_MAP.put(AF_LATITUDE, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_LATITUDE));

		AF_TAXONOMY_MAP.put(AF_LONGITUDE, initTaxonomyType(factory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, 
				CF_LONGITUDE));

		// reverse lookup: taxonomy classification to column types

		ObjectFactory rfactory = new ObjectFactory();

		// Reverse keys are new wrappers built from a second factory, not the forward map's
		// instances. getConcept finds an entry only when the wrapper it builds from the caller's
		// TaxonomyType equals one of these keys under HashMap's equals and hashCode.
		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_NONE, CF_NONE), Arrays.asList(AF_NONE));

		// Lists from Arrays.asList are fixed-size, so callers of getConcept cannot add or remove
		// entries, though set would change the stored list for every later caller. The base type
		// comes first, followed by its alias.
		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_DATE), Arrays.asList(AF_DATE, AF_DATEOFBIRTH));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_YEAR), Arrays.asList(AF_YEAR));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_QUARTER), Arrays.asList(AF_QUARTER, AF_YEARQUARTER));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_SEASON), Arrays.asList(AF_SEASON));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_MONTH), Arrays.asList(AF_MONTH, AF_YEARMONTH));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_WEEK), Arrays.asList(AF_WEEK));

		// Three column types collapse onto cDay, so a reverse lookup of the classification
		// returned for DayOfMonth yields all three names, not only DayOfMonth.
		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_DAY),
				Arrays.asList(AF_DAYOFWEEK, AF_DAYOFMONTH, AF_DAYOFYEAR));
	   	
		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_HOUR), Arrays.asList(AF_HOUR));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_MINUTE), Arrays.asList(AF_MINUTE));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN, CC_TIME,
				CF_SECOND), Arrays.asList(AF_SECOND));


		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_CONTINENT), Arrays.asList(AF_CONTINENT));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_SUBCONTINENT),
				Arrays.asList(AF_SUBCONTINENT));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_COUNTRY), Arrays.asList(AF_COUNTRY));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_REGION), Arrays.asList(AF_COUNTRYREGION));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_STATEPROVINCE),
				Arrays.asList(AF_STATEPROVINCE));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_COUNTY), Arrays.asList(AF_COUNTY));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_CITY), Arrays.asList(AF_CITY));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_POSTALCODE), Arrays.asList(AF_POSTALCODE));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_STREETADDRESS),
				Arrays.asList(AF_STREETADDRESS));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_POSITION), Arrays.asList(AF_COORDINATE));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_LATITUDE), Arrays.asList(AF_LATITUDE));

		REVERSE_AF_TAXONOMY_MAP.put(initTaxonomyType(rfactory
				.createTaxonomyType(), C_DOMAIN,
				CC_GEOLOCATION, CF_LONGITUDE), Arrays.asList(AF_LONGITUDE));

	}

	/**
	 * Returns null for a null key or for any name not put in the static block; e.g. "date" in
	 * lower case gives null, while "Date" gives the norbevia/cTime/cDate wrapper. The result is
	 * the stored instance itself, shared with aliases such as DateOfBirth.
	 */
	public static TaxonomyTypeWrapper getTaxonomyType(String key) {
		return key != null ? AF_TAXONOMY_MAP.get(key) : null;
	}

	/**
	 * Wraps the caller's TaxonomyType in a new wrapper and uses it as the lookup key. Returns null
	 * for a null key or for a classification with no entry; e.g. domain norbevia, class cTime,
	 * family cYear yields the one-element list holding Year.
	 */
	public static List<String> getConcept(TaxonomyType key) {
		return key != null ? REVERSE_AF_TAXONOMY_MAP
				.get(new TaxonomyTypeWrapper(key)) : null;
	}

	// initializer

	private static TaxonomyTypeWrapper initTaxonomyType(
			TaxonomyType taxonomyType, String domain, String clazz,
			String family) {
		// Fills the factory-made TaxonomyType in place before wrapping it, so all three fields are
		// set before the wrapper is put into either map as a value or a key.
		taxonomyType.setDomain(domain);
		taxonomyType.setClazz(clazz);
		taxonomyType.setFamily(family);
		return new TaxonomyTypeWrapper(taxonomyType);
	}

}
