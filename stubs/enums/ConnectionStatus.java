// Stand-in for the store billing client, which the registry does not serve; billing is not rebuilt
// (README). It answers unpaid.
package enums;

public enum ConnectionStatus {
    DISCONNECTED,
    CONNECTED
}
