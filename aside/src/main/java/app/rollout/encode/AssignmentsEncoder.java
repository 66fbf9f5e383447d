/*
 * Encodes an AssignmentsValue as one field named "assignments" for the Firebase encoders library,
 * through a stateless shared instance and a static field descriptor.
 */
package app.rollout.encode;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class AssignmentsEncoder implements ObjectEncoder {
  public static final AssignmentsEncoder instance = new AssignmentsEncoder();
  public static final FieldDescriptor assignmentsName = FieldDescriptor.of("assignments");

  /**
   * The argument must be an AssignmentsValue at runtime; any other object fails a cast with
   * ClassCastException before anything is added.
   */
  @Override
  public void encode(Object object, Object dataEncoderContext) throws IOException {
    ((ObjectEncoderContext) dataEncoderContext).add(assignmentsName, (Object) ((AssignmentsValue) ((AssignmentsHolder) object)).assignments);
  }
}
