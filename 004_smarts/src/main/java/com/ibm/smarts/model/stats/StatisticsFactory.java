package com.ibm.smarts.model.stats;

import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.ValueFactory;
import com.ibm.smarts.schema.ObjectFactory;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;

/**
 * Utility class for constructing <code>Statistic</code> objects.
 *
 */
public class StatisticsFactory {

  /**
   * A single shared factory serves every call; each call creates a new Statistic.
   */
  private static ObjectFactory objectFactory = new ObjectFactory();

  /**
   * The private constructor stops instantiation, since the class only has static helpers.
   */
  private StatisticsFactory() {}

  /**
   * Create a <code>Statistic</code> of type <code>StatisticType.COUNT</code>
   * and value of type <code>LongValue</code>
   * @param count value of the count statistic
   * @return a new <code>Statistic</code> object of type
   * <code>StatisticType.COUNT</code>
   */
  public static Statistic createCount(long count){
    Statistic result = objectFactory.createStatistic();
    result.setType(StatisticType.COUNT);
    result.setValue(ValueFactory.createLong(count));
    return result;
  }

  /**
   * Create a <code>Statistic</code> of type <code>StatisticType.DENSITY</code>
   * and value of type <code>FloatValue</code>
   * @param density value of the density statistic
   * @return a new <code>Statistic</code> object of type
   * <code>StatisticType.DENSITY</code>
   */
  public static Statistic createDensity(float density){
    Statistic result = objectFactory.createStatistic();
    result.setType(StatisticType.DENSITY);
    result.setValue(ValueFactory.createFloat(density));
    return result;
  }

  /**
   * Create a <code>Statistic</code> of type <code>StatisticType.DISTINCT_COUNT</code>
   * and value of type <code>LongValue</code>
   * @param distinctCount value of the distinct count statistic
   * @return a new <code>Statistic</code> object of type
   * <code>StatisticType.DISTINCT_COUNT</code>
   */
  public static Statistic createDistinctCount(long distinctCount){
    Statistic result = objectFactory.createStatistic();
    result.setType(StatisticType.DISTINCT_COUNT);
    result.setValue(ValueFactory.createLong(distinctCount));
    return result;
  }

  /**
   * Create a <code>Statistic</code> of type <code>StatisticType.MAX_VALUE</code>
   * and value
   * @param maxValue value of the max value statistic
   * @return a new <code>Statistic</code> object of type
   * <code>StatisticType.MAX_VALUE</code>
   */
  public static Statistic createMaxValue(Value maxValue){
    Statistic result = objectFactory.createStatistic();
    result.setType(StatisticType.MAX_VALUE);
    result.setValue(maxValue);
    return result;
  }

  /**
   * Create a <code>Statistic</code> of type <code>StatisticType.MIN_VALUE</code>
   * and value
   * @param minValue value of the min value statistic
   * @return a new <code>Statistic</code> object of type
   * <code>StatisticType.MIN_VALUE</code>
   */
  public static Statistic createMinValue(Value minValue){
    Statistic result = objectFactory.createStatistic();
    result.setType(StatisticType.MIN_VALUE);
    result.setValue(minValue);
    return result;
  }

  /**
   * Create a <code>Statistic</code> of type <code>StatisticType.NULL_COUNT</code>
   * and value of type <code>LongValue</code>
   * @param nullCount value of the null count statistic
   * @return a new <code>Statistic</code> object of type
   * <code>StatisticType.NULL_COUNT</code>
   */
  public static Statistic createNullCount(long nullCount){
    Statistic result = objectFactory.createStatistic();
    result.setType(StatisticType.NULL_COUNT);
    result.setValue(ValueFactory.createLong(nullCount));
    return result;
  }

  /**
   * Create a <code>Statistic</code> of type <code>StatisticType.TOTAL_COUNT</code>
   * and value of type <code>LongValue</code>
   * @param totalCount value of the total count statistic
   * @return a new <code>Statistic</code> object of type
   * <code>StatisticType.TOTAL_COUNT</code>
   */
  public static Statistic createTotalCount(long totalCount){
    Statistic result = objectFactory.createStatistic();
    result.setType(StatisticType.TOTAL_COUNT);
    result.setValue(ValueFactory.createLong(totalCount));
    return result;
  }
  /**
   * Create a <code>Statistic</code> of type <code>StatisticType.NULLABLE</code>
   * and value of type <code>BooleanValue</code>
   * @param nullable whether this is a nullable column
   * @return new <code>Statistic</code> object of type <code>StatisticType.NULLABLE</code>
   */
  public static Statistic createNullable(boolean nullable){
    Statistic result = objectFactory.createStatistic();
    result.setType(StatisticType.NULLABLE);
    result.setValue(ValueFactory.createBoolean(nullable));
    return result;
  }
}
