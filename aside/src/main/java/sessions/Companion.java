/*
 * Hands out the serializer, which is always the shared ConfigSerializer.INSTANCE.
 */
package sessions;

public final class Companion {
    public final i6.a_2 serializer() {
        return ConfigSerializer.INSTANCE;
    }
}
