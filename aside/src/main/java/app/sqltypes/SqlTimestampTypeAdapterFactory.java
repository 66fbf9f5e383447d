/*
 * Supplies a codec only when the requested raw type is exactly java.sql.Timestamp, wrapping the
 * codec looked up for java.util.Date; any other type gets null.
 */
package app.sqltypes;

import app.codec.Codec;
import adapter.CodecFactory;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.Date;

import reflect.TypeToken;

public class SqlTimestampTypeAdapterFactory implements CodecFactory {
  @Override
  public final Codec create(Gson gson, TypeToken typeToken) {
    // Exact match only, so subclasses of Timestamp fall through to null.
    if (typeToken.rawType == Timestamp.class) {
      // Timestamps reuse whatever adapter is registered for java.util.Date.
      Codec adapter = state.getAdapter(new TypeToken(Date.class));
      return new SqlTimestampTypeAdapter(adapter);
    } else {
      return null;
    }
  }
}
