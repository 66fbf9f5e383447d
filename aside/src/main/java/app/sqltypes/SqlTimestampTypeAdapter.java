/*
 * Handles Timestamp by delegating to an inner Codec for java.util.Date. read wraps the delegate's
 * result, and write passes the timestamp straight through, which works because Timestamp extends
 * java.util.Date.
 */
package app.sqltypes;

import app.codec.Codec;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;

import stream.JsonReader;
import stream.JsonSyntaxException;
import stream.JsonWriter;

public final class SqlTimestampTypeAdapter extends Codec {
  /**
   * The shared factory that SqlTypesSupport publishes as TIMESTAMP_FACTORY.
   */
  public static final SqlTimestampTypeAdapterFactory INSTANCE = new SqlTimestampTypeAdapterFactory();
  public final Codec innerAdapter;

  public SqlTimestampTypeAdapter(Codec adapter) {
    this.innerAdapter = adapter;
  }

  @Override
  public final Object read(JsonReader reader) throws MalformedURLException, UnknownHostException, JsonSyntaxException {
    Date date = (Date) this.innerAdapter.read(reader);
    // A null from the inner codec stays null; otherwise the Timestamp keeps the same milliseconds.
    return date != null ? new Timestamp(date.getTime()) : null;
  }

  @Override
  public final void write(JsonWriter writer, Object value) throws IOException {
    Timestamp timestamp = (Timestamp) value;
    this.innerAdapter.write(writer, timestamp);
  }
}
