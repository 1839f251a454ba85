package net.sourceforge.zbar;

/** Stand-in for ZBar's Config (the served ZBar package needs native code a JVM can't load): the constants BarcodeTaraActivity sets. */
public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
