/*
 * Writes a PlatformInfoValue to a Firebase ObjectEncoderContext as four named fields: platform,
 * version, buildVersion and jailbroken. The encoder keeps no state, so the one shared instance can
 * serve every call.
 */
package app.rollout.encode;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class PlatformInfoEncoder implements ObjectEncoder {
  public static final PlatformInfoEncoder instance = new PlatformInfoEncoder();
  public static final FieldDescriptor platformName = FieldDescriptor.of("platform");
  public static final FieldDescriptor versionName = FieldDescriptor.of("version");
  public static final FieldDescriptor buildVersionName = FieldDescriptor.of("buildVersion");
  public static final FieldDescriptor jailbrokenName = FieldDescriptor.of("jailbroken");

  @Override
  public void encode(Object object, Object dataEncoderContext) throws IOException {
    // The object must be a PlatformInfoValue, since the fields are read from that type; other
    // PlatformInfo objects fail the cast.
    PlatformInfo platformInfo = (PlatformInfo) object;
    ObjectEncoderContext dataEncoderContext2 = (ObjectEncoderContext) dataEncoderContext;
    PlatformInfoValue platformInfoValue = (PlatformInfoValue) platformInfo;
    // platform and jailbroken are passed without an Object cast, so the add overload for their
    // declared types is used; the four fields are added in this fixed order.
    dataEncoderContext2.add(platformName, platformInfoValue.platform);
    dataEncoderContext2.add(versionName, (Object) platformInfoValue.version);
    dataEncoderContext2.add(buildVersionName, (Object) platformInfoValue.buildVersion);
    dataEncoderContext2.add(jailbrokenName, platformInfoValue.jailbroken);
  }
}
