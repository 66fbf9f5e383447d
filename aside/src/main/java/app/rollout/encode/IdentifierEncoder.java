/*
 * Encodes an IdentifierValue as a single "identifier" field for the Firebase encoders library,
 * using a stateless shared instance and a static descriptor.
 */
package app.rollout.encode;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class IdentifierEncoder implements ObjectEncoder {
  public static final IdentifierEncoder instance = new IdentifierEncoder();
  public static final FieldDescriptor identifierName = FieldDescriptor.of("identifier");

  /**
   * Anything other than an IdentifierValue, or a context that is not an ObjectEncoderContext,
   * throws ClassCastException.
   */
  @Override
  public void encode(Object object, Object dataEncoderContext) throws IOException {
    ((ObjectEncoderContext) dataEncoderContext).add(identifierName, (Object) ((IdentifierValue) ((Identifier) object)).identifier);
  }
}
