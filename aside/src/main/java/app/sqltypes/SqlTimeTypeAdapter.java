/*
 * Reads and writes java.sql.Time as a JSON string in a 12-hour form with seconds and an AM/PM
 * marker. For example, 15:04:05 is written as 03:04:05 PM. A single SimpleDateFormat per adapter
 * is used under the adapter's lock for both directions.
 */
package app.sqltypes;

import app.codec.Codec;
import adapter.CodecFactory;
import app.codec.JsonParseException;
import com.google.gson.Gson;

import java.io.IOException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import reflect.TypeToken;
import stream.JsonReader;
import stream.JsonWriter;

public final class SqlTimeTypeAdapter extends Codec {

  public static final CodecFactory FACTORY = new CodecFactory() {
    @Override
    public final Codec create(Gson gson, TypeToken typeToken) {
      // Only an exact java.sql.Time raw type gets an adapter; every other type gets null.
      return typeToken.rawType == Time.class ? new SqlTimeTypeAdapter(0) : null;
    }
  };

  /**
   * Hours run 01 to 12, so without the marker, times in the morning and afternoon could not be
   * told apart.
   */
  public final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

  private SqlTimeTypeAdapter() {}

  public SqlTimeTypeAdapter(int i) {
    this();
  }

  @Override
  public final Object read(JsonReader reader) {
    // Token 9 from peek means the value is skipped and null is returned.
    if (reader.peek() == 9) {
      reader.skipValue();
      return null;
    } else {
      String s = reader.nextString();
      synchronized (this) {
        // The saved zone is put back in finally, whether parsing succeeds or fails.
        TimeZone tz = timeFormat.getTimeZone();
        try {
          Date date = timeFormat.parse(s);
          // The parsed value only has time-of-day fields, and its milliseconds become the Time.
          return new Time(date.getTime());
        } catch (ParseException e) {
          // Parse failures are rethrown as JsonParseException naming the text and the reader path.
          throw new JsonParseException("Failed parsing '" + s + "' as SQL Time; at path " + reader.getPath(true), e);
        } finally {
          timeFormat.setTimeZone(tz);
        }
      }
    }
  }

  @Override
  public final void write(JsonWriter writer, Object value) throws IOException {
    Time date = (Time) value;
    if (date == null) {
      writer.nullValue();
    } else {
      String s;
      synchronized (this) {
        // Only formatting runs under the lock; writing the string does not.
        s = timeFormat.format(date);
      }
      writer.value(s);
    }
  }
}
