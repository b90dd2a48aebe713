// Stand-in for the Customer.io SDK (an outside messaging service that can't be had here): one instance
// per process that keeps the push metrics it is given and sends nothing anywhere.
package io.customer.sdk

import io.customer.sdk.data.request.MetricEvent

class CustomerIO private constructor() {
    /** The metrics tracked so far: delivery id, event, device token. */
    private val metrics = mutableListOf<Triple<String, MetricEvent, String>>()

    fun trackMetric(deliveryID: String, event: MetricEvent, deviceToken: String) {
        metrics += Triple(deliveryID, event, deviceToken)
    }

    companion object {
        private val instance = CustomerIO()

        @JvmStatic
        fun instance(): CustomerIO = instance
    }
}
