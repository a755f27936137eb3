/*
 * Handshake-mode state that adds nothing beyond the shared SealState fields.
 */
package sealing;

final class HandshakeState extends SealState {

}
