package app.bramevex

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

/**
 * Strategy used to configure and query a [SSLSocket].
 */
interface SocketAdapter {
    /**
     * Returns true if this adapter matches [sslSocket] and can be used to configure it.
     */
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    /**
     * Whether the delegating platform is supported
     *
     * @return true if is supported
     */
    fun isAvailable(): Boolean

    /**
     * Returns the negotiated protocol, or null if no protocol was negotiated.
     */
    fun selectedProtocol(sslSocket: SSLSocket): String?

    /**
     * Configure the socket to connect to [hostname] and negotiate [protocols].
     */
    fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)
}
