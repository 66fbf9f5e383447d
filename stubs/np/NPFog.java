// Stand-in for the shipped app's resource-id obfuscator: resources carry the ids the code names, so d is the identity.
package np;

public final class NPFog {
    private NPFog() {}
    public static int d(int id) { return id; }
}
