/*
 * Receives each reachability change reported by CheckConnection, with the new state.
 */
package login;

public interface ICheckConnection {

    public void onConnectionChanged(boolean online);
}
