// Stand-in for the licence activation service that BaseActivity.checkActivation asks with the
// device id: it knows no activated device, so it always refuses.
package com.galvalio.x9xtream.stubs

import com.galvalio.x9xtream.stubs.StubServers.Companion.json
import com.galvalio.x9xtream.stubs.StubServers.Companion.query
import com.sun.net.httpserver.HttpExchange

object ActivationStub {
    fun handle(exchange: HttpExchange): Boolean =
        json(exchange, mapOf("device_id" to query(exchange)["device_id"], "activated" to false))
}
