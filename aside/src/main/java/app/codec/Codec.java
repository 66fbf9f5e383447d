/*
 * Base for JSON codecs. Each subclass writes a value through a JsonWriter and reads one back from
 * a JsonReader, and nullSafe wraps a codec in NullSafeCodec unless it already is one.
 */
package app.codec;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import app.json.JsonReader;
import app.json.JsonWriter;
import app.json.MalformedJsonException;

public abstract class Codec {

	public final NullSafeCodec nullSafe() {
		return ( this instanceof NullSafeCodec ) 
				? (NullSafeCodec) this 
				: new NullSafeCodec(this);
	}

	public abstract void write(JsonWriter w, Object value) throws IOException;

	public abstract Object read(JsonReader r) throws MalformedURLException, UnknownHostException, MalformedJsonException;
}
