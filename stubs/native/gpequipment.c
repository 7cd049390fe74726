/* Stand-in for the printer SDK's native library libgpequipment.so, which the app loads at start
 * (Applications.initlibs). The app calls none of its functions, so the stand-in is empty. */
