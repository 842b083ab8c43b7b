// Stand-in for the Minevo music server, for tests and the launcher: a Robolectric NsdManager whose discovery "finds" the stub server.
package com.minevo.controller.stub

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import java.net.InetAddress
import java.net.InetSocketAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Use with `@Config(shadows = [ShadowNsdManager::class])`. Callbacks are delivered directly, on the
 * calling thread, before the NsdManager call returns (no looper idling needed).
 */
@Implements(NsdManager::class)
class ShadowNsdManager {
    companion object {
        const val SERVICE_TYPE = "_minevo._tcp."
        const val SERVICE_NAME = "Minevo (stub)"

        /** What discovery finds, e.g. InetSocketAddress("127.0.0.1", port); null: nothing. */
        @JvmStatic
        @Volatile
        var server: InetSocketAddress? = null
    }

    /**
     * Ignores protocolType and answers any serviceType; Android throws IllegalArgumentException
     * unless the protocol is PROTOCOL_DNS_SD.
     */
    @Implementation
    fun discoverServices(serviceType: String, protocolType: Int, listener: NsdManager.DiscoveryListener) {
        listener.onDiscoveryStarted(serviceType)
        if (server != null) listener.onServiceFound(NsdServiceInfo().apply { serviceName = SERVICE_NAME; this.serviceType = SERVICE_TYPE })
    }

    @Implementation
    fun resolveService(serviceInfo: NsdServiceInfo, listener: NsdManager.ResolveListener) {
        val s = server ?: return listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR)
        val address = s.address ?: InetAddress.getLoopbackAddress()
        listener.onServiceResolved(NsdServiceInfo().apply {
            serviceName = serviceInfo.serviceName
            serviceType = SERVICE_TYPE
            port = s.port
            @Suppress("DEPRECATION")
            host = address
            if (Build.VERSION.SDK_INT >= 34) hostAddresses = listOf(address)
        })
    }

    /**
     * Reports stopped even for a listener never started; Android throws IllegalArgumentException
     * there.
     */
    @Implementation
    fun stopServiceDiscovery(listener: NsdManager.DiscoveryListener) {
        listener.onDiscoveryStopped(SERVICE_TYPE)
    }
}
