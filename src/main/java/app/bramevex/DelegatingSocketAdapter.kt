package app.bramevex

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

/**
 * Lazily creates a delegate [SocketAdapter] from a factory once a matching socket is seen.
 */
class DelegatingSocketAdapter(
    /**
     * A socket adapter factory is used to create an actual socket adapter when it matches socket
     */
    private val socketAdapterFactory: SocketAdapterFactory
) : SocketAdapter {

    // Delegate socket adapter, should be created lazily
    private var delegate: SocketAdapter? = null

    /**
     * Synchronized so concurrent callers create at most one delegate. Once created, it is returned
     * for every later socket without rechecking.
     */
    @Synchronized private fun getDelegate(sslSocket: SSLSocket): SocketAdapter? {
        if (delegate == null && socketAdapterFactory.matchesSocket(sslSocket)) {
            delegate = socketAdapterFactory.createAdapter(sslSocket)
        }

        return delegate
    }

    /**
     * Asks the factory directly, so a match check never creates the delegate.
     */
    override fun matchesSocket(sslSocket: SSLSocket): Boolean = socketAdapterFactory.matchesSocket(sslSocket)

    override fun selectedProtocol(sslSocket: SSLSocket): String? = getDelegate(sslSocket)?.selectedProtocol(sslSocket)

    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        getDelegate(sslSocket)?.configureTls(sslSocket, hostname, protocols)
    }

    /**
     * Always true. A non-matching socket instead makes selectedProtocol return null and
     * configureTls do nothing.
     */
    override fun isAvailable(): Boolean = true

    /**
     * A factory used by [DelegatingSocketAdapter] to create a [SocketAdapter] for sockets it matches
     */
    interface SocketAdapterFactory {
        fun matchesSocket(sslSocket: SSLSocket): Boolean

        fun createAdapter(sslSocket: SSLSocket): SocketAdapter
    }
}
