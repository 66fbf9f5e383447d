/*
 * Writes a RolloutVariantValue to a Firebase ObjectEncoderContext as four named fields:
 * rolloutVariant, parameterKey, parameterValue and templateVersion. The encoder keeps no state, so
 * the one shared instance serves every call.
 */
package app.rollout.encode;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class RolloutVariantEncoder implements ObjectEncoder {
  public static final RolloutVariantEncoder instance = new RolloutVariantEncoder();
  public static final FieldDescriptor rolloutVariantName = FieldDescriptor.of("rolloutVariant");
  public static final FieldDescriptor parameterKeyName = FieldDescriptor.of("parameterKey");
  public static final FieldDescriptor parameterValueName = FieldDescriptor.of("parameterValue");
  public static final FieldDescriptor templateVersionName = FieldDescriptor.of("templateVersion");

  @Override
  public void encode(Object object, Object dataEncoderContext) throws IOException {
    RolloutVariant rolloutVariant = (RolloutVariant) object;
    ObjectEncoderContext dataEncoderContext2 = (ObjectEncoderContext) dataEncoderContext;
    // Only a RolloutVariantValue passes this cast; any other RolloutVariant throws
    // ClassCastException before any field is added.
    RolloutVariantValue rolloutVariantValue = (RolloutVariantValue) rolloutVariant;
    dataEncoderContext2.add(rolloutVariantName, (Object) rolloutVariantValue.rolloutVariant);
    dataEncoderContext2.add(parameterKeyName, (Object) rolloutVariantValue.parameterKey);
    dataEncoderContext2.add(parameterValueName, (Object) rolloutVariantValue.parameterValue);
    // templateVersion has no Object cast, so the context's add overload for its declared type is
    // chosen, unlike the three fields above.
    dataEncoderContext2.add(templateVersionName, rolloutVariantValue.templateVersion);
  }
}
