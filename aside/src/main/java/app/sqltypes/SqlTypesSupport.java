/*
 * Checks once, when the class loads, whether java.sql.Date can be loaded. If it can, the three
 * adapter factories for SQL date, time and timestamp types are published; if not,
 * SQL_TYPES_SUPPORTED is false and all three stay null.
 */
package app.sqltypes;

import adapter.CodecFactory;

public abstract class SqlTypesSupport {

  public static final boolean SQL_TYPES_SUPPORTED;

  public static CodecFactory DATE_FACTORY;
  public static CodecFactory TIME_FACTORY;
  public static SqlTimestampTypeAdapterFactory TIMESTAMP_FACTORY;

  static {
    boolean fail = false;
    try {
      Class.forName("java.sql.Date");
    } catch (ClassNotFoundException classNotFoundException) {
      fail = true;
    }

    SQL_TYPES_SUPPORTED = !fail;
    if (SQL_TYPES_SUPPORTED) {
      DATE_FACTORY = SqlDateTypeAdapter.FACTORY;
      TIME_FACTORY = SqlTimeTypeAdapter.FACTORY;
      TIMESTAMP_FACTORY = SqlTimestampTypeAdapter.INSTANCE;
    } else {
      DATE_FACTORY = null;
      TIME_FACTORY = null;
      TIMESTAMP_FACTORY = null;
    }
  }
}
