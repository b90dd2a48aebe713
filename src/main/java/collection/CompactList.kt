package collection

/** A mutable list built empty; CollectionUtils collects the kept scopes into it. */
class CompactList<T> : ArrayList<T>()
