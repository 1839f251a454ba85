/* Stand-in for libiconv.so, which BarcodeTaraActivity loads with System.loadLibrary("iconv"): an empty library. */
