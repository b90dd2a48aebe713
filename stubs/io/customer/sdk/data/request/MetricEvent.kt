// Stand-in for the Customer.io SDK's push metrics (see io/customer/sdk/CustomerIO.kt).
package io.customer.sdk.data.request

enum class MetricEvent {
    opened,
}
