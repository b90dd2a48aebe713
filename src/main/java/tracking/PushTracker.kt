package tracking

import io.customer.sdk.CustomerIO
import io.customer.sdk.data.request.MetricEvent

/** Reports what happened to a push message to Customer.io, which sent it. */
object PushTracker {
    /** Tracks [event] of the message [deliveryId] sent to [deliveryToken]; a push without both is not Customer.io's. */
    fun trackMetric(deliveryId: String?, event: MetricEvent, deliveryToken: String?) {
        if (deliveryId.isNullOrEmpty() || deliveryToken.isNullOrEmpty()) return
        CustomerIO.instance().trackMetric(deliveryId, event, deliveryToken)
    }
}
