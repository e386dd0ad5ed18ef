package state

/**
 * Home-screen state shared by the shell, its tabs and the presenters.
 */
object HotStyleState {
    /** The home shell's selected tab: 0 home, 2 my. */
    var selectedTab = 0

    /** Set once a style list or style type list has loaded. */
    var loaded = false
}
