/*
 * Remote config contract: a suspending fetch, a flow, and a nullable enabled flag and sampling
 * rate.
 */
package sessions;

public interface RemoteConfigSource {
    Object fetchConfig(G5.d_2 continuation);

    Boolean getEnabled();

    X5.a_2 getFlow();

    Double getSamplingRate();
}
