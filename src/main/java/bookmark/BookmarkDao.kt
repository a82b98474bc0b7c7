package bookmark

/** The bookmark DAO under the name BrowserDb_Impl and the generated BookmarkDao_Impl use. */
interface BookmarkDao : k7.BookmarkDao
