/*
 * Reads and writes java.sql.Date as a JSON string with abbreviated month, day and four-digit year,
 * through one SimpleDateFormat per adapter. Both directions lock the adapter because
 * SimpleDateFormat keeps mutable state while parsing and formatting.
 */
package app.sqltypes;

import app.codec.Codec;
import adapter.CodecFactory;
import app.codec.JsonParseException;
import com.google.gson.Gson;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import reflect.TypeToken;
import stream.JsonReader;
import stream.JsonWriter;

public final class SqlDateTypeAdapter extends Codec {

  public static final CodecFactory FACTORY = new CodecFactory() {
    @Override
    public final Codec create(Gson gson, TypeToken typeToken) {
      // Only an exact java.sql.Date raw type gets an adapter; subclasses and java.util.Date get
      // null.
      return typeToken.rawType == Date.class ? new SqlDateTypeAdapter(0) : null;
    }
  };

  /**
   * The pattern uses the JVM's default locale and time zone, so month names and the resulting day
   * depend on them.
   */
  public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

  private SqlDateTypeAdapter() {}

  public SqlDateTypeAdapter(int i) {
    this();
  }

  @Override
  public final Object read(JsonReader reader) {
    // When peek reports token 9, the value is consumed with skipValue and read as null.
    if (reader.peek() == 9) {
      reader.skipValue();
      return null;
    } else {
      String s = reader.nextString();
      synchronized (this) {
        // The zone is saved first and restored in finally, so the formatter keeps it whether parse
        // succeeds or throws.
        TimeZone tz = dateFormat.getTimeZone();
        try {
          java.util.Date date = dateFormat.parse(s);
          return new Date(date.getTime());
        } catch (ParseException e) {
          // A ParseException becomes a JsonParseException that carries the input text and the
          // reader's path.
          throw new JsonParseException("Failed parsing '" + s + "' as SQL Date; at path " + reader.getPath(true), e);
        } finally {
          dateFormat.setTimeZone(tz);
        }
      }
    }
  }

  @Override
  public final void write(JsonWriter writer, Object value) throws IOException {
    Date date = (Date) value;
    if (date == null) {
      writer.nullValue();
    } else {
      String s;
      synchronized (this) {
        // Only formatting holds the lock; the string is written after it is released.
        s = dateFormat.format(date);
      }
      writer.value(s);
    }
  }
}
