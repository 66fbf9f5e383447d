/*
 * Writes a RolloutVariantId to a Firebase ObjectEncoderContext as two fields, rolloutId then
 * variantId, through a stateless shared instance.
 */
package app.rollout.encode;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class RolloutVariantIdEncoder implements ObjectEncoder {
  public static final RolloutVariantIdEncoder instance = new RolloutVariantIdEncoder();
  public static final FieldDescriptor rolloutIdName = FieldDescriptor.of("rolloutId");
  public static final FieldDescriptor variantIdName = FieldDescriptor.of("variantId");

  @Override
  public void encode(Object object, Object dataEncoderContext) throws IOException {
    // The argument is typed as RolloutVariantIdBase but must be a RolloutVariantId at runtime,
    // because both fields are read from that subtype; otherwise the cast below throws
    // ClassCastException.
    RolloutVariantIdBase rolloutVariantId = (RolloutVariantIdBase) object;
    ObjectEncoderContext dataEncoderContext2 = (ObjectEncoderContext) dataEncoderContext;
    RolloutVariantId rolloutVariantId2 = (RolloutVariantId) rolloutVariantId;
    dataEncoderContext2.add(rolloutIdName, (Object) rolloutVariantId2.rolloutId);
    dataEncoderContext2.add(variantIdName, (Object) rolloutVariantId2.variantId);
  }
}
