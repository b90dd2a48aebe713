package hosts

/** The E program's web hosts. */
enum class Host {
    /** The site with the user's cabinet. */
    MAIN,
}
