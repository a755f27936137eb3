/*
 * Implements SocketAdapter for Conscrypt-backed sockets: each operation first checks the socket
 * with Conscrypt.isConscrypt and does nothing, or returns null, for any other socket. configureTls
 * turns on session tickets and passes ALPN protocol names to Conscrypt, and selectedProtocol reads
 * back the application protocol Conscrypt reports. The companion's factory lets a
 * DelegatingSocketAdapter build this adapter lazily, only once the platform is supported and a
 * socket matches.
 */
package app.bramevex

import okhttp3.Protocol
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt

class ConscryptSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean = Conscrypt.isConscrypt(sslSocket)

    /**
     * Returns null for a non-Conscrypt socket instead of calling into Conscrypt, so any socket may
     * be queried.
     */
    override fun selectedProtocol(sslSocket: SSLSocket): String? =
        if (matchesSocket(sslSocket)) {
            Conscrypt.getApplicationProtocol(sslSocket)
        } else {
            null
        }

    override fun configureTls(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        if (matchesSocket(sslSocket)) {
            // Enable session tickets.
            Conscrypt.setUseSessionTickets(sslSocket, true)

            // Enable ALPN.
            val names = Platform.alpnProtocolNames(protocols)
            // ALPN takes the protocol names as an array, in the order alpnProtocolNames returns
            // them.
            Conscrypt.setApplicationProtocols(sslSocket, names.toTypedArray())
        }
    }

    override fun isAvailable(): Boolean {
        return ConscryptPlatform.isSupported
    }

    companion object ConscryptFactory {

        private val adapterFactory: DelegatingSocketAdapter.SocketAdapterFactory =
            object : DelegatingSocketAdapter.SocketAdapterFactory {
                // Because of the short-circuit, isConscrypt is only reached when ConscryptPlatform
                // reports support.
                override fun matchesSocket(sslSocket: SSLSocket) =
                    ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)

                override fun createAdapter(sslSocket: SSLSocket) = ConscryptSocketAdapter()
            }

        fun getAdapterFactory(): DelegatingSocketAdapter.SocketAdapterFactory = ConscryptSocketAdapter.adapterFactory
    }
}
